/*
 * Sends one POST request through the app's shared Volley queue and turns the outcome into calls on
 * a PostDataListener. execute shows an optional progress dialog, checks the network and queues a
 * StringRequest tagged with the process name. The response and error paths both end in
 * onPostExecute, which closes the progress dialog and either hands valid JSON to successListener
 * or calls Alert. Alert offers a try-again dialog whose Yes button builds a fresh task with the
 * same settings, listener, URL and body, and whose No button calls backActionListener.
 * setPostDataListener must be called before execute, because the success, failure and cancel paths
 * call the listener without a null check.
 */
package utils.httptask;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.rennoria.nowtv.ApplicationClass;
import com.rennoria.nowtv.R;
import com.rennoria.nowtv.activity.BaseActivity;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import utils.common.AppPreference;
import utils.common.StaticStrings;
import utils.common.Utils;
import utils.db_functions.Logs_DBAdapter;
import utils.log_engine.LogReportingFunctions;

public class HttpTaskPost {

    private String TAG = "HTTP_ ";
    private Context context;

    private APIS processName;
    /**
     * Compared case-insensitively with StaticStrings.auto; when they match, cancelling the
     * progress dialog also calls backActionListener.
     */
    private String hittingType;
    /**
     * When true, the progress dialog is neither shown nor cancellable, and a failure calls
     * failedListener instead of showing the try-again alert.
     */
    private boolean silent;
    /**
     * Set only by the progress dialog's cancel listener and checked once in execute before the
     * request is built.
     */
    private boolean isCancelled;

    /**
     * This task's URL and body, which the retry at the Yes button sends again.
     */
    private String httpUrl;
    private String httpPostDatas;

    private ProgressDialogEx progressDialogLoading;

    // database
    private Logs_DBAdapter logs_DBAdapter;

    /**
     * Set in execute and read in onPostExecute to log how long the request took.
     */
    private long tempStartTime; // start time
    private static final boolean logs_need = false;
    private Utils utils;
    private AppPreference sharedPreference;

    public HttpTaskPost(Context context, Utils utils, AppPreference sharedPreference, APIS processName, String hittingType, boolean silent) {
        this.context = context;
        this.processName = processName;
        this.hittingType = hittingType;
        this.silent = silent;
        this.utils = utils;
        this.sharedPreference = sharedPreference;
        // Closes a try-again alert left open by an earlier POST task, so only one is on screen;
        // when the Yes button starts a retry, this closes that same alert.
        if (HttpTaskUtils.dialog_Post != null) {
            dialog_dismiss(HttpTaskUtils.dialog_Post);
        }
    }

    public void setPostDataListener(PostDataListener postDataListener){
        this.postDataListener = postDataListener;
    }
    /**
     * Receives this task's callbacks; a retry created from the alert is handed the same one.
     */
    private PostDataListener postDataListener;
    public interface PostDataListener{
        void successListener(String result);
        void failedListener();
        void backActionListener();
    }


    /**
     * params[0] is the URL and params[1] the form body; later entries are ignored. context must be
     * a BaseActivity, since it is cast to one for the dialog text.
     */
    public void execute(String... params) {

        LogReportingFunctions.HTTP_START(context, sharedPreference.readRegId(), "" + processName);
        logs_DBAdapter = new Logs_DBAdapter(context);

        tempStartTime = System.currentTimeMillis();


        progressDialogLoading = new ProgressDialogEx(context);
        progressDialogLoading.setMessage(((BaseActivity) context).getStaticString(R.string.key_Processing));
        if (silent) {
            progressDialogLoading.setCancelable(false);
        } else {
            progressDialogLoading.setCancelable(true);
        }
        progressDialogLoading.setCanceledOnTouchOutside(false);
        progressDialogLoading.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Cancels every queued request tagged with this process name, the same string
                // passed to addVolleyRequest below.
                ApplicationClass.getInstance().requestQueue.cancelAll(processName.toString());
                System.out.println(TAG + "<-- POST TASK CANCEL CLICKED -->");
                isCancelled = true;
                if (hittingType.equalsIgnoreCase(StaticStrings.auto)) {
                    postDataListener.backActionListener();
                }
                LogReportingFunctions.HTTP_FAILED(
                        context,
                        sharedPreference.readRegId(),
                        "" + processName,
                        "User Cancelled"
                );
            }
        });
        if (!silent) {
            progressDialogLoading.show();
        }

        // Kept in fields so Alert's retry can resend them; with fewer than two params the index
        // exception is caught, a toast is shown and execution carries on.
        try {
            httpUrl = params[0];
            httpPostDatas = params[1];
        } catch (Exception e) {
            e.printStackTrace();
            utils.toastShort("Not a valid POST action!");
        }

        try {
            // --- pre checkings ---
            if (!utils.isNetworkAvailable()) {
                System.out.println(TAG + "<-- NETWORK NOT AVAILABLE -->");
                onPostExecute("http_Network_problem");
                return;
            }

            // Returns with no callback if the progress dialog was already cancelled.
            if (isCancelled) {
                System.out.println(TAG + "<-- POST TASK CANCELED -->");
                return;
            } else {
                // process
                try {
                    String httpUrl = params[0];
                    final String parameters = params[1];

                    System.out.println(TAG + "POST URL : " + httpUrl);
                    System.out.println(TAG + "POST URL Parameters : " + parameters);

                    try {
                        // Decoded copy for the log only; a decoding failure is printed and
                        // ignored.
                        System.out.println(TAG + "POST URL Parameters : " + URLDecoder.decode(parameters, "UTF-8"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    final String url = httpUrl.replaceAll(" ", "%20");// handling spaces in url

                    // Both listeners lead to onPostExecute; any Volley error, a timeout included,
                    // becomes the "http_failed" sentinel.
                    StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            onPostExecute(response);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            onPostExecute("http_failed");
                        }
                    }) {

                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            // The body is sent as one form field named json, which StringRequest
                            // form-encodes into the POST body.
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("json", parameters);
                            return params;
                        }
                    };
                    // 45-second initial timeout, with Volley's default retry count and backoff
                    // multiplier.
                    request.setRetryPolicy(new DefaultRetryPolicy(
                            45000,
                            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    ApplicationClass.addVolleyRequest(utils,request, processName.toString());
                } catch (Exception e) {
                    System.out.println(TAG + "<-- SERVER SIDE ERROR *OR* URL WRONG -->");
                    e.printStackTrace();
                    onPostExecute("http_failed");
                }
            }
        } catch (Exception e) {
            System.out.println(TAG + "<-- MAIN EXCEPTION-PROBLEM IN CODE -->");
            e.printStackTrace();
            onPostExecute("http_failed");
        }
    }

    /**
     * Handles both sentinel strings from execute and raw server bodies; the sentinels are matched
     * case-insensitively, so a server body equal to one of them is treated as that failure.
     */
    private void onPostExecute(String response) {
        long tempEndTime = System.currentTimeMillis(); // end time
        long tempDiffTime = tempEndTime - tempStartTime;
        // TimeUnit truncates, so 4700 ms logs as 4 seconds.
        long tempDiffTimeInSecs = TimeUnit.SECONDS.convert(tempDiffTime, TimeUnit.MILLISECONDS);

        String networkType = utils.getNetworkType();

        System.out.println("Network Type : " + networkType);
        System.out.println("Start Time : " + tempStartTime);
        System.out.println("End   Time : " + tempEndTime);
        System.out.println("Diff  Time : " + tempDiffTime);
        System.out.println("Diff  Time Secs : " + tempDiffTimeInSecs);

        System.out.println(TAG + "Server POST Response : " + response.trim());

        // ---- dismiss progress status
        if (progressDialogLoading.isShowing()) {
            try {
                progressDialogLoading.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // -------------------------
        if (response != null) {
            if (response.equalsIgnoreCase("http_failed")) {
                Alert(((BaseActivity) context).getStaticString(R.string.key_ErrorMsg));
            } else if (response.equalsIgnoreCase("http_timeout")) {
                Alert(((BaseActivity) context).getStaticString(R.string.key_ErrorMsg));
            } else {
                if (response.equalsIgnoreCase("http_Network_problem")) {
                    Alert(((BaseActivity) context).getStaticString(R.string.key_NetIssueTryAgain));
                } else {
                    // A body counts as success only if utils.isValidJSON accepts it; anything else
                    // shows the error alert even though the server answered.
                    boolean isValidJSON = utils.isValidJSON(response);
                    if (isValidJSON) {
                        LogReportingFunctions.HTTP_SUCCESS(context, sharedPreference.readRegId(), "" + processName);
                        System.out.println(TAG + "Valid JSON : " + response);
                        postDataListener.successListener(response);
                    } else {
                        Alert(((BaseActivity) context).getStaticString(R.string.key_ErrorMsg));
                    }
                }
            }
        } else {
            Alert(((BaseActivity) context).getStaticString(R.string.key_ErrorMsg));
        }
    }

    /**
     * Logs the failure with its message, then either shows the try-again dialog or, for silent
     * tasks, calls failedListener; the dialog is built and wired in both cases.
     */
    private void Alert(String msg) {
        LogReportingFunctions.HTTP_FAILED(context, sharedPreference.readRegId(), "" + processName, msg);

        final Dialog dialog = HttpTaskUtils.showAlertDialogTryAgain(context, msg);
        dialog.findViewById(R.id.txt_CustomAlert_Yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The retry copies every setting of this task and resends the stored URL and body,
                // not execute's local copies.
                HttpTaskPost retry = new HttpTaskPost(context, utils, sharedPreference, processName, hittingType, silent);
                retry.setPostDataListener(postDataListener);
                retry.execute(httpUrl, httpPostDatas);
                dialog_dismiss(dialog);
            }
        });
        dialog.findViewById(R.id.txt_CustomAlert_No).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hittingType.equalsIgnoreCase(StaticStrings.auto)) {
                    dialog_dismiss(dialog);
                } else {
                    dialog_dismiss(dialog);
                }
                // Whatever the hitting type, No closes the alert and then reports a back action to
                // the listener.
                postDataListener.backActionListener();
            }
        });
        // Back key and outside taps cannot close it, so the user must choose Yes or No.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        if (!silent) {
            try {
                dialog.show();
                // Recorded only once show succeeds, so the next task's constructor can close it.
                HttpTaskUtils.dialog_Post = dialog;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            postDataListener.failedListener();
        }
    }

    private void dialog_dismiss(Dialog dialog) {
        try {
            // The shared reference is cleared before dismiss, so it stays cleared even if dismiss
            // throws.
            HttpTaskUtils.dialog_Post = null;
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
