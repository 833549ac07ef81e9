/*
 * Plays a full-screen splash video, then opens HomeActivity and closes itself. The switch happens
 * in goToHome, which is reached on video completion, on a playback error, or when an 8-second
 * timer started in lazyLoad fires. goToHome disposes the timer so that a later path does not open
 * the home screen again. Immersive flags are reapplied each time the window regains focus.
 */
package com.example.ucast.module.home;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.VideoView;

import io.reactivex.Observable;

import butterknife.BindView;

import com.example.ucast.R;
import com.example.ucast.module.base.BaseActivity;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class SplashActivity extends BaseActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
    @BindView(R.id.video_view)
    VideoView mVideoView;
    /**
     * Set by lazyLoad and read by onPrepared and goToHome, which both rely on lazyLoad having set
     * it.
     */
    private Disposable delayDisposable;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The flags are reapplied on every focus gain because the system can clear them, for
        // example after a dialog.
        if (hasFocus) {
            int visibility;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // 沉浸模式全屏
                // 自动隐藏底部导航栏,点击空白处显示,过几秒又隐藏
                visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|View

                        .SYSTEM_UI_FLAG_HIDE_NAVIGATION|View
                        .SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            } else {
                // There is no immersive mode before KitKat, so LOW_PROFILE dims the system bar
                // icons instead.
                visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|View

                        .SYSTEM_UI_FLAG_HIDE_NAVIGATION|View
                        .SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LOW_PROFILE;
            }
            getWindow().getDecorView().setSystemUiVisibility(visibility);
        }
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnErrorListener(this);
        mVideoView.setOnCompletionListener(this);
        initVideo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mVideoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mVideoView.pause();
    }

    private void initVideo() {
        // An android.resource URI that names the raw splash resource by its numeric id within this
        // package.
        mVideoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.splash));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void lazyLoad(boolean isVisibleToUser) {
        // Emits one value after 8 s on the main thread. bindUntilEvent disposes it when the
        // activity stops, so a stopped splash never navigates.
        delayDisposable = Observable.just("")
                .delay(8, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.STOP))
                .subscribe(s -> {
                    goToHome();
                });
    }

    private void goToHome() {
        // The timer is disposed first so it cannot launch a second HomeActivity after completion
        // or an error already did.
        if (!delayDisposable.isDisposed())
            delayDisposable.dispose();

        Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        goToHome();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        goToHome();
        // Returning true marks the error as handled, so VideoView neither shows its own error
        // dialog nor calls onCompletion.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // While the timer is still live, playback starts, jumps to 8000 ms and the timer is
        // cancelled. From then on onCompletion or onError opens the home screen.
        if (!delayDisposable.isDisposed()) {
            mVideoView.start();
            mVideoView.seekTo(8000);
            delayDisposable.dispose();
        }
    }
}
