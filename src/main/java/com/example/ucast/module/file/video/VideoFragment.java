/*
 * Shows local video files in a grid and opens a details screen for the tapped one. loadVideos
 * reads the video media store on an I/O thread, keeps only rows whose file exists, formats
 * duration and size as text, and gives the list to the adapter on the main thread; lazyLoad and
 * pull-to-refresh both start it. Taps arrive through the ClickListener this fragment implements.
 * onItemClick shares the adapter's items through a static weak reference and puts the position in
 * the intent.
 */
package com.example.ucast.module.file.video;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.View;

import io.reactivex.Observable;

import butterknife.BindView;

import com.example.ucast.LocalApplication;
import com.example.ucast.R;
import com.example.ucast.adapter.BaseListAdapter;
import com.example.ucast.adapter.LocalVideoAdapter;
import com.example.ucast.api.bean.MediaBean;
import com.example.ucast.module.base.BaseFragment;
import com.example.ucast.module.file.details.MediaDetailsActivity;
import com.example.ucast.util.DurationFormat;
import com.example.ucast.util.Logger;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频 页面
 */
public class VideoFragment extends BaseFragment implements BaseListAdapter.ClickListener {

    @BindView(R.id.video_recy_view)
    RecyclerView videoRecyView;
    @BindView(R.id.video_srl)
    SwipeRefreshLayout videoSrl;

    /**
     * Holds the items the details screen reads, because onItemClick shares this adapter's list.
     */
    private LocalVideoAdapter videoAdapter;
    private List<MediaBean> mediaList;

    @Override
    protected void initViews() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mediaList = new ArrayList<>();
        videoAdapter = new LocalVideoAdapter();

        videoAdapter.setItemClickListener(this);

        // The 2 matches the modulo used by the item decoration below.
        videoRecyView.setLayoutManager(videoAdapter.createLayoutManager(mContext, 2));
        videoRecyView.addItemDecoration(new RecyclerView.ItemDecoration() {

            // Read once, when the decoration is created.
            private int spacing = mContext.getResources().getDimensionPixelSize(R.dimen.d25);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                // With two items per row, odd positions (1, 3, 5) are second in their row and get
                // left spacing; even positions get none. NO_POSITION is -1, and -1 % 2 is -1 in
                // Java, so a view without a position gets no offset.
                if ((position) % 2 == 1) outRect.set(spacing, 0, 0, 0);
            }
        });
        videoRecyView.setAdapter(videoAdapter);

        videoSrl.setOnRefreshListener(() -> {
            // loadVideos appends to mediaList, so a new list is taken to avoid duplicates; a load
            // still running keeps appending to its own.
            mediaList = new ArrayList<>();
            loadVideos();
        });
    }


    @Override
    protected void lazyLoad(boolean isVisibleToUser) {
        loadVideos();
    }


    public void loadVideos() {
        // The list reference is captured at call time; map then fills that same object on the I/O
        // thread.
        Observable.just(mediaList)
                .map(new Function<List<MediaBean>, List<MediaBean>>() {
                    @Override
                    public List<MediaBean> apply(List<MediaBean> list) throws Exception {
                        return queryVideos(list);
                    }

                    public List<MediaBean> queryVideos(List<MediaBean> list) throws Exception {
                        Cursor cursor = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                null, null, null, null);
                        if (cursor != null) {
                            try {
                                while (cursor.moveToNext()) {
                                    String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                                    // Rows whose file is gone are skipped, so every item points at
                                    // an existing file.
                                    if (!new File(path).exists()) continue;
                                    long duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                                    long fileSize = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                                    String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                                    MediaBean mediaBean = new MediaBean(path);
                                    // DURATION is in milliseconds, and integer division drops the
                                    // fraction: 95,800 ms becomes 95 seconds before formatting.
                                    mediaBean.setDuration(DurationFormat.formatSeconds((int) (duration / 1000)));
                                    mediaBean.setSize(Formatter.formatFileSize(mContext, fileSize));
                                    mediaBean.setName(name);
                                    list.add(mediaBean);
                                }
                            } finally {
                                // The cursor is closed even when a column lookup throws; that
                                // error then reaches the error handler.
                                cursor.close();
                            }
                        }
                        return list;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<List<MediaBean>>bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(data -> {
                    // The subscription ends at the DESTROY event through bindUntilEvent. The null
                    // check covers a view field that has been cleared.
                    if (videoSrl != null) {
                        videoSrl.setRefreshing(false);
                    }
                    // An empty result keeps the previous items on screen.
                    if (data != null && data.size() != 0) {
                        videoAdapter.clearExtraItems();
                        videoAdapter.updateItems(data);
                    }
                }, throwable -> {
                    if (videoSrl != null) {
                        videoSrl.setRefreshing(false);
                    }
                    Logger.logThrowable(throwable, "loadVideos");
                });
    }

    @Override
    public void onItemClick(View v, int pos) {
        // The details screen gets the list through this static field rather than the intent. The
        // weak reference by itself does not keep the list alive.
        LocalApplication.sCurrentMediaDetailsData = new WeakReference<>(videoAdapter.getItems());
        Intent intent = new Intent(mContext, MediaDetailsActivity.class);
        Bundle bundle = new Bundle();
        // Index into the shared list stored just above.
        bundle.putInt("position", pos);
        bundle.putInt("type", 2);
        intent.putExtras(bundle);
        startActivity(intent);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mediaList != null) {
            mediaList.clear();
            mediaList = null;
        }

        if(videoAdapter != null){
            videoAdapter = null;
        }
        // The refresh indicator is stopped before the view reference is dropped.
        if(videoSrl != null){
            videoSrl.setRefreshing(false);
            videoSrl = null;
        }
    }
}
