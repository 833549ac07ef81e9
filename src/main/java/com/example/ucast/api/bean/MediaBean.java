/*
 * Carries one media item as ten strings and can be passed between Android components as a
 * Parcelable. The strings are a path, image url, url, size, duration and name, plus a music name,
 * singer, music size and music url. writeToParcel and the Parcel constructor move all ten in one
 * fixed order, and CREATOR rebuilds instances from that stream, so the three must stay in step.
 */
package com.example.ucast.api.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaBean implements Parcelable {
    private String path;
    private String urlImag;
    private String url;
    private String size;
    private String duration;
    private String name;

    //for music
    private String musicName;
    private String singer;
    private String musicSize;
    private String musicUrl;

    /**
     * Leaves every field null, and values are filled in through setters.
     */
    public MediaBean() {

    }

    public String getMusicName() {
        return musicName;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public String getMusicSize() {
        return musicSize;
    }

    public void setMusicSize(String musicSize) {
        this.musicSize = musicSize;
    }

    public String getMusicUrl() {
        return musicUrl;
    }

    public void setMusicUrl(String musicUrl) {
        this.musicUrl = musicUrl;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Sets only path, and every other field stays null.
     */
    public MediaBean(String path) {
        this.path = path;
    }

    /**
     * Reads the ten strings in exactly the order writeToParcel wrote them. A Parcel carries no
     * field names, so adding, removing or reordering a field on one side alone shifts each later
     * value into the wrong field. Null strings come back as null.
     */
    public MediaBean(Parcel in) {
        this.path = in.readString();
        this.urlImag = in.readString();
        this.url = in.readString();
        this.size = in.readString();
        this.duration = in.readString();
        this.name = in.readString();
        this.musicName = in.readString();
        this.singer = in.readString();
        this.musicSize = in.readString();
        this.musicUrl = in.readString();
    }

    public String getUrlImag() {
        return urlImag;
    }

    public void setUrlImag(String urlImag) {
        this.urlImag = urlImag;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the layout the Parcel constructor reads back, so any new field must go at
        // the same position in both.
        dest.writeString(this.path);
        dest.writeString(this.urlImag);
        dest.writeString(this.url);
        dest.writeString(this.size);
        dest.writeString(this.duration);
        dest.writeString(this.name);
        dest.writeString(this.musicName);
        dest.writeString(this.singer);
        dest.writeString(this.musicSize);
        dest.writeString(this.musicUrl);
    }

    /**
     * Parcelable requires this public static CREATOR field for unparcelling, and newArray also
     * builds arrays of MediaBean.
     */
    public static final Parcelable.Creator<MediaBean> CREATOR = new Parcelable.Creator<MediaBean>() {
        @Override
        public MediaBean createFromParcel(Parcel source) {
            return new MediaBean(source);
        }

        @Override
        public MediaBean[] newArray(int size) {
            return new MediaBean[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns zero because no field holds a file descriptor.
        return 0;
    }

    @Override
    public String toString() {
        return "MediaBean{" +
                "path='" + path + '\'' +
                ", urlImag='" + urlImag + '\'' +
                ", url='" + url + '\'' +
                ", size='" + size + '\'' +
                ", duration='" + duration + '\'' +
                ", name='" + name + '\'' +
                ", musicName='" + musicName + '\'' +
                ", singer='" + singer + '\'' +
                ", musicSize='" + musicSize + '\'' +
                ", musicUrl='" + musicUrl + '\'' +
                '}';
    }
}
