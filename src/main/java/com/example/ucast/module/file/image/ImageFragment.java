/*
 * Lists the device's images in a four-column grid. loadImages queries the media store on an IO
 * thread and hands the results to the adapter on the main thread. It runs from lazyLoad and again
 * on pull-to-refresh. Tapping a cell stores the adapter's items in a shared weak reference and
 * opens the details screen at that index with type 1.
 */
package com.example.ucast.module.file.image;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import io.reactivex.Observable;

import butterknife.BindView;

import com.example.ucast.LocalApplication;
import com.example.ucast.R;
import com.example.ucast.adapter.BaseListAdapter;
import com.example.ucast.adapter.ImageAdapter;
import com.example.ucast.api.bean.MediaBean;
import com.example.ucast.util.Logger;
import com.example.ucast.module.base.BaseFragment;
import com.example.ucast.module.file.details.MediaDetailsActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ImageFragment extends BaseFragment implements BaseListAdapter.ClickListener {
    @BindView(R.id.image_recy_view)
    RecyclerView imageRecyView;
    @BindView(R.id.image_srl)
    SwipeRefreshLayout imageSrl;

    private ImageAdapter imageAdapter;
    /**
     * The list that the next load appends to; refresh replaces it so results do not pile up.
     */
    private List<MediaBean> imageList;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_image;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        imageList = new ArrayList<>();
        imageAdapter = new ImageAdapter();
        imageAdapter.setItemClickListener(this);
        // The column count here must match the 4 used by the spacing rule below.
        imageRecyView.setLayoutManager(imageAdapter.createLayoutManager(mContext, 4));
        imageRecyView.addItemDecoration(new RecyclerView.ItemDecoration() {
            private int leftEdgeSpacing = mContext.getResources().getDimensionPixelSize(R.dimen.d5);
            private int innerSpacing = mContext.getResources().getDimensionPixelSize(R.dimen.d5);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                // Cells 0, 4, 8 and so on start a row and get the edge spacing, while the others
                // get the inner spacing; every cell gets the same top gap and no right or bottom
                // gap.
                if (position % 4 == 0) {

                    outRect.set(leftEdgeSpacing, leftEdgeSpacing, 0, 0);
                } else {

                    outRect.set(innerSpacing, leftEdgeSpacing, 0, 0);
                }
            }
        });
        imageRecyView.setAdapter(imageAdapter);
        imageSrl.setOnRefreshListener(() -> {
            imageSrl.setRefreshing(true);
            // loadImages appends to imageList, so a new list is taken before a reload to avoid
            // duplicate entries; a load still running keeps appending to its own.
            imageList = new ArrayList<>();
            loadImages();
        });
    }

    public void loadImages() {
        // just captures the list held at call time, and the query in map runs on the IO scheduler
        // chosen below.
        Observable.just(imageList).map(new Function<List<MediaBean>, List<MediaBean>>() {
            @Override
            public List<MediaBean> apply(List<MediaBean> dataList)
                    throws Exception {
                // A null projection and selection return every column of every external image row.
                Cursor cursor = mContext.getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        null,
                        null, null, null);
                if (cursor != null) {
                    try {
                        while (cursor.moveToNext()) {
                            byte[] pathBytes = cursor.getBlob(cursor
                                    .getColumnIndex(MediaStore.Images.Media.DATA));
                            String imgPath = new String(pathBytes, 0, pathBytes.length - 1);// 这里终结符
                            // Rows whose file is no longer on disk are skipped, so the grid never
                            // shows missing files.
                            if (!new File(imgPath).exists()) {
                                continue;
                            }
                            MediaBean imageBean = new MediaBean(imgPath);
                            dataList.add(imageBean);
                        }
                        Logger.logFlagged(2147418112L, dataList.size() + "FileService");
                    } finally {
                        // The cursor is closed in finally even if reading a row throws.
                        cursor.close();
                    }
                }
                return dataList;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((list) -> {
                    // onDestroy sets imageSrl to null while a query may still be running, hence
                    // the null checks in both callbacks.
                    if (imageSrl!=null){
                        imageSrl.setRefreshing(false);
                    }
                    // An empty result returns early and leaves the grid's current items in place.
                    if (list == null || list.size() == 0 || imageAdapter == null) {
                        return;
                    }
                    imageAdapter.clearExtraItems();
                    imageAdapter.updateItems(list);
                }, throwable -> {
                    if (imageSrl != null) {
                        imageSrl.setRefreshing(false);
                    }
                    Logger.logThrowable(throwable, "loadImages");
                });
    }

    @Override
    public void onItemClick(View view, int position) {
        // The list goes through a weak reference rather than the Intent, so the details screen
        // sees it only while the adapter still holds it.
        LocalApplication.sCurrentMediaDetailsData = new WeakReference<>(imageAdapter.getItems());
        Intent intent = new Intent(mContext, MediaDetailsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putInt("type", 1);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    protected void lazyLoad(boolean isVisible) {
        // isVisible is ignored, so every call starts a fresh query.
        loadImages();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing empties the same list object that a running query may still be appending to.
        if (imageList != null) {
            imageList.clear();
            imageList = null;
        }
        if (imageAdapter != null) {
            imageAdapter = null;
        }
        if (imageSrl != null) {
            imageSrl.setRefreshing(false);
            imageSrl = null;
        }
    }
}
