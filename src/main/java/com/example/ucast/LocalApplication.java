/*
 * Sets up process-wide state once in onCreate and makes it available through static getters: the
 * context, a main-thread Handler and the CoreComponent. The order of steps matters: sInstance is
 * set first so that code run by the later steps can already call getContext, and the greenDAO
 * session on ucast.db is opened before the component because CoreModule takes it. Every getter
 * returns null until onCreate has run. The encode/decode pair turns text into single-line Base64
 * of its UTF-8 bytes and back.
 */
package com.example.ucast;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.example.ucast.api.ApiClient;
import com.example.ucast.api.bean.MediaBean;
import com.example.ucast.component.CoreComponent;
import com.example.ucast.component.CoreComponentImpl;
import com.example.ucast.local.table.DaoMaster;
import com.example.ucast.local.table.DaoSession;
import com.example.ucast.module.CoreModule;
import com.example.ucast.util.ActivityTracker;
import com.example.ucast.util.Logger;
import com.example.ucast.util.PrefsStore;

import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.List;

/**
 * The Application: plants the loggers, sets up preferences, HTTP, the database and the core
 * component, and carries the box protocol's text encoding.
 */
public class LocalApplication extends Application {

    /**
     * A fixed charset, so that encoding and decoding agree whatever the platform default is.
     */
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /** The media list MediaDetailsActivity pages through, handed over by the file pages. */
    public static WeakReference<List<MediaBean>> sCurrentMediaDetailsData;

    private static LocalApplication sInstance;
    private static Handler sHandler;
    private static CoreComponent sAppComponent;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        // Bound to the main looper, so a Runnable posted from any thread runs on the UI thread.
        sHandler = new Handler(Looper.getMainLooper());
        // Passes true when the build is not debuggable.
        Logger.newBuilder().plant((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0);
        PrefsStore.init(this);
        ApiClient.init(this);
        DaoSession daoSession = new DaoMaster(new DaoMaster.DevOpenHelper(this, "ucast.db").getWritableDb()).newSession();
        sAppComponent = CoreComponentImpl.builder().setModule(new CoreModule(this, daoSession)).build();
        registerActivityLifecycleCallbacks(ActivityTracker.create());
    }

    public static Context getContext() {
        return sInstance;
    }

    public static Handler handler() {
        return sHandler;
    }

    public static CoreComponent getAppComponent() {
        return sAppComponent;
    }

    /** The box protocol's encoding of a message text; decodeString reverses it. */
    public static String encodeString(String text) {
        // NO_WRAP keeps the result on one line even for long texts. For example, "hi" becomes
        // "aGk=".
        return Base64.encodeToString(text.getBytes(UTF_8), Base64.NO_WRAP);
    }

    /** Gives null for a text that is not in this encoding. */
    public static String decodeString(String text) {
        try {
            // Malformed Base64 makes Base64.decode throw IllegalArgumentException, which the catch
            // turns into the null result.
            return new String(Base64.decode(text, Base64.NO_WRAP), UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
