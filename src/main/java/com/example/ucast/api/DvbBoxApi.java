/*
 * Talks to the box over UDP and gets answers through a callback URL. setDevice derives two target
 * addresses from the selected device, and sendJsonToDvb or sendJsonToAppStore send one encoded
 * JSON datagram to one of them, carrying a callback URL on the local HTTP server that ends in a
 * per-request key. Each send parks an AsyncSubject under that key in pendingRequests, which
 * removePendingRequest removes and returns by key; the Observable fails after 60 seconds if the
 * subject has not completed. The public request methods fill parameter maps for these senders and
 * map the decoded reply into beans, booleans or a play URL.
 */
package com.example.ucast.api;

import android.os.SystemClock;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.subjects.AsyncSubject;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.ucast.LocalApplication;
import com.example.ucast.api.bean.AppRootBean;
import com.example.ucast.api.bean.ChannelBean;
import com.example.ucast.api.bean.ChannelRootBean;
import com.example.ucast.api.bean.CrcBean;
import com.example.ucast.api.bean.DeviceBean;
import com.example.ucast.api.bean.GroupRootBean;
import com.example.ucast.api.bean.IPTVChannelRootBean;
import com.example.ucast.api.bean.PlayBean;
import com.example.ucast.httpserver.HttpService;
import com.example.ucast.util.Logger;
import com.example.ucast.util.Md5Utils;
import com.example.ucast.util.NetworkUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class DvbBoxApi {
    /**
     * Only a non-null device rebuilds the addresses and notifies listeners; a null argument stores
     * null in device but leaves both addresses and all listeners as they were. Each address is
     * built from the device ip and its own port, and is null when that port is 0, or for the app
     * store also when the appstore flag is 0.
     */
    public static void setDevice(DeviceBean newDevice) {
        device = newDevice;
        if (device != null) {
            if (device.getDvbSport() == 0) {
                dvbAddress = null;
            } else {
                Logger.logFlagged(2147418112L, "DvbBoxApi DVB_ADDRESS IP=%s    port=%smSPort：" + device.getSPort(), device.getIp(),
                        device.getDvbSport());
                dvbAddress = new InetSocketAddress(device.getIp(), device.getDvbSport());
            }
            if (device.getSPort() == 0 || device.getAppstore() == 0) {
                appStoreAddress = null;
            } else {
                appStoreAddress = new InetSocketAddress(device.getIp(), device.getSPort());
            }
            // Listeners run synchronously on the caller's thread, after both addresses have been
            // updated.
            // A copy, because a listener may remove itself while it is told.
            for (DvbBoxApi.DeviceListener listener : new ArrayList<>(DvbBoxApi.listeners)) {
                listener.onDeviceChanged(device);
            }
        }
    }

    /**
     * Written by setDevice and read directly by callers.
     */
    public static DeviceBean device;
    /**
     * Target of sendJsonToDvb and host of the play URL built in checkChannelLock; null while the
     * device's DVB port is 0.
     */
    public static InetSocketAddress dvbAddress;
    /**
     * Target of sendJsonToAppStore; null unless the device has a nonzero SPort and a nonzero
     * appstore flag.
     */
    public static InetSocketAddress appStoreAddress;
    /**
     * Fixed port used only in play URLs from checkChannelLock, separate from the DVB port that
     * requests go to.
     */
    private static int playPort = 9891;
    /**
     * Splits a channel list reply into separately parsed JSON chunks; String.split reads it as a
     * regex, and it holds no regex special characters.
     */
    private static String listDelimiter = "==UCAST_NEXT_LIST==";
    /**
     * A plain list; setDevice notifies from a copy of it.
     */
    private static List<DvbBoxApi.DeviceListener> listeners = new ArrayList<>();
    /**
     * Maps each request key to the subject waiting for its reply; concurrent because entries are
     * added on the subscribing thread and removed in doFinally, which can run on the timer's
     * computation thread.
     */
    private static Map<String, AsyncSubject<String>> pendingRequests = new ConcurrentHashMap<>();
    /**
     * Local port counter for sending sockets. Each send binds the next port, through
     * nextSendPort; after 65535 it starts again at 9504.
     */
    public static int sendPort = 9503;

    /**
     * Synchronized so concurrent sends read and advance the counter one at a time; the first call
     * returns 9504, because the counter starts at 9503.
     */
    private static synchronized int nextSendPort() {
        sendPort = sendPort < 65535 ? sendPort + 1 : 9504;
        return sendPort;
    }

    public static void addListener(DvbBoxApi.DeviceListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(DvbBoxApi.DeviceListener listener) {
        listeners.remove(listener);
    }

    /**
     * Returns null once the request has finished or timed out, since doFinally has already removed
     * the key.
     */
    public static AsyncSubject<String> removePendingRequest(String key) {
        return pendingRequests.remove(key);
    }

    /**
     * Nothing is sent until subscription, because the work runs inside flatMap over
     * Observable.just; each subscription sends a new datagram under a new key.
     */
    public static Observable<String> sendJsonToDvb(final String name, Map<String, Object> data) {
        return Observable.just(data).flatMap(new Function<Map<String, Object>, ObservableSource<String>>() {
            public ObservableSource<String> apply(Map<String, Object> data) throws Exception {
                return this.sendOverUdp(data);
            }

            public ObservableSource<String> sendOverUdp(Map<String, Object> data) throws Exception {

                DatagramSocket datagramSocket = null;
                int errorTimes = 0;  //统计重试次数
                // Up to five attempts, each binding the next port from nextSendPort, so a port
                // already in use is skipped; after five SocketExceptions the Observable fails with
                // "create datagramSocket failed".
                do {
                    try {
                        datagramSocket = new DatagramSocket(nextSendPort());
                        Logger.logFlagged(140733193388032L, "创建发送Socket 端口号：  :%s ", sendPort);
                    } catch (SocketException e) {
                        e.printStackTrace();
                        errorTimes++;
                    }
                } while (datagramSocket == null && errorTimes < 5);
                if (datagramSocket == null) {
                    throw new Exception("create datagramSocket failed");
                }

                final JSONObject params = new JSONObject(data);
                params.put("name", name);
                // Appending uptimeMillis makes the key differ between identical requests sent at
                // different moments, so their replies go to separate holders.
                final String key = Md5Utils.MD5(params.toJSONString() + SystemClock.uptimeMillis());

                //应答地址  所有提交数据地址动态绑定该地址
                params.put("url", "http://" + NetworkUtils.getIp() + ":" + HttpService.getServerPort() + "/dvb/" + key);


                // The url field is added after the key was hashed, so the key covers only name and
                // data; the URL sent along ends in /dvb/<key> on the local HTTP server port.
                String jsonString = params.toJSONString();
                Logger.logFlagged(2147418112L, "发送数据 jsonString=>" + jsonString);
                // The wire format is "json=" followed by the encoded text, the same prefix that
                // decodeBody strips from replies.
                String encodeData = "json=" + LocalApplication.encodeString(jsonString);
                // An AsyncSubject emits only its last value, and only on completion, so the
                // subscriber sees nothing until the holder is completed.
                final AsyncSubject<String> holder = AsyncSubject.create();
                // Registered before the send, so a reply that comes back at once finds its holder.
                pendingRequests.put(key, holder);
                // getBytes uses the platform default charset; the socket is closed right after
                // this one send, and no reply is read from it.
                try {
                    datagramSocket.send(new DatagramPacket(encodeData.getBytes(), encodeData.getBytes().length,
                            dvbAddress));
                } finally {
                    datagramSocket.close();
                }

                Logger.logFlagged(140733193388032L, "发送数据成功：sendData=> %s  encodeData=>%s", jsonString, encodeData);
                // takeUntil stops at whichever comes first: the holder completing, or the
                // 60-second timer firing, whose doOnNext throws so the stream fails with
                // "getDataByUdp time out" instead of ending empty.
                return holder.takeUntil(Observable.timer(60, TimeUnit.SECONDS).doOnNext(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        throw new IllegalStateException("getDataByUdp time out");
                    }
                })).doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        Logger.logFlagged(2147418112L, "getDataByUdp doFinally key=>" + key);
                        // Runs on completion, timeout error or disposal, so a finished request
                        // leaves no entry in pendingRequests.
                        pendingRequests.remove(key);
                    }
                });

            }
        });
    }

    /**
     * Null, or text without the "json=" prefix, comes back unchanged; "json=abc" yields
     * decodeString("abc").
     */
    public static String decodeBody(String body) {
        Logger.logFlagged(2147418112L, "parssJson body=>" + body);
        if (body != null) {
            String jsonPrefix = "json=";
            if (body.startsWith(jsonPrefix)) {
                String result = body.substring(jsonPrefix.length());
                result = LocalApplication.decodeString(result);
                Logger.logFlagged(2147418112L, "parssJson json=>" + result);
                return result;
            }
        }
        return body;
    }

    /**
     * Sends an empty parameter map; the reply is read as a JSON object holding the CRC under one
     * of two keys.
     */
    public static Observable<CrcBean> checkCrc() throws Exception {
        return sendJsonToDvb("/json/channel/check/crc", new HashMap<>()).map(new Function<String, CrcBean>() {
            @Override
            public CrcBean apply(String body) throws Exception {
                body = decodeBody(body);
                Logger.logFlagged(2147418112L, "checkCrc success, response=>" + body);
                // This exact text is matched whole and raised as ProgramEditingException, so
                // callers can tell the editing state apart from other failures.
                String programEditingJson = "{\"error_result\":\"STB is in the program editing state!\"}";
                if (programEditingJson.equals(body)) {
                    throw new ProgramEditingException(programEditingJson);
                }
                JSONObject response = JSON.parseObject(body);
                // The key is chosen by a substring test on the whole body: a body containing
                // "channel_manager" anywhere is read under that key, and any other body under
                // "channel_manage".
                if (body.contains("channel_manager")) {
                    return response.getObject("channel_manager", CrcBean.class);
                }
                return response.getObject("channel_manage", CrcBean.class);
            }
        });
    }

    public static Observable<ChannelRootBean> getChannelList() throws Exception {
        return sendJsonToDvb("/json/channel/list", new HashMap<>()).map(new Function<String, ChannelRootBean>() {
            @Override
            public ChannelRootBean apply(String body) throws Exception {
                body = decodeBody(body);
                Logger.logFlagged(2147418112L, "getChannelList success, response=>" + body);
                // A body without the marker yields one chunk; split drops trailing empty chunks.
                String[] jsonList = body.split(listDelimiter);
                ChannelRootBean bean = new ChannelRootBean();
                for (String item : jsonList) {
                    ChannelRootBean itemBean = JSON.parseObject(item, ChannelRootBean.class);
                    Logger.logFlagged(2147418112L, "getChannelList   bean.chnlist=" + (itemBean.getChnlist() == null ? 0 : itemBean.getChnlist().size())
                            + "   main=" + (itemBean.getMain() == null ? 0 : itemBean.getMain().size()) + "   subs=" + (itemBean.getSubs() == null ? 0 : itemBean.getSubs().size()));
                    bean.addChannelRootBean(itemBean);
                }
                // These run once, after every chunk has been merged into the one root bean.
                bean.filterSubHandle();
                bean.initChannelType();
                return bean;
            }
        });
    }

    public static Observable<Boolean> switchServiceType(int type) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        // The type is sent as its decimal string, so 2 becomes "2".
        params.put("servicetype", String.valueOf(type));
        return sendJsonToDvb("/json/channel/switchtype", params).map(new Function<String, Boolean>() {
            @Override
            public Boolean apply(String body) throws Exception {
                body = decodeBody(body);
                Logger.logFlagged(2147418112L, "switchServerType success, response=>" + body);
                JSONObject jsonObject = JSON.parseObject(body);
                JSONObject info = jsonObject.getJSONObject("channel_manager");
                Integer result = info.getInteger("result");
                // True only when channel_manager.result is the integer 0; a missing result gives
                // false.
                return result != null && result == 0;
            }
        });
    }

    /**
     * Identifies the channel by the same four fields that switchChannel sends.
     */
    public static Observable<String> checkChannelLock(final ChannelBean channel) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("cid", Integer.toString(channel.getId()));
        params.put("cname", channel.getName());
        params.put("handle", Integer.toString(channel.getHandle()));
        params.put("tp", Integer.toString(channel.getTp()));
        return sendJsonToDvb("/json/channel/check/lock", params).map(new Function<String, String>() {
            @Override
            public String apply(String body) throws Exception {
                body = decodeBody(body);
                JSONObject jsonObject = JSON.parseObject(body);
                JSONObject info = jsonObject.getJSONObject("channel_manager");
                Integer result = info.getInteger("result");
                // A missing or nonzero result fails the Observable, so no play URL is produced.
                if (result == null || result != 0) {
                    throw new IllegalStateException("response result=" + result);
                }
                Logger.logFlagged(2147418112L, "checkChannelLock success, response=>" + body);
                StringBuilder currentPlayUrl = new StringBuilder();
                currentPlayUrl.append("http://" + dvbAddress.getHostName() + ":" + playPort);
                currentPlayUrl.append("/live/");
                currentPlayUrl.append(channel.getId());
                Logger.logFlagged(2147418112L, "playUrl =>" + currentPlayUrl);
                return currentPlayUrl.toString();
            }
        });
    }

    /**
     * Unlike switchServiceType, success here is the string "success", not 0.
     */
    public static Observable<Boolean> switchChannel(ChannelBean channel) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("cid", Integer.toString(channel.getId()));
        params.put("cname", channel.getName());
        params.put("handle", Integer.toString(channel.getHandle()));
        params.put("tp", Integer.toString(channel.getTp()));
        return sendJsonToDvb("/json/channel/handle/switch", params).map(new Function<String, Boolean>() {
            @Override
            public Boolean apply(String body) throws Exception {
                body = decodeBody(body);
                Logger.logFlagged(2147418112L, "switchChannel success, response=>" + body);
                JSONObject jsonObject = JSON.parseObject(body);
                JSONObject info = jsonObject.getJSONObject("channel_manager");
                String result = info.getString("result");

                // A missing result or any other text, including "0", gives false.
                return result != null && result.equals("success");
            }
        });
    }

    /**
     * Same send path as sendJsonToDvb, but the target is appStoreAddress; name may be empty, as
     * getAppList passes.
     */
    public static Observable<String> sendJsonToAppStore(final String name, Map<String, Object> data) {
        return Observable.just(data).flatMap(new Function<Map<String, Object>, ObservableSource<String>>() {
            public ObservableSource<String> apply(Map<String, Object> data) throws Exception {
                return this.sendOverUdp(data);
            }

            public ObservableSource<String> sendOverUdp(Map<String, Object> data) throws Exception {

                DatagramSocket datagramSocket = null;
                int errorTimes = 0;  //统计重试次数
                do {
                    try {
                        datagramSocket = new DatagramSocket(nextSendPort());
                        Logger.logFlagged(140733193388032L, "创建发送Socket 端口号：  :%s ", sendPort);
                    } catch (SocketException e) {
                        e.printStackTrace();
                        errorTimes++;
                    }
                } while (datagramSocket == null && errorTimes < 5);
                if (datagramSocket == null) {
                    throw new Exception("create datagramSocket failed");
                }

                final JSONObject params = new JSONObject(data);
                params.put("name", name);
                final String key = Md5Utils.MD5(params.toJSONString() + SystemClock.uptimeMillis());

                //应答地址  所有提交数据地址动态绑定该地址
                params.put("url", "http://" + NetworkUtils.getIp() + ":" + HttpService.getServerPort() + "/dvb/" + key);


                String jsonString = params.toJSONString();
                Logger.logFlagged(2147418112L, "发送数据 jsonString=---------->" + jsonString + "----time" + System.currentTimeMillis());
                String encodeData = "json=" + LocalApplication.encodeString(jsonString);
                final AsyncSubject<String> holder = AsyncSubject.create();
                // Registered before the send, so a reply that comes back at once finds its holder.
                pendingRequests.put(key, holder);
                try {
                    datagramSocket.send(new DatagramPacket(encodeData.getBytes(), encodeData.getBytes().length,
                            appStoreAddress));
                } finally {
                    datagramSocket.close();
                }

                Logger.logFlagged(140733193388032L, "发送数据成功：sendData=---------> %s  encodeData=>%s    time-- %s", jsonString, encodeData, System.currentTimeMillis());
                return holder.takeUntil(Observable.timer(60, TimeUnit.SECONDS).doOnNext(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        throw new IllegalStateException("getDataByUdp time out");
                    }
                })).doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        Logger.logFlagged(2147418112L, "getDataByUdp doFinally key=>" + key);
                        pendingRequests.remove(key);
                    }
                });

            }
        });
    }

    /**
     * Extends IllegalStateException, so a handler for that type also catches this one unless it
     * checks for the subtype first.
     */
    public static final class ProgramEditingException extends IllegalStateException {
        public ProgramEditingException(String s) {
            super(s);
        }
    }

    /**
     * Notified from setDevice for each non-null device set.
     */
    public interface DeviceListener {
        void onDeviceChanged(DeviceBean device);
    }

    /**
     * Sends an empty name with type app_list; any failure while parsing the reply into AppRootBean
     * comes out as an IllegalStateException.
     */
    public static Observable<AppRootBean> getAppList() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("use", "post");
        params.put("len", 64);
        params.put("type", "app_list");//请求包类型，这里是应用列表
        return sendJsonToAppStore("", params).map(new Function<String, AppRootBean>() {
            @Override
            public AppRootBean apply(String s) throws Exception {
                s = decodeBody(s);
                Logger.logFlagged(2147418112L, "getAppList success, response=----->" + s);
                try {
                    AppRootBean rootBean = JSON.parseObject(s).toJavaObject(AppRootBean.class);
                    Logger.logFlagged(2147418112L, "getAppList success, rootBean=------>" + rootBean.toString());
                    return rootBean;
                } catch (Exception e) {
                    Logger.error(e, "getAppList JSON.parseObject");
                    // The decoded reply becomes the exception message, so the failing text reaches
                    // the subscriber's error.
                    throw new IllegalStateException(s);
                }
            }
        });


    }

    /**
     * Same request shape as getAppList with type group_list, naming the target through name.
     */
    public static Observable<GroupRootBean> getGroupList(String name) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("use", "post");
        params.put("len", 64);
        params.put("type", "group_list");//请求包类型，这里是组列表
        return sendJsonToAppStore(name, params).map(new Function<String, GroupRootBean>() {
            @Override
            public GroupRootBean apply(String s) throws Exception {
                s = decodeBody(s);
                Logger.logFlagged(2147418112L, "getGroupList success, response=------>" + s);


                try {
                    GroupRootBean rootBean = JSON.parseObject(s).toJavaObject(GroupRootBean.class);
                    Logger.logFlagged(2147418112L, "getGroupList success, rootBean=------>" + rootBean.toString());
                    return rootBean;
                } catch (Exception e) {
                    Logger.error(e, "getGroupList JSON.parseObject");
                    throw new IllegalStateException(s);
                }
            }
        });
    }

    /**
     * Same request shape with type ch_list; a reply that cannot be parsed fails with the body as
     * the message.
     */
    public static Observable<IPTVChannelRootBean> getGroupChannelList(String name) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("use", "post");
        params.put("len", 64);
        params.put("type", "ch_list");//请求包类型，这里是频道列表
        return sendJsonToAppStore(name, params).map(new Function<String, IPTVChannelRootBean>() {
            @Override
            public IPTVChannelRootBean apply(String s) throws Exception {
                s = decodeBody(s);
                Logger.logFlagged(2147418112L, "getGroupChannelList success, response=------>" + s);
                try {
                    IPTVChannelRootBean rootBean = JSON.parseObject(s).toJavaObject(IPTVChannelRootBean.class);
                    Logger.logFlagged(2147418112L, "getGroupChannelList success, rootBean=------->" + rootBean.toString());
                    return rootBean;
                } catch (Exception e) {
                    Logger.error(e, "getGroupChannelList JSON.parseObject");
                    throw new IllegalStateException(s);
                }
            }
        });
    }

    /**
     * Same request shape with type play_url; yields only the URL of the first play entry.
     */
    public static Observable<String> getPlayUrl(String name) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("use", "post");
        params.put("len", 64);
        params.put("type", "play_url");//请求包类型，这里是节目的播放URL
        return sendJsonToAppStore(name, params).map(new Function<String, String>() {
            @Override
            public String apply(String s) throws Exception {
                s = decodeBody(s);
                Logger.logFlagged(2147418112L, "getPlayUrl success, response=------>" + s);

                try {
                    PlayBean rootBean = JSON.parseObject(s).toJavaObject(PlayBean.class);
                    Logger.logFlagged(2147418112L, "getPlayUrl success, rootBean=------>" + rootBean.toString());
                    // An empty or missing play list throws here and is turned into the
                    // IllegalStateException below.
                    return rootBean.getPlay().get(0).getUrl();
                } catch (Exception e) {
                    Logger.error(e, "getPlayUrl JSON.parseObject");
                    throw new IllegalStateException(s);
                }
            }
        });
    }
}
