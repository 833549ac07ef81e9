/*
 * Stand-in for AgentWeb's IEventHandler (see AgentWeb.java).
 */
package com.just.agentweb;

import android.view.KeyEvent;

public interface IEventHandler {

    boolean onKeyDown(int keyCode, KeyEvent event);

    boolean back();
}
