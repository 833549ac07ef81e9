/*
 * Builds a live phone-and-box setup around each File tab test and drives the UI from the test
 * thread. Before each test it installs the MediaStoreFixture provider, turns Wi-Fi on, creates
 * HttpService and starts a BoxStandIn on 127.0.0.1. It then points DeviceManager and DeviceSender
 * at that box; the After method clears the device, releases the sender, stops the box and destroys
 * the service. openFileTab hosts FileMainFragment, page and find reach a tab's child fragment, and
 * list and tap lay a RecyclerView out so its view holders exist. waitFor pumps the main looper
 * while the io threads and the box run on their own. awaitFetched and pathOf link a push back to a
 * file by decoding the file path carried in its url.
 */
package com.example.ucast.file;

import android.content.Intent;
import android.util.Base64;
import android.net.wifi.WifiInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.example.ucast.AppHost;
import com.example.ucast.R;
import com.example.ucast.api.DeviceManager;
import com.example.ucast.api.DeviceSender;
import com.example.ucast.api.bean.DeviceBean;
import com.example.ucast.httpserver.HttpService;
import com.alibaba.fastjson.JSONObject;
import com.example.ucast.module.file.details.MediaDetailsActivity;
import com.example.ucast.module.file.main.FileMainFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.Callable;

import stub.box.BoxStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Common set-up of the File tab tests: MediaStore fixture, Wi-Fi on 127.0.0.1, the phone's HTTP
 * service, a box stand-in connected the way the Device tab connects one, and the File tab hosted
 * in an activity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class FileTabTestBase {
    /**
     * A fresh folder for each test, deleted afterwards, so the media files of one test never show
     * up in another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    protected BoxStandIn box;
    protected FragmentActivity host;
    protected FileMainFragment fileTab;
    /**
     * Held only so the After method can destroy the service.
     */
    private ServiceController<HttpService> http;

    @Before
    public void startPhoneAndBox() throws Exception {
        MediaStoreFixture.install();
        AppHost.wifiOn();
        // Only create() is called, which runs the service's onCreate.
        http = Robolectric.buildService(HttpService.class).create();
        box = new BoxStandIn("Box 1G", 0, 0, 0, null, "127.0.0.1");
        // Set before start(); at 60 s no repeat announcement falls inside a test's waits, each of
        // which is capped at 20 s.
        box.announceIntervalMs = 60000;
        box.start();
        // As the Device tab does when a box is chosen.
        DeviceBean device = new DeviceBean("127.0.0.1", box.name, box.getSPort(), box.getDvbSPort(), box.announcement());
        // setup() must come before getInstance() is used; otherwise there is no sender to aim at
        // the box.
        DeviceSender.setup();
        DeviceManager.setDevice(device);
        DeviceSender.getInstance().setRemoteAddress(device);
    }

    @After
    public void stopPhoneAndBox() {
        // DeviceManager holds a static device, so it is cleared here to keep one test from leaking
        // into the next.
        DeviceManager.setDevice(null);
        // Null-checked so the teardown still completes when the set-up did not reach
        // DeviceSender.setup().
        if (DeviceSender.getInstance() != null) DeviceSender.getInstance().release();
        box.stop();
        http.destroy();
        // Runs whatever the teardown posted to the main looper before the next test starts.
        ShadowLooper.idleMainLooper();
    }

    /** Shows the File tab in an activity and waits for its first page to list. */
    protected void openFileTab() {
        org.robolectric.android.controller.ActivityController<FragmentActivity> c =
                Robolectric.buildActivity(FragmentActivity.class);
        host = c.get();
        // Set before setup(), because the views are inflated during setup and the design widgets
        // there need the app theme.
        host.setTheme(R.style.AppTheme);
        c.setup();
        fileTab = new FileMainFragment();
        // commitNow attaches the fragment at once, so its view exists as soon as this returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fileTab).commitNow();
        ShadowLooper.idleMainLooper();
    }

    /** The page (0 image, 1 video, 2 music) after choosing its tab. */
    @SuppressWarnings("unchecked")
    protected <F extends Fragment> F page(int tab, Class<F> type) {
        android.support.design.widget.TabLayout tabs = fileTab.getView().findViewById(R.id.tabLayout);
        tabs.getTabAt(tab).select();
        // Lets the tab switch and the page's fragment attach before find() looks it up.
        ShadowLooper.idleMainLooper();
        return find(type);
    }

    @SuppressWarnings("unchecked")
    protected <F extends Fragment> F find(Class<F> type) {
        for (Fragment f : fileTab.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return (F) f;
        }
        throw new AssertionError("no page " + type);
    }

    protected static RecyclerView list(Fragment page, int id) {
        RecyclerView rv = page.getView().findViewById(id);
        // Measured and laid out so that view holders exist for the visible rows.
        rv.measure(1080, 1920);
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    /** Taps row position of the list as a user does. */
    protected static void tap(RecyclerView rv, int position) {
        // Laid out again because the adapter may have changed since list().
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, and the
        // click would then throw.
        rv.measure(1080, 1920);
        rv.layout(0, 0, 1080, 1920);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Pulls the page's SwipeRefreshLayout down (it shows refreshing, then calls its listener) and waits for the reload. */
    protected static void pull(Fragment page, int srlId) throws Exception {
        final SwipeRefreshLayout srl = page.getView().findViewById(srlId);
        // setRefreshing(true) only shows the spinner and does not call the listener, so the
        // listener is read from the private field and called directly, as a real pull would.
        srl.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(srl, "mListener")).onRefresh();
        // The page is expected to clear refreshing once its reload ends; that is the signal waited
        // for.
        waitFor("reload after pull", () -> !srl.isRefreshing());
    }

    /** Opens the details screen the last tap asked for, after checking what it was handed. */
    protected MediaDetailsActivity openDetails(int type, int position) {
        // getNextStartedActivity removes the intent it returns, so each tap's intent can be read
        // only once.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(MediaDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(type, intent.getIntExtra("type", -1));
        assertEquals(position, intent.getIntExtra("position", -1));
        // The screen is built from exactly the intent the tap produced, so it sees the extras the
        // app sent.
        return Robolectric.buildActivity(MediaDetailsActivity.class, intent).setup().get();
    }

    /** Waits until the box has fetched the pushed url of file and returns that push. */
    protected JSONObject awaitFetched(final File file) throws Exception {
        // Ready once some received push both has a fetched byte count and decodes to this file's
        // path. The list is copied to an array because the box thread adds to it.
        waitFor("box fetched " + file, () -> {
            for (JSONObject push : box.received.toArray(new JSONObject[0])) {
                Long n = box.fetched.get(push.getString("url"));
                if (n != null && pathOf(push.getString("url")).equals(file.getPath())) return true;
            }
            return false;
        });
        for (JSONObject push : box.received.toArray(new JSONObject[0])) {
            if (pathOf(push.getString("url")).equals(file.getPath())) {
                // box.fetched maps each url to the byte count the box read; this must equal the
                // file's length, so a partial download fails.
                assertEquals("bytes the box got", file.length(), (long) box.fetched.get(push.getString("url")));
                return push;
            }
        }
        throw new AssertionError();
    }

    /** The file path a pushed url names: http://ip:port/kind/<url-safe Base64 of path without extension>.<ext> */
    protected static String pathOf(String url) throws Exception {
        String last = url.substring(url.lastIndexOf('/') + 1);
        int dot = last.lastIndexOf('.');
        return new String(Base64.decode(last.substring(0, dot), Base64.URL_SAFE), "UTF-8") + last.substring(dot);
    }

    /** Runs the main looper until the condition holds (io threads and the box run by themselves). */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // No single condition may wait more than 20 s.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // The main looper is idled on every round, because callbacks posted from io threads
            // run only when the test thread pumps it; the 20 ms sleep lets those threads move on.
            ShadowLooper.idleMainLooper();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        // One last check after the deadline, so a failure reports what was being waited for.
        assertTrue("timed out: " + what, condition.call());
    }
}
