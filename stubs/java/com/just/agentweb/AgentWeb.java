/*
 * Stand-in for AgentWeb (com.just.agentweb), which no reachable repository serves. Only the
 * members the app calls: it hosts a real android.webkit.WebView in the given parent, hands it the
 * settings, WebViewClient and WebChromeClient the app gives, shows the main-frame error view, and
 * passes key events and lifecycle calls on. No progress indicator, security check or
 * other-app dialog is drawn.
 */
package com.just.agentweb;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

public class AgentWeb {

    public enum SecurityType {
        /**
         * Only DEFAULT_CHECK exists here; the library's enum also has a stricter check.
         */
        DEFAULT_CHECK
    }

    private final Activity mActivity;
    private ViewGroup mParent;
    private ViewGroup.LayoutParams mLayoutParams;
    private IAgentWebSettings mSettings;
    private WebViewClient mWebViewClient;
    private WebChromeClient mWebChromeClient;
    private IEventHandler mEventHandler;
    private WebView mWebView;
    private int mErrorLayout;
    private int mErrorClickId;
    private View mErrorView;

    private AgentWeb(Activity activity) {
        mActivity = activity;
    }

    public static AgentBuilder with(Activity activity) {
        return new AgentBuilder(new AgentWeb(activity));
    }

    /**
     * Here ready() returns the same object. In AgentWeb, createAgentWeb and ready give a
     * PreAgentWeb, and its go(url) yields the AgentWeb.
     */
    public AgentWeb ready() {
        return this;
    }

    /** Loads the url in the hosted WebView. */
    public AgentWeb go(String url) {
        mWebView.loadUrl(url);
        return this;
    }

    public WebLifeCycle getWebLifeCycle() {
        return new WebLifeCycle() {
            @Override
            public void onResume() {
                mWebView.onResume();
                mWebView.resumeTimers();
            }

            @Override
            public void onPause() {
                mWebView.onPause();
                mWebView.pauseTimers();
            }

            @Override
            public void onDestroy() {
                ViewGroup parent = (ViewGroup) mWebView.getParent();
                if (parent != null) {
                    parent.removeView(mWebView);
                }
                mWebView.destroy();
            }
        };
    }

    /** The event handler decides first; without one, back walks the WebView history. */
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        if (mEventHandler != null) {
            return mEventHandler.onKeyDown(keyCode, event);
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    /** Called by WebViewClient when the main frame fails: covers the page with the error view. */
    void showMainFrameError() {
        if (mErrorLayout == 0) {
            return;
        }
        if (mErrorView == null) {
            mErrorView = LayoutInflater.from(mActivity).inflate(mErrorLayout, mParent, false);
            View retry = mErrorClickId == 0 ? mErrorView : mErrorView.findViewById(mErrorClickId);
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mErrorView.setVisibility(View.GONE);
                    mWebView.reload();
                }
            });
            mParent.addView(mErrorView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mErrorView.setVisibility(View.VISIBLE);
    }

    private void create() {
        if (mWebView == null) {
            mWebView = new WebView(mActivity);
        }
        // The WebView goes straight into the parent here, while AgentWeb itself wraps it in a
        // frame layout that also holds the progress indicator.
        mParent.addView(mWebView, mLayoutParams);
        if (mSettings != null) {
            mSettings.toSetting(mWebView);
            if (mSettings instanceof AbsAgentWebSettings) {
                ((AbsAgentWebSettings) mSettings).bindAgentWebSupport(this);
            }
        }
        if (mWebViewClient == null) {
            mWebViewClient = new WebViewClient();
        }
        mWebViewClient.mAgentWeb = this;
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setWebChromeClient(mWebChromeClient == null ? new WebChromeClient() : mWebChromeClient);
    }

    public static class AgentBuilder {
        private final AgentWeb mAgentWeb;

        AgentBuilder(AgentWeb agentWeb) {
            mAgentWeb = agentWeb;
        }

        public AgentBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            mAgentWeb.mParent = parent;
            mAgentWeb.mLayoutParams = layoutParams;
            return this;
        }

        /** No indicator is drawn by this stand-in. */
        public AgentBuilder useDefaultIndicator(int color) {
            return this;
        }

        public AgentBuilder setAgentWebWebSettings(IAgentWebSettings settings) {
            mAgentWeb.mSettings = settings;
            return this;
        }

        public AgentBuilder setWebViewClient(WebViewClient client) {
            mAgentWeb.mWebViewClient = client;
            return this;
        }

        public AgentBuilder setWebChromeClient(WebChromeClient client) {
            mAgentWeb.mWebChromeClient = client;
            return this;
        }

        public AgentBuilder setEventHanadler(IEventHandler handler) {
            mAgentWeb.mEventHandler = handler;
            return this;
        }

        public AgentBuilder setWebView(WebView webView) {
            mAgentWeb.mWebView = webView;
            return this;
        }

        /** Links to other apps are not handled by this stand-in. */
        public AgentBuilder setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays ways) {
            return this;
        }

        public AgentBuilder setMainFrameErrorView(int layoutRes, int clickViewId) {
            mAgentWeb.mErrorLayout = layoutRes;
            mAgentWeb.mErrorClickId = clickViewId;
            return this;
        }

        /** No security check is made by this stand-in. */
        public AgentBuilder setSecurityType(SecurityType type) {
            return this;
        }

        public AgentWeb createAgentWeb() {
            mAgentWeb.create();
            return mAgentWeb;
        }
    }
}
