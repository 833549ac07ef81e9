package com.example.ucast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.example.ucast.module.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startReachesHomeWithSixPages() throws Exception {
        HomeActivity home = (HomeActivity) AppHost.startToHome();
        ViewPager pager = home.findViewById(R.id.view_pager);
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
        assertEquals(6, adapter.getCount());
        int[] tabs = {R.id.device_bt, R.id.website_bt, R.id.file_bt, R.id.dvb_bt, R.id.iptv_bt, R.id.remote_bt};
        for (int tab : tabs) {
            home.findViewById(tab).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(home.findViewById(tab).isSelected());
            Fragment page = adapter.getItem(pager.getCurrentItem());
            assertNotNull(page.getClass().getSimpleName(), page.getView());
        }
        File[] logs = new File(android.os.Environment.getExternalStorageDirectory(), "Ucast/Log").listFiles();
        assertTrue(logs != null && logs.length > 0);
    }
}
