/*
 * Shows the connected box's IPTV apps in a three-column grid with pull-to-refresh, and routes each
 * tap to a channel detail screen or a sub-app list. initViews injects the presenter and adapter,
 * and initData wires the listeners and layout. Every refresh passes through lazyLoad, which loads
 * only while the no-support overlay is hidden. The overlay appears when no device is connected,
 * when the device has no app store address, or when the box reports program editing, and it blocks
 * touches on the list beneath it.
 */
package com.example.ucast.module.iptv;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.example.ucast.R;
import com.example.ucast.adapter.BaseListAdapter;
import com.example.ucast.adapter.GridListAdapter;
import com.example.ucast.api.DeviceManager;
import com.example.ucast.api.DvbBoxApi;
import com.example.ucast.api.bean.IPTVAppBean;
import com.example.ucast.component.IptvComponentImpl;
import com.example.ucast.module.IptvListModule;
import com.example.ucast.module.base.BaseFragment;
import com.example.ucast.util.Logger;

import java.util.List;

public class IPTVFragment extends BaseFragment<IPTVAppPresenter> implements
        SwipeRefreshLayout.OnRefreshListener, IPTVAppView {
    @BindView(R.id.iptv_root_view)
    View mRootView;
    @BindView(R.id.app_list)
    RecyclerView mAppRecyclerView;
    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.iptv_no_support_layout)
    FrameLayout mNoSupportLayout;
    @BindView(R.id.tv_dvb_info)
    TextView mDvbInfoTv;
    @BindView(R.id.tv_dvb_try)
    TextView mDvbTryTv;

    /**
     * Written by IPTVFragment_MembersInjector during the injection in initViews; package access
     * lets the injector set it.
     */
    GridListAdapter<IPTVAppBean> mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_iptv;
    }

    @Override
    public void onRefresh() {
        Logger.logFlagged(2147418112L, "onRefresh");
        // Passing true puts the presenter into its loading state, which disables pull-to-refresh
        // until a result or an error arrives.
        lazyLoad(true);
    }

    @Override
    protected void initViews() {
        IptvComponentImpl.builder()
                .setCoreComponent(getAppComponent())
                .setModule(new IptvListModule(this))
                .build()
                .inject(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // mNoSupportLayout is null until the views are bound; BaseFragment repeats a hint that
        // arrived before binding in onActivityCreated.
        if (isVisibleToUser && mNoSupportLayout != null) {
            // The overlay state is recomputed each time the page becomes visible. The overlay must
            // be hidden before onRefresh runs, because lazyLoad skips loading while it is visible.
            if (DvbBoxApi.device == null) {
                mNoSupportLayout.setVisibility(View.VISIBLE);
                mDvbInfoTv.setVisibility(View.VISIBLE);
                mDvbTryTv.setVisibility(View.GONE);

                mDvbInfoTv.setText("Please connect the device first");
            } else if (DvbBoxApi.appStoreAddress == null) {
                mNoSupportLayout.setVisibility(View.VISIBLE);
                mDvbInfoTv.setVisibility(View.VISIBLE);
                mDvbTryTv.setVisibility(View.GONE);
                mDvbInfoTv.setText("Current device does not support the IPTV");
            } else {
                mNoSupportLayout.setVisibility(View.GONE);
                onRefresh();
            }
        }
    }


    @OnClick(R.id.iptv_no_support_layout)
    public void onViewClicked(View view) {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mRefreshLayout.setOnRefreshListener(this);

        // The span count of 3 must match the position % 3 test in the item decoration below, or
        // the wide left spacing falls on the wrong column.
        mAppRecyclerView.setLayoutManager(mAdapter.createLayoutManager(getContext(), 3));
        mAdapter.setPageListener(new BaseListAdapter.PageListener() {
            @Override
            public void onRetry() {
                // Retry calls the presenter directly, so it does not pass through the overlay
                // check in lazyLoad.
                presenter.loadApps(true);
            }

            @Override
            public void onLoadMore() {

            }
        });
        mAdapter.setItemClickListener(new BaseListAdapter.ClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                IPTVAppBean itemData = mAdapter.getItem(position);
                Logger.logFlagged(2147418112L, "onItemClick itemData=>" + itemData);

                // An app without a sub list opens the channel detail for its id and name; an app
                // with one opens IPTVAppListActivity with the whole bean.
                if (itemData.getSubIptvList() == null) {
                    IPTVDetailActivity.start(getContext(), itemData.getId(), itemData.getName());
                } else {
                    IPTVAppListActivity.start(getContext(), itemData);
                }
            }
        });
        mAppRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            private int spacingLarge = mContext.getResources().getDimensionPixelSize(R.dimen.d48);
            private int spacingSmall = mContext.getResources().getDimensionPixelSize(R.dimen.d32);

            @Override
            public void getItemOffsets(Rect outRect,
                                       View view, RecyclerView parent, RecyclerView.State state) {
                // Positions 0, 3 and 6 get the large left inset, and every other position gets the
                // small one. All items get the large top inset and no right or bottom inset. A
                // view with no adapter position yields -1, whose remainder is -1, so it takes the
                // small inset.
                int position = parent.getChildAdapterPosition(view);

                // The first column of the three-column grid gets the wider left spacing
                if (position % 3 == 0) {
                    outRect.set(spacingLarge, spacingLarge, 0, 0);
                } else {
                    outRect.set(spacingSmall, spacingLarge, 0, 0);
                }
            }
        });

        mAppRecyclerView.setAdapter(mAdapter);
        // Swallow touches so the list below the overlay cannot be used
        mNoSupportLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    @Override
    protected void lazyLoad(boolean isRefresh) {
        // GONE is the only state that allows a load, so a visible overlay blocks refreshes until
        // setUserVisibleHint hides it.
        if (mNoSupportLayout.getVisibility() == View.GONE) {
            presenter.loadApps(isRefresh);
        }
    }

    @Override
    public void showApps(List<IPTVAppBean> apps) {
        mAdapter.updateItems(apps);
        mRefreshLayout.setRefreshing(false);
        mRefreshLayout.setEnabled(true);
    }

    @Override
    public void showLoading() {
        // Swiping stays off while loading; showApps and showError both turn it back on.
        mRefreshLayout.setRefreshing(false);
        mRefreshLayout.setEnabled(false);
        mAdapter.clearExtraItems();
    }

    @Override
    public void showError(String errorMsg) {
        mRefreshLayout.setRefreshing(false);
        mRefreshLayout.setEnabled(true);
        mAdapter.showError(errorMsg);

        // This toast depends only on the device state, so it can appear alongside one of the
        // message toasts below.
        if (DeviceManager.getDevice() == null) {
            Toast.makeText(getActivity(), "No connected device", Toast.LENGTH_SHORT).show();
        }
        // Messages are matched exactly. The editing-state reply shows the overlay with its try
        // text instead of the info text, which also makes lazyLoad skip loads. An unmatched
        // message gets only the adapter's error display.
        if ("{\"error_result\":\"STB is in the program editing state!\"}".equals(errorMsg)) {
            mNoSupportLayout.setVisibility(View.VISIBLE);
            mDvbTryTv.setVisibility(View.VISIBLE);
            mDvbInfoTv.setVisibility(View.GONE);
        } else if ("BUSY".equals(errorMsg)) {
            Toast.makeText(mContext, "Dvb box is busy, Try again later", Toast.LENGTH_SHORT).show();
        } else if ("OUTTIME".equals(errorMsg)) {
            Toast.makeText(mContext, "Request timed out, please try again", Toast.LENGTH_SHORT).show();
        } else if ("REDO".equals(errorMsg)) {
            Toast.makeText(mContext, "Dvb box error, Try again later", Toast.LENGTH_SHORT).show();
        } else if ("ERROR".equals(errorMsg)) {
            Toast.makeText(mContext, "Request failed, please try again", Toast.LENGTH_SHORT).show();
        }

    }
}
