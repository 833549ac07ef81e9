package com.zenroza.tinkerlib.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.c_2;
import android.text.TextUtils;

import c.e;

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

import okhttp3.ab;
import okhttp3.ad;
import okhttp3.v;
import okhttp3.y;

import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeManage {
    private static final String TAG = "UpgradeManage";

    //apk检查升级路径
    private static final String Check_UPDATE_PATH = "http://update.example/aicms/app/api/checkupdate";

    //补丁检查升级路径
    private static final String CHECK_FIX_PATH = "http://update.example/aicms/app/api/fixcheck";

    private final Context mContext;
    private final File mFixDir;
    private final File mUpgradeDir;
    private final PatchFixInfo mUploadData;
    private final y mOkHttpClient;

    private UpgradeBean mUpgradeBean;                   //apk更新信息
    private CheckFixBean mHotFixBean;                 //补丁热修复信息

    private static UpgradeManage sUpgradeManage;

    private Handler mHandler = new Handler(Looper.getMainLooper());

    private Thread mUpgradeThread;
    private c_2 mUpgradeDialog;

    private Thread mHotFixThread;

    public static UpgradeManage getInstance() {
        return sUpgradeManage;
    }

    public static void setup(Context context) {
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

        mOkHttpClient = new y.a_2()
                .bI(true)
                .b(15, TimeUnit.SECONDS)
                .d(15, TimeUnit.SECONDS)
                .c(15, TimeUnit.SECONDS)
                .a(sPublicHeadInterceptor)
                .Nu();
    }

    private v sPublicHeadInterceptor = new v() {
        private String HTTP_POST_HEAD_AES = "1";
        private String HTTP_POST_JSON = "1";
        private String USER_AGENT = "UpdateAgent/4.1";

        @Override
        public ad intercept(v.a_2 chain) throws IOException {

            ab request = chain.request()
                    .NB()
                    .A("Connection", "keep-alive")
                    .A("Accept", "*/*")
                    .A("Cookie", "add cookies here")
                    .A("mode", HTTP_POST_HEAD_AES)//AES
                    .A("resultType", HTTP_POST_JSON)//JSON
                    .dQ("User-Agent")
                    .A("User-Agent", USER_AGENT).build();

            return chain.proceed(request);
        }
    };


    public void checkUpdate() {
        if (mUpgradeThread == null || !mUpgradeThread.isAlive()) {
            mUpgradeThread = new Thread(mCheckUpdateRunnable);
            mUpgradeThread.start();
        }
    }

    private Runnable mCheckUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            if (!queryUpdate()) {
                return;
            }

            File apkFile = inspectExistApk();
            if (apkFile == null) {
                apkFile = downloadApkFile();
            }

            if (apkFile != null) {
                com.tencent.tinker.lib.f.a_2.d(TAG, "UpgradeDialog apkFile=>" + apkFile.getName());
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
            if (!queryHotfix()) {
                checkUpdate();
            } else {
                File fixFile = inspectExistPatch();
                if (fixFile == null) {
                    fixFile = downloadPatchFile();
                }

                if (fixFile != null) {
                    com.tencent.tinker.lib.f.a_2.d(TAG, "hotFix  mFixDir=>  AbsolutePath: " + fixFile.getAbsolutePath() + " path: " + fixFile.getPath());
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
        String url = Check_UPDATE_PATH + "?packageName=" + mUploadData.getPackageName()
                + "&versionCode=" + mUploadData.getVersionCode();

        ab request = new ab.a_2().dP(url).build();
        try {
            ad response = mOkHttpClient.a(request).Mu();
            String body = null;
            if (response.ND() != null) {
                body = response.ND().string();
            }

            com.tencent.tinker.lib.f.a_2.d(TAG, "CheckUpdate response code=%d  body=>%s", response.code(), body);

            if (response.isSuccessful()) {
                UpgradeBean bean = new UpgradeBean(new JSONObject(body));
                com.tencent.tinker.lib.f.a_2.d(TAG, "upgradeBean=>" + bean);

                if (bean.getResult() == 0) {
                    mUpgradeBean = bean;
                    return true;
                } else {
                    com.tencent.tinker.lib.f.a_2.w(TAG, "CheckUpdate Upgrade message=>" + bean.getMessage());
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
        List<String> downList = new ArrayList<>();
        if (!TextUtils.isEmpty(mUpgradeBean.getUrl())) {
            downList.add(mUpgradeBean.getUrl());
        }

        if (!TextUtils.isEmpty(mUpgradeBean.getUrl2())) {
            downList.add(mUpgradeBean.getUrl2());
        }

        Iterator iterator = downList.iterator();

        File apkFile = new File(mUpgradeDir, "apk_" + mUpgradeBean.getMd5() + ".apk");

        while (iterator.hasNext()) {
            String downloadUrl = (String) iterator.next();
            com.tencent.tinker.lib.f.a_2.d(TAG, "downLoadApkFile url=>" + downloadUrl);
            iterator.remove();

            try {
                ab request = new ab.a_2()
                        .dP(downloadUrl)
                        .build();
                ad response = mOkHttpClient.a(request).Mu();
                if (response.isSuccessful()) {
                    e source = response.ND().source();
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
        File isExistFile = null;
        for (File file : allUpgradeFile) {
            if (file.getName().contains(mUpgradeBean.getMd5())) {
                isExistFile = file;
            } else {
                file.delete();
            }
        }

        if (isExistFile != null) {
            try {
                String md5Str = Md5Util.getFileMD5String(isExistFile);
                if (mUpgradeBean.getMd5().equals(md5Str)) {
                    return isExistFile;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            isExistFile.delete();
        }

        return null;
    }

    private File inspectExistPatch() {
        com.tencent.tinker.lib.f.a_2.d(TAG, "inspect");
        File file = new File(mFixDir, "path_" + mHotFixBean.getPatchVersion() + ".apk");
        if (file.exists()) {
            if (Md5Util.validateMD5(file.getPath(), mHotFixBean.getMd5())) {
                com.tencent.tinker.lib.f.a_2.i(TAG, "补丁已存在");
                return file;
            } else {
                file.delete();
            }
        }

        return null;
    }

    private boolean queryHotfix() {
        String url = CHECK_FIX_PATH + "?packageName=" + mUploadData.getPackageName()
                + "&versionCode=" + mUploadData.getVersionCode()
                + "&patchVersion=" + mUploadData.getPatchVersion();

        ab request = new ab.a_2().dP(url).build();
        try {
            ad response = mOkHttpClient.a(request).Mu();
            String body = null;
            if (response.ND() != null) {
                body = response.ND().string();
            }
            com.tencent.tinker.lib.f.a_2.d(TAG, "hotFix response code=%d  body=>%s", response.code(), body);
            if (response.isSuccessful()) {
                mHotFixBean = new CheckFixBean(new JSONObject(body));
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
        File patchFile = new File(mFixDir, "path_" + mHotFixBean.getPatchVersion() + ".apk");
        com.tencent.tinker.lib.f.a_2.d(TAG, "patch url=> %s ", mHotFixBean.getUrl());
        try {

            ab request = new ab.a_2()
                    .dP(mHotFixBean.getUrl())
                    .build();
            ad response = mOkHttpClient.a(request).Mu();
            if (response.isSuccessful()) {
                com.tencent.tinker.lib.f.a_2.i(TAG, "补丁请求下载成功，开始下载。。。");
                e source = response.ND().source();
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
            if (Md5Util.validateMD5(patchFile.getPath(), mHotFixBean.getMd5())) {
                com.tencent.tinker.lib.f.a_2.i(TAG, "下载完成");
                return patchFile;
            } else {
                patchFile.delete();
            }
        }

        return null;
    }
}
