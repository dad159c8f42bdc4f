/*
 * Contract for fetching a video's details, with success and retry callbacks.
 */
package com.rennoria.nowtv.activity.home;

public interface HomeModel
{
    void getVideoDetails(String weblink_url, String catId, String channelId, VideoDetailsListener videoDetailsListener);

    interface VideoDetailsListener
    {
        void success(String response);
    }

    interface SnackBarRetryListener
    {
        void retry();
    }


}
