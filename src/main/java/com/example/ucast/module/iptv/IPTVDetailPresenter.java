/*
 * Contract for loading an app's groups and a group's channels.
 */
package com.example.ucast.module.iptv;

import com.example.ucast.module.base.BasePresenter;

public interface IPTVDetailPresenter extends BasePresenter {


    void loadGroups(String id);

    void loadChannels(String id);


}
