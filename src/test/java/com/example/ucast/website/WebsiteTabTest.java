package com.example.ucast.website;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.example.ucast.R;
import com.example.ucast.adapter.VideoAdapter;
import com.example.ucast.api.DeviceManager;
import com.example.ucast.module.website.WebPlayActivity;
import com.example.ucast.module.website.WebSite;
import com.example.ucast.module.website.WebsiteFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Website tab's jobs: open a site, collect the page's videos, push one to the box. */
public class WebsiteTabTest extends WebTestBase {

    /**
     * The stylesheet, script and image give every page resources that are not videos, so the
     * candidate counts asserted below cover only the tags put in for %s.
     */
    private static final String PAGE = "<html><head><link href=\"/css/site.css\" rel=\"stylesheet\">"
            + "<script src=\"/js/app.js\"></script></head><body><img src=\"/img/logo.png\">"
            + "%s</body></html>";

    @Test
    public void siteOpensAndItsVideoIsPushedToTheBox() throws Exception {
        ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class);
        // The theme is set before setup so that the views created during setup use it; set
        // afterwards, it would not reach them.
        c.get().setTheme(R.style.AppTheme);
        c.setup();
        c.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new WebsiteFragment()).commitNow();
        RecyclerView grid = c.get().findViewById(R.id.website_recycler_view);
        // RecyclerView creates no view holders until it is measured and laid out, so without these
        // two calls findViewHolderForAdapterPosition(0) would give null.
        grid.measure(1080, 1920);
        grid.layout(0, 0, 1080, 1920);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Robolectric records the started intent instead of launching the activity, so the test
        // opens it itself with open(intent).
        Intent intent = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(WebPlayActivity.class.getName(), intent.getComponent().getClassName());
        WebSite site = (WebSite) intent.getSerializableExtra("web_site_info");

        open(intent);
        // The WebView must have been told to load exactly the url of the site that was tapped.
        assertEquals(site.getUrl(), shadowOf(webView()).getLastLoadedUrl());
        // A link on the site leads to a page with a video.
        pages.put("/watch/1", String.format(PAGE, "<video src=\"/media/clip.mp4?sig=1\"></video>"));
        browse(base + "/watch/1");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.push_fab).getVisibility());

        tapPush();
        JSONObject push = awaitPush(1);
        // The relative src is resolved against base, and the name is the last path segment without
        // the query: /media/clip.mp4?sig=1 gives clip.mp4.
        assertEquals(base + "/media/clip.mp4?sig=1", push.getString("url"));
        assertEquals("play", push.getString("action"));
        assertEquals("clip.mp4", push.getString("name"));
        assertEquals("video", push.getString("type"));
        waitFor(() -> "Pushed successfully".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void secondCandidateBringsTheChoiceDialog() throws Exception {
        openSite(base + "/");
        pages.put("/two", String.format(PAGE, "<video src=\"/media/a.mp4\"></video><video src=\"/hls/b.m3u8\"></video>"));
        browse(base + "/two");

        tapPush();
        RecyclerView list = choiceList();
        VideoAdapter adapter = (VideoAdapter) list.getAdapter();
        // The two entries are the video tags in page order; choosing is still pending, so the box
        // must not have received anything yet.
        assertEquals(2, adapter.getItemCount());
        assertEquals("a.mp4", adapter.getItem(0).getName());
        assertEquals("b.m3u8", adapter.getItem(1).getName());
        assertTrue(box.received.isEmpty());

        choose(1);
        assertEquals(base + "/hls/b.m3u8", awaitPush(1).getString("url"));
    }

    @Test
    public void youtubeFormatsAreOfferedAndALongOneGoesThroughThePhoneServer() throws Exception {
        openSite(base + "/youtube.com/");
        // The player script names the signature steps: reverse, drop 1, swap with 2.
        pages.put("/youtube.com/", "<html><head><script src=\"/youtube/player/base.js\"></script></head><body></body></html>");
        pages.put("/youtube/player/base.js", "var Xy={rv:function(a){a.reverse()},sp:function(a,b){a.splice(0,b)},"
                + "sw:function(a,b){var c=a[0];a[0]=a[b%a.length];a[b%a.length]=c}};\n"
                + "Kq=function(a){a=a.split(\"\");Xy.rv(a,7);Xy.sp(a,1);Xy.sw(a,2);return a.join(\"\")};");
        StringBuilder longQuery = new StringBuilder();
        // The 80 parameters add 1030 characters: ten of 12 characters (p0 to p9) and seventy of 13
        // (p10 to p79).
        for (int i = 0; i < 80; i++) longQuery.append("&p").append(i).append("=abcdefgh");
        String direct = base + "/videoplayback?itag=18" + longQuery;
        // In the cipher, s is the scrambled signature, sp the name of the parameter it goes under
        // and url the address it is added to. The url is encoded so that its own ? and = stay
        // inside the url parameter.
        String cipher = "s=ABCDEF&sp=sig&url=" + java.net.URLEncoder.encode(base + "/videoplayback?itag=22", "UTF-8");
        pages.put("/youtube.com/watch?v=abc&pbj=1", "[{\"page\":\"watch\",\"playerResponse\":{\"streamingData\":{\"formats\":["
                + "{\"itag\":18,\"qualityLabel\":\"360p\",\"url\":\"" + direct + "\"},"
                + "{\"itag\":22,\"qualityLabel\":\"720p\",\"signatureCipher\":\"" + cipher + "\"}]}}}]");
        browse(base + "/youtube.com/");
        // The page's script fetches the watch data of the video the user taps.
        String watch = base + "/youtube.com/watch?v=abc&pbj=1";
        assertEquals(pages.get("/youtube.com/watch?v=abc&pbj=1"), read(intercept(watch).getData()));

        tapPush();
        VideoAdapter adapter = (VideoAdapter) choiceList().getAdapter();
        assertEquals(2, adapter.getItemCount());
        // Formats are named by their quality label and listed in the order of the formats array,
        // so item 0 is itag 18 with its direct url.
        assertEquals("qualityLabel:360p", adapter.getItem(0).getName());
        // Item 1 is the itag 22 format. Kq first reverses ABCDEF into FEDCBA, and the swap index
        // stays 2 because 2 % 5 is 2. The result is added as &sig= because sp is sig.
        choose(1);
        // FEDCBA -> drop 1 -> EDCBA -> swap 0,2 -> CDEBA
        assertEquals(base + "/videoplayback?itag=22&sig=CDEBA", awaitPush(1).getString("url"));

        choose(0);
        JSONObject push = awaitPush(2);
        assertEquals("down", push.getString("action"));
        assertTrue(push.getString("url"), push.getString("url").matches("http://127\\.0\\.0\\.1:\\d+/down/[0-9a-f]{32}"));
        waitFor(() -> box.fetched.containsKey(push.getString("url")));
        // Reading that local url gives a JSON object that holds the full direct url.
        assertEquals("{\"url\":\"" + direct + "\"}", read(new java.net.URL(push.getString("url")).openStream()));
    }

    @Test
    public void pushWithNoBoxToasts() throws Exception {
        openSite(base + "/");
        pages.put("/one", String.format(PAGE, "<video src=\"/media/a.mp4\"></video>"));
        browse(base + "/one");
        // The device is cleared after the page has loaded, so the video is found but there is no
        // box to send it to.
        DeviceManager.setDevice(null);

        tapPush();
        assertEquals("No connected device", ShadowToast.getTextOfLatestToast());
        assertNull(choiceList());
        // The pause leaves time for any push that had been sent to reach the box before the check.
        Thread.sleep(300);
        assertTrue(box.received.isEmpty());
    }
}
