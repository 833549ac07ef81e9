/*
 * Stand-in for AgentWeb's WebViewClient (see AgentWeb.java): the platform client, plus the
 * main-frame error view of the AgentWeb that hosts it.
 */
package com.just.agentweb;

import android.webkit.WebView;

public class WebViewClient extends android.webkit.WebViewClient {

    AgentWeb mAgentWeb;

    /** The platform calls this form for main-frame errors only. */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (mAgentWeb != null) {
            mAgentWeb.showMainFrameError();
        }
    }
}
