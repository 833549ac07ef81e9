/*
 * Binds IPTVFragment's views from the inflated layout into its package-visible fields, sends
 * clicks on the no-support overlay to onViewClicked, and undoes both in unbind.
 */
package com.example.ucast.module.iptv;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.example.ucast.R;
import com.example.ucast.module.base.BaseFragment_ViewBinding;

public class IPTVFragment_ViewBinding extends BaseFragment_ViewBinding {
  private IPTVFragment fragment;

  /**
   * Kept so that unbind can still detach the click listener after the fragment's own field has
   * been cleared.
   */
  private View noSupportView;

  public IPTVFragment_ViewBinding(final IPTVFragment fragment, View source) {
    super(fragment, source);
    this.fragment = fragment;

    // Each required lookup throws if the id is missing from the layout or the view has another
    // type, so dropping or retyping one of these ids fails at binding time.
    fragment.mRootView = Utils.findRequiredView(source, R.id.iptv_root_view, "field 'mRootView'");
    fragment.mAppRecyclerView = Utils.findRequiredViewAsType(source, R.id.app_list, "field 'mAppRecyclerView'", RecyclerView.class);
    fragment.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    View view = Utils.findRequiredView(source, R.id.iptv_no_support_layout, "field 'mNoSupportLayout' and method 'onViewClicked'");
    fragment.mNoSupportLayout = Utils.castView(view, R.id.iptv_no_support_layout, "field 'mNoSupportLayout'", FrameLayout.class);
    noSupportView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        fragment.onViewClicked(v);
      }
    });
    fragment.mDvbInfoTv = Utils.findRequiredViewAsType(source, R.id.tv_dvb_info, "field 'mDvbInfoTv'", TextView.class);
    fragment.mDvbTryTv = Utils.findRequiredViewAsType(source, R.id.tv_dvb_try, "field 'mDvbTryTv'", TextView.class);
  }

  @Override
  public void unbind() {
    IPTVFragment fragment = this.fragment;
    if (fragment == null) {
      // The first unbind nulls this.fragment, so a second call throws.
      throw new IllegalStateException("Bindings already cleared.");
    }

    this.fragment = null;

    fragment.mRootView = null;
    fragment.mAppRecyclerView = null;
    fragment.mRefreshLayout = null;
    // Nulling mNoSupportLayout makes the null check in setUserVisibleHint skip the overlay logic
    // once the views are unbound.
    fragment.mNoSupportLayout = null;
    fragment.mDvbInfoTv = null;
    fragment.mDvbTryTv = null;

    noSupportView.setOnClickListener(null);
    noSupportView = null;

    super.unbind();
  }
}
