/*
 * Binds DVBPlayActivity's seven view fields to views found by id inside the source view, after the
 * base binding has run. Each lookup is required and checked by type, so a missing id or a view of
 * another class fails in the constructor. unbind clears the fields and then runs the base unbind,
 * and it may succeed only once.
 */
package com.example.ucast.module.dvb;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.example.ucast.R;
import com.example.ucast.module.base.BaseActivity_ViewBinding;

import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;

public class DVBPlayActivity_ViewBinding extends BaseActivity_ViewBinding {
  private DVBPlayActivity target;

  public DVBPlayActivity_ViewBinding(DVBPlayActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mVideoView = Utils.findRequiredViewAsType(source, R.id.ijkvideo_view, "field 'mVideoView'", IjkVideoView.class);
    target.mTvChannelName = Utils.findRequiredViewAsType(source, R.id.tv_channel_name, "field 'mTvChannelName'", TextView.class);
    target.mTvScale = Utils.findRequiredViewAsType(source, R.id.tv_scale, "field 'mTvScale'", TextView.class);
    target.mTvBackPress = Utils.findRequiredViewAsType(source, R.id.tv_back_press, "field 'mTvBackPress'", TextView.class);
    target.mRadioView = Utils.findRequiredViewAsType(source, R.id.radio_view, "field 'mRadioView'", ImageView.class);
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'mLoadingView'", ImageView.class);
    target.mInfobarLayout = Utils.findRequiredViewAsType(source, R.id.infobar_layout, "field 'mInfobarLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    DVBPlayActivity target = this.target;
    // A second unbind finds the target already cleared and throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, so a later unbind call is caught by the check above.
    this.target = null;

    target.mVideoView = null;
    target.mTvChannelName = null;
    target.mTvScale = null;
    target.mTvBackPress = null;
    target.mRadioView = null;
    target.mLoadingView = null;
    target.mInfobarLayout = null;

    // The base fields are cleared last, after this class's own fields.
    super.unbind();
  }
}
