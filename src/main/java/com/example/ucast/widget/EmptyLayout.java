/*
 * A frame that inflates a loading child and an error child into itself and shows at most one of
 * them. setEmptyStatus makes the frame visible and picks the child, while hide takes the whole
 * frame out of the layout. A tap on the error view switches to loading before calling the retry
 * listener, so the listener can set the error status again if the retry fails.
 */
package com.example.ucast.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.example.ucast.R;

/**
 * Covers a page while it loads (status 1) or after an error (status 2); a tap on the error view
 * shows loading again and calls the retry listener. hide() makes it GONE.
 */
public class EmptyLayout extends FrameLayout {

    public static final int STATUS_LOADING = 1;
    public static final int STATUS_ERROR = 2;

    public interface OnRetryListener {
        void onRetry();
    }

    private View loadingView;
    private View errorView;
    private OnRetryListener retryListener;

    public EmptyLayout(Context context) {
        this(context, null);
    }

    public EmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated with attachToRoot true into this frame, so layout_empty must contain both ids
        // looked up below.
        LayoutInflater.from(context).inflate(R.layout.layout_empty, this, true);
        loadingView = findViewById(R.id.empty_loading);
        errorView = findViewById(R.id.empty_error);
        errorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap on the error view does nothing and the status stays
                // the same.
                if (retryListener != null) {
                    setEmptyStatus(STATUS_LOADING);
                    retryListener.onRetry();
                }
            }
        });
    }

    public void setEmptyStatus(int status) {
        setVisibility(VISIBLE);
        // A status other than 1 or 2 leaves the frame visible with both children hidden.
        loadingView.setVisibility(status == STATUS_LOADING ? VISIBLE : GONE);
        errorView.setVisibility(status == STATUS_ERROR ? VISIBLE : GONE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void setRetryListener(OnRetryListener retryListener) {
        this.retryListener = retryListener;
    }
}
