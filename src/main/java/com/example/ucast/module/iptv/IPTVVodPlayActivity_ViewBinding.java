/*
 * Looks up ten views of the playback screen by id and assigns them to IPTVVodPlayActivity's
 * fields, then clears them all in unbind.
 */
package com.example.ucast.module.iptv;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.example.ucast.R;
import com.example.ucast.module.base.BaseActivity_ViewBinding;

import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;

public class IPTVVodPlayActivity_ViewBinding extends BaseActivity_ViewBinding {
    private IPTVVodPlayActivity target;

    public IPTVVodPlayActivity_ViewBinding(IPTVVodPlayActivity target, View source) {
        // The base binding runs before the lookups below, and unbind calls super last, so base
        // bindings are set first and cleared last.
        super(target, source);

        this.target = target;

        // Each lookup throws if its id is missing from the layout or the view found is not of the
        // given class, so the activity's field types must agree with the layout. The description
        // string names the field in that error.
        target.mTvChannel = Utils.findRequiredViewAsType(source, R.id.tv_channel_name, "field 'mTvChannel'", TextView.class);
        target.mVideoView = Utils.findRequiredViewAsType(source, R.id.ijkvideo_view, "field 'mVideoView'", IjkVideoView.class);
        target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'mLoadingView'", ImageView.class);
        target.mInfoBarLayout = Utils.findRequiredViewAsType(source, R.id.infobar_layout, "field 'mInfoBarLayout'", RelativeLayout.class);
        target.sb_progress = Utils.findRequiredViewAsType(source, R.id.sb_progress, "field 'sb_progress'", SeekBar.class);
        target.tv_play_time = Utils.findRequiredViewAsType(source, R.id.tv_play_time, "field 'tv_play_time'", TextView.class);
        target.tv_total_time = Utils.findRequiredViewAsType(source, R.id.tv_total_time, "field 'tv_total_time'", TextView.class);
        target.mTvBackPress = Utils.findRequiredViewAsType(source, R.id.tv_back_press, "field 'mTvBackPress'", TextView.class);
        target.mTvScale = Utils.findRequiredViewAsType(source, R.id.tv_scale, "field 'mTvScale'", TextView.class);
        target.iv_play_pause = Utils.findRequiredViewAsType(source, R.id.iv_play_pause, "field 'iv_play_pause'", ImageView.class);
    }

    @Override
    public void unbind() {
        IPTVVodPlayActivity target = this.target;
        // target also serves as the bound flag: nulling it makes a repeat unbind throw instead of
        // clearing the fields twice.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        target.mTvChannel = null;
        target.mVideoView = null;
        target.mLoadingView = null;
        target.mInfoBarLayout = null;
        target.sb_progress = null;
        target.tv_play_time = null;
        target.tv_total_time = null;
        target.mTvBackPress = null;
        target.mTvScale = null;
        target.iv_play_pause = null;

        super.unbind();
    }
}
