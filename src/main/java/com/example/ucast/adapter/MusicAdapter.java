/*
 * Lists music entries as rows that show the name, size and singer from MediaBean, plus a cover
 * image when the entry has a music URL. The adapter records the parent's context when it creates a
 * holder, and the inner holder uses that context for Glide. Each bind sets all three texts and
 * then either loads the cover or clears it.
 */
package com.example.ucast.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.ucast.R;
import com.example.ucast.api.bean.MediaBean;

import java.io.File;

public class MusicAdapter extends BaseListAdapter<MediaBean> {

    private Context mContext;

    public MusicAdapter() {
        super(false, false);
    }

    @Override
    protected BaseViewHolder<MediaBean> createItemHolder(ViewGroup parent) {
        mContext = parent.getContext();
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_music, parent, false);
        return new MusicHolder(view);
    }

    public class MusicHolder extends BaseViewHolder<MediaBean> {

        private TextView nameView;
        private TextView sizeView;
        private TextView singerView;
        private ImageView coverView;

        public MusicHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View itemView) {
            nameView = itemView.findViewById(R.id.music_item_name);
            sizeView = itemView.findViewById(R.id.music_item_size);
            singerView = itemView.findViewById(R.id.music_item_singger);
            coverView = itemView.findViewById(R.id.music_item_iamge);
        }

        @Override
        public void bind(MediaBean mediaBean) {
            bindMedia(mediaBean);
        }

        public void bindMedia(MediaBean musicBean) {
            nameView.setText(musicBean.getMusicName());
            sizeView.setText(musicBean.getMusicSize());
            singerView.setText(musicBean.getSinger());
            // The music URL is used as a local file path for Glide. A null or empty value clears
            // the cover instead, so a recycled row never shows the previous entry's image.
            if (!TextUtils.isEmpty(musicBean.getMusicUrl())) {
                Glide.with(mContext).load(new File(musicBean.getMusicUrl())).into(coverView);
            } else {
                coverView.setImageDrawable(null);
            }
        }
    }

}
