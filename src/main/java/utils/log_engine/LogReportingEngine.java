/*
 * Collects log entries as JSON objects built in two steps (basic values, then optional custom
 * keys) and appends each to a private file when saved. After every save, and whenever the app
 * starts a server request, reportIfFull reads the whole file; with enough entries, a network and a
 * stored URL, it posts them as one JSON array on the application's Volley queue. The isPosting
 * flag allows one post at a time, and a post the server accepts removes exactly the entries it
 * carried. The posting URL is kept in shared preferences rather than a field.
 */
package utils.log_engine;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.rennoria.nowtv.ApplicationClass;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adds each log to a file, one JSON entry a line. Once the file holds LogUtils.MAX_FILE_SIZE
 * entries and a network is available, they are posted to the reporting URL and removed when the
 * server accepts them.
 */
public class LogReportingEngine
{
    /**
     * The shared engine other code reaches through this field; the test harness replaces it before
     * each test.
     */
    public static LogReportingEngine logReportingEngineInstance;

    private static final String LOG_FILE = "log_reporting.txt";
    private Context context;
    private JSONObject currentLog;
    private boolean isPosting;

    public LogReportingEngine(Context context, String logsPostingUrl)
    {
        // Keeps only the application context, so the engine can outlive whichever component
        // created it.
        this.context = context.getApplicationContext();
        // Stored for reportIfFull to read back; an empty URL there means nothing is ever posted.
        LogUtils.getSharedPreferences(this.context).edit().putString(LogUtils.KEY_LOGS_POSTING_URL, logsPostingUrl).apply();
    }

    /**
     * Starts a new pending entry and drops any entry that was built but not saved; context is not
     * used here.
     */
    public LogReportingEngine addLogBasicValues(Context context, String TID, String logType, String value, int key, String extra)
    {
        currentLog = new JSONObject();
        try
        {
            currentLog.put("type", logType);
            currentLog.put("value", value);
            currentLog.put("key", key);
            // A null extra is written as JSON null, so the key is still present in the entry.
            currentLog.put("extra", extra == null ? JSONObject.NULL : extra);
            currentLog.put("time", System.currentTimeMillis());
            currentLog.put("TID", TID);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return this;
    }

    public LogReportingEngine addLogCustomValue(String key, String value)
    {
        try
        {
            // Ignored when no entry is pending, for example after saveLog has already written and
            // cleared it.
            if (currentLog != null) currentLog.put(key, value);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return this;
    }

    public synchronized void saveLog(Context context)
    {
        // Nothing is written while LogUtils.needLogReporting is off or no entry is pending, and no
        // report is tried.
        if (!LogUtils.needLogReporting || currentLog == null) return;
        // Opened in append mode, one entry per line, which readLogs relies on.
        try (FileWriter writer = new FileWriter(logFile(), true))
        {
            writer.write(currentLog.toString() + "\n");
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        // Cleared so that a second saveLog without a new addLogBasicValues writes nothing.
        currentLog = null;
        reportIfFull();
    }

    /**
     * Lets request activity elsewhere in the app trigger a report of an already full file without
     * a new entry.
     */
    public void startedToRequestServer()
    {
        reportIfFull();
    }

    private File logFile()
    {
        return new File(context.getFilesDir(), LOG_FILE);
    }

    /**
     * Returns the file's non-blank lines in order, or an empty list when the file does not exist
     * yet.
     */
    private synchronized List<String> readLogs()
    {
        List<String> logs = new ArrayList<>();
        if (!logFile().exists()) return logs;
        try (BufferedReader reader = new BufferedReader(new FileReader(logFile())))
        {
            String line;
            while ((line = reader.readLine()) != null)
                if (line.trim().length() > 0) logs.add(line);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return logs;
    }

    /**
     * The posted entries are the first ones in the file, so only those are removed; entries saved
     * while the post was under way stay for the next report.
     */
    private synchronized void removeLogs(int count)
    {
        List<String> logs = readLogs();
        try (FileWriter writer = new FileWriter(logFile(), false))
        {
            for (int i = Math.min(count, logs.size()); i < logs.size(); i++)
                writer.write(logs.get(i) + "\n");
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private synchronized void reportIfFull()
    {
        final List<String> logs = readLogs();
        // Reads the file first so the size test sees entries from every save; a post already in
        // flight stops a second one.
        if (isPosting || logs.size() < LogUtils.MAX_FILE_SIZE || !LogUtils.isNetworkAvailable(context)) return;
        String url = LogUtils.getSharedPreferences(context).getString(LogUtils.KEY_LOGS_POSTING_URL, "");
        if (url.length() == 0 || ApplicationClass.getInstance() == null) return;

        final JSONArray entries = new JSONArray();
        try
        {
            for (String log : logs) entries.put(new JSONObject(log));
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        // Set before the request is queued; both listeners clear it, so the next report can start
        // once the reply or error arrives.
        isPosting = true;
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response)
            {
                isPosting = false;
                try
                {
                    // Only a JSON reply whose status field is true removes entries; any other
                    // reply, or one that is not JSON, leaves the file for the next report.
                    if (new JSONObject(response).optBoolean("status")) removeLogs(logs.size());
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // On a network or server error the file is kept unchanged and the next save or
                // request tries again.
                isPosting = false;
            }
        }) {
            @Override
            protected Map<String, String> getParams()
            {
                // Sent as one form field named "json", as HttpTaskPost sends its posts.
                Map<String, String> params = new HashMap<>();
                // Volley form-encodes this map into the POST body.
                params.put("json", entries.toString());
                return params;
            }
        };
        ApplicationClass.getInstance().requestQueue.add(request);
    }
}
