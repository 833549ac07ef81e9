/*
 * Binds FileMainFragment's two annotated view fields to views in the inflated layout, following
 * ButterKnife's generated binding pattern. The base binding runs first, then each view is looked
 * up by id and type. unbind clears this class's fields before handing over to the base unbind.
 */
package com.example.ucast.module.file.main;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.internal.Utils;

import com.example.ucast.R;
import com.example.ucast.module.base.BaseFragment_ViewBinding;

public class FileMainFragment_ViewBinding extends BaseFragment_ViewBinding {
    private FileMainFragment target;

    public FileMainFragment_ViewBinding(FileMainFragment target, View source) {
        super(target, source);
        this.target = target;
        // Throws if the id is missing or the view has another type, and names the field in the
        // message.
        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
        target.filePager = Utils.findRequiredViewAsType(source, R.id.file_pager, "field 'filePager'", ViewPager.class);
    }

    @Override
    public void unbind() {
        FileMainFragment target = this.target;
        // A second unbind fails fast here instead of passing silently.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.tabLayout = null;
            target.filePager = null;
            super.unbind();
        }
    }
}
