package com.example.ucast.api;

import b.a.e.g.m;
import b.a.t;

import com.example.ucast.api.bean.DeviceBean;

import java.util.concurrent.Callable;

public class DeviceManager {
    public static void setDevice(DeviceBean value) {
        device = value;
        if (device == null) {
            serverUrl = null;
        } else {
            serverUrl = "http://" + device.getIp() + ":" + device.getSPort();
        }
    }

    public static DeviceBean getDevice() {
        return device;
    }

    private static DeviceBean device;
    private static String serverUrl;


    public static final t defaultScheduler = b.a.h.a_2.g(new Callable<t>() {
        @Override
        public t call() throws Exception {
            return SchedulerHolder.singleScheduler;
        }
    });

    static final class SchedulerHolder {
        static final t singleScheduler = new m();
    }

}
