/*
 * Lists the devices found by a network scan on the current Wi-Fi and lets the user connect to one
 * or disconnect from it. A connectivity broadcast starts a new scan when the Wi-Fi network or its
 * IP changes. Every scan first clears the connected device, then asks the presenter to scan; rows
 * are added as devices arrive, and the finished list may auto-connect one device. Selecting a
 * device stores it in DeviceManager, DvbBoxApi, PrefsStore and the presenter, which then watches
 * its heartbeat. A lost heartbeat comes back through showConnectAbnormal and triggers a new scan
 * after a short delay.
 */
package com.example.ucast.module.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.example.ucast.R;
import com.example.ucast.adapter.BaseListAdapter;
import com.example.ucast.adapter.BaseViewHolder;
import com.example.ucast.api.DeviceManager;
import com.example.ucast.api.DeviceSender;
import com.example.ucast.api.DvbBoxApi;
import com.example.ucast.api.bean.DeviceBean;
import com.example.ucast.component.DeviceComponentImpl;
import com.example.ucast.module.DeviceModule;
import com.example.ucast.module.base.BaseFragment;
import com.example.ucast.util.Logger;
import com.example.ucast.util.PrefsStore;
import com.example.ucast.widget.WifiDisconnectDialog;
import com.zenroza.tinkerlib.util.AppUtil;

import java.util.List;

import javax.inject.Inject;

public class DeviceFragment extends BaseFragment<DevicePresenter> implements SwipeRefreshLayout.OnRefreshListener, DeviceView {
    @BindView(R.id.wifi_name_tv)
    TextView mWifiNameTv;
    @BindView(R.id.version_tv)
    TextView mVersionTv;
    @BindView(R.id.connect_statue_iv)
    ImageView mConnectStatueIv;
    @BindView(R.id.devices_name_tv)
    TextView mDevicesNameTv;
    @BindView(R.id.dv_ucast_state_tv)
    TextView mDevicesUcastStateTv;

    @BindView(R.id.device_list)
    RecyclerView mDeviceRecyclerView;
    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout mRefreshLayout;

    /**
     * Null until initViews runs the injection; initData and every scan callback use it afterwards.
     */
    @Inject
    BaseListAdapter<DeviceBean> adapter;
    /**
     * The network that last started a scan. Its BSSID and IP are compared with each broadcast, so
     * repeated broadcasts for an unchanged network do not scan again.
     */
    private WifiInfo connectedWifi;
    /**
     * Registered in lazyLoad and unregistered in onDestroy.
     */
    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            // Clearing connectedWifi here means the next network seen after Wi-Fi is enabled
            // counts as new and starts a scan.
            if (!wifiManager.isWifiEnabled()) {
                Toast.makeText(mContext, "Please connect wifi first", Toast.LENGTH_SHORT).show();
                mWifiNameTv.setText("");
                connectedWifi = null;
                WifiDisconnectDialog.getInstance(mContext).show();
                return;
            }

            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // No connection info or an address of 0 means no IP has been assigned yet, so scanning
            // waits for a later broadcast.
            if (wifiInfo == null || wifiInfo.getIpAddress() == 0) {
                return;
            }

            // For example, the same BSSID with a new IP address still starts a scan, and so does
            // the first network seen after connectedWifi was cleared.
            if (connectedWifi == null || !connectedWifi.getBSSID().equals(
                    wifiInfo.getBSSID())
                    || connectedWifi.getIpAddress() != wifiInfo.getIpAddress()) {
                connectedWifi = wifiInfo;
                mWifiNameTv.setText(wifiInfo.getSSID());
                refresh();
            }

        }

    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_device;
    }

    @Override
    protected void initViews() {
        // DeviceModule is given this fragment, and inject fills the @Inject fields, including the
        // adapter that initData uses.
        DeviceComponentImpl.builder()
                .setCoreComponent(getAppComponent())
                .setModule(new DeviceModule(this))
                .build()
                .inject(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mVersionTv.setText("v" + AppUtil.getAppVersionName(getContext()));
        mRefreshLayout.setOnRefreshListener(this);
        mDeviceRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mDeviceRecyclerView.setAdapter(adapter);
        // Runs before any row can be tapped, so the DeviceSender.getInstance call in
        // refreshConnectDeviceStatus comes after this setup.
        DeviceSender.setup();
        // A tap on the error row scans again, as a pull to refresh does.
        adapter.setPageListener(new BaseListAdapter.PageListener() {
            @Override
            public void onRetry() {
                refresh();
            }

            // Left empty, because the list receives no further pages.
            @Override
            public void onLoadMore() {
            }
        });
        adapter.setHolderClickListener(new BaseListAdapter.HolderClickListener<DeviceBean>() {
            @Override
            public void onHolderClick(BaseViewHolder<DeviceBean> holder) {
                DeviceBean itemData = holder.item;
                // Compared by equals, so the connected device counts as selected even when it was
                // restored from PrefsStore; tapping it disconnects.
                if (itemData.equals(DeviceManager.getDevice())) {//已经选中的，说明是要取消连接
                    refreshConnectDeviceStatus(null);
                    notifyAdapterChanged(itemData);
                } else {
                    refreshConnectDeviceStatus(itemData);
                }
            }
        });
    }

    // 刷新连接设备的状态 并停止刷新\接收心跳包
    private void refreshConnectDeviceStatus(DeviceBean itemData) {
        // A null device means disconnected. The presenter then stops its scan and heartbeat and
        // does not start a new heartbeat.
        DeviceManager.setDevice(itemData);
        DvbBoxApi.setDevice(itemData);
        presenter.setCurrentDevice(itemData);
        if (itemData != null) {
            // Saved only for a real device, so a disconnect keeps the last saved default for the
            // next auto-connect in showDevices.
            PrefsStore.put("DEFAULT_DEVICE", itemData);
            DeviceSender.getInstance().setRemoteAddress(itemData);
            mDevicesNameTv.setText(itemData.getName());
            mConnectStatueIv.setSelected(true);
        } else {
            mDevicesNameTv.setText("");
            mConnectStatueIv.setSelected(false);
        }
        // Redraws every row after the selection changes.
        notifyAdapterChanged(itemData);
        Logger.logFlagged(140733193388032L, "refreshConnectDeviceStatus itemData :%s ", itemData);
    }

    @Override
    protected void lazyLoad(boolean isVisibleToUser) {
        // Registers the receiver on every lazyLoad call, whatever the value of isVisibleToUser.
        getContext().registerReceiver(wifiReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onRefresh() {
        Logger.logFlagged(2147418112L, "onRefresh");
        // 刷新的时候 断开连接的设备  并停止接收当前设备信息
        refreshConnectDeviceStatus(null);
        presenter.start();
    }

    @Override
    public void onDestroy() {
        getContext().unregisterReceiver(wifiReceiver);
        super.onDestroy();
    }

    // 网络扫描==============================================================

    @Override
    public void showLoading() {
        // Clears the list and the error row before new results are added one by one.
        adapter.clearExtraItems();
    }

    @Override
    public void addDevice(DeviceBean deviceBean) {
        // Rows appear one at a time as the scanner emits them, before the scan completes.
        adapter.addLast(deviceBean);
    }


    // 网络扫描得到的是所有设备，得到结果的时候根据上次连接的设备 再去连接
    @Override
    public void showDevices(List<DeviceBean> deviceList) {
        // Called from the presenter's onComplete with every device collected during that scan.
        mRefreshLayout.setRefreshing(false);
        if (deviceList.isEmpty()) {
            adapter.showEmpty();
        } else {
            adapter.updateItems(deviceList);
            // 刷新的结果 有多个时，使用上次保存的，进行自动连接
            DeviceBean defaultDevice = deviceList.size() == 1 ? deviceList.get(0) :
                    PrefsStore.get("DEFAULT_DEVICE", DeviceBean.class);
            // contains relies on DeviceBean.equals, so a device restored from PrefsStore matches
            // the equal device in the new list.
            if (defaultDevice != null && deviceList.contains(defaultDevice)) {
                connectDefaultDevice(defaultDevice);
            }
        }
    }

    private void connectDefaultDevice(DeviceBean defaultDevice) {
        Logger.logFlagged(140733193388032L, "连接默认设备" + defaultDevice);
        refreshConnectDeviceStatus(defaultDevice);//与刷新时状态一样
    }

    @Override
    public void showError(Throwable error) {
        mRefreshLayout.setRefreshing(false);
        // Shows the scan error's message in the adapter's error row; tapping that row calls
        // onRetry.
        adapter.showError(error.getMessage());
    }

    @Override
    public void hideRefresh() {
        mRefreshLayout.setRefreshing(false);
    }

    /**
     * Reports the lost connection and refreshes after a short delay; the refresh
     * stops the scan and the heartbeat through
     * {@link DevicePresenterImpl#setCurrentDevice(DeviceBean)}.
     *
     * @param device offline device
     */
    @Override
    public void showConnectAbnormal(DeviceBean device) {
        Toast.makeText(mContext, "The current device connection is abnormal, please reconnect!", Toast.LENGTH_SHORT).show();
        refreshDelayed();
    }

    private void notifyAdapterChanged(DeviceBean deviceBean) {
        adapter.notifyDataSetChanged();
    }

    public void refreshDelayed() {
        // handler() comes from the base fragment; the scan starts 500 ms after the
        // abnormal-connection toast.
        handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        }, 500);
    }

    private void refresh() {
        // The guard drops a second request while the spinner is showing. For example, a Wi-Fi
        // broadcast that arrives during a pull-to-refresh is ignored, and refreshDelayed does
        // nothing while a scan runs.
        if (!mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing(true);
            this.onRefresh();
        }
    }
}
