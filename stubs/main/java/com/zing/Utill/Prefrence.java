// Stand-in for the Ultron push SDK's preferences (not served here): keeps what it is given.
package com.zing.Utill;

import android.content.Context;

public class Prefrence {
    private static Prefrence instance;
    public boolean registerGcm;
    public boolean testingMode;
    public boolean quickPush;

    public static synchronized Prefrence getInstance(Context context) {
        if (instance == null) instance = new Prefrence();
        return instance;
    }

    public void writeRegisterGcm(boolean registerGcm) {
        this.registerGcm = registerGcm;
    }

    public void writeTestingMode(boolean testingMode) {
        this.testingMode = testingMode;
    }

    public void writeQuickPush(boolean quickPush) {
        this.quickPush = quickPush;
    }
}
