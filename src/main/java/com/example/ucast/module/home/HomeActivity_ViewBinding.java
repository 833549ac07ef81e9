/*
 * Wires HomeActivity's views: the constructor finds the view pager and the six tab buttons in
 * source, stores the pager in mViewPager and sends every button click to onViewClicked. Each
 * button is also kept in its own field so that unbind can detach its listener and drop the
 * reference. unbind can succeed only once; a second call throws.
 */
package com.example.ucast.module.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.example.ucast.R;
import com.example.ucast.module.base.BaseActivity_ViewBinding;
import com.example.ucast.widget.CustomViewPager;

public class HomeActivity_ViewBinding extends BaseActivity_ViewBinding {
  private HomeActivity target;

  /**
   * These button references are held only so that unbind can clear their click listeners.
   */
  private View deviceView;

  private View websiteView;

  private View fileView;

  private View dvbView;

  private View iptvView;

  private View remoteView;

  @UiThread
  public HomeActivity_ViewBinding(final HomeActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredViewAsType throws, naming the field, if the id is missing from the layout or the
    // view is not a CustomViewPager.
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", CustomViewPager.class);
    view = Utils.findRequiredView(source, R.id.device_bt, "method 'onViewClicked'");
    deviceView = view;
    // DebouncingOnClickListener ignores further clicks until its posted re-enable runs, so rapid
    // taps don't call onViewClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.website_bt, "method 'onViewClicked'");
    websiteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.file_bt, "method 'onViewClicked'");
    fileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.dvb_bt, "method 'onViewClicked'");
    dvbView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iptv_bt, "method 'onViewClicked'");
    iptvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.remote_bt, "method 'onViewClicked'");
    remoteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeActivity target = this.target;
    // Nulling target before anything else is what makes a second unbind fail.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;

    deviceView.setOnClickListener(null);
    deviceView = null;
    websiteView.setOnClickListener(null);
    websiteView = null;
    fileView.setOnClickListener(null);
    fileView = null;
    dvbView.setOnClickListener(null);
    dvbView = null;
    iptvView.setOnClickListener(null);
    iptvView = null;
    remoteView.setOnClickListener(null);
    remoteView = null;

    // The base class releases its own bindings after this class's fields are cleared.
    super.unbind();
  }
}
