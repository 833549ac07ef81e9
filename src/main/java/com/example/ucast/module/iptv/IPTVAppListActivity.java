/*
 * Shows the sub-apps of one IPTVAppBean, passed in the launching intent, as a three-column grid.
 * initViews reads the bean, initData sets the title and the grid, and lazyLoad fills the adapter
 * with the bean's sub-list. Tapping an entry with no sub-list opens IPTVDetailActivity for it. An
 * entry with its own sub-list opens another instance of this screen, so nested groups are walked
 * one level per screen.
 */
package com.example.ucast.module.iptv;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.example.ucast.R;
import com.example.ucast.adapter.AppAdapter;
import com.example.ucast.adapter.BaseListAdapter;
import com.example.ucast.adapter.GridListAdapter;
import com.example.ucast.api.bean.IPTVAppBean;
import com.example.ucast.module.base.BaseActivity;
import com.example.ucast.util.Logger;

public class IPTVAppListActivity extends BaseActivity {

    private IPTVAppBean appBean;
    private RecyclerView appRecyclerView;
    private GridListAdapter<IPTVAppBean> appAdapter;

    @Override
    protected void initViews() {
        // The key must match the one start() writes; initData and lazyLoad both dereference
        // appBean.
        appBean = (IPTVAppBean) getIntent().getSerializableExtra("KEY_IPTVAppBean");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.top_title)).setText(appBean.getName());
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IPTVAppListActivity.this.finish();
            }
        });

        appRecyclerView = findViewById(R.id.app_list);
        appAdapter = new AppAdapter();
        // The span count of 3 here matches the position % 3 test in the decoration below.
        appRecyclerView.setLayoutManager(appAdapter.createLayoutManager(this, 3));
        appRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            private int largeOffset = getResources().getDimensionPixelSize(R.dimen.d48);
            private int smallOffset = getResources().getDimensionPixelSize(R.dimen.d32);
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                // Positions 0, 3, 6 and so on start a row and get the R.dimen.d48 left inset;
                // positions 1, 2, 4, 5 get R.dimen.d32. Every cell gets the d48 top inset.
                if (position % 3 == 0) {
                    outRect.set(largeOffset, largeOffset, 0, 0);
                } else {
                    outRect.set(smallOffset, largeOffset, 0, 0);
                }
            }
        });
        appRecyclerView.setAdapter(appAdapter);
        appAdapter.setItemClickListener(new BaseListAdapter.ClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                IPTVAppBean itemData = appAdapter.getItem(position);
                Logger.logFlagged(2147418112L, "onItemClick itemData=>" + itemData);
                // A null sub-list marks a leaf app; a non-null one, even an empty one, opens
                // another list screen.
                if (itemData.getSubIptvList() == null) {
                    IPTVDetailActivity.start(IPTVAppListActivity.this, itemData.getId(), itemData.getName());
                }
                else {
                    IPTVAppListActivity.start(IPTVAppListActivity.this, itemData);
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_iptv_list;
    }

    @Override
    protected void lazyLoad(boolean isVisibleToUser) {
        appAdapter.updateItems(appBean.getSubIptvList());
    }

    public static void start(Context context, IPTVAppBean appBean) {
        Intent intent = new Intent(context, IPTVAppListActivity.class);
        // The bean travels as a Serializable extra and is read back with getSerializableExtra
        // under the same key.
        intent.putExtra("KEY_IPTVAppBean", appBean);
        context.startActivity(intent);
    }
}
