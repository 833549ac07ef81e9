/*
 * Looks up the details screen's pager and title views and assigns them to its fields, and routes
 * clicks on both the exit and push buttons to onViewClicked. unbind reverses every step.
 */
package com.example.ucast.module.file.details;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.example.ucast.R;
import com.example.ucast.module.base.BaseActivity_ViewBinding;

public class MediaDetailsActivity_ViewBinding extends BaseActivity_ViewBinding {
    /**
     * Set to null by unbind, so a second unbind finds null and throws.
     */
    private MediaDetailsActivity target;

    private View webExitView;
    private View imageFabView;

    public MediaDetailsActivity_ViewBinding(MediaDetailsActivity target, View source) {
        super(target, source);

        this.target = target;

        target.iamgeEnlargePager = Utils.findRequiredViewAsType(source, R.id.iamge_enlarge_pager, "field 'iamgeEnlargePager'", ViewPager.class);
        target.webName = Utils.findRequiredViewAsType(source, R.id.web_name, "field 'webName'", TextView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.web_exit, "method 'onViewClicked'");
        webExitView = view;
        // Butter Knife's debouncing listener ignores a click that follows another too quickly, so
        // a double tap does not start two pushes.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }

        });
        view = Utils.findRequiredView(source, R.id.image_fab, "method 'onViewClicked'");
        imageFabView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }

        });
    }

    @Override
    public void unbind() {
        MediaDetailsActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.iamgeEnlargePager = null;
        target.webName = null;

        // Clearing the listeners stops the button views from keeping the released activity
        // reachable.
        webExitView.setOnClickListener(null);
        webExitView = null;
        imageFabView.setOnClickListener(null);
        imageFabView = null;
        super.unbind();
    }

}
