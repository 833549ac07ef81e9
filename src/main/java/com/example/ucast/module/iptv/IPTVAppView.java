/*
 * View contract the app-list presenter drives; showApps receives the merged top-level apps.
 */
package com.example.ucast.module.iptv;

import com.example.ucast.api.bean.IPTVAppBean;
import com.example.ucast.module.base.BaseView;

import java.util.List;

public interface IPTVAppView extends BaseView {
    void showApps(List<IPTVAppBean> appList);
}
