/*
 * Checks the rules WebPlayActivity uses to build its push list and send pushes, using the browser
 * in WebTestBase. Each test serves pages through the pages map, browses them and reads the
 * candidate names from the choice dialog. Pushes are then picked with choose and observed at the
 * box through awaitPush or its received list. The rules cover which request urls become
 * candidates, how equal or related urls collapse, how a 700 versus 701 character url is sent, the
 * two-second hold on a repeated push, and a refusal without Wi-Fi.
 */
package com.example.ucast.website;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.example.ucast.R;
import com.example.ucast.adapter.VideoAdapter;
import com.example.ucast.api.bean.VideoBean;
import com.example.ucast.util.UrlCache;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the Website jobs rest on: which requests are videos, long urls, repeated pushes. */
public class WebPlayRulesTest extends WebTestBase {

    /**
     * Opens the choice dialog with the push button and returns the candidate names in adapter
     * order; the tests compare these lists in order, so candidates keep the order in which their
     * requests were seen.
     */
    private List<String> candidates() {
        tapPush();
        VideoAdapter adapter = (VideoAdapter) choiceList().getAdapter();
        List<String> names = new ArrayList<>();
        for (VideoBean item : adapter.getItems()) names.add(item.getName());
        return names;
    }

    @Test
    public void requestsThatCountAsVideos() throws Exception {
        openSite(base + "/");
        // Nine requests are named on this page; the comments api, the png image and the css file
        // are not video requests, and the duplicates collapse into three candidates.
        pages.put("/p", "<html><body>"
                + "<video src=\"/v/a.mp4?token=1\"></video><video src=\"/v/a.mp4?token=1\"></video>"
                + "<video src=\"/hls/index.m3u8\"></video><video src=\"/hls/index.m3u8\"></video>"
                + "<script src=\"/hls/seg1.ts\"></script>"
                + "<script src=\"/live/seg1.ts?x=1\"></script><script src=\"/live/seg2.ts\"></script>"
                + "<script src=\"/api/comments\"></script><img src=\"/img/cover.png\"><link href=\"/css/site.css\">"
                + "</body></html>");
        browse(base + "/p");
        // one mp4 (equal urls once), one playlist, one stream per segment folder, nothing else
        assertEquals(Arrays.asList("a.mp4", "index.m3u8", "seg1.ts"), candidates());

        // A new page offers none of the previous page's videos.
        pages.put("/q", "<html><body><img src=\"/img/cover.png\"></body></html>");
        browse(base + "/q");
        // The push button is hidden once the new page gives no candidates, which shows the old
        // page's list was dropped when the new page started.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.push_fab).getVisibility());
    }

    @Test
    public void requestsEndingInVideoLettersWithoutTheDotAreNoVideos() throws Exception {
        openSite(base + "/");
        pages.put("/p", "<html><body><script src=\"/live/getmp4\"></script><script src=\"/live/listm3u8\"></script>"
                + "<video src=\"/live/seg1.ts\"></video><video src=\"/v/a.mp4\"></video></body></html>");
        browse(base + "/p");
        // getmp4 and listm3u8 end in the letters but lack the dot, so only the two real files
        // remain, in page order.
        assertEquals(Arrays.asList("seg1.ts", "a.mp4"), candidates());
    }

    @Test
    public void longUrlGoesThroughThePhoneServerAndAShortOneDirectly() throws Exception {
        openSite(base + "/");
        String path700 = "/v/b.mp4?q=";
        while ((base + path700).length() < 700) path700 += "x";
        // Swapping b.mp4 for c.mp4 keeps the length, and the extra x makes that url 701
        // characters, one past the direct limit.
        String path701 = path700.replace("/b.mp4", "/c.mp4") + "x";
        pages.put("/p", "<html><body><video src=\"" + path700 + "\"></video><video src=\"" + path701 + "\"></video></body></html>");
        browse(base + "/p");

        candidates();
        choose(0);
        JSONObject push = awaitPush(1);
        assertEquals("play", push.getString("action"));
        // At 700 characters the page url is pushed to the box as it stands with action play.
        assertEquals(base + path700, push.getString("url"));

        choose(1);
        JSONObject down = awaitPush(2);
        assertEquals("down", down.getString("action"));
        assertEquals("c.mp4", down.getString("name"));
        // The last path segment of the phone's url is the key under which UrlCache holds the
        // original url as JSON.
        String md5 = down.getString("url").substring(down.getString("url").lastIndexOf('/') + 1);
        assertEquals("{\"url\":\"" + base + path701 + "\"}", UrlCache.getInstance().get(md5));
        // The box then fetches the phone's url, so the long url reaches it through the phone's
        // server and not inside the push.
        waitFor(() -> box.fetched.containsKey(down.getString("url")));
        assertTrue(box.fetched.get(down.getString("url")) > 701);
    }

    @Test
    public void samePushIsHeldForTwoSecondsAndNothingGoesWithoutWifi() throws Exception {
        openSite(base + "/");
        pages.put("/p", "<html><body><video src=\"/v/a.mp4\"></video><video src=\"/v/b.mp4\"></video></body></html>");
        browse(base + "/p");
        candidates();

        // Push 1 goes out; the same choice repeated at once is held, and the different choice that
        // follows becomes push 2.
        choose(0);
        awaitPush(1);
        choose(0);
        choose(1);
        assertEquals(base + "/v/b.mp4", awaitPush(2).getString("url"));
        choose(1);
        // The hold is timed on the clock Robolectric advances, so moving it by 2000 ms lets the
        // repeated b.mp4 go out as push 3.
        ShadowSystemClock.advanceBy(Duration.ofMillis(2000));
        choose(1);
        assertEquals(base + "/v/b.mp4", awaitPush(3).getString("url"));
        // The pause leaves time for any held push that got through to arrive; the count must stay
        // at three.
        Thread.sleep(300);
        assertEquals(3, box.received.size());

        ((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        choose(0);
        // With Wi-Fi off, the choice only shows this toast and sends nothing, as the unchanged
        // count confirms.
        assertEquals("wifi is abnormal", ShadowToast.getTextOfLatestToast());
        Thread.sleep(300);
        assertEquals(3, box.received.size());
    }
}
