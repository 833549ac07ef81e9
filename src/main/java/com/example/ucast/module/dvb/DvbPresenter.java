/*
 * Declares what a DVB channel screen asks of its presenter: loading and switching the TV or radio
 * list, grouping, filtering and searching, playing or tuning a channel, and storing favorites and
 * history.
 */
package com.example.ucast.module.dvb;

import io.reactivex.disposables.Disposable;

import com.example.ucast.api.bean.ChannelBean;
import com.example.ucast.module.base.BasePresenter;

import java.util.List;

public interface DvbPresenter extends BasePresenter {
    public interface FavoriteCallback {
        public void onSuccess();
        public void onError();
    }
    public void refreshChannels(boolean showLoading);
    public void switchToTv();
    public void switchToRadio();
    public void playChannel(ChannelBean channelBean);
    public void setFavorite(ChannelBean channelBean, boolean fav, FavoriteCallback callback);
    public void showGroups();
    public void filterByChildren(int groupHandle, List<Integer> itemIndex);
    public void searchChannels(String keyword);
    /**
     * Unlike the other actions, this returns the request's Disposable so the caller can cancel it.
     */
    public Disposable tuneChannel(ChannelBean channelBean);
    public void saveHistory(ChannelBean channel);
}
