/*
 * Mutable holder for one favourite channel row: a nullable row id, a service type number, two
 * nullable channel ids, and the channel as JSON text. FavoriteDVBChannelInfoDao fills and reads
 * it, mapping each field to a column of FAVORITE_DVBCHANNEL_INFO.
 */
package com.example.ucast.local.table;

/**
 * A favourite DVB channel: the channel as JSON, keyed by its id under its service type (TV id for type 1, radio id otherwise).
 */
public class FavoriteDVBChannelInfo {

    private Long id;
    /**
     * Primitive, so it is never null and maps to a NOT NULL column; a new object starts at 0.
     */
    private int serviceType;
    /**
     * Both ids are boxed so either one can be absent; the DAO stores a null value as SQL NULL.
     */
    private Integer channelTvId;
    private Integer channelRdId;
    private String channelJson;

    public FavoriteDVBChannelInfo() {
    }

    public FavoriteDVBChannelInfo(Long id, int serviceType, Integer channelTvId, Integer channelRdId, String channelJson) {
        this.id = id;
        this.serviceType = serviceType;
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

    public int getServiceType() {
        return this.serviceType;
    }

    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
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
