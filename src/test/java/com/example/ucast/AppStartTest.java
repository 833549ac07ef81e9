/*
 * Robolectric tests of the app's start path, both taking the activity from AppHost rather than
 * building HomeActivity themselves. The first checks that startup reaches HomeActivity with a
 * six-page ViewPager, that each tab button selects a page whose view is built, and that a log file
 * exists afterwards. The second checks that home stays open when the user allows every permission
 * dialog and the system still denies what it asks for beyond the granted set.
 */
package com.example.ucast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.example.ucast.module.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startReachesHomeWithSixPages() throws Exception {
        // AppHost.startToHome returns a plain Activity, so the cast fails the test if the start
        // path ends anywhere but HomeActivity.
        HomeActivity home = (HomeActivity) AppHost.startToHome();
        ViewPager pager = home.findViewById(R.id.view_pager);
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
        assertEquals(6, adapter.getCount());
        int[] tabs = {R.id.device_bt, R.id.website_bt, R.id.file_bt, R.id.dvb_bt, R.id.iptv_bt, R.id.remote_bt};
        for (int tab : tabs) {
            home.findViewById(tab).performClick();
            // The click posts its work to the main looper, so idling runs it before the selected
            // state and the current page are read.
            ShadowLooper.idleMainLooper();
            assertTrue(home.findViewById(tab).isSelected());
            // The page is looked up through the adapter at the pager's current index, and the
            // assert message names its class so a failure says which page has no view.
            Fragment page = adapter.getItem(pager.getCurrentItem());
            assertNotNull(page.getClass().getSimpleName(), page.getView());
        }
        // Some file must exist under Ucast/Log on external storage after startup; listFiles
        // returns null for a missing directory, so that case fails the assertion too.
        File[] logs = new File(android.os.Environment.getExternalStorageDirectory(), "Ucast/Log").listFiles();
        assertTrue(logs != null && logs.length > 0);
    }

    /**
     * The user taps Allow in every permission dialog. Android grants the manifest's normal permissions
     * at install and denies any other it is asked for (overlay and package installs are granted only in
     * Settings), without a rationale.
     */
    @Test
    public void homeStaysWhenEveryPermissionDialogIsAllowed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // These grants are what the app already holds; anything home requests beyond them is
        // answered below as denied.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity home = (HomeActivity) AppHost.launch(new Intent(app, HomeActivity.class));
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        // Home may request nothing when everything it needs is already granted, and then there is
        // no dialog to answer.
        if (asked != null) {
            int[] denied = new int[asked.requestedPermissions.length];
            // Every requested permission is reported denied, as the platform denies those outside
            // the grant list.
            Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
            home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
            ShadowLooper.idleMainLooper();
        }
        // isFinishing catches a finish() called from the permission result handler.
        assertFalse("home closed itself", home.isFinishing());
    }
}
