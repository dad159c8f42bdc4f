/*
 * Contract for requesting one page of category videos from a URL.
 */
package com.rennoria.nowtv.fragment.items;

public interface VideosListModel {
    void getVideosByCategory(String url, int currentPage, boolean isScrolled);
}
