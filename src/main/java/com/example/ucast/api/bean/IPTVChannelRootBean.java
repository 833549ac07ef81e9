/*
 * Wraps one list of IPTVChannelBean under the field name channel. The getter and setter share the
 * reference, and toString prints the list.
 */
package com.example.ucast.api.bean;

import java.util.List;

public class IPTVChannelRootBean {

    private List<IPTVChannelBean> channel;

    public List<IPTVChannelBean> getChannel() {
        return channel;
    }

    public void setChannel(List<IPTVChannelBean> channel) {
        this.channel = channel;
    }

    @Override
    public String toString() {
        return "IPTVChannelRootBean{" +
                "channel=" + channel +
                '}';
    }

}
