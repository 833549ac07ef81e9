// Stand-in for ijkplayer's tv.danmaku.ijk.media.player.misc.IjkTrackInfo: a track of a given type.
package tv.danmaku.ijk.media.player.misc;

public class IjkTrackInfo implements ITrackInfo {
    private final int mTrackType;

    public IjkTrackInfo(int trackType) {
        mTrackType = trackType;
    }

    @Override
    public int getTrackType() {
        return mTrackType;
    }

    @Override
    public String toString() {
        return "IjkTrackInfo{type=" + mTrackType + "}";
    }
}
