/*
 * Shows each found DeviceBean as name, "ip:sPort" and a connected marker. A row is marked when the
 * bean equals the device DeviceManager currently holds. The status row is on for the error and
 * empty states, with no load-more.
 */
package com.example.ucast.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.ucast.R;
import com.example.ucast.api.DeviceManager;
import com.example.ucast.api.bean.DeviceBean;

/**
 * The boxes found by a scan: name and address, the connected one marked. The status row shows
 * a failed scan.
 */
public class DeviceAdapter extends BaseListAdapter<DeviceBean> {

    public DeviceAdapter() {
        super(true, false);
    }

    @Override
    protected BaseViewHolder<DeviceBean> createItemHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_device, parent, false);
        return new DeviceHolder(view);
    }

    /**
     * Static, because binding needs only the bean and DeviceManager.
     */
    static class DeviceHolder extends BaseViewHolder<DeviceBean> {
        private TextView nameView;
        private TextView addressView;
        private TextView connectedView;

        DeviceHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void initView(View itemView) {
            nameView = itemView.findViewById(R.id.device_item_name);
            addressView = itemView.findViewById(R.id.device_item_address);
            connectedView = itemView.findViewById(R.id.device_item_connected);
        }

        @Override
        public void bind(DeviceBean device) {
            nameView.setText(device.getName());
            addressView.setText(device.getIp() + ":" + device.getSPort());
            // DeviceBean.equals compares every field, including info and appstore, so a bean that
            // differs in any of them is not marked. With no current device, equals(null) is false
            // and nothing is marked.
            boolean connected = device.equals(DeviceManager.getDevice());
            itemView.setSelected(connected);
            connectedView.setVisibility(connected ? View.VISIBLE : View.GONE);
        }
    }
}
