/*
 * Drives DeviceFragment inside a plain FragmentActivity with the real scanner and sender, using
 * BoxStandIn boxes on loopback that announce to this class's scan port. setUp turns Wi-Fi on, sets
 * the port and adds the fragment. tearDown stops the boxes, destroys the activity, releases the
 * scanner and clears the connected device in DeviceManager and DvbBoxApi, so no state reaches the
 * next test. Background work is awaited by polling: waitFor idles the main looper every 50 ms
 * until a condition holds, and scanUntil jumps the shadowed clock to end a scan. Row helpers lay
 * out the list again before reading holders.
 */
package com.example.ucast.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.example.ucast.AppHost;
import com.example.ucast.R;
import com.example.ucast.api.DeviceManager;
import com.example.ucast.api.DeviceScanner;
import com.example.ucast.api.DvbBoxApi;
import com.example.ucast.api.bean.DeviceBean;
import com.example.ucast.module.device.DeviceFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import stub.box.BoxStandIn;

/**
 * The Device tab's job through DeviceFragment, its presenter and the real DeviceScanner and
 * DeviceSender, against two box stand-ins on 127.0.0.1: no box gives the error row; a tap on it
 * scans again and lists both; taps connect, switch and disconnect; a rescan connects the saved default; a
 * box that stops is reported as lost and the rescan connects the one left by itself. Wi-Fi off
 * warns in a dialog on the activity that shows the tab.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepClock.class)
public class DeviceTabTest {
    /**
     * Replaced in the Wi-Fi test, so tearDown destroys whichever activity is current.
     */
    private ActivityController<FragmentActivity> controller;
    private DeviceFragment fragment;
    /**
     * Null until a test starts them, and tearDown stops only those that exist.
     */
    private BoxStandIn boxA;
    private BoxStandIn boxB;

    @Before
    public void setUp() throws Exception {
        AppHost.wifiOn();
        // A scan port of this class's own (the boxes announce to it): no other class's scan or box shares it.
        DeviceScanner.port = 28998;
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        fragment = new DeviceFragment();
        // commitNow attaches the fragment synchronously, so its view exists when the test body
        // runs.
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        idle();
    }

    @After
    public void tearDown() {
        // Boxes stop first, so nothing keeps announcing after the test.
        if (boxA != null) boxA.stop();
        if (boxB != null) boxB.stop();
        controller.pause().stop().destroy();
        if (DeviceScanner.getInstance() != null) DeviceScanner.getInstance().release();
        // The connected device is held statically, so it is cleared for the next test.
        DeviceManager.setDevice(null);
        DvbBoxApi.setDevice(null);
        DeviceScanner.port = 8998;
    }

    @Test
    public void findsConnectsSwitchesAndLosesBoxes() throws Exception {
        final RecyclerView list = view(R.id.device_list);
        // The version label is "v" followed by the package's versionName.
        assertEquals("v" + app().getPackageManager().getPackageInfo(app().getPackageName(), 0).versionName,
                text(R.id.version_tv));

        // Wi-Fi up, no box: the scan ends in the error row.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // With no box running, the scan this starts can only end empty; 20 s of real time covers
        // its seven seconds.
        waitFor("error row", 20000, new Callable<Boolean>() {
            public Boolean call() {
                // The error row must be the list's only item; any other count makes the condition
                // false.
                View error = list.getAdapter().getItemCount() == 1 ? row(list, 0).findViewById(R.id.tv_net_error) : null;
                return error != null && error.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("\"local-wifi\"", text(R.id.wifi_name_tv));
        SwipeRefreshLayout refresh = view(R.id.refresh_layout);
        assertFalse(refresh.isRefreshing());

        // Two boxes come on; a tap on the error row scans again, lists both and connects neither (no default yet).
        boxA = new BoxStandIn("Box A", 0, 0, 1, null, "127.0.0.1");
        boxB = new BoxStandIn("Box B", 0, 0, 0, null, "127.0.0.1");
        // Announcing every 300 ms puts several repeats inside one scan.
        boxA.announceIntervalMs = boxB.announceIntervalMs = 300;
        // The boxes announce to this class's scan port.
        boxA.phonePort = boxB.phonePort = DeviceScanner.port;
        boxA.start();
        boxB.start();
        row(list, 0).findViewById(R.id.tv_net_error).performClick();
        idle();
        // The tap starts a new scan at once, as the spinner shows.
        assertTrue(refresh.isRefreshing());
        scanUntil(list, 2);
        assertEquals(2, list.getAdapter().getItemCount());
        // No default is saved yet, so listing the boxes connects neither.
        assertNull(DeviceManager.getDevice());
        assertEquals("Box A", ((TextView) rowOf(list, "Box A").findViewById(R.id.device_item_name)).getText().toString());
        assertEquals("127.0.0.1:" + boxA.getSPort(), ((TextView) rowOf(list, "Box A").findViewById(R.id.device_item_address)).getText().toString());

        // A tap connects, a tap on another switches, a tap on the connected one disconnects.
        tap(rowOf(list, "Box A"));
        assertConnected(list, boxA);
        tap(rowOf(list, "Box B"));
        assertConnected(list, boxB);
        tap(rowOf(list, "Box B"));
        assertNull(DeviceManager.getDevice());
        assertEquals("", text(R.id.devices_name_tv));
        // connect_statue_iv is selected only while a device is connected.
        assertFalse(view(R.id.connect_statue_iv).isSelected());
        tap(rowOf(list, "Box A"));
        assertConnected(list, boxA);

        // A rescan connects the saved default among the two by itself; a tap on it disconnects.
        pullToRefresh(refresh);
        // pullToRefresh drops the connection, as checked here, and the scan that follows
        // reconnects Box A, the box connected last.
        assertNull(DeviceManager.getDevice());
        scanUntil(list, 2);
        assertConnected(list, boxA);
        tap(rowOf(list, "Box A"));
        assertNull(DeviceManager.getDevice());
        tap(rowOf(list, "Box A"));
        assertConnected(list, boxA);

        // Box A stops: 20 s without its heartbeat while Box B still announces is a lost connection.
        boxA.stop();
        // 30 s of real time leaves room for the 20 s heartbeat window and the toast.
        waitFor("lost heartbeat", 30000, new Callable<Boolean>() {
            public Boolean call() {
                String toast = ShadowToast.getTextOfLatestToast();
                return toast != null && toast.startsWith("The current device connection is abnormal");
            }
        });
        // The rescan after it finds Box B alone and connects it by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Only Box B still announces, so the list holds one row.
        scanUntil(list, 1);
        assertConnected(list, boxB);
    }

    @Test
    public void wifiOffWarnsOnTheActivityShowingTheTab() throws Exception {
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi off plus the connectivity broadcast makes the tab show its warning dialog.
        wifi.setWifiEnabled(false);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        // The dialog's context wraps an activity, and its base context must be the one showing the
        // tab.
        assertSame(controller.get(), ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());

        // The activity goes (rotation or leaving), a new one shows the tab, and Wi-Fi is still off.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        fragment = new DeviceFragment();
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        idle();
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        Dialog warning = ShadowDialog.getLatestDialog();
        // The new dialog must belong to the new activity, not the destroyed one, and must be
        // showing.
        assertSame(controller.get(), ((ContextWrapper) warning.getContext()).getBaseContext());
        assertTrue(warning.isShowing());
    }

    /**
     * Checks the connection in three places: DeviceManager's device, the header name and icon, and
     * the row markers. Exactly the row named like box shows device_item_connected.
     */
    private void assertConnected(RecyclerView list, BoxStandIn box) {
        DeviceBean device = DeviceManager.getDevice();
        assertEquals(box.name, device.getName());
        assertEquals(box.getSPort(), device.getSPort());
        assertEquals(box.name, text(R.id.devices_name_tv));
        assertTrue(view(R.id.connect_statue_iv).isSelected());
        // Lays the list out again, so every row's holder is current before it is read.
        layout(list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            boolean marked = row.findViewById(R.id.device_item_connected).getVisibility() == View.VISIBLE;
            String name = ((TextView) row.findViewById(R.id.device_item_name)).getText().toString();
            // The row name is the assert message, so a failure names the wrongly marked row.
            assertEquals(name, box.name.equals(name), marked);
        }
    }

    /** Lets the scan list count boxes, then moves the clock past its 7 s so the next repeat ends it. */
    private void scanUntil(final RecyclerView list, final int count) throws Exception {
        final SwipeRefreshLayout refresh = view(R.id.refresh_layout);
        waitFor(count + " boxes", 20000, new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() == count;
            }
        });
        // The scanner measures its seven seconds on the shadowed clock. Jumping eight seconds
        // makes the next announcement end the scan, which needs a box still announcing.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(8));
        waitFor("scan end", 20000, new Callable<Boolean>() {
            public Boolean call() {
                return !refresh.isRefreshing();
            }
        });
        // A last idle runs whatever the scan end posted before the caller checks the connection.
        idle();
    }

    /** What the gesture does: the spinner shows and the registered listener is called. */
    private void pullToRefresh(SwipeRefreshLayout refresh) throws Exception {
        // The registered listener sits in a private field, read by reflection, so the name must
        // match the support library's field.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // setRefreshing(true) does not call the listener itself, so the spinner is set and the
        // listener is called separately.
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        idle();
    }

    private View rowOf(RecyclerView list, String name) {
        layout(list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            TextView nameView = row.findViewById(R.id.device_item_name);
            // Rows without a name view, such as the status row, are skipped.
            if (nameView != null && name.contentEquals(nameView.getText())) return row;
        }
        throw new AssertionError("no row " + name);
    }

    private void tap(View row) {
        row.performClick();
        idle();
    }

    private static View row(RecyclerView list, int position) {
        layout(list);
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, which
        // would throw here; the 480 by 800 layout is expected to hold every row.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * A fixed exact size of 480 by 800, smaller than in the adapter tests, but enough for two
     * device rows.
     */
    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    private <V extends View> V view(int id) {
        return fragment.getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void idle() {
        // Runs the main-looper tasks due now without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(String what, long timeoutMs, Callable<Boolean> condition) throws Exception {
        // The deadline is on wall time, because the awaited work runs on real background threads.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            idle();
            if (condition.call()) return;
            // The condition is checked before the deadline, so one met at the last moment still
            // passes.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(50);
        }
    }
}
