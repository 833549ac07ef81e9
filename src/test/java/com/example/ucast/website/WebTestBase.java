/*
 * Builds the shared setup for the Website tests and the helpers that drive WebPlayActivity. Before
 * each test, the phone's Wi-Fi and HttpService are brought up and a BoxStandIn is started and
 * registered as the current device. An HttpServer on a free port serves the pages map. browse
 * feeds a page's own request and every src or href it names through the activity's WebViewClient
 * on worker threads, and then sends progress and page-finish callbacks. tapPush, choiceList and
 * choose run the push dialog, and awaitPush and waitFor poll the box while they keep idling the
 * main looper so posted work runs.
 */
package com.example.ucast.website;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSONObject;
import com.example.ucast.AppHost;
import com.example.ucast.R;
import com.example.ucast.api.DeviceManager;
import com.example.ucast.api.DeviceSender;
import com.example.ucast.api.bean.DeviceBean;
import com.example.ucast.httpserver.HttpService;
import com.example.ucast.module.website.WebPlayActivity;
import com.example.ucast.module.website.WebSite;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.box.BoxStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * Wi-Fi on 127.0.0.1, the phone's HTTP service, a box stand-in connected as the Device tab
 * connects one, a web server on 127.0.0.1 with the test pages, and a small browser that hands a
 * page's requests to WebPlayActivity's clients as the WebView does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WebTestBase {
    protected BoxStandIn box;
    protected HttpServer web;
    protected String base;
    /** Served pages by path (with query); every other path is 2000 bytes of video. */
    protected final Map<String, String> pages = new HashMap<>();
    /**
     * Set by open, so a test must call open or openSite before using webView, browse or the dialog
     * helpers.
     */
    protected WebPlayActivity activity;
    /**
     * Kept so stopAll can destroy the service it created.
     */
    private ServiceController<HttpService> http;

    @Before
    public void startPhoneBoxAndWeb() throws Exception {
        AppHost.wifiOn();
        http = Robolectric.buildService(HttpService.class).create();
        box = new BoxStandIn("Box W", 0, 0, 0, null, "127.0.0.1");
        // The announce interval is set before start() and is 60000 ms.
        box.announceIntervalMs = 60000;
        box.start();
        DeviceBean device = new DeviceBean("127.0.0.1", box.name, box.getSPort(), box.getDvbSPort(), box.announcement());
        DeviceSender.setup();
        DeviceManager.setDevice(device);
        DeviceSender.getInstance().setRemoteAddress(device);

        // Port 0 lets the system pick a free port, which is read back below into base.
        web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        web.createContext("/", exchange -> {
            // The lookup uses the whole request uri, path and query, so a page stored under /p is
            // not served for /p?x=1.
            String page = pages.get(exchange.getRequestURI().toString());
            // Paths ending in /watch are answered 200 ms late.
            if (exchange.getRequestURI().getPath().endsWith("/watch")) sleep(200);
            // A path with no page gets 2000 zero bytes typed video/mp4, so any unknown url can
            // stand for a video file.
            byte[] body = page != null ? page.getBytes("UTF-8") : new byte[2000];
            exchange.getResponseHeaders().add("Content-Type", page != null ? "text/html; charset=utf-8" : "video/mp4");
            // Passing the body length sends a fixed Content-Length rather than a chunked reply.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        web.start();
        base = "http://127.0.0.1:" + web.getAddress().getPort();
    }

    @After
    public void stopAll() {
        // Releases in reverse order of setup; the final idle runs callbacks posted by the releases
        // before the next test starts.
        DeviceManager.setDevice(null);
        if (DeviceSender.getInstance() != null) DeviceSender.getInstance().release();
        box.stop();
        web.stop(0);
        http.destroy();
        ShadowLooper.idleMainLooper();
    }

    /** WebPlayActivity started as the Website tab starts it. */
    protected WebPlayActivity open(Intent intent) {
        activity = Robolectric.buildActivity(WebPlayActivity.class, intent).setup().get();
        return activity;
    }

    protected WebPlayActivity openSite(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebPlayActivity.class);
        intent.putExtra("web_site_info", new WebSite("Test site", url, 0));
        return open(intent);
    }

    protected WebView webView() {
        // The activity is expected to hold its WebView as the first child of web_content_layout.
        return (WebView) ((ViewGroup) activity.findViewById(R.id.web_content_layout)).getChildAt(0);
    }

    /**
     * Loads pageUrl as the WebView does: its own request, page start, the requests its src/href
     * attributes name, progress and page finish.
     */
    protected void browse(String pageUrl) throws Exception {
        WebView view = webView();
        WebViewClient client = shadowOf(view).getWebViewClient();
        // The page's own request is intercepted first, as a WebView would request it before it
        // reports page start.
        WebResourceResponse main = intercept(pageUrl);
        client.onPageStarted(view, pageUrl, null);
        // When the client does not answer the request itself (a null response), the page is read
        // straight from the web server.
        String html = read(main != null ? main.getData() : new URL(pageUrl).openStream());
        // Only double-quoted src and href values are found; each one is resolved against the page
        // url, so /v/a.mp4 becomes base + /v/a.mp4.
        Matcher m = Pattern.compile("(?:src|href)=\"([^\"]+)\"").matcher(html);
        while (m.find()) {
            intercept(new URL(new URL(pageUrl), m.group(1)).toString());
        }
        // Progress reaches 100 before onPageFinished, the order in which the tests expect the
        // callbacks.
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
        client.onPageFinished(view, pageUrl);
        ShadowLooper.idleMainLooper();
    }

    /** One request handed to shouldInterceptRequest on a WebView worker thread. */
    protected WebResourceResponse intercept(final String url) throws Exception {
        final WebView view = webView();
        final WebViewClient client = shadowOf(view).getWebViewClient();
        // shouldInterceptRequest runs on its own thread as on a WebView worker, so the client may
        // block while it waits for the main thread.
        FutureTask<WebResourceResponse> task = new FutureTask<>(() -> client.shouldInterceptRequest(view, request(url)));
        new Thread(task).start();
        // The main looper is idled for as long as the worker runs, so anything the client posts
        // and waits for can run instead of deadlocking.
        while (!task.isDone()) {
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper();
        // get() rethrows an exception from the client wrapped in ExecutionException, which fails
        // the test.
        return task.get();
    }

    private WebResourceRequest request(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            // Every request is reported as a GET that is not for the main frame, not a redirect
            // and not from a gesture; the headers are fresh for each call.
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("User-Agent", "TestBrowser/1.0");
                headers.put("Referer", base + "/");
                return headers;
            }
        };
    }

    protected void tapPush() {
        activity.findViewById(R.id.push_fab).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The candidates of the shown choice dialog. */
    protected RecyclerView choiceList() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when no dialog is showing, so choose and the candidate reads only work
        // after tapPush has opened it.
        if (dialog == null || !dialog.isShowing()) return null;
        RecyclerView rv = dialog.findViewById(R.id.play_recycler_view);
        // Measuring and laying out at 1080 by 1920 makes the RecyclerView bind its rows; without
        // it findViewHolderForAdapterPosition finds no holder.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    protected void choose(int position) {
        // position must be a row laid out by choiceList, and idling afterwards runs the click's
        // posted work.
        choiceList().findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Waits for the box's count-th push and the app's count-th result toast; returns the push. */
    protected JSONObject awaitPush(int count) throws Exception {
        // count is 1-based: for count 2 both the second push and a second toast must exist, and
        // received.get(1) is returned.
        waitFor(() -> box.received.size() >= count && ShadowToast.shownToastCount() >= count);
        // The push's completion follows its result on the main thread.
        Thread.sleep(50);
        ShadowLooper.idleMainLooper();
        return box.received.get(count - 1);
    }

    protected static void waitFor(Callable<Boolean> done) throws Exception {
        // Polls every 10 ms for up to 10 s, idling the main looper each round, and fails with
        // "timed out"; one more idle runs work posted as the condition became true.
        for (long end = System.currentTimeMillis() + 10000; !done.call(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper();
    }

    protected static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Reads in 8192-byte blocks until end of stream, then closes the stream and decodes all
        // the bytes as UTF-8.
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        in.close();
        return out.toString("UTF-8");
    }

    /**
     * The server handler cannot throw InterruptedException, so the interrupt is swallowed here and
     * only shortens the delay.
     */
    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ignored) {
        }
    }
}
