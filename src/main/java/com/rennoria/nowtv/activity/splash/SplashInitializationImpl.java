/*
 * Runs the splash-screen startup chain. Once the privacy popup is confirmed, it asks the server
 * whether a newer app version exists, then may look up the phone number and carrier, registers the
 * device, stores the categories in the local database and finally opens the home screen. Each step
 * is started from a callback of the step before it, so the requests run one after another and
 * never overlap. Results are written to AppPreference as the chain goes on, and the registration
 * request reads the version name, operator code, SIM serial and IMSI held in this class's fields.
 * The context is cast to SplashActivity and BaseActivity, so it must be that activity.
 */
package com.rennoria.nowtv.activity.splash;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennoria.nowtv.R;
import com.rennoria.nowtv.activity.BaseActivity;
import com.rennoria.nowtv.activity.home.HomeActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.StaticValues;
import utils.common.AppPreference;
import utils.common.StaticStrings;
import utils.common.Utils;
import utils.db_functions.LocalDB;
import utils.helper_classes.PrivacyPolicyPopup;
import utils.httptask.APIS;
import utils.httptask.HttpFunctions;
import utils.httptask.HttpTaskGet;
import utils.httptask.HttpTaskGet_Splash;
import utils.httptask.HttpTaskPost;

/**
 * Has no public entry point other than initialize(); the later steps are private and are reached
 * only through network callbacks.
 */
public class SplashInitializationImpl implements SplashInitialization {

    /**
     * Cast to SplashActivity, BaseActivity and Activity in several places, so passing any other
     * Context would throw ClassCastException when a callback runs.
     */
    private Context context;
    private LocalDB localDB;
    private AppPreference sharedPreference;

    // Declaring class objects...
    private Utils utils; // Misc functions class

    // Declaring String global values...
    private String versionCode = "";
    /**
     * Filled only when phone permission is granted; otherwise it stays empty and is sent to the
     * registration request as an empty string.
     */
    private String simNumber = "";
    private String imsi = "";
    /**
     * Stays empty if the TelephonyManager service is null; it becomes "0" only when the service
     * exists but reports no network operator.
     */
    private String operatorCode = "";

    /**
     * Package-private, so the splash activity creates it; the preference instance and the LocalDB
     * built here are shared by every later step.
     */
    SplashInitializationImpl(Context context, Utils utils) {
        this.context = context;
        this.utils = utils;
        sharedPreference = AppPreference.getAppPreferenceInstance(context);
        localDB = new LocalDB(context);

        try {
            // Holds the human-readable versionName, not the numeric version code, despite the
            // field name; it stays empty if the package lookup fails.
            versionCode = context.getPackageManager().getPackageInfo (context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing until the user confirms the privacy popup; only its ok() callback starts the
     * version check.
     */
    @Override
    public void initialize() {

        new PrivacyPolicyPopup(context, true).show(new PrivacyPolicyPopup.PrivacyPolicyPopupListener() {
            @Override
            public void ok() {

                // Checking current version of application
                checkingAppVersion(versionCode);

            }
        });

    }

    /**
     * The response decides whether an update dialog is shown or the chain goes straight on to
     * number detection; a failed request or an exception in parsing also moves on to detection.
     */
    private void checkingAppVersion(final String appVersion) {

        HttpTaskGet httpTaskGet = new HttpTaskGet(context, utils, sharedPreference, APIS.CHECK_APP_VERSION, StaticStrings.auto, true);
        httpTaskGet.setGetDataListener(new HttpTaskGet.GetDataListener() {
            @Override
            public void successListener(String jsonResponse) {

                // JSON RESPONSE
                System.out.println("CHECKING_APP_VERSION RESPONSE JSON : " + jsonResponse);

                try {

                    JSONObject jsonObj = new JSONObject(jsonResponse);
                    // getBoolean throws if the key is missing or not boolean, which lands in the
                    // catch below; that path shows a toast and still continues to detection.
                    boolean newVersionAvailable = jsonObj.getBoolean("new_version_available");

                    if (newVersionAvailable) {
                        final String downloadLink = jsonObj.optString("link_update");
                        // optBoolean returns false when the key is absent, so by default the No
                        // button continues the chain instead of closing the app.
                        final boolean needToClose = jsonObj.optBoolean("close_after_no");

                        // getJSONObject throws if "alert_update" is missing, so the dialog is
                        // skipped and the catch block continues with detection.
                        String title = jsonObj.getJSONObject("alert_update").optString("title");
                        String message = jsonObj.getJSONObject("alert_update").optString("message");
                        String positiveButton = jsonObj.getJSONObject("alert_update").optString("positive_button");
                        String negativeButton = jsonObj.getJSONObject("alert_update").optString("negative_button");

                        final Dialog customAlert = new Dialog(context);
                        customAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        customAlert.setContentView(R.layout.custom_alert);

                        if (customAlert.getWindow() != null) {
                            customAlert.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            customAlert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        }

                        LinearLayout okLayout = customAlert.findViewById(R.id.linearLayout_CustomAlert_OK);
                        TextView txtHeading = customAlert.findViewById(R.id.txt_CustomAlert_Heading);
                        TextView txtMessage = customAlert.findViewById(R.id.txt_CustomAlert_Message);
                        TextView txtYes = customAlert.findViewById(R.id.txt_CustomAlert_Yes);
                        TextView txtNo = customAlert.findViewById(R.id.txt_CustomAlert_No);

                        // Hides the single OK button so that only the Yes/No pair from the layout
                        // is shown.
                        okLayout.setVisibility(View.GONE);
                        txtHeading.setText(title);
                        txtMessage.setText(message);
                        txtYes.setText(positiveButton);
                        txtNo.setText(negativeButton);

                        txtYes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // App types "2" and "4" open the store listing; the market: URI
                                // needs a store app, and ActivityNotFoundException falls back to
                                // the web URL for the same package name.
                                if (StaticValues.APP_TYPE.equalsIgnoreCase("2") || StaticValues.APP_TYPE.equalsIgnoreCase("4")) {

                                    try {
                                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                                    } catch (ActivityNotFoundException anfe) {
                                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
                                    }

                                } else {
                                    // Other app types open the server-supplied link_update URL
                                    // through the shared navigation helper.
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(downloadLink));

                                    // Going to next activity...
                                    utils.gotoNextActivity(intent, false);
                                }

                            }
                        });

                        txtNo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // When the server demands it, declining the update finishes the
                                // activity and ends the startup chain here.
                                if (needToClose) {

                                    customAlert.dismiss();
                                    ((Activity) context).finish();

                                } else {
                                    customAlert.dismiss();
                                    detectMSISDN();
                                }
                            }
                        });

                        // Back presses and outside touches are blocked, so the user must pick Yes
                        // or No.
                        customAlert.setCancelable(false);
                        customAlert.setCanceledOnTouchOutside(false);
                        customAlert.show();

                    } else {
                        // Detect MSISD
                        detectMSISDN();

                    }

                } catch (Exception e) {
                    e.printStackTrace();

                    // Showing alert msg
                    utils.toastShort(((BaseActivity) context).getStaticString(R.string.key_ExceptionMsg));

                    // detect MSISD
                    detectMSISDN();

                }

            }

            @Override
            public void failedListener() {

                // If error, detect MSISD
                detectMSISDN();

            }

            @Override
            public void backActionListener() {

            }
        });
        // The query carries the app version name and the currently selected language.
        httpTaskGet.execute(HttpFunctions.checkingAppVer(appVersion, sharedPreference.readSelectedLanguage()));

    }

    private void detectMSISDN() {

        // A static flag decides whether number detection runs; when it is off the chain goes
        // straight to registration.
        if (StaticStrings.needMSISDNCheck) {

            HttpTaskGet httpTaskGet = new HttpTaskGet(context, utils, sharedPreference, APIS.DETECT_MSISDN, StaticStrings.auto, true);
            httpTaskGet.setGetDataListener(new HttpTaskGet.GetDataListener() {
                @Override
                public void successListener(String jsonResponse) {

                    // Json response
                    System.out.println("DETECT_MSISDN RESPONSE JSON : " + jsonResponse);

                    try {

                        JSONObject jsonObj = new JSONObject(jsonResponse);
                        String telco = "";
                        String msisdn = "";

                        // A missing key leaves an empty string, which then overwrites any telco or
                        // msisdn stored earlier.
                        if (jsonObj.has("telco")) {
                            telco = jsonObj.getString("telco");
                        }

                        if (jsonObj.has("msisdn")) {
                            msisdn = jsonObj.getString("msisdn");
                        }

                        // Saving telco & msisdn values
                        sharedPreference.writeTelco(telco);
                        sharedPreference.writeMsisdn(msisdn);

                        // Go to registration phase
                        registration();

                    } catch (Exception e) {
                        e.printStackTrace();

                        // Showing alert msg
                        utils.toastShort(((BaseActivity) context).getStaticString(R.string.key_ExceptionMsg));

                    }

                }

                // A network failure does not stop startup; registration still runs without fresh
                // telco data.
                @Override
                public void failedListener() {

                    System.out.println("Failed!");

                    // If error, registration
                    registration();

                }

                @Override
                public void backActionListener() {

                }
            });
            httpTaskGet.execute(HttpFunctions.detectMSISDN());

        } else {

            // Registration
            registration();

        }

    }

    /**
     * Collects device identifiers, stores the operator code and posts the registration request;
     * success leads to getCategories(), and failure falls back to cached categories or offers a
     * retry.
     */
    @SuppressLint("HardwareIds")
    private void registration() {

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {

            // The explicit checkSelfPermission below is also needed because the TelephonyManager
            // getters require READ_PHONE_STATE.
            if (((SplashActivity) context).runTimePermissions.checkingPhonePermissionStatus()) {

                // After granted permissions
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {

                    // Both values are read only when permission is granted; otherwise they keep
                    // their previous values, which start out empty.
                    simNumber = telephonyManager.getSimSerialNumber();
                    imsi = telephonyManager.getSubscriberId();

                }

            }

            // getNetworkOperator returns the MCC+MNC string; a non-empty value is kept as it is,
            // and an empty one, for example with no network registered, becomes "0".
            operatorCode = telephonyManager.getNetworkOperator();
            operatorCode = (operatorCode.length() > 0) ? operatorCode : "0";
        }

        // Written before the request, so the operator code is stored even if registration later
        // fails.
        sharedPreference.writeTelcoCode(operatorCode);

        HttpTaskPost httpTaskPost = new HttpTaskPost(context, utils, sharedPreference, APIS.REGISTRATION, StaticStrings.auto, true);
        httpTaskPost.setPostDataListener(new HttpTaskPost.PostDataListener() {
            @Override
            public void successListener(String jsonResponse) {

                // Json response
                System.out.println("REGISTRATION RESPONSE JSON : " + jsonResponse);

                try {

                    JSONObject jsonObj = new JSONObject(jsonResponse);
                    // getBoolean throws if "status" is absent, and the catch block only shows a
                    // toast, so categories are not fetched on that path.
                    boolean status = jsonObj.getBoolean("status");

                    if (status) {

                        // optString stores an empty string if the id is missing.
                        sharedPreference.writeRegId(jsonObj.optString("id"));

                        // The telco object is stored as raw JSON text under the
                        // subscription-configs preference.
                        if (jsonObj.optJSONObject("telco") != null) {
                            JSONObject jsonObject = jsonObj.optJSONObject("telco");
                            String jsonString = jsonObject.toString();
                            sharedPreference.writeSubscriptionConfigs(jsonString);
                        }

                        // Subscription values are updated only when the object is present;
                        // otherwise earlier stored values remain.
                        JSONObject jsonSubObj = jsonObj.optJSONObject("subscription_config");
                        if (jsonSubObj != null) {
                            sharedPreference.writeSubscriptionStatus(jsonSubObj.optBoolean("subscription"));
                            sharedPreference.writeTicketId(jsonSubObj.optString("ticket"));
                            sharedPreference.writeExpiryStatusAfterSubs(jsonSubObj.optBoolean("is_expired"));
                        }

                        // optJSONArray is null when the key is missing or is not an array, so
                        // getJSONArray runs only when it cannot throw.
                        if (jsonObj.optJSONArray("languages") != null) {
                            JSONArray jsonArray = jsonObj.getJSONArray("languages");
                            String languages = jsonArray.toString();
                            sharedPreference.writeLanguages(languages);
                        }

                        // Get categories
                        getCategories();

                    } else {

                        // An empty or missing msg falls back to the localized try-later string.
                        String msg = jsonObj.optString("msg");

                        final String message;
                        if (msg.length() <= 0) {
                            message = ((BaseActivity) context).getStaticString(R.string.key_TryLater);
                        } else {
                            message = msg;
                        }

                        // Showing alert msg
                        final Dialog alertDialog = utils.showAlertDialogOK(message);
                        // OK closes the dialog and calls the activity's own onBackPressed, which
                        // leaves the splash screen.
                        View btnOK = alertDialog.findViewById(R.id.txt_CustomAlert_OK);
                        btnOK.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alertDialog.dismiss();

                                // Leave the splash screen
                                ((SplashActivity) context).onBackPressed();

                            }
                        });

                    }

                } catch (Exception e) {
                    e.printStackTrace();

                    // Showing alert msg
                    utils.toastShort(((BaseActivity) context).getStaticString(R.string.key_ExceptionMsg));

                }

            }

            @Override
            public void failedListener() {

                // If categories for the selected language are already stored, startup continues to
                // the home screen even though registration failed.
                if (isCategoryAvailable()) {
                    changeActivity();
                } else {

                    final String message;

                    // The wording depends on whether a network connection is available: a generic
                    // error message when online, a connection message when offline.
                    if (utils.isNetworkAvailable()) {
                        message = ((BaseActivity) context).getStaticString(R.string.key_ErrorMsg);
                    } else {
                        message = ((BaseActivity) context).getStaticString(R.string.key_NetIssueTryAgain);
                    }

                    // The Yes/No buttons of this dialog act as Try again and Close.
                    final Dialog alertDialog = utils.showAlertDialog_TryAgain(message);
                    View btnTryAgain = alertDialog.findViewById(R.id.txt_CustomAlert_Yes);
                    btnTryAgain.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Trying again...
                            registration();

                            // registration() only starts a new request, so dismissing after it
                            // works; the retry reads the telephony values again.
                            alertDialog.dismiss();
                        }
                    });

                    View btnClose = alertDialog.findViewById(R.id.txt_CustomAlert_No);
                    btnClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            alertDialog.dismiss();

                            // Close the application
                            onBackPressed();

                        }
                    });
                    // Makes the user choose between retrying and closing.
                    alertDialog.setCancelable(false);
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.show();

                }

            }

            @Override
            public void backActionListener() {

            }
        });
        // Sends the operator code, SIM serial, IMSI and version name gathered above.
        httpTaskPost.execute(HttpFunctions.registration(utils, sharedPreference, operatorCode, simNumber, imsi, versionCode));

    }

    /**
     * Uses the splash-specific task, whose back action here serves as the fallback; its own
     * failedListener is left empty.
     */
    private void getCategories() {

        HttpTaskGet_Splash httpTaskGet = new HttpTaskGet_Splash(context, utils, sharedPreference, APIS.GET_CATEGORIES, StaticStrings.auto, false);
        httpTaskGet.setGetDataListener(new HttpTaskGet_Splash.GetDataListenerSplash() {
            @Override
            public void successListener(String jsonResponse) {

                // Json Response
                System.out.println("GET_CATEGORIES RESPONSE JSON : " + jsonResponse);

                // Categories
                localDB.open();

                // Keyed by the selected language: an existing entry is updated with the raw
                // response JSON, otherwise a new one is inserted.
                if (localDB.categoriesAlreadyExists(sharedPreference.readSelectedLanguage())) {

                    // Updating categories
                    localDB.updatingCategories(sharedPreference.readSelectedLanguage(), jsonResponse);

                } else {

                    // Inserting categories
                    localDB.insertingCategories(sharedPreference.readSelectedLanguage(), jsonResponse);

                }
                localDB.close();

                // Home Activity
                changeActivity();

            }

            // Continues with categories already stored for the current language; without them the
            // user gets a toast and the splash screen closes.
            @Override
            public void backActionListener() {

                // Continue with stored categories if any, otherwise leave
                if (isCategoryAvailable()) {
                    changeActivity();
                } else {
                    utils.toastShort(((BaseActivity) context).getStaticString(R.string.key_TryLater));

                    // Close the application
                    onBackPressed();
                }

            }

            @Override
            public void failedListener() {

            }
        });
        httpTaskGet.execute(HttpFunctions.getCategories(utils, sharedPreference));

    }

    /**
     * Opens and closes the database around a single lookup, so callers need no open connection.
     */
    private boolean isCategoryAvailable() {
        localDB.open();
        boolean categoryExists = localDB.categoriesAlreadyExists(sharedPreference.readSelectedLanguage());
        localDB.close();
        return categoryExists;
    }

    private void changeActivity() {
        // Skips navigation if the splash activity is no longer open, so a late callback does not
        // start the home screen.
        if (((SplashActivity) context).isOpen) {
            ((Activity) context).runOnUiThread(new Runnable() {
                // Navigation is posted to the UI thread, so it runs there whichever thread
                // delivered the callback; the true flag is passed through to Utils.
                @Override
                public void run() {

                    // Home Activity
                    utils.gotoNextActivity(new Intent(context, HomeActivity.class), true);

                }
            });
        }
    }

    /**
     * Leaves the splash screen through the shared Utils helper with the true flag; it is used when
     * startup cannot go on.
     */
    private void onBackPressed() {

        // Finishing current activity
        utils.backToPreviousActivity(true);

    }
}
