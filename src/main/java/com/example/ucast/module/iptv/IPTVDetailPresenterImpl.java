/*
 * Loads the channel groups of one app and the channels of a selected group, pushing results to the
 * view on the main thread. Group loads are not tracked and always hit the server. Channel loads
 * share one disposable and an in-memory cache keyed by group id, so choosing another group cancels
 * the pending fetch, and a group already fetched is shown without a request.
 */
package com.example.ucast.module.iptv;

import android.annotation.SuppressLint;

import com.example.ucast.api.DvbBoxApi;
import com.example.ucast.api.bean.IPTVChannelBean;
import com.example.ucast.util.Logger;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class IPTVDetailPresenterImpl implements IPTVDetailPresenter {

    private IPTVDetailView view;
    private Disposable disposable;

    /**
     * Filled only after a successful fetch and never emptied in this class, so a failed group is
     * requested again on its next selection, and entries last as long as the presenter.
     */
    private Map<String, List<IPTVChannelBean>> channelCache = new HashMap<>();

    public IPTVDetailPresenterImpl(IPTVDetailView view) {
        this.view = view;
    }

    @Override
    @SuppressLint("CheckResult")
    public void loadGroups(String id) {
        Logger.debug("updateViews---------->" + System.currentTimeMillis());

        Observable.just(id)
                .flatMap(DvbBoxApi::getGroupList)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.bindUntilDestroy())
                .subscribe(groupRootBean -> {
                    // 返回数据更新 界面
                    Logger.debug("getGroupData---->" + groupRootBean.toString());
                    view.showGroups(groupRootBean.getGroup());
                }, throwable -> {
                    Logger.logStackTrace(throwable);
                    view.showGroupError(throwable);
                });
    }

    @SuppressLint("CheckResult")
    @Override
    public void loadChannels(String id) {
        if (disposable != null) {
            disposable.dispose();
        }
        List<IPTVChannelBean> cachedChannels = channelCache.get(id);
        if (cachedChannels != null) {
            view.showChannels(cachedChannels, id);
            return;
        }
        // The 600 ms delay comes before the request, so a call for another group within that
        // window disposes this one before it reaches the server. Example: selecting "a" and then
        // "b" 200 ms later sends only the "b" request, about 800 ms after the first selection.
        disposable = Observable.just(id)
                .delay(600L, TimeUnit.MILLISECONDS)
                .flatMap(DvbBoxApi::getGroupChannelList)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.bindUntilDestroy())
                .subscribe(channelRootBean -> {
                    // 返回数据更新 界面
                    Logger.debug("getGroupChannelData channelRootBean----->" + channelRootBean.toString());
                    view.showChannels(channelRootBean.getChannel(), id);
                    channelCache.put(id, channelRootBean.getChannel());
                }, throwable -> {
                    Logger.logStackTrace(throwable);
                    view.showChannelError(throwable, id);
                });
    }

    @Override
    public void start() {

    }

}
