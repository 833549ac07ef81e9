/*
 * Connects WebPlayActivity's view fields and its click handler to the views of a layout. The
 * constructor looks up the push button, the name text and the content frame, and routes clicks on
 * the push button and the exit view to target.onViewClicked. The two clickable views are kept in
 * fields so unbind can later detach their listeners and clear the activity's fields. unbind may
 * run only once per binding.
 */
package com.example.ucast.module.website;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.example.ucast.R;
import com.example.ucast.module.base.BaseActivity_ViewBinding;

public class WebPlayActivity_ViewBinding extends BaseActivity_ViewBinding {
  private WebPlayActivity target;

  private View view2131230949;

  private View view2131230950;

  @UiThread
  public WebPlayActivity_ViewBinding(WebPlayActivity target) {
    // With no source given, views are looked up from the window's decor view, so the activity's
    // content must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WebPlayActivity_ViewBinding(final WebPlayActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredView throws when the id is absent; the description string names the field and
    // method in that error message.
    view = Utils.findRequiredView(source, R.id.push_fab, "field 'mPushFab' and method 'onViewClicked'");
    target.mPushFab = Utils.castView(view, R.id.push_fab, "field 'mPushFab'", FloatingActionButton.class);
    // Kept so that unbind can remove this view's listener.
    view2131230949 = view;
    // A debouncing listener ignores a click that follows another in quick succession, so one
    // double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mWebName = Utils.findRequiredViewAsType(source, R.id.web_name, "field 'mWebName'", TextView.class);
    target.mWebContentLayout = Utils.findRequiredViewAsType(source, R.id.web_content_layout, "field 'mWebContentLayout'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.web_exit, "method 'onViewClicked'");
    view2131230950 = view;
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
    WebPlayActivity target = this.target;
    // A second unbind fails here instead of working on bindings that are already gone.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPushFab = null;
    target.mWebName = null;
    target.mWebContentLayout = null;

    view2131230949.setOnClickListener(null);
    view2131230949 = null;
    view2131230950.setOnClickListener(null);
    view2131230950 = null;

    // The base class clears its own bindings last, after this class's.
    super.unbind();
  }
}
