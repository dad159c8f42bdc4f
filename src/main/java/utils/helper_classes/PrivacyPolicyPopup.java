/*
 * Shows the privacy policy in a full-screen, non-cancelable dialog that loads the policy page in a
 * WebView. On the splash page the user must wait for the page to finish loading, tick a checkbox
 * and press Continue. That stores PRIVACY_READ in the MyPreferences SharedPreferences and calls
 * the listener, and later show() calls skip the dialog and call the listener at once. Elsewhere
 * the dialog has only a Close button and never calls the listener. The context must be a
 * BaseActivity, since its static strings are read through a cast.
 */
package utils.helper_classes;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rennoria.nowtv.R;
import com.rennoria.nowtv.activity.BaseActivity;

import utils.common.AppPreference;
import utils.common.StaticStrings;
import utils.common.Utils;
import utils.log_engine.LogReportingFunctions;

public class PrivacyPolicyPopup {
    private Context context;
    private PrivacyPolicyPopupListener privacyPolicyPopupListener;

    public interface PrivacyPolicyPopupListener {
        void ok();
    }

    /**
     * Set at construction; it decides both whether acceptance is stored and checked and how the
     * dialog looks.
     */
    private boolean isSplashPage;

    public PrivacyPolicyPopup(Context context, boolean isSplashPage) {
        this.context = context;
        this.isSplashPage = isSplashPage;
    }

    public void show(PrivacyPolicyPopupListener privacyPolicyPopupListener) {
        this.privacyPolicyPopupListener = privacyPolicyPopupListener;

        if (isSplashPage) {
            SharedPreferences prefs = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
            String privacyPermissionAccepted = prefs.getString("PRIVACY_READ", "");
            // Any non-empty value counts as accepted; the only value this class writes is "done".
            if (privacyPermissionAccepted.isEmpty()) {
                privacyPolicyDialog();
            } else {
                if (privacyPolicyPopupListener != null) {
                    privacyPolicyPopupListener.ok();
                }
            }
        } else {
            privacyPolicyDialog();
        }

        // Logged on every show() call, whether the dialog appeared, the listener was called
        // directly, or the network alert was shown.
        LogReportingFunctions.PAGE_VIEW(context,
                AppPreference.getAppPreferenceInstance(context).readRegId(),
                "POLICY_POPUP");

    }

    private void privacyPolicyDialog() {
        // Without a network the dialog is not built. The OK of the alert closes it, and on the splash
        // page the activity too, so the splash page cannot continue offline.
        if (new Utils(context).isNetworkAvailable()) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.privacy_policy_popup);

            if (dialog.getWindow() != null) {
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            final WebView webView = dialog.findViewById(R.id.webView_Policy);
            TextView txtTitle = dialog.findViewById(R.id.txt_Policy_Title);
            TextView txtContent = dialog.findViewById(R.id.txt_Policy_Content);
            final TextView txtContinue = dialog.findViewById(R.id.txt_Policy_Continue);
            final ProgressBar progressBar = dialog.findViewById(R.id.progressBar_Policy);
            final CheckBox checkBox = dialog.findViewById(R.id.checkBox_Policy);

            // Throws ClassCastException when the context is not a BaseActivity.
            txtTitle.setText(((BaseActivity) context).getStaticString(R.string.key_Policy));
            txtContent.setText(((BaseActivity) context).getStaticString(R.string.key_PolicyContent));
            txtContinue.setText(((BaseActivity) context).getStaticString(R.string.key_Continue));

            // On the splash page Continue starts dimmed and disabled; onPageFinished below is what
            // re-enables it.
            if (isSplashPage) {
                txtContinue.setAlpha(0.5f);
                txtContinue.setEnabled(false);
            } else {
                // Outside the splash page the checkbox row is hidden, and Continue is relabelled
                // Close and enabled from the start.
                dialog.findViewById(R.id.layout_Policy_Checkbox).setVisibility(View.GONE);
                txtContinue.setText(((BaseActivity) context).getStaticString(R.string.key_Close));
            }

            String url = AppPreference.getAppPreferenceInstance(context).readPolicyUrl();
            // An empty stored policy URL falls back to StaticStrings.policyUrl.
            if (url.length() <= 0) {
                url = StaticStrings.policyUrl;
            }

            webView.loadUrl(url);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Hides the spinner and unlocks Continue once the page load ends.
                    progressBar.setVisibility(View.GONE);
                    txtContinue.setAlpha(1f);
                    txtContinue.setEnabled(true);
                }
            });
            webView.getSettings().setAppCacheEnabled(true);

            // Tapping the policy text flips the checkbox, the same as tapping the checkbox itself.
            txtContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkBox.isChecked()) {
                        checkBox.setChecked(false);
                    } else {
                        checkBox.setChecked(true);
                    }
                }
            });

            txtContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isSplashPage) {
                        // Acceptance requires the checkbox: when it is unticked, a toast asks for
                        // it and the dialog stays open. The preference is written asynchronously
                        // with apply(), before the dialog closes and the listener runs.
                        if (checkBox.isChecked()) {
                            SharedPreferences prefs = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
                            prefs.edit().putString("PRIVACY_READ", "done").apply();
                            dialog.dismiss();

                            if (privacyPolicyPopupListener != null) {
                                privacyPolicyPopupListener.ok();
                            }
                        } else {
                            Toast.makeText(context,
                                    ((BaseActivity) context).getStaticString(R.string.key_PolicyAccepting),
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // Off the splash page Continue just closes the dialog; the listener is not
                        // called.
                        dialog.dismiss();
                    }
                }
            });

            // Back presses and outside taps cannot close the dialog, so the Continue button is the
            // only way out.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else {
            final Dialog alert = new Utils(context).showAlertDialogOK(
                    ((BaseActivity) context).getStaticString(R.string.key_NetIssueTryAgain));
            alert.findViewById(R.id.txt_CustomAlert_OK).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                    if (isSplashPage) {
                        ((Activity) context).finish();
                    }
                }
            });
        }
    }
}
