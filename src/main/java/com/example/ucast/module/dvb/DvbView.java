/*
 * Declares the callbacks a presenter uses to update the channel screen: channel lists by type,
 * search results, the group menu, playback state and the current program handle with its tp value.
 */
package com.example.ucast.module.dvb;

import android.util.SparseArray;

import com.example.ucast.api.bean.ChannelBean;
import com.example.ucast.api.bean.HandleBean;
import com.example.ucast.module.base.BaseView;

import java.util.List;
import java.util.Map;

public interface DvbView extends BaseView {
    public void showSubMenu(List<HandleBean> menuGroup, SparseArray<Map<String, List<HandleBean>>> subMenu);
    public void showTvChannels(List<ChannelBean> channels);
    public void showRadioChannels(List<ChannelBean> channels);
    public void showSearchResult(List<ChannelBean> channels);
    public void notifyPlayState(int state, ChannelBean channelBean);
    /**
     * In DvbChannelPresenter, playUrl is non-null only with state 3.
     */
    public void notifyPlayStateUrl(int state, ChannelBean channelBean,String playUrl);
    public void updateProHandle(int proHandle, int tp);
}
