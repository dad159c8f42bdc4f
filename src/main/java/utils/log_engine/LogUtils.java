package utils.log_engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

public class LogUtils
{

    /**
     * These three codes mark an entry as HTTP success (1), HTTP failure (0) or not an HTTP call
     * (2). They must stay distinct.
     */
    static final int KEY_HTTP_SUCCESS = 1;
    static final int KEY_HTTP_FAILURE = 0;
    static final int KEY_NON_HTTP = 2;
    static String KEY_LOGS_POSTING_URL = "LOGS_REPORTING_URL";
    static String KEY_CURRENT_CYCLE = "LOGS_CURRENT_CYCLE";
    static int MAX_FILE_SIZE = 5;
    /**
     * 1000 * 30 = 30000 ms.
     */
    static int REPEAT_INTERVAL = 1000 * 30; // 30 seconds
    static int MAX_REPEAT_CYCLE = 2; // 2 repeat cycle
    static boolean printLogs = false; // Enabling or disabling visibility of Android DDMS Logs
    static boolean needLogReporting = true; // Enable logging function
    static boolean extraLogsNeed = false; // Enable extra debug logs (For HTTP success, starts ,etc)

    private static SharedPreferences sharedPreferences;

    // This function will always employ a Singleton Shared Preferences Instance
    static SharedPreferences getSharedPreferences(Context context) {
        // The first caller's context decides which preferences are cached. Contexts passed in
        // later calls are ignored.
        if(sharedPreferences == null){
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return sharedPreferences;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated the same as no network.
        NetworkInfo activeNetwork = cm != null ? cm.getActiveNetworkInfo() : null;
        return activeNetwork != null;
    }
}
