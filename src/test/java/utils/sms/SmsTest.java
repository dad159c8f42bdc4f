/*
 * Robolectric tests for the SMS feature, run through AppHarness helpers, each reading its outcome
 * from Robolectric shadows rather than real radio traffic. The first test sends with permission
 * already granted, then fakes the sent and delivered broadcasts and checks the toasts. The second
 * test starts with the permissions denied and requires a refusal, an ask-again dialog and a second
 * request before anything is sent. The third checks that SMSReceiver is declared for incoming SMS
 * and can read one PDU.
 */
package utils.sms;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.SmsManager;

import com.rennoria.nowtv.AppHarness;
import com.rennoria.nowtv.R;
import com.rennoria.nowtv.activity.WebActivity;
import com.rennoria.nowtv.activity.home.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SmsTest extends AppHarness {
    /**
     * Order matters: the second test compares the requested permissions to this array as an
     * ordered list and passes it back as the result's permission names.
     */
    private static final String[] SMS = {Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS};

    @Test
    public void send_withPermission_sendsAndToastsTheResults() {
        grantPermissions(SMS);
        WebActivity activity = Robolectric.buildActivity(WebActivity.class).setup().get();
        new SMSSend(activity).sendSMS("36000", "ON TV");
        assertEquals("36000", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());

        // The result code stands in for the radio's outcome, so whatever SMSSend registers must
        // listen for exactly "SMS_SENT" and "SMS_DELIVERED" and map OK to the sent toast and
        // CANCELED to the not-delivered toast.
        app.sendOrderedBroadcast(new Intent("SMS_SENT"), null, null, null, Activity.RESULT_OK, null, null);
        // Receivers get the broadcast through the main looper, so the test idles before reading
        // the latest toast.
        idle(100);
        assertEquals("SMS has been sent", ShadowToast.getTextOfLatestToast());
        app.sendOrderedBroadcast(new Intent("SMS_DELIVERED"), null, null, null, Activity.RESULT_CANCELED, null, null);
        idle(100);
        assertEquals("SMS not delivered", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void send_withoutPermission_asksForTheSmsGroup_andSendsOnceGranted() {
        HomeActivity home = startHome();
        shadowOf(app).denyPermissions(SMS);
        // The rationale flag puts each permission in the state Android reports after an earlier
        // refusal.
        for (String permission : SMS)
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        new SMSSend(home).sendSMS("36000", "ON TV");
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(Arrays.asList(SMS), Arrays.asList(request.requestedPermissions));
        // All three are refused, so no message may go out and the app must fall back to its
        // ask-again dialog.
        home.onRequestPermissionsResult(request.requestCode, SMS, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());

        Dialog tryAgain = shownDialog();
        assertEquals("SMS permission is needed to subscribe. Ask again?", alertMessage(tryAgain));
        // Accepting the dialog must issue a fresh request for the same three permissions, in the
        // same order.
        click(tryAgain, R.id.txt_CustomAlert_Yes);
        request = shadowOf(home).getLastRequestedPermission();
        assertEquals(Arrays.asList(SMS), Arrays.asList(request.requestedPermissions));
        // Granting before the callback keeps the app's own permission checks in line with the
        // result it is given.
        grantPermissions(SMS);
        // new int[3] holds three zeros, and 0 is PERMISSION_GRANTED, so every permission reads as
        // granted.
        home.onRequestPermissionsResult(request.requestCode, SMS, new int[3]);
        assertEquals("ON TV", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
    }

    @Test
    public void receiver_isRegisteredForIncomingSms_andReadsThem() {
        Intent incoming = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // Only a receiver declared in the manifest is found this way; one registered at run time
        // would fail the check.
        assertTrue(app.getPackageManager().queryBroadcastReceivers(incoming, 0).stream()
                .anyMatch(info -> info.activityInfo.name.equals(SMSReceiver.class.getName())));
        byte[] pdu = hex("07911326040000F0040B911346610089F60000208062917314080CC8F71D14969741F977FD07");
        // Nothing is asserted after this call, so the test only requires onReceive to parse the
        // PDU without throwing.
        new SMSReceiver().onReceive(app, incoming.putExtra("pdus", new Object[]{pdu}).putExtra("format", "3gpp"));
    }

    /**
     * Turns each pair of hex digits into one byte: "1A" gives 26 and "FF" gives 255, which the
     * cast turns into -1. With an odd length the last digit is dropped.
     */
    private static byte[] hex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        return bytes;
    }
}
