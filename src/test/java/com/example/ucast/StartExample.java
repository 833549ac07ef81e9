/*
 * Runs the app to its home screen in Robolectric, with native graphics and the RealSleepClock
 * shadow, and prints what a person would see there. It prints the tab row and the class of the
 * current page, then raises Wi-Fi through AppHost. It drains the main looper for ten seconds of
 * wall time, prints each row of the device list, and writes a PNG of the whole window. Nothing is
 * asserted, so a person reads the output.
 */
package com.example.ucast;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * The start example (README): starts the app in its host, Robolectric, as a user would, prints what
 * the home screen shows, brings Wi-Fi up, prints the boxes the Device tab finds (start box stand-ins
 * first, README) and saves a screenshot to target/home.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = com.example.ucast.device.RealSleepClock.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        Activity home = AppHost.startToHome();
        ShadowLooper.idleMainLooper();
        System.out.println("Started: " + home.getClass().getName());
        int[] tabs = {R.id.device_bt, R.id.website_bt, R.id.file_bt, R.id.dvb_bt, R.id.iptv_bt, R.id.remote_bt};
        StringBuilder line = new StringBuilder("Tabs:");
        for (int tab : tabs) {
            TextView view = home.findViewById(tab);
            // A selected tab is wrapped in brackets, so the printout shows which page is active.
            line.append(' ').append(view.isSelected() ? "[" + view.getText() + "]" : view.getText());
        }
        System.out.println(line);
        ViewPager pager = home.findViewById(R.id.view_pager);
        System.out.println("Current page: " + ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getClass().getSimpleName());
        AppHost.wifiUp();
        RecyclerView devices = home.findViewById(R.id.device_list);
        // Polls for ten real seconds, idling the main looper every 100 ms so work posted from scan
        // threads reaches the list. The loop always runs its full length, even when boxes appear
        // early.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            ShadowLooper.idleMainLooper();
        }
        for (int i = 0; i < devices.getChildCount(); i++) {
            View row = devices.getChildAt(i);
            TextView name = row.findViewById(R.id.device_item_name);
            TextView address = row.findViewById(R.id.device_item_address);
            TextView error = row.findViewById(R.id.tv_net_error);
            // Device rows carry a name view. A row without one is printed as the status row, with
            // its error text, or nothing if it has no error view.
            System.out.println(name != null ? "Box: " + name.getText() + " " + address.getText() + (row.isSelected() ? " (connected)" : "")
                    : "Scan: " + (error != null ? error.getText() : ""));
        }
        View root = home.getWindow().getDecorView();
        // The decor view has been laid out by now, so its width and height size the bitmap; native
        // graphics mode makes draw produce real pixels.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The relative path resolves against the working directory, and FileOutputStream fails if
        // target/ does not already exist there.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/home.png");
    }
}
