/*
 * A value row for the You May Like list, set once in the constructor with no setters. The getters
 * expose only the type, the image URL and the raw JSON entry.
 */
package com.rennoria.nowtv.fragment.details.like;

import org.json.JSONObject;

/**
 * Holds one related item (type 1) or ad (type 2) and the JSON entry its click reads.
 */
public class YouMayLikePOJO {
    private int type;
    private int contentType;
    private String imgUrl;
    private String url;
    /**
     * Kept whole so a click handler can read any key the row does not copy out.
     */
    private JSONObject jsonObject;

    public YouMayLikePOJO(int type, int contentType, String imgUrl, String url, JSONObject jsonObject) {
        this.type = type;
        this.contentType = contentType;
        this.imgUrl = imgUrl;
        this.url = url;
        this.jsonObject = jsonObject;
    }

    public int getType() {
        return type;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }
}
