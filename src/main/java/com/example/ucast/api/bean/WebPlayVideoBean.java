/*
 * Describes one web video to play: its url plus the User-Agent, Cookie and Referer values to send
 * when fetching it. Construction may replace the url with one taken from a quality JSON object.
 * getName derives a display name from the url when none was given, and getHeaders packs the three
 * request values into a map. Equality and hashing use only the play url.
 */
package com.example.ucast.api.bean;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.JSONObject;
import com.example.ucast.util.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * 视频对象
 */
public class WebPlayVideoBean extends MediaActionBean {

    /**
     * Excluded from fastjson output, and so is videoBean below, while the other fields declared
     * here are serialized.
     */
    @JSONField(serialize = false)
    private String name;
    @JSONField(serialize = false)
    private VideoBean videoBean;

    private String play_head;

    private String user_agent;
    private String cookie;
    private String referer;

    /**
     * When videoJson is given, its url replaces playUrl as the play url and its qualityLabel
     * becomes the name. Otherwise name stays null and getName derives it later. An empty or null
     * user_agent falls back to a fixed desktop browser string. Cookie and referer are stored as
     * given, including null.
     */
    public WebPlayVideoBean(String app_name, String playUrl, JSONObject videoJson, String user_agent, String cookie, String referer) {
        super(app_name,"video","play",playUrl);
        this.app_name = app_name;
        this.playurl = playUrl;
        if (videoJson != null) {
            this.playurl = videoJson.getString("url");
            name = "qualityLabel:"+videoJson.getString("qualityLabel");
        }
        this.user_agent = user_agent;
        if (TextUtils.isEmpty(this.user_agent)) {
            this.user_agent  = "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 " +
                    "(KHTML, like Gecko) Chrome/72.0.3626.119 Safari/537.36";
        }
        this.cookie = cookie;
        this.referer = referer;

        // Logs the playUrl argument, not the url taken from videoJson when one was given.
        Logger.logFlagged(2147418112L,"video_playurl =>"+playUrl);
    }

    public String getName() {
        // Runs only when no name is set, and caches the result. It takes the text between the last
        // slash before the first question mark and that mark. For example, a/b/clip.mp4?t=1 gives
        // clip.mp4, and without a question mark the end of the url is used instead. With no slash,
        // the start is 0. playurl must be non-null.
        if (TextUtils.isEmpty(name)) {
            int pos = playurl.indexOf("?");
            if (pos == -1) {
                pos = playurl.length();
            }
            int start = playurl.lastIndexOf("/",pos) + 1;
            name = playurl.substring(start,pos);
        }

        return name;
    }

    /**
     * 设置请求头。主要为User-Agent、Cookie、Referer这三个元素
     * @return Map
     */
    public Map<String,String> getHeaders() {
        // Cookie and Referer are put even when null, so the map can hold null values.
        Map<String,String> headerMap = new HashMap<>();

        headerMap.put("User-Agent",user_agent);
        headerMap.put("Cookie",cookie);
        headerMap.put("Referer",referer);

        return headerMap;
    }
    public void setVideoBean(VideoBean videoBean) {
        this.videoBean = videoBean;
    }

    public VideoBean getVideoBean() {
        return videoBean;
    }



    public String getPlay_head() {
        return play_head;
    }

    public void setPlay_head(String play_head) {
        this.play_head = play_head;
    }

    public String getUser_agent() {
        return user_agent;
    }

    public void setUser_agent(String user_agent) {
        this.user_agent = user_agent;
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public String getReferer() {
        return referer;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        WebPlayVideoBean that = (WebPlayVideoBean) o;
        // Only playurl is compared, so two beans with the same url but different headers are
        // equal, and hashCode agrees with that.
        return Objects.equals(playurl, that.playurl);
    }

    @Override
    public int hashCode() {
        return Objects.hash(playurl);
    }


}
