/*
 * Tests the three network tasks against the harness backend. `HttpTaskGet`, `HttpTaskGet_Splash`
 * and `HttpTaskPost` each report to their own listener through success, failed and back callbacks.
 * Each event is written into the shared `events` list, with an optional name as a prefix, so the
 * order and the owner of every callback can be checked. A task that is not silent shows a progress
 * dialog, and on failure it shows a try-again alert. "Yes" on that alert repeats the same request
 * and "No" ends in the back callback. A silent task reports failure without any dialog. Request
 * counts taken from the backend show which URL each retry hit.
 */
package utils.httptask;

import android.app.Dialog;
import android.net.ConnectivityManager;

import com.rennoria.nowtv.AppHarness;
import com.rennoria.nowtv.R;
import com.rennoria.nowtv.activity.WebActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import utils.common.AppPreference;
import utils.common.StaticStrings;
import utils.common.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class HttpTaskTest extends AppHarness {
    private WebActivity activity;
    private Utils utils;
    private AppPreference preference;
    private final List<String> events = new ArrayList<>();

    @Before
    public void activity() {
        activity = Robolectric.buildActivity(WebActivity.class).setup().get();
        utils = new Utils(activity);
        preference = AppPreference.getAppPreferenceInstance(activity);
    }

    /**
     * Short form with an empty name, so events read as just "success …", "failed" or "back".
     */
    private HttpTaskGet get(String hittingType, boolean silent) {
        return get(hittingType, silent, "");
    }

    /** A task whose listener marks each event with the given name. */
    private HttpTaskGet get(String hittingType, boolean silent, String name) {
        HttpTaskGet task = new HttpTaskGet(activity, utils, preference, APIS.GET_CATEGORIES, hittingType, silent);
        task.setGetDataListener(new HttpTaskGet.GetDataListener() {
            public void successListener(String result) { events.add(name + "success " + result); }
            public void failedListener() { events.add(name + "failed"); }
            public void backActionListener() { events.add(name + "back"); }
        });
        return task;
    }

    /**
     * Splash tasks always run with the auto hitting type and not silent, so a failure shows the
     * try-again alert.
     */
    private HttpTaskGet_Splash splash(String name) {
        HttpTaskGet_Splash task = new HttpTaskGet_Splash(activity, utils, preference, APIS.GET_CATEGORIES, StaticStrings.auto, false);
        task.setGetDataListener(new HttpTaskGet_Splash.GetDataListenerSplash() {
            public void successListener(String result) { events.add(name + "success " + result); }
            public void failedListener() { events.add(name + "failed"); }
            public void backActionListener() { events.add(name + "back"); }
        });
        return task;
    }

    private HttpTaskPost post(boolean silent, String name) {
        HttpTaskPost task = new HttpTaskPost(activity, utils, preference, APIS.REGISTRATION, StaticStrings.manual, silent);
        task.setPostDataListener(new HttpTaskPost.PostDataListener() {
            public void successListener(String result) { events.add(name + "success " + result); }
            public void failedListener() { events.add(name + "failed"); }
            public void backActionListener() { events.add(name + "back"); }
        });
        return task;
    }

    /** The try-again alert on top, once shown. */
    private Dialog tryAgainAlert() {
        assertTrue(waitFor(() -> shownDialog() != null && shownDialog().findViewById(R.id.txt_CustomAlert_Yes) != null));
        return shownDialog();
    }

    /**
     * Counts recorded requests whose text contains `part`, for example 2 after one failure and one
     * retry of the same URL.
     */
    private long requestsTo(String part) {
        return backend.requests.stream().filter(request -> request.contains(part)).count();
    }

    @Test
    public void get_hasAProgressDialog_andHandsOnValidJson() {
        get(StaticStrings.manual, false).execute(backend.url() + "?message=LANG_DATA&lang_id=ms");
        // The progress dialog is up as soon as `execute` returns, and it is gone once success has
        // been reported.
        assertTrue(shownDialog() instanceof ProgressDialogEx);
        assertTrue(waitFor(() -> events.size() == 1));
        assertTrue(events.get(0).startsWith("success {\"contents\""));
        assertNull(shownDialog());
    }

    @Test
    public void get_invalidJson_offersToTryAgain_orGoesBack() {
        get(StaticStrings.manual, false).execute(backend.url() + "page/not-json.html");
        assertTrue(waitFor(() -> shownDialog() != null && shownDialog().findViewById(R.id.txt_CustomAlert_Yes) != null));
        assertEquals("Something went wrong. Please try again.", alertMessage(shownDialog()));
        click(shownDialog(), R.id.txt_CustomAlert_Yes);
        assertTrue(waitFor(() -> requestsTo("not-json") == 2 && shownDialog() != null && shownDialog().findViewById(R.id.txt_CustomAlert_No) != null));
        click(shownDialog(), R.id.txt_CustomAlert_No);
        assertEquals(List.of("back"), events);
    }

    @Test
    public void get_silentFailure_callsFailedWithoutADialog_andOfflineSaysSo() {
        backend.failing.add("MAIN");
        get(StaticStrings.auto, true).execute(backend.url() + "index.php?message=MAIN");
        assertTrue(waitFor(() -> events.size() == 1));
        assertEquals("failed", events.get(0));
        assertNull(shownDialog());

        setOnline(false, ConnectivityManager.TYPE_MOBILE);
        get(StaticStrings.manual, false).execute(backend.url() + "index.php?message=MAIN");
        assertEquals("No internet connection. Try again?", alertMessage(shownDialog()));
    }

    @Test
    public void get_cancellingTheProgressDialog_dropsTheRequest() throws Exception {
        // A 500 ms delay keeps the request in flight long enough for the progress dialog to be
        // cancelled. The cancel reports "back", and the late answer must add no "success".
        backend.delayMillis = 500;
        get(StaticStrings.auto, false).execute(backend.url() + "?message=LANG_DATA&lang_id=en");
        Dialog progress = shownDialog();
        progress.cancel();
        idle(100);
        // Long enough for the slow answer to arrive.
        Thread.sleep(1000);
        idle(300);
        assertEquals(List.of("back"), events);
    }

    @Test
    public void get_twoTasksAtOnce_eachRetriesItsOwnUrl_andReportsToItsOwnListener() {
        // Only the first task's URL fails. The second succeeds by itself, and retrying the first
        // sends MAIN again while LANG_DATA stays at one request. "No" is reported to the first
        // listener only, which gives exactly two events.
        backend.failing.add("MAIN");
        get(StaticStrings.manual, false, "first ").execute(backend.url() + "index.php?message=MAIN");
        get(StaticStrings.manual, false, "second ").execute(backend.url() + "?message=LANG_DATA&lang_id=ms");
        assertTrue(waitFor(() -> events.size() == 1));
        assertTrue(events.get(0).startsWith("second success {\"contents\""));
        click(tryAgainAlert(), R.id.txt_CustomAlert_Yes);
        assertTrue(waitFor(() -> requestsTo("message=MAIN") == 2));
        click(tryAgainAlert(), R.id.txt_CustomAlert_No);
        assertEquals(1, requestsTo("LANG_DATA"));
        assertEquals("first back", events.get(1));
        assertEquals(2, events.size());

        // The splash's tasks keep their own URLs and listeners too.
        splash("categories ").execute(backend.url() + "index.php?message=MAIN");
        splash("other ").execute(backend.url() + "?message=LANG_DATA&lang_id=en");
        assertTrue(waitFor(() -> events.size() == 3));
        assertTrue(events.get(2).startsWith("other success"));
        click(tryAgainAlert(), R.id.txt_CustomAlert_Yes);
        assertTrue(waitFor(() -> requestsTo("message=MAIN") == 4));
        click(tryAgainAlert(), R.id.txt_CustomAlert_No);
        assertEquals("categories back", events.get(3));
        assertEquals(1, requestsTo("lang_id=en"));
    }

    @Test
    public void post_twoTasksAtOnce_eachRetriesItsOwnRequest_andACancelledOneReportsNothing() throws Exception {
        backend.failing.add("gp_api.php");
        // The first post fails on `gp_api.php`. The second is silent and sends a body that is not
        // JSON to the register endpoint. The server still answers, so it reports success.
        post(false, "first ").execute(backend.url() + "gp_api.php", "{\"user_id\":\"1001\"}");
        post(true, "second ").execute(backend.url() + "api.php?opt=register", "not json");
        assertTrue(waitFor(() -> events.size() == 1));
        assertTrue(events.get(0).startsWith("second success"));
        click(tryAgainAlert(), R.id.txt_CustomAlert_Yes);
        assertTrue(waitFor(() -> requestsTo("gp_api.php") == 2));
        click(tryAgainAlert(), R.id.txt_CustomAlert_No);
        assertEquals(1, requestsTo("register"));
        assertEquals(List.of(events.get(0), "first back"), events);

        backend.failing.clear();
        backend.delayMillis = 500;
        // Cancelling the progress dialog of a slow post must add no event of any kind. The count
        // stays at 2, unlike the GET cancel, which reports "back".
        post(false, "cancelled ").execute(backend.url() + "api.php?opt=register", "{}");
        shownDialog().cancel();
        // Long enough for the slow answer to arrive.
        Thread.sleep(1000);
        idle(300);
        assertEquals(2, events.size());
        assertNull(shownDialog());
    }

    @Test
    public void post_sendsTheFormFieldJson_andReportsTheAnswer() {
        HttpTaskPost post = new HttpTaskPost(activity, utils, preference, APIS.REGISTRATION, StaticStrings.auto, true);
        post.setPostDataListener(new HttpTaskPost.PostDataListener() {
            public void successListener(String result) { events.add("success " + result); }
            public void failedListener() { events.add("failed"); }
            public void backActionListener() { events.add("back"); }
        });
        // The body is sent as it is. The server's answer that the registration could not be read
        // still arrives as success, because it is the answer to a completed request.
        post.execute(backend.url() + "api.php?opt=register", "not json");
        assertTrue(waitFor(() -> events.size() == 1));
        assertEquals("success {\"status\":false,\"msg\":\"Registration could not be read.\"}", events.get(0));

        backend.failing.add("register");
        // The same task object is run a second time. With "register" now failing and the task
        // silent, it reports "failed".
        post.execute(backend.url() + "api.php?opt=register", "{}");
        assertTrue(waitFor(() -> events.size() == 2));
        assertEquals("failed", events.get(1));
    }
}
