/*
 * Mutable holder for one history row: a nullable row id, two nullable channel ids and the channel
 * as JSON text. Unlike the favourite record it has no service type field; HistoryDVBChannelInfoDao
 * maps it to HISTORY_DVBCHANNEL_INFO.
 */
package com.example.ucast.local.table;

/**
 * A played DVB channel: the channel as JSON, keyed by its TV id (type 1) or radio id.
 */
public class HistoryDVBChannelInfo {

    private Long id;
    /**
     * Boxed so either channel id can be absent, and a null value is written as SQL NULL.
     */
    private Integer channelTvId;
    private Integer channelRdId;
    private String channelJson;

    public HistoryDVBChannelInfo() {
    }

    public HistoryDVBChannelInfo(Long id, Integer channelTvId, Integer channelRdId, String channelJson) {
        this.id = id;
        this.channelTvId = channelTvId;
        this.channelRdId = channelRdId;
        this.channelJson = channelJson;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getChannelTvId() {
        return this.channelTvId;
    }

    public void setChannelTvId(Integer channelTvId) {
        this.channelTvId = channelTvId;
    }

    public Integer getChannelRdId() {
        return this.channelRdId;
    }

    public void setChannelRdId(Integer channelRdId) {
        this.channelRdId = channelRdId;
    }

    public String getChannelJson() {
        return this.channelJson;
    }

    public void setChannelJson(String channelJson) {
        this.channelJson = channelJson;
    }
}
