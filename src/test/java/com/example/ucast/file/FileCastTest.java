/*
 * Covers the File tab's image, video and music pages against MediaStore rows that
 * MediaStoreFixture inserts, each backed by a temporary file. Each test opens the tab, fetches a
 * page by index and waits for its list. It then taps a row or a details button and reads the push
 * the box fetched, as JSON. MediaStoreFixture.gate is a static latch that tests set to hold loads
 * and count down to let them go. The RxJava error handler is swapped for the uncaught list. Both
 * are static, so the After method resets them.
 */
package com.example.ucast.file;

import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.example.ucast.R;
import com.example.ucast.adapter.BaseListAdapter;
import com.example.ucast.api.DeviceManager;
import com.example.ucast.api.bean.MediaBean;
import com.example.ucast.module.file.details.MediaDetailsActivity;
import com.example.ucast.module.file.image.ImageFragment;
import com.example.ucast.module.file.music.MusicFragment;
import com.example.ucast.module.file.video.VideoFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import io.reactivex.plugins.RxJavaPlugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The File tab's three jobs: list what MediaStore holds, open the details, push to the box. */
public class FileCastTest extends FileTabTestBase {

    @SuppressWarnings("unchecked")
    private static MediaBean item(RecyclerView rv, int position) {
        // Unchecked cast: the page adapters are taken as BaseListAdapter of MediaBean.
        return ((BaseListAdapter<MediaBean>) rv.getAdapter()).getItem(position);
    }

    /** Errors no stream took: on Android RxJava hands them to the thread's handler, which ends the app. */
    private final List<Throwable> uncaught = new CopyOnWriteArrayList<>();

    @After
    public void openMediaStoreAndForgetErrors() {
        // Counts the latch down first so no loader from this test stays blocked, then clears both
        // gate and the RxJava handler for the next test.
        if (MediaStoreFixture.gate != null) MediaStoreFixture.gate.countDown();
        MediaStoreFixture.gate = null;
        RxJavaPlugins.setErrorHandler(null);
    }

    /** Runs the refresh a pull starts, without waiting for it. */
    private static void startPull(android.support.v4.app.Fragment page, int srlId) {
        SwipeRefreshLayout srl = page.getView().findViewById(srlId);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(srl, "mListener")).onRefresh();
    }

    @Test
    public void imagePageListsOpensDetailsAndPushesThePageOnScreen() throws Exception {
        // Each put inserts a row for a file of the given size under the temp root and returns that
        // file.
        File first = MediaStoreFixture.put(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, tmp.getRoot(), "DCIM/a.jpg", 1500);
        // A row whose file is gone is skipped.
        MediaStoreFixture.put(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, tmp.getRoot(), "DCIM/gone.jpg", 10).delete();
        File second = MediaStoreFixture.put(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, tmp.getRoot(), "DCIM/b.png", 2600);
        openFileTab();
        final RecyclerView rv = list(page(0, ImageFragment.class), R.id.image_recy_view);
        // Three rows but two listed, because the deleted file's row is not shown.
        waitFor("images listed", () -> rv.getAdapter().getItemCount() == 2);
        // The first inserted file is listed first.
        assertEquals(first.getPath(), item(rv, 0).getPath());

        tap(rv, 0);
        MediaDetailsActivity details = openDetails(1, 0);
        assertEquals("Image", ((TextView) details.findViewById(R.id.web_name)).getText().toString());
        // Swipe to the second picture: the push sends what is on screen.
        ((android.support.v4.view.ViewPager) details.findViewById(R.id.iamge_enlarge_pager)).setCurrentItem(1);
        // image_fab pushes the pager's current page, which is now index 1, so the second file is
        // the one fetched.
        details.findViewById(R.id.image_fab).performClick();
        JSONObject push = awaitFetched(second);
        assertEquals("play", push.getString("action"));
        assertEquals("imag", push.getString("type"));
        assertTrue(push.getString("url").startsWith("http://127.0.0.1:"));
        waitFor("toast", () -> "Pushed successfully".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void videoPageListsNameSizeDurationAndPushesFromDetails() throws Exception {
        File clip = MediaStoreFixture.put(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, tmp.getRoot(), "Movies/clip.mp4", 4096,
                MediaStore.Video.Media.DURATION, 95500);
        openFileTab();
        final RecyclerView rv = list(page(1, VideoFragment.class), R.id.video_recy_view);
        waitFor("video listed", () -> rv.getAdapter().getItemCount() == 1);
        MediaBean bean = item(rv, 0);
        assertEquals(clip.getPath(), bean.getPath());
        assertEquals("clip.mp4", bean.getName());
        assertEquals("01:35", bean.getDuration());
        // The size is formatted the platform way, 4096 bytes passed through
        // Formatter.formatFileSize.
        assertEquals(Formatter.formatFileSize(RuntimeEnvironment.getApplication(), 4096), bean.getSize());

        tap(rv, 0);
        MediaDetailsActivity details = openDetails(2, 0);
        assertEquals("Video", ((TextView) details.findViewById(R.id.web_name)).getText().toString());
        details.findViewById(R.id.image_fab).performClick();
        JSONObject push = awaitFetched(clip);
        assertEquals("video", push.getString("type"));
        assertEquals("clip.mp4", push.getString("name"));
        assertTrue(push.getString("url").contains("/video/"));
    }

    @Test
    public void musicPageListsTrackWithAlbumArtAndPushesFromTheList() throws Exception {
        File song = MediaStoreFixture.put(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, tmp.getRoot(), "Music/song.mp3", 5000,
                MediaStore.Audio.Media.ARTIST, "Singer", MediaStore.Audio.Media.ALBUM_ID, 7);
        MediaStoreFixture.putAlbum(7, "/sdcard/covers/7.jpg");
        openFileTab();
        final RecyclerView rv = list(page(2, MusicFragment.class), R.id.music_recy_view);
        waitFor("music listed", () -> rv.getAdapter().getItemCount() == 1);
        MediaBean bean = item(rv, 0);
        assertEquals("song.mp3", bean.getMusicName());
        assertEquals("Singer", bean.getSinger());
        assertEquals("/sdcard/covers/7.jpg", bean.getMusicUrl());
        assertEquals(Formatter.formatFileSize(RuntimeEnvironment.getApplication(), 5000), bean.getMusicSize());

        tap(rv, 0);
        // On the music page a tap pushes straight from the list, with no details screen.
        JSONObject push = awaitFetched(song);
        assertEquals("play", push.getString("action"));
        assertEquals("music", push.getString("type"));
        assertEquals("song.mp3", push.getString("name"));
    }

    @Test
    public void pullRefreshesAndAPushWithNoBoxToasts() throws Exception {
        openFileTab();
        page(1, VideoFragment.class); // the music page now exists but has not loaded yet
        final SwipeRefreshLayout srl = find(MusicFragment.class).getView().findViewById(R.id.music_srl);
        // Marked as refreshing before the page loads; when it turns false, the first load has
        // finished.
        srl.setRefreshing(true);
        final MusicFragment music = page(2, MusicFragment.class);
        waitFor("first load", () -> !srl.isRefreshing());
        final RecyclerView rv = list(music, R.id.music_recy_view);
        // Nothing in MediaStore: the list has no rows (these adapters have no status row).
        assertEquals(0, rv.getAdapter().getItemCount());

        MediaStoreFixture.put(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, tmp.getRoot(), "Music/new.mp3", 100,
                MediaStore.Audio.Media.ARTIST, "X", MediaStore.Audio.Media.ALBUM_ID, 1);
        // One pull lists the new track.
        pull(music, R.id.music_srl);
        assertEquals(1, rv.getAdapter().getItemCount());
        pull(music, R.id.music_srl);
        assertEquals("a second pull does not list twice", 1, rv.getAdapter().getItemCount());

        // With no device, the tap only shows a toast.
        DeviceManager.setDevice(null);
        tap(rv, 0);
        assertEquals("No connected device", ShadowToast.getTextOfLatestToast());
        // A short real wait, after which nothing must have reached the box.
        Thread.sleep(200);
        assertEquals(0, box.received.size());
    }

    @Test
    public void detailsTurnedSidewaysStillPushThePageOnScreen() throws Exception {
        MediaStoreFixture.put(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, tmp.getRoot(), "DCIM/a.jpg", 100);
        File second = MediaStoreFixture.put(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, tmp.getRoot(), "DCIM/b.jpg", 200);
        openFileTab();
        final RecyclerView rv = list(page(0, ImageFragment.class), R.id.image_recy_view);
        waitFor("images listed", () -> rv.getAdapter().getItemCount() == 2);
        tap(rv, 0);
        // The intent the tap sent, built by hand so the controller can recreate the activity.
        Intent intent = shadowOf(host).getNextStartedActivity();
        ActivityController<MediaDetailsActivity> details = Robolectric.buildActivity(MediaDetailsActivity.class, intent).setup();
        ((android.support.v4.view.ViewPager) details.get().findViewById(R.id.iamge_enlarge_pager)).setCurrentItem(1);

        // recreate rebuilds the activity as a rotation would; the pager must come back with both
        // pages, still on the second.
        details.recreate();
        android.support.v4.view.ViewPager pager = details.get().findViewById(R.id.iamge_enlarge_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        details.get().findViewById(R.id.image_fab).performClick();
        awaitFetched(second);
    }

    @Test
    public void pullsAndLeavingWhileTheFirstLoadRunsListEachFileOnceAndDoNotCrash() throws Exception {
        // RxJava errors go to this list instead of the thread's handler, so a stray error fails
        // the check below instead of ending the run.
        RxJavaPlugins.setErrorHandler(uncaught::add);
        MediaStoreFixture.put(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, tmp.getRoot(), "Movies/clip.mp4", 100,
                MediaStore.Video.Media.DURATION, 1000);
        MediaStoreFixture.put(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, tmp.getRoot(), "Music/song.mp3", 100,
                MediaStore.Audio.Media.ALBUM_ID, 1);
        // Set before the tab opens, so the loads it starts are held.
        MediaStoreFixture.gate = new CountDownLatch(1);
        openFileTab();
        VideoFragment video = page(1, VideoFragment.class);
        MusicFragment music = page(2, MusicFragment.class);
        // Both pages are pulled while their first loads are held; once released, each file must
        // still be listed exactly once.
        startPull(video, R.id.video_srl);
        startPull(music, R.id.music_srl);
        MediaStoreFixture.gate.countDown();
        final RecyclerView videos = list(video, R.id.video_recy_view), tracks = list(music, R.id.music_recy_view);
        waitFor("both listed", () -> videos.getAdapter().getItemCount() > 0 && tracks.getAdapter().getItemCount() > 0);
        // A real pause, then a main-looper idle, lets any late duplicate land before the counts
        // are checked.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(1, videos.getAdapter().getItemCount());
        assertEquals(1, tracks.getAdapter().getItemCount());

        // The user leaves the File tab while both pages reload.
        MediaStoreFixture.gate = new CountDownLatch(1);
        startPull(video, R.id.video_srl);
        startPull(music, R.id.music_srl);
        // The tab is removed while both reloads are still held; they finish only after it is gone.
        host.getSupportFragmentManager().beginTransaction().remove(fileTab).commitNow();
        MediaStoreFixture.gate.countDown();
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        // Compared as lists, so any error shows up in the failure message.
        assertEquals(new ArrayList<Throwable>(), new ArrayList<>(uncaught));
    }

    @Test
    public void aMediaRowWithNoPathCrashesNoPage() throws Exception {
        RxJavaPlugins.setErrorHandler(uncaught::add);
        for (android.net.Uri table : new android.net.Uri[]{MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI}) {
            // In each of the three tables, a row with only a display name and no path.
            ContentValues row = new ContentValues();
            row.put(MediaStore.MediaColumns.DISPLAY_NAME, "pending");
            RuntimeEnvironment.getApplication().getContentResolver().insert(table, row);
        }
        openFileTab();
        page(1, VideoFragment.class);
        page(2, MusicFragment.class);
        // A real wait and a looper idle let all three pages' loads finish before the check that no
        // errors occurred.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(new ArrayList<Throwable>(), new ArrayList<>(uncaught));
    }
}
