/*
 * Link between the home view and model: it starts loads and passes their results back to the view.
 */
package com.rennoria.nowtv.fragment.home;

public interface HomePresenter {
    void getHomeContents(boolean clearCache);

    void setHintText(String message);

    void getContentsSuccess(String jsonResponse);

    void getContentsFailed(boolean clearCache);
}
