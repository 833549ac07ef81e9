/*
 * Keeps the last patch version handed to Tinker in the private SharedPreferences file
 * "tinker_manager". getUploadData reads that version for the report to the update server.
 * onReceiveUpgradePatch installs Tinker on first use, passes the file to it and then records the
 * version. The version is stored right after handing over, before Tinker has checked the patch, so
 * it is the last version handed over, not the last one applied.
 */
package com.zenroza.tinkerlib.util;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.example.ucast.LocalApplication;
import com.tencent.tinker.entry.ApplicationLike;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.tencent.tinker.lib.util.TinkerLog;
import com.tencent.tinker.loader.shareutil.ShareConstants;
import com.tencent.tinker.loader.shareutil.ShareIntentUtil;
import com.zenroza.tinkerlib.bean.PatchFixInfo;

/**
 * Joins the update check to the Tinker library: what the app reports to the update server and
 * handing a downloaded patch to Tinker.
 */
public class TinkerManager {
    private static final String TAG = "TinkerManager";
    private static final String PREFS = "tinker_manager";
    private static final String KEY_PATCH_VERSION = "patch_version";

    /**
     * All methods depend on LocalApplication.getContext, so that context must be available before
     * any of them is called.
     */
    private static Context context() {
        return LocalApplication.getContext();
    }

    /**
     * Package name, version code and the version of the last patch handed to Tinker ("0" if none).
     */
    public static PatchFixInfo getUploadData() {
        Context context = context();
        String patchVersion = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString(KEY_PATCH_VERSION, "0");
        return new PatchFixInfo(context.getPackageName(), AppUtil.getAppVersionCode(context), patchVersion);
    }

    /**
     * Hands the patch file to Tinker, which checks and applies it in its patch service.
     */
    public static void onReceiveUpgradePatch(String patchPath, String patchVersion) {
        Context context = context();
        // Tinker is installed before it is given the patch, on the first call only.
        installTinker(context);
        TinkerLog.i(TAG, "onReceiveUpgradePatch path=%s patchVersion=%s", patchPath, patchVersion);
        TinkerInstaller.onReceiveUpgradePatch(context, patchPath);
        // apply writes the version in the background, after the handover has already been
        // requested.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_PATCH_VERSION, patchVersion).apply();
    }

    /**
     * The method is synchronized and checks isTinkerInstalled first, so concurrent first calls
     * install Tinker only once.
     */
    private static synchronized void installTinker(Context context) {
        if (Tinker.isTinkerInstalled()) {
            return;
        }
        Application application = (Application) context.getApplicationContext();
        // the app's Application does not run Tinker's loader, so no patch directory is loaded
        Intent loadResult = new Intent();
        // The load result carries this return code, so Tinker treats the current start as one with
        // no loaded patch.
        ShareIntentUtil.setIntentReturnCode(loadResult, ShareConstants.ERROR_LOAD_PATCH_DIRECTORY_NOT_EXIST);
        // An anonymous subclass is needed because ApplicationLike is abstract; all patch types are
        // enabled, and the start times are taken at installation.
        ApplicationLike applicationLike = new ApplicationLike(application, ShareConstants.TINKER_ENABLE_ALL, false,
                SystemClock.elapsedRealtime(), System.currentTimeMillis(), loadResult) {
        };
        TinkerInstaller.install(applicationLike);
    }
}
