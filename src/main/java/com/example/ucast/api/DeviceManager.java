/*
 * Holds the selected device in static state, deriving a server URL whenever it is set, and exposes
 * a one-thread RxJava scheduler that runs tasks one at a time in order.
 */
package com.example.ucast.api;

import io.reactivex.Scheduler;
import io.reactivex.internal.schedulers.SingleScheduler;
import io.reactivex.plugins.RxJavaPlugins;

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


    /**
     * initSingleScheduler calls the callable during class initialization, applying any installed
     * init hook; that loads the holder, which creates the SingleScheduler.
     */
    public static final Scheduler defaultScheduler = RxJavaPlugins.initSingleScheduler(new Callable<Scheduler>() {
        @Override
        public Scheduler call() throws Exception {
            return SchedulerHolder.singleScheduler;
        }
    });

    static final class SchedulerHolder {
        static final Scheduler singleScheduler = new SingleScheduler();
    }

}
