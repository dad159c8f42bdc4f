/*
 * A value row for the What's Next list, set once in the constructor with no setters. The getters
 * give the adapter the text to show, the image URL and the raw JSON entry it reads on a click.
 */
package com.rennoria.nowtv.fragment.details.next;

import org.json.JSONObject;

/**
 * Holds one What's Next entry (type 1) or ad (type 2) and the JSON entry its click reads.
 */
public class WhatsNextPOJO {
    private int type;
    private int contentType;
    private String title;
    /**
     * programTime and duration are stored as given, with no parsing or formatting, so they are
     * shown exactly as the feed sends them.
     */
    private String programTime;
    private String duration;
    private String imgUrl;
    private String url;
    private JSONObject jsonObject;

    public WhatsNextPOJO(int type, int contentType, String title, String programTime, String duration, String imgUrl, String url, JSONObject jsonObject) {
        this.type = type;
        this.contentType = contentType;
        this.title = title;
        this.programTime = programTime;
        this.duration = duration;
        this.imgUrl = imgUrl;
        this.url = url;
        this.jsonObject = jsonObject;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getProgramTime() {
        return programTime;
    }

    public String getDuration() {
        return duration;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }
}
