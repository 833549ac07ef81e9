/*
 * Creates the IPTV app list presenter around the IPTVAppView passed at construction, and a new
 * AppAdapter typed as a grid adapter of IPTVAppBean items.
 */
package com.example.ucast.module;

import com.example.ucast.adapter.AppAdapter;
import com.example.ucast.adapter.GridListAdapter;
import com.example.ucast.api.bean.IPTVAppBean;
import com.example.ucast.module.iptv.IPTVAppPresenter;
import com.example.ucast.module.iptv.IPTVAppPresenterImpl;
import com.example.ucast.module.iptv.IPTVAppView;

public class IptvListModule {

    private IPTVAppView view;

    public IptvListModule(IPTVAppView view) {
        this.view = view;
    }

    public IPTVAppPresenter provideIptvManager() {
        // Each call makes a new presenter for the same view.
        return new IPTVAppPresenterImpl(view);
    }

    public GridListAdapter<IPTVAppBean> provideIptvAppRepository(){
        return new AppAdapter();
    }

}
