/*
 * A value row for the videos grid, set once in the constructor with no setters. The adapter binds
 * imgUrl, and a click reads detailsUrl and the JSON entry.
 */
package com.rennoria.nowtv.fragment.items;

import org.json.JSONObject;

/**
 * One grid entry: a video (type 1) or an ad (type 2), with the JSON entry its click reads.
 */
public class VideosPOJO {
    private int type;
    private int contentType;
    private String imgUrl;
    /**
     * Passed to getVideoDetails when a type 1 entry is clicked.
     */
    private String detailsUrl;
    private JSONObject jsonObject;

    public VideosPOJO(int type, int contentType, String imgUrl, String detailsUrl, JSONObject jsonObject) {
        this.type = type;
        this.contentType = contentType;
        this.imgUrl = imgUrl;
        this.detailsUrl = detailsUrl;
        this.jsonObject = jsonObject;
    }

    public int getType() {
        return type;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getDetailsUrl() {
        return detailsUrl;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }
}
