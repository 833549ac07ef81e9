/*
 * Plays one video-on-demand stream in a full-screen IjkVideoView. The path comes from the
 * launching intent, or, when the intent's path is empty, it is fetched by channel id through
 * DvbBoxApi before playMedia runs. Once the player is prepared, the stream's tracks are fixed up
 * and playback starts. A self-repeating handler message (4096) then refreshes the time label and
 * seek bar once a second. Touches on topbarRootView either toggle the auto-hiding info bar or
 * drive seek, volume and brightness swipes, and lastInteractionTime delays the hide while the user
 * is active. A playback error replays from the saved position after 5 seconds, and onStop either
 * leaves the player running in the background or releases it.
 */
package com.example.ucast.module.iptv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.example.ucast.R;
import com.example.ucast.api.DvbBoxApi;
import com.example.ucast.module.base.BaseActivity;
import com.example.ucast.util.Logger;
import com.example.ucast.util.TimeFormatter;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;

import tv.danmaku.ijk.media.example.application.Settings;
import tv.danmaku.ijk.media.example.widget.media.IRenderView;
import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;
import tv.danmaku.ijk.media.player.misc.IjkTrackInfo;

/**
 * Launched through startForResult; it sets result code 1 and finishes when the box answers BUSY or
 * REDO, so the caller can tell these failures apart from a normal back press.
 */
public class IPTVVodPlayActivity extends BaseActivity {


    /**
     * Comes from the "videoPath" extra or from the loadPlayUrl result. It is passed to the view on
     * every playMedia call, including the retry after an error.
     */
    private String mVideoPath;
    private Settings mSettings;
    /**
     * Set only in onBackPressed. onStop reads it and always releases the player after a back
     * press, even when background play is on.
     */
    private boolean mBackPressed;
    /**
     * A position in scaleTypeMap, not a scale-type key. The tap handler keeps incrementing it and
     * wraps only a local copy with the modulo.
     */
    private int scaleTypeIndex;
    private String videoTitle;

    @BindView(R.id.sb_progress)
    SeekBar sb_progress;
    @BindView(R.id.tv_play_time)
    TextView tv_play_time;
    @BindView(R.id.tv_total_time)
    TextView tv_total_time;
    @BindView(R.id.iv_play_pause)
    ImageView iv_play_pause;
    @BindView(R.id.infobar_layout)
    RelativeLayout mInfoBarLayout;
    @BindView(R.id.tv_channel_name)
    TextView mTvChannel;
    @BindView(R.id.tv_scale)
    TextView mTvScale;
    @BindView(R.id.tv_back_press)
    TextView mTvBackPress;
    @BindView(R.id.ijkvideo_view)
    IjkVideoView mVideoView;
    @BindView(R.id.loading_view)
    ImageView mLoadingView;
    /**
     * Duration in milliseconds, reported by the player in onPrepared. It stays 0 until then, and
     * onProgressChanged uses that 0 to ignore drags.
     */
    private int videoDuration = 0;
    /**
     * True from onStartTrackingTouch to onStopTrackingTouch. While it is set, handleMessage leaves
     * the seek bar alone so the drag is not overwritten.
     */
    private boolean seeking;
    /**
     * Uptime in milliseconds of the last tap on a control, seek-bar drag or touch end.
     * hideInfoBarRunnable measures its 3-second timeout from this value.
     */
    private long lastInteractionTime;
    private View topbarRootView;
    /**
     * Hides the info bar only once 3 seconds have passed since lastInteractionTime; otherwise it
     * reposts itself for the time that remains. Example: an interaction at 10000 ms and a run at
     * 11200 ms give a delta of 1200, so it runs again 1800 ms later.
     */
    private Runnable hideInfoBarRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d("---->", "runnable is run");
            long delta = SystemClock.uptimeMillis() - lastInteractionTime;
            if (delta < 3000) {
                topbarRootView.postDelayed(hideInfoBarRunnable, 3000 - delta);
            } else if (!gestureInProgress) {
                mInfoBarLayout.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Read from the "cid" extra and used only by loadPlayUrl to ask the box for a play URL.
     */
    private String channelId;
    /**
     * Maps IRenderView aspect-ratio constants to the short labels shown on mTvScale.
     */
    private ArrayMap<Integer, String> scaleTypeMap;
    /**
     * True from the first ACTION_MOVE until onTouchEnd. While it is set, the info bar is not
     * hidden and the once-a-second refresh does not move the seek bar.
     */
    private boolean gestureInProgress;
    /**
     * Playback position in milliseconds recorded by onError. It stays 0 until an error happens, so
     * the first playMedia seeks to the start.
     */
    private int savedPosition;
    /**
     * Set by playMedia, so onStop calls native_profileEnd only after a play was actually
     * attempted.
     */
    private boolean playbackStarted;
    // Posted 5 seconds after a playback error. onDestroy removes it, so it never runs after the
    // screen is gone.
    private final Runnable retryPlayRunnable = new Runnable() {
        @Override
        public void run() {
            playMedia();
        }
    };

    @SuppressLint("CheckResult")
    private void loadPlayUrl() {
        // The box request runs on the io scheduler and its result is handled on the main thread.
        // It is tied to the screen's lifetime by bindUntilDestroy from the base class. The flatMap
        // argument is ignored; the field holds the same value.
        Observable.just(channelId).flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(String channelId) throws Exception {
                return DvbBoxApi.getPlayUrl(IPTVVodPlayActivity.this.channelId);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(bindUntilDestroy()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String value) throws Exception {
                // A fetched URL replaces the path and starts playback right away.
                mVideoPath = value;
                playMedia();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Exception {
                // The error message picks the reaction. BUSY and REDO end the screen with result
                // 1, and OUTTIME and ERROR only show a toast and leave the screen waiting. Any
                // other message, including a null one (the literal's equals returns false for
                // null), fetches again after 3 seconds.
                String errorMsg = e.getMessage();
                if ("BUSY".equals(errorMsg)) {
                    Toast.makeText(IPTVVodPlayActivity.this, "Dvb box is busy, Try again later", Toast.LENGTH_LONG).show();
                    setResult(1);
                    finish();
                } else if ("OUTTIME".equals(errorMsg)) {
                    Toast.makeText(IPTVVodPlayActivity.this, "Request timed out, please try again", Toast.LENGTH_SHORT).show();
                } else if ("REDO".equals(errorMsg)) {
                    Toast.makeText(IPTVVodPlayActivity.this, "Dvb box error, Try again later", Toast.LENGTH_LONG).show();
                    setResult(1);
                    finish();
                } else if ("ERROR".equals(errorMsg)) {
                    Toast.makeText(IPTVVodPlayActivity.this, "Request failed, please try again", Toast.LENGTH_SHORT).show();
                } else {
                    // No retry limit applies: each unrecognised failure schedules one more
                    // loadPlayUrl.
                    handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadPlayUrl();
                        }
                    }, 3000);
                    Toast.makeText(IPTVVodPlayActivity.this, "get play address error retry!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The three extra keys must match the ones onCreate reads. An empty or null path makes the
     * screen fetch the URL by cid instead.
     */
    public static void startForResult(Activity context, int requestCode, String title, String path, String cid) {
        Intent intent = new Intent(context, IPTVVodPlayActivity.class);
        intent.putExtra("videoTitle", title);
        intent.putExtra("videoPath", path);
        intent.putExtra("cid", cid);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The immersive flags are applied to the decor view here, and onWindowFocusChanged applies
        // them again.
        hideSystemUi();
        super.onCreate(savedInstanceState);
        videoTitle = getIntent().getStringExtra("videoTitle");
        mVideoPath = getIntent().getStringExtra("videoPath");
        channelId = getIntent().getStringExtra("cid");
        mTvChannel.setText(videoTitle);
        // A missing or empty path means the play URL must first be fetched by channel id.
        if (TextUtils.isEmpty(mVideoPath)) {
            loadPlayUrl();
        } else {
            playMedia();
        }
    }

    private void hideSystemUi() {
        int flags;
        // From KitKat on, IMMERSIVE_STICKY lets a swipe show the bars only briefly. Older releases
        // have no immersive flags, so LOW_PROFILE dims the bars instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        else
            flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The system can clear these flags while the window is unfocused, for example behind a
        // dialog, so they are set again each time focus returns.
        if (hasFocus) {
            hideSystemUi();
        }
    }

    @Override
    protected void initViews() {
        // initScaleType and initBackPressSwitch read mSettings, so it has to exist before initData
        // runs them.
        mSettings = new Settings(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // hideInfoBarRunnable, the gesture code and the seek-bar release all post to or attach
        // listeners on this view, so it must be looked up before initTouchControl.
        topbarRootView = findViewById(R.id.topbar_root_view);
        topbarRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.logFlaggedDebug(2147418112L, "mTopbarRootView OnClickListener");
                // A tap toggles the bar. Showing it queues the 3-second hide, and hiding it
                // removes the pending hide so a stale run cannot hide it again.
                if (mInfoBarLayout.getVisibility() == View.GONE) {
                    mInfoBarLayout.setVisibility(View.VISIBLE);
                    topbarRootView.postDelayed(hideInfoBarRunnable, 3 * 1000);
                } else {
                    topbarRootView.removeCallbacks(hideInfoBarRunnable);
                    mInfoBarLayout.setVisibility(View.GONE);
                }
            }
        });

        iv_play_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon shows the action a press will take next: play while paused, pause while
                // playing.
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                    iv_play_pause.setImageResource(R.mipmap.video_play_normal);
                } else {
                    mVideoView.start();
                    iv_play_pause.setImageResource(R.mipmap.video_pause_normal);
                }
            }
        });
        // Runs the tap handler once at start-up. If the layout starts with the info bar gone, the
        // bar is shown with its hide timer queued; otherwise it is hidden.
        topbarRootView.callOnClick();
        findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // These setups read topbarRootView, mSettings and the bound views, so they run only after
        // the lookups above.
        initTouchControl();
        initScaleType();
        initSeekBar();
        initBackPressSwitch();

        // On prepare it fixes the track choice, stops the loading animation, reads the duration,
        // starts playback and starts the once-a-second refresh.
        mVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                Logger.logFlaggedDebug(2147418112L, "mVideoView onPrepared");
                selectTracks((IjkMediaPlayer) mp);
                ((AnimationDrawable) mLoadingView.getBackground()).stop();
                mLoadingView.setVisibility(View.GONE);
                videoDuration = mVideoView.getDuration();
                // The duration is passed to the formatter in whole seconds; for example, 5400000
                // ms becomes 5400.
                String time = TimeFormatter.formatDuration(videoDuration / 1000);
                tv_total_time.setText(time);
                mVideoView.start();
                // Message 4096 is the refresh tick that handleMessage re-posts to itself every
                // second.
                handler().sendEmptyMessage(4096);
            }

            // Makes sure a video track is selected and that the audio track comes after it in the
            // track list. Example: with tracks [audio, video, audio], selected video 1 and audio
            // 0, the audio index is not above the video index. The search from index 2 finds audio
            // there, so only selectTrack(2) is called.
            private void selectTracks(final IjkMediaPlayer mp) {
                IjkTrackInfo[] ijkTrackInfos = mp.getTrackInfo();
                if (ijkTrackInfos != null && ijkTrackInfos.length > 0) {
                    int selectVideoTrackIndex = mp.getSelectedTrack(ITrackInfo.MEDIA_TRACK_TYPE_VIDEO);
                    int selectAudioTrackIndex = mp.getSelectedTrack(ITrackInfo.MEDIA_TRACK_TYPE_AUDIO);
                    // Any negative "nothing selected" value becomes -1. If no video track exists,
                    // the audio search below then starts at index 0.
                    selectVideoTrackIndex = Math.max(selectVideoTrackIndex, -1);
                    selectAudioTrackIndex = Math.max(selectAudioTrackIndex, -1);
                    // The player's original choices are kept so that selectTrack is called only
                    // for indices that actually changed.
                    final int playVideoTrackIndex = selectVideoTrackIndex;
                    final int playAudioTrackIndex = selectAudioTrackIndex;

                    Logger.logFlaggedDebug(2147418112L, "IjkTrackInfo default playVideoTrackIndex=" + selectVideoTrackIndex + "  playAudioTrackIndex=" + selectAudioTrackIndex + "" +
                            "   Track.Size=" + ijkTrackInfos.length);
                    Logger.logFlaggedDebug(2147418112L, "ijkTrackInfos=>" + Arrays.asList(ijkTrackInfos));
                    // With no selected video, the first video track in the list is chosen.
                    if (selectVideoTrackIndex < 0) {
                        for (int i = 0; i < ijkTrackInfos.length; i++) {
                            if (ITrackInfo.MEDIA_TRACK_TYPE_VIDEO == ijkTrackInfos[i].getTrackType()) {
                                selectVideoTrackIndex = i;
                                break;
                            }
                        }
                    }
                    // This search looks only at tracks after the chosen video track.
                    if (selectAudioTrackIndex <= selectVideoTrackIndex) {
                        for (int i = selectVideoTrackIndex + 1; i < ijkTrackInfos.length; i++) {
                            if (ITrackInfo.MEDIA_TRACK_TYPE_AUDIO == ijkTrackInfos[i].getTrackType()) {
                                selectAudioTrackIndex = i;
                                break;
                            }
                        }
                    }
                    // If no audio track follows the video, only a log line is written, and neither
                    // track is switched.
                    if (selectAudioTrackIndex <= selectVideoTrackIndex) {
                        Logger.verbose(String.format("轨道信息有问题 IjkTrackInfo selectVideoTrackIndex=%d  selectAudioTrackIndex=%d    ijkTrackInfos=>%s",
                                selectVideoTrackIndex, selectAudioTrackIndex, ijkTrackInfos));
                        return;
                    }
                    if (playVideoTrackIndex != selectVideoTrackIndex) {
                        Logger.logFlaggedDebug(2147418112L, "selectVideoTrackIndex= " + selectVideoTrackIndex);
                        mp.selectTrack(selectVideoTrackIndex);
                    }
                    if (playAudioTrackIndex != selectAudioTrackIndex) {
                        Logger.logFlaggedDebug(2147418112L, "selectAudioTrackIndex= " + selectAudioTrackIndex);
                        mp.selectTrack(selectAudioTrackIndex);
                    }
                }
            }
        });
        mVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                Logger.logFlaggedDebug(2147418112L, "mVideoView onError: what=" + what + "  extra=" + extra);
                Toast.makeText(IPTVVodPlayActivity.this, "play error, retry...", Toast.LENGTH_LONG).show();
                // The player reports a long; it is narrowed to int because playMedia seeks to this
                // value on the retry.
                savedPosition = (int) mp.getCurrentPosition();
                //出错后5秒从记录的位置重新播放
                mVideoView.postDelayed(retryPlayRunnable, 5000);
                return false;
            }
        });
        mVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                // Completion only shows a toast; the player is neither restarted nor closed, and
                // the activity keeps running.
                Logger.logFlaggedDebug(2147418112L, "mVideoView onCompletion");
                Toast.makeText(IPTVVodPlayActivity.this, "play completion.", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 4096) {
            //每秒发送一次消息刷新进度
            handler().sendEmptyMessageDelayed(4096, 1000);
            int currentPosition = mVideoView.getCurrentPosition();

            //重新计算进度条进度值
            int progress = (int) ((double) currentPosition / videoDuration * 100);
            //时间显示进度
            String currentTime = TimeFormatter.formatDuration(currentPosition / 1000);
            tv_play_time.setText(currentTime);

            // Drags and swipes set the bar themselves, so the timer does not overwrite them.
            if (!seeking && !gestureInProgress) {
                //播放进度变化进度条也要变化
                sb_progress.setProgress(progress);
            }
        }
        return true;
    }

    private void initSeekBar() {

        //进度条监听
        sb_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            //进度发生改变时
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags update the label, and only once a duration is known.
                if (videoDuration > 0 && seeking && fromUser) {
                    //根据拖动的进度改变时间显示
                    long time = (long) ((seekBar.getProgress() / 100000.0) * videoDuration);
                    String currentTime = TimeFormatter.formatDuration(time);
                    tv_play_time.setText(currentTime);
                }
            }

            //开始拖动 (touch)
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Starting a drag counts as interaction, which pushes back any pending hide.
                lastInteractionTime = SystemClock.uptimeMillis();
                seeking = true;
            }

            //停止拖动 (touch)
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                lastInteractionTime = SystemClock.uptimeMillis();
                //根据拖动的进度改变视频播放的进度
                int progress = seekBar.getProgress();
                // The bar position is read as a percentage of the duration; for example, 25 of a
                // 600000 ms video seeks to 150000 ms.
                int seekTo = (progress * videoDuration) / 100;
                Logger.logFlaggedDebug(2147418112L, "onStopTrackingTouch seekTo=>" + seekTo);
                // The seek is sent only when the player reports a positive duration.
                if (mVideoView.getDuration() > 0) {
                    mVideoView.seekTo(seekTo);
                }
                seeking = false;
                // The hide is queued again after release; the runnable itself waits out the rest
                // of the 3 seconds.
                sb_progress.postDelayed(hideInfoBarRunnable, 3000L);
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initTouchControl() {
        // The audio service and screen size are cached once here for the volume, seek and
        // brightness calculations.
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        widthPixels = dm.widthPixels;
        heightPixels = dm.heightPixels;
        Log.d("IPTVVodPlayActivity", "height=" + heightPixels + "  width=" + widthPixels);
        topbarRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float xScroll = event.getX();
                float yScroll = event.getY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        onTouchDown(xScroll, yScroll);
                    }
                    break;
                    case MotionEvent.ACTION_MOVE: {
                        float xMove = xScroll - touchStartX;
                        float yMove = yScroll - touchStartY;
                        float absX = Math.abs(xMove);
                        float absY = Math.abs(yMove);
                        // The swipe mode is chosen only once per touch; after seek, volume or
                        // brightness is set, later moves go straight to onScroll.
                        if (!seekGesture && !volumeGesture && !brightnessGesture) {
                            decideScrollDirection(absX, absY);
                        }
                        // onScroll runs on every move, even before a mode is chosen; until then it
                        // only sets gestureInProgress.
                        onScroll(xMove, yMove, yScroll);
                    }
                    break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        // A cancel ends the gesture like a lift, so a pending seek is still
                        // applied and the dialogs close.
                        onTouchEnd();
                        // A seek, volume or brightness swipe is no tap, so its end is kept from the
                        // view's click handling.
                        if (seekGesture || volumeGesture || brightnessGesture) {
                            return true;
                        }
                        break;
                }
                // Returning false lets the view's own touch handling run too, so a tap still
                // reaches the tap listener on topbarRootView.
                return false;
            }
        });
    }


    /**
     * Touch-down coordinates in the view's own pixels. Every swipe delta is measured from them,
     * and brightness steps move touchStartY along.
     */
    protected float touchStartX;
    protected float touchStartY;
    protected float scrollAccumulator;
    private int widthPixels;
    private int heightPixels;
    protected AudioManager audioManager;
    protected boolean touchActive = false;
    protected int touchSlop;
    protected boolean volumeGesture = false;
    protected boolean seekGesture = false;
    protected boolean scrollDirectionDone = false;
    protected boolean brightnessGesture = false;
    protected boolean directionPending = false;
    /**
     * Pixels a finger must travel on either axis before a mode is chosen. Brightness also changes
     * only in steps larger than this.
     */
    protected int scrollThreshold = 80;
    /**
     * Music-stream volume at the moment volume mode was chosen; the swipe offset is added to it.
     */
    protected int startVolume;
    /**
     * Seek target in milliseconds, updated on each move and applied in onTouchEnd.
     */
    protected int seekTargetPosition;
    protected int seekStartPosition;
    /**
     * Divides the seek distance. At 1 a full screen-width swipe covers the whole duration; at 2 it
     * would cover half.
     */
    protected float seekRatio = 1.0F;

    /**
     * Clears every mode so each touch decides afresh. directionPending lets the brightness choice
     * be made once.
     */
    protected void onTouchDown(float xScroll, float yScroll) {
        touchActive = true;
        touchStartX = xScroll;
        touchStartY = yScroll;
        scrollAccumulator = 0;
        volumeGesture = false;
        seekGesture = false;
        scrollDirectionDone = false;
        brightnessGesture = false;
        directionPending = true;
    }

    /**
     * Picks the swipe mode. Horizontal movement of at least the threshold starts a seek unless the
     * touch began within touchSlop of the right edge. Vertical movement means brightness when the
     * touch began in the left half, and volume otherwise. Example: on a 1920-wide screen, a 100 px
     * vertical drag starting at x=400 adjusts brightness, while one starting at x=1500 adjusts
     * volume.
     */
    protected void decideScrollDirection(float absX, float absY) {
        float x = this.touchStartX;
        int width = widthPixels;
        // Below the threshold on both axes nothing is decided, and the next move tries again.
        if (absX > scrollThreshold || absY > scrollThreshold) {
            // The horizontal test comes first, so a diagonal move such as absX 90 and absY 120
            // becomes a seek.
            if (absX >= scrollThreshold) {
                if (Math.abs(widthPixels - touchStartX) > touchSlop) {
                    seekGesture = true;
                    // The start position is captured once, when seek mode begins; later moves add
                    // their offset to it.
                    seekStartPosition = mVideoView.getCurrentPosition();
                } else {
                    scrollDirectionDone = true;
                }
            } else {
                // True when the touch began more than touchSlop above the bottom edge; it gates
                // both volume and brightness.
                boolean moveRight = Math.abs(heightPixels - touchStartY) > touchSlop;
                if (this.directionPending) {
                    brightnessGesture = (x < width * 0.5F) && moveRight;
                    directionPending = false;
                }
                if (!brightnessGesture) {
                    volumeGesture = moveRight;
                    // The base volume is captured at the moment volume mode is chosen.
                    startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                }
                scrollDirectionDone = !moveRight;
            }
        }
    }

    protected void onScroll(float deltaX, float deltaY, float yScroll) {
        gestureInProgress = true;
        float dy = deltaY;
        int width = widthPixels;
        int height = heightPixels;
        if (seekGesture) {
            int length = mVideoView.getDuration();
            // Seek distance scales with the drag: a full screen-width swipe moves by the whole
            // duration divided by seekRatio. With a width of 1920, a duration of 600000 ms and
            // deltaX 480, the target is start + 150000 ms. The target is clamped to 0 and the
            // duration.
            seekTargetPosition = (int) (seekStartPosition + deltaX * length / width / seekRatio);
            if (seekTargetPosition > length) {
                seekTargetPosition = length;
            } else if (seekTargetPosition < 0) {
                seekTargetPosition = 0;
            }
            // The target as a whole percentage for the seek bar; 150000 of 600000 ms gives 25. A
            // zero duration is divided as 1 instead.
            int seekProgress = seekTargetPosition * 100 / (length == 0 ? 1 : length);
            long time = (long) ((seekProgress / 100000.0) * videoDuration);
            String currentTime = TimeFormatter.formatDuration(time);
            tv_play_time.setText(currentTime);
            sb_progress.setProgress(seekProgress);
            return;
        }
        if (volumeGesture) {
            float upDeltaY = -dy;
            int volumeMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // A drag of one third of the screen height moves the volume across its full range.
            // Example: with a maximum of 15 and a height of 1080, dragging up 360 px adds 15
            // steps.
            float offset = volumeMax * upDeltaY * 3F / height;
            int targetVolume = startVolume + (int) offset;
            // Flags 0 changes the volume without showing the system volume UI.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, targetVolume, 0);
            float UI_VOLUME_MAX = 100f;
            float VOLUME_STEP = 3f;
            // The percentage shown in the dialog. A start volume of 5 of 15 gives 33 through
            // integer division, and dragging up 360 of 1080 px adds 100, giving 133. The progress
            // bar caps the shown value at its maximum.
            float volProgressDelta = startVolume * 100 / volumeMax + VOLUME_STEP * upDeltaY * UI_VOLUME_MAX / height;
            showVolumeDialog(-upDeltaY, (int) volProgressDelta);
            return;
        }

        if (brightnessGesture) {
            // Brightness changes only after a move larger than the threshold. touchStartY then
            // moves to the current y, so each step is measured from the previous one. Dragging up
            // 108 px on a 1080 px screen adds 0.1.
            if (Math.abs(dy) > scrollThreshold) {
                float percent = -deltaY / height;
                adjustBrightness(percent);
                touchStartY = yScroll;
                return;
            }
        }
    }

    /**
     * Applies a pending seek, closes both dialogs and queues the info-bar hide. It runs on every
     * lift, including plain taps.
     */
    protected void onTouchEnd() {
        gestureInProgress = false;
        if (seekGesture) {
            int length = mVideoView.getDuration();
            // The target goes through a whole percentage before becoming milliseconds, so seeks
            // land on 1% steps. For example, 151234 of 600000 ms becomes 25% and seeks to 150000.
            int seekProgress = seekTargetPosition * 100 / (length == 0 ? 1 : length);
            int seekTo = (seekProgress * videoDuration) / 100;
            if (mVideoView.getDuration() > 0) {
                mVideoView.seekTo(seekTo);
            }
        }
        touchActive = false;
        dismissVolumeDialog();
        dismissBrightnessDialog();
        lastInteractionTime = SystemClock.uptimeMillis();
        topbarRootView.postDelayed(hideInfoBarRunnable, 3000L);
    }

    /**
     * The window brightness in the 0..1 range. A negative value, as in the -1 default, means the
     * window follows the system setting.
     */
    protected float screenBrightness = -1;

    protected void adjustBrightness(float percent) {
        screenBrightness = getWindow().getAttributes().screenBrightness;
        // With no window override, or a value of 0, adjustment starts from 0.5. The second branch
        // only lifts values between 0 and 0.01.
        if (screenBrightness <= 0) {
            screenBrightness = 0.5f;
        } else if (screenBrightness < 0.01f) {
            screenBrightness = 0.01f;
        }
        WindowManager.LayoutParams windowLayoutParams = getWindow().getAttributes();
        // The change is added to the current level and clamped to 0.01..1.0; for example, 0.5 plus
        // 0.1 gives 0.6.
        windowLayoutParams.screenBrightness = screenBrightness + percent;
        if (windowLayoutParams.screenBrightness > 1.0f)
            windowLayoutParams.screenBrightness = 1.0f;
        else if (windowLayoutParams.screenBrightness < 0.01f)
            windowLayoutParams.screenBrightness = 0.01f;
        showBrightnessDialog(windowLayoutParams.screenBrightness);
        getWindow().setAttributes(windowLayoutParams);
    }

    protected Dialog brightnessDialog;
    protected TextView brightnessText;

    /**
     * Builds the dialog on first use. dismissBrightnessDialog sets it back to null, so each swipe
     * builds a fresh one.
     */
    protected void showBrightnessDialog(float brightness) {
        if (brightnessDialog == null) {
            View dialogView = LayoutInflater.from(this).inflate(R.layout.video_brightness, null);
            if (dialogView.findViewById(R.id.app_video_brightness) instanceof TextView) {
                brightnessText = dialogView.findViewById(R.id.app_video_brightness);
            }
            brightnessDialog = new Dialog(this, R.style.video_style_dialog_progress);
            brightnessDialog.setContentView(dialogView);
            // These flags keep the dialog window from taking focus or touches, so input goes on to
            // the player window underneath.
            brightnessDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            brightnessDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            brightnessDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            brightnessDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            brightnessDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            WindowManager.LayoutParams layoutParams = brightnessDialog.getWindow().getAttributes();
            // The overlay is anchored at the top end and sized to the full display.
            layoutParams.gravity = Gravity.TOP | Gravity.END;
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            layoutParams.width = dm.widthPixels;
            layoutParams.height = dm.heightPixels;
            layoutParams.x = 0;
            layoutParams.y = 0;
            brightnessDialog.getWindow().setAttributes(layoutParams);
        }
        if (!brightnessDialog.isShowing()) {
            brightnessDialog.show();
        }
        if (null != brightnessText) {
            // Shows the level as a whole percent; 0.6 is shown as "60%".
            brightnessText.setText((int) (brightness * 100) + "%");
        }
    }

    /**
     * Does nothing when no dialog exists. Setting the field to null makes the next swipe build a
     * new dialog.
     */
    protected void dismissVolumeDialog() {
        if (volumeDialog != null) {
            volumeDialog.dismiss();
            volumeDialog = null;
        }
    }

    protected void dismissBrightnessDialog() {
        if (brightnessDialog != null) {
            brightnessDialog.dismiss();
            brightnessDialog = null;
        }
    }

    protected Dialog volumeDialog;
    protected ProgressBar volumeProgressBar;
    protected Drawable volumeProgressDrawable;

    /**
     * Builds the volume overlay on first use and then only updates its bar. The bar takes the
     * percentage that onScroll computed.
     */
    protected void showVolumeDialog(float deltaY, int volumePercent) {
        if (volumeDialog == null) {
            View dialogView = LayoutInflater.from(this).inflate(R.layout.video_volume_dialog, null);
            // The progress bar is stored only if the inflated view really is a ProgressBar;
            // otherwise the percentage is never shown.
            if ((dialogView.findViewById(R.id.volume_progressbar) instanceof ProgressBar)) {
                volumeProgressBar = dialogView.findViewById(R.id.volume_progressbar);
                if (volumeProgressDrawable != null && volumeProgressBar != null) {
                    volumeProgressBar.setProgressDrawable(volumeProgressDrawable);
                }
            }
            volumeDialog = new Dialog(this, R.style.video_style_dialog_progress);
            volumeDialog.setContentView(dialogView);
            volumeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            volumeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            volumeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            volumeDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            WindowManager.LayoutParams layoutParams = volumeDialog.getWindow().getAttributes();
            // Unlike the brightness overlay, this one is anchored at the top start.
            layoutParams.gravity = Gravity.TOP | Gravity.START;
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            layoutParams.width = dm.widthPixels;
            layoutParams.height = dm.heightPixels;
            layoutParams.x = 0;
            layoutParams.y = 0;
            volumeDialog.getWindow().setAttributes(layoutParams);
        }
        if (!volumeDialog.isShowing()) {
            volumeDialog.show();
        }
        if (null != volumeProgressBar) {
            volumeProgressBar.setProgress(volumePercent);
        }
    }


    private void initScaleType() {
        scaleTypeMap = new ArrayMap<>();
        scaleTypeMap.put(IRenderView.AR_ASPECT_FIT_PARENT, "FIT_PRT");
        scaleTypeMap.put(IRenderView.AR_ASPECT_FILL_PARENT, "FILL_PRT");
        scaleTypeMap.put(IRenderView.AR_16_9_FIT_PARENT, "16:9_FIT");
        scaleTypeMap.put(IRenderView.AR_4_3_FIT_PARENT, "4:3_FIT");
        // indexOfKey returns a negative index when the saved scale type is not in the map, and the
        // first entry is used instead. ArrayMap orders entries by key hash, so the index order
        // follows the key values, not the put order.
        int i = scaleTypeMap.indexOfKey(mSettings.getScaleType());
        this.scaleTypeIndex = i < 0 ? 0 : i;
        // The label shows the map entry at the current index.
        mTvScale.setText(Html.fromHtml(String.format("ScaleType    <br /><font color='#3D7EFF'>%s</font>", scaleTypeMap.valueAt(scaleTypeIndex))));
        mTvScale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastInteractionTime = SystemClock.uptimeMillis();
                // The index moves to the next entry and wraps; with four entries, 3 goes to 4 and
                // then to 0. The key found at that position is the scale type given to the view.
                int index = ++scaleTypeIndex;
                index %= scaleTypeMap.size();
                int screenScaleType = scaleTypeMap.keyAt(index);
                mVideoView.toggleAspectRatio(screenScaleType);
                mTvScale.setText(Html.fromHtml(String.format("ScaleType    <br /><font color='#3D7EFF'>%s</font>", scaleTypeMap.valueAt(index))));
            }
        });
    }

    private void initBackPressSwitch() {
        // The initial label comes from the saved setting; taps then flip the view's own
        // background-play flag.
        String backPressDesc = mSettings.getEnableBackgroundPlay() ? "OPEN" : "CLOSE";
        mTvBackPress.setText(Html.fromHtml(String.format("BackPressed <br /><font color='#3D7EFF'>%s</font>", backPressDesc)));
        mTvBackPress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastInteractionTime = SystemClock.uptimeMillis();
                // onStop reads this flag on the video view to decide whether playback keeps
                // running after the screen stops.
                boolean newState = !mVideoView.isBackgroundPlayEnabled();
                mVideoView.setBackgroundPlayEnabled(newState);
                String backPressDesc = newState ? "OPEN" : "CLOSE";
                mTvBackPress.setText(Html.fromHtml(String.format("BackPressed <br /><font color='#3D7EFF'>%s</font>", backPressDesc)));
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The flag is set before super.onBackPressed, which finishes the screen, so the following
        // onStop releases the player.
        mBackPressed = true;
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The player keeps playing only when the screen stops for a reason other than back and
        // background play is on; otherwise it is stopped and released.
        if (!mBackPressed && mVideoView.isBackgroundPlayEnabled()) {
            mVideoView.enterBackground();
        } else {
            mVideoView.stopPlayback();
            mVideoView.release(true);
            mVideoView.stopBackgroundPlay();
        }

        if (playbackStarted) {
            IjkMediaPlayer.native_profileEnd();
        }

    }

    @Override
    protected void onStart() {
        // The loading animation starts on every start, and onPrepared hides it again.
        super.onStart();
        mLoadingView.setVisibility(View.VISIBLE);
        ((AnimationDrawable) mLoadingView.getBackground()).start();
    }

    private void playMedia() {
        // After an error the loading view is already gone, so the retry shows and restarts the
        // animation.
        if (mLoadingView.getVisibility() == View.GONE) {
            mLoadingView.setVisibility(View.VISIBLE);
            ((AnimationDrawable) mLoadingView.getBackground()).start();
        }
        Logger.logFlaggedDebug(2147418112L, "playMedia mVideoPath=>" + mVideoPath + "  mCurrentPosition=>" + savedPosition);
        mVideoView.setVideoPath(mVideoPath);
        // Seeks to savedPosition, which is 0 on the first play and the error position on a retry.
        mVideoView.seekTo(savedPosition);
        playbackStarted = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mVideoView.removeCallbacks(retryPlayRunnable);
    }

    /**
     * Required by the base class; this screen does nothing here.
     */
    @Override
    protected void lazyLoad(boolean isVisible) {

    }

    /**
     * The layout that holds the views bound by the BindView fields above.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_iptv_vod_play;
    }
}
