/*
 * Mutable holder for one stored channel list: the category it belongs to, the list payload as JSON
 * text with a version number for that text, and a boolean named for the case where no further
 * channels follow. Values go in through the all-args constructor or the setters and come back out
 * unchanged through the getters.
 */
package com.example.ucast.local.table;

/**
 * A stored channel list row of table CHANNEL_LIST_INFO.
 */
public class ChannelListInfo {

    private Long id;
    private long categoryId;
    /**
     * Primitive int, so an object built with the no-arg constructor starts at version 0 until it
     * is set.
     */
    private int channelListJsonVersion;
    private String channelListJson;
    private boolean isNoMoreChannel;

    public ChannelListInfo() {
    }

    public ChannelListInfo(Long id, long categoryId, int channelListJsonVersion, String channelListJson, boolean isNoMoreChannel) {
        this.id = id;
        this.categoryId = categoryId;
        this.channelListJsonVersion = channelListJsonVersion;
        this.channelListJson = channelListJson;
        this.isNoMoreChannel = isNoMoreChannel;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getCategoryId() {
        return this.categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public int getChannelListJsonVersion() {
        return this.channelListJsonVersion;
    }

    public void setChannelListJsonVersion(int channelListJsonVersion) {
        this.channelListJsonVersion = channelListJsonVersion;
    }

    public String getChannelListJson() {
        return this.channelListJson;
    }

    public void setChannelListJson(String channelListJson) {
        this.channelListJson = channelListJson;
    }

    /**
     * The getter keeps the get prefix in front of the field name isNoMoreChannel, so callers use
     * getIsNoMoreChannel() rather than the usual isX form.
     */
    public boolean getIsNoMoreChannel() {
        return this.isNoMoreChannel;
    }

    public void setIsNoMoreChannel(boolean isNoMoreChannel) {
        this.isNoMoreChannel = isNoMoreChannel;
    }
}
