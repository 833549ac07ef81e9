package com.example.ucast.module.iptv;

import com.example.ucast.module.base.BasePresenter;

public interface IPTVAppPresenter extends BasePresenter {

    /**
     * With showLoading true, the loading state is shown before fetching. With false, the fetch runs
     * without it.
     */
    void loadApps(boolean showLoading);

}
