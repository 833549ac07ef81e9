/*
 * Binds VideoFragment's grid and refresh views to the inflated layout, following ButterKnife's
 * generated binding pattern. The base binding runs first, then each view is looked up by id and
 * type. unbind clears both fields before delegating to the base unbind.
 */
package com.example.ucast.module.file.video;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.internal.Utils;

import com.example.ucast.R;
import com.example.ucast.module.base.BaseFragment_ViewBinding;

public class VideoFragment_ViewBinding extends BaseFragment_ViewBinding {
    private VideoFragment target;

    public VideoFragment_ViewBinding(VideoFragment target, View source) {
        super(target, source);
        this.target = target;
        // Throws when the id is missing or the view has the wrong type; the message names the
        // field.
        target.videoRecyView = Utils.findRequiredViewAsType(source, R.id.video_recy_view, "field 'videoRecyView'", RecyclerView.class);
        target.videoSrl = Utils.findRequiredViewAsType(source, R.id.video_srl, "field 'videoSrl'", SwipeRefreshLayout.class);
    }

    @Override
    public void unbind() {
        VideoFragment target = this.target;
        if (target == null) {
            // Unbinding twice fails fast here instead of passing silently.
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.videoRecyView = null;
            target.videoSrl = null;
            super.unbind();
        }
    }
}
