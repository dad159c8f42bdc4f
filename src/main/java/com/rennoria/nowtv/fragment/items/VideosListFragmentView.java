/*
 * Callbacks through which the presenter reports hint text and load results.
 */
package com.rennoria.nowtv.fragment.items;

public interface VideosListFragmentView {
    void setHintText(String message);

    void getVideosSuccess(String response);

    void getVideosFailed(boolean isScrolled);
}
