/*
 * Binds MusicFragment's list and refresh views to the inflated layout, following ButterKnife's
 * generated binding pattern. The base binding runs first, then each view is looked up by id and
 * type. unbind clears both fields before calling the base unbind.
 */
package com.example.ucast.module.file.music;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.internal.Utils;

import com.example.ucast.R;
import com.example.ucast.module.base.BaseFragment_ViewBinding;

public class MusicFragment_ViewBinding extends BaseFragment_ViewBinding {
    private MusicFragment target;

    public MusicFragment_ViewBinding(MusicFragment target, View source) {
        super(target, source);
        this.target = target;
        // Throws when the id is absent or the view is of another type, naming the field.
        target.musicRecyView = Utils.findRequiredViewAsType(source, R.id.music_recy_view, "field 'musicRecyView'", RecyclerView.class);
        target.musicSrl = Utils.findRequiredViewAsType(source, R.id.music_srl, "field 'musicSrl'", SwipeRefreshLayout.class);
    }

    @Override
    public void unbind() {
        MusicFragment target = this.target;
        if (target == null) {
            // A second unbind fails fast here instead of passing silently.
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.musicRecyView = null;
            target.musicSrl = null;
            super.unbind();
        }
    }
}
