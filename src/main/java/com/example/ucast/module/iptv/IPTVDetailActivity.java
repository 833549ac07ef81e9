/*
 * Shows an IPTV app's channel groups in one list and the chosen group's channels in another, with
 * data from an injected IPTVDetailPresenter. lazyLoad asks for groups, and showGroups picks the
 * first group and asks for its channels. Clicking a group stores it in curGroupId and reloads the
 * channels. Channel replies carry their group id, so showChannels and showChannelError ignore any
 * reply for a group other than curGroupId. Tapping a channel opens IPTVVodPlayActivity for a
 * result, and a matching result closes this screen too.
 */
package com.example.ucast.module.iptv;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.example.ucast.R;
import com.example.ucast.adapter.BaseListAdapter;
import com.example.ucast.adapter.GroupAdapter;
import com.example.ucast.adapter.ListDividerDecoration;
import com.example.ucast.api.bean.GroupBean;
import com.example.ucast.api.bean.IPTVChannelBean;
import com.example.ucast.component.IptvDetailComponentImpl;
import com.example.ucast.module.IptvModule;
import com.example.ucast.module.base.BaseActivity;
import com.example.ucast.util.Logger;

import java.util.List;

import javax.inject.Inject;

public class IPTVDetailActivity extends BaseActivity<IPTVDetailPresenter> implements IPTVDetailView {
    @BindView(R.id.rl_column)
    RecyclerView mGroupRv;
    @BindView(R.id.rl_program)
    RecyclerView mChannelRv;
    @BindView(R.id.top_title)
    TextView tvTitle;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @Inject
    GroupAdapter groupAdapter;
    @Inject
    BaseListAdapter<IPTVChannelBean> channelAdapter;
    /**
     * Read from the intent in initViews; start() writes them under "appid" and "appName".
     */
    private String appId;
    private String appName;
    /**
     * The group whose channels the channel list should show; it is null until the first group
     * loads or is clicked.
     */
    private String curGroupId;
    private boolean groupsLoaded;

    @Override
    protected void initViews() {
        appId = getIntent().getStringExtra("appid");
        appName = getIntent().getStringExtra("appName");
        // Injection has to run here, before initData, because initData uses groupAdapter and
        // channelAdapter.
        IptvDetailComponentImpl.builder().setCoreComponent(getAppComponent()).setModule(new IptvModule(this)).build().inject(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        tvTitle.setText(appName);
        mGroupRv.setLayoutManager(new LinearLayoutManager(this));
        mGroupRv.addItemDecoration(new ListDividerDecoration(this, LinearLayoutManager.VERTICAL, R.drawable.iptv_channel_item_decoration, false));
        mGroupRv.setAdapter(groupAdapter);
        mChannelRv.setLayoutManager(new LinearLayoutManager(this));
        mChannelRv.addItemDecoration(new ListDividerDecoration(this, LinearLayoutManager.VERTICAL, R.drawable.iptv_channel_item_decoration, false));
        mChannelRv.setAdapter(channelAdapter);
        channelAdapter.setPageListener(new BaseListAdapter.PageListener() {
            @Override
            public void onRetry() {
                // Retry does nothing until a group has been chosen, since there is no group to
                // reload.
                if (!TextUtils.isEmpty(curGroupId)) {
                    presenter.loadChannels(curGroupId);
                }
            }

            @Override
            public void onLoadMore() {

            }
        });
        groupAdapter.setPageListener(new BaseListAdapter.PageListener() {
            @Override
            public void onRetry() {
                presenter.loadGroups(appId);
            }

            @Override
            public void onLoadMore() {

            }
        });
        groupAdapter.setItemClickListener(new BaseListAdapter.ClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                GroupBean itemData = groupAdapter.getItem(position);
                // The highlight moves even when the same group is clicked again; only the reload
                // below is skipped.
                groupAdapter.setSelectedPosition(position);
                groupAdapter.notifyDataSetChanged();
                if (!itemData.getGid().equals(curGroupId)) {
                    Logger.logFlagged(2147418112L, "onItemClick getGid=" + itemData.getGid() + "  curGroupId=" + curGroupId);
                    curGroupId = itemData.getGid();
                    // The channel list's extra items from the previous group are dropped before
                    // the request for the new group starts.
                    channelAdapter.clearExtraItems();
                    presenter.loadChannels(curGroupId);
                }
            }
        });
        channelAdapter.setItemClickListener(new BaseListAdapter.ClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                IPTVChannelBean channelBean = channelAdapter.getItem(position);
                // Request code 1 is checked in onActivityResult together with result code 1.
                IPTVVodPlayActivity.startForResult(IPTVDetailActivity.this, 1, channelBean.getName(), channelBean.getUrl(), channelBean.getCid());
            }
        });
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IPTVDetailActivity.this.finish();
            }
        });
    }

    public static void start(Context context, String appid, String name) {

        Intent intent = new Intent(context, IPTVDetailActivity.class);
        intent.putExtra("appid", appid);
        intent.putExtra("appName", name);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the player's result code 1 for request 1 closes this screen; any other result
        // returns here.
        if (requestCode == 1 && resultCode == 1) {
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_iptv_detail;
    }

    @Override
    protected void lazyLoad(boolean isVisibleToUser) {
        Logger.debug("updateViews---------->" + System.currentTimeMillis());
        presenter.loadGroups(appId);
    }

    @Override
    public void showGroups(List<GroupBean> data) {
        Log.d("", "onCompleteGroupList------");
        groupAdapter.updateItems(data);
        // On a null or empty list no group is picked and curGroupId keeps its old value, so the
        // channels are not reloaded.
        if (data != null && !data.isEmpty()) {
            groupsLoaded = true;
            GroupBean item = data.get(0);
            curGroupId = item.getGid();
            presenter.loadChannels(item.getGid());
        }
    }

    @Override
    public void showChannels(List<IPTVChannelBean> data, String groupId) {
        // Example: the user clicks group A, then group B before A's reply arrives. curGroupId is
        // now B, so A's list is dropped and only B's is shown.
        if (groupId.equals(curGroupId)) {
            Log.d("", "onCompleteChannelList------");
            channelAdapter.updateItems(data);
        }
    }

    @Override
    public void showGroupError(Throwable e) {
        Log.d("-----", "onErrorGroupList------");
        // A group failure also puts the channel list into its error state, with an empty message.
        channelAdapter.showError("");
        groupAdapter.showError("Get Group List ERROR");
        String msg = e.getMessage();
        // The BUSY and REDO messages close the screen after the toast, OUTTIME and ERROR only show
        // a toast, and any other message shows none.
        if ("BUSY".equals(msg)) {
            Toast.makeText(this, "Dvb box is busy, Try again later", Toast.LENGTH_LONG).show();
            finish();
        } else if ("OUTTIME".equals(msg)) {
            Toast.makeText(this, "Request timed out, please try again", Toast.LENGTH_SHORT).show();
        } else if ("REDO".equals(msg)) {
            Toast.makeText(this, "Dvb box error, Try again later", Toast.LENGTH_LONG).show();
            finish();
        } else if ("ERROR".equals(msg)) {
            Toast.makeText(this, "Request failed, please try again", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showChannelError(Throwable e, String groupId) {
        Log.d("", "onErrorChannelList------");
        // Uses the same stale-reply filter as showChannels, so an error for a group that is no
        // longer selected is ignored.
        if (groupId.equals(curGroupId)) {
            String msg = e.getMessage();
            channelAdapter.showError(msg);
            if ("BUSY".equals(msg)) {
                Toast.makeText(this, "Dvb box is busy, Try again later", Toast.LENGTH_LONG).show();
                finish();
            } else if ("OUTTIME".equals(msg)) {
                Toast.makeText(this, "Request timed out, please try again", Toast.LENGTH_SHORT).show();
            } else if ("REDO".equals(msg)) {
                Toast.makeText(this, "Dvb box error, Try again later", Toast.LENGTH_LONG).show();
                finish();
            } else if ("ERROR".equals(msg)) {
                Toast.makeText(this, "Request failed, please try again", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void showLoading() {
        super.showLoading();
        channelAdapter.clearExtraItems();
    }

    @Override
    public void showError(String msg) {
        Log.d("", "showNetError------");
        channelAdapter.showError("Get Channel List ERROR");
    }
}
