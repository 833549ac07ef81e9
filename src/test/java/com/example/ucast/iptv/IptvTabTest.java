/*
 * Runs the IPTV screens end to end against a live box over UDP and HTTP. Each test starts
 * HttpService and a BoxStandIn loaded from box1.json. connect then sets a device whose appstore
 * flag decides support on both DeviceManager and DvbBoxApi. Screens are built from the intents
 * captured from the screen before, lists are read by laying them out and collecting the text of
 * their rows, and await pumps the main looper until a probe answers. box.commands records each
 * request the screens make, so counting them proves that a cache was used or that no retry
 * happened. tearDown stops every activity controller that was started and clears DvbBoxApi's
 * static state, so each test starts without a device.
 */
package com.example.ucast.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.ucast.AppHost;
import com.example.ucast.R;
import com.example.ucast.api.DeviceManager;
import com.example.ucast.api.DvbBoxApi;
import com.example.ucast.api.bean.DeviceBean;
import com.example.ucast.httpserver.HttpService;
import com.example.ucast.module.iptv.IPTVAppListActivity;
import com.example.ucast.module.iptv.IPTVDetailActivity;
import com.example.ucast.module.iptv.IPTVFragment;
import com.example.ucast.module.iptv.IPTVVodPlayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import com.alibaba.fastjson.JSONObject;

import stub.box.BoxStandIn;
import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;

/**
 * The IPTV tab's jobs through IPTVFragment, IPTVAppListActivity, IPTVDetailActivity and
 * IPTVVodPlayActivity with their presenters and DvbBoxApi, against the box stand-in over real
 * UDP/HTTP on 127.0.0.1 (data: stubs/box/box1.json, key "appstore").
 */
@RunWith(RobolectricTestRunner.class)
public class IptvTabTest {
    private BoxStandIn box;
    private ServiceController<HttpService> http;
    /**
     * Every activity controller built here is recorded so tearDown can take each one through
     * pause, stop and destroy.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppHost.wifiOn();
        http = Robolectric.buildService(HttpService.class).create();
        // The box data file supplies the apps, groups, channels and error answers the tests
        // expect.
        box = new BoxStandIn("iptv-box", 0, 0, 1, BoxStandIn.loadData("stubs/box/box1.json"), "127.0.0.1");
        // Set before start() so the box does not announce again during a test.
        box.announceIntervalMs = 60000;
        box.start();
    }

    @After
    public void tearDown() {
        // Taken through pause, stop and destroy so players and requests left from one test end
        // before the next starts.
        for (ActivityController<?> c : started) c.pause().stop().destroy();
        box.stop();
        http.destroy();
        DeviceManager.setDevice(null);
        DvbBoxApi.setDevice(null);
        // These addresses are static fields, reset so the next test cannot reuse this box's
        // addresses.
        DvbBoxApi.appStoreAddress = null;
        DvbBoxApi.dvbAddress = null;
    }

    private void connect(int appstore) {
        DeviceBean device = new DeviceBean("127.0.0.1", box.name, box.getSPort(), box.getDvbSPort(), "");
        // 1 marks a box with an app store; 0 makes the page report that IPTV is not supported.
        device.setAppstore(appstore);
        DeviceManager.setDevice(device);
        DvbBoxApi.setDevice(device);
    }

    /** Shows the IPTV page as the home pager does when its tab is first picked: visible before its views exist. */
    private IPTVFragment showPage() {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class);
        started.add(host);
        FragmentActivity activity = host.setup().get();
        IPTVFragment fragment = new IPTVFragment();
        fragment.setUserVisibleHint(true);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Lets the page's work posted at creation run before the test reads it.
        idle(20);
        return fragment;
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms and runs every message due by then, so delays
        // such as the info bar's 3 s timeout pass without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static <T> T await(String what, Callable<T> probe) throws Exception {
        // Tries for up to 20 s, pumping the looper and then sleeping 30 ms between tries.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(30)) {
            idle(20);
            T value = probe.call();
            // A probe succeeds when it returns anything but null or Boolean.FALSE, so it may
            // return a flag such as isPlaying or a value such as the list of rows.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Lays the list out and returns the names its rows show (text of the view with that id). */
    private static List<String> shown(RecyclerView rv, int textId) {
        // Exact 1080 by 1920 specs, so the rows are bound before the children are read.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        List<String> names = new ArrayList<>();
        // Only children that are laid out are read, and a row whose text view is missing or hidden
        // is skipped. row() relies on every laid-out row showing its name, so that a name's index
        // matches its child index.
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView text = rv.getChildAt(i).findViewById(textId);
            if (text != null && text.getVisibility() == View.VISIBLE) {
                names.add(text.getText().toString());
            }
        }
        return names;
    }

    private static View row(RecyclerView rv, int textId, String name) {
        int index = shown(rv, textId).indexOf(name);
        assertTrue(name + " not in " + shown(rv, textId), index >= 0);
        return rv.getChildAt(index);
    }

    private static List<String> awaitRows(final RecyclerView rv, final int textId, final String expected) throws Exception {
        // Compares the printed list, e.g. "[Movies, Series, Sports]", and returns the rows once
        // they match.
        return await(expected, () -> shown(rv, textId).toString().equals(expected) ? shown(rv, textId) : null);
    }

    private int commands(String type, String name) {
        int n = 0;
        // The box thread adds to this list, so it is read while holding its lock.
        synchronized (box.commands) {
            for (JSONObject cmd : box.commands) {
                n += type.equals(cmd.getString("type")) && name.equals(cmd.getString("name")) ? 1 : 0;
            }
        }
        return n;
    }

    private static Intent nextStarted(Activity from) {
        // getNextStartedActivity removes the intent it returns, so a second call gives the next
        // start or null.
        return shadowOf(from).getNextStartedActivity();
    }

    private <A extends Activity> ActivityController<A> launch(Class<A> type, Intent intent) {
        // Fails first if the intent targets a different screen.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<A> controller = Robolectric.buildActivity(type, intent);
        started.add(controller);
        // setup() takes the activity through create, start and resume.
        return controller.setup();
    }

    @Test
    public void appsAndSubAppsListAndOpenTheirScreens() throws Exception {
        connect(1);
        IPTVFragment fragment = showPage();
        RecyclerView apps = fragment.getView().findViewById(R.id.app_list);
        // Sub-apps sit under their parent; an app whose parent is not listed is not shown.
        awaitRows(apps, R.id.app_name, "[Movies, Series, Sports]");
        // With an app store present, the page hides its no-support layout.
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.iptv_no_support_layout).getVisibility());

        row(apps, R.id.app_name, "Series").performClick();
        Intent subList = nextStarted(fragment.getActivity());
        IPTVAppListActivity list = launch(IPTVAppListActivity.class, subList).get();
        assertEquals("Series", ((TextView) list.findViewById(R.id.top_title)).getText().toString());
        RecyclerView subApps = list.findViewById(R.id.app_list);
        // The sub-list is expected to show Series' children as soon as the screen is set up.
        assertEquals("[Drama, Comedy]", shown(subApps, R.id.app_name).toString());

        row(subApps, R.id.app_name, "Drama").performClick();
        Intent detail = nextStarted(list);
        assertEquals(IPTVDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The app id is passed as the string "21", not as a number.
        assertEquals("21", detail.getStringExtra("appid"));

        // The main page's list is still live and tappable after the sub-list screen opened.
        row(apps, R.id.app_name, "Movies").performClick();
        detail = nextStarted(fragment.getActivity());
        assertEquals(IPTVDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1", detail.getStringExtra("appid"));
        assertEquals("Movies", detail.getStringExtra("appName"));
    }

    @Test
    public void noDeviceAndNoAppStoreShowTheirMessage() throws Exception {
        // No connect() here, so there is no device at all.
        IPTVFragment fragment = showPage();
        View page = fragment.getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.iptv_no_support_layout).getVisibility());
        assertEquals("Please connect the device first", ((TextView) page.findViewById(R.id.tv_dvb_info)).getText().toString());

        connect(0);
        // Showing the page again makes it check the device, which is now set but has no app store.
        fragment.setUserVisibleHint(true);
        idle(20);
        assertEquals(View.VISIBLE, page.findViewById(R.id.iptv_no_support_layout).getVisibility());
        assertEquals("Current device does not support the IPTV", ((TextView) page.findViewById(R.id.tv_dvb_info)).getText().toString());
        // Waits so that a request, had one been sent, would be recorded; the page must not ask the
        // box at all.
        Thread.sleep(300);
        assertTrue(box.commands.isEmpty());
    }

    private IPTVDetailActivity openMovies() {
        return launch(IPTVDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), IPTVDetailActivity.class)
                .putExtra("appid", "1").putExtra("appName", "Movies")).get();
    }

    @Test
    public void groupsThenChannelsListAndAGroupsChannelsAreKept() throws Exception {
        IPTVDetailActivity detail;
        connect(1);
        detail = openMovies();
        RecyclerView groups = detail.findViewById(R.id.rl_column);
        RecyclerView channels = detail.findViewById(R.id.rl_program);
        awaitRows(groups, R.id.group_name, "[Action, Cartoon]");
        // The first group is current and marked; its channels load without a tap.
        awaitRows(channels, R.id.name_tv, "[Action One, Action Two, Action Three, Action Four]");
        assertTrue(row(groups, R.id.group_name, "Action").isSelected());
        // Only one of the four channel rows shows a number; shown() skips the rows whose number is
        // hidden.
        assertEquals("[001]", shown(channels, R.id.number_tv).toString());

        row(groups, R.id.group_name, "Cartoon").performClick();
        awaitRows(channels, R.id.name_tv, "[Cartoon One]");
        assertTrue(row(groups, R.id.group_name, "Cartoon").isSelected());
        assertFalse(row(groups, R.id.group_name, "Action").isSelected());

        // Back to a group already loaded: shown at once from the presenter's cache, not asked again.
        row(groups, R.id.group_name, "Action").performClick();
        // idle(0) runs only what is already queued without advancing time, so the channels must
        // come from the cache and not from a new reply.
        idle(0);
        assertEquals("[Action One, Action Two, Action Three, Action Four]", shown(channels, R.id.name_tv).toString());
        assertEquals("[001]", shown(channels, R.id.number_tv).toString());
        // Only one ch_list request for group "101", even though the group was shown twice.
        assertEquals(1, commands("ch_list", "101"));

        // A channel with its own url plays it; one without asks the box by its cid.
        row(channels, R.id.name_tv, "Action One").performClick();
        Intent play = nextStarted(detail);
        // This channel's own url from the data is passed straight to the player.
        assertEquals("http://127.0.0.1:9891/vod/1001.m3u8", play.getStringExtra("videoPath"));
        row(channels, R.id.name_tv, "Action Two").performClick();
        play = nextStarted(detail);
        assertEquals(IPTVVodPlayActivity.class.getName(), play.getComponent().getClassName());
        // An empty videoPath together with a cid makes the player ask the box for the url.
        assertEquals("", play.getStringExtra("videoPath"));
        assertEquals("1002", play.getStringExtra("cid"));
        assertEquals("Action Two", play.getStringExtra("videoTitle"));
        // The player ending with result 1 (box BUSY/REDO) closes this screen too.
        shadowOf(detail).receiveResult(play, 1, null);
        assertTrue(detail.isFinishing());
    }

    private ActivityController<IPTVVodPlayActivity> play(String cid) {
        // The empty videoPath makes the player ask the box for the url of this cid.
        return launch(IPTVVodPlayActivity.class, new Intent(RuntimeEnvironment.getApplication(), IPTVVodPlayActivity.class)
                .putExtra("videoTitle", "Channel " + cid).putExtra("videoPath", "").putExtra("cid", cid));
    }

    @Test
    public void aChannelPlaysTheUrlTheBoxGivesWithItsControls() throws Exception {
        connect(1);
        ActivityController<IPTVVodPlayActivity> controller = play("1002");
        IPTVVodPlayActivity player = controller.get();
        final IjkVideoView video = player.findViewById(R.id.ijkvideo_view);
        // Waits until the player reports playing, using isPlaying as the probe.
        await("playing", video::isPlaying);
        assertEquals("http://127.0.0.1:9891/vod/1002.m3u8", video.getVideoPath());
        assertEquals(View.GONE, player.findViewById(R.id.loading_view).getVisibility());
        assertEquals("Channel 1002", ((TextView) player.findViewById(R.id.tv_channel_name)).getText().toString());
        // The total time shows the stream's length of 10 minutes, 600000 ms.
        assertEquals("00:10:00", ((TextView) player.findViewById(R.id.tv_total_time)).getText().toString());

        // The info bar shows at start and hides 3 s after the last interaction; a tap brings it back.
        View infoBar = player.findViewById(R.id.infobar_layout);
        assertEquals(View.VISIBLE, infoBar.getVisibility());
        // 3100 ms is just past the 3 s timeout, so the bar must have hidden by now.
        idle(3100);
        assertEquals(View.GONE, infoBar.getVisibility());
        player.findViewById(R.id.topbar_root_view).performClick();
        assertEquals(View.VISIBLE, infoBar.getVisibility());
        // A seek swipe is no tap: the bar stays.
        View screen = player.findViewById(R.id.topbar_root_view);
        long t = SystemClock.uptimeMillis();
        // A horizontal drag from x 20 to x 200 over 100 ms, which the screen reads as a seek and
        // not a tap.
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 100, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, 100, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200, 100, 0));
        idle(20);
        assertEquals(View.VISIBLE, infoBar.getVisibility());

        player.findViewById(R.id.iv_play_pause).performClick();
        assertFalse(video.isPlaying());
        player.findViewById(R.id.iv_play_pause).performClick();
        assertTrue(video.isPlaying());

        // Dragging the bar to 40 % seeks to 40 % of the 10 minutes.
        SeekBar bar = player.findViewById(R.id.sb_progress);
        bar.setProgress(40);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // 40 % of 600000 ms is 240000 ms.
        assertEquals(240000, video.getCurrentPosition());
        idle(1000);
        // After one more second of play, the time shown is 4 minutes and a few seconds.
        assertTrue(((TextView) player.findViewById(R.id.tv_play_time)).getText().toString().startsWith("00:04:0"));

        TextView scale = player.findViewById(R.id.tv_scale);
        assertTrue(scale.getText().toString().contains("FIT_PRT"));
        // Each tap moves the scale to the next of the offered types; FIT_PRT is followed by
        // FILL_PRT.
        scale.performClick();
        assertTrue(scale.getText().toString().contains("FILL_PRT"));

        TextView background = player.findViewById(R.id.tv_back_press);
        assertTrue(background.getText().toString().contains("CLOSE"));
        background.performClick();
        assertTrue(background.getText().toString().contains("OPEN"));
        // With background play on, leaving the screen without Back keeps the player running.
        controller.pause().stop();
        assertFalse(video.isStopPlay());
    }

    @Test
    public void savedScaleTypeOutsideTheFourOfferedShowsTheFirst() throws Exception {
        // commit() writes the value synchronously, so the player reads 2 when it starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("pref.scale_type", 2).commit();
        connect(1);
        TextView scale = play("1002").get().findViewById(R.id.tv_scale);
        // The stored 2 is not one of the four offered types, so the player falls back to the
        // first, and a tap then moves on from there.
        assertTrue(scale.getText().toString().contains("FIT_PRT"));
        scale.performClick();
        assertTrue(scale.getText().toString().contains("FILL_PRT"));
    }

    @Test
    public void boxErrorWordsEndOrKeepTheScreen() throws Exception {
        connect(1);
        // BUSY for an app's groups: toast and the detail screen closes.
        IPTVDetailActivity detail = launch(IPTVDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), IPTVDetailActivity.class)
                .putExtra("appid", "3").putExtra("appName", "Sports")).get();
        await("detail closed", detail::isFinishing);
        assertEquals("Dvb box is busy, Try again later", ShadowToast.getTextOfLatestToast());

        // REDO for a play url: the player closes with result 1.
        IPTVVodPlayActivity redo = play("1003").get();
        await("player closed", redo::isFinishing);
        // Result 1 is the code the detail screen treats as a reason to close itself.
        assertEquals(1, shadowOf(redo).getResultCode());
        assertEquals("Dvb box error, Try again later", ShadowToast.getTextOfLatestToast());

        // ERROR: a toast only; the player stays and does not ask again.
        IPTVVodPlayActivity error = play("1004").get();
        await("error toast", () -> "Request failed, please try again".equals(ShadowToast.getTextOfLatestToast()));
        // Four seconds of looper time plus a real sleep give any retry time to be sent and
        // recorded.
        idle(4000);
        Thread.sleep(300);
        assertFalse(error.isFinishing());
        // Exactly one play_url request for 1004, which shows the player did not ask again.
        assertEquals(1, commands("play_url", "1004"));
        // No url was ever handed to the video view.
        assertNull(((IjkVideoView) error.findViewById(R.id.ijkvideo_view)).getVideoPath());
    }
}
