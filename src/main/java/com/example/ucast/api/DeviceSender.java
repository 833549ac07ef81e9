/*
 * Sends a single UDP datagram holding a message string to the device address chosen by
 * setRemoteAddress, which has to be called before sendMessage. Each send binds a fresh local
 * socket on the next port of a rolling static counter, trying up to five ports, then sends and
 * closes the socket. The work runs on the RxJava io scheduler, and the Boolean result is delivered
 * on this HandlerThread's looper. Every failure reaches the subscriber as one generic exception.
 */
package com.example.ucast.api;

import android.os.HandlerThread;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.example.ucast.api.bean.DeviceBean;
import com.example.ucast.util.Logger;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;

public class DeviceSender extends HandlerThread{
    /**
     * Read when the datagram is built, so the latest setRemoteAddress call decides the target.
     */
    private InetSocketAddress remoteAddress;
    /**
     * Every bind attempt advances this static counter, so each send uses a new local port. The
     * first send tries 9204, and after 65535 it starts again at 9204.
     */
    public static int sendPort = 9203;
    private static DeviceSender instance;
    private DeviceSender() {
        super("DevicesSendMsgHandler");
        start();
    }

    public void setRemoteAddress(DeviceBean deviceBean) {
        // Targets the device's s_port value from its parsed announcement.
        this.remoteAddress = new InetSocketAddress(deviceBean.getIp(),deviceBean.getSPort());
    }

    public static void setup() {
        if (instance != null) instance.release();
        instance = new DeviceSender();
    }

    public static DeviceSender getInstance() {
        return instance;
    }
    public void release() {
        this.quitSafely();
        if (instance == this) instance = null;
    }
    public Observable<Boolean> sendMessage(String msg) {
        // The single empty string only triggers the work. The bytes sent come from msg.
        return Observable.just("").map(new Function<String, Boolean>() {
            private int timeoutMs=7000;
            @Override
            public Boolean apply(String o) throws Exception {
                return sendToSocket(o);
            }

            public Boolean sendToSocket(String value) throws Exception {
                DatagramSocket socket = null;
                int loop = 0;
                try {
                    // Try up to five successive local ports
                    do {
                        try {
                            // Example: with sendPort at 9203 the first try binds 9204. If that
                            // fails, the next try binds 9205, so ports that fail are still used
                            // up.
                            socket = new DatagramSocket(sendPort = sendPort < 65535 ? sendPort + 1 : 9204);
                            socket.setSoTimeout(timeoutMs);
                            Logger.logFlagged(140733193388032L,"创建发送Socket 端口号：  :%s ",sendPort);
                        } catch (SocketException e) {
                            e.printStackTrace();
                            socket = null;
                        } finally {
                            loop++;
                        }
                    } while (socket == null && loop < 5);

                    if (socket != null) {
                        Logger.logFlagged(140733193388032L,"sendMessage  :%s ",msg);
                        // Length counts encoded bytes, not characters, so multi-byte text is sent
                        // whole.
                        DatagramPacket pack = new DatagramPacket(msg.getBytes(), msg.getBytes().length,remoteAddress);
                        Logger.logFlagged(140733193388032L,"send msg  byte length %s str length  :%s ",msg.getBytes().length,msg.length());
                        socket.send(pack);
                        Logger.logFlagged(140733193388032L,"端口号： %s 发送成功 ！ ",sendPort);
                    } else {
                        throw new Exception("create datagramSocket failed");
                    }
                }catch (Throwable throwable){
                    throw new Exception("datagramSocket send failed");
                }finally {
                    // Closed on success and failure alike, so no local port stays bound between
                    // sends.
                    if (socket != null){
                        socket.close();
                    }
                }
                return true;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.from(getLooper()));
    }

}
