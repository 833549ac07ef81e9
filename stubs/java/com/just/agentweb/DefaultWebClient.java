/*
 * Stand-in for AgentWeb's DefaultWebClient (see AgentWeb.java): only the option type the app
 * passes.
 */
package com.just.agentweb;

public class DefaultWebClient {

    public enum OpenOtherPageWays {
        /**
         * Only ASK exists here; the library's enum offers other choices too.
         */
        ASK
    }
}
