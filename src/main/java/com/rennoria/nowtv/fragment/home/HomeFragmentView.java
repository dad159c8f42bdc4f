/*
 * Callbacks a home screen receives to show hint text and load results.
 */
package com.rennoria.nowtv.fragment.home;

public interface HomeFragmentView {
    void setHintText(String message);
    void getContentsSuccess(String jsonResponse);
    void getContentsFailed(boolean clearCache);
}
