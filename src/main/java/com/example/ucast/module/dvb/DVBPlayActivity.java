/*
 * Full-screen player for one stream, whose path, title and radio flag come in as intent extras set
 * by launch. initViews reads the extras into fields that initData and startPlayback use. initData
 * wires the views: a tap on the top bar toggles an info bar that hides itself three seconds after
 * the last button interaction, and two buttons cycle the scale type and switch background
 * playback. onStart starts playback when the video view reports it stopped, and an error or a
 * completion posts a retry five seconds later. onStop either sends playback to the background or
 * tears it down, depending on whether back was pressed and background play is on.
 */
package com.example.ucast.module.dvb;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.text.style.ForegroundColorSpan;
import android.util.ArrayMap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.example.ucast.R;
import com.example.ucast.module.base.BaseActivity;
import com.example.ucast.util.Logger;

import tv.danmaku.ijk.media.example.application.Settings;
import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class DVBPlayActivity extends BaseActivity {

  @BindView(R.id.ijkvideo_view) IjkVideoView mVideoView;
  @BindView(R.id.tv_channel_name) TextView mTvChannelName;
  @BindView(R.id.tv_scale) TextView mTvScale;
  @BindView(R.id.tv_back_press) TextView mTvBackPress;
  @BindView(R.id.radio_view) ImageView mRadioView;
  @BindView(R.id.loading_view) ImageView mLoadingView;
  @BindView(R.id.infobar_layout) RelativeLayout mInfobarLayout;

  private static final ForegroundColorSpan highlightSpan = new ForegroundColorSpan(Color.parseColor("#FF3D7EFF"));
  // once back is pressed, playback should be stopped, instead of killed
  private boolean mBackPressed;
  private Settings mSettings;
  private String mVideoPath;
  private String videoTitle;
  private boolean isRadio;

  private View topbarRootView;
  /**
   * Uptime in milliseconds of the last scale or back-press button click. The info bar's hide
   * runnable measures its three seconds from this value, so it starts at 0 and the first timeout
   * hides the bar on time.
   */
  private long lastInteractionTime;

  /**
   * Maps the type number passed to toggleAspectRatio to its on-screen label.
   */
  private ArrayMap<Integer, String> scaleTypeNames;
  /**
   * Position inside scaleTypeNames, not the type number itself; it is reduced modulo the map size
   * only when it is read.
   */
  private int scaleTypeIndex;

  // Posted 5000 ms after an error or a completion; onStop removes it when it tears playback down.
  private final Runnable retryPlaybackRunnable = new Runnable() {
    @Override
    public void run() {
      startPlayback();
    }
  };

  /**
   * The extra keys must match those that initViews reads back.
   */
  public static void launch(Context context, String videoPath, String videoTitle, boolean isRadio) {
    Intent intent = new Intent(context, DVBPlayActivity.class);
    intent.putExtra("videoPath", videoPath);
    intent.putExtra("videoTitle", videoTitle);
    intent.putExtra("isRadio", isRadio);
    context.startActivity(intent);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_dvb_play;
  }

  @Override
  protected void lazyLoad(boolean isFirst) {}

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    hideSystemUi();
    super.onCreate(savedInstanceState);
  }

  /**
   * hide the internal system UI
   */
  private void hideSystemUi() {
    final int flags;
    // IMMERSIVE_STICKY exists only from KitKat on, so older releases use LOW_PROFILE in its place.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      // set the content to appear under the system bars so that the
      // content doesn't resize when the system bars hide and show.
      flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
          | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
          | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
          // hide nav bar
          | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
          | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
          // hide status bar
          | View.SYSTEM_UI_FLAG_FULLSCREEN;
    } else {
      flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
          | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
          | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
          // hide nav bar
          | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
          | View.SYSTEM_UI_FLAG_LOW_PROFILE
          // hide status bar
          | View.SYSTEM_UI_FLAG_FULLSCREEN;
    }

    getWindow().getDecorView().setSystemUiVisibility(flags);
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // The system can show the bars again while the window lacks focus, so the flags are set again
    // each time focus returns.
    if (hasFocus) {
      hideSystemUi();
    }
  }

  @Override
  protected void initViews() {
    mSettings = new Settings(this);
    mVideoPath = getIntent().getStringExtra("videoPath");
    videoTitle = getIntent().getStringExtra("videoTitle");
    isRadio = getIntent().getBooleanExtra("isRadio", false);
  }

  @Override
  protected void initData(Bundle savedInstanceState) {
    mTvChannelName.setText(videoTitle);
    topbarRootView = findViewById(R.id.topbar_root_view);

    // Only radio streams get the logo loaded into mRadioView; other streams leave it as the layout
    // has it.
    if (isRadio) {
      Glide.with(this).load(R.mipmap.radio_logo).into(mRadioView);
    }

    topbarRootView.setOnClickListener(new View.OnClickListener() {

      // Reschedules itself until three seconds have passed since the last button click. Example:
      // the bar opens at t=0 and the scale button is clicked at 2000 ms; the check at 3000 ms sees
      // delta 1000 and posts again for 2000 ms, and the bar hides at 5000 ms.
      Runnable hideInfobarRunnable = new Runnable() {
        @Override
        public void run() {
          long delta = SystemClock.uptimeMillis() - lastInteractionTime;
          if (delta < 3000) {
            topbarRootView.postDelayed(hideInfobarRunnable, 3000 - delta);
          } else {
            mInfobarLayout.setVisibility(View.GONE);
          }
        }
      };

      @Override
      public void onClick(View v) {
        Logger.logFlagged(2147418112L, "mTopbarRootView OnClickListener");
        if (mInfobarLayout.getVisibility() == View.GONE) {
          mInfobarLayout.setVisibility(View.VISIBLE);
          topbarRootView.postDelayed(hideInfobarRunnable, 3000);
        } else {
          // Cancels the pending hide so that it cannot act on a bar that is reopened later.
          topbarRootView.removeCallbacks(hideInfobarRunnable);
          mInfobarLayout.setVisibility(View.GONE);
        }
      }
    });
    // Runs the listener once at setup, so the bar flips from its layout state; if the layout
    // starts it GONE, it shows it and starts the hide timer.
    topbarRootView.callOnClick();

    View backBtn = findViewById(R.id.bt_back);
    backBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });

    setupScaleButton();
    setupBackPressButton();

    mVideoView.setIjkPlayMethed(true);

    mVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
      @Override
      public void onPrepared(IMediaPlayer mp) {
        Logger.logFlagged(2147418112L, "mVideoView onPrepared");
        // stop the spin
        AnimationDrawable animationDrawable = (AnimationDrawable)mLoadingView.getBackground();
        animationDrawable.stop();
        mLoadingView.setVisibility(View.GONE);
        mVideoView.start();
      }
    });
    mVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
      @Override
      public boolean onError(IMediaPlayer mp, int what, int extra) {
        Logger.logFlagged(2147418112L, "mVideoView onError: what=" + what + "  extra=" + extra);
        Toast.makeText(DVBPlayActivity.this, "play error, retry...", Toast.LENGTH_LONG).show();
        // Playback retries by setting the same path again after five seconds, with the spinner
        // shown.
        mVideoView.postDelayed(retryPlaybackRunnable, 5000);
        return false;
      }
    });
    mVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
      @Override
      public void onCompletion(IMediaPlayer mp) {
        Logger.logFlagged(2147418112L, "mVideoView onCompletion");
        Toast.makeText(DVBPlayActivity.this, "play completion, retry...", Toast.LENGTH_LONG).show();
        mVideoView.postDelayed(retryPlaybackRunnable, 5000);
      }
    });
  }

  private void setupScaleButton() {
    scaleTypeNames = new ArrayMap<>();
    scaleTypeNames.put(0, "FIT_PRT");
    scaleTypeNames.put(1, "FILL_PRT");
    scaleTypeNames.put(4, "16:9_FIT");
    scaleTypeNames.put(5, "4:3_FIT");

    // ArrayMap orders keys by hash, and an Integer hashes to its value, so indices 0..3 hold types
    // 0, 1, 4, 5. A saved type not in the map gets a negative index and shows the first entry.
    int index = scaleTypeNames.indexOfKey(mSettings.getScaleType());
    scaleTypeIndex = index < 0 ? 0 : index;

    mTvScale.setText(Html.fromHtml(String.format("ScaleType    <br /><font color='#3D7EFF'>%s</font>", scaleTypeNames.valueAt(scaleTypeIndex))));
    mTvScale.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        lastInteractionTime = SystemClock.uptimeMillis();
        // Example: at index 3, the pre-increment gives 4 and 4 % 4 = 0, so the view switches to
        // type 0, FIT_PRT. The field keeps the unreduced count, which still gives the same
        // position modulo the size.
        int index = ++scaleTypeIndex;
        index %= scaleTypeNames.size();

        mVideoView.toggleAspectRatio(scaleTypeNames.keyAt(index));
        mTvScale.setText(Html.fromHtml(String.format("ScaleType    <br /><font color='#3D7EFF'>%s</font>", scaleTypeNames.valueAt(index))));
      }
    });
  }

  private void setupBackPressButton() {
    // The first label comes from the saved setting; later clicks flip the video view's own flag
    // and label from that.
    final String backPressDesc = mSettings.getEnableBackgroundPlay() ? "OPEN" : "CLOSE";
    mTvBackPress.setText(Html.fromHtml(String.format("BackPressed <br /><font color='#3D7EFF'>%s</font>", backPressDesc)));

    mTvBackPress.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        lastInteractionTime = SystemClock.uptimeMillis();
        // Toggles from the view's current state, so each click reverses whatever the view holds at
        // that moment.
        boolean isBackPressOpen = !mVideoView.isBackgroundPlayEnabled();
        mVideoView.setBackgroundPlayEnabled(isBackPressOpen);
        final String backPressDesc = isBackPressOpen ? "OPEN" : "CLOSE";
        mTvBackPress.setText(Html.fromHtml(String.format("BackPressed <br /><font color='#3D7EFF'>%s</font>", backPressDesc)));
      }
    });
  }

  @Override
  public void onBackPressed() {
    // Set before super so that the onStop that follows finishing sees it and tears playback down
    // instead of sending it to the background.
    mBackPressed = true;

    super.onBackPressed();
  }

  @Override
  protected void onStop() {
    super.onStop();

    // Example: pressing home with background play on keeps the stream going; pressing back, or
    // stopping with background play off, stops and releases the player.
    if (!mBackPressed && mVideoView.isBackgroundPlayEnabled()) {
      mVideoView.enterBackground();
    } else {
      // onStart starts playback again, so a pending retry must not restart it first.
      mVideoView.removeCallbacks(retryPlaybackRunnable);
      mVideoView.stopPlayback();
      mVideoView.release(true);
      mVideoView.stopBackgroundPlay();
    }

    IjkMediaPlayer.native_profileEnd();
  }

  @Override
  protected void onStart() {
    super.onStart();
    // True on first start and after an onStop teardown, so a stream playing in the background is
    // not restarted.
    if (mVideoView.isStopPlay()) {
      startPlayback();
    }
  }

  /**
   * Shows the spinner and sets the path; onPrepared later hides the spinner and starts the video.
   * Called from onStart and from the retry runnable.
   */
  private void startPlayback() {
    // launch the spin
    mLoadingView.setVisibility(View.VISIBLE);
    AnimationDrawable animationDrawable = (AnimationDrawable)mLoadingView.getBackground();
    animationDrawable.start();
    mVideoView.setVideoPath(mVideoPath);
  }

}
