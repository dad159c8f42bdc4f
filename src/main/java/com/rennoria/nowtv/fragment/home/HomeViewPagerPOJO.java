/*
 * Holds one pager banner: the image URL to display, and the JSON entry that HomeViewPagerAdapter
 * sets as the image's tag and re-parses on tap to open the details.
 */
package com.rennoria.nowtv.fragment.home;

import org.json.JSONObject;

public class HomeViewPagerPOJO {
    /**
     * Home View Pager Model
     */

    private String imgUrl;
    private JSONObject jsonObject;

    public HomeViewPagerPOJO(String imgUrl, JSONObject jsonObject) {
        setImgUrl(imgUrl);
        setJsonObject(jsonObject);
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public void setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }
}
