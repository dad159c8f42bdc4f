/*
 * Loads the home feed with a Volley GET and reports the outcome to HomePresenter. It falls back to
 * Volley's cache when the request fails or is not queued. getContents logs the start, queues the
 * request and registers a retry action. The success listener forwards the raw body. Errors go to
 * loadingCachedFeeds, which sends cached data through the same success path or reports failure
 * with a hint. The context must be a HomeActivity, since it is cast to both BaseActivity and
 * HomeActivity.
 */
package com.rennoria.nowtv.fragment.home;

import android.content.Context;

import com.android.volley.Cache;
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

public class HomeModelImpl implements HomeModel {
    private Context context;
    private Utils utils;
    private AppPreference appPreference;
    private HomePresenter homePresenter;

    /**
     * Keeps the presenter that every result is reported to.
     */
    HomeModelImpl(Context context, Utils utils, HomePresenter homePresenter) {
        this.context = context;
        this.utils = utils;
        appPreference = AppPreference.getAppPreferenceInstance(context);
        this.homePresenter = homePresenter;
    }

    @Override
    public void getContents(final boolean clearCache) {
        // loadingCachedFeeds rebuilds this same URL as its cache key, so the two must stay in
        // step.
        String url_home_contents = HttpFunctions.getHomeContents(utils, appPreference);
        System.out.println("HTTP_URL : " + url_home_contents);

        LogReportingFunctions.HTTP_START(context, appPreference.readRegId(), APIS.GET_HOME_CONTENTS.toString());

        StringRequest strReq = new StringRequest(Request.Method.GET, url_home_contents, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("HTTP_GET_HOME_CONTENTS RESPONSE JSON : " + response.trim());
                LogReportingFunctions.HTTP_SUCCESS(context, appPreference.readRegId(), APIS.GET_HOME_CONTENTS.toString());

                homePresenter.getContentsSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("s", "Error: " + error.getMessage());
                // Request errors try the cache first instead of calling getContentsFailed
                // directly.
                loadingCachedFeeds(clearCache);
            }
        });

        // If addVolleyRequest returns true, the fetching hint is shown. If it returns false, the
        // cache path runs at once without waiting for a response.
        if (ApplicationClass.addVolleyRequest(utils, strReq, APIS.GET_HOME_CONTENTS.toString())) {
            homePresenter.setHintText(((BaseActivity) context).getStaticString(R.string.key_FetchingFeeds));
        } else {
            loadingCachedFeeds(clearCache);
        }

        //Retry Button Coding
        ((HomeActivity) context).snackBarConnectionAlert(new com.rennoria.nowtv.activity.home.HomeModel.SnackBarRetryListener() {
            @Override
            public void retry() {
                getContents(clearCache);
            }
        });
    }

    /**
     * Looks up the cached body for the home URL. Data that is found is decoded as UTF-8 and
     * handled like a live reply. With no entry, failure is reported with the network hint; if
     * decoding throws, it is reported with the error hint.
     */
    private void loadingCachedFeeds(boolean clearCache) {
        LogReportingFunctions.HTTP_FAILED(context, appPreference.readRegId(), APIS.GET_HOME_CONTENTS.toString(), "Error");

        String url_home_contents = HttpFunctions.getHomeContents(utils, appPreference);
        Cache cache = ApplicationClass.getInstance().requestQueue.getCache();
        Cache.Entry entry = cache.get(url_home_contents);

        if (entry != null) {
            try {
                String data = new String(entry.data, "UTF-8");
                System.out.println("HTTP_CACHED_DATA : " + data.trim());
                homePresenter.getContentsSuccess(data);
            } catch (Exception e) {
                e.printStackTrace();
                homePresenter.getContentsFailed(clearCache);
                homePresenter.setHintText(((BaseActivity) context).getStaticString(R.string.key_ErrorMsg));
            }
        } else {
            System.out.println("HTTP_CACHED_DATA : NO");
            homePresenter.getContentsFailed(clearCache);
            homePresenter.setHintText(((BaseActivity) context).getStaticString(R.string.key_NetIssue));
        }
    }

}
