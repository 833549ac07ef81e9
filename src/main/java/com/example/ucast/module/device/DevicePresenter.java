/*
 * Adds setting the current device to BasePresenter; null clears it.
 */
package com.example.ucast.module.device;

import com.example.ucast.api.bean.DeviceBean;
import com.example.ucast.module.base.BasePresenter;

public interface DevicePresenter extends BasePresenter {

    void setCurrentDevice(DeviceBean deviceBean);

}
