/*
 * Binds the four views IPTVDetailActivity needs: the group and channel RecyclerViews, the title
 * TextView and the back ImageView. Each is looked up by id in source and checked for its type.
 * unbind nulls all four, throws if the bindings were already cleared, and then lets the base class
 * release its own.
 */
package com.example.ucast.module.iptv;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.example.ucast.R;
import com.example.ucast.module.base.BaseActivity_ViewBinding;

public class IPTVDetailActivity_ViewBinding extends BaseActivity_ViewBinding {
  private IPTVDetailActivity target;

  @UiThread
  public IPTVDetailActivity_ViewBinding(IPTVDetailActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mGroupRv = Utils.findRequiredViewAsType(source, R.id.rl_column, "field 'mGroupRv'", RecyclerView.class);
    target.mChannelRv = Utils.findRequiredViewAsType(source, R.id.rl_program, "field 'mChannelRv'", RecyclerView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.top_title, "field 'tvTitle'", TextView.class);
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    IPTVDetailActivity target = this.target;
    // Clearing target first turns a second unbind into an IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGroupRv = null;
    target.mChannelRv = null;
    target.tvTitle = null;
    target.ivBack = null;

    super.unbind();
  }
}
