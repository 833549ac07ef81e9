/*
 * Plain mutable holder for one category row: a nullable row id, the category number, the category
 * payload as JSON text, and a nullable link to a channel list row. It is filled through the
 * all-args constructor, or through the no-arg constructor and then the setters.
 */
package com.example.ucast.local.table;

/**
 * A stored category row of table CATEGORY_INFO.
 */
public class CategoryInfo {

    /**
     * Boxed Long so it can be null, unlike categoryId, which is primitive and defaults to 0.
     */
    private Long id;
    private long categoryId;
    private String categoryJson;
    /**
     * Nullable; nothing in this class checks it against any stored row.
     */
    private Long channelListInfoId;

    public CategoryInfo() {
    }

    public CategoryInfo(Long id, long categoryId, String categoryJson, Long channelListInfoId) {
        this.id = id;
        this.categoryId = categoryId;
        this.categoryJson = categoryJson;
        this.channelListInfoId = channelListInfoId;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getCategoryId() {
        return this.categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryJson() {
        return this.categoryJson;
    }

    public void setCategoryJson(String categoryJson) {
        this.categoryJson = categoryJson;
    }

    public Long getChannelListInfoId() {
        return this.channelListInfoId;
    }

    public void setChannelListInfoId(Long channelListInfoId) {
        this.channelListInfoId = channelListInfoId;
    }
}
