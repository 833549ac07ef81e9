/*
 * Shows media files as square image cells in a grid, loading each file from its local path with
 * Glide. The adapter keeps the parent's context when it creates a holder, and every holder uses
 * that context to size its cell and to start the image load.
 */
package com.example.ucast.adapter;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.example.ucast.R;
import com.example.ucast.api.bean.MediaBean;

import java.io.File;

public class ImageAdapter extends GridListAdapter<MediaBean> {

    private Context mContext;

    public ImageAdapter() {
        super(false, false);
    }

    @Override
    protected BaseViewHolder<MediaBean> createItemHolder(ViewGroup parent) {
        mContext = parent.getContext();
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_image, parent, false);
        return new ImageHolder(view);
    }

    private class ImageHolder extends BaseViewHolder<MediaBean> {

        private ImageView imageView;

        public ImageHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View itemView) {
            imageView = itemView.findViewById(R.id.item_iv);
        }

        @Override
        public void bind(MediaBean mediaBean) {
            bindMedia(mediaBean);
        }

        public void bindMedia(MediaBean mediaBean){
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT);
            // Width and height are both a quarter of the screen width in pixels, so the cell is
            // square; on a 1920-pixel-wide screen each image is 480 by 480, and integer division
            // drops any remainder.
            layoutParams.width = mContext.getResources().getDisplayMetrics().widthPixels / 4 ;
            layoutParams.height = mContext.getResources().getDisplayMetrics().widthPixels / 4 ;
            imageView.setLayoutParams(layoutParams);
            Glide.with(mContext).load(new File(mediaBean.getPath())).into(imageView);
        }
    }
}
