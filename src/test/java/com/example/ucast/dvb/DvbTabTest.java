/*
 * Drives the DVB page end to end. Each test starts HttpService and a BoxStandIn on loopback, and
 * the DvbBox view of that box lets a test change what the box reports (program handle, service
 * type, transponder, editing flag) between polls. connect hands one device to both DeviceManager
 * and DvbBoxApi; showPage hosts DVBFragment in a bare FragmentActivity and marks it visible. The
 * main looper is paused, so nothing posted runs until idle or await moves it on. await also polls
 * in real time, because the box answers on other threads. Every activity goes through start, so
 * tearDown can end them before the box goes.
 */
package com.example.ucast.dvb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.example.ucast.LocalApplication;
import com.example.ucast.AppHost;
import com.example.ucast.R;
import com.example.ucast.adapter.ChannelAdapter;
import com.example.ucast.api.DeviceManager;
import com.example.ucast.api.DvbBoxApi;
import com.example.ucast.api.bean.ChannelBean;
import com.example.ucast.api.bean.DeviceBean;
import com.example.ucast.api.bean.HandleBean;
import com.example.ucast.httpserver.HttpService;
import com.example.ucast.local.table.DaoSession;
import com.example.ucast.module.dvb.DVBFragment;
import com.example.ucast.module.dvb.DVBPlayActivity;
import com.example.ucast.widget.FilterLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stub.box.BoxStandIn;
import stub.box.DvbBox;
import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;

/**
 * The DVB tab's jobs through DVBFragment, its presenter and DvbBoxApi, against the box stand-in
 * over real UDP/HTTP on 127.0.0.1 (data: stubs/box/box1.json, key "dvb").
 */
@RunWith(RobolectricTestRunner.class)
public class DvbTabTest {
    /**
     * Serves the page over loopback; some tests edit its data JSON in place to change the replies
     * that follow.
     */
    private BoxStandIn box;
    /**
     * The box's mutable DVB state; tests set its fields to act as a box that changes by itself.
     */
    private DvbBox dvb;
    private ServiceController<HttpService> http;
    private FragmentActivity activity;
    private DVBFragment fragment;
    /**
     * Every activity controller started, in start order, for tearDown to pause, stop and destroy.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppHost.wifiOn();
        http = Robolectric.buildService(HttpService.class).create();
        box = new BoxStandIn("dvb-box", 0, 0, 0, BoxStandIn.loadData("stubs/box/box1.json"), "127.0.0.1");
        // A minute between announcements, longer than any test here runs.
        box.announceIntervalMs = 60000;
        box.start();
        dvb = DvbBox.of(box);
    }

    @After
    public void tearDown() {
        // Ends the pages' CRC polling (bound to their lifetime) before the box and device go, so
        // no poll of this class reaches a later class's box.
        for (ActivityController<?> c : started) c.pause().stop().destroy();
        box.stop();
        http.destroy();
        DeviceManager.setDevice(null);
        DvbBoxApi.setDevice(null);
        DvbBoxApi.dvbAddress = null;
    }

    private void connect() {
        // DeviceManager and DvbBoxApi each hold their own device, so both are set here and both
        // are cleared in tearDown.
        DeviceBean device = new DeviceBean("127.0.0.1", box.name, box.getSPort(), box.getDvbSPort(), "");
        DeviceManager.setDevice(device);
        DvbBoxApi.setDevice(device);
    }

    /** Shows the DVB page as the home pager does when its tab is picked. */
    private void showPage() {
        activity = start(Robolectric.buildActivity(FragmentActivity.class));
        fragment = new DVBFragment();
        // commitNow attaches the fragment and builds its view before the visible hint is set.
        // pageMarkedVisibleBeforeItsViewLoadsOnceCreated checks the opposite order.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.setUserVisibleHint(true);
        // Runs what the hint posted to the main looper.
        idle();
    }

    private <A extends Activity> A start(ActivityController<A> controller) {
        started.add(controller);
        // setup takes the activity through create, start and resume before it is returned.
        return controller.setup().get();
    }

    private static void idle() {
        // Moves the paused main looper's clock on by 20 ms, running every task that is due by
        // then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private static <T> T await(String what, Callable<T> probe) throws Exception {
        // Gives up after 20 s of real time, idling the looper and probing again every 30 ms. A
        // probe counts as done when it returns anything but null or Boolean.FALSE: a list, an
        // Intent or TRUE ends the wait, and that value is returned.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(30)) {
            idle();
            T value = probe.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    private RecyclerView list() {
        return fragment.getView().findViewById(R.id.channel_list);
    }

    private static List<String> names(RecyclerView rv) {
        // Reads the adapter's items, not its views, so rows that are not laid out still count.
        ChannelAdapter adapter = (ChannelAdapter) rv.getAdapter();
        List<String> names = new ArrayList<>();
        for (ChannelBean channel : adapter.getItems()) {
            names.add(channel.getName());
        }
        return names;
    }

    /** Lays the list out and returns the row showing the named channel. */
    private static View row(RecyclerView rv, String name) {
        // Measures and lays out at 1080x1920 so the RecyclerView binds child rows. Only rows that
        // fit on that screen can be found.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View child = rv.getChildAt(i);
            TextView nameView = child.findViewById(R.id.name_tv);
            // contentEquals compares the row's CharSequence text with the name, whatever its text
            // type.
            if (nameView != null && name.contentEquals(nameView.getText())) {
                return child;
            }
        }
        throw new AssertionError("no row " + name + " in " + names(rv));
    }

    private static boolean playing(RecyclerView rv, String name) {
        return row(rv, name).findViewById(R.id.playing_tv).getVisibility() == View.VISIBLE;
    }

    private List<String> awaitList(final int size) throws Exception {
        // Waits for exactly this many items: awaitList(2) keeps waiting while four are shown, then
        // returns the names.
        return await(size + " channels", () -> names(list()).size() == size ? names(list()) : null);
    }

    /** The box's live stream of channel id: http://<box>:9891/live/<id> (the box is this machine). */
    static boolean isBoxStream(String url, int id) throws Exception {
        URL u = new URL(url);
        return InetAddress.getByName(u.getHost()).isLoopbackAddress() && u.getPort() == 9891
                && u.getPath().equals("/live/" + id);
    }

    private static DaoSession db() {
        // The application component's session, so the checks see the rows the page itself wrote.
        return LocalApplication.getAppComponent().getDaoSession();
    }

    @Test
    public void listLoadsWithPlayingChannelMarkedAndFollowsTheBox() throws Exception {
        connect();
        showPage();
        // Two TV lists joined by the delimiter, merged into one.
        List<String> names = awaitList(4);
        assertEquals("[News One, Sport Live, News Two, Kids Fun]", names.toString());
        // The program handle the box reports decides which row shows the playing mark.
        assertTrue(playing(list(), "News One"));
        assertFalse(playing(list(), "Sport Live"));
        // The TV tab is selected because the box reports service type 1.
        assertTrue(fragment.getView().findViewById(R.id.dvb_tv_bt).isSelected());

        // The box is tuned elsewhere: the CRC poll moves the mark.
        dvb.proHandle = 102;
        // Nothing touches the page here, so only its CRC polling can move the mark.
        await("mark on Sport Live", () -> playing(list(), "Sport Live"));
        assertFalse(playing(list(), "News One"));

        // The box switches itself to a radio channel: the radio list comes with its mark at once.
        dvb.proHandle = 202;
        // Type 2 makes the page load the two-channel radio list and select the radio tab.
        dvb.serviceType = 2;
        awaitList(2);
        assertTrue(playing(list(), "Talk Radio"));
        assertTrue(fragment.getView().findViewById(R.id.dvb_rd_bt).isSelected());
    }

    @Test
    public void tabsSwitchTheBoxServiceType() throws Exception {
        connect();
        showPage();
        awaitList(4);
        // The click asks the box to switch; dvb.serviceType shows that the box itself changed, not
        // just the page.
        fragment.getView().findViewById(R.id.dvb_rd_bt).performClick();
        assertEquals("[Jazz FM, Talk Radio]", awaitList(2).toString());
        assertEquals(2, dvb.serviceType);
        assertTrue(fragment.getView().findViewById(R.id.dvb_rd_bt).isSelected());

        // Back on TV the cached TV list shows at once, then the box's fresh one (now one list less).
        box.data.getJSONObject("dvb").getJSONObject("lists").getJSONArray("1").remove(1);
        final List<Integer> shown = new ArrayList<>();
        // Records the item count at each full change, to show the order in which the lists appear.
        list().getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                shown.add(names(list()).size());
            }
        });
        fragment.getView().findViewById(R.id.dvb_tv_bt).performClick();
        awaitList(3);
        // [4, 3] passes, because a 4 must come before the last 3; [3] alone fails, since no cached
        // list of four was shown.
        assertTrue(shown.toString(), shown.indexOf(4) >= 0 && shown.indexOf(4) < shown.lastIndexOf(3));
        assertEquals(1, dvb.serviceType);
        assertTrue(fragment.getView().findViewById(R.id.dvb_tv_bt).isSelected());
    }

    @Test
    public void filterPanelAndSearchNarrowTheList() throws Exception {
        connect();
        showPage();
        awaitList(4);
        View page = fragment.getView();
        page.findViewById(R.id.filter_bt).performClick();
        final View filter = page.findViewById(R.id.filter_layout);
        // The panel is shown through the looper, so it is awaited.
        await("filter panel", () -> filter.getVisibility() == View.VISIBLE);
        ViewGroup mains = filter.findViewById(R.id.main_layout);
        // Main groups are TextViews in main_layout; the one labelled Free is clicked.
        for (int i = 0; i < mains.getChildCount(); i++) {
            if ("Free".contentEquals(((TextView) mains.getChildAt(i)).getText())) {
                mains.getChildAt(i).performClick();
            }
        }
        idle();
        // Genre "News" of main group Free; the other sub groups stay on "All".
        ViewGroup subs = filter.findViewById(R.id.sub_layout);
        GridView genre = null;
        // Each sub group is a ViewGroup whose child 0 is its title and child 1 its GridView.
        for (int i = 0; i < subs.getChildCount(); i++) {
            ViewGroup group = (ViewGroup) subs.getChildAt(i);
            if ("Genre".contentEquals(((TextView) group.getChildAt(0)).getText())) {
                genre = (GridView) group.getChildAt(1);
            }
        }
        assertNotNull(genre);
        final GridView grid = genre;
        // Three cells: All first, then Free's two genres.
        await("genre grid laid out", () -> grid.getChildCount() == 3);
        // Starts at 1 to skip All; performItemClick also gets the position as its id.
        for (int i = 1; i < grid.getChildCount(); i++) {
            if ("News".contentEquals(((TextView) grid.getChildAt(i)).getText())) {
                grid.performItemClick(grid.getChildAt(i), i, i);
            }
        }
        filter.findViewById(R.id.complete_tv).performClick();
        // Completing hides the panel at once; the narrowed list then arrives through the looper.
        assertEquals(View.GONE, filter.getVisibility());
        assertEquals("[News One, News Two]", awaitList(2).toString());

        page.findViewById(R.id.search_bt).performClick();
        View search = page.findViewById(R.id.search_layout);
        assertEquals(View.VISIBLE, search.getVisibility());
        ((EditText) search.findViewById(R.id.edit_text)).setText("sPORT");
        search.findViewById(R.id.search_tv).performClick();
        final RecyclerView results = search.findViewById(R.id.channel_rv);
        assertEquals("[Sport Live]", await("search result",
                () -> names(results).size() == 1 ? names(results) : null).toString());
    }

    @Test
    public void heartAddsAndRemovesFavourites() throws Exception {
        connect();
        showPage();
        awaitList(4);
        View heart = row(list(), "Sport Live").findViewById(R.id.fav_iv);
        // Sport Live is not a favourite yet, so its heart starts unselected.
        assertFalse(heart.isSelected());
        heart.performClick();
        await("favourite saved", () -> db().getFavoriteDVBChannelInfoDao().count() == 1);
        // The saved row keeps Sport Live's channel id, 2, the same id its stream path uses in the
        // playback test.
        assertEquals(Integer.valueOf(2), db().getFavoriteDVBChannelInfoDao().loadAll().get(0).getChannelTvId());
        // Looks the row up anew on each probe instead of keeping the old heart view.
        await("heart on", () -> row(list(), "Sport Live").findViewById(R.id.fav_iv).isSelected());

        // A second tap on the same heart removes the favourite.
        row(list(), "Sport Live").findViewById(R.id.fav_iv).performClick();
        await("favourite removed", () -> db().getFavoriteDVBChannelInfoDao().count() == 0);
        await("heart off", () -> !row(list(), "Sport Live").findViewById(R.id.fav_iv).isSelected());
    }

    @Test
    public void channelOnTheTunedTransponderPlays() throws Exception {
        connect();
        showPage();
        awaitList(4);
        row(list(), "Sport Live").performClick();
        // getNextStartedActivity is null until the page starts an activity, so await keeps
        // polling.
        Intent play = await("player started", () -> shadowOf(activity).getNextStartedActivity());
        assertEquals(DVBPlayActivity.class.getName(), play.getComponent().getClassName());
        // Sport Live is on the transponder the box is tuned to, so it plays at once from stream id
        // 2.
        assertTrue(isBoxStream(play.getStringExtra("videoPath"), 2));
        assertEquals("Sport Live", play.getStringExtra("videoTitle"));
        assertFalse(play.getBooleanExtra("isRadio", true));
        // The box logs each command path it receives; the lock check must be among them.
        assertTrue(box.commands.toString().contains("/json/channel/check/lock"));
        // The played channel is also written to history as a single row.
        await("history saved", () -> db().getHistoryDVBChannelInfoDao().count() == 1);

        // The player gets the very intent the page sent.
        DVBPlayActivity player = start(Robolectric.buildActivity(DVBPlayActivity.class, play));
        idle();
        IjkVideoView video = player.findViewById(R.id.ijkvideo_view);
        assertEquals(play.getStringExtra("videoPath"), video.getVideoPath());
        // The loading view going away is taken as the stream having prepared.
        await("prepared", () -> player.findViewById(R.id.loading_view).getVisibility() == View.GONE);
    }

    @Test
    public void channelOnAnotherTransponderAsksTunesThenPlays() throws Exception {
        connect();
        showPage();
        awaitList(4);
        // Kids Fun sits on another transponder, so a tap asks first instead of playing.
        row(list(), "Kids Fun").performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Until the dialog is confirmed, the box stays on transponder 1.
        assertEquals(1, dvb.tp);
        // Confirming tunes the box to program 104 on transponder 2, then plays stream 4 and closes
        // the dialog.
        dialog.findViewById(R.id.bt_confirm).performClick();
        Intent play = await("player started", () -> shadowOf(activity).getNextStartedActivity());
        assertTrue(isBoxStream(play.getStringExtra("videoPath"), 4));
        assertEquals(104, dvb.proHandle);
        assertEquals(2, dvb.tp);
        assertFalse(dialog.isShowing());
        // The playing mark follows the newly tuned channel.
        assertTrue(playing(list(), "Kids Fun"));
    }

    @Test
    public void programEditingShowsItsMessageWithRetry() throws Exception {
        // Set before the page loads, so the very first load sees editing.
        dvb.programEditing = true;
        connect();
        showPage();
        View page = fragment.getView();
        final View overlay = page.findViewById(R.id.dvb_no_support_layout);
        await("editing overlay", () -> overlay.getVisibility() == View.VISIBLE);
        // While editing, the page offers retry and hides the info text.
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_dvb_try).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.tv_dvb_info).getVisibility());

        dvb.programEditing = false;
        // Now that editing is off, retry hides the overlay at once and loads the list again.
        page.findViewById(R.id.tv_dvb_try).performClick();
        assertEquals(View.GONE, overlay.getVisibility());
        awaitList(4);
    }

    @Test
    public void pageSaysWhenThereIsNoDeviceOrNoDvb() throws Exception {
        // No connect call, so neither holder has a device.
        showPage();
        View page = fragment.getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.dvb_no_support_layout).getVisibility());
        assertEquals("Please connect the device first", ((TextView) page.findViewById(R.id.tv_dvb_info)).getText().toString());

        // A device whose DVB port is 0 counts as a device without DVB.
        DvbBoxApi.setDevice(new DeviceBean("127.0.0.1", box.name, box.getSPort(), 0, ""));
        // Setting the hint again makes the page check the device again.
        fragment.setUserVisibleHint(true);
        assertEquals(View.VISIBLE, page.findViewById(R.id.dvb_no_support_layout).getVisibility());
        assertEquals("Current device does not support the DVB", ((TextView) page.findViewById(R.id.tv_dvb_info)).getText().toString());
        // A device without DVB gets no retry.
        assertEquals(View.GONE, page.findViewById(R.id.tv_dvb_try).getVisibility());
    }

    @Test
    public void pageMarkedVisibleBeforeItsViewLoadsOnceCreated() throws Exception {
        // The home pager marks its first page visible before the page's view exists.
        connect();
        activity = start(Robolectric.buildActivity(FragmentActivity.class));
        fragment = new DVBFragment();
        // The hint comes before commitNow, while the view does not exist yet; the load must still
        // happen once the view is created.
        fragment.setUserVisibleHint(true);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        assertEquals("[News One, Sport Live, News Two, Kids Fun]", awaitList(4).toString());
    }

    @Test
    public void refreshShowsTheBoxsChangedListOfTheSameLength() throws Exception {
        connect();
        showPage();
        awaitList(4);
        // Renames the first channel of the second TV list, keeping the count at four.
        box.data.getJSONObject("dvb").getJSONObject("lists").getJSONArray("1").getJSONObject(1)
                .getJSONArray("chnlist").getJSONObject(0).put("name", "Kids Club");
        // Called directly, as a pull would trigger it. awaitList cannot see the change because the
        // length stays at 4, hence the check on the name.
        fragment.onRefresh();
        assertEquals("[News One, Sport Live, News Two, Kids Club]",
                await("renamed channel", () -> names(list()).contains("Kids Club") ? names(list()) : null).toString());
    }

    @Test
    public void filterPanelTakesNoGroupsAndGroupsWhileHidden() throws Exception {
        showPage();
        final FilterLayout filter = fragment.getView().findViewById(R.id.filter_layout);
        // With no groups, the panel builds no main-group views.
        filter.setData(new ArrayList<HandleBean>(), new SparseArray<Map<String, List<HandleBean>>>());
        idle();
        assertEquals(0, ((ViewGroup) filter.findViewById(R.id.main_layout)).getChildCount());

        HandleBean free = new HandleBean();
        free.setHandle(10);
        free.setName("Free");
        SparseArray<Map<String, List<HandleBean>>> subs = new SparseArray<>();
        // One main group, handle 10, with an empty Genre list, so the grid will hold only All.
        subs.put(10, Collections.singletonMap("Genre", Collections.<HandleBean>emptyList()));
        filter.setData(Collections.singletonList(free), subs);
        // The page is laid out again while the panel is hidden; shown later, its grid picks "All".
        fragment.getView().requestLayout();
        idle();
        // Shown only now, after the layout pass that ran while the panel was hidden.
        filter.setVisibility(View.VISIBLE);
        final ViewGroup group = (ViewGroup) ((ViewGroup) filter.findViewById(R.id.sub_layout)).getChildAt(0);
        final GridView genre = (GridView) group.getChildAt(1);
        // Exactly one cell, All, and it is selected.
        await("All picked", () -> genre.getChildCount() == 1 && genre.getChildAt(0).isSelected());
    }

    @Test
    public void playerLeftByBackBeforeItsRetryStaysStopped() throws Exception {
        // A saved scale type outside the four offered shows the first.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("pref.scale_type", 2).commit();
        // An empty video path makes playback fail as soon as it starts.
        Intent play = new Intent(RuntimeEnvironment.getApplication(), DVBPlayActivity.class)
                .putExtra("videoPath", "").putExtra("videoTitle", "Lost").putExtra("isRadio", false);
        ActivityController<DVBPlayActivity> controller = Robolectric.buildActivity(DVBPlayActivity.class, play);
        DVBPlayActivity player = start(controller);
        assertTrue(((TextView) player.findViewById(R.id.tv_scale)).getText().toString().contains("FIT_PRT"));
        idle();
        // The failure shows a retry toast.
        assertEquals("play error, retry...", ShadowToast.getTextOfLatestToast());
        // Back, then pause and stop, all before any retry runs.
        player.onBackPressed();
        controller.pause().stop();
        // Six seconds of looper time let any retry posted with a delay run; the view must still
        // report stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
        assertTrue(((IjkVideoView) player.findViewById(R.id.ijkvideo_view)).isStopPlay());
    }
}
