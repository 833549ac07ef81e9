/*
 * Binds and clears the optional empty_layout view on a BaseDialogFragment.
 */
package com.example.ucast.module.base;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.example.ucast.R;
import com.example.ucast.widget.EmptyLayout;

public class BaseDialogFragment_ViewBinding implements Unbinder {
  private BaseDialogFragment target;

  public BaseDialogFragment_ViewBinding(BaseDialogFragment target, View source) {
    this.target = target;

    // The optional lookup leaves mEmptyLayout null when the layout has no such id, which the
    // fragment's null checks expect.
    target.mEmptyLayout = Utils.findOptionalViewAsType(source, R.id.empty_layout, "field 'mEmptyLayout'", EmptyLayout.class);
  }

  @Override
  public void unbind() {
    BaseDialogFragment target = this.target;
    // Guards against a double unbind, since the target is dropped on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEmptyLayout = null;
  }
}
