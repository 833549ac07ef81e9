/*
 * One chooser row: name and tag are fixed at construction, while imgUrl, duration and size stay
 * null until their setters run.
 */
package com.example.ucast.api.bean;

/**
 * One row of the web video chooser: a name, the object it stands for (tag), and the thumbnail
 * path, duration and size filled in as they are loaded.
 */
public class VideoBean {
    private String name;
    /**
     * Of any type; the code that reads it must cast it back to what it put in.
     */
    private Object tag;
    private String imgUrl;
    private String duration;
    private String size;

    public VideoBean(String name, Object tag) {
        this.name = name;
        this.tag = tag;
    }

    public String getName() {
        return name;
    }

    public Object getTag() {
        return tag;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    @Override
    public String toString() {
        // Leaves out tag.
        return "VideoBean{name=" + name + ", imgUrl=" + imgUrl + ", duration=" + duration + ", size=" + size + "}";
    }
}
