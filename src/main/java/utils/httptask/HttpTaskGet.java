/*
 * Runs one HTTP GET through the shared Volley queue and sends the outcome to a GetDataListener.
 * execute() logs the start, shows an optional progress dialog, then queues a StringRequest tagged
 * with the process name. Every outcome ends in onPostExecute: real responses, Volley errors and
 * local failures, which are passed as sentinel strings such as "http_failed". Valid JSON goes to
 * successListener. Any other result opens a retry dialog (or, in silent mode, calls
 * failedListener), and its Yes button starts a fresh instance on the same URL. That dialog is
 * shared through HttpTaskUtils.dialog_Get, so creating any task closes the one left open by the
 * previous task.
 */
package utils.httptask;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.rennoria.nowtv.ApplicationClass;
import com.rennoria.nowtv.R;
import com.rennoria.nowtv.activity.BaseActivity;

import java.util.concurrent.TimeUnit;

import utils.common.AppPreference;
import utils.common.StaticStrings;
import utils.common.Utils;
import utils.db_functions.Logs_DBAdapter;
import utils.log_engine.LogReportingFunctions;

public class HttpTaskGet {
    private String TAG = "HTTP_";
    private Context context;
    private Utils utils;
    private AppPreference sharedPreference;
    private ProgressDialogEx progressDialogLoading;
    /**
     * Wall-clock time at execute(), used only to work out the duration logged in onPostExecute.
     */
    private long tempStartTime;
    private APIS processName;
    /**
     * The raw URL passed to execute, before spaces are replaced, kept so that a retry can re-run
     * the exact same request.
     */
    private String httpUrl;
    private boolean isCancelled;
    private Logs_DBAdapter logs_DBAdapter;

    /**
     * Compared case-insensitively against StaticStrings.auto to decide whether a user cancel also
     * triggers the listener's back action.
     */
    private String hittingType;

    /**
     * When true, no progress dialog and no retry dialog are shown, and failures go to
     * failedListener instead.
     */
    private boolean silent;

    private static final boolean logs_need = false;
    /**
     * Must be set before execute(), because the success, failure, cancel and retry paths all call
     * it without a null check.
     */
    private GetDataListener getDataListener;

    public void setGetDataListener(GetDataListener getDataListener) {
        this.getDataListener = getDataListener;
    }

    public HttpTaskGet(Context context, Utils utils, AppPreference sharedPreference,APIS processName, String hittingType, boolean silent) {
        this.context = context;
        this.processName = processName;
        this.hittingType = hittingType;
        this.silent = silent;
        this.utils = utils;
        this.sharedPreference = sharedPreference;

        // dialog_Get is static and shared with HttpTaskGet_Splash, so a retry dialog still open
        // from any earlier task is closed when this one is created.
        if (HttpTaskUtils.dialog_Get != null) dialog_dismiss(HttpTaskUtils.dialog_Get);
    }


    /**
     * The context must be a BaseActivity, because the dialog texts come from getStaticString
     * through a cast. Only params[0] is used.
     */
    public void execute(String... params) {
        LogReportingFunctions.HTTP_START(context, sharedPreference.readRegId(), "" + processName);

        logs_DBAdapter = new Logs_DBAdapter(context);
        tempStartTime = System.currentTimeMillis();
        progressDialogLoading = new ProgressDialogEx(context);
        progressDialogLoading.setMessage(((BaseActivity) context).getStaticString(R.string.key_Processing));
        // A silent task's dialog is never shown, so it is simply made non-cancelable. A visible
        // one can be cancelled with Back, which runs the listener below.
        if (silent) {
            progressDialogLoading.setCancelable(false);
        } else {
            progressDialogLoading.setCancelable(true);
        }

        progressDialogLoading.setCanceledOnTouchOutside(false);
        progressDialogLoading.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancels every queued request whose tag is processName.toString(), the same tag
                // used when the request is added below. This means other in-flight tasks for the
                // same API are cancelled as well.
                ApplicationClass.getInstance().requestQueue.cancelAll(processName.toString());
                System.out.println(TAG + "<-- GET TASK CANCELED CLICKED -->");
                isCancelled = true;
                // For auto-triggered tasks, a user cancel is reported to the caller as a back
                // action. For other tasks the dialog just closes.
                if (hittingType.equalsIgnoreCase(StaticStrings.auto))
                    getDataListener.backActionListener();
                LogReportingFunctions.HTTP_FAILED(context, sharedPreference.readRegId(), "" + processName, "User Cancelled");
            }
        });

        if (!silent) progressDialogLoading.show();

        httpUrl = params[0];

        try {
            if (utils.isNetworkAvailable()) {
                if (!isCancelled) {
                    try {
                        String getUrl = params[0];
                        System.out.println(TAG + "GET URL : " + getUrl);
                        // Only spaces are encoded here. Any other reserved character in a raw
                        // value, such as those appended by checkingAppVer, is sent as it is.
                        getUrl = getUrl.replaceAll(" ","%20");
                        // Volley delivers both callbacks on the main thread. An error of any kind,
                        // including a timeout, becomes the "http_failed" sentinel.
                        StringRequest stringRequest = new StringRequest(
                                Request.Method.GET,
                                getUrl,
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        onPostExecute(response);
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        onPostExecute("http_failed");
                                    }
                                }
                        );

                        // Each attempt has a 60-second timeout, with Volley's default retry count
                        // and backoff multiplier. With the multiplier at 1, a retried attempt's
                        // timeout doubles to 120 s.
                        stringRequest.setRetryPolicy(
                                new DefaultRetryPolicy(60000,
                                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                        ApplicationClass.addVolleyRequest(utils, stringRequest, processName.toString());
                    } catch (Exception e) {
                        System.out.println(TAG + "<-- SERVER SIDE ERROR *OR* URL WRONG -->");
                        e.printStackTrace();
                        onPostExecute("http_failed");
                    }
                } else {
                    System.out.println(TAG + "<-- GET TASK CANCELED -->");
                }
            } else {
                System.out.println(TAG + "<-- NETWORK NOT AVAILABLE -->");
                // No network means no request is queued. The dedicated sentinel leads to the
                // "check network" message instead of the generic error.
                onPostExecute("http_Network_problem");
            }
        } catch (Exception e) {
            System.out.println(TAG + "<-- MAIN EXCEPTION-PROBLEM IN CODE -->");
            e.printStackTrace();
            onPostExecute("http_failed");
        }
    }

    /**
     * The single place where every outcome ends: it closes the progress dialog, then either hands
     * valid JSON to the listener or raises the retry alert.
     */
    private void onPostExecute(String result) {

        long tempEndTime = System.currentTimeMillis();
        long milliSeconds = tempEndTime - tempStartTime;
        // TimeUnit.convert truncates, so 1999 ms is logged as 1 second.
        long diffInSeconds = TimeUnit.SECONDS.convert(milliSeconds, TimeUnit.MILLISECONDS);

        String networkType = utils.getNetworkType();
        System.out.println("Network Type : " + networkType);
        System.out.println("Start Time : " + tempStartTime);
        System.out.println("End   Time : " + tempEndTime);
        System.out.println("Diff  Time : " + milliSeconds);
        System.out.println("Diff  Time Secs : " + diffInSeconds);


        System.out.println(TAG + "Server GET Response : " + result.trim());

        // A failure to dismiss is only printed, so the result below is still handled.
        if (progressDialogLoading.isShowing())
            try {
                progressDialogLoading.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

        // The sentinels are matched case-insensitively, so a server body that is literally one of
        // these words is treated as that failure.
        if (!result.equalsIgnoreCase("http_failed") && !result.equalsIgnoreCase("http_timeout")) {
            if (result.equalsIgnoreCase("http_Network_problem")) {
                Alert(((BaseActivity) context).getStaticString(R.string.key_NetIssueTryAgain));
            } else {
                // A body that reaches this point but is not valid JSON, such as an HTML error
                // page, gets the generic error alert rather than the success callback.
                if (utils.isValidJSON(result)) {
                    LogReportingFunctions.HTTP_SUCCESS(context, sharedPreference.readRegId(), "" + processName);

                    System.out.println(TAG + "Valid JSON : " + result.trim());
                    getDataListener.successListener(result);
                } else {
                    Alert(((BaseActivity) context).getStaticString(R.string.key_ErrorMsg));
                }
            }
        } else {
            Alert(((BaseActivity) context).getStaticString(R.string.key_ErrorMsg));
        }
    }

    /**
     * Logs the failure with the message shown, then builds the shared try-again dialog.
     */
    private void Alert(String message) {
        LogReportingFunctions.HTTP_FAILED(context, sharedPreference.readRegId(), "" + processName, message);

        final Dialog dialog = HttpTaskUtils.showAlertDialogTryAgain(context, message);
        dialog.findViewById(R.id.txt_CustomAlert_Yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry is a new instance with the same settings and listener. Its constructor
                // already dismisses and clears dialog_Get, so the dismiss that follows only
                // repeats it.
                HttpTaskGet retry = new HttpTaskGet(context,utils, sharedPreference, processName, hittingType, silent);
                retry.setGetDataListener(getDataListener);
                retry.execute(httpUrl);
                dialog_dismiss(dialog);

            }
        });

        dialog.findViewById(R.id.txt_CustomAlert_No).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches dismiss the dialog, and the back action then always reaches the
                // listener.
                if (hittingType.equalsIgnoreCase(StaticStrings.auto)) {
                    dialog_dismiss(dialog);
                } else {
                    dialog_dismiss(dialog);
                }
                getDataListener.backActionListener();
            }
        });

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // In silent mode the dialog is built but never shown or stored in dialog_Get, and the
        // caller gets failedListener instead.
        if (!silent) try {
            dialog.show();
            HttpTaskUtils.dialog_Get = dialog;
        } catch (Exception e) {
            e.printStackTrace();
        }
        else getDataListener.failedListener();
    }

    private void dialog_dismiss(Dialog dialog) {
        try {
            // The shared reference is cleared before dismiss, so it is null even if dismiss
            // throws.
            HttpTaskUtils.dialog_Get = null;
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface GetDataListener {
        void successListener(String result);

        void failedListener();

        void backActionListener();
    }
}
