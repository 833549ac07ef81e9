/*
 * Shows the connected box's DVB channel list and hands every user action to the injected
 * presenter, which answers through the DvbView methods implemented here. Each time the page
 * becomes visible, it either shows a blocking overlay with a message or refreshes channels through
 * lazyLoad. Loaded channels fill the adapter, and errors go to the adapter's error row or reopen
 * the overlay with a retry button. Playing goes from presenter.playChannel to notifyPlayStateUrl,
 * which either opens ChannelDialog to confirm a tune or launches the player. The tune result
 * returns through notifyPlayState, and favorite toggles from the list and the search panel report
 * back through ChannelFavoriteCallback.
 */
package com.example.ucast.module.dvb;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import io.reactivex.disposables.Disposable;

import com.example.ucast.LocalApplication;
import com.example.ucast.R;
import com.example.ucast.adapter.BaseListAdapter;
import com.example.ucast.adapter.BaseViewHolder;
import com.example.ucast.adapter.ChannelAdapter;
import com.example.ucast.adapter.ListDividerDecoration;
import com.example.ucast.api.DeviceManager;
import com.example.ucast.api.DvbBoxApi;
import com.example.ucast.api.bean.ChannelBean;
import com.example.ucast.api.bean.HandleBean;
import com.example.ucast.component.DvbFragmentComponentImpl;
import com.example.ucast.module.DvbModule;
import com.example.ucast.module.base.BaseFragment;
import com.example.ucast.util.Logger;
import com.example.ucast.widget.FilterLayout;
import com.example.ucast.widget.SearchLayout;

import java.util.List;
import java.util.Map;

public class DVBFragment extends BaseFragment<DvbPresenter> implements SwipeRefreshLayout.OnRefreshListener, DvbView {

    @BindView(R.id.dvb_root_view)
    View mRootView;
    @BindView(R.id.filter_layout)
    FilterLayout mFilterLayout;
    @BindView(R.id.search_layout)
    SearchLayout mSearchLayout;

    @BindView(R.id.dvb_tv_bt)
    TextView mDvbTvBt;
    @BindView(R.id.dvb_rd_bt)
    TextView mDvbRdBt;

    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.channel_list)
    RecyclerView mChannelRv;


    @BindView(R.id.dvb_no_support_layout)
    FrameLayout mNoSupportLayout;
    @BindView(R.id.tv_dvb_info)
    TextView mDvbInfoTv;
    @BindView(R.id.tv_dvb_try)
    TextView mDvbTryTv;


    /**
     * Never assigned in this class, yet initChannelList dereferences it, so it must already be set
     * when initData runs.
     */
    ChannelAdapter channelAdapter;
    ChannelDialog channelDialog;

    /**
     * A tap on the tab that is already selected returns early, so it never triggers a reload. The
     * selection flags change at once; showTvChannels and showRadioChannels set them again when the
     * data arrives.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.isSelected()) {
                return;
            }
            if (v == mDvbTvBt) {
                mDvbTvBt.setSelected(true);
                mDvbRdBt.setSelected(false);
                presenter.switchToTv();
            } else {
                mDvbTvBt.setSelected(false);
                mDvbRdBt.setSelected(true);
                presenter.switchToRadio();
            }

        }
    };


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_dev;
    }

    @Override
    protected void initViews() {
        // Builds the component with a DvbModule that wraps this fragment as its view, then injects
        // this fragment's dependencies, including the presenter the listeners call.
        DvbFragmentComponentImpl.builder()
                .setCoreComponent(getAppComponent())
                .setModule(new DvbModule(this))
                .build()
                .inject(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        initChannelList();
        initFilter();
        initSearch();

        // Created once per fragment and reused for every channel that needs confirmation;
        // showChannel swaps in the channel each time.
        channelDialog = new ChannelDialog(getContext());

        mDvbTvBt.setOnClickListener(tabClickListener);
        mDvbRdBt.setOnClickListener(tabClickListener);
        // The overlay must be hidden first, because lazyLoad only requests channels while it is
        // GONE.
        mDvbTryTv.setOnClickListener(v -> {
            mNoSupportLayout.setVisibility(View.GONE);
            lazyLoad(true);
        });
        // Swallow touches so the content underneath the overlay stays inert
        mNoSupportLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Re-checked every time the page becomes visible. A missing device and a missing DVB address
     * get different messages. Both hide the retry button, which is only offered for the
     * editing-state error in showError. A hint that comes before the views are bound is skipped
     * here; BaseFragment replays it in onActivityCreated.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && mNoSupportLayout != null) {
            if (DvbBoxApi.device == null) {
                mNoSupportLayout.setVisibility(View.VISIBLE);
                mDvbInfoTv.setVisibility(View.VISIBLE);
                mDvbTryTv.setVisibility(View.GONE);
                mDvbInfoTv.setText("Please connect the device first");
            } else if (DvbBoxApi.dvbAddress == null) {
                mNoSupportLayout.setVisibility(View.VISIBLE);
                mDvbInfoTv.setVisibility(View.VISIBLE);
                mDvbTryTv.setVisibility(View.GONE);
                mDvbInfoTv.setText("Current device does not support the DVB");
            } else {
                mNoSupportLayout.setVisibility(View.GONE);
                lazyLoad(false);
            }
        }
    }

    @Override
    protected void lazyLoad(boolean isFromUser) {
        // Whenever the overlay is visible (no device, no DVB support, or the editing-state error),
        // nothing is requested. isFromUser is true for swipe, retry and the overlay button, and
        // false for the automatic load from setUserVisibleHint.
        if (mNoSupportLayout.getVisibility() == View.GONE) {
            presenter.refreshChannels(isFromUser);
        }
    }

    private void initChannelList() {
        // Swipe-to-refresh stays off until a channel list arrives; showTvChannels and
        // showRadioChannels turn it on, and showLoading turns it off again.
        mRefreshLayout.setEnabled(false);
        mRefreshLayout.setOnRefreshListener(this);

        mChannelRv.setLayoutManager(new LinearLayoutManager(getContext()));
        mChannelRv.addItemDecoration(new ListDividerDecoration(getContext(), LinearLayoutManager.VERTICAL,
                R.drawable.channel_item_decoration, false));
        mChannelRv.setAdapter(channelAdapter);

        // The adapter's retry row reloads as a user action; load-more requests do nothing.
        channelAdapter.setPageListener(new BaseListAdapter.PageListener() {
            @Override
            public void onRetry() {
                lazyLoad(true);
            }

            @Override
            public void onLoadMore() {
            }
        });
        channelAdapter.setItemClickListener(new BaseListAdapter.ClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The device is checked at click time, since it may have disconnected after the
                // list loaded.
                if (DeviceManager.getDevice() == null) {
                    Toast.makeText(getActivity(), "No connected device", Toast.LENGTH_SHORT).show();
                } else {
                    ChannelBean channel = channelAdapter.getItem(position);
                    presenter.playChannel(channel);
                }
            }
        });
        channelAdapter.setFavListener(new ChannelAdapter.FavoriteListener() {
            @Override
            public void onFavClick(BaseViewHolder<ChannelBean> holder, boolean isFav) {
                // The callback captures the holder and the item it showed at click time; see
                // ChannelFavoriteCallback.
                presenter.setFavorite(holder.item, isFav, new ChannelFavoriteCallback(holder, isFav));
            }
        });
    }

    private void initFilter() {
        mFilterLayout.setFilterSearch(new FilterLayout.OnFilterSearchListener() {
            @Override
            public void onFilterSearch(int groupHandle, List<Integer> subSelections) {
                // The panel closes before filtering starts; the filtered list arrives through the
                // show*Channels methods.
                mFilterLayout.setVisibility(View.GONE);
                presenter.filterByChildren(groupHandle, subSelections);
            }
        });
    }

    private void initSearch() {
        mSearchLayout.setSearchPresenter(new SearchLayout.SearchPresenter() {
            @Override
            public void search(String keyword) {
                presenter.searchChannels(keyword);
            }

            @Override
            public void playChannel(ChannelBean channel) {
                presenter.playChannel(channel);
            }

            @Override
            public void updateChannel(ChannelBean channel, boolean fav, ChannelFavoriteCallback favoriteCallback) {
                // The search panel supplies its own callback for its rows, so results update its
                // holders rather than the main list's.
                presenter.setFavorite(channel, fav, favoriteCallback);
            }
        });
    }

    @Override
    public void showSearchResult(List<ChannelBean> result) {
        mSearchLayout.setChannels(result);
    }

    /**
     * Returns true when the back press was used to close a panel. The filter panel is checked
     * first, so back closes it before the search panel.
     */
    public boolean handleBackPressed() {
        if (mFilterLayout.getVisibility() == View.VISIBLE) {
            mFilterLayout.setVisibility(View.GONE);
            return true;
        }
        if (mSearchLayout.getVisibility() == View.VISIBLE) {
            mSearchLayout.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    @OnClick({R.id.filter_bt, R.id.search_bt})
    public void onViewClicked(View view) {
        if (DeviceManager.getDevice() == null) {
            Toast.makeText(getActivity(), "No connected device", Toast.LENGTH_SHORT).show();
        } else {
            switch (view.getId()) {
                case R.id.filter_bt:
                    // The filter button toggles the panel. Opening it goes through
                    // presenter.showGroups, which makes the panel visible in showSubMenu once the
                    // menu data is loaded.
                    if (mFilterLayout.getVisibility() == View.VISIBLE) {
                        mFilterLayout.setVisibility(View.GONE);
                    } else {
                        presenter.showGroups();
                    }
                    break;
                case R.id.search_bt:
                    mSearchLayout.setVisibility(View.VISIBLE);
                    break;
            }
        }

    }

    @Override
    public void onRefresh() {
        lazyLoad(true);
    }

    @Override
    public void showTvChannels(List<ChannelBean> channels) {
        mDvbTvBt.setSelected(true);
        mDvbRdBt.setSelected(false);
        mRefreshLayout.setEnabled(true);
        // A null or empty list shows the adapter's empty state instead of an empty update.
        if (channels == null || channels.isEmpty()) {
            channelAdapter.showEmpty();
        } else {
            channelAdapter.updateItems(channels);
        }
    }

    @Override
    public void showRadioChannels(List<ChannelBean> channels) {
        mDvbTvBt.setSelected(false);
        mDvbRdBt.setSelected(true);
        mRefreshLayout.setEnabled(true);
        if (channels == null || channels.isEmpty()) {
            channelAdapter.showEmpty();
        } else {
            channelAdapter.updateItems(channels);
        }
    }

    @Override
    public void showSubMenu(List<HandleBean> groupMenu, SparseArray<Map<String, List<HandleBean>>> childMenu) {
        mFilterLayout.setData(groupMenu, childMenu);
        mFilterLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLoading() {
        // Stops any swipe spinner and disables swiping while the load runs. Also clears the
        // adapter's extra items before new results arrive.
        mRefreshLayout.setRefreshing(false);
        mRefreshLayout.setEnabled(false);
        channelAdapter.clearExtraItems();
    }

    @Override
    public void showError(String error) {
        // The toast does not return, so the error is still handled below.
        if (DeviceManager.getDevice() == null) {
            Toast.makeText(getActivity(), "No connected device", Toast.LENGTH_SHORT).show();
        }
        // The whole raw JSON text must match exactly; any other text goes to the adapter's error
        // row. This state shows the retry button and hides the info text, the reverse of
        // setUserVisibleHint's overlay.
        if ("{\"error_result\":\"STB is in the program editing state!\"}".equals(error)) {
            mNoSupportLayout.setVisibility(View.VISIBLE);
            mDvbTryTv.setVisibility(View.VISIBLE);
            mDvbInfoTv.setVisibility(View.GONE);
            return;
        }
        channelAdapter.showError(error);
    }

    @Override
    public void updateProHandle(int proHandle, int tp) {
        // Marks the row matching proHandle and tp. notifyDataSetChanged redraws every row, so the
        // previous selection is cleared as well.
        channelAdapter.setSelection(proHandle, tp);
        channelAdapter.notifyDataSetChanged();
        Logger.logFlagged(2147418112L, "updateHandle ChannelAdapter.notifyDataSetChanged");
    }

    @Override
    public void notifyPlayStateUrl(int status, ChannelBean channel, String url) {
        // Status 1 opens the confirmation dialog, 2 shows a failure toast, and 3 saves history and
        // opens the player with url. Any other value is ignored. The last launch argument is true
        // whenever the channel's service type is not 1.
        switch (status) {
            case 1:
                channelDialog.showChannel(channel);
                break;
            case 2:
                Toast.makeText(getContext(), "request play fail", Toast.LENGTH_SHORT).show();
                break;
            case 3:
                presenter.saveHistory(channel);
                DVBPlayActivity.launch(getContext(), url, channel.getName(), channel.getServiceType() != 1);
                break;
        }
    }

    @Override
    public void notifyPlayState(int status, ChannelBean channel) {
        // Results that arrive after the dialog was dismissed are dropped; dismissing also disposes
        // the pending request. On success, the channel is played again, so the flow returns
        // through notifyPlayStateUrl.
        if (channelDialog.isShowing()) {
            if (status == 1) {
                Toast.makeText(getContext(), "request switch success", Toast.LENGTH_SHORT).show();
                presenter.playChannel(channel);
            } else {
                Toast.makeText(getContext(), "request switch fail", Toast.LENGTH_SHORT).show();
            }
            channelDialog.dismiss();
        }
    }


    /**
     * Full-screen confirmation before tuning, with two states: idle, showing the buttons, and
     * loading, showing the animated spinner while presenter.tuneChannel runs. Dismissing always
     * returns it to idle.
     */
    private class ChannelDialog extends Dialog {
        private ChannelBean channel;
        /**
         * Uptime of the last back press made during loading; used only by onBackPressed.
         */
        private long lastBackPressTime;

        /**
         * The pending tune request, disposed on dismiss so that closing the dialog cancels it.
         */
        private Disposable disposable;

        private ImageView loadingView;
        private View cancelButton;
        private View confirmButton;

        public ChannelDialog(Context context) {
            super(context, R.style.Dialog_Fullscreen);
            setContentView(R.layout.dialog_dvb_channel);

            initDialogViews();

            setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Resets to idle so the next showChannel starts with the buttons visible and
                    // no running animation.
                    cancelButton.setVisibility(View.VISIBLE);
                    confirmButton.setVisibility(View.VISIBLE);
                    if (disposable != null && !disposable.isDisposed()) {
                        disposable.dispose();
                    }
                    if (loadingView.getVisibility() == View.VISIBLE) {
                        ((AnimationDrawable) loadingView.getBackground()).stop();
                        loadingView.setVisibility(View.GONE);
                    }
                }
            });
        }


        /**
         * The stored channel is what the confirm button tunes.
         */
        public void showChannel(ChannelBean channel) {
            this.channel = channel;
            show();
        }

        @Override
        public void onBackPressed() {
            // While a switch is in progress, a second back press within 1.5s is needed to close
            if (loadingView.getVisibility() == View.VISIBLE) {
                long now = SystemClock.uptimeMillis();
                // Example: a press at 10000 ms only records the time. The next press at 11200 ms
                // is 1200 ms later, under 1500, so it closes the dialog. A press at 12000 ms
                // instead (2000 ms later) would only record the time again.
                if (now - lastBackPressTime < 1500) {
                    super.onBackPressed();
                }
                lastBackPressTime = now;
            } else {
                super.onBackPressed();
            }
        }

        private void initDialogViews() {
            loadingView = findViewById(R.id.loading_view);

            cancelButton = findViewById(R.id.bt_cancel);
            cancelButton.setOnClickListener((v) -> {
                // Cancel is ignored while loading; only a double back press can close the dialog
                // then.
                if (loadingView.getVisibility() == View.GONE) {
                    dismiss();
                }
            });

            confirmButton = findViewById(R.id.bt_confirm);
            confirmButton.setOnClickListener((v) -> {
                // The GONE check keeps a second tap from starting another tune while one is
                // running.
                if (loadingView.getVisibility() == View.GONE) {
                    loadingView.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.GONE);
                    confirmButton.setVisibility(View.GONE);
                    ((AnimationDrawable) loadingView.getBackground()).start();

                    // Kept so the dismiss listener can cancel it.
                    disposable = presenter.tuneChannel(channel);
                }
            });
        }
    }

    /**
     * Applies favorite results to a list row only while its holder still shows the object it held
     * when the toggle was made. Recycled holders are compared by reference and left alone.
     */
    public static class ChannelFavoriteCallback implements DvbPresenter.FavoriteCallback {
        private ChannelBean originalChannel;
        private BaseViewHolder<ChannelBean> channelHolder;
        private boolean favorite;

        public ChannelFavoriteCallback(BaseViewHolder<ChannelBean> channelHolder, boolean favorite) {
            this.channelHolder = channelHolder;
            this.favorite = favorite;
            // Captured now; a recycled holder has a different item object later, so the checks
            // below fail.
            this.originalChannel = channelHolder.item;
        }

        @Override
        public void onSuccess() {
            // Only rebind if the holder has not been recycled for another channel
            if (channelHolder.item == originalChannel) {
                // Redraws the row from its item.
                channelHolder.bind(channelHolder.item);
            }
        }

        @Override
        public void onError() {
            // The toast text follows the requested state. The application context is used because
            // this static class holds no fragment or activity.
            if (channelHolder.item == originalChannel) {
                if (favorite) {
                    Toast.makeText(LocalApplication.getAppComponent().getContext(), "Save Channel Fail", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(LocalApplication.getAppComponent().getContext(), "Cancel Favorite Fail", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

}
