/*
 * Reacts to each connectivity broadcast by asking HomeActivity to refresh its no-network snackbar.
 */
package com.rennoria.nowtv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rennoria.nowtv.activity.home.HomeActivity;

/**
 * Registered by HomeActivity for connectivity and Wi-Fi changes: shows or clears its no-network
 * snackbar.
 */
public class NetworkChangeReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Broadcasts delivered to any other context are ignored, and null passes no retry action.
        if (context instanceof HomeActivity)
            ((HomeActivity) context).snackBarConnectionAlert(null);
    }
}
