/*
 * Binds and clears the optional empty_layout view on a BaseFragment.
 */
package com.example.ucast.module.base;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.example.ucast.R;
import com.example.ucast.widget.EmptyLayout;

public class BaseFragment_ViewBinding implements Unbinder {
  private BaseFragment target;

  public BaseFragment_ViewBinding(BaseFragment target, View source) {
    this.target = target;

    // Leaves the field null instead of throwing when the layout has no empty_layout, which the
    // fragment's null checks handle.
    target.mEmptyLayout = Utils.findOptionalViewAsType(source, R.id.empty_layout, "field 'mEmptyLayout'", EmptyLayout.class);
  }

  @Override
  public void unbind() {
    BaseFragment target = this.target;
    // A second unbind throws, because the target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEmptyLayout = null;
  }
}
