/*
 * Loads one page of a category's videos and reports back to the presenter. getVideosByCategory
 * builds the page URL, logs the start, queues a GET through ApplicationClass and registers a
 * snackbar retry. The success listener hands the raw body to the presenter. A Volley error, or a
 * request that could not be queued, goes through failed instead. Every logged start is followed by
 * exactly one success or failure log entry.
 */
package com.rennoria.nowtv.fragment.items;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.rennoria.nowtv.ApplicationClass;
import com.rennoria.nowtv.R;
import com.rennoria.nowtv.activity.BaseActivity;
import com.rennoria.nowtv.activity.home.HomeActivity;

import utils.common.AppPreference;
import utils.common.Utils;
import utils.httptask.APIS;
import utils.httptask.HttpFunctions;
import utils.log_engine.LogReportingFunctions;

/**
 * Fetches one page of a category's videos with Volley. The list URL ends where the page number
 * goes.
 */
public class VideosListModelImpl implements VideosListModel {
    /**
     * Must be both a BaseActivity and a HomeActivity, since the code casts it to each.
     */
    private Context context;
    private Utils utils;
    private AppPreference appPreference;
    private VideosListPresenter videosListPresenter;

    VideosListModelImpl(Context context, Utils utils, VideosListPresenter videosListPresenter) {
        this.context = context;
        this.utils = utils;
        appPreference = AppPreference.getAppPreferenceInstance(context);
        this.videosListPresenter = videosListPresenter;
    }

    @Override
    public void getVideosByCategory(final String url, final int currentPage, final boolean isScrolled) {
        String url_videos = HttpFunctions.getVideos(utils, appPreference, url, currentPage);
        System.out.println("HTTP_URL : " + url_videos);

        LogReportingFunctions.HTTP_START(context, appPreference.readRegId(), APIS.GET_VIDEOS_BY_CAT.toString());

        StringRequest strReq = new StringRequest(Request.Method.GET, url_videos, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("HTTP_GET_VIDEOS_BY_CAT RESPONSE JSON : " + response.trim());
                LogReportingFunctions.HTTP_SUCCESS(context, appPreference.readRegId(), APIS.GET_VIDEOS_BY_CAT.toString());

                // The body goes on unparsed; turning it into list items is left to the view.
                videosListPresenter.getVideosSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("s", "Error: " + error.getMessage());
                failed(isScrolled);
            }
        });

        // Returns false at once when there is no network, and failed then runs before this method
        // returns. The fetching hint is set only for a request that was queued.
        if (ApplicationClass.addVolleyRequest(utils, strReq, APIS.GET_VIDEOS_BY_CAT.toString())) {
            videosListPresenter.setHintText(((BaseActivity) context).getStaticString(R.string.key_FetchingFeeds));
        } else {
            failed(isScrolled);
        }

        //Retry Button Coding
        ((HomeActivity) context).snackBarConnectionAlert(new com.rennoria.nowtv.activity.home.HomeModel.SnackBarRetryListener() {
            @Override
            public void retry() {
                // Repeats the same URL, page and isScrolled. The listener is registered on every
                // call, whatever the outcome, and the registration needs a HomeActivity context.
                getVideosByCategory(url, currentPage, isScrolled);
            }
        });
    }

    private void failed(boolean isScrolled) {
        LogReportingFunctions.HTTP_FAILED(context, appPreference.readRegId(), APIS.GET_VIDEOS_BY_CAT.toString(), "Error");
        // Example: with no network the hint becomes key_NetIssue; with a network but a server
        // error it becomes key_ErrorMsg.
        videosListPresenter.setHintText(((BaseActivity) context).getStaticString(utils.isNetworkAvailable() ? R.string.key_ErrorMsg : R.string.key_NetIssue));
        videosListPresenter.getVideosFailed(isScrolled);
    }
}
