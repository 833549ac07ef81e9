/*
 * Binds and clears the optional empty_layout view on a BaseActivity.
 */
package com.example.ucast.module.base;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.example.ucast.R;
import com.example.ucast.widget.EmptyLayout;

public class BaseActivity_ViewBinding implements Unbinder {
  private BaseActivity target;

  public BaseActivity_ViewBinding(BaseActivity target, View source) {
    this.target = target;

    // Optional lookup: the field becomes null rather than throwing when the layout has no view
    // with that id.
    target.mEmptyLayout = Utils.findOptionalViewAsType(source, R.id.empty_layout, "field 'mEmptyLayout'", EmptyLayout.class);
  }

  @Override
  public void unbind() {
    BaseActivity target = this.target;
    // A second unbind throws, because the target reference was already dropped.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEmptyLayout = null;
  }
}
