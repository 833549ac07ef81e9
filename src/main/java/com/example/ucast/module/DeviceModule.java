/*
 * Builds the device presenter and the device list adapter; the presenter is given the DeviceView
 * passed to the constructor.
 */
package com.example.ucast.module;

import android.content.Context;

import com.example.ucast.adapter.BaseListAdapter;
import com.example.ucast.adapter.DeviceAdapter;
import com.example.ucast.api.DeviceScanner;
import com.example.ucast.api.bean.DeviceBean;
import com.example.ucast.module.device.DevicePresenter;
import com.example.ucast.module.device.DevicePresenterImpl;
import com.example.ucast.module.device.DeviceView;

public class DeviceModule {

    private DeviceView view;

    public DeviceModule(DeviceView view) {
        this.view = view;
    }

    public DevicePresenter provideDeviceManager(Context context) {
        // setup runs with the given Context before getInstance is read, so the instance handed to
        // the presenter is the one obtained after that setup.
        DeviceScanner.setup(context);
        return new DevicePresenterImpl(view, DeviceScanner.getInstance());
    }

    public BaseListAdapter<DeviceBean> provideDeviceRepository(){
        return new DeviceAdapter();
    }
}
