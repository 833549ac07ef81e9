/*
 * Parsed like the fixcheck reply: opt getters give -1 for a missing result and empty strings for
 * missing texts, so an incomplete reply never throws. toString writes out every field, urls and
 * md5 included, for logging.
 */
package com.zenroza.tinkerlib.bean;

import org.json.JSONObject;

/**
 * The checkupdate answer: result 0 means a new APK is offered at url (or url2) with its md5.
 */
public class UpgradeBean {
    private final int result;
    private final String message;
    private final String url;
    private final String url2;
    private final String md5;
    private final String description;

    public UpgradeBean(JSONObject json) {
        // The default is -1 rather than 0 because 0 is the value that means an APK is offered.
        result = json.optInt("result", -1);
        message = json.optString("message");
        url = json.optString("url");
        url2 = json.optString("url2");
        md5 = json.optString("md5");
        description = json.optString("description");
    }

    public int getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }

    public String getUrl2() {
        return url2;
    }

    public String getMd5() {
        return md5;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "UpgradeBean{result=" + result + ", message='" + message + "', url='" + url + "', url2='" + url2
                + "', md5='" + md5 + "', description='" + description + "'}";
    }
}
