/*
 * Tests the rules a push of a media file from the File tab to the connected box must follow,
 * judged by what the box records: each push's JSON in box.received and the bytes fetched per url
 * in box.fetched. Each test puts real files and their MediaStore rows through MediaStoreFixture,
 * opens the File tab, picks a page and waits for its list. It then taps rows and reads the push
 * that awaitFetched ties back to a file. Refusals show up only as toasts read through ShadowToast.
 * A short sleep before counting pushes gives any unwanted push time to arrive, so the count proves
 * none was sent.
 */
package com.example.ucast.file;

import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.example.ucast.R;
import com.example.ucast.api.DeviceManager;
import com.example.ucast.api.bean.DeviceBean;
import com.example.ucast.module.file.details.MediaDetailsActivity;
import com.example.ucast.module.file.image.ImageFragment;
import com.example.ucast.module.file.music.MusicFragment;
import com.example.ucast.module.file.video.VideoFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The rules a push rests on: the url's path encoding, the m3u and long-name rules, the repeat-tap guard, the 512M refusal. */
public class FileRulesTest extends FileTabTestBase {

    /**
     * 44 characters, so any display name built on it passes the 32-character limit these tests
     * depend on.
     */
    private static final String LONG = "a very long track name that is over 32 chars";

    @Test
    public void musicUrlEncodesLongNonAsciiPathAndNamesFollowTheM3uAndLengthRules() throws Exception {
        // A path long enough that Base64 wraps its output, with non-ASCII and a dot in a folder.
        File deep = MediaStoreFixture.put(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, tmp.getRoot(),
                "Music/Ünïcode.dir/" + LONG + " m3u.mp3", 700, MediaStore.Audio.Media.ALBUM_ID, 1);
        // A playlist whose name, "radio.m3u", is only 9 characters, so it stays under the limit
        // and keeps its name.
        File list = MediaStoreFixture.put(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, tmp.getRoot(),
                "Music/radio.m3u", 300, MediaStore.Audio.Media.ALBUM_ID, 1);
        // Has no extension, so the test expects the phone to refuse it and send nothing.
        MediaStoreFixture.put(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, tmp.getRoot(),
                "Music/noext", 10, MediaStore.Audio.Media.ALBUM_ID, 1);
        openFileTab();
        // Page 2 is the music page; list() lays the RecyclerView out so its rows can be tapped.
        final RecyclerView rv = list(page(2, MusicFragment.class), R.id.music_recy_view);
        // The taps below assume the rows appear in the order the files were put: deep, then list,
        // then noext.
        waitFor("music listed", () -> rv.getAdapter().getItemCount() == 3);

        tap(rv, 0);
        // awaitFetched matches the push only by decoding its url back to deep's path, so a match
        // already shows the non-ASCII folder and the dotted folder name round-tripped.
        JSONObject push = awaitFetched(deep);
        assertFalse(push.getString("url").contains("\n"));
        // Over 32 characters: sent as "music", so the m3u in it no longer counts.
        assertEquals("music", push.getString("name"));
        // With the name reduced to "music", the ordinary audio case applies: action "play" and
        // type "music".
        assertEquals("play", push.getString("action"));
        assertEquals("music", push.getString("type"));

        tap(rv, 1);
        push = awaitFetched(list);
        // A name this short is sent unchanged.
        assertEquals("radio.m3u", push.getString("name"));
        // An m3u file is sent with action "down" and type "m3u" instead of being played.
        assertEquals("down", push.getString("action"));
        assertEquals("m3u", push.getString("type"));

        tap(rv, 2);
        assertEquals("File format is not supported", ShadowToast.getTextOfLatestToast());
        // Gives a push from the third tap time to reach the box, so the count of 2 proves only the
        // first two taps sent anything.
        Thread.sleep(200);
        assertEquals(2, box.received.size());
    }

    @Test
    public void repeatTapOnTheSameTrackIsIgnoredWhileItsPushRuns() throws Exception {
        File song = MediaStoreFixture.put(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, tmp.getRoot(),
                "Music/one.mp3", 400, MediaStore.Audio.Media.ALBUM_ID, 1);
        openFileTab();
        final RecyclerView rv = list(page(2, MusicFragment.class), R.id.music_recy_view);
        waitFor("music listed", () -> rv.getAdapter().getItemCount() == 1);

        tap(rv, 0);
        // Lands while the first push is still running, which is the case the repeat-tap guard must
        // drop.
        tap(rv, 0); // the first push has not reported back yet
        awaitFetched(song);
        // This toast marks the end of the first push, after which the guard no longer applies.
        waitFor("first push done", () -> "Pushed successfully".equals(ShadowToast.getTextOfLatestToast()));
        // Waits so that a push from the second tap, had it been sent, would already be counted.
        Thread.sleep(300);
        assertEquals(1, box.received.size());

        tap(rv, 0); // after it finished, the same track goes again
        waitFor("second push", () -> box.received.size() == 2);
    }

    @Test
    public void imagePushTo512MBoxIsRefusedButVideoGoes() throws Exception {
        MediaStoreFixture.put(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, tmp.getRoot(), "DCIM/p.jpg", 100);
        File clip = MediaStoreFixture.put(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, tmp.getRoot(),
                "Movies/" + LONG + ".mp4", 900, MediaStore.Video.Media.DURATION, 1000);
        // Same address and ports as the running box but named "Box 512M". The test expects image
        // pushes to this device to be refused while video still goes.
        DeviceBean small = new DeviceBean("127.0.0.1", "Box 512M", box.getSPort(), box.getDvbSPort(), box.announcement());
        DeviceManager.setDevice(small);
        openFileTab();

        final RecyclerView images = list(page(0, ImageFragment.class), R.id.image_recy_view);
        waitFor("image listed", () -> images.getAdapter().getItemCount() == 1);
        tap(images, 0);
        // The image page's tap is expected to start the details screen with type 1 at position 0.
        MediaDetailsActivity details = openDetails(1, 0);
        details.findViewById(R.id.image_fab).performClick();
        assertEquals("512M device not support post image", ShadowToast.getTextOfLatestToast());
        // Runs the main looper's pending work left by the refusal before the test switches to the
        // video page.
        ShadowLooper.idleMainLooper();

        final RecyclerView videos = list(page(1, VideoFragment.class), R.id.video_recy_view);
        waitFor("video listed", () -> videos.getAdapter().getItemCount() == 1);
        tap(videos, 0);
        // For a video, the details intent carries type 2.
        details = openDetails(2, 0);
        details.findViewById(R.id.image_fab).performClick();
        JSONObject push = awaitFetched(clip);
        // A name over 32 characters is sent as the kind.
        assertEquals("video", push.getString("name"));
        // Only the video reached the box, so the refused image sent nothing at all.
        assertEquals(1, box.received.size());
    }
}
