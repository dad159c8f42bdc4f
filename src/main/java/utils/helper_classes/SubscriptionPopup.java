/*
 * Shows a full-screen subscription dialog that cannot be cancelled, and when the user taps it,
 * starts one of several payment routes chosen by build settings. It then reports a purchase
 * receipt to the server and stores the resulting subscription state. show() reads the popup image,
 * text and button label from the category JSON cached in LocalDB for the selected language, and
 * sends every tap except the close icon to preCheckingForSubscriptionProcess. That method checks
 * the network and calls initializeSubscriptionProcess, which picks a demo receipt, a carrier
 * payment (USSD call, WAP page or SMS) from the stored subscription config, or an in-app purchase
 * by SKU. updatedInAppStatus posts a receipt and, on success, updates AppPreference and dismisses
 * the dialog, so show() must have run first.
 */
package utils.helper_classes;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennoria.nowtv.R;
import com.rennoria.nowtv.activity.BaseActivity;
import com.rennoria.nowtv.activity.WebActivity;
import com.rennoria.nowtv.activity.home.HomeActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.StaticValues;
import utils.common.AppPreference;
import utils.common.StaticStrings;
import utils.common.Utils;
import utils.db_functions.LocalDB;
import utils.httptask.APIS;
import utils.httptask.HttpFunctions;
import utils.httptask.HttpTaskPost;
import utils.log_engine.LogReportingFunctions;
import utils.sms.SMSSend;

public class SubscriptionPopup {

    /**
     * Created anew by each show() call. The purchase paths hand it on and the success handler
     * dismisses it, so it stays null until show() has run.
     */
    private Dialog dialog;
    private Context context;
    private Utils utils;
    private AppPreference appPreference;
    private LocalDB localDB;
    /**
     * Public flag cleared at the start of every subscription attempt.
     */
    public boolean gotPurchaseDetails = false;

    /**
     * The context is cast to BaseActivity for every localized string lookup and to HomeActivity
     * after a successful purchase, so it must be such an activity whenever those paths run.
     */
    public SubscriptionPopup(Context context, Utils utils) {
        this.context = context;
        this.utils = utils;

        appPreference = AppPreference.getAppPreferenceInstance(context);
        localDB = new LocalDB(context);
    }

    public void show() {

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.subscription_popup);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // Logs a page view under the stored registration id each time the popup is shown.
        LogReportingFunctions.PAGE_VIEW(context, appPreference.readRegId(), "SUBSCRIPTION_POPUP");

        /*--------------------- custom view's and text for subsPopup implementation start here ----------------*/

        String sub_page_image_url = "";
        String sub_popup_text_ = "";
        String normal_btn_txt = "";

        // The database is opened only for this one read and closed straight after. An empty result
        // leaves all three strings empty, so the image falls back to the placeholder and the text
        // and button show nothing.
        localDB.open();
        String catDetailsJson = localDB.getCategoriesByLangId(appPreference.readSelectedLanguage());
        localDB.close();

        try {
            if (catDetailsJson.length() > 0) {
                JSONObject catDetails = new JSONObject(catDetailsJson);
                sub_page_image_url = catDetails.optString("sub_page_image_url", "");

                // optString uses the static localized strings only when the key is absent from the
                // JSON; a key that is present with an empty value stays empty. A parse error keeps
                // whatever values were set before it.
                sub_popup_text_ = catDetails.optString("sub_popup_text",
                        ((BaseActivity) context).getStaticString(R.string.key_SubsContent));
                normal_btn_txt = catDetails.optString("normal_btn_txt",
                        ((BaseActivity) context).getStaticString(R.string.key_Subscribe2));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ImageView img_Subscription_logo = (ImageView) dialog.findViewById(R.id.img_Subscription_logo);
        TextView txt_Subscription_Content = (TextView) dialog.findViewById(R.id.txt_Subscription_Content);
        final TextView txt_Subscription_Subscribe = (TextView) dialog.findViewById(R.id.txt_Subscription_Subscribe);

        // The banner is five eighths of the height reported by utils, using integer division: a
        // height of 1920 gives 960 + 240 = 1200, and 1000 gives 500 + 125 = 625.
        int bannerHeight = (utils.getHeight() / 2) + ((utils.getHeight() / 2) / 4);

        RelativeLayout.LayoutParams RlpSubscriptionLogo = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, bannerHeight);

        img_Subscription_logo.setLayoutParams(RlpSubscriptionLogo);
        utils.aQueryWithPlaceHolder(img_Subscription_logo, sub_page_image_url, R.drawable.placeholder_banner);

        utils.setHTMLText(txt_Subscription_Content, sub_popup_text_);
        // Lets long HTML content scroll inside the TextView, while a tap on it still starts the
        // subscription flow just like the button.
        txt_Subscription_Content.setMovementMethod(new ScrollingMovementMethod());
        txt_Subscription_Content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preCheckingForSubscriptionProcess();
            }
        });

        /*--------------------- custom view's and text for subsPopup implementation end here ----------------*/


        txt_Subscription_Subscribe.setText(normal_btn_txt);
        txt_Subscription_Subscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preCheckingForSubscriptionProcess();
            }
        });

        // The whole popup background also starts a subscription, so a tap almost anywhere except
        // the close icon begins a purchase attempt.
        dialog.findViewById(R.id.relativeLayout_Subscription_PopUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preCheckingForSubscriptionProcess();
            }
        });

        dialog.findViewById(R.id.img_Subscription_Close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        // Back presses and outside touches cannot dismiss the dialog; only the close icon or a
        // successful purchase closes it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void preCheckingForSubscriptionProcess() {

        // Without a connection no payment route is tried, and only the network alert appears.
        if (utils.isNetworkAvailable()) {
            gotPurchaseDetails = false;

            initializeSubscriptionProcess();

        } else {
            utils.showAlertDialogOK(((BaseActivity) context).getStaticString(R.string.key_NetIssue));
        }
    }

    /**
     * The demo flag takes precedence over APP_TYPE. Otherwise APP_TYPE "1" and "3" use the carrier
     * configs under "my" and "th", "2" and "4" use the "gp" SKU under those keys, and "7" uses the
     * "hw" SKU under "my". Any other value, or a missing region object, does nothing.
     */
    private void initializeSubscriptionProcess() {

        /*If demo version*/
        if (StaticValues.isDemoVersion) {
            try {
                // Builds a fixed receipt with the same fields a store receipt carries and sends it
                // straight to updatedInAppStatus, so the server update runs without a real
                // purchase.
                JSONObject inReceipt = new JSONObject();
                inReceipt.put("orderId", "GPA.3352-7880-5688-6378856");
                inReceipt.put("packageName", "com.zing.subscription.demo");
                inReceipt.put("productId", "nowtv_my.monthly_rm16_demo");
                inReceipt.put("purchaseTime", "1531275353836");
                inReceipt.put("purchaseState", 0);
                inReceipt.put("purchaseToken", "noeoihnonidjgnfjfnjoabjo.AO-J1OxNHRIYiDu6IWxaQycW1q0I1HpEC5wTOEe9Xgp5R2jnY6LD9_cWmr6VJ7hip5i_aRZSwCNmEMgf9qFfkemRFInj8R7RH53esk9Q64GjZAlKepDkECuwxqcfRnlkonnj3Lr0BnV1_abcd");

                updatedInAppStatus(inReceipt.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /*IF APP TYPE MALAYSIA MOBILE*/
        else if (StaticValues.APP_TYPE.equalsIgnoreCase("1")) {
            try {
                boolean gotTelco = false;
                String currentTelcoCode = appPreference.readTelcoCode();

                JSONObject subsConfig = new JSONObject(appPreference.readSubscriptionConfigs());
                if (subsConfig.optJSONObject("my") != null) {
                    JSONArray telcoInfoArray = subsConfig.optJSONObject("my").optJSONArray("telco");

                    for (int i = 0; i < telcoInfoArray.length(); i++) {
                        JSONObject currentTelcoConfig = telcoInfoArray.getJSONObject(i);

                        // Matching is by substring after trimming: a telco_code of "111,222"
                        // matches a current code of "222". The first matching entry wins and the
                        // loop stops.
                        if (currentTelcoConfig.optString("telco_code").trim().contains(currentTelcoCode)) {
                            gotTelco = true;

                            telcoSubscriptionProcess(currentTelcoConfig);
                            break;
                        }
                    }

                    // When no carrier entry matches, the user gets a short try-later toast.
                    if (!gotTelco) {
                        utils.toastShort(((BaseActivity) context).getStaticString(R.string.key_TryLater));
                    }
                }
            } catch (Exception e) {
                // Any parse error or missing array ends the attempt here with only a stack trace,
                // and the user sees no message.
                e.printStackTrace();
            }
        }
        /*IF APP TYPE GP*/
        else if (StaticValues.APP_TYPE.equalsIgnoreCase("2")) {
            try {
                JSONObject subsConfig = new JSONObject(appPreference.readSubscriptionConfigs());
                if (subsConfig.optJSONObject("my") != null) {
                    JSONObject gpDetails = subsConfig.optJSONObject("my").optJSONObject("gp");
                    String sku_id_google_play = gpDetails.optString("sku");
                    // An empty SKU means no purchase is started; the toast shows the config's own
                    // "msg" when present, or the try-later string otherwise. For a non-empty SKU,
                    // this popup and its dialog are passed along with it.
                    if (sku_id_google_play.length() > 0) {
                        new StaticValues().inAppPurchase(this, context, utils, appPreference, dialog, sku_id_google_play);
                    } else {
                        String msg = ((BaseActivity) context).getStaticString(R.string.key_TryLater);
                        if (gpDetails.optString("msg").length() > 0) {
                            msg = gpDetails.optString("msg");
                        }

                        utils.toastShort(msg);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
        /*IF APP TYPE TH MOBILE*/
        else if (StaticValues.APP_TYPE.equalsIgnoreCase("3")) {

            try {
                boolean gotTelco = false;
                String currentTelcoCode = appPreference.readTelcoCode();

                JSONObject subsConfig = new JSONObject(appPreference.readSubscriptionConfigs());
                if (subsConfig.optJSONObject("th") != null) {
                    JSONArray telcoInfoArray = subsConfig.optJSONObject("th").optJSONArray("telco");
                    for (int i = 0; i < telcoInfoArray.length(); i++) {
                        JSONObject currentTelcoConfig = telcoInfoArray.getJSONObject(i);

                        if (currentTelcoConfig.optString("telco_code").trim().contains(currentTelcoCode)) {
                            gotTelco = true;

                            telcoSubscriptionProcess(currentTelcoConfig);
                            break;
                        }
                    }

                    if (!gotTelco) {
                        utils.toastShort(((BaseActivity) context).getStaticString(R.string.key_TryLater));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            /*IF APP TYPE TH GP*/
        } else if (StaticValues.APP_TYPE.equalsIgnoreCase("4")) {

            try {

                JSONObject subsConfig = new JSONObject(appPreference.readSubscriptionConfigs());
                if (subsConfig.optJSONObject("th") != null) {
                    JSONObject gpDetails = subsConfig.optJSONObject("th").optJSONObject("gp");
                    String sku_id_google_play = gpDetails.optString("sku");
                    if (sku_id_google_play.length() > 0) {
                        new StaticValues().inAppPurchase(this, context, utils, appPreference, dialog, sku_id_google_play);
                    } else {
                        String msg = ((BaseActivity) context).getStaticString(R.string.key_TryLater);
                        if (gpDetails.optString("msg").length() > 0) {
                            msg = gpDetails.optString("msg");
                        }

                        utils.toastShort(msg);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            /*IF APP TYPE HUAWEI*/
        } else if (StaticValues.APP_TYPE.equalsIgnoreCase("7")) {

            try {

                JSONObject subsConfig = new JSONObject(appPreference.readSubscriptionConfigs());

                if (subsConfig.optJSONObject("my") != null) {
                    JSONObject huaweiDetails = subsConfig.optJSONObject("my").optJSONObject("hw");
                    // A missing "hw" object skips the purchase without any message.
                    if (huaweiDetails != null) {
                        String sku_id_google_play = huaweiDetails.optString("sku");
                        if (sku_id_google_play.length() > 0) {
                            new StaticValues().inAppPurchase(this, context, utils, appPreference, dialog, sku_id_google_play);
                        } else {
                            String msg = ((BaseActivity) context).getStaticString(R.string.key_TryLater);
                            if (huaweiDetails.optString("msg").length() > 0) {
                                msg = huaweiDetails.optString("msg");
                            }

                            utils.toastShort(msg);
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Chooses the carrier route from payment_type, compared without regard to case: "ussd", "wap"
     * or "sms". Any other type does nothing. Exceptions are caught and only logged.
     */
    private void telcoSubscriptionProcess(JSONObject currentTelcoConfig) {
        try {
            if (currentTelcoConfig.optString("payment_type").toLowerCase().equalsIgnoreCase("ussd")) {
                if (currentTelcoConfig.optString("ussd_code").length() > 0) {
                    String ussdCode = currentTelcoConfig.optString("ussd_code").trim();
                    StringBuilder stringBuilder = new StringBuilder();
                    // Each '#' is replaced by its URI escape %23, because an unescaped '#' in a
                    // tel: URI would start a fragment and cut the code short; for example, "*123#"
                    // becomes "*123%23".
                    for (char c : ussdCode.toCharArray()) {
                        if (c == '#') {
                            stringBuilder.append(Uri.encode("#"));
                        } else {
                            stringBuilder.append(c);
                        }
                    }

                    // ACTION_CALL places the call directly without showing the dialer, which
                    // Android allows only when the app holds the call-phone permission.
                    Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + stringBuilder));
                    utils.gotoNextActivity(i, false);
                } else {
                    utils.toastShort(((BaseActivity) context).getStaticString(R.string.key_TryLater));
                }
            } else if (currentTelcoConfig.optString("payment_type").toLowerCase().equalsIgnoreCase("wap")) {
                if (currentTelcoConfig.optString("wap_link").length() > 0) {
                    // The WAP page opens only over mobile data; on Wi-Fi the user is asked to
                    // switch, and nothing else happens.
                    if (utils.getNetworkType().equalsIgnoreCase("WIFI")) {
                        utils.showAlertDialogOK("Please turn off wifi and connect with mobile data then try!");
                    }

                    /*mobile data*/
                    else {
                        Intent intent = new Intent(context, WebActivity.class);
                        // WebActivity receives the link through the "url" extra.
                        intent.putExtra("url", currentTelcoConfig.optString("wap_link"));
                        utils.gotoNextActivity(intent, false);
                    }
                } else {
                    utils.toastShort(((BaseActivity) context).getStaticString(R.string.key_TryLater));
                }
            } else if (currentTelcoConfig.optString("payment_type").toLowerCase().equalsIgnoreCase("sms")) {
                // getJSONObject throws when "sms" is missing, and the outer catch absorbs it. A
                // missing shortcode or keyword comes back as an empty string.
                String shortCode = currentTelcoConfig.getJSONObject("sms").optString("shortcode");
                String keyWord = currentTelcoConfig.getJSONObject("sms").optString("keyword");

                System.out.println("ShortCode : " + shortCode);
                System.out.println("KeyWord : " + keyWord);

                // Hands the shortcode and keyword to SMSSend, in that order.
                SMSSend smsSend = new SMSSend(context);
                smsSend.sendSMS(shortCode, keyWord);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Public entry point for reporting a purchase receipt given as a JSON string; the demo path
     * calls it directly. A receipt with no purchaseState gets 0, so the request always carries
     * that field.
     */
    public void updatedInAppStatus(String loadedReceipt) {
        try {

            JSONObject loadedJSON = new JSONObject(loadedReceipt);

            if (!loadedJSON.has("purchaseState")) {
                loadedJSON.put("purchaseState", 0);
            }

            LogReportingFunctions.BUTTON_CLICK_ACTION(context, appPreference.readRegId(), APIS.UPDATE_GP_PAYMENT.toString());
            // Request parameters are built from the receipt before the task is created, and the
            // listener is attached before execute runs the request.
            String[] params = HttpFunctions.updateGPPaymentStatus(utils, appPreference, loadedJSON);
            HttpTaskPost transactionStatus = new HttpTaskPost(context, utils, appPreference, APIS.UPDATE_GP_PAYMENT, StaticStrings.manual, false);
            transactionStatus.setPostDataListener(new HttpTaskPost.PostDataListener() {
                @Override
                public void successListener(String jsonRes) {
                    System.out.println("HTTP_UPDATE_GP_PAYMENT RESPONSE JSON : " + jsonRes.trim());
                    try {
                        JSONObject gotJSON = new JSONObject(jsonRes);
                        // A true "subscription" flag stores the ticket, marks the user as
                        // subscribed and clears both expiry flags before the home screen rechecks
                        // the status. The cast requires the context to be a HomeActivity.
                        if (gotJSON.optBoolean("subscription")) {
                            appPreference.writeTicketId(gotJSON.optString("ticket"));
                            appPreference.writeSubscriptionStatus(true);
                            appPreference.writeExpiryStatusAfterSubs(false);
                            appPreference.writeExpiryAlertBoxStatus(false);

                            ((HomeActivity) context).checkSubscriptionStatus();

                            // The dialog is dismissed only after the preferences are written and
                            // the home screen is refreshed.
                            dialog.dismiss();
                            utils.toastShort(((BaseActivity) context).getStaticString(R.string.key_SubscribeSuccess));
                        }
                        /*IF PAYMENT FAILED*/
                        else {

                            // When payment is not confirmed, the server's ticket_msg is shown if
                            // it is non-empty, and the try-later string otherwise.
                            String json_msg = ((BaseActivity) context).getStaticString(R.string.key_TryLater);
                            if (gotJSON.optString("ticket_msg").length() > 0) {
                                json_msg = gotJSON.optString("ticket_msg");
                            }

                            utils.showAlertDialogOK(json_msg);
                        }
                    } catch (Exception e) {
                        // An unparseable response, or a failure during the success steps, ends
                        // with a generic error alert.
                        e.printStackTrace();

                        utils.showAlertDialogOK(((BaseActivity) context).getStaticString(R.string.key_ErrorMsg));
                    }
                }

                // Network failures and back actions from the task are ignored here, and the popup
                // stays open.
                @Override
                public void failedListener() {

                }

                @Override
                public void backActionListener() {

                }
            });
            transactionStatus.execute(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
