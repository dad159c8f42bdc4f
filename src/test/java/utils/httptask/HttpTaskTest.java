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

    private HttpTaskGet get(String hittingType, boolean silent) {
        HttpTaskGet task = new HttpTaskGet(activity, utils, preference, APIS.GET_CATEGORIES, hittingType, silent);
        task.setGetDataListener(new HttpTaskGet.GetDataListener() {
            public void successListener(String result) { events.add("success " + result); }
            public void failedListener() { events.add("failed"); }
            public void backActionListener() { events.add("back"); }
        });
        return task;
    }

    private long requestsTo(String part) {
        return backend.requests.stream().filter(request -> request.contains(part)).count();
    }

    @Test
    public void get_hasAProgressDialog_andHandsOnValidJson() {
        get(StaticStrings.manual, false).execute(backend.url() + "?message=LANG_DATA&lang_id=ms");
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
    public void post_sendsTheFormFieldJson_andReportsTheAnswer() {
        HttpTaskPost post = new HttpTaskPost(activity, utils, preference, APIS.REGISTRATION, StaticStrings.auto, true);
        post.setPostDataListener(new HttpTaskPost.PostDataListener() {
            public void successListener(String result) { events.add("success " + result); }
            public void failedListener() { events.add("failed"); }
            public void backActionListener() { events.add("back"); }
        });
        post.execute(backend.url() + "api.php?opt=register", "not json");
        assertTrue(waitFor(() -> events.size() == 1));
        assertEquals("success {\"status\":false,\"msg\":\"Registration could not be read.\"}", events.get(0));

        backend.failing.add("register");
        post.execute(backend.url() + "api.php?opt=register", "{}");
        assertTrue(waitFor(() -> events.size() == 2));
        assertEquals("failed", events.get(1));
    }
}
