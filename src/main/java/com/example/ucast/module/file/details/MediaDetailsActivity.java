/*
 * Shows a swipeable full-screen pager of media files and pushes the page on screen to the
 * connected device. initViews takes the list that the image grid put in a shared weak reference,
 * and takes the start position and media type from the extras. initData tints the status bar,
 * installs an adapter that loads each file with Glide, and keeps position in step with the
 * selected page. The push button checks the device, the type limit and the path, and then
 * pushMedia builds an address on this phone's HTTP server from a Base64-encoded path and sends it
 * as JSON. Only one send is kept pending at a time.
 */
package com.example.ucast.module.file.details;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.example.ucast.LocalApplication;
import com.example.ucast.R;
import com.example.ucast.api.DeviceManager;
import com.example.ucast.api.DeviceSender;
import com.example.ucast.api.bean.DeviceBean;
import com.example.ucast.api.bean.MediaBean;
import com.example.ucast.api.bean.SendToUcastBean;
import com.example.ucast.util.Logger;
import com.example.ucast.util.NetworkUtils;
import com.example.ucast.httpserver.HttpService;
import com.example.ucast.module.base.BaseActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.List;

public class MediaDetailsActivity extends BaseActivity {
    @BindView(R.id.iamge_enlarge_pager)
    ViewPager iamgeEnlargePager;
    @BindView(R.id.web_name)
    TextView webName;

    /**
     * Stays -1 until the extras are read; it then tracks the page selected in the pager, so a push
     * always uses the file on screen.
     */
    private int position = -1;
    /**
     * 1 means image, and any other value is treated as video by every check below.
     */
    private int type = -1;
    private List<MediaBean> mediaList;
    /**
     * First segment of the pushed URL path, either "image/" or "video/"; its text without the
     * slash also serves as the fallback display name.
     */
    private String mediaPrefix;
    /**
     * Together with sendDisposable, this drops a repeat push of the same file while its first send
     * is still pending.
     */
    private String lastSentPath;
    private Disposable sendDisposable;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_media_details;
    }

    @Override
    protected void initViews() {
        // The reference is weak, so get() may return null once the list has been collected;
        // initData then leaves the pager without an adapter.
        if (LocalApplication.sCurrentMediaDetailsData != null) {
            mediaList = LocalApplication.sCurrentMediaDetailsData.get();
        }
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getInt returns 0 when a key is absent, so a bundle without "type" is treated as
            // video.
            position = bundle.getInt("position");
            type = bundle.getInt("type");
            webName.setText(type == 1 ? getResources().getString(R.string.image) : getResources().getString(R.string.video));
            mediaPrefix = type == 1 ? "image/" : "video/";
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Lollipop and later can colour the status bar directly; older versions get a black view
        // with the status-bar height laid over the decor view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        } else {
            ViewGroup contentView = (ViewGroup) this.getWindow().getDecorView();
            View statusBarView = new View(this);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    getStatusBarHeight(this));
            statusBarView.setBackgroundColor(getResources().getColor(R.color.black));
            contentView.addView(statusBarView, lp);
        }
        if (mediaList != null) {
            iamgeEnlargePager.setAdapter(new PagerAdapter() {
                @Override
                public int getCount() {
                    return mediaList.size();
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    container.removeView((View) object);
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    ImageView imageView = new ImageView(MediaDetailsActivity.this);
                    imageView.setScaleType(ImageView.ScaleType.CENTER);
                    Glide.with(MediaDetailsActivity.this).load(new File(mediaList.get(position).getPath())).into(imageView);
                    container.addView(imageView);
                    return imageView;
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    return view == object;
                }
            });
            // The listener is added after the jump, so this first selection does not reach
            // onPageSelected; position already holds the same index.
            iamgeEnlargePager.setCurrentItem(position);
            iamgeEnlargePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageScrolled(int page, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int page) {
                    position = page;
                }
            });
        }
    }

    /**
     * Looks up the platform's status_bar_height dimension by name and returns 0 if that resource
     * does not exist.
     */
    public static int getStatusBarHeight(Activity activity) {
        int height = 0;
        int resourceId = activity.getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            height = activity.getResources().getDimensionPixelSize(resourceId);
        }
        Log.e("getStatusBarHeight", height + "");
        return height;
    }

    @OnClick({R.id.image_fab, R.id.web_exit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.image_fab:
                DeviceBean deviceBean = DeviceManager.getDevice();
                if (deviceBean == null) {
                    Toast.makeText(this, "No connected device", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Devices whose name ends in "512M" are refused image pushes; video pushes to them
                // still go ahead.
                if (type == 1 && deviceBean.getName().endsWith("512M")) {
                    Toast.makeText(this, "512M device not support post image", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (mediaList == null) {
                    Toast.makeText(this, "No media to push", Toast.LENGTH_SHORT).show();
                    return;
                }
                MediaBean mediaBean = mediaList.get(position);
                String path = mediaBean.getPath();
                // pushMedia splits the extension at the last dot, so a path with no dot is
                // rejected here before it can fail there.
                if (TextUtils.isEmpty(path) || path.lastIndexOf(".") == -1) {
                    Toast.makeText(getApplicationContext(), "File format is not supported", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    pushMedia(mediaBean.getName(), path);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.web_exit:
                finish();
                break;
        }

    }

    private void pushMedia(String name, String path) throws UnsupportedEncodingException {
        String ip = NetworkUtils.getIp();
        if (TextUtils.isEmpty(ip)) {
            Toast.makeText(getApplicationContext(), "wifi is abnormal", Toast.LENGTH_SHORT).show();
            return;
        }
        Logger.logFlagged(140733193388032L, "sendMediaToUcast name %s path  :%s ", name, path);
        // A second tap on the same file while its send is pending returns silently, with no toast.
        if (path.equals(lastSentPath) && sendDisposable != null && !sendDisposable.isDisposed()) {
            return;
        }
        // A tap on a different file cancels the pending send, so only the newest push reports a
        // result.
        if (sendDisposable != null && !sendDisposable.isDisposed()) {
            sendDisposable.dispose();
            sendDisposable = null;
        }
        lastSentPath = path;
        // For "/sdcard/DCIM/a.jpg" this gives ext ".jpg" and "/sdcard/DCIM/a" for encoding, which
        // yields the short URL "image/<encoded>.jpg".
        int positionForDot = path.lastIndexOf(".");
        String ext = path.substring(positionForDot);
        String pathWithoutExt = path.substring(0, positionForDot);
        // URL_SAFE swaps '+' and '/' for '-' and '_' so the result fits in a URL path; without
        // NO_WRAP Android still inserts line breaks, which the next line strips.
        byte[] encode = Base64.encode(pathWithoutExt.getBytes("UTF-8"), Base64.URL_SAFE);
        final String encodePath = new String(encode, "UTF-8").replaceAll("\r|\n", "");
        String shortUrl = mediaPrefix + encodePath + ext;
        // The address combines this phone's IP with the port HttpService reports, so the file is
        // served from the app's own server.
        String url = "http://" + NetworkUtils.getIp() + ":" + HttpService.getServerPort() + "/" + shortUrl;
        // A name over 32 characters is replaced by "image" or "video"; a 40-character file name
        // would be sent as "image".
        if (!TextUtils.isEmpty(name) && name.length() > 32) {
            name = mediaPrefix.substring(0, mediaPrefix.length() - 1);
        }
        String sendData = JSON.toJSON(new SendToUcastBean(url, "play", name,
                type == 1 ? "imag" : "video")).toString();
        Logger.logFlagged(140733193388032L, "send data  :%s ", sendData);
        // The JSON goes out as a "json=" form value through LocalApplication.encodeString; results
        // come back on the main thread so the toasts can be shown there, and errors are logged and
        // reported as a failed push.
        sendDisposable = DeviceSender.getInstance().sendMessage("json=" + LocalApplication.encodeString(sendData))
                .compose(this.<Boolean>bindLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                        if (result) {
                            Toast.makeText(getApplicationContext(), "Pushed successfully", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), "Push failed", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.logThrowable(throwable, "sendMediaToUcast is exception");
                        Toast.makeText(getApplicationContext(), "Push failed", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    protected void lazyLoad(boolean isVisible) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the shared reference drops the list handed over by the fragment once this
        // screen is gone; a screen recreated after rotation still reads it.
        if (!isChangingConfigurations()) LocalApplication.sCurrentMediaDetailsData = null;
        mediaList = null;
        iamgeEnlargePager = null;
    }
}
