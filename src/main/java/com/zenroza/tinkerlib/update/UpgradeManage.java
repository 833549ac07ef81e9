/*
 * Asks a server whether a newer APK or a hot-fix patch exists, downloads the file, checks its MD5
 * and then shows the install dialog on the main thread or passes the patch to TinkerManager. setup
 * must run before getInstance, which returns null until then. The checks run on worker threads.
 * When no patch is reported, the hot-fix run falls through to the APK check. Each query stores the
 * parsed response in a field that the later inspect and download steps read, so those steps only
 * run after a successful query on the same thread. Every request goes through one OkHttpClient
 * whose interceptor adds shared headers.
 */
package com.zenroza.tinkerlib.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import okio.BufferedSource;

import com.tencent.tinker.lib.util.TinkerLog;
import com.zenroza.tinkerlib.bean.CheckFixBean;
import com.zenroza.tinkerlib.bean.PatchFixInfo;
import com.zenroza.tinkerlib.bean.UpgradeBean;
import com.zenroza.tinkerlib.util.Md5Util;
import com.zenroza.tinkerlib.util.TinkerManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeManage {
    private static final String TAG = "UpgradeManage";

    //apk检查升级路径
    private static final String CHECK_UPDATE_PATH = "http://update.example/aicms/app/api/checkupdate";

    //补丁检查升级路径
    private static final String CHECK_FIX_PATH = "http://update.example/aicms/app/api/fixcheck";

    private final Context mContext;
    /**
     * Patch files are stored here as path_<patchVersion>.apk.
     */
    private final File mFixDir;
    /**
     * APK files are stored here as apk_<md5>.apk, so the file name carries the expected hash.
     */
    private final File mUpgradeDir;
    /**
     * Supplies the package name, version code and patch version sent as query parameters.
     */
    private final PatchFixInfo mUploadData;
    private final OkHttpClient mOkHttpClient;

    /**
     * Set only when the server reports result 0; it is read by the inspect and download steps and
     * by the main-thread dialog post.
     */
    private UpgradeBean mUpgradeBean;                   //apk更新信息
    /**
     * Replaced on every successful hot-fix response, including ones whose result is not 1.
     */
    private CheckFixBean mHotFixBean;                 //补丁热修复信息

    private static UpgradeManage sUpgradeManage;

    /**
     * Bound to the main looper so the dialog is created and shown on the UI thread, not on the
     * check thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * A new check thread starts only after the previous one has finished.
     */
    private Thread mUpgradeThread;
    private AlertDialog mUpgradeDialog;

    private Thread mHotFixThread;

    public static UpgradeManage getInstance() {
        return sUpgradeManage;
    }

    public static void setup(Context context) {
        // Each call builds a fresh instance, with its own client and directories, and replaces the
        // old one.
        sUpgradeManage = new UpgradeManage(context);
    }

    private UpgradeManage(Context context) {
        mContext = context;
        mUploadData = TinkerManager.getUploadData();
        mUpgradeDir = new File(mContext.getExternalCacheDir(), "/upgrade");
        if (!mUpgradeDir.exists()) {
            mUpgradeDir.mkdirs();
        }

        mFixDir = new File(mContext.getExternalCacheDir(), "/patch");
        if (!mFixDir.exists()) {
            mFixDir.mkdir();
        }

        // The connect, write and read timeouts are 15 seconds each, and connection failures are
        // retried.
        mOkHttpClient = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .addInterceptor(mPublicHeadInterceptor)
                .build();
    }

    /**
     * Instance field initializers run before the constructor body, so this interceptor is already
     * assigned when the builder above adds it.
     */
    private Interceptor mPublicHeadInterceptor = new Interceptor() {
        private String HTTP_POST_HEAD_AES = "1";
        private String HTTP_POST_JSON = "1";
        private String USER_AGENT = "UpdateAgent/4.1";

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {

            // Removing User-Agent before adding it leaves exactly one value for that header.
            Request request = chain.request()
                    .newBuilder()
                    .addHeader("Connection", "keep-alive")
                    .addHeader("Accept", "*/*")
                    .addHeader("Cookie", "add cookies here")
                    .addHeader("mode", HTTP_POST_HEAD_AES)//AES
                    .addHeader("resultType", HTTP_POST_JSON)//JSON
                    .removeHeader("User-Agent")
                    .addHeader("User-Agent", USER_AGENT).build();

            return chain.proceed(request);
        }
    };


    public void checkUpdate() {
        // A call made while a check is still running is ignored rather than queued.
        if (mUpgradeThread == null || !mUpgradeThread.isAlive()) {
            mUpgradeThread = new Thread(mCheckUpdateRunnable);
            mUpgradeThread.start();
        }
    }

    private Runnable mCheckUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            // Stops here when the query fails or reports no update, so no download happens and no
            // dialog appears.
            if (!queryUpdate()) {
                return;
            }

            // A verified APK from an earlier run is reused before any network download.
            File apkFile = inspectExistApk();
            if (apkFile == null) {
                apkFile = downloadApkFile();
            }

            if (apkFile != null) {
                TinkerLog.d(TAG, "UpgradeDialog apkFile=>" + apkFile.getName());
                // Copied to a final local because the anonymous Runnable can only capture
                // effectively final variables.
                final File finalApkFile = apkFile;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        UpgradeDialog.launchUpgradeDialog(mContext, mUpgradeBean.getDescription(), finalApkFile);
                    }
                });
            }
        }
    };

    public void checkHotFix() {
        if (mHotFixThread == null || !mHotFixThread.isAlive()) {
            mHotFixThread = new Thread(mCheckHotFixRunnable);
            mHotFixThread.start();
        }
    }

    private Runnable mCheckHotFixRunnable = new Runnable() {
        @Override
        public void run() {
            // With no patch, the APK check runs on its own thread; when a patch exists, this run
            // skips the APK check.
            if (!queryHotfix()) {
                checkUpdate();
            } else {
                File fixFile = inspectExistPatch();
                if (fixFile == null) {
                    fixFile = downloadPatchFile();
                }

                if (fixFile != null) {
                    TinkerLog.d(TAG, "hotFix  mFixDir=>  AbsolutePath: " + fixFile.getAbsolutePath() + " path: " + fixFile.getPath());
                    // Hands over the absolute path together with the patch version reported by the
                    // server.
                    TinkerManager.onReceiveUpgradePatch(fixFile.getAbsolutePath(), mHotFixBean.getPatchVersion());
                }
            }
        }
    };

    /**
     * query the versioner information .
     *
     * @return true if the server reports an update, otherwise false is returned.
     */
    private boolean queryUpdate() {
        // The values are appended as they are; for example, package com.x with version code 12
        // gives ?packageName=com.x&versionCode=12.
        String url = CHECK_UPDATE_PATH + "?packageName=" + mUploadData.getPackageName()
                + "&versionCode=" + mUploadData.getVersionCode();

        Request request = new Request.Builder().url(url).build();
        try {
            Response response = mOkHttpClient.newCall(request).execute();
            String body = null;
            // string() consumes the body, so the text is read once and reused for logging and
            // parsing.
            if (response.body() != null) {
                body = response.body().string();
            }

            TinkerLog.d(TAG, "CheckUpdate response code=%d  body=>%s", response.code(), body);

            // A non-2xx response returns false, and its body is only logged.
            if (response.isSuccessful()) {
                // Malformed JSON throws inside this try and falls through to return false.
                UpgradeBean bean = new UpgradeBean(new JSONObject(body));
                TinkerLog.d(TAG, "upgradeBean=>" + bean);

                // Result 0 means an update is available; the hot-fix query uses 1 for that.
                if (bean.getResult() == 0) {
                    mUpgradeBean = bean;
                    return true;
                } else {
                    TinkerLog.w(TAG, "CheckUpdate Upgrade message=>" + bean.getMessage());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 下载升级包，依次尝试各下载地址，md5校验通过后返回文件
     *
     * @return 校验通过的apk文件，否则为null
     */
    private File downloadApkFile() {
        // Tries the primary URL first and then url2, skipping any URL that is empty or null.
        List<String> downList = new ArrayList<>();
        if (!TextUtils.isEmpty(mUpgradeBean.getUrl())) {
            downList.add(mUpgradeBean.getUrl());
        }

        if (!TextUtils.isEmpty(mUpgradeBean.getUrl2())) {
            downList.add(mUpgradeBean.getUrl2());
        }

        Iterator<String> iterator = downList.iterator();

        // Every attempt writes to the same file, so a later download overwrites what an earlier
        // one left behind.
        File apkFile = new File(mUpgradeDir, "apk_" + mUpgradeBean.getMd5() + ".apk");

        while (iterator.hasNext()) {
            String downloadUrl = iterator.next();
            TinkerLog.d(TAG, "downLoadApkFile url=>" + downloadUrl);
            iterator.remove();

            try {
                Request request = new Request.Builder()
                        .url(downloadUrl)
                        .build();
                Response response = mOkHttpClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    BufferedSource source = response.body().source();
                    FileOutputStream output = new FileOutputStream(apkFile);
                    byte[] buffer = new byte[4096];
                    int size;
                    while ((size = source.read(buffer)) != -1) {
                        output.write(buffer, 0, size);
                        output.flush();
                    }
                    output.close();
                    source.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs after every attempt, even one that failed or threw, so the MD5 alone
                // decides the outcome. A match returns the file; a mismatch deletes it and moves
                // on to the next URL.
                try {
                    String md5Str = Md5Util.getFileMD5String(apkFile);
                    if (mUpgradeBean.getMd5().equals(md5Str)) {
                        return apkFile;
                    } else {
                        apkFile.delete();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    private File inspectExistApk() {
        // Only names starting with apk_ are considered; other files in the directory are left
        // alone.
        FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                if (name.startsWith("apk_")) {
                    return true;
                } else {
                    return false;
                }
            }
        };

        File[] allUpgradeFile = mUpgradeDir.listFiles(filter);
        if (allUpgradeFile == null) {
            return null;
        }
        File existingFile = null;
        // Files whose name lacks the current MD5 are deleted, pruning older downloads. If several
        // names match, the last one listed is kept.
        for (File file : allUpgradeFile) {
            if (file.getName().contains(mUpgradeBean.getMd5())) {
                existingFile = file;
            } else {
                file.delete();
            }
        }

        // The name alone does not prove the download is complete, so the file is hashed again; on
        // a mismatch or an IOException it is deleted and null makes the caller download.
        if (existingFile != null) {
            try {
                String md5Str = Md5Util.getFileMD5String(existingFile);
                if (mUpgradeBean.getMd5().equals(md5Str)) {
                    return existingFile;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            existingFile.delete();
        }

        return null;
    }

    private File inspectExistPatch() {
        TinkerLog.d(TAG, "inspect");
        // Uses the same name as downloadPatchFile, so a patch fetched earlier for the same version
        // is found here.
        File file = new File(mFixDir, "path_" + mHotFixBean.getPatchVersion() + ".apk");
        if (file.exists()) {
            // Checks the file at this path against the MD5 from the hot-fix response; a mismatch
            // deletes it so a fresh copy is downloaded.
            if (Md5Util.validateMD5(file.getPath(), mHotFixBean.getMd5())) {
                TinkerLog.i(TAG, "补丁已存在");
                return file;
            } else {
                file.delete();
            }
        }

        return null;
    }

    private boolean queryHotfix() {
        // Also sends the current patch version, so the server can judge whether a newer patch
        // exists.
        String url = CHECK_FIX_PATH + "?packageName=" + mUploadData.getPackageName()
                + "&versionCode=" + mUploadData.getVersionCode()
                + "&patchVersion=" + mUploadData.getPatchVersion();

        Request request = new Request.Builder().url(url).build();
        try {
            Response response = mOkHttpClient.newCall(request).execute();
            String body = null;
            if (response.body() != null) {
                body = response.body().string();
            }
            TinkerLog.d(TAG, "hotFix response code=%d  body=>%s", response.code(), body);
            if (response.isSuccessful()) {
                mHotFixBean = new CheckFixBean(new JSONObject(body));
                // Result 1 means a patch is available.
                if (mHotFixBean.getResult() == 1) {
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    private File downloadPatchFile() {
        // Named by patch version, so a verified download is reused by inspectExistPatch on the
        // next check.
        File patchFile = new File(mFixDir, "path_" + mHotFixBean.getPatchVersion() + ".apk");
        TinkerLog.d(TAG, "patch url=> %s ", mHotFixBean.getUrl());
        try {

            Request request = new Request.Builder()
                    .url(mHotFixBean.getUrl())
                    .build();
            Response response = mOkHttpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                TinkerLog.i(TAG, "补丁请求下载成功，开始下载。。。");
                BufferedSource source = response.body().source();
                FileOutputStream output = new FileOutputStream(patchFile);
                byte[] buffer = new byte[4096];
                int size;
                while ((size = source.read(buffer)) != -1) {
                    output.write(buffer, 0, size);
                    output.flush();
                }
                output.close();
                source.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Validates even after a failed request or an exception. A valid file is returned;
            // anything else is deleted, and the method returns null.
            if (Md5Util.validateMD5(patchFile.getPath(), mHotFixBean.getMd5())) {
                TinkerLog.i(TAG, "下载完成");
                return patchFile;
            } else {
                patchFile.delete();
            }
        }

        return null;
    }
}
