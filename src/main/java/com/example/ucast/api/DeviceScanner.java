/*
 * Listens for UDP packets on one fixed port and turns each into a DeviceBean through parsePacket,
 * which drops a five-character header, decodes the rest, cuts out the uuid segment and parses the
 * remaining JSON. scanDevices emits each distinct device and ends when packets stop coming, while
 * listenHeartbeat emits every parsed packet until a receive times out or fails. Both read on their
 * own new thread and deliver on the Android main thread. Both also share the one volatile socket
 * field, so starting either closes the socket the other holds. getInstance returns null until
 * setup has run.
 */
package com.example.ucast.api;

import android.content.Context;
import android.os.HandlerThread;
import android.os.SystemClock;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.ucast.LocalApplication;
import com.example.ucast.api.bean.DeviceBean;
import com.example.ucast.util.Logger;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.List;

public class DeviceScanner extends HandlerThread {
    /**
     * Both listeners bind this port, and each new socket reads the current value.
     */
    public static int port = 8998;
    /**
     * Shared by the scan and heartbeat threads. Whichever subscription binds last owns it, and any
     * dispose closes it.
     */
    private volatile DatagramSocket socket;
    private static DeviceScanner instance;
    private DeviceScanner( Context context) {
        super("DevicesConnectHandler");
        // Started at once so the thread's looper exists as soon as the object does.
        start();
    }
    /**
     * Quits any previous instance's thread first, so only one scanner thread is left running.
     */
    public static void setup( Context context) {
        if (instance != null) {
            instance.release();
        }
        instance = new DeviceScanner(context);
    }
    public static DeviceScanner getInstance() {
        return instance;
    }
    /**
     * Returns null when the text is shorter than five characters, when decoding gives null or when
     * JSON parsing gives null. Exceptions from decoding or parsing reach the receive loop's catch.
     */
    private DeviceBean parsePacket(DatagramPacket datagramPacket) {
        // Reads only the received bytes, using the platform default charset.
        String data = new String(datagramPacket.getData(), datagramPacket.getOffset(), datagramPacket.getLength());
        Logger.logFlagged(2147418112L,"Receiver Address=>%s  data =>%s",datagramPacket.getAddress(),data);
        if (data.length() < 5) {
            return null;
        }
        // The first five characters are a header; the rest is the encoded payload
        String decoded=LocalApplication.decodeString(data.substring(5));
        if (decoded == null) {
            return null;
        }
        Logger.logFlagged(140733193388032L,"decode   :%s ",decoded);
        // Example: for {"name":"tv","uuid":"a1","state":0} the cut text is "uuid":"a1", (comma
        // included), and jsonStr becomes {"name":"tv","state":0}. replace removes every copy of
        // that text.
        int uuidIndex = decoded.indexOf("\"uuid");
        int stateIndex = decoded.indexOf("\"state");
        // Cut the uuid part out before parsing the JSON
        String jsonStr;
        // If either key is missing, or uuid comes after state, the decoded text is parsed
        // unchanged.
        if(stateIndex==-1 || uuidIndex==-1 || uuidIndex>stateIndex){
            jsonStr=decoded;
        } else {
            String uuid =decoded.substring(uuidIndex, stateIndex);
            jsonStr =decoded.replace(uuid,"");
            Logger.logFlagged(140733193388032L,"UUid:  %s ",uuid);
        }
        Logger.logFlagged(140733193388032L,"jsonStr  :%s ",jsonStr);
        JSONObject payload = JSON.parseObject(jsonStr);
        if (payload == null) {
            return null;
        }
        // The bean keeps the trimmed JSON, so packets that differ only in the cut uuid are one device.
        DeviceBean deviceBean = new DeviceBean(datagramPacket.getAddress().getHostAddress(),
                    payload.getString("name"),
                    payload.getIntValue("s_port"),
                    payload.getIntValue("dvb_s_port"),
                    jsonStr);
            deviceBean.setAppstore(payload.getIntValue("appstore"));
        return deviceBean;
    }
    /**
     * Does not close the socket. The singleton is cleared only when it still points here, so
     * releasing an old instance cannot wipe out a newer one.
     */
    public void release() {
        this.quitSafely();
        if (instance == this) {
            instance = null;
        }
    }
    /**
     * The subscribe object below is built once per call, so subscribing twice to the same
     * Observable shares foundDevices, startTime and the disposable.
     */
    public Observable<DeviceBean> scanDevices(){
        return Observable.create(new ObservableOnSubscribe<DeviceBean>() {
            Thread thread;
            private List<DeviceBean> foundDevices = new ArrayList<>();
            private int timeoutMs =7000;
            // Set when scanDevices builds the Observable, so the 7000 ms window also includes the
            // 2000 ms pause before binding and any delay before subscription.
            private long startTime = SystemClock.uptimeMillis();
            // Only the first dispose interrupts the thread, but every call closes the shared
            // socket. Closing the socket is what unblocks a pending receive.
            private Disposable disposable = new Disposable() {
                private boolean disposed;
                @Override
                public boolean isDisposed() {
                    return disposed;
                }
                @Override
                public void dispose() {
                    if (!this.disposed) {
                        this.disposed = true;
                        if (thread != null) {
                            thread.interrupt();
                            thread =null;
                        }
                    }
                    if (socket != null){
                        Logger.logFlagged(140733193388032L,"关闭 刷新socket");
                        socket.close();
                        socket =null;
                    }
                }
            };
            @Override
            public void subscribe(final ObservableEmitter<DeviceBean> emitter) throws Exception {
                // Registered so that disposal downstream runs dispose and closes the socket.
                emitter.setDisposable(disposable);
                thread =new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Both listeners bind the same port, so a socket left by an earlier
                            // scan or heartbeat has to go before rebinding.
                            if (socket != null){
                                socket.close();
                                socket = null;
                            }
                            SystemClock.sleep(2000);
                            // If disposed during the pause, no socket is made and the loop below
                            // is skipped.
                            if (!disposable.isDisposed()) {
                                socket = new DatagramSocket(port);
                                socket.setSoTimeout(timeoutMs);
                            }
                            while (!disposable.isDisposed()) {
                                DatagramPacket datagramPacket = new DatagramPacket(new byte[4096], 4096);
                                // Blocks for up to timeoutMs. A SocketTimeoutException ends the
                                // loop through the catch.
                                socket.receive(datagramPacket);
                                DeviceBean deviceBean = parsePacket(datagramPacket);
                                Logger.logFlagged(140733193388032L,"subscribe deviceBean :%s ",deviceBean);
                                // Duplicates are found through DeviceBean equality against every
                                // device seen so far.
                                if (deviceBean != null && !foundDevices.contains(deviceBean)){
                                    foundDevices.add(deviceBean);
                                    Logger.logFlagged(140733193388032L,"刷新到新设备 ");
                                    emitter.onNext(deviceBean);
                                }else if (SystemClock.uptimeMillis()-startTime>timeoutMs){
                                    throw new IllegalStateException("startTime > 7s");
                                }
                            }
                        }catch (Throwable throwable){
                            // After disposal nothing is emitted. Otherwise a timeout or error
                            // counts as a normal end if any device was found, and as onError only
                            // if none was.
                            if (!disposable.isDisposed()){
                                if (foundDevices.isEmpty()){
                                    emitter.onError(throwable);
                                }else {
                                    emitter.onComplete();
                                }
                            }
                        }finally {
                            // Runs on every exit path and disposes, so the socket is closed
                            // however the loop ended.
                            thread =null;
                            disposable.dispose();
                            Logger.logFlagged(140733193388032L,"subscribe dispose ");
                        }
                    }
                });
                thread.start();
            }
        }).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Follows the same pattern as scanDevices, but emits repeats too. There is no overall time
     * limit: it runs until 20000 ms pass with no packet.
     */
    public Observable<DeviceBean> listenHeartbeat(){
        return Observable.create(new ObservableOnSubscribe<DeviceBean>() {
            private Thread thread;
            private int timeoutMs =20000;
            Disposable disposable = new Disposable() {
                private boolean disposed;
                @Override
                public boolean isDisposed() {
                    return disposed;
                }
                @Override
                public void dispose() {
                    if (!this.disposed) {
                        this.disposed = true;
                        if (thread != null) {
                            thread.interrupt();
                            thread =null;
                        }
                    }
                    if (socket != null){
                        Logger.logFlagged(140733193388032L,"关闭 心跳socket");
                        socket.close();
                        socket =null;
                    }
                }
            };
            @Override
            public void subscribe(final ObservableEmitter<DeviceBean> emitter) throws Exception {
                emitter.setDisposable(disposable);
                thread =new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (socket != null){
                                socket.close();
                                socket =null;
                            }
                            SystemClock.sleep(2000);
                            if (!disposable.isDisposed()) {
                                socket = new DatagramSocket(port);
                                socket.setSoTimeout(timeoutMs);
                            }
                            while (!disposable.isDisposed()) {
                                DatagramPacket datagramPacket = new DatagramPacket(new byte[4096], 4096);
                                socket.receive(datagramPacket);
                                DeviceBean deviceBean = parsePacket(datagramPacket);
                                Logger.logFlagged(140733193388032L,"接收数据 "+ deviceBean);
                                // Every parsed packet is forwarded, so the same device arrives
                                // again with each heartbeat.
                                if (deviceBean != null) {
                                    emitter.onNext(deviceBean);
                                }
                            }
                        }catch (Throwable throwable){
                            // Any timeout or failure ends the stream with onError, unless it was
                            // disposed first.
                            if (!disposable.isDisposed()){
                                emitter.onError(throwable);
                            }
                        }finally {
                            thread =null;
                            disposable.dispose();
                        }
                    }
                });
                thread.start();
            }
        }).observeOn(AndroidSchedulers.mainThread());
    }
}
