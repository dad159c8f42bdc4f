// Stand-in for the Ultron push SDK (not served here): keeps what it is given and contacts nothing.
package com.zing.Ultron;

import android.app.Activity;
import android.content.Context;

public class ZPush {
    private static ZPush instance;
    public int icon;
    public String shownDialogFor;
    public String registrationUrl;
    public String appName;
    public String appId;

    public static synchronized ZPush getInstance(Context context) {
        if (instance == null) instance = new ZPush();
        return instance;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void checkAndShowDialog(Activity activity, String appName) {
        shownDialogFor = appName;
    }

    public void initPush(String registrationUrl, String appName, String appId) {
        this.registrationUrl = registrationUrl;
        this.appName = appName;
        this.appId = appId;
    }
}
