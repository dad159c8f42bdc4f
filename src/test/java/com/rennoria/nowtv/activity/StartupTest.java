/*
 * Drives SplashActivity's startup against the Backend: permission requests and the dialogs after a
 * denial, the privacy-policy popup, the offline alert, version-update prompts, and registration
 * and category loading with and without a local cache, ending with the per-language static
 * strings. Each test sets the backend's switches (latestVersion, failing, registrationRefusal,
 * closeAfterNo) and the stored preferences before launching, answers dialogs by clicking their
 * buttons, then checks the started intent, whether the splash is finishing, what was stored and
 * which requests reached the backend. AppHarness resets all of this before every test.
 */
package com.rennoria.nowtv.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.rennoria.nowtv.AppHarness;
import com.rennoria.nowtv.R;
import com.rennoria.nowtv.activity.home.HomeActivity;
import com.rennoria.nowtv.activity.splash.SplashActivity;
import com.zing.Ultron.ZPush;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.Robolectric;

import utils.StaticValues;
import utils.common.AppPreference;
import utils.db_functions.LocalDB;
import utils.httptask.HttpFunctions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartupTest extends AppHarness {

    private SplashActivity launchSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 300 ms of looper time lets the splash show its first dialog or permission request before
        // the test looks.
        idle(300);
        return splash;
    }

    /**
     * The continue button starts disabled; the test fires the page-finished callback by hand with
     * the last loaded URL, then ticks the box and clicks continue.
     */
    private static void acceptPolicy(Dialog policy) {
        WebView webView = policy.findViewById(R.id.webView_Policy);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        ((CheckBox) policy.findViewById(R.id.checkBox_Policy)).setChecked(true);
        policy.findViewById(R.id.txt_Policy_Continue).performClick();
    }

    @Test
    public void firstStart_acceptsPolicy_registers_storesCategories_andOpensHome() throws Exception {
        grantPermissions(PERMISSIONS);
        SplashActivity splash = launchSplash();
        // The version label shows the app's own version, which registration also sends (checked
        // below).
        assertEquals("Version : 1.0", ((TextView) splash.findViewById(R.id.txt_SplashPage_AppVersion)).getText().toString());

        Dialog policy = shownDialog();
        assertNotNull(policy);
        TextView txtContinue = policy.findViewById(R.id.txt_Policy_Continue);
        assertFalse(txtContinue.isEnabled());
        acceptPolicy(policy);

        assertTrue(waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        AppPreference preference = AppPreference.getAppPreferenceInstance(app);
        // "1001" is the registration id the backend hands out; the categories from the MAIN
        // request are cached in LocalDB.
        assertEquals("1001", preference.readRegId());
        assertTrue(preference.readGT1stHit());
        assertEquals("1.0", backend.lastRegistration.getString("app_version"));
        LocalDB localDB = new LocalDB(app).open();
        assertTrue(localDB.getCategoriesByLangId("en").contains("\"list\""));
        localDB.close();
        // Startup also points the push client at the ULTRON registration URL and logs the key
        // hash.
        assertEquals(HttpFunctions.ultronRegUrl, ZPush.getInstance(app).registrationUrl);
        assertTrue(ShadowLog.getLogsForTag("KeyHash:").size() > 0);
        // With needMSISDNCheck off, the version check leads straight to registration.
        assertEquals(3, backend.requests.size());
        assertTrue(backend.requests.get(0).contains("message=LATEST_VERSION"));
        assertTrue(backend.requests.get(1).contains("api.php?opt=register"));
        assertTrue(backend.requests.get(2).contains("message=MAIN"));
    }

    /**
     * Fails the test if no activity starts within waitFor's ten seconds; the intent is consumed.
     */
    private Intent waitForStartedActivity(SplashActivity splash) {
        assertTrue(waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null));
        return shadowOf(splash).getNextStartedActivity();
    }

    private void denyPermissions(SplashActivity splash) {
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
    }

    @Test
    public void deniedPermissions_yesAsksAgain_noLeaves() {
        // With a rationale to show, a denial leads to the ask-again dialog rather than the
        // settings dialog of the next test.
        for (String permission : PERMISSIONS)
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        SplashActivity splash = launchSplash();
        ShadowActivity.PermissionsRequest first = shadowOf(splash).getLastRequestedPermission();
        splash.onRequestPermissionsResult(first.requestCode, first.requestedPermissions, filled(first.requestedPermissions.length, PackageManager.PERMISSION_DENIED));
        Dialog tryAgain = shownDialog();
        assertEquals("The app needs these permissions to run. Ask again?", alertMessage(tryAgain));

        click(tryAgain, R.id.txt_CustomAlert_Yes);
        // A new request object shows the app asked again.
        assertNotSame(first, shadowOf(splash).getLastRequestedPermission());
        assertFalse(tryAgain.isShowing());

        denyPermissions(splash);
        click(shownDialog(), R.id.txt_CustomAlert_No);
        assertTrue(splash.isFinishing());
        // No request reaches the backend before permissions are settled.
        assertTrue(backend.requests.isEmpty());
    }

    private static int[] filled(int length, int value) {
        int[] results = new int[length];
        java.util.Arrays.fill(results, value);
        return results;
    }

    @Test
    public void neverAskAgain_secondDialogOpensTheAppSettingsPage() {
        // No rationale is set, so a full denial is treated as permanent and the settings dialog
        // follows.
        SplashActivity splash = launchSplash();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                filled(request.requestedPermissions.length, PackageManager.PERMISSION_DENIED));

        Dialog settings = shownDialog();
        assertEquals("Permissions were denied permanently. Please allow them in the app settings.", alertMessage(settings));
        click(settings, R.id.txt_CustomAlert_OK);
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // The settings page is opened for this package through a package: URI.
        assertEquals("package:" + app.getPackageName(), intent.getData().toString());
    }

    @Test
    public void privacyPolicy_needsTheCheckbox_andOfflineClosesTheSplash() {
        grantPermissions(PERMISSIONS);
        SplashActivity splash = launchSplash();
        Dialog policy = shownDialog();
        WebView webView = policy.findViewById(R.id.webView_Policy);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        // Continue without the checkbox only shows a toast; the popup stays and no request is
        // sent.
        policy.findViewById(R.id.txt_Policy_Continue).performClick();
        assertEquals("Please accept the privacy policy to continue.", ShadowToast.getTextOfLatestToast());
        assertTrue(policy.isShowing());
        assertTrue(backend.requests.isEmpty());
        // The stored flag skips the popup on the next start.
        acceptPolicy(policy);
        assertEquals("done", app.getSharedPreferences("MyPreferences", 0).getString("PRIVACY_READ", ""));

        // With the stored flag cleared and no active network, the offline alert comes up, and OK
        // closes the splash.
        app.getSharedPreferences("MyPreferences", 0).edit().clear().commit();
        setOnline(false, ConnectivityManager.TYPE_WIFI);
        SplashActivity offline = launchSplash();
        Dialog alert = shownDialog();
        assertEquals("No internet connection. Try again?", alertMessage(alert));
        click(alert, R.id.txt_CustomAlert_OK);
        assertTrue(offline.isFinishing());
    }

    @Test
    public void versionUpdate_yesOpensTheUpdateLink_noGoesOnOrCloses() {
        // "2.0" is above the app's "1.0", so the version check offers an update.
        backend.latestVersion = "2.0";
        grantPermissions(PERMISSIONS);
        SplashActivity splash = launchSplash();
        acceptPolicy(shownDialog());
        // Waits for a dialog with a heading, which the policy popup does not have.
        assertTrue(waitFor(() -> shownDialog() != null && shownDialog().findViewById(R.id.txt_CustomAlert_Heading) != null));
        Dialog update = shownDialog();
        assertEquals("Update available", ((TextView) update.findViewById(R.id.txt_CustomAlert_Heading)).getText().toString());

        click(update, R.id.txt_CustomAlert_Yes);
        Intent link = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // For APP_TYPE "1" the update link is a page on the backend.
        assertEquals(backend.url() + "page/update.html", link.getDataString());

        // No without close_after_no: startup goes on to registration and home.
        click(update, R.id.txt_CustomAlert_No);
        assertEquals(HomeActivity.class.getName(), waitForStartedActivity(splash).getComponent().getClassName());
    }

    @Test
    public void versionUpdate_storeBuildOpensTheStore_andCloseAfterNoCloses() {
        // "1.0.1" also counts as newer; APP_TYPE "2" makes Yes open the store page for this
        // package.
        backend.latestVersion = "1.0.1";
        backend.closeAfterNo = true;
        StaticValues.APP_TYPE = "2";
        app.getSharedPreferences("MyPreferences", 0).edit().putString("PRIVACY_READ", "done").commit();
        grantPermissions(PERMISSIONS);
        SplashActivity splash = launchSplash();
        assertTrue(waitFor(() -> shownDialog() != null));
        Dialog update = shownDialog();
        click(update, R.id.txt_CustomAlert_Yes);
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(splash).getNextStartedActivity().getDataString());

        click(update, R.id.txt_CustomAlert_No);
        // With close_after_no set, No closes the splash, and only the version request was ever
        // sent.
        assertTrue(splash.isFinishing());
        assertEquals(1, backend.requests.size());
    }

    /**
     * Stores the accepted policy and grants permissions, so the splash goes straight to its
     * requests.
     */
    private SplashActivity launchAccepted() {
        app.getSharedPreferences("MyPreferences", 0).edit().putString("PRIVACY_READ", "done").commit();
        grantPermissions(PERMISSIONS);
        return launchSplash();
    }

    @Test
    public void refusedRegistration_showsTheServersMessage_andOkLeaves() {
        backend.registrationRefusal = "This device is blocked.";
        SplashActivity splash = launchAccepted();
        assertTrue(waitFor(() -> shownDialog() != null));
        assertEquals("This device is blocked.", alertMessage(shownDialog()));
        click(shownDialog(), R.id.txt_CustomAlert_OK);
        assertTrue(splash.isFinishing());
        // A refused registration stores no id, leaving the preference at an empty string.
        assertEquals("", AppPreference.getAppPreferenceInstance(app).readRegId());
    }

    @Test
    public void failedRegistration_withoutCache_triesAgainOrCloses() {
        backend.failing.add("register");
        SplashActivity closed = launchAccepted();
        assertTrue(waitFor(() -> shownDialog() != null));
        assertEquals("Something went wrong. Please try again.", alertMessage(shownDialog()));
        click(shownDialog(), R.id.txt_CustomAlert_No);
        assertTrue(closed.isFinishing());

        // The second launch reuses the stored policy flag and permissions; clearing failing before
        // Yes lets the retried registration succeed.
        SplashActivity splash = launchSplash();
        assertTrue(waitFor(() -> shownDialog() != null && shownDialog().isShowing()));
        backend.failing.clear();
        click(shownDialog(), R.id.txt_CustomAlert_Yes);
        assertEquals(HomeActivity.class.getName(), waitForStartedActivity(splash).getComponent().getClassName());
    }

    @Test
    public void failedRegistration_withCachedCategories_goesHome() {
        LocalDB localDB = new LocalDB(app).open();
        // With categories already cached, a failed registration still leads home.
        localDB.insertingCategories("en", "{\"list\":[]}");
        localDB.close();
        backend.failing.add("register");
        SplashActivity splash = launchAccepted();
        assertEquals(HomeActivity.class.getName(), waitForStartedActivity(splash).getComponent().getClassName());
    }

    @Test
    public void failedCategories_useTheCacheOrCloseWithAToast() {
        // A failing MAIN request with no cache: No shows a toast and closes the splash.
        backend.failing.add("MAIN");
        SplashActivity splash = launchAccepted();
        assertTrue(waitFor(() -> shownDialog() != null));
        click(shownDialog(), R.id.txt_CustomAlert_No);
        assertEquals("Please try again later.", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());

        LocalDB localDB = new LocalDB(app).open();
        localDB.insertingCategories("en", "{\"list\":[]}");
        localDB.close();
        // The same failure with cached categories: No goes on to home.
        SplashActivity cached = launchSplash();
        assertTrue(waitFor(() -> shownDialog() != null));
        click(shownDialog(), R.id.txt_CustomAlert_No);
        assertEquals(HomeActivity.class.getName(), waitForStartedActivity(cached).getComponent().getClassName());
    }

    @Test
    public void staticStrings_comeFromContentsPerLanguage_andFallBackToTheKey() {
        SplashActivity splash = launchAccepted();
        AppPreference preference = AppPreference.getAppPreferenceInstance(app);
        // The static contents fetched at startup are kept both in preferences and in LocalDB for
        // "en".
        assertTrue(preference.readStaticContents().contains("\"Version\": \"Version\""));
        LocalDB localDB = new LocalDB(app).open();
        assertEquals(preference.readStaticContents(), localDB.getStaticContentsByLangId("en"));
        localDB.close();
        assertEquals("View All", splash.getStaticString(R.string.key_ViewAll));
        // The backend offers two languages.
        assertEquals(2, splash.getLanguages(new utils.common.Utils(splash)).length());

        // Replaces the stored contents; a new splash, only created, reads its strings from them.
        preference.writeStaticContents("{\"contents\":{\"ViewAll\":\"Lihat Semua\"}}");
        SplashActivity next = Robolectric.buildActivity(SplashActivity.class).create().get();
        assertEquals("Lihat Semua", next.getStaticString(R.string.key_ViewAll));
        // A key missing from the contents falls back to the key's own name.
        assertEquals("NoNet", next.getStaticString(R.string.key_NoNet));
    }
}
