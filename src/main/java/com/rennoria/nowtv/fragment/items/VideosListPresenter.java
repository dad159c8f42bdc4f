/*
 * The view starts a load with getVideosByCat, and the model answers through setHintText,
 * getVideosSuccess or getVideosFailed.
 */
package com.rennoria.nowtv.fragment.items;

/**
 * Connects the videos list model and view; isScrolled is forwarded unchanged.
 */
public interface VideosListPresenter {
    void getVideosByCat(String url, int currentPage, boolean isScrolled);

    void setHintText(String message);

    void getVideosSuccess(String response);

    void getVideosFailed(boolean isScrolled);
}
