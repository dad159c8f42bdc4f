/*
 * Drives the subscription popup from the home header for each telco code stored in preferences.
 * Known codes dial a USSD string, open a WAP page on mobile data, or send an SMS. An unknown code
 * shows a toast. Code "0" takes the in-app purchase path, whose receipt the backend then checks.
 * `subscribeWithTelco` sets `home`, which the tests then use to read the intents that were
 * started.
 */
package utils.helper_classes;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.SmsManager;
import android.widget.TextView;

import com.rennoria.nowtv.AppHarness;
import com.rennoria.nowtv.R;
import com.rennoria.nowtv.activity.WebActivity;
import com.rennoria.nowtv.activity.home.HomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import utils.StaticValues;
import utils.common.AppPreference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SubscriptionPopupTest extends AppHarness {

    private HomeActivity home;

    /**
     * The telco code is written before the popup opens, and the subscribe button is clicked once
     * right away. The returned popup stays open so a test can click it again after changing the
     * network or the backend.
     */
    private Dialog subscribeWithTelco(String telcoCode) {
        home = startHome();
        AppPreference.getAppPreferenceInstance(app).writeTelcoCode(telcoCode);
        home.findViewById(R.id.txtHeaderSubscribe).performClick();
        Dialog popup = shownDialog();
        popup.findViewById(R.id.txt_Subscription_Subscribe).performClick();
        return popup;
    }

    @Test
    public void telcoUssd_dialsTheCodeWithItsHashEncoded() {
        // For this code the popup shows the content text and starts `ACTION_CALL`. The '#' in the
        // USSD string is sent as "%23", because in a URI a bare '#' would begin a fragment.
        Dialog popup = subscribeWithTelco("50213");
        assertEquals("All channels for one monthly price.",
                ((TextView) popup.findViewById(R.id.txt_Subscription_Content)).getText().toString());
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:*123*5%23", call.getDataString());
    }

    @Test
    public void telcoWap_opensTheWapPageOnMobileData_butNotOnWifi() {
        // On wifi the WAP code shows an alert asking for mobile data and starts nothing. After
        // switching to mobile, the same popup opens the backend's WAP page in `WebActivity`.
        setOnline(true, ConnectivityManager.TYPE_WIFI);
        Dialog popup = subscribeWithTelco("50216");
        assertEquals("Please turn off wifi and connect with mobile data then try!", alertMessage(shownDialog()));
        assertNull(shadowOf(home).getNextStartedActivity());

        shownDialog().dismiss();
        setOnline(true, ConnectivityManager.TYPE_MOBILE);
        popup.findViewById(R.id.txt_Subscription_Subscribe).performClick();
        Intent wap = shadowOf(home).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), wap.getComponent().getClassName());
        assertEquals(backend.url() + "page/wap.html", wap.getStringExtra("url"));
    }

    @Test
    public void telcoSms_sendsTheKeywordToTheShortcode() {
        subscribeWithTelco("50219");
        assertEquals("36000", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("ON TV", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
    }

    @Test
    public void unknownTelco_saysTryLater() {
        subscribeWithTelco("99999");
        assertEquals("Please try again later.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void inAppPurchaseBuilds_areRefusedWithoutTheStoresKey() {
        // For app types "2", "4" and "7", with the Malaysia flag false only for "4", the purchase
        // path ends in the try-later toast. No request ever reaches `gp_api.php`. Toasts are reset
        // on each pass so the check sees only that pass's toast.
        for (String appType : new String[]{"2", "4", "7"}) {
            StaticValues.APP_TYPE = appType;
            StaticValues.isMalaysiaVersion = !appType.equals("4");
            ShadowToast.reset();
            subscribeWithTelco("0");
            assertEquals("Please try again later.", ShadowToast.getTextOfLatestToast());
        }
        assertTrue(backend.requests.stream().noneMatch(request -> request.contains("gp_api.php")));
    }

    @Test
    public void receipt_unpaidShowsTheServersMessage_paidSubscribes() {
        // In the demo build the receipt goes to the backend. While the user is unpaid, the
        // server's message is shown and the subscription flag stays false.
        StaticValues.isDemoVersion = true;
        Dialog popup = subscribeWithTelco("0");
        assertTrue(waitFor(() -> shownDialog() != null && shownDialog().findViewById(R.id.txt_CustomAlert_Message) != null));
        assertEquals("The payment could not be verified.", alertMessage(shownDialog()));
        AppPreference preference = AppPreference.getAppPreferenceInstance(app);
        assertFalse(preference.readSubscriptionStatus());

        shownDialog().dismiss();
        // After the backend marks this user paid, a second click closes the popup, stores the
        // subscription flag and the server's ticket id, and shows the success toast. The request
        // is a POST to `gp_api.php` with this user's id.
        backend.markPaid(preference.readRegId());
        popup.findViewById(R.id.txt_Subscription_Subscribe).performClick();
        assertTrue(waitFor(() -> !popup.isShowing()));
        assertTrue(preference.readSubscriptionStatus());
        assertEquals(backend.user(preference.readRegId()).ticket, preference.readTicketId());
        assertEquals("Subscribed successfully!", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.requests.stream().anyMatch(request -> request.startsWith("POST /gp_api.php?user_id=" + preference.readRegId())));
    }

    @Test
    public void offline_saysSo_andCloseDismisses() {
        Dialog popup = subscribeWithTelco("50213");
        // Takes the USSD call intent started by the first click off the queue, so the later null
        // proves the offline click started nothing.
        shadowOf(home).getNextStartedActivity();
        setOnline(false, ConnectivityManager.TYPE_MOBILE);
        popup.findViewById(R.id.txt_Subscription_Subscribe).performClick();
        assertEquals("No internet connection.", alertMessage(shownDialog()));
        assertNull(shadowOf(home).getNextStartedActivity());
        shownDialog().dismiss();
        popup.findViewById(R.id.img_Subscription_Close).performClick();
        assertFalse(popup.isShowing());
    }
}
