package utils.httptask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.rennoria.nowtv.R;

import utils.common.Utils;

public class ProgressDialogEx extends ProgressDialog {

    Utils common;

    public ProgressDialogEx(Context context) {
        super(context);
        common = new Utils(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

      /* Get the resource identifier for the message view in the dialog */
        int resourceIdentifier = android.R.id.message;
        // The standard message view exists only after super.onCreate, and it is restyled only if
        // the layout has one.
        View textView = findViewById(resourceIdentifier);
        if (textView != null) {
            common.setFontMediumNormal(textView, common.getString(R.color.white));
        }
    }
}
