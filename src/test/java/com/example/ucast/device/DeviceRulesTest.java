/*
 * Robolectric tests for the device layer. Hand-made UDP announcements on loopback are fed to
 * DeviceScanner and its Observer output is checked. An HttpServer is started and queried over
 * HttpURLConnection for a media file and for cached urls, and PrefsStore is written and read back.
 * The scanner and server are shared instances, so each test releases or stops them in finally, and
 * the scan test restores the static port.
 */
package com.example.ucast.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import com.example.ucast.LocalApplication;
import com.example.ucast.api.DeviceScanner;
import com.example.ucast.api.bean.DeviceBean;
import com.example.ucast.httpserver.HttpServer;
import com.example.ucast.util.PrefsStore;
import com.example.ucast.util.UrlCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * The rules the Device tab rests on: how a scan reads announcements (repeats, the uuid cut, when
 * it ends), what the phone's HTTP server hands out, and what the preferences give back.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceRulesTest {

    @Test
    public void scanListsEachBoxOnceIgnoringTheUuidAndEndsAfterSevenSeconds() throws Exception {
        // A port of this class's own: no other class's (or other run's) scan or box shares it.
        DeviceScanner.port = 18998;
        // The port is changed before setup and scanDevices run, and announce reads the same field,
        // so sender and scan agree.
        DeviceScanner.setup(RuntimeEnvironment.getApplication());
        final List<DeviceBean> found = new ArrayList<>();
        final boolean[] completed = {false};
        DeviceScanner.getInstance().scanDevices().subscribe(new Observer<DeviceBean>() {
            public void onSubscribe(Disposable d) {
            }

            public void onNext(DeviceBean device) {
                // Only this test's announcements (a box stand-in elsewhere on this machine may announce too).
                if (device.getName().equals("A") || device.getName().equals("B")) found.add(device);
            }

            public void onError(Throwable e) {
                throw new AssertionError(e);
            }

            public void onComplete() {
                completed[0] = true;
            }
        });
        // The same box with a new uuid in each announcement, a second box, and a runt packet.
        String a1 = "{\"name\":\"A\",\"s_port\":9001,\"dvb_s_port\":9002,\"appstore\":1,\"uuid\":\"u-1\",\"state\":1}";
        String a2 = "{\"name\":\"A\",\"s_port\":9001,\"dvb_s_port\":9002,\"appstore\":1,\"uuid\":\"u-2\",\"state\":1}";
        String b = "{\"name\":\"B\",\"s_port\":9011,\"dvb_s_port\":9012,\"appstore\":0,\"uuid\":\"u-3\",\"state\":1}";
        DatagramSocket sender = new DatagramSocket();
        try {
            // Twenty rounds of 100 ms, about two seconds, repeat every announcement many times
            // while staying well inside the seven-second scan.
            for (int i = 0; i < 20; i++) {
                announce(sender, a1);
                announce(sender, a2);
                announce(sender, b);
                // A three-byte packet without the frame prefix, which the scan must skip without
                // emitting anything or failing.
                byte[] runt = "abc".getBytes("UTF-8");
                sender.send(new DatagramPacket(runt, runt.length, new InetSocketAddress("127.0.0.1", DeviceScanner.port)));
                Thread.sleep(100);
                // Idling the main looper runs anything the scan posted there before the next
                // round.
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Two devices: A's two uuids count as one box, and repeats add nothing.
            assertEquals(found.toString(), 2, found.size());
            assertFalse(completed[0]);
            // Discovery order is not fixed, so A is picked by name.
            DeviceBean a = found.get(0).getName().equals("A") ? found.get(0) : found.get(1);
            // The ip comes from the packet's source address, since the JSON carries none.
            assertEquals("127.0.0.1", a.getIp());
            assertEquals(9001, a.getSPort());
            assertEquals(9002, a.getDvbSport());
            assertEquals(1, a.getAppstore());
            assertFalse(a.getInfo().contains("uuid"));
            // The stored info is the announcement with only the uuid pair and its trailing comma
            // removed.
            assertEquals(a1.replace("\"uuid\":\"u-1\",", ""), a.getInfo());

            // Past 7 s the next repeat ends the scan normally.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(8));
            // The scan measures its time on the shadowed clock, so the eight-second jump puts it
            // past its limit at once. Up to 50 more A announcements, about five seconds, give it a
            // packet on which to notice.
            for (int i = 0; i < 50 && !completed[0]; i++) {
                announce(sender, a1);
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(completed[0]);
            // The closing repeats add no new box.
            assertEquals(2, found.size());
        } finally {
            sender.close();
            DeviceScanner.getInstance().release();
            // Back to 8998, the port the other classes use.
            DeviceScanner.port = 8998;
        }
    }

    @Test
    public void httpServerServesMediaFilesAndCachedUrls() throws Exception {
        HttpServer server = HttpServer.create();
        assertNotNull(server);
        try {
            // A music file, addressed as MusicFragment builds it.
            File file = File.createTempFile("song", ".mp3");
            // 100000 bytes, each the low byte of its index, so the length check covers a body that
            // spans many read chunks.
            byte[] content = new byte[100000];
            for (int i = 0; i < content.length; i++) content[i] = (byte) i;
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(content);
            }
            String path = file.getAbsolutePath();
            int dot = path.lastIndexOf(".");
            // URL-safe Base64 of the path without its extension, with the line breaks the encoder
            // adds removed; the extension is appended after the encoded part.
            String encoded = new String(Base64.encode(path.substring(0, dot).getBytes("UTF-8"), Base64.URL_SAFE), "UTF-8")
                    .replaceAll("\r|\n", "");
            String base = "http://127.0.0.1:" + server.getPort() + "/";
            // The whole file comes back under music/ with its own extension.
            assertEquals(content.length, get(base + "music/" + encoded + path.substring(dot)).length);
            // The same encoded path under video/ with another extension gives no 200 answer.
            assertNull(get(base + "video/" + encoded + ".mkv"));

            // A long play url kept under its md5.
            UrlCache.getInstance().put("0123456789abcdef0123456789abcdef", "{\"url\":\"http://example.invalid/v.m3u8\"}");
            // The value stored under a 32-hex-character key comes back verbatim from down/ plus
            // that key.
            assertEquals("{\"url\":\"http://example.invalid/v.m3u8\"}",
                    new String(get(base + "down/0123456789abcdef0123456789abcdef"), "UTF-8"));
            // An unknown key gives no 200 answer.
            assertNull(get(base + "down/ffffffffffffffffffffffffffffffff"));
            file.delete();
        } finally {
            server.stop();
        }
    }

    @Test
    public void prefsStoreGivesBackWhatWasPut() {
        // init comes before any put or get.
        PrefsStore.init(RuntimeEnvironment.getApplication());
        PrefsStore.put("plain text", "Box A");
        PrefsStore.put("plain number", 7);
        PrefsStore.put("DEFAULT_DEVICE", new DeviceBean("127.0.0.1", "Box A", 9001, 9002, "{}"));
        assertEquals("Box A", PrefsStore.get("plain text", String.class));
        assertEquals(Integer.valueOf(7), PrefsStore.get("plain number", Integer.class));
        // Reading a value as the wrong type gives null rather than a conversion or an exception.
        assertNull(PrefsStore.get("plain number", String.class));
        // A DeviceBean put under a key comes back as a bean with its name intact.
        assertEquals("Box A", PrefsStore.get("DEFAULT_DEVICE", DeviceBean.class).getName());
    }

    private static void announce(DatagramSocket sender, String json) throws Exception {
        // Each packet is the fixed prefix followed by the encoded JSON, sent as UTF-8 to the
        // scanner's port on loopback.
        byte[] data = ("HEAD1" + LocalApplication.encodeString(json)).getBytes("UTF-8");
        sender.send(new DatagramPacket(data, data.length, new InetSocketAddress("127.0.0.1", DeviceScanner.port)));
    }

    /** The body of a 200 answer, or null. */
    private static byte[] get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Any status other than 200 gives null, and the body is read only for 200.
            if (connection.getResponseCode() != 200) return null;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[8192];
            // Reads in 8 KB chunks until the end of the stream.
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            in.close();
            return out.toByteArray();
        } finally {
            // disconnect runs in every case, including the early null return.
            connection.disconnect();
        }
    }
}
