// Stand-in for ijkplayer example app's IjkVideoView (not served). A plain renderer view: it takes
// the path, "prepares" it on the main looper (an empty path reports an error), reports
// prepared/completion/error to the listeners and keeps position and duration through the
// IjkMediaPlayer stand-in. It draws nothing.
package tv.danmaku.ijk.media.example.widget.media;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import tv.danmaku.ijk.media.example.application.Settings;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IjkVideoView extends FrameLayout {
    private static final int MEDIA_ERROR_UNKNOWN = 1;

    private IjkMediaPlayer mMediaPlayer;
    private boolean mPrepared;
    private boolean mTargetPlaying;
    private int mSeekWhenPrepared;
    private int mAspectRatio = IRenderView.AR_ASPECT_FIT_PARENT;
    private boolean mEnableBackgroundPlay;
    private boolean mInBackground;
    private boolean mUseIjkPlayer = true;
    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    private IMediaPlayer.OnCompletionListener mOnCompletionListener;
    private IMediaPlayer.OnErrorListener mOnErrorListener;

    private final Runnable mCompletionCheck = new Runnable() {
        @Override
        public void run() {
            if (mMediaPlayer == null || !mPrepared || !mTargetPlaying) return;
            long left = mMediaPlayer.getDuration() - mMediaPlayer.getCurrentPosition();
            if (left > 0) {
                postDelayed(this, left);
            } else {
                mTargetPlaying = false;
                mMediaPlayer.pause();
                if (mOnCompletionListener != null) mOnCompletionListener.onCompletion(mMediaPlayer);
            }
        }
    };

    public IjkVideoView(Context context) {
        this(context, null);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mEnableBackgroundPlay = new Settings(context).getEnableBackgroundPlay();
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        mOnErrorListener = l;
    }

    public void setIjkPlayMethed(boolean useIjkPlayer) {
        mUseIjkPlayer = useIjkPlayer;
    }

    /**
     * Nothing is opened, decoded or drawn in this stub: the path goes to the player and is marked
     * prepared on the next main-loop turn, unlike ijkplayer's view, which opens the stream with an
     * asynchronous prepare and renders it to a surface.
     */
    public void setVideoPath(final String path) {
        releasePlayer();
        final IjkMediaPlayer player = new IjkMediaPlayer();
        mMediaPlayer = player;
        mInBackground = false;
        post(new Runnable() {
            @Override
            public void run() {
                if (mMediaPlayer != player) return;
                if (TextUtils.isEmpty(path)) {
                    if (mOnErrorListener != null) mOnErrorListener.onError(player, MEDIA_ERROR_UNKNOWN, 0);
                    return;
                }
                player.setDataSource(path);
                mPrepared = true;
                if (mSeekWhenPrepared != 0) player.seekTo(mSeekWhenPrepared);
                mSeekWhenPrepared = 0;
                if (mOnPreparedListener != null) mOnPreparedListener.onPrepared(player);
                if (mTargetPlaying) start();
            }
        });
    }

    /** The path being played, or null. */
    public String getVideoPath() {
        return mMediaPlayer == null ? null : mMediaPlayer.getDataSource();
    }

    public void start() {
        mTargetPlaying = true;
        if (mMediaPlayer != null && mPrepared) {
            mMediaPlayer.start();
            removeCallbacks(mCompletionCheck);
            post(mCompletionCheck);
        }
    }

    public void pause() {
        mTargetPlaying = false;
        removeCallbacks(mCompletionCheck);
        if (mMediaPlayer != null && mPrepared) mMediaPlayer.pause();
    }

    public boolean isPlaying() {
        return mMediaPlayer != null && mPrepared && mMediaPlayer.isPlaying();
    }

    public int getDuration() {
        return mMediaPlayer != null && mPrepared ? (int) mMediaPlayer.getDuration() : -1;
    }

    public int getCurrentPosition() {
        return mMediaPlayer != null && mPrepared ? (int) mMediaPlayer.getCurrentPosition() : 0;
    }

    public void seekTo(int msec) {
        if (mMediaPlayer != null && mPrepared) {
            mMediaPlayer.seekTo(msec);
            if (mTargetPlaying) {
                removeCallbacks(mCompletionCheck);
                post(mCompletionCheck);
            }
        } else {
            mSeekWhenPrepared = msec;
        }
    }

    public int toggleAspectRatio(int aspectRatio) {
        mAspectRatio = aspectRatio;
        return mAspectRatio;
    }

    public boolean isBackgroundPlayEnabled() {
        return mEnableBackgroundPlay;
    }

    public void setBackgroundPlayEnabled(boolean enable) {
        mEnableBackgroundPlay = enable;
    }

    /** Keeps the player running while the screen is gone. */
    public void enterBackground() {
        mInBackground = true;
    }

    public void stopBackgroundPlay() {
        mInBackground = false;
    }

    public void stopPlayback() {
        releasePlayer();
        mTargetPlaying = false;
    }

    public void release(boolean clearTargetState) {
        releasePlayer();
        if (clearTargetState) mTargetPlaying = false;
    }

    /** True when no player is running (never started, stopped or released). */
    public boolean isStopPlay() {
        return mMediaPlayer == null;
    }

    private void releasePlayer() {
        removeCallbacks(mCompletionCheck);
        if (mMediaPlayer != null) mMediaPlayer.release();
        mMediaPlayer = null;
        mPrepared = false;
        mSeekWhenPrepared = 0;
    }
}
