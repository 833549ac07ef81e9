/*
 * Screen contract for the detail presenter; channel results and channel errors carry, as tag, the
 * group id they were requested for.
 */
package com.example.ucast.module.iptv;

import com.example.ucast.api.bean.GroupBean;
import com.example.ucast.api.bean.IPTVChannelBean;
import com.example.ucast.module.base.BaseView;

import java.util.List;

public interface IPTVDetailView extends BaseView {

    void showGroups(List<GroupBean> groups);


    void showChannels(List<IPTVChannelBean> channels, String tag);

    void showGroupError(Throwable e);

    void showChannelError(Throwable e, String tag);
}
