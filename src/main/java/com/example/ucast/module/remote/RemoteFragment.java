/*
 * Turns taps on the three key views of the remote page into key messages for the connected box.
 * Each view's click listener passes its numeric code to sendKey together with the key-name table
 * for that view. sendKey checks the code and the device, wraps the key name in a SendToUcastBean
 * and serializes it to JSON. It then sends the encoded JSON as a "json=" value through the shared
 * DeviceSender. Nothing is sent while DeviceManager has no device, and nothing is sent for a code
 * the table does not cover.
 */
package com.example.ucast.module.remote;

import android.os.Bundle;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.example.ucast.LocalApplication;
import com.example.ucast.R;
import com.example.ucast.api.DeviceManager;
import com.example.ucast.api.DeviceSender;
import com.example.ucast.api.bean.SendToUcastBean;
import com.example.ucast.module.base.BaseFragment;
import com.example.ucast.util.Logger;
import com.example.ucast.widget.DirectionView;
import com.example.ucast.widget.OnDirectionClickListener;
import com.example.ucast.widget.RemoteCHView;
import com.example.ucast.widget.RemoteVolView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

/**
 * The remote page: direction pad, channel and volume keys, each press pushed to the connected box.
 */
public class RemoteFragment extends BaseFragment {

    // by the codes the views report: DirectionView 1 up, 2 down, 3 left, 4 right, 5 OK;
    // RemoteCHView and RemoteVolView 1 upper half, 2 lower half
    private static final String[] DIRECTION_KEYS = {null, "up", "down", "left", "right", "ok"};
    /**
     * Index 0 is null in every table so a view's code can index the table directly; sendKey never
     * reads index 0.
     */
    private static final String[] CH_KEYS = {null, "ch_up", "ch_down"};
    private static final String[] VOL_KEYS = {null, "vol_up", "vol_down"};

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_remote;
    }

    @Override
    protected void initViews() {
        ((DirectionView) mRootView.findViewById(R.id.direction_view)).setOnClick(new OnDirectionClickListener() {
            @Override
            public void onDirectionClick(int which) {
                sendKey(DIRECTION_KEYS, which);
            }
        });
        ((RemoteCHView) mRootView.findViewById(R.id.ch_view)).setOnClick(new OnDirectionClickListener() {
            @Override
            public void onDirectionClick(int which) {
                sendKey(CH_KEYS, which);
            }
        });
        ((RemoteVolView) mRootView.findViewById(R.id.vol_view)).setOnClick(new OnDirectionClickListener() {
            @Override
            public void onDirectionClick(int which) {
                sendKey(VOL_KEYS, which);
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void lazyLoad(boolean refresh) {
    }

    /**
     * A code that is 0, negative or at or past the table's length is dropped silently; for
     * example, a code of 3 against the three-entry CH_KEYS is out of range and sends nothing.
     */
    private void sendKey(String[] keys, int which) {
        if (which <= 0 || which >= keys.length) {
            return;
        }
        // This check is repeated on every press, so the toast shows each time a key is pressed
        // without a device.
        if (DeviceManager.getDevice() == null) {
            Toast.makeText(getActivity(), "No connected device", Toast.LENGTH_SHORT).show();
            return;
        }
        // For example, code 2 from the volume view picks VOL_KEYS[2], "vol_down", and the bean
        // gets null, "key", "vol_down" and "remote".
        String data = JSONObject.toJSON(new SendToUcastBean(null, "key", keys[which], "remote")).toString();
        Logger.logFlagged(0x7FFF00000000L, "send key  :%s ", data);
        // The JSON goes through LocalApplication.encodeString before the "json=" prefix is added,
        // and the result is observed on the main thread.
        DeviceSender.getInstance().sendMessage("json=" + LocalApplication.encodeString(data))
                .compose(bindLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean sent) throws Exception {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The success value is ignored and a failure is only logged, so the user
                        // sees nothing when a key fails to send.
                        Logger.logThrowable(throwable, "send key failed");
                    }
                });
    }
}
