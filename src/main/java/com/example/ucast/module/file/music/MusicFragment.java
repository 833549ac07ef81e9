/*
 * Lists the device's audio files and pushes a chosen track to the connected device. loadMusic
 * queries the audio media store on an I/O thread, keeps only rows whose file still exists, and
 * hands the list to the adapter on the main thread; both lazyLoad and pull-to-refresh start it. A
 * row tap checks for a device and a dot in the path, then sendMediaToUcast builds a URL to the
 * file on the local HTTP server, wraps it in JSON and sends it through DeviceSender. lastPushPath
 * and pushSubscription together drop a repeat tap on a track still being sent, and cancel a
 * pending send when another track is tapped.
 */
package com.example.ucast.module.file.music;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DividerItemDecoration;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Base64;
import android.widget.Toast;

import io.reactivex.Observable;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.example.ucast.LocalApplication;
import com.example.ucast.R;
import com.example.ucast.adapter.BaseListAdapter;
import com.example.ucast.adapter.BaseViewHolder;
import com.example.ucast.adapter.MusicAdapter;
import com.example.ucast.api.DeviceManager;
import com.example.ucast.api.DeviceSender;
import com.example.ucast.api.bean.MediaBean;
import com.example.ucast.api.bean.SendToUcastBean;
import com.example.ucast.httpserver.HttpService;
import com.example.ucast.module.base.BaseFragment;
import com.example.ucast.util.Logger;
import com.example.ucast.util.NetworkUtils;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 *  音乐页面
 */
public class MusicFragment extends BaseFragment {

    @BindView(R.id.music_recy_view)
    RecyclerView musicRecyView;
    @BindView(R.id.music_srl)
    SwipeRefreshLayout musicSrl;

    private MusicAdapter musicAdapter;
    private List<MediaBean> mediaList;
    /**
     * Path of the latest push. It is compared with a tapped path only while pushSubscription is
     * still live.
     */
    private String lastPushPath;
    /**
     * The send in flight. It is disposed when a different track is pushed, and is bound to the
     * fragment lifecycle through bindLifecycle.
     */
    private Disposable pushSubscription;

    @Override
    protected void initViews() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_music;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mediaList = new ArrayList<>();
        musicAdapter = new MusicAdapter();

        musicRecyView.setLayoutManager(new LinearLayoutManager(mContext));
        musicRecyView.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
        musicRecyView.setAdapter(musicAdapter);

        musicAdapter.setHolderClickListener(new BaseListAdapter.HolderClickListener<MediaBean>() {

            @Override
            public void onHolderClick(BaseViewHolder<MediaBean> holder) {
                // The item's full file path; it is both the key for duplicate detection and the
                // source of the served URL.
                String path = holder.item.getPath();

                Logger.logFlagged(0x7FFF0000L, "path=>" + path);

                // Without a device nothing else runs, so neither the path nor the network is
                // checked.
                if(DeviceManager.getDevice() == null) {
                    Toast.makeText(getActivity(), "No connected device", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A dot is required because sendMediaToUcast splits at the last dot to keep the
                // extension. For example, "/sdcard/a.mp3" splits at index 9, which leaves ".mp3".
                if (!TextUtils.isEmpty(path) && path.lastIndexOf(".") != -1) {
                    try {
                        sendMediaToUcast(holder.item.getMusicName(), path);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    Logger.verbose("MediaBean=>" + holder.item);
                    Toast.makeText(getContext(), "File format is not supported", Toast.LENGTH_SHORT).show();
                }
            }
        });

        musicSrl.setOnRefreshListener(() -> {
            musicSrl.setRefreshing(true);
            // loadMusic appends to mediaList, so a new list is taken or every track would be
            // listed twice; a load still running keeps appending to its own.
            mediaList = new ArrayList<>();
            loadMusic();
        });
    }

    @Override
    protected void lazyLoad(boolean isVisibleToUser) {
        loadMusic();
    }

    /**
     * Fills mediaList from the audio MediaStore and hands it to the adapter on the main thread. The
     * list filled is mediaList as it was when the load started.
     */
    public void loadMusic() {
        // subscribeOn(io) below moves both this emission and the map work off the main thread, so
        // the content resolver queries never block the UI.
        Observable.just(mediaList)
                .map(list -> {
                    Cursor cursor = mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            null, null, null, null);
                    if (cursor != null) {
                        try {
                            while (cursor.moveToNext()) {
                                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                                // Rows still indexed for a file that no longer exists are skipped,
                                // so the list holds only files that can be served.
                                if (!new File(path).exists()) continue;
                                String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                                String artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                                long albumId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
                                long fileSize = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));

                                // One extra query per track, made on the same I/O thread.
                                String albumArt = getAlbumArt(mContext, albumId);

                                MediaBean mediaBean = new MediaBean(path);
                                mediaBean.setMusicName(title);
                                mediaBean.setSinger(artist);
                                mediaBean.setMusicUrl(albumArt);
                                // The size is stored as display text, not as a byte count.
                                mediaBean.setMusicSize(Formatter.formatFileSize(mContext, fileSize));
                                list.add(mediaBean);
                            }
                        } finally {
                            // Closing in finally also covers a throw from getColumnIndexOrThrow;
                            // that error then reaches the error handler below.
                            cursor.close();
                        }
                    }
                    return list;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<List<MediaBean>>bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(data -> {
                    // bindUntilEvent(DESTROY) ends the subscription at the fragment's DESTROY
                    // event. The null check guards against the view field being cleared by unbind.
                    if (musicSrl != null) musicSrl.setRefreshing(false);
                    // An empty result leaves the adapter's current items in place, so a refresh
                    // that finds nothing keeps the old list on screen.
                    if (data != null && data.size() != 0) {
                        musicAdapter.clearExtraItems();
                        musicAdapter.updateItems(data);
                    }
                }, throwable -> {
                    if (musicSrl != null) musicSrl.setRefreshing(false);
                    Logger.logThrowable(throwable, "loadMusic");
                });
    }

    public static String getAlbumArt(Context context, long albumId) {
        String albumsUri = "content://media/external/audio/albums/";
        String[] projection = new String[]{MediaStore.Audio.Albums.ALBUM_ART};
        Cursor cursor = context.getContentResolver().query(
                Uri.parse(albumsUri + Long.toString(albumId)), projection, null, null, null);
        String albumArt = null;
        // Both counts are checked so that getString(0) has a row and a column to read.
        if (cursor.getCount() > 0 && cursor.getColumnCount() > 0) {
            cursor.moveToNext();
            albumArt = cursor.getString(0);
        }
        cursor.close();
        return albumArt;
    }

    /**
     * Returns without sending when there is no local IP, or when this same path is already being
     * sent. Otherwise it replaces any pending send with a new one.
     */
    private void sendMediaToUcast(String musicName, String path) throws UnsupportedEncodingException {
        Logger.logFlagged(0x7FFF00000000L, "sendMediaToUcast name %s path  :%s ", musicName,  path);

        // The local IP becomes the host of the served URL, so without one the device has no
        // address to fetch from.
        if(TextUtils.isEmpty(NetworkUtils.getIp())){
            Toast.makeText(getActivity(), "wifi is abnormal" , Toast.LENGTH_SHORT).show();
            return;
        }
        // Same track with its send still live: the tap is dropped so the device does not get the
        // same command twice.
        if (path.equals(lastPushPath) && pushSubscription != null && !pushSubscription.isDisposed()) {
            return;
        }

        // A different track: the older send is disposed so its result toast does not appear for
        // the new push.
        if (pushSubscription != null && !pushSubscription.isDisposed()) {
            pushSubscription.dispose();
            pushSubscription = null;
        }

        // The file is served by the local HTTP server under a URL-safe Base64 encoded path
        int index = path.lastIndexOf(".");
        // The format keeps the dot, for example ".mp3".
        String format = path.substring(index);
        // Only the path without its extension is encoded, so the extension stays readable at the
        // end of the URL.
        byte[] bytes = Base64.encode(path.substring(0, index).getBytes("UTF-8"), Base64.URL_SAFE);
        // Android Base64 wraps its output with line breaks unless NO_WRAP is given, and these
        // would break the URL, so they are stripped. URL_SAFE uses - and _ in place of + and /.
        String musicPath = "music/" + new String(bytes, "UTF-8").replaceAll("\r|\n", "") + format;

        String url = "http://" + NetworkUtils.getIp() + ":" + HttpService.getServerPort() + "/" + musicPath;
        // Names longer than 32 characters are replaced by "music"; for example, a 40-character
        // title is sent as "music".
        musicName = !TextUtils.isEmpty(musicName) && musicName.length() > 32 ? "music" : musicName;

        Object data;
        // The choice is based on the name, not the file extension. A name containing "m3u" gets
        // action "down" and type "m3u"; any other name gets "play" and "music".
        if(musicName.contains("m3u"))
            data = JSON.toJSON(new SendToUcastBean(url, "down", musicName, "m3u"));
        else
            data = JSON.toJSON(new SendToUcastBean(url, "play", musicName, "music"));

        // fastjson's toJSON gives a JSON object, and toString renders it as JSON text.
        String sendData = data.toString();
        Logger.logFlagged(0x7FFF00000000L, "send data  :%s ", sendData);

        // Recorded before subscribing, so a tap made during the send already sees this path.
        lastPushPath = path;

        // The payload is "json=" followed by the encoded JSON. The Boolean result is observed on
        // the main thread so the toasts can be shown.
        pushSubscription = DeviceSender.getInstance().sendMessage("json=" + LocalApplication.encodeString(sendData))
                .compose(bindLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean success) throws Exception {
                        handleResult(success);
                    }

                    public void handleResult(Boolean success) throws Exception {
                        // false gives the same failure toast as an error does; only errors are
                        // logged.
                        if (success) {
                            Toast.makeText(getActivity(), "Pushed successfully", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), "Push failed", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleError(throwable);
                    }

                    void handleError(Throwable error) throws Exception {
                        Logger.logThrowable(error, "sendMediaToUcast is exception");
                        Toast.makeText(getActivity(), "Push failed", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The list is emptied and dropped, and the adapter reference is released.
        if (mediaList != null) {
            mediaList.clear();
            mediaList = null;
        }

        if (musicAdapter != null) {
            musicAdapter = null;
        }
    }

}
