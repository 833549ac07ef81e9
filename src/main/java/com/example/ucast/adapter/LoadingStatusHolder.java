/*
 * A load-more status row that shows either a looping loading animation or a clickable message in
 * the same slot. Its base calls initView to find both views and wire the click, and hide,
 * showError and showEmpty then choose which one is visible. A click moves focus off the message,
 * calls retry and switches back to the loading animation.
 */
package com.example.ucast.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ucast.R;

public class LoadingStatusHolder extends StatusViewHolder {

    ImageView loadingView;
    TextView errorView;

    public LoadingStatusHolder(View itemView, RetryListener retry) {
        super(itemView, retry);
    }

    @Override
    protected void initView(View itemView) {
        loadingView = itemView.findViewById(R.id.iv_loading);
        errorView = itemView.findViewById(R.id.tv_net_error);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.isFocused()) {
                    View view = v.focusSearch(View.FOCUS_LEFT);
                    if (view != null) {
                        view.requestFocus();
                    }
                }
                retry();
                hide();
            }
        });
    }

    @Override
    public void hide() {
        loadingView.setVisibility(View.VISIBLE);
        // The drawable on iv_loading is cast to AnimationDrawable, so the layout must give that
        // view an animation-list drawable or this cast throws ClassCastException.
        AnimationDrawable animationDrawable = ((AnimationDrawable) loadingView.getDrawable());
        animationDrawable.start();

        errorView.setVisibility(View.GONE);
    }

    @Override
    public void showError(String msg) {
        loadingView.setVisibility(View.GONE);
        AnimationDrawable animationDrawable = ((AnimationDrawable) loadingView.getDrawable());
        animationDrawable.start();

        errorView.setVisibility(View.VISIBLE);
        // A null or empty message leaves the text the view already shows, such as the layout's
        // default or an earlier message.
        if (!TextUtils.isEmpty(msg))
            errorView.setText(msg);
    }

    @Override
    public void showEmpty() {
        loadingView.setVisibility(View.GONE);
        AnimationDrawable animationDrawable = ((AnimationDrawable) loadingView.getDrawable());
        animationDrawable.stop();

        errorView.setVisibility(View.VISIBLE);
        errorView.setText("No data, click to try again");
    }
}
