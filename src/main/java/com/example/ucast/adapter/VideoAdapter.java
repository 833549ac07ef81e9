/*
 * Shows VideoBean items as grid cells with a cover, name, duration and size. Whether an item has
 * an image URL decides the whole look of the cell. With one, the cell shows the real duration and
 * size and a cropped cover decoded from that path. Without one, it shows placeholder text and a
 * centered built-in icon. The holder is static and uses no adapter state.
 */
package com.example.ucast.adapter;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ucast.R;
import com.example.ucast.api.bean.VideoBean;

public class VideoAdapter extends GridListAdapter<VideoBean> {

    public VideoAdapter() {
        super(false, false);
    }

    @Override
    protected BaseViewHolder<VideoBean> createItemHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_video, parent, false);
        return new VideoHolder(view);
    }

    private static class VideoHolder extends BaseViewHolder<VideoBean> {

        private ImageView coverView;
        private TextView nameView;
        private TextView durationView;
        private TextView sizeView;

        public VideoHolder(View itemView) {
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
        public void bind(VideoBean videoBean) {
            bindVideo(videoBean);
        }

        public void bindVideo(VideoBean videoBean) {
            nameView.setText(videoBean.getName());
            // Both branches set every field, scale type included, so a recycled cell carries
            // nothing over from its previous item.
            if (TextUtils.isEmpty(videoBean.getImgUrl())) {
                durationView.setText("--:--:--");
                sizeView.setText("--B");
                coverView.setScaleType(ImageView.ScaleType.CENTER);
                coverView.setImageResource(R.mipmap.ripple_video);
            } else {
                durationView.setText(videoBean.getDuration());
                sizeView.setText(videoBean.getSize());
                coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Drawable.createFromPath decodes the file on the calling thread and returns null
                // if it cannot be read, which leaves the cover empty.
                coverView.setImageDrawable(Drawable.createFromPath(videoBean.getImgUrl()));
            }

        }

    }
}
