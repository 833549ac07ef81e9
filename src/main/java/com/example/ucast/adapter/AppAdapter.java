/*
 * Shows IPTVAppBean items in a grid built from item_iptv_app cells, each filled only with the
 * app's name. Taps, the status row and the grid layout come from GridListAdapter and
 * BaseListAdapter.
 */
package com.example.ucast.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.ucast.R;
import com.example.ucast.api.bean.IPTVAppBean;

/**
 * Grid of the box's app-store apps (or of one app's sub-apps), each shown by its name.
 */
public class AppAdapter extends GridListAdapter<IPTVAppBean> {

    public AppAdapter() {
        // The status row is on, so error and empty states show after the items. Load-more is off,
        // so onLoadMore is never called from this adapter.
        super(true, false);
    }

    @Override
    protected BaseViewHolder<IPTVAppBean> createItemHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_iptv_app, parent, false);
        return new AppHolder(view);
    }

    /**
     * Static, because binding needs nothing from the adapter.
     */
    private static class AppHolder extends BaseViewHolder<IPTVAppBean> {

        private TextView nameView;

        AppHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void initView(View itemView) {
            nameView = itemView.findViewById(R.id.app_name);
        }

        @Override
        public void bind(IPTVAppBean app) {
            nameView.setText(app.getName());
        }
    }
}
