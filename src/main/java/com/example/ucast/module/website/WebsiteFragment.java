/*
 * Builds the list of sites once from three parallel string and resource arrays and hands it to a
 * WebSiteAdapter in the recycler view. The fragment registers itself as the adapter's click
 * listener. A tap takes the WebSite at the tapped position and starts WebPlayActivity with it.
 * initData fills the adapter that initViews creates, so initViews must run first.
 */
package com.example.ucast.module.website;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.example.ucast.R;
import com.example.ucast.adapter.BaseListAdapter;
import com.example.ucast.adapter.WebSiteAdapter;
import com.example.ucast.module.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The Website tab: a grid of the sites listed in res/values/website.xml. A tap opens the site in
 * WebPlayActivity.
 */
public class WebsiteFragment extends BaseFragment implements BaseListAdapter.ClickListener {

    private WebSiteAdapter mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_website;
    }

    @Override
    protected void initViews() {
        RecyclerView recyclerView = mRootView.findViewById(R.id.website_recycler_view);
        mAdapter = new WebSiteAdapter();
        mAdapter.setItemClickListener(this);
        // The 3 passed here is the column count of the grid.
        recyclerView.setLayoutManager(mAdapter.createLayoutManager(getContext(), 3));
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        String[] names = getResources().getStringArray(R.array.website_names);
        String[] urls = getResources().getStringArray(R.array.website_urls);
        TypedArray images = getResources().obtainTypedArray(R.array.website_images);
        List<WebSite> sites = new ArrayList<>();
        // The loop runs over names, so urls must have at least as many entries or urls[i] throws;
        // a missing image entry yields the default 0.
        for (int i = 0; i < names.length; i++) {
            sites.add(new WebSite(names[i], urls[i], images.getResourceId(i, 0)));
        }
        // The TypedArray is recycled only after every resource id has been copied into a WebSite.
        images.recycle();
        mAdapter.updateItems(sites);
    }

    @Override
    protected void lazyLoad(boolean refresh) {
    }

    @Override
    public void onItemClick(View view, int position) {
        Intent intent = new Intent(getContext(), WebPlayActivity.class);
        // The WebSite object goes in whole as a Serializable extra, and the "web_site_info" key
        // must match the one the receiving activity reads.
        intent.putExtra("web_site_info", mAdapter.getItem(position));
        startActivity(intent);
    }
}
