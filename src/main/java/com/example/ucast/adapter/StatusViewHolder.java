/*
 * Base for the row after a list's items. The adapter calls hide, showError or showEmpty as its
 * status requires, and a subclass calls retry() from its own click handling to reach the adapter's
 * RetryListener.
 */
package com.example.ucast.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The status row at the end of a list: loading (hide), error or empty; a tap on it calls retry().
 */
public abstract class StatusViewHolder extends RecyclerView.ViewHolder {

    public interface RetryListener {
        void onRetry();
    }

    private final RetryListener retryListener;

    public StatusViewHolder(View itemView, RetryListener retryListener) {
        super(itemView);
        // Stored before initView runs, so handlers set up there can already call retry().
        this.retryListener = retryListener;
        initView(itemView);
    }

    protected abstract void initView(View itemView);

    protected void retry() {
        if (retryListener != null) {
            retryListener.onRetry();
        }
    }

    public abstract void hide();

    public abstract void showError(String msg);

    public abstract void showEmpty();
}
