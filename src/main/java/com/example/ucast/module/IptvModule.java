/*
 * Creates the three objects an IPTVDetailActivity is given: a detail presenter built around the
 * IPTVDetailView passed at construction, a channel list adapter and a GroupAdapter.
 */
package com.example.ucast.module;

import com.example.ucast.adapter.BaseListAdapter;
import com.example.ucast.adapter.GroupAdapter;
import com.example.ucast.adapter.IptvChannelAdapter;
import com.example.ucast.api.bean.IPTVChannelBean;
import com.example.ucast.module.iptv.IPTVDetailPresenter;
import com.example.ucast.module.iptv.IPTVDetailPresenterImpl;
import com.example.ucast.module.iptv.IPTVDetailView;

public class IptvModule {

    private IPTVDetailView view;

    public IptvModule(IPTVDetailView view) {
        this.view = view;
    }

    public IPTVDetailPresenter provideIptvPresenter() {
        // Every provider here returns a new object per call, and caching is left to the component.
        return new IPTVDetailPresenterImpl(view);
    }

    public BaseListAdapter<IPTVChannelBean> provideChannelRepository(){
        return new IptvChannelAdapter();
    }

    public GroupAdapter provideIptvDetailRepository(){
        return new GroupAdapter();
    }
}
