/*
 * Shows website shortcuts as grid cells, each an icon from a drawable resource id and a name, both
 * taken from the WebSite item. The holder finds its two views once in initView and overwrites both
 * on every bind, so a recycled cell holds no stale data.
 */
package com.example.ucast.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ucast.R;
import com.example.ucast.module.website.WebSite;

public class WebSiteAdapter extends GridListAdapter<WebSite> {

    public WebSiteAdapter() {
        super(false, false);
    }

    @Override
    protected BaseViewHolder<WebSite> createItemHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_web_site, parent, false);
        return new WebSiteHolder(view);
    }

    private class WebSiteHolder extends BaseViewHolder<WebSite> {

        private ImageView coverView;
        private TextView nameView;

        public WebSiteHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View itemView) {
            coverView = itemView.findViewById(R.id.web_img);
            nameView = itemView.findViewById(R.id.web_name);

        }

        @Override
        public void bind(WebSite webSite) {
            bindWebSite(webSite);
        }

        public void bindWebSite(WebSite webSite){
            // getImageRes must return a valid drawable resource id; setImageResource decodes it on
            // the UI thread during binding.
            coverView.setImageResource(webSite.getImageRes());
            nameView.setText(webSite.getName());
        }
    }
}
