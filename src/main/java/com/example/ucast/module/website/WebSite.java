/*
 * Holds one site's name, start url and image resource id, all fixed at construction. Being
 * Serializable is what lets an instance travel as an Intent extra.
 */
package com.example.ucast.module.website;

import java.io.Serializable;

/**
 * A site of the Website tab: its name, start url and image. Passed to WebPlayActivity as the
 * "web_site_info" extra.
 */
public class WebSite implements Serializable {
    private final String name;
    private final String url;
    /**
     * A drawable resource id; it is 0 when the images array has no resource at that site's index.
     */
    private final int imageRes;

    public WebSite(String name, String url, int imageRes) {
        this.name = name;
        this.url = url;
        this.imageRes = imageRes;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public int getImageRes() {
        return imageRes;
    }
}
