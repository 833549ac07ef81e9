/*
 * Runs the device scan and the heartbeat watch as two RxJava subscriptions and keeps each
 * Disposable so that either one can be cancelled. start cancels both, then streams each found
 * device to the view and hands over the complete list when the scan completes. setCurrentDevice
 * cancels both and, for a non-null device, listens to heartbeats. A packet from the current device
 * resets the timer; a packet from another device more than 20 seconds later ends the watch and
 * reports showConnectAbnormal. Both streams are tied to the view's lifecycle through
 * bindUntilDestroy.
 */
package com.example.ucast.module.device;

import android.os.SystemClock;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import com.example.ucast.api.DeviceScanner;
import com.example.ucast.api.bean.DeviceBean;
import com.example.ucast.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class DevicePresenterImpl implements DevicePresenter {

    private DeviceView view;
    private DeviceScanner deviceScanner;

    private Disposable refreshDisposable;
    private Disposable heartBeatDisposable;
    /**
     * Read by the heartbeat observer on every packet, so setting it to null makes a running
     * listener stop at its next packet.
     */
    private DeviceBean currentDevice;

    public DevicePresenterImpl(DeviceView view, DeviceScanner deviceScanner) {
        this.view = view;
        this.deviceScanner = deviceScanner;
    }

    @Override
    public void start() {
        Logger.logFlagged(2147418112L, "getData");
        // Stopping both first means a new scan never runs alongside a heartbeat listener or an
        // earlier scan.
        stopRefresh();
        stopHeartBeat();
        view.showLoading();
        deviceScanner.scanDevices()
                .compose(view.bindUntilDestroy())
                .subscribe(new Observer<DeviceBean>() {
                    // A new list for each start call, so results from different scans are never
                    // mixed.
                    private List<DeviceBean> deviceList = new ArrayList<>();

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so that stopRefresh can cancel a scan in progress; onError and
                        // onComplete clear it, so stopRefresh then does nothing.
                        refreshDisposable = d;
                    }

                    @Override
                    public void onNext(DeviceBean deviceBean) {
                        collectDevice(deviceBean);
                    }

                    public void collectDevice(DeviceBean deviceBean) {
                        deviceList.add(deviceBean);
                        view.addDevice(deviceBean);
                    }

                    @Override
                    public void onError(Throwable e) {
                        refreshDisposable = null;
                        Logger.logThrowable(e, "getData reconnectDevice Error");
                        view.showError(e);
                    }

                    @Override
                    public void onComplete() {
                        refreshDisposable = null;
                        Logger.logFlagged(2147418112L, "onComplete deviceList.size=%d", deviceList.size());
                        // A scan cancelled by stopRefresh does not reach this point, so
                        // showDevices only receives complete scans.
                        view.showDevices(deviceList);
                    }
                });
    }

    @Override
    public void setCurrentDevice(DeviceBean deviceBean) {
        // Assigned before the stop calls, so a heartbeat observer that is still running already
        // sees the new value.
        currentDevice = deviceBean;
        Logger.logFlagged(140733193388032L, "startRecHeartBeat setCurDevice :%s ", deviceBean);
        // When the fragment auto-connects from showDevices, onComplete has already cleared
        // refreshDisposable, so this finds no scan to stop.
        stopRefresh();
        stopHeartBeat();
        if (deviceBean == null) {
            return;
        }

        deviceScanner.listenHeartbeat()
                .compose(view.bindUntilDestroy())
                .subscribe(new Observer<DeviceBean>() {
                    // Set when the subscription is created, so the 20-second window starts when
                    // listening begins, not at the first packet.
                    long lastHeartBeatTime = System.currentTimeMillis();

                    @Override
                    public void onSubscribe(Disposable d) {
                        heartBeatDisposable = d;
                    }

                    @Override
                    public void onNext(DeviceBean deviceBean) {
                        handleHeartBeat(deviceBean);
                    }

                    public void handleHeartBeat(DeviceBean deviceBean) {
                        if (currentDevice == null) {
                            stopHeartBeat();
                            return;
                        }

                        Logger.logFlagged(140733193388032L, "onNext deviceBean :%s ", deviceBean);
                        // Matched with DeviceBean.equals, the same test the fragment uses for
                        // selection.
                        if (currentDevice.equals(deviceBean)) {
                            Logger.logFlagged(140733193388032L, "接收到当前连接设备信息");
                            lastHeartBeatTime = System.currentTimeMillis();
                            Logger.logFlagged(140733193388032L, currentDevice.getName() + "心跳正常  ");
                        } else {
                            // The timeout is checked only when another device's packet arrives.
                            // Example: last own heartbeat at 0 ms and a foreign packet at 21000 ms
                            // gives a span of 21000, which is over 20000, so the heartbeat fails.
                            long heartbeatSpan = System.currentTimeMillis() - lastHeartBeatTime;
                            if (heartbeatSpan > 1000 * 20) {
                                Logger.logFlagged(140733193388032L, currentDevice.getName() + "心跳异常 ");
                                // Ends the listener and reports the timeout through onError (a
                                // throw from an Observer's onNext would not reach onError).
                                stopHeartBeat();
                                onError(new IllegalStateException("超过20秒未收到 CurDeviceHeat"));
                            } else {
                                Logger.logFlagged(140733193388032L, "其他设备信息，但不影响，继续接收 ");
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // stopHeartBeat has already cleared this on the timeout path; clearing it
                        // here covers errors that come from the stream itself.
                        heartBeatDisposable = null;
                        Logger.logThrowable(e, "heatBeat Error");
                        // The fragment shows a toast and starts a new scan after 500 ms, which
                        // also clears currentDevice.
                        view.showConnectAbnormal(currentDevice);
                    }

                    @Override
                    public void onComplete() {
                        heartBeatDisposable = null;
                    }
                });
    }

    public void stopRefresh() {
        if (refreshDisposable != null && !refreshDisposable.isDisposed()) {
            Logger.logFlagged(140733193388032L, "停止刷新 ");
            refreshDisposable.dispose();
            refreshDisposable = null;
            // Blocks the calling thread for 200 ms before the spinner is hidden.
            SystemClock.sleep(200);
            // Hides the spinner only when a running scan was actually cancelled.
            view.hideRefresh();
        }
    }

    public void stopHeartBeat() {//关闭当前心跳
        if (heartBeatDisposable != null && !heartBeatDisposable.isDisposed()) {
            Logger.logFlagged(140733193388032L, "关闭心跳 mHearBeatDisposable ");
            heartBeatDisposable.dispose();
            // Blocks the calling thread for 200 ms after disposing, before the reference is
            // cleared.
            SystemClock.sleep(200);
            heartBeatDisposable = null;
        }
    }

}
