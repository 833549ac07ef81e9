/*
 * Holds the reply's list of play URLs; getPlay is null when the reply has no play list.
 */
package com.example.ucast.api.bean;

import java.util.List;

/**
 * The box's play_url reply: {"play":[{url}]}.
 */
public class PlayBean {

    /**
     * Can be empty or null; a caller reading the first url must check both.
     */
    private List<PlayUrl> play;

    public List<PlayUrl> getPlay() {
        return play;
    }

    public void setPlay(List<PlayUrl> play) {
        this.play = play;
    }

    @Override
    public String toString() {
        return "PlayBean{play=" + play + "}";
    }

    public static class PlayUrl {
        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        @Override
        public String toString() {
            return "PlayUrl{url='" + url + "'}";
        }
    }
}
