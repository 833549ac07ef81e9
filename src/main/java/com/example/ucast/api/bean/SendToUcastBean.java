/*
 * Plain carrier of the four push fields, with no checks on their values.
 */
package com.example.ucast.api.bean;

/**
 * What a push tells the box: the url to take, the action ("play" or "down"), a display name and
 * the media type ("music", "m3u", "video", "imag").
 */
public class SendToUcastBean {
    private String url;
    private String action;
    private String name;
    private String type;

    /**
     * Leaves every field null for the setters to fill.
     */
    public SendToUcastBean() {
    }

    public SendToUcastBean(String url, String action, String name, String type) {
        this.url = url;
        this.action = action;
        this.name = name;
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
