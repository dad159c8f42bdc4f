/*
 * Checks the usage log. Each action is added as one line to `log_reporting.txt` in the app's files
 * directory. Once the file holds `LogUtils.MAX_FILE_SIZE` entries, they are sent to the backend
 * and the file is emptied. Reporting can be turned off with the static `needLogReporting` flag,
 * and without a network the full file is kept rather than sent.
 */
package utils.log_engine;

import com.rennoria.nowtv.AppHarness;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LogReportingTest extends AppHarness {

    /**
     * Counts non-empty lines, which are the stored entries, and gives 0 while the file does not
     * exist.
     */
    private int savedEntries() throws Exception {
        File file = new File(app.getFilesDir(), "log_reporting.txt");
        return file.exists() ? (int) Files.readAllLines(file.toPath()).stream().filter(line -> !line.isEmpty()).count() : 0;
    }

    @Test
    public void usageLog_isKeptInAFile_andReportedOnceFull() throws Exception {
        // Fills the file to one entry short of the limit, so nothing is sent yet.
        for (int i = 1; i < LogUtils.MAX_FILE_SIZE; i++) LogReportingFunctions.BUTTON_CLICK_ACTION(app, "1001", "BUTTON_" + i);
        // Only names with an underscore count.
        LogReportingFunctions.BUTTON_CLICK_ACTION(app, "1001", "SUBSCRIBE");
        assertEquals(LogUtils.MAX_FILE_SIZE - 1, savedEntries());
        assertTrue(backend.usageLogs.isEmpty());

        // The banner click is the entry that reaches the limit. All `MAX_FILE_SIZE` entries reach
        // the backend in the order they were written, and the file is then emptied. The first one
        // carries the type, the value and the id given to the call.
        LogReportingFunctions.BANNER_CLICK_ACTION(app, "1001", "FEED_BANNER", "0", "1", "sms", "36000", "PROMO", "", "img", "title");
        assertTrue(waitFor(() -> backend.usageLogs.size() == LogUtils.MAX_FILE_SIZE));
        assertTrue(waitFor(() -> {
            try {
                return savedEntries() == 0;
            } catch (Exception e) {
                return false;
            }
        }));
        JSONObject first = backend.usageLogs.get(0);
        assertEquals("BUTTON_CLICK", first.getString("type"));
        assertEquals("BUTTON_1", first.getString("value"));
        assertEquals("1001", first.getString("TID"));
        JSONObject banner = backend.usageLogs.get(LogUtils.MAX_FILE_SIZE - 1);
        // The banner's shortcode travels under the key "BS".
        assertEquals("36000", banner.getString("BS"));
    }

    @Test
    public void usageLog_offOrNotReportable_keepsOrDropsEntries() throws Exception {
        // The static flag is restored in `finally` so a failed assertion cannot leave reporting
        // off for the tests that follow.
        LogUtils.needLogReporting = false;
        try {
            LogReportingFunctions.BUTTON_CLICK_ACTION(app, "1001", "BUTTON_1");
            assertEquals(0, savedEntries());
        } finally {
            LogUtils.needLogReporting = true;
        }

        // Without a network the full file waits.
        setOnline(false, android.net.ConnectivityManager.TYPE_MOBILE);
        // One entry past the limit while offline: all `MAX_FILE_SIZE + 1` entries stay in the file
        // and none are sent.
        for (int i = 0; i < LogUtils.MAX_FILE_SIZE + 1; i++) LogReportingFunctions.BUTTON_CLICK_ACTION(app, "1001", "BUTTON_" + i);
        idle(300);
        assertEquals(LogUtils.MAX_FILE_SIZE + 1, savedEntries());
        assertTrue(backend.usageLogs.isEmpty());
    }
}
