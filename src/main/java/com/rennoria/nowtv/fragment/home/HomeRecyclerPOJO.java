/*
 * A value row for one home-screen category, set once in the constructor and read through getters
 * only.
 */
package com.rennoria.nowtv.fragment.home;

import org.json.JSONArray;

/**
 * Holds one home row: its feed count, category, title, the videos list URL and its first items.
 */
public class HomeRecyclerPOJO {
    /**
     * Counts the whole category, while jsonArrayImages holds only its first items, so the two can
     * differ.
     */
    private int totalFeeds;
    private String catId;
    private String title;
    /**
     * Stored as received; no page number is added here.
     */
    private String detailsUrl;
    private JSONArray jsonArrayImages;

    public HomeRecyclerPOJO(int totalFeeds, String catId, String title, String detailsUrl, JSONArray jsonArrayImages) {
        this.totalFeeds = totalFeeds;
        this.catId = catId;
        this.title = title;
        this.detailsUrl = detailsUrl;
        this.jsonArrayImages = jsonArrayImages;
    }

    public int getTotalFeeds() {
        return totalFeeds;
    }

    public String getCatId() {
        return catId;
    }

    public String getTitle() {
        return title;
    }

    public String getDetailsUrl() {
        return detailsUrl;
    }

    public JSONArray getJsonArrayImages() {
        return jsonArrayImages;
    }
}
