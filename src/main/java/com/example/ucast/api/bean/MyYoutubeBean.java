/*
 * Wraps the formats list it is given, unchanged; getChannelFormats returns that same list, which
 * may be null.
 */
package com.example.ucast.api.bean;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * What YoutubeParser read from a watch page: the playable formats of its player response, each a
 * JSON object with at least "url" and "qualityLabel"; null when the page had no player response.
 */
public class MyYoutubeBean {
    private List<JSONObject> channelFormats;

    public MyYoutubeBean(List<JSONObject> channelFormats) {
        this.channelFormats = channelFormats;
    }

    public List<JSONObject> getChannelFormats() {
        return channelFormats;
    }
}
