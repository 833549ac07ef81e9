/*
 * Reads each field once from an org.json object with opt getters, so a missing key gives -1 for
 * result and an empty string for the texts instead of throwing. The fields are final and exposed
 * only through getters.
 */
package com.zenroza.tinkerlib.bean;

import org.json.JSONObject;

/**
 * The fixcheck answer: result 1 means a patch of patchVersion is offered at url with its md5.
 */
public class CheckFixBean {
    private final int result;
    private final String url;
    private final String md5;
    private final String patchVersion;

    public CheckFixBean(JSONObject json) {
        // The -1 default keeps a reply without "result" from ever counting as the offered value 1.
        result = json.optInt("result", -1);
        url = json.optString("url");
        md5 = json.optString("md5");
        patchVersion = json.optString("patchVersion");
    }

    public int getResult() {
        return result;
    }

    public String getUrl() {
        return url;
    }

    public String getMd5() {
        return md5;
    }

    public String getPatchVersion() {
        return patchVersion;
    }
}
