/*
 * A status row for a list that shows either a looping loading animation or a clickable error
 * message in the same slot. The base holder calls initView to find both views and wire the click;
 * hide, showError and showEmpty then switch which of the two is visible. Clicking the message
 * moves focus off it, asks the listener to retry, and returns the row to its loading look.
 */
package com.example.ucast.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ucast.R;

public class ErrorLoadingHolder extends StatusViewHolder {

    ImageView loadingView;
    TextView errorView;

    public ErrorLoadingHolder(View itemView, RetryListener retry) {
        super(itemView, retry);
    }

    @Override
    protected void initView(View itemView) {
        loadingView = itemView.findViewById(R.id.iv_loading);
        errorView = itemView.findViewById(R.id.tv_net_error);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the message has focus, focus first moves to the view on its left, because
                // hide makes this view GONE straight after; with nothing to the left, focus stays
                // put.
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
        AnimationDrawable animationDrawable = ((AnimationDrawable) loadingView.getDrawable());
        animationDrawable.start();

        errorView.setVisibility(View.GONE);
    }

    @Override
    public void showError(String errorMsg) {
        loadingView.setVisibility(View.GONE);
        AnimationDrawable animationDrawable = ((AnimationDrawable) loadingView.getDrawable());
        animationDrawable.start();

        errorView.setVisibility(View.VISIBLE);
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
