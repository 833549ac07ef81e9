/*
 * Drives a Robolectric test run the way the device would. startToHome grants every requested
 * permission and builds the launcher activity. It then polls until that activity starts another
 * one, builds the next activity and starts any services queued so far. wifiOn installs a fake
 * Wi-Fi connection with a loopback address, and wifiUp also sends the connectivity broadcast.
 * Robolectric only records started activities and services, which is why this class creates them.
 */
package com.example.ucast;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;

/**
 * Does the host's part of a start, as Android would: the launcher activity from the manifest, the
 * permissions a user allows, the services and activities the app starts.
 */
public final class AppHost {

    private AppHost() {
    }

    /** Grants what the manifest asks for, launches the launcher activity and follows it to the home screen. */
    public static Activity startToHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The permissions requested in the manifest are read with GET_PERMISSIONS and all granted
        // before the first activity runs.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Activity splash = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Intent next = null;
        // Polls every 50 ms for up to 15 seconds, running pending main-thread work each pass; if
        // nothing is started, next stays null and launch fails.
        for (long end = System.currentTimeMillis() + 15000; next == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
            ShadowLooper.idleMainLooper();
            next = shadowOf(splash).getNextStartedActivity();
        }
        Activity home = launch(next);
        // Services are started after the home activity is built, so those it requested during
        // creation are included.
        startServices();
        return home;
    }

    /** Wi-Fi comes up with this machine's loopback address, and Android sends the connectivity broadcast. */
    public static void wifiUp() throws Exception {
        wifiOn();
        // The broadcast goes out after the Wi-Fi state is set, so receivers that read it see Wi-Fi
        // as up.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Wi-Fi is on with this machine's loopback address. */
    public static void wifiOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The app's own Wi-Fi address reads as 127.0.0.1.
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(info).setBSSID("02:00:00:00:00:01");
        shadowOf(info).setSSID("local-wifi");
        shadowOf(wifi).setConnectionInfo(info);
    }

    @SuppressWarnings("unchecked")
    public static Activity launch(Intent intent) throws Exception {
        // The intent must name an explicit component; its class is loaded by name.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup takes the activity through create, start, resume and making it visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Creates and starts every service the app has asked to start so far. */
    @SuppressWarnings("unchecked")
    public static void startServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Each call removes one queued intent, so services queued while others are created are
        // started too, until the queue is empty; startCommand gets flags 0 and start id 1.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        }
    }
}
