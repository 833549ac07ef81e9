/*
 * Assigns DVBFragment's view fields from views found by id in the inflated layout. It also sends
 * clicks on the filter and search buttons to onViewClicked through debouncing listeners. unbind
 * undoes this: it nulls every bound field and detaches both listeners, then lets the base binding
 * clear its own state. Calling it a second time throws.
 */
package com.example.ucast.module.dvb;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.example.ucast.R;
import com.example.ucast.module.base.BaseFragment_ViewBinding;
import com.example.ucast.widget.FilterLayout;
import com.example.ucast.widget.SearchLayout;

public class DVBFragment_ViewBinding extends BaseFragment_ViewBinding {
    private DVBFragment target;

    private View searchButton;
    private View filterButton;

    public DVBFragment_ViewBinding(final DVBFragment target, View source) {
        super(target, source);
        this.target = target;

        // The findRequired methods throw if the id is missing or the view has the wrong type. The
        // description string names the field or method in that error.
        target.mRootView = Utils.findRequiredView(source, R.id.dvb_root_view, "field 'mRootView'");
        target.mFilterLayout = Utils.findRequiredViewAsType(source, R.id.filter_layout, "field 'mFilterLayout'", FilterLayout.class);
        target.mSearchLayout = Utils.findRequiredViewAsType(source, R.id.search_layout, "field 'mSearchLayout'", SearchLayout.class);
        target.mDvbTvBt = Utils.findRequiredViewAsType(source, R.id.dvb_tv_bt, "field 'mDvbTvBt'", TextView.class);
        target.mDvbRdBt = Utils.findRequiredViewAsType(source, R.id.dvb_rd_bt, "field 'mDvbRdBt'", TextView.class);
        target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
        target.mChannelRv = Utils.findRequiredViewAsType(source, R.id.channel_list, "field 'mChannelRv'", RecyclerView.class);
        target.mNoSupportLayout = Utils.findRequiredViewAsType(source, R.id.dvb_no_support_layout, "field 'mNoSupportLayout'", FrameLayout.class);
        target.mDvbInfoTv = Utils.findRequiredViewAsType(source, R.id.tv_dvb_info, "field 'mDvbInfoTv'", TextView.class);
        target.mDvbTryTv = Utils.findRequiredViewAsType(source, R.id.tv_dvb_try, "field 'mDvbTryTv'", TextView.class);
        View view = Utils.findRequiredView(source, R.id.filter_bt, "method 'onViewClicked'");
        // Kept only so unbind can detach its listener.
        filterButton = view;
        // DebouncingOnClickListener collapses rapid repeat taps into one call, so one quick double
        // tap cannot toggle the filter panel twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.search_bt, "method 'onViewClicked'");
        searchButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        DVBFragment target = this.target;
        // target is nulled on the first unbind, so a null here means bindings were already
        // cleared.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mRootView = null;
        target.mFilterLayout = null;
        target.mSearchLayout = null;
        target.mDvbTvBt = null;
        target.mDvbRdBt = null;
        target.mRefreshLayout = null;
        target.mChannelRv = null;
        target.mNoSupportLayout = null;
        target.mDvbInfoTv = null;
        target.mDvbTryTv = null;

        filterButton.setOnClickListener(null);
        filterButton = null;
        searchButton.setOnClickListener(null);
        searchButton = null;

        // The base class is unbound last, after this class has released its own fields and
        // listeners.
        super.unbind();
    }
}
