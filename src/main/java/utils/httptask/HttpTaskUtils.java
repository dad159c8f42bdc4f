/*
 * Builds the shared try-again alert from the custom_alert layout, with texts from the activity's
 * static strings, the Yes/No row visible and the OK row hidden. It returns the dialog unshown, so
 * callers find the Yes and No views by id, attach their own actions and show it. The static dialog
 * fields let tasks find and close an alert left open by an earlier task. getWidth reports the
 * screen width of an Activity context.
 */
package utils.httptask;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennoria.nowtv.R;
import com.rennoria.nowtv.activity.BaseActivity;

public class HttpTaskUtils {

    /**
     * Package-wide references to the alert currently on screen; HttpTaskPost sets dialog_Post
     * after showing one and clears it when dismissing.
     */
    static Dialog dialog_Get, dialog_Post;

    public static Dialog showAlertDialogTryAgain(Context context, String msgError) {
        final Dialog dialog = new Dialog(context);
        // Any exception during setup is printed and the partly built dialog is still returned.
        try {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_alert);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            LinearLayout YesNo_linearLayout = dialog.findViewById(R.id.linearLayout_CustomAlert_YesNo);
            LinearLayout OK_linearLayout = dialog.findViewById(R.id.linearLayout_CustomAlert_OK);

            TextView dialog_heading = dialog.findViewById(R.id.txt_CustomAlert_Heading);
            TextView dialog_text = dialog.findViewById(R.id.txt_CustomAlert_Message);
            TextView dialog_yes = dialog.findViewById(R.id.txt_CustomAlert_Yes);
            TextView dialog_no = dialog.findViewById(R.id.txt_CustomAlert_No);
            TextView dialog_ok = dialog.findViewById(R.id.txt_CustomAlert_OK);

            // context must be a BaseActivity for these casts.
            dialog_heading.setText(((BaseActivity) context).getStaticString(R.string.key_Alert));
            dialog_yes.setText(((BaseActivity) context).getStaticString(R.string.key_Yes));
            dialog_no.setText(((BaseActivity) context).getStaticString(R.string.key_No));
            dialog_ok.setText(((BaseActivity) context).getStaticString(R.string.key_Ok));

            dialog_text.setText(msgError);

            YesNo_linearLayout.setVisibility(View.VISIBLE);
            OK_linearLayout.setVisibility(View.GONE);

            // The OK row is hidden here, so this listener only acts if a caller makes that row
            // visible.
            dialog_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    /**
     * Width in pixels of the Activity's default display; context must be an Activity.
     */
    public static int getWidth(Context context) { // returns phone screen width in integer
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }


}
