// Stand-in (not the real device): a plain stand-in for the TV set-top box, for tests and demos on
// one machine. It speaks the box protocol the app uses over real UDP and HTTP: it announces itself
// to the phone's UDP port 8998 again and again (the heartbeat), takes pushes and remote keys on its
// s_port, app-store commands on its s_port too, and DVB commands on its dvb_s_port, and answers a
// command with an HTTP POST of its reply to the url the command names. DVB answers come from
// DvbBox, app-store answers from AppStoreBox; both read this box's data file.
//
// Start: mvn -q compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stub.box.BoxStandIn \
//          -Dexec.args="<name> <s_port> <dvb_s_port> <appstore 0|1> [data file] [phone host]"
//    or   -Dexec.args="<data file> [phone host]"   (name and ports from the file's top level)
package stub.box;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.example.ucast.LocalApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BoxStandIn {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    /** The five characters in front of every announcement. */
    public static final String HEADER = "BOX01";
    /** The phone's announcement port (DeviceScanner.port). */
    public static final int PHONE_PORT = 8998;

    public final String name;
    public final String uuid;
    public final String phoneHost;
    /** The box's data (file top level: name, s_port, dvb_s_port, optional uuid; the "dvb" and "appstore" parts). */
    public final JSONObject data;
    /** Pushes and remote keys, in the order they came (decoded JSON). */
    public final List<JSONObject> received = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** App-store and DVB commands, in the order they came (decoded JSON). */
    public final List<JSONObject> commands = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** Every report line printed. */
    public final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
    /** Byte count of each pushed url fetched from the phone's HTTP server (-1: the fetch failed). */
    public final Map<String, Long> fetched = new ConcurrentHashMap<>();

    /** Announcement target and period; tests may change them before start. */
    public volatile int phonePort = PHONE_PORT;
    public volatile long announceIntervalMs = 1000;
    /** The "state" field of the announcement. */
    public volatile int state = 1;

    private volatile int sPort;
    private volatile int dvbSPort;
    private final int appstore;

    private volatile boolean running;
    private DatagramSocket pushSocket;
    private DatagramSocket dvbSocket;
    private DatagramSocket announceSocket;
    private ExecutorService workers;
    private final List<Thread> threads = new ArrayList<>();

    /**
     * A box on the given ports (0 picks a free port) announcing to phoneHost:8998. data may be
     * null (no channels, no apps).
     */
    public BoxStandIn(String name, int sPort, int dvbSPort, int appstore, JSONObject data, String phoneHost) {
        this.name = name;
        this.sPort = sPort;
        this.dvbSPort = dvbSPort;
        this.appstore = appstore;
        this.data = data == null ? new JSONObject(true) : data;
        this.phoneHost = phoneHost == null ? "127.0.0.1" : phoneHost;
        String fixedUuid = this.data.getString("uuid");
        this.uuid = fixedUuid != null ? fixedUuid : UUID.randomUUID().toString();
    }

    public int getSPort() {
        return sPort;
    }

    public int getDvbSPort() {
        return dvbSPort;
    }

    public int getAppstore() {
        return appstore;
    }

    public boolean isRunning() {
        return running;
    }

    public static JSONObject loadData(String path) throws IOException {
        String text = new String(Files.readAllBytes(new File(path).toPath()), UTF_8);
        return JSON.parseObject(text, Feature.OrderedField);
    }

    /** Builds a box from the command line (see the top of this file). */
    public static BoxStandIn fromArgs(String[] args) throws IOException {
        if (args.length >= 1 && args.length <= 2 && args[0].endsWith(".json")) {
            JSONObject data = loadData(args[0]);
            // The app-store flag is on when the file has an "appstore" part.
            return new BoxStandIn(data.getString("name"), data.getIntValue("s_port"), data.getIntValue("dvb_s_port"),
                    data.get("appstore") != null ? 1 : 0, data, args.length > 1 ? args[1] : null);
        }
        if (args.length < 4) {
            throw new IllegalArgumentException(
                    "usage: <name> <s_port> <dvb_s_port> <appstore 0|1> [data file] [phone host]  |  <data file> [phone host]");
        }
        JSONObject data = args.length > 4 ? loadData(args[4]) : null;
        return new BoxStandIn(args[0], Integer.parseInt(args[1]), Integer.parseInt(args[2]),
                Integer.parseInt(args[3]), data, args.length > 5 ? args[5] : null);
    }

    public static void main(String[] args) throws Exception {
        final BoxStandIn box = fromArgs(args);
        box.start();
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            @Override
            public void run() {
                box.stop();
            }
        }));
        Thread.currentThread().join();
    }

    /** The announcement JSON: name, s_port, dvb_s_port, appstore, uuid, state (in that order). */
    public String announcement() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("name", name);
        map.put("s_port", sPort);
        map.put("dvb_s_port", dvbSPort);
        map.put("appstore", appstore);
        map.put("uuid", uuid);
        map.put("state", state);
        return JSON.toJSONString(map);
    }

    /** Binds the ports and starts announcing and listening. */
    public synchronized BoxStandIn start() throws IOException {
        if (running) {
            return this;
        }
        pushSocket = new DatagramSocket(sPort);
        try {
            dvbSocket = new DatagramSocket(dvbSPort);
        } catch (IOException e) {
            pushSocket.close();
            throw e;
        }
        sPort = pushSocket.getLocalPort();
        dvbSPort = dvbSocket.getLocalPort();
        announceSocket = new DatagramSocket();
        workers = Executors.newCachedThreadPool();
        running = true;
        thread("announce", new Runnable() {
            @Override
            public void run() {
                announceLoop();
            }
        });
        thread("s_port", new Runnable() {
            @Override
            public void run() {
                receiveLoop(pushSocket, false);
            }
        });
        thread("dvb_s_port", new Runnable() {
            @Override
            public void run() {
                receiveLoop(dvbSocket, true);
            }
        });
        report("started: s_port=" + sPort + " dvb_s_port=" + dvbSPort + " appstore=" + appstore
                + " uuid=" + uuid + ", announcing to " + phoneHost + ":" + phonePort);
        return this;
    }

    /** Stops announcing (the phone then loses the heartbeat) and closes the ports. */
    public synchronized void stop() {
        if (!running) {
            return;
        }
        running = false;
        pushSocket.close();
        dvbSocket.close();
        announceSocket.close();
        workers.shutdownNow();
        for (Thread t : threads) {
            t.interrupt();
        }
        for (Thread t : threads) {
            try {
                t.join(2000);
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            }
        }
        threads.clear();
        report("stopped");
    }

    private void thread(String what, Runnable r) {
        Thread t = new Thread(r, "box-" + name + "-" + what);
        t.setDaemon(true);
        threads.add(t);
        t.start();
    }

    private void announceLoop() {
        while (running) {
            try {
                byte[] bytes = (HEADER + LocalApplication.encodeString(announcement())).getBytes(UTF_8);
                announceSocket.send(new DatagramPacket(bytes, bytes.length, new InetSocketAddress(phoneHost, phonePort)));
            } catch (IOException e) {
                if (running) {
                    report("announce failed: " + e);
                }
            }
            try {
                Thread.sleep(announceIntervalMs);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void receiveLoop(DatagramSocket socket, boolean dvb) {
        byte[] buffer = new byte[65536];
        while (running) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                String text = new String(packet.getData(), packet.getOffset(), packet.getLength(), UTF_8);
                final JSONObject msg = decode(text);
                if (msg == null) {
                    report("unreadable message: " + text);
                    continue;
                }
                if (dvb) {
                    commands.add(msg);
                    answerLater(msg, true);
                } else if ("post".equals(msg.getString("use"))) {
                    commands.add(msg);
                    answerLater(msg, false);
                } else {
                    onPush(msg);
                }
            } catch (IOException e) {
                if (running) {
                    report("receive failed: " + e);
                }
            }
        }
    }

    /** "json=" + encoded JSON, as the app sends it; null if it is not that. */
    static JSONObject decode(String text) {
        try {
            String body = text.startsWith("json=") ? text.substring(5) : text;
            String json = body.trim().startsWith("{") ? body : LocalApplication.decodeString(body);
            return JSON.parseObject(json, Feature.OrderedField);
        } catch (Exception e) {
            return null;
        }
    }

    private void onPush(final JSONObject push) {
        received.add(push);
        final String url = push.getString("url");
        report("push: action=" + push.getString("action") + " type=" + push.getString("type")
                + " name=" + push.getString("name") + (url == null ? "" : " url=" + url));
        if (url != null && pointsAtPhone(url)) {
            workers.execute(new Runnable() {
                @Override
                public void run() {
                    long count = fetch(url);
                    fetched.put(url, count);
                    report(count < 0 ? "fetch failed: " + url : "fetched " + count + " bytes from " + url);
                }
            });
        }
    }

    private boolean pointsAtPhone(String url) {
        try {
            return new URL(url).getHost().equals(phoneHost);
        } catch (Exception e) {
            return false;
        }
    }

    private void answerLater(final JSONObject cmd, final boolean dvb) {
        workers.execute(new Runnable() {
            @Override
            public void run() {
                String what = dvb ? "dvb " + cmd.getString("name") : "appstore " + cmd.getString("type") + " " + cmd.getString("name");
                String reply;
                try {
                    reply = dvb ? DvbBox.answer(BoxStandIn.this, cmd) : AppStoreBox.answer(BoxStandIn.this, cmd);
                } catch (Exception e) {
                    report(what + ": answer failed: " + e);
                    return;
                }
                String url = cmd.getString("url");
                if (reply == null || url == null) {
                    report(what + ": no answer");
                    return;
                }
                int code = post(url, "json=" + LocalApplication.encodeString(reply));
                report(what + ": answered (" + reply.length() + " chars), HTTP " + code);
            }
        });
    }

    /** POSTs body to url; the HTTP status, or -1 when the request failed. */
    public static int post(String url, String body) {
        HttpURLConnection connection = null;
        try {
            byte[] bytes = body.getBytes(UTF_8);
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            connection.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = connection.getOutputStream();
            out.write(bytes);
            out.close();
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in != null) {
                readAll(in);
            }
            return code;
        } catch (IOException e) {
            return -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** GETs url and counts the body's bytes; -1 when the request failed or was not 200. */
    public static long fetch(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != 200) {
                return -1;
            }
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[64 * 1024];
            long count = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                count += n;
            }
            in.close();
            return count;
        } catch (IOException e) {
            return -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    public void report(String line) {
        String text = "[" + name + "] " + line;
        reports.add(text);
        System.out.println(text);
    }
}
