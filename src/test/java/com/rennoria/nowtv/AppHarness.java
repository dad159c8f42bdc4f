/*
 * Base class for the app's tests and for Launch: it starts one local Backend per process, points
 * StaticValues and the log URL at it, and before each test resets the backend, the static flags,
 * cached singletons and the device's signature, purchases, SMS and overlay state. Tests then grant
 * permissions and set the network through the shadows, and drive the app with idle or waitFor,
 * which run the main looper while real time passes for the backend and request threads. The
 * remaining helpers read what the user would see: the last started activity, the showing dialog,
 * visible texts, the snackbar, and the home feed. After each test the request queue is stopped.
 */
package com.rennoria.nowtv;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.support.v4.app.Fragment;

import com.rennoria.nowtv.activity.home.HomeActivity;
import com.rennoria.nowtv.activity.splash.SplashActivity;
import com.rennoria.nowtv.fragment.home.HomeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;
import utils.StaticValues;
import utils.common.AppPreference;
import utils.common.StaticStrings;
import utils.httptask.HttpFunctions;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the app's tests and its start: the backend stand-in on a local port with
 * StaticValues pointed at it, the device's permissions and network, and the main looper run as
 * time passes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    /**
     * Static so one backend serves every test class in the process; only reset between tests.
     */
    protected static Backend backend;
    protected Application app;

    public static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS};

    @BeforeClass
    public static void startBackend() throws Exception {
        // Started on the first test class only; the URLs are set again each time because tests may
        // change StaticValues.
        if (backend == null) backend = Backend.start();
        StaticValues.BASE_URL = backend.url();
        StaticValues.GP_URL = backend.url();
        // Built from GP_URL, so it always points at the backend's log endpoint.
        HttpFunctions.logReportingUrl = StaticValues.GP_URL + "activity_log.php";
    }

    @Before
    public void resetHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Clears the backend's recorded requests and switches such as failing and latestVersion.
        backend.reset();
        // Startup defaults: APP_TYPE "1", no demo build, ULTRON on and the MSISDN check off; a
        // test changes them after this runs.
        StaticValues.APP_TYPE = "1";
        StaticValues.isMalaysiaVersion = true;
        StaticValues.isDemoVersion = false;
        StaticValues.needULTRON = true;
        StaticStrings.needMSISDNCheck = false;
        // Statics that a real process keeps for its one application; each test has its own.
        clearStatic("utils.common.AppPreference", "appPreference");
        clearStatic("utils.log_engine.LogUtils", "sharedPreferences");
        clearStatic("utils.helper_classes.SingleClickListener", "lastClickMillis");
        clearStatic("utils.httptask.HttpTaskUtils", "dialog_Get");
        clearStatic("utils.httptask.HttpTaskUtils", "dialog_Post");
        // Purchases live in a static store, so one test's purchases would otherwise be seen by the
        // next.
        com.android.billingclient.api.BillingClient.clearPurchasesForTest();
        shadowOf(android.telephony.SmsManager.getDefault()).clearLastSentTextMessageParams();
        // Overlay permission is granted by default so that screens that check it go on.
        ShadowSettings.setCanDrawOverlays(true);
        // An installed app is always signed.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("3082010a0282010100c0ffee")};
        // The application made its log engine before the cached preferences were cleared above.
        utils.log_engine.LogReportingEngine.logReportingEngineInstance =
                new utils.log_engine.LogReportingEngine(app, HttpFunctions.logReportingUrl);
    }

    @After
    public void stopRequests() {
        // Stops the application's Volley queue so requests still pending cannot answer into the
        // next test.
        ApplicationClass.getInstance().requestQueue.stop();
    }

    /**
     * Resets a private static field by reflection: long fields become -1000000, all others null.
     */
    private static void clearStatic(String className, String fieldName) throws Exception {
        Field field = Class.forName(className).getDeclaredField(fieldName);
        // The fields are private, so access has to be opened before set.
        field.setAccessible(true);
        // The host's clock starts near zero where a device's has run since boot: no click came before.
        field.set(null, field.getType() == long.class ? (Object) (-1000000L) : null);
    }

    public static void grantPermissions(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /**
     * Online installs a connected network of the given ConnectivityManager type; offline leaves no
     * active network at all.
     */
    public static void setOnline(boolean online, int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Runs the main looper, advancing its clock, for about the given time. */
    public static void idle(long millis) {
        // Each round advances the looper clock 50 ms and sleeps 5 ms of real time for other
        // threads, so idle(3000) is 60 rounds and about 300 ms of wall time.
        for (long passed = 0; passed < millis; passed += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(5);
        }
    }

    /** Runs the main looper until the condition holds; false after ten seconds. */
    public static boolean waitFor(BooleanSupplier condition) {
        // The deadline is real time, not looper time, so a condition that never holds costs ten
        // seconds however many rounds pass.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Checked after each 50 ms step, so callbacks posted by the backend's replies have had
            // a chance to run.
            if (condition.getAsBoolean()) return true;
            sleep(10);
        }
        return false;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller's thread can still see it.
            Thread.currentThread().interrupt();
        }
    }

    /** The activity that the given one started last, created and shown as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the intent, so a second call with the same source
        // returns the next one or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null || !intent.getComponent().getClassName().equals(type.getName()))
            return null;
        // setup runs create, start, resume and shows the window, with the intent the app actually
        // built.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The dialog shown last of those still showing. */
    public static Dialog shownDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Searched from the newest dialog back, so a dismissed later dialog does not hide an
        // earlier one still on screen.
        for (int i = dialogs.size() - 1; i >= 0; i--)
            if (dialogs.get(i).isShowing()) return dialogs.get(i);
        return null;
    }

    /** The texts a person sees in the view, in layout order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is INVISIBLE or GONE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
    }

    /** A returning user's start (policy accepted, permissions granted) through to the home feed. */
    protected HomeActivity startHome() {
        // The stored PRIVACY_READ flag skips the privacy popup, as in StartupTest.
        app.getSharedPreferences("MyPreferences", 0).edit().putString("PRIVACY_READ", "done").commit();
        grantPermissions(PERMISSIONS);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash's start is asynchronous (backend requests), so peek waits without consuming
        // the intent that follow needs.
        if (!waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null))
            throw new AssertionError("the splash did not open home");
        HomeActivity home = follow(splash, HomeActivity.class);
        if (!waitFor(() -> homeFeedShown(home)))
            throw new AssertionError("the home feed did not load");
        return home;
    }

    /** The user has an active subscription, as registration would have stored it. */
    protected void subscribe() {
        AppPreference preference = AppPreference.getAppPreferenceInstance(app);
        // The backend records the subscription for the stored registration id and returns the
        // ticket id.
        preference.writeTicketId(backend.subscribe(preference.readRegId()));
        preference.writeSubscriptionStatus(true);
    }

    public static Fragment currentFragment(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
    }

    /** True once the home fragment shows its feed: the loading hint is gone. */
    private static boolean homeFeedShown(HomeActivity home) {
        Fragment fragment = currentFragment(home);
        // Null, and so false, until the current fragment is a HomeFragment with its view made.
        View hint = fragment instanceof HomeFragment && fragment.getView() != null ? fragment.getView().findViewById(R.id.txt_HomeFrag_Hint) : null;
        return hint != null && hint.getVisibility() == View.GONE;
    }

    /** The text of the no-network snackbar when it shows, else null. */
    public static String snackbarText(HomeActivity home) {
        View text = home.coordinatorLayout.findViewById(R.id.snackbar_text);
        // Null also when the view exists but is hidden, as after the snackbar is dismissed.
        return text != null && text.isShown() ? ((TextView) text).getText().toString() : null;
    }

    public static void click(Dialog dialog, int id) {
        // Throws if the dialog has no view with that id.
        dialog.findViewById(id).performClick();
    }

    public static String alertMessage(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.txt_CustomAlert_Message)).getText().toString();
    }

    /** The user pulls the list down to refresh it. */
    public static void pullToRefresh(android.support.v4.widget.SwipeRefreshLayout swipeRefreshLayout) throws Exception {
        // Reads the private listener field and calls it directly, as a finished swipe gesture
        // would.
        Field listener = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Set first so the layout is refreshing when the app's listener runs, as after a real
        // pull.
        swipeRefreshLayout.setRefreshing(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(swipeRefreshLayout)).onRefresh();
    }

    /** Lays the view out on a 1080-pixel wide screen at its full height, as scrolling through it would. */
    public static <T extends View> T layOut(T view) {
        // UNSPECIFIED height lets the view measure its whole content, so rows beyond one screen
        // are laid out too.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
        return view;
    }
}
