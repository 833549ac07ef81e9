// Stand-in for ijkplayer's tv.danmaku.ijk.media.player.IjkMediaPlayer (native player, not served).
// It decodes nothing: it keeps the path, a play clock (position/duration) and a video and an audio
// track, which is what the app reads from it.
package tv.danmaku.ijk.media.player;

import android.os.SystemClock;

import tv.danmaku.ijk.media.player.misc.ITrackInfo;
import tv.danmaku.ijk.media.player.misc.IjkTrackInfo;

public class IjkMediaPlayer implements IMediaPlayer {
    /** The stand-in plays every stream as this long (ms). */
    public static final long STAND_IN_DURATION_MS = 10 * 60 * 1000;

    private final IjkTrackInfo[] mTracks = {
            new IjkTrackInfo(ITrackInfo.MEDIA_TRACK_TYPE_VIDEO), new IjkTrackInfo(ITrackInfo.MEDIA_TRACK_TYPE_AUDIO)};
    private int mSelectedVideo = 0;
    private int mSelectedAudio = 1;
    private String mPath;
    private long mPosition;
    private long mPlayStartedAt = -1;

    public void setDataSource(String path) {
        mPath = path;
        mPosition = 0;
        mPlayStartedAt = -1;
    }

    public String getDataSource() {
        return mPath;
    }

    public void start() {
        if (mPlayStartedAt < 0) mPlayStartedAt = SystemClock.uptimeMillis();
    }

    public void pause() {
        mPosition = getCurrentPosition();
        mPlayStartedAt = -1;
    }

    public boolean isPlaying() {
        return mPlayStartedAt >= 0 && getCurrentPosition() < getDuration();
    }

    public void seekTo(long msec) {
        boolean playing = mPlayStartedAt >= 0;
        mPosition = Math.max(0, Math.min(msec, getDuration()));
        mPlayStartedAt = playing ? SystemClock.uptimeMillis() : -1;
    }

    @Override
    public long getCurrentPosition() {
        long pos = mPosition + (mPlayStartedAt < 0 ? 0 : SystemClock.uptimeMillis() - mPlayStartedAt);
        return Math.min(pos, getDuration());
    }

    /**
     * Every path lasts STAND_IN_DURATION_MS here, unlike ijkplayer, which reports the duration of
     * the media it opened.
     */
    @Override
    public long getDuration() {
        return mPath == null ? 0 : STAND_IN_DURATION_MS;
    }

    /**
     * There is always one video and one audio track here, whatever the path; ijkplayer lists the
     * tracks it finds in the media.
     */
    public IjkTrackInfo[] getTrackInfo() {
        return mTracks;
    }

    public int getSelectedTrack(int trackType) {
        return trackType == ITrackInfo.MEDIA_TRACK_TYPE_VIDEO ? mSelectedVideo
                : trackType == ITrackInfo.MEDIA_TRACK_TYPE_AUDIO ? mSelectedAudio : -1;
    }

    public void selectTrack(int track) {
        if (mTracks[track].getTrackType() == ITrackInfo.MEDIA_TRACK_TYPE_VIDEO) mSelectedVideo = track;
        else mSelectedAudio = track;
    }

    public void release() {
        mPath = null;
        mPlayStartedAt = -1;
        mPosition = 0;
    }

    public static void native_profileEnd() {
    }
}
