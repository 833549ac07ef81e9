/*
 * Shows local video files as grid cells with a cover, name, duration and size, all read from
 * MediaBean. The cover comes from Glide loading the video file itself from its path. The context
 * Glide needs is stored when the adapter creates a holder, so each holder can reach it when it is
 * bound.
 */
package com.example.ucast.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.ucast.R;
import com.example.ucast.api.bean.MediaBean;

import java.io.File;

public class LocalVideoAdapter extends GridListAdapter<MediaBean> {

    private Context context;

    public LocalVideoAdapter() {
        super(false, false);
    }

    @Override
    protected BaseViewHolder<MediaBean> createItemHolder(ViewGroup parent) {
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_video, parent, false);
        return new LocalVideoHolder(view);
    }

    /**
     * This is a non-static inner class so that it can read the context stored on the adapter; each
     * holder therefore holds a reference to its adapter.
     */
    public class LocalVideoHolder extends BaseViewHolder<MediaBean> {
        private ImageView coverView;
        private TextView nameView;
        private TextView durationView;
        private TextView sizeView;

        public LocalVideoHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View itemView) {
            coverView = itemView.findViewById(R.id.video_img);
            nameView = itemView.findViewById(R.id.video_name);
            durationView = itemView.findViewById(R.id.video_duration);
            sizeView = itemView.findViewById(R.id.video_size);
        }

        @Override
        public void bind(MediaBean mediaBean) {
            bindMedia(mediaBean);
        }

        public void bindMedia(MediaBean videoBean) {
            nameView.setText(videoBean.getName());
            durationView.setText(videoBean.getDuration());
            sizeView.setText(videoBean.getSize());
            // CENTER_CROP fills the cell and crops the edges of a cover whose aspect ratio differs
            // from the view's.
            coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(context).load(new File(videoBean.getPath())).into(coverView);

        }

    }
}
