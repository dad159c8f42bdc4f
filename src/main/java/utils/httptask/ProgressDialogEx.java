/*
 * Progress dialog that, once its layout exists, restyles the standard message view with the app's
 * medium font in white.
 */
package utils.httptask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.rennoria.nowtv.R;

import utils.common.Utils;

public class ProgressDialogEx extends ProgressDialog {

    Utils utils;

    public ProgressDialogEx(Context context) {
        super(context);
        utils = new Utils(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Looked up after super.onCreate has built the layout; a missing message view is left
        // unstyled.
        View textView = findViewById(android.R.id.message);
        if (textView != null) {
            utils.setFontMediumNormal(textView, utils.getString(R.color.white));
        }
    }
}
