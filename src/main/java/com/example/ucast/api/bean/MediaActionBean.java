/*
 * Plain carrier of four strings, all null unless a constructor or a setter fills them.
 */
package com.example.ucast.api.bean;

/**
 * A media item the app can hand to the box: the app it came from, its type, the action and the
 * play url.
 */
public class MediaActionBean {
    /**
     * Protected, so subclasses can use the fields directly.
     */
    protected String app_name;
    protected String type;
    protected String action;
    protected String playurl;

    /**
     * Leaves every field null, to be filled through the setters.
     */
    public MediaActionBean() {
    }

    public MediaActionBean(String app_name, String type, String action, String playurl) {
        this.app_name = app_name;
        this.type = type;
        this.action = action;
        this.playurl = playurl;
    }

    public String getApp_name() {
        return app_name;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getPlayurl() {
        return playurl;
    }

    public void setPlayurl(String playurl) {
        this.playurl = playurl;
    }
}
