/*
 * Binds DeviceFragment's seven view fields from the inflated layout by id, after the base class
 * has done its own binding. Each findRequiredViewAsType call throws if its id is missing or the
 * view has a different type, and the error text names the field. unbind nulls the target and all
 * seven fields, then calls the base unbind, so a fragment is released only once.
 */
package com.example.ucast.module.device;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.example.ucast.R;
import com.example.ucast.module.base.BaseFragment_ViewBinding;

public class DeviceFragment_ViewBinding extends BaseFragment_ViewBinding {
    /**
     * Non-null from construction until unbind; a null value marks the bindings as cleared.
     */
    private DeviceFragment target;

    public DeviceFragment_ViewBinding(DeviceFragment target, View source) {
        super(target, source);

        this.target = target;

        target.mWifiNameTv = Utils.findRequiredViewAsType(source, R.id.wifi_name_tv, "field 'mWifiNameTv'", TextView.class);
        target.mVersionTv = Utils.findRequiredViewAsType(source, R.id.version_tv, "field 'mVersionTv'", TextView.class);
        target.mConnectStatueIv = Utils.findRequiredViewAsType(source, R.id.connect_statue_iv, "field 'mConnectStatueIv'", ImageView.class);
        target.mDevicesNameTv = Utils.findRequiredViewAsType(source, R.id.devices_name_tv, "field 'mDevicesNameTv'", TextView.class);
        target.mDevicesUcastStateTv = Utils.findRequiredViewAsType(source, R.id.dv_ucast_state_tv, "field 'mDevicesUcastStateTv'", TextView.class);
        target.mDeviceRecyclerView = Utils.findRequiredViewAsType(source, R.id.device_list, "field 'mDeviceRecyclerView'", RecyclerView.class);
        target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    }

    @Override
    public void unbind() {
        DeviceFragment target = this.target;
        // A second unbind fails here instead of clearing the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mWifiNameTv = null;
        target.mVersionTv = null;
        target.mConnectStatueIv = null;
        target.mDevicesNameTv = null;
        target.mDevicesUcastStateTv = null;
        target.mDeviceRecyclerView = null;
        target.mRefreshLayout = null;

        super.unbind();
    }
}
