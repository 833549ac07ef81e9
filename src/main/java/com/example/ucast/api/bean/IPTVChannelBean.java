/*
 * Holds one channel's cid, name and url as plain getters and setters, with no checks on any value.
 */
package com.example.ucast.api.bean;

/**
 * One channel of a group, as the box lists it under "channel": {cid, name, url}. The url may be
 * empty; the play URL is then asked for by cid.
 */
public class IPTVChannelBean {

    private String cid;
    private String name;
    private String url;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "IPTVChannelBean{cid='" + cid + "', name='" + name + "', url='" + url + "'}";
    }
}
