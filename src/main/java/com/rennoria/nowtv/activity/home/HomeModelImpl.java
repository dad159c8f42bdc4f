/*
 * Fetches details for a tapped video and reacts to the server's answer. It stops early if a
 * previous call is still in its setup step or if the home screen opens a subscription popup.
 * Otherwise it logs the click, builds the request through HttpFunctions and runs an HttpTaskGet. A
 * true "result" is passed to the listener. A false one either shows a no-data alert or marks the
 * subscription as lapsed in preferences, refreshes the subscription state, shows an alert and
 * reloads HomeFragment. The context must be a HomeActivity, since the response handler and retry
 * setup cast to it.
 */
package com.rennoria.nowtv.activity.home;

import android.content.Context;

import com.rennoria.nowtv.ApplicationClass;
import com.rennoria.nowtv.R;
import com.rennoria.nowtv.activity.BaseActivity;
import com.rennoria.nowtv.fragment.home.HomeFragment;

import org.json.JSONObject;

import utils.common.AppPreference;
import utils.common.StaticStrings;
import utils.common.Utils;
import utils.httptask.APIS;
import utils.httptask.HttpFunctions;
import utils.httptask.HttpTaskGet;
import utils.log_engine.LogReportingFunctions;

public class HomeModelImpl implements HomeModel
{
    private Context context;
    private Utils utils;
    private AppPreference appPreference;
    /**
     * Set at the start of getVideoDetails and cleared once the request has been started, not when
     * its response arrives.
     */
    private boolean isAlreadyClicked = false;


    HomeModelImpl(Context context, Utils utils)
    {
        this.context = context;
        this.utils = utils;
        appPreference =  AppPreference.getAppPreferenceInstance(context);
    }

    @Override
    public void getVideoDetails(final String weblink_url, final String catId, final String channelId, final HomeModel.VideoDetailsListener videoDetailsListener)
    {
        if(isAlreadyClicked) return;
        isAlreadyClicked = true;

        // Clearing the flag before returning lets a later tap try again once the popup is handled.
        if(HomeActivity.checkAndOpenSubscriptionPopup(context, utils))
        {
            isAlreadyClicked = false;
            return;
        }

        // The event label joins both ids, for example category "5" and channel "12" give "5_12".
        LogReportingFunctions.BUTTON_CLICK_ACTION(context, appPreference.readRegId(), catId + "_" + channelId);
        ApplicationClass.getInstance().eventClickAction("VIDEO_CLICKED");

        String[] hitUrl = HttpFunctions.getVideoDetails(utils, appPreference, weblink_url);

        HttpTaskGet httpTaskGet = new HttpTaskGet(context, utils, appPreference, APIS.GET_VIDEO_DETAILS, StaticStrings.manual, false);
        httpTaskGet.setGetDataListener(new HttpTaskGet.GetDataListener() {
            @Override
            public void successListener(String json)
            {
                System.out.println("HTTP_GET_VIDEO_DETAILS RESPONSE JSON : " + json.trim());
                try
                {
                    JSONObject obj = new JSONObject(json);
                    // A missing "result" field reads as false and goes down the failure branch.
                    if(obj.optBoolean("result"))
                    {
                        videoDetailsListener.success(json);
                    }else
                    {
                        // Defaults to true, so a response without a "subscription" field only
                        // shows the generic no-data alert.
                        boolean hasSubscription = obj.optBoolean("subscription", true);
                        if(hasSubscription)
                        {
                            utils.showAlertDialogOK(((BaseActivity) context).getStaticString(R.string.key_NoData));
                        }else
                        {
                            String strMessage = obj.optString("msg");
                            // A blank server message is replaced by the localized
                            // subscription-expired text.
                            if(strMessage.length() <= 0) strMessage = ((BaseActivity) context).getStaticString(R.string.key_SubscribeExpired);

                            ((HomeActivity) context).appPreference.writeSubscriptionStatus(false);
                            ((HomeActivity) context).appPreference.writeTicketId("");
                            ((HomeActivity) context).appPreference.writeExpiryStatusAfterSubs(obj.optBoolean("is_expired"));
                            ((HomeActivity) context).checkSubscriptionStatus();

                            // The expiry flag decides between the expiry alert and the plain
                            // message alert.
                            if(obj.optBoolean("is_expired"))
                            {
                                ((HomeActivity) context).showExpiryAlertIfNeed();
                            }else
                            {
                                utils.showAlertDialogOK(strMessage);
                            }

                            // A new HomeFragment replaces the current screen so it reflects the
                            // updated subscription state.
                            HomeFragment fragment = new HomeFragment();
                            HomeActivity.changingFragment(((HomeActivity) context).getSupportFragmentManager(), fragment);

                        }
                    }
                }catch (Exception e)
                {
                    e.printStackTrace();
                    utils.showAlertDialogOK(((BaseActivity) context).getStaticString(R.string.key_ErrorMsg));

                }
            }

            @Override
            public void failedListener()
            {

            }

            @Override
            public void backActionListener()
            {

            }
        });
        httpTaskGet.execute(hitUrl);
        ((HomeActivity) context).snackBarConnectionAlert(new SnackBarRetryListener(){
            @Override
            public void retry() {
                getVideoDetails(weblink_url,catId,channelId,videoDetailsListener);
            }
        });
        isAlreadyClicked = false;

    }
}
