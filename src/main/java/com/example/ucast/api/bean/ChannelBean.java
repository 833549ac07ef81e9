/*
 * Holds one channel entry as plain getters and setters. handle and tp together pick a channel;
 * ChannelAdapter compares them to mark the playing row.
 */
package com.example.ucast.api.bean;

import java.util.List;

/**
 * One DVB channel of the box's channel list (chnlist). serviceType is not sent by the box; it is
 * copied from the list head by ChannelRootBean.initChannelType.
 */
public class ChannelBean {

    private int id;
    private String name;
    private int handle;
    private int tp;
    /**
     * Stays 0 until something calls setServiceType.
     */
    private int serviceType;
    /**
     * null when the entry carries no such list.
     */
    private List<Integer> sub_child_handle;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getHandle() {
        return handle;
    }

    public void setHandle(int handle) {
        this.handle = handle;
    }

    public int getTp() {
        return tp;
    }

    public void setTp(int tp) {
        this.tp = tp;
    }

    public int getServiceType() {
        return serviceType;
    }

    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }

    public List<Integer> getSub_child_handle() {
        return sub_child_handle;
    }

    public void setSub_child_handle(List<Integer> sub_child_handle) {
        this.sub_child_handle = sub_child_handle;
    }

    @Override
    public String toString() {
        return "ChannelBean{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", handle=" + handle +
                ", tp=" + tp +
                ", serviceType=" + serviceType +
                ", sub_child_handle=" + sub_child_handle +
                '}';
    }
}
