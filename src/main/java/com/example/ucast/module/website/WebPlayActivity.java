/*
 * Runs an in-app browser that watches the requests a page makes, collects playable video addresses
 * from them, and sends a chosen one to the connected device. Each request passes through the
 * WebViewClient. YouTube player-script and watch-page requests go to mVideoResolver, and other
 * URLs go to analysisWebRequest. Both routes end in generatePlayInfo, which adds WebPlayVideoBean
 * candidates to the shared mVideoList. The push button appears once the page counts as finished
 * and the list is non-empty. Pressing it pushes the single candidate or opens VideoListDialog,
 * which loads thumbnails, durations and sizes in the background; either way the choice goes
 * through pushVideoThrottled to pushVideo, which sends a JSON message through DeviceSender.
 */
package com.example.ucast.module.website;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.example.ucast.LocalApplication;
import com.example.ucast.R;
import com.example.ucast.adapter.BaseListAdapter;
import com.example.ucast.adapter.BaseViewHolder;
import com.example.ucast.adapter.VideoAdapter;
import com.example.ucast.api.DeviceManager;
import com.example.ucast.api.DeviceSender;
import com.example.ucast.api.bean.MyYoutubeBean;
import com.example.ucast.api.bean.SendToUcastBean;
import com.example.ucast.api.bean.VideoBean;
import com.example.ucast.api.bean.WebPlayVideoBean;
import com.example.ucast.util.DurationFormat;
import com.example.ucast.util.Logger;
import com.example.ucast.util.Md5Utils;
import com.example.ucast.util.NetworkUtils;
import com.example.ucast.util.UrlCache;
import com.example.ucast.httpserver.HttpService;
import com.example.ucast.module.base.BaseActivity;
import com.just.agentweb.AbsAgentWebSettings;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.IAgentWebSettings;
import com.just.agentweb.IEventHandler;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import wseemann.media.FFmpegMediaMetadataRetriever;

/**
 * Screen that needs a WebSite extra under the key web_site_info: its URL is the first page loaded,
 * and its name becomes the name of every candidate.
 */
public class WebPlayActivity extends BaseActivity {

    /**
     * Candidates for the current page, cleared on each page start and each watch-page request.
     * Entries are added only if no equal entry is present. The UI thread clears it while
     * intercepted requests add to it on other threads, so it is a thread-safe list.
     */
    private List<WebPlayVideoBean> mVideoList = new CopyOnWriteArrayList<>();
    /**
     * Uptime in milliseconds of the last push that pushVideoThrottled let through; it is compared
     * against a two-second window.
     */
    private long mLastPushTime;
    /**
     * Subscription of the send in flight. pushVideo uses it with mCurrentVideo to drop a repeat of
     * the same video while the send is live, and disposes it before sending a different one.
     */
    private io.reactivex.disposables.Disposable mDisposable;
    /**
     * Created in initViews and used from shouldInterceptRequest, which the WebView calls on its
     * own request threads rather than the UI thread.
     */
    private YoutubeParser mVideoResolver;
    /**
     * Last candidate handed to pushVideo, compared by reference and not by equals.
     */
    private WebPlayVideoBean mCurrentVideo;
    @BindView(R.id.push_fab)
    FloatingActionButton mPushFab;
    @BindView(R.id.web_name)
    TextView mWebName;
    @BindView(R.id.web_content_layout)
    FrameLayout mWebContentLayout;
    /**
     * Set in initViews from the intent; initData dereferences it right away, so the extra must be
     * present.
     */
    private WebSite mSiteInfo;

    /**
     * Settings object handed to AgentWeb; toSetting runs the base setup first and then returns
     * this same object.
     */
    private AbsAgentWebSettings mWebSettings = new AbsAgentWebSettings() {

        @Override
        protected void bindAgentWebSupport(AgentWeb web) {

        }

        @Override
        public IAgentWebSettings toSetting(WebView view) {
            super.toSetting(view);
            getWebSettings();
            return this;
        }
    };

    /**
     * Written on the UI thread by the page callbacks and read in generatePlayInfo on request
     * threads, hence volatile. It is reset on each page start and set by whichever finish signal
     * comes first.
     */
    private volatile boolean mPageFinished;
    private AgentWeb mAgentWeb;


    /**
     * Page callbacks that keep the candidate list and the push button in step with navigation, and
     * route each request to the matching video lookup.
     */
    private WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap bitmap) {
            // Candidates belong to a single page, so a new page drops the old ones and hides the
            // button until the list fills again and the page counts as finished.
            mVideoList.clear();
            mPageFinished = false;
            mPushFab.setVisibility(View.INVISIBLE);
            mWebName.setText(url);
            super.onPageStarted(view, url, bitmap);
            Logger.logFlagged(2147418112L, "onPageStarted  url=>%s  favicon=>%s", url, bitmap);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Logger.logFlagged(2147418112L, "mPushFab onPageFinished  url=>%s mIsPageFinished:%s mWebPlayVideoList.isEmpty: %s ", url, mPageFinished, mVideoList.isEmpty());
            // Only the first finish signal acts; if onProgressChanged has already passed 70, this
            // callback does nothing.
            if (!mPageFinished) {
                mPageFinished = true;
                // If the page finishes with no candidates the button stays hidden, and
                // generatePlayInfo shows it later when the first one arrives.
                if (!mVideoList.isEmpty()) {
                    mPushFab.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Logger.verbose("onReceivedError errorCode=%s  description=%s  failingUrl=%s", errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Logger.verbose("onReceivedSslError PrimaryError=%d", error.getPrimaryError());
            // Cancelling stops the load of any page whose certificate fails, with no option to
            // proceed.
            handler.cancel();
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Runs on a WebView background thread, so every view change from here is posted with
            // runOnUiThread.
            String url = request.getUrl().toString();
            Logger.logFlagged(2147418112L, "shouldInterceptRequest url=>" + url);
            // The resolver's response replaces the network response for this script; if it throws,
            // control falls to the super call at the end and the WebView loads the script
            // normally.
            if (url.endsWith("/base.js") && url.contains("youtube")) {
                // parse basejs
                try {
                    return mVideoResolver.parseBaseJs(url, request.getRequestHeaders());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (url.contains("youtube.com/watch?v=")) {
                // A watch-page request resets the candidates just as onPageStarted does; the reset
                // is posted because the button can only be touched on the UI thread.
                runOnUiThread(()->{
                    mVideoList.clear();
                    mPushFab.setVisibility(View.INVISIBLE);
                });
                try {
                    // The key carries the stream formats and the value is the response handed back
                    // to the WebView. With null formats nothing is added, but the response is
                    // still returned.
                    Map.Entry<MyYoutubeBean, WebResourceResponse> playerResult = mVideoResolver.parsePlayer(url, request.getRequestHeaders());
                    List<JSONObject> channelFormats = playerResult.getKey().getChannelFormats();
                    if (channelFormats != null) {
                        // A null url selects the per-format branch of generatePlayInfo.
                        generatePlayInfo(request.getRequestHeaders(), null, channelFormats);
                    }
                    return playerResult.getValue();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Any other request is only checked for media suffixes; it still loads through the
                // super call below.
                analysisWebRequest(url, request);
            }
            // Reached for ordinary requests and whenever a YouTube branch throws, so the page
            // keeps loading.
            return super.shouldInterceptRequest(view, request);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_webplay;
    }

    @Override
    protected void lazyLoad(boolean needToLoadData) {
    }

    @Override
    protected void initViews() {
        mVideoResolver = new YoutubeParser();
        // initData calls getUrl on this value, so a missing extra ends there with a
        // NullPointerException.
        mSiteInfo = (WebSite) getIntent().getSerializableExtra("web_site_info");
    }

    @Override
    protected void initData(Bundle priorInstanceState) {
        String url = mSiteInfo.getUrl();
        mWebName.setText(url);
        Logger.logFlagged(2147418112L, "updateViews url=>%s", url);
        // The WebView is built here and kept in mWebView so back() can walk its history; the same
        // instance is passed to AgentWeb through setWebView.
        WebView webView = new WebView(this);

        mWebView = webView;

        // Attaches the browser full size into mWebContentLayout, installs the settings, page
        // client, progress client and back handler, sets the error layout with its retry view,
        // then loads the site URL.
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(mWebContentLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator(R.color.colorSecondPrimary)
                .setAgentWebWebSettings(mWebSettings)
                .setWebViewClient(mWebViewClient)
                .setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        super.onProgressChanged(view, newProgress);
                        // Progress above 70 already counts as finished, so the button can show
                        // before onPageFinished. For example, at 75 with two candidates the button
                        // shows, and the later onPageFinished finds the flag set and does nothing.
                        if(newProgress > 70 && !mPageFinished){
                            Logger.logFlagged(2147418112L,"mPushFab onProgressChanged newProgress=" +
                                    newProgress+ "mWebPlayVideoList.isEmpty()" +
                                    mVideoList.isEmpty());
                            mPageFinished = true;
                            if (!mVideoList.isEmpty()) {
                                mPushFab.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                })
                .setEventHanadler(mEventHandler)
                .setWebView(webView)
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)
                .setMainFrameErrorView(R.layout.web_error_layout, R.id.try_again_tv)
                .setSecurityType(AgentWeb.SecurityType.DEFAULT_CHECK) //校验策略
                .createAgentWeb()
                .ready()
                .go(url);
    }

    /**
     * Key handler given to AgentWeb; the back key walks the web history before leaving the page.
     */
    private IEventHandler mEventHandler = new IEventHandler() {
        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return back();
            }
            return false;
        }

        @Override
        public boolean back() {
            // With history it goes back, hides the button for the previous page and returns true
            // to consume the key; otherwise it returns false and leaves the key unhandled here.
            if (mWebView != null && mWebView.canGoBack()) {
                mWebView.goBack();
                mPushFab.setVisibility(View.INVISIBLE);

                return true;
            }
            return false;

        }
    };

    @Override
    protected void onPause() {
        // Forwards the activity lifecycle to the browser so it pauses and resumes with the screen.
        mAgentWeb.getWebLifeCycle().onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mAgentWeb.getWebLifeCycle().onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, so the browser is torn down last.
        mAgentWeb.getWebLifeCycle().onDestroy();
    }

    /**
     * Null until initData runs; back() checks for that.
     */
    private WebView mWebView;

    /**
     * Handles both the push button and the exit control.
     */
    @OnClick({R.id.web_exit, R.id.push_fab})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.push_fab:
                // With no connected device nothing is sent and only a toast appears.
                if (DeviceManager.getDevice() == null) {
                    Toast.makeText(this, "No connected device", Toast.LENGTH_SHORT).show();
                    return;
                }
                // More than one candidate opens the picker, and exactly one is pushed at once. An
                // empty list, possible if it was cleared after the button showed, does nothing.
                if (mVideoList.size() > 1) {
                    if (mVideoListDialog == null) {
                        mVideoListDialog = new VideoListDialog(this);
                    }
                    mVideoListDialog.showVideos(mVideoList);
                } else if (!mVideoList.isEmpty()) {
                    pushVideoThrottled(mVideoList.get(0));
                }
                break;

            case R.id.web_exit:
                finish();
                break;
        }
    }

    /**
     * Built on the first click that finds more than one candidate, then reused for later clicks.
     */
    private VideoListDialog mVideoListDialog;

    /**
     * Two-column picker of candidates. Showing it builds one VideoBean per candidate and starts
     * loading their details; clicking an item pushes it, and dismissing stops the loading.
     */
    private class VideoListDialog extends Dialog implements DialogInterface.OnDismissListener, DialogInterface.OnShowListener, BaseListAdapter.ClickListener {

        /**
         * Subscription of this dialog's detail loading, separate from the activity's field of the
         * same name.
         */
        private io.reactivex.disposables.Disposable mDisposable;
        /**
         * Snapshot taken in showVideos; its indices match adapter positions, which onItemClick and
         * the rebind step rely on.
         */
        private List<WebPlayVideoBean> mVideoList;
        private final RecyclerView mRecyclerView;
        private final VideoAdapter mAdapter;
        /**
         * Longest side, in pixels, that a saved thumbnail may have.
         */
        private final float mMaxImageSize;
        /**
         * Folder for thumbnail files. The external cache is preferred, and the internal cache is
         * used when the external folder is missing and cannot be created.
         */
        private File mCacheDir;
        private int mItemSpacing;

        public VideoListDialog(Context context) {
            super(context);
            mMaxImageSize = context.getResources().getDimension(R.dimen.d480);
            mCacheDir = new File(context.getExternalCacheDir(), "/webplay/");
            if (!mCacheDir.exists() && !mCacheDir.mkdirs()) {
                mCacheDir = new File(context.getCacheDir(), "/webplay/");
                if (!mCacheDir.exists()) {
                    mCacheDir.mkdirs();
                }
            }
            Logger.logFlagged(2147418112L, "webplay cacheDir mkdirs=>" + mCacheDir.exists());
            // Files left from earlier runs are only marked for removal when the process exits, not
            // removed now.
            File[] deleteFiles = mCacheDir.listFiles();
            for (File deleteFile : deleteFiles) {
                deleteFile.deleteOnExit();
            }

            mItemSpacing = context.getResources().getDimensionPixelSize(R.dimen.d20);
            setOnShowListener(this);
            setOnDismissListener(this);
            View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_web_play, null);
            setContentView(contentView);
            mRecyclerView = contentView.findViewById(R.id.play_recycler_view);
            mAdapter = new VideoAdapter();
            mAdapter.setItemClickListener(this);
            // Two columns, so odd adapter positions are in the right-hand column.
            mRecyclerView.setLayoutManager(mAdapter.createLayoutManager(getContext(), 2));
            mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

                // spacing before every item in the second column
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    // Position 3 gives 3 % 2 = 1 and gets a left inset of mItemSpacing; position 2
                    // gets none.
                    if (parent.getChildAdapterPosition(view) % 2 == 1) {
                        outRect.set(mItemSpacing, 0, 0, 0);
                    }
                }
            });
            mRecyclerView.setAdapter(mAdapter);
        }

        @Override
        public void onItemClick(View view, int position) {
            // The position indexes the snapshot, which lines up with the adapter, and the push is
            // throttled like a button press.
            pushVideoThrottled(mVideoList.get(position));
        }

        public void showVideos(List<WebPlayVideoBean> videoList) {
            // The copy keeps positions stable while the dialog is open, even as the activity list
            // is cleared or grown by request threads.
            mVideoList = new ArrayList<>(videoList);
            Logger.logFlagged(2147418112L, "showVideos=>" + videoList);
            show();
        }

        @Override
        public void onShow(DialogInterface dialog) {
            // An empty snapshot shows the adapter's empty state and loads nothing.
            if (mVideoList.isEmpty()) {
                mAdapter.showEmpty();
            } else {
                ArrayList<VideoBean> videoBeans = new ArrayList<>();
                for (WebPlayVideoBean webPlayVideoBean : mVideoList) {
                    VideoBean videoBean = webPlayVideoBean.getVideoBean();
                    // The VideoBean is cached on its candidate, so details loaded on an earlier
                    // showing are kept and are not fetched again.
                    if (videoBean == null) {
                        videoBean = new VideoBean(webPlayVideoBean.getName(), webPlayVideoBean);
                        webPlayVideoBean.setVideoBean(videoBean);
                    }
                    videoBeans.add(videoBean);
                }
                // Loading starts before the rows are filled; results arrive later on the main
                // thread and rebind rows by index.
                loadVideoInfo(videoBeans);
                mAdapter.updateItems(videoBeans);
            }
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Disposing stops later results, and the pool tasks check isDisposed before emitting.
            if (mDisposable != null && !mDisposable.isDisposed()) {
                mDisposable.dispose();
            }
        }

        /**
         * Emits each bean from a small thread pool, loads the thumbnail and size of at most three
         * beans at a time on io threads, and rebinds the matching visible row on the main thread
         * as each finishes.
         */
        private void loadVideoInfo(ArrayList<VideoBean> videoBeans) {
            mDisposable = Observable.create(new ObservableOnSubscribe<VideoBean>() {
                private io.reactivex.ObservableEmitter<VideoBean> emitter;

                @Override
                public void subscribe(io.reactivex.ObservableEmitter<VideoBean> emitter) throws Exception {
                    try {
                        // Serialized, as the three pool threads below emit at the same time;
                        // the loads of each item then run on io threads, three at a time.
                        this.emitter = emitter.serialize();
                        // Fixed pool of three threads with an unbounded queue, so every bean is
                        // queued however long the list is.
                        ThreadPoolExecutor executor = new ThreadPoolExecutor(3, 3, 0,
                                TimeUnit.SECONDS, new LinkedBlockingQueue<>());
                        for (final VideoBean videoInfo : videoBeans) {
                            executor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    if (!emitter.isDisposed()) {
                                        emitter.onNext(videoInfo);
                                    }
                                }
                            });
                        }
                        Logger.logFlagged(2147418112L, "emitter.onNext finish, awaitTermination");
                        // shutdown followed by awaitTermination blocks until every queued emit has
                        // run, and only then completes the stream; a wait of Long.MAX_VALUE ms
                        // acts as no timeout.
                        executor.shutdown();
                        executor.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
                        if (!emitter.isDisposed()) {
                            Logger.logFlagged(2147418112L, "executor awaitTermination is shutdown, emitter.onComplete");
                            emitter.onComplete();
                        }
                    } catch (Exception e) {
                        Logger.logFlagged(2147418112L, "getVideoInfo2 Exception e=>" + e);
                        if (!emitter.isDisposed()) {
                            emitter.onError(e);
                        }
                    }
                }
            }).flatMap(new io.reactivex.functions.Function<VideoBean, ObservableSource<VideoBean>>() {
                @Override
                public ObservableSource<VideoBean> apply(VideoBean videoInfo) throws Exception {
                    // Both sources emit the same bean after changing it in place, so taking the
                    // thumbnail result loses nothing. Being synchronous, the thumbnail load runs
                    // first and the size load second on the same io thread.
                    return Observable.zip(loadThumbnail(videoInfo), loadFileSize(videoInfo), new io.reactivex.functions.BiFunction<VideoBean, VideoBean, VideoBean>() {
                        @Override
                        public VideoBean apply(VideoBean thumbnailResult, VideoBean sizeResult) throws Exception {
                            Logger.logFlagged(2147418112L, "video Info=>" + thumbnailResult);
                            return thumbnailResult;
                        }
                    }).subscribeOn(io.reactivex.schedulers.Schedulers.io());
                }
            }, 3).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new io.reactivex.functions.Consumer<VideoBean>() {

                                   @Override
                                   public void accept(VideoBean videoBean) throws Exception {

                                       // The tag is the candidate, so its index in the snapshot is
                                       // its adapter position. Only a row laid out on screen has a
                                       // holder and is rebound to show the fields just set.
                                       int index = mVideoList.indexOf(videoBean.getTag());
                                       if (index != -1) {
                                           BaseViewHolder holder = (BaseViewHolder) mRecyclerView.findViewHolderForAdapterPosition(index);
                                           Logger.logFlagged(2147418112L, "subscribe index=%d  holder=%s", index, holder);
                                           if (holder != null) {
                                               holder.bind(holder.item);
                                           }
                                       }


                                   }


                               }

                            , new io.reactivex.functions.Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    // A failure is only logged and ends the loading for this
                                    // showing.
                                    Logger.logThrowable(throwable, "getVideoInfo Exception");
                                }
                            });
        }

        /**
         * Fills in the size text once per bean. If the request fails the size stays empty, so the
         * next showing tries again.
         */
        private Observable<VideoBean> loadFileSize(VideoBean videoInfo) {
            return Observable.just(videoInfo).doOnNext(new io.reactivex.functions.Consumer<VideoBean>() {
                @Override
                public void accept(VideoBean videoInfo) throws Exception {
                    if (!TextUtils.isEmpty(videoInfo.getSize())) return;
                    WebPlayVideoBean webPlayVideoBean = (WebPlayVideoBean) videoInfo.getTag();
                    String playUrl = webPlayVideoBean.getPlayurl();
                    // A playlist's length says nothing about the video, so m3u8 entries get a
                    // fixed placeholder instead of a request.
                    if (playUrl.endsWith(".m3u8")) {
                        videoInfo.setSize("--B");
                        return;
                    }
                    // The connection is opened outside the try, and the finally block always
                    // disconnects it once setup has started.
                    URL url = new URL(playUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    try {
                        conn.setRequestMethod("GET");
                        conn.setConnectTimeout(8000);
                        conn.setReadTimeout(8000);
                        // Sends the same browser headers the page used, so servers that check them
                        // answer as they did for the page.
                        conn.setRequestProperty("User-Agent", webPlayVideoBean.getUser_agent());
                        conn.setRequestProperty("Cookie", webPlayVideoBean.getCookie());
                        conn.setRequestProperty("Referer", webPlayVideoBean.getReferer());
                        // Asks for an uncompressed body so Content-Length is the real byte count.
                        conn.setRequestProperty("Accept-Encoding", "identity");
                        conn.connect();
                        // getContentLength returns -1 when the server sends no length; the value
                        // is still formatted and stored.
                        int contentLength = conn.getContentLength();
                        Logger.logFlagged(2147418112L, "video size=%s   of %s", contentLength, videoInfo.getName());
                        videoInfo.setSize(Formatter.formatFileSize(getApplicationContext(), contentLength));
                    } catch (Exception e) {
                        Logger.logThrowable(e, "getVideoFileSize Exception");
                    } finally {
                        conn.disconnect();
                    }
                }
            });
        }

        /**
         * Fills in duration and a saved frame once per bean, using FFmpegMediaMetadataRetriever on
         * the play URL.
         */
        private Observable<VideoBean> loadThumbnail(VideoBean videoInfo) {
            return Observable.just(videoInfo)
                    .doOnNext(new io.reactivex.functions.Consumer<VideoBean>() {
                        @Override
                        public void accept(VideoBean videoInfo) throws Exception {
                            if (!TextUtils.isEmpty(videoInfo.getImgUrl())) return;
                            WebPlayVideoBean webPlayVideoBean = (WebPlayVideoBean) videoInfo.getTag();
                            FFmpegMediaMetadataRetriever retriever = new FFmpegMediaMetadataRetriever();

                            Bitmap bitmap = null;
                            try {
                                Uri uri = Uri.parse(webPlayVideoBean.getPlayurl());
                                String playUrl = uri.toString();
                                Logger.logFlagged(2147418112L, "retriever setDataSource=>" + playUrl);
                                retriever.setDataSource(playUrl);
                                String duration = retriever.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_DURATION);
                                // The duration is in milliseconds, so 125000 becomes 125 seconds
                                // before formatting. A missing value makes parseLong throw, which
                                // the catch below logs.
                                videoInfo.setDuration(DurationFormat.formatSeconds((int) (Long.parseLong(duration) / 1000)));
                                // A playlist takes the retriever's default frame, while a file
                                // takes the sync frame nearest time zero.
                                if (playUrl.endsWith(".m3u8")) {
                                    bitmap = retriever.getFrameAtTime();
                                } else {
                                    bitmap = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                                }
                            } catch (Exception e) {
                                Logger.logThrowable(e, "FFmpegMediaMetadataRetriever Exception");
                            } finally {
                                try {
                                    // release is always attempted, and a failure there is logged
                                    // rather than thrown.
                                    retriever.release();
                                } catch (RuntimeException e) {
                                    Logger.logThrowable(e, "retriever.release");
                                }
                            }
                            // With no frame the bean keeps an empty image path, so a later showing
                            // tries again.
                            if (bitmap == null) {
                                return;
                            }
                            // scale down so that the longer side fits mMaxImageSize
                            int w = bitmap.getWidth(), h = bitmap.getHeight();
                            float max = Math.max(w, h);
                            // If mMaxImageSize were 960, a 1920x1080 frame gives scale 0.5 and
                            // becomes 960x540; a frame already within the limit is kept as is.
                            if (max > mMaxImageSize) {
                                float scale = mMaxImageSize / max;
                                w = Math.round(scale * w);
                                h = Math.round(scale * h);
                                bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
                            }

                            // The file name joins the hash of the video name and the bean's
                            // hashCode, and the file lives in mCacheDir.
                            File imgPath = new File(mCacheDir, videoInfo.getName().hashCode() + "_" + videoInfo.hashCode() + ".jpg");
                            FileOutputStream outputStream = null;
                            try {
                                outputStream = new FileOutputStream(imgPath);
                                // Saved as JPEG at quality 100; the path is recorded only after
                                // the write call returns without throwing.
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                                videoInfo.setImgUrl(imgPath.getPath());
                                Logger.logFlagged(2147418112L, "video duration=%s   imgPath=%s  of %s", videoInfo.getDuration(), videoInfo.getImgUrl(), videoInfo.getName());
                            } catch (Exception e) {
                                Logger.logThrowable(e, "save Media bitmap Exception");
                            } finally {
                                if (outputStream != null) {
                                    try {
                                        outputStream.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                        }
                    });

        }
    }

    /**
     * Sends one candidate to the device. A local IP is required because long URLs are served from
     * this phone.
     */
    private void pushVideo(WebPlayVideoBean webPlayVideoBean) {
        if (TextUtils.isEmpty(NetworkUtils.getIp())) {
            Toast.makeText(getApplicationContext(), "wifi is abnormal", Toast.LENGTH_SHORT).show();
            return;
        }
        // The same candidate with a live send is dropped, while a different one replaces the send
        // in flight.
        if (mCurrentVideo == webPlayVideoBean && mDisposable != null && !mDisposable.isDisposed()) {
            return;
        } else if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
            Logger.logFlagged(140733193388032L, "sendVideoToUcast mDisposable.isDisposed() :%s ", mDisposable.isDisposed());
            mDisposable = null;
        }
        mCurrentVideo = webPlayVideoBean;
        SendToUcastBean bean;
        // long urls are handed over through the local http server
        if (webPlayVideoBean.getPlayurl().length() > 700) {
            String md5 = Md5Utils.MD5(webPlayVideoBean.getPlayurl());
            UrlCache.getInstance().put(md5, "{\"url\":\"" + webPlayVideoBean.getPlayurl() + "\"}");
            String downloadUrl = "http://" + NetworkUtils.getIp() + ":" + HttpService.getServerPort() + "/down/" + md5;
            Logger.logFlagged(140733193388032L, "downloadUrl  :%s ", downloadUrl);
            Logger.logFlagged(140733193388032L, "sendVideoToUcast getName %s getAppName :%s ", webPlayVideoBean.getName(), webPlayVideoBean.getApp_name());
            bean = new SendToUcastBean(downloadUrl, "down", webPlayVideoBean.getName(), "video");

        } else {
            bean = new SendToUcastBean(webPlayVideoBean.getPlayurl(), "play", webPlayVideoBean.getName(), "video");
        }
        // fastjson turns the bean into JSON, which is encoded and sent as the json= form value.
        String data = JSONObject.toJSON(bean).toString();
        Logger.logFlagged(140733193388032L, "sendVideoToUcast playUrl :%s ", webPlayVideoBean.getPlayurl());
        Logger.logFlagged(140733193388032L, "send data  :%s ", data);
        Logger.logFlagged(140733193388032L, "sendVideoToUcast mWebPlayVideoBean == bean %s mDisposable != null %s !mDisposable.isDisposed() :%s ", mCurrentVideo == webPlayVideoBean, mDisposable != null, mDisposable == null ? " mDisposable == null" : !mDisposable.isDisposed());
        // The result is handled on the main thread: true shows a success toast, false shows a
        // failure toast, and an error is logged and shows the failure toast.
        mDisposable = DeviceSender.getInstance().sendMessage("json=" + LocalApplication.encodeString(data))
                .compose(bindLifecycle())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<Boolean>() {
                               @Override
                               public void accept(Boolean success) throws Exception {
                                   showPushResult(success);
                               }

                               public void showPushResult(Boolean success) throws Exception {
                                   if (success) {
                                       Toast.makeText(getApplicationContext(), "Pushed successfully", Toast.LENGTH_SHORT).show();
                                   } else {
                                       Toast.makeText(getApplicationContext(), "Push failed", Toast.LENGTH_SHORT).show();
                                   }
                               }
                           }
                        , new io.reactivex.functions.Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                logPushError(throwable);
                            }

                            public void logPushError(Throwable throwable) throws Exception {
                                Logger.logThrowable(throwable, "sendVideoToUcast is exception");
                                Toast.makeText(getApplicationContext(), "Push failed", Toast.LENGTH_SHORT).show();
                            }
                        });
    }

    // ignores a repeated push of the same video within two seconds
    private void pushVideoThrottled(WebPlayVideoBean videoInfo) {
        // A null candidate is ignored.
        if (videoInfo == null) {
            return;
        }
        long current = SystemClock.uptimeMillis();
        // The same candidate pushed at 1000 ms and again at 2500 ms is 1500 ms apart, under 2000,
        // so the second push is dropped. A different candidate always goes through, and the time
        // updates only when a push passes.
        if (mCurrentVideo != videoInfo || (current - mLastPushTime) >= 2000) {
            mLastPushTime = SystemClock.uptimeMillis();
            pushVideo(videoInfo);
        }

    }

    /**
     * Request threads call this concurrently; synchronized makes this method's duplicate checks
     * and adds run one at a time.
     */
    private synchronized void analysisWebRequest(String url, WebResourceRequest request) {
        int index = url.indexOf("?");
        // The query is cut before the suffix test, so a.m3u8?t=1 is tested as a.m3u8.
        String realUrl = url.substring(0, index == -1 ? url.length() : index);

        // MP4 URLs always go on; generatePlayInfo drops an equal candidate.
        if (realUrl.endsWith(".mp4")) {
            Logger.logFlagged(140733193388032L, "analysisWebRequest mp4=>", url);
        } else if (realUrl.endsWith(".m3u8")) {
            Logger.logFlagged(140733193388032L, "analysisWebRequest m3u8=>", url);
            // A playlist already listed with the exact same URL is skipped.
            for (WebPlayVideoBean webPlayVideoBean : mVideoList) {
                if (url.equals(webPlayVideoBean.getPlayurl())) {
                    return;
                }
            }
        } else if (realUrl.endsWith(".ts")) {
            Logger.logFlagged(140733193388032L, "analysisWebRequest ts=>", url);
            // A segment is reduced to its folder, so .../hls/seg5.ts becomes .../hls. If any
            // candidate, such as its playlist, starts with that folder the segment is skipped;
            // otherwise the segment URL itself is added.
            realUrl = realUrl.substring(0, realUrl.lastIndexOf("/"));
            for (WebPlayVideoBean webPlayVideoBean : mVideoList) {
                if (webPlayVideoBean.getPlayurl().startsWith(realUrl)) {
                    return;
                }
            }
        } else {
            // null marks a request that is not media, so nothing is added.
            url = null;
        }
        if (url != null) {
            generatePlayInfo(request.getRequestHeaders(), url, null);
        }

    }

    /**
     * With a URL it adds one candidate for that address. Otherwise it adds one candidate per
     * stream format, with an empty play URL and the format object. Each candidate copies the
     * User-Agent, Cookie and Referer of the request, and a candidate is added only when contains,
     * which uses equals, finds no match.
     */
    private void generatePlayInfo(Map<String, String> requestHeaders, String url, List<JSONObject> channelFormats) {

        if (url != null) {
            WebPlayVideoBean webPlayVideoBean = new WebPlayVideoBean(mSiteInfo.getName(), url, null, requestHeaders.get("User-Agent"), requestHeaders.get("Cookie"), requestHeaders.get("Referer"));
            if (!mVideoList.contains(webPlayVideoBean))
                mVideoList.add(webPlayVideoBean);
        } else {
            for (JSONObject channelFormat : channelFormats) {
                WebPlayVideoBean webPlayVideoBean = new WebPlayVideoBean(mSiteInfo.getName(), "", channelFormat, requestHeaders.get("User-Agent"), requestHeaders.get("Cookie"), requestHeaders.get("Referer"));
                if (!mVideoList.contains(webPlayVideoBean))
                    mVideoList.add(webPlayVideoBean);
            }
        }
        Logger.logFlagged(140733193388032L, " mPushFab generatePlayInfo=> isPageFinished  :%s ", mPageFinished);
        // Called from request threads, so the check reads the button off the UI thread and the
        // change is posted. A repeat post only sets VISIBLE again.
        if (mPageFinished && !mVideoList.isEmpty() && mPushFab.getVisibility() != View.VISIBLE) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    mPushFab.setVisibility(View.VISIBLE);

                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // AgentWeb gets the key first, which reaches mEventHandler for back; anything it leaves
        // goes to the default activity handling.
        if (mAgentWeb.handleKeyEvent(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
