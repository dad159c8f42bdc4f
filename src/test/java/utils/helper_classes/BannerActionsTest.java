/*
 * Runs `BannerActions.bannerClickActions` for each banner `action_type` and checks what it starts.
 * "sms" sends an SMS, "redirect" opens an `ACTION_VIEW` intent, "web_view" opens `WebActivity`,
 * and "sdk" starts nothing. Every banner is built with both the "sms" and the "redirect" objects.
 * The later cases remove one of them to show that each action reads only its own object.
 */
package utils.helper_classes;

import android.content.Intent;
import android.telephony.SmsManager;

import com.rennoria.nowtv.AppHarness;
import com.rennoria.nowtv.activity.WebActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import utils.common.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class BannerActionsTest extends AppHarness {

    /**
     * The "sms" object carries the shortcode and keyword. The "redirect" object's landing page URL
     * is used by both the "redirect" and the "web_view" actions.
     */
    private static JSONObject banner(String actionType) throws Exception {
        return new JSONObject().put("action_type", actionType).put("ads_img_url", "http://127.0.0.1/img/a.png")
                .put("sms", new JSONObject().put("shortcode", "36000").put("keyword", "PROMO"))
                .put("redirect", new JSONObject().put("landing_page_url", "http://127.0.0.1/page/promo.html"));
    }

    @Test
    public void eachActionType_runsItsAction() throws Exception {
        // Permissions are granted first so that the SMS action can actually send under
        // Robolectric.
        grantPermissions(PERMISSIONS);
        WebActivity activity = Robolectric.buildActivity(WebActivity.class).setup().get();
        Utils utils = new Utils(activity);

        BannerActions.bannerClickActions(activity, utils, banner("sms"));
        assertEquals("PROMO", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());

        BannerActions.bannerClickActions(activity, utils, banner("redirect"));
        Intent redirect = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, redirect.getAction());
        assertEquals("http://127.0.0.1/page/promo.html", redirect.getDataString());

        // "web_view" passes the same landing page URL as a "url" extra to `WebActivity` instead of
        // handing it to an outside viewer.
        BannerActions.bannerClickActions(activity, utils, banner("web_view"));
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/page/promo.html", web.getStringExtra("url"));

        // An action runs without the object that only another action uses.
        JSONObject withoutSms = banner("web_view");
        withoutSms.remove("sms");
        BannerActions.bannerClickActions(activity, utils, withoutSms);
        assertEquals("http://127.0.0.1/page/promo.html", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
        // Clears the last sent SMS so that the check below can only pass if the SMS without a
        // redirect object really sent again.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        JSONObject smsWithoutRedirect = banner("sms");
        smsWithoutRedirect.remove("redirect");
        BannerActions.bannerClickActions(activity, utils, smsWithoutRedirect);
        assertEquals("PROMO", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());

        // Neither an "sdk" banner nor a "web_view" banner with no redirect object starts an
        // activity. One null from `getNextStartedActivity` covers both, because the earlier
        // intents were already taken off the queue.
        BannerActions.bannerClickActions(activity, utils, banner("sdk"));
        JSONObject withoutRedirect = banner("web_view");
        withoutRedirect.remove("redirect");
        BannerActions.bannerClickActions(activity, utils, withoutRedirect);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
