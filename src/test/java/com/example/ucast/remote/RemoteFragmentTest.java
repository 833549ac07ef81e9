/*
 * Drives RemoteFragment with synthetic taps and checks which keys reach a BoxStandIn over the
 * network. With no device set, a tap on the direction pad must only raise a toast. A box is then
 * started and registered through DeviceManager and DeviceSender. Nine taps go across the pad and
 * the channel and volume views, and the test polls until the box holds nine pushes. tearDown
 * clears the shared device and sender so later tests start with neither.
 */
package com.example.ucast.remote;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.example.ucast.R;
import com.example.ucast.api.DeviceManager;
import com.example.ucast.api.DeviceSender;
import com.example.ucast.api.bean.DeviceBean;
import com.example.ucast.module.remote.RemoteFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stub.box.BoxStandIn;

/**
 * Each remote control's key goes from RemoteFragment through DeviceSender to the box stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteFragmentTest {
    /**
     * Set only in the second half of the test, so it is still null if the test fails earlier and
     * tearDown skips it.
     */
    private BoxStandIn box;

    @After
    public void tearDown() {
        DeviceManager.setDevice(null);
        // DeviceSender has an instance only after setup() runs, so a failure before that leaves
        // nothing to release.
        if (DeviceSender.getInstance() != null) DeviceSender.getInstance().release();
        if (box != null) box.stop();
    }

    /**
     * Sends a whole gesture, a down and then an up 50 ms later at the same point, so the view sees
     * a completed tap rather than a press that never ends.
     */
    private static void tap(View view, int x, int y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void eachControlSendsItsKeyAndNoBoxToasts() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RemoteFragment fragment = new RemoteFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View root = fragment.getView();
        View pad = root.findViewById(R.id.direction_view);
        View ch = root.findViewById(R.id.ch_view);
        View vol = root.findViewById(R.id.vol_view);
        Resources res = activity.getResources();
        // The pad taps fall at (o, o) and at o minus or plus d along one axis each, five points in
        // all; the channel and volume taps use y = half / 2 and y = half + half / 2, which are a
        // quarter and three quarters of the d312 size.
        int o = res.getDimensionPixelSize(R.dimen.d288);
        int d = 2 * res.getDimensionPixelSize(R.dimen.d80);
        int half = res.getDimensionPixelSize(R.dimen.d312) / 2;

        // no box connected
        DeviceManager.setDevice(null);
        tap(pad, o, o);
        // Only the toast is checked here; the box starts later, so no push from this tap can be
        // counted below.
        assertEquals("No connected device", ShadowToast.getTextOfLatestToast());

        // connected as the Device page connects
        box = new BoxStandIn("RemoteBox", 0, 0, 0, null, "127.0.0.1").start();
        DeviceBean device = new DeviceBean("127.0.0.1", "RemoteBox", box.getSPort(), box.getDvbSPort(), "");
        DeviceSender.setup();
        DeviceManager.setDevice(device);
        DeviceSender.getInstance().setRemoteAddress(device);

        tap(pad, o, o - d);
        tap(pad, o, o + d);
        tap(pad, o - d, o);
        tap(pad, o + d, o);
        tap(pad, o, o);
        tap(ch, 10, half / 2);
        tap(ch, 10, half + half / 2);
        tap(vol, 10, half / 2);
        tap(vol, 10, half + half / 2);

        // Waits up to 10 s for nine pushes, idling the main looper each round so work posted to
        // the main thread runs; if fewer arrive, the key comparison below fails and shows which
        // are missing.
        for (long end = System.currentTimeMillis() + 10000; box.received.size() < 9 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        List<String> keys = new ArrayList<>();
        // The box fills this list on another thread while it runs, so it is read under the list's
        // own lock.
        synchronized (box.received) {
            for (JSONObject push : box.received) {
                assertEquals("key", push.getString("action"));
                assertEquals("remote", push.getString("type"));
                keys.add(push.getString("name"));
            }
        }
        // Both lists are sorted because pushes may arrive in any order; a missing or repeated key
        // still breaks the equality.
        Collections.sort(keys);
        List<String> expected = new ArrayList<>(Arrays.asList("up", "down", "left", "right", "ok",
                "ch_up", "ch_down", "vol_up", "vol_down"));
        Collections.sort(expected);
        assertEquals(expected, keys);
    }
}
