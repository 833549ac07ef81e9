/*
 * Callbacks the presenter uses to drive the device screen: devices as they are found, the final
 * list, scan errors, hiding the spinner and heartbeat loss.
 */
package com.example.ucast.module.device;

import com.example.ucast.api.bean.DeviceBean;
import com.example.ucast.module.base.BaseView;

import java.util.List;

public interface DeviceView extends BaseView {

    void showError(Throwable error);

    void addDevice(DeviceBean deviceBean);

    void showConnectAbnormal(DeviceBean offLineDeviceBean);

    void showDevices(List<DeviceBean> deviceList);

    void hideRefresh();

}
