/*
 * Sets up app-wide state when the process starts: onCreate stores the instance, builds one Volley
 * request queue and creates the usage-log engine. Screens queue their HTTP requests through
 * addVolleyRequest, which reaches the queue via getInstance. The two event methods only print to
 * standard output.
 */
package com.rennoria.nowtv;

import android.app.Application;
import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import utils.common.Utils;
import utils.httptask.HttpFunctions;
import utils.log_engine.LogReportingEngine;

/**
 * The manifest's application: holds the one Volley queue and the usage-log engine, and logs the
 * analytics events.
 */
public class ApplicationClass extends Application
{
    private static ApplicationClass applicationClass;
    public RequestQueue requestQueue;

    @Override
    public void onCreate()
    {
        super.onCreate();
        // getInstance returns null until this line has run, so addVolleyRequest cannot be used any
        // earlier.
        applicationClass = this;
        // Built on the application context, so the queue outlives any single activity.
        requestQueue = Volley.newRequestQueue(this);

        // Without this instance every usage log is dropped.
        LogReportingEngine.logReportingEngineInstance = new LogReportingEngine(this, HttpFunctions.logReportingUrl);
    }

    public static ApplicationClass getInstance()
    {
        return applicationClass;
    }

    /**
     * Queues the tagged request only when a network is available. False means nothing was queued.
     */
    public static boolean addVolleyRequest(Utils utils, Request request, String tag)
    {
        if (!utils.isNetworkAvailable()) return false;
        // The tag lets every request of one kind be cancelled together through the queue's
        // cancelAll.
        request.setTag(tag);
        getInstance().requestQueue.add(request);
        return true;
    }

    public void eventClickAction(String action)
    {
        System.out.println("GOOGLE TRACKING CLICK : " + action);
    }

    public void eventScreenView(Context context, String screenName)
    {
        System.out.println("GOOGLE TRACKING SCREEN : " + screenName);
    }
}
