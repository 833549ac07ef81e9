/*
 * Finds the image grid's RecyclerView and SwipeRefreshLayout in the inflated view and assigns them
 * to the fragment's fields, and unbind sets those fields back to null.
 */
package com.example.ucast.module.file.image;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.internal.Utils;

import com.example.ucast.R;
import com.example.ucast.module.base.BaseFragment_ViewBinding;

public class ImageFragment_ViewBinding extends BaseFragment_ViewBinding {
    private ImageFragment target;

    public ImageFragment_ViewBinding(ImageFragment target, View source) {
        super(target, source);

        this.target = target;

        target.imageRecyView = Utils.findRequiredViewAsType(source, R.id.image_recy_view, "field 'imageRecyView'", RecyclerView.class);
        target.imageSrl = Utils.findRequiredViewAsType(source, R.id.image_srl, "field 'imageSrl'", SwipeRefreshLayout.class);
    }

    @Override
    public void unbind() {
        ImageFragment target = this.target;
        // target is cleared on the first unbind, so a second call fails loudly instead of doing
        // nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.imageRecyView = null;
        target.imageSrl = null;
        super.unbind();
    }
}
