/*
 * Turns a click on a feed banner into an action and then logs it. The banner JSON's action_type
 * picks the branch. "sms" sends the sms object's keyword to its shortcode, "redirect" opens the
 * redirect object's landing_page_url through an ACTION_VIEW intent, and "web_view" passes the same
 * URL to WebActivity. "sdk" and any other value do nothing. Every path that reaches the end
 * reports the click with the fields it read, any of which may be empty.
 */
package utils.helper_classes;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.rennoria.nowtv.activity.WebActivity;

import org.json.JSONObject;

import utils.common.AppPreference;
import utils.common.Utils;
import utils.log_engine.LogReportingFunctions;
import utils.sms.SMSSend;

public class BannerActions {
    public static void bannerClickActions(Context context, Utils utils, JSONObject bannerDetail) {
        try {
            String bannerImageUrl = bannerDetail.optString("ads_img_url");
            String titleName = bannerDetail.optString("title");
            String categoryId = bannerDetail.optString("cat_id");

            // optString gives "" when the key is missing, which falls through to the default
            // branch and is still logged.
            String actionType = bannerDetail.optString("action_type");
            // Only the action that uses "sms" or "redirect" needs it: for the others a missing
            // object gives "" fields. getJSONObject throws when the action's own object is absent,
            // and the catch below then drops the whole click, including the log. Missing string
            // fields become "".
            boolean usesSms = actionType.equals("sms");
            // web_view counts here because it also reads its URL from the redirect object.
            boolean usesRedirect = actionType.equals("redirect") || actionType.equals("web_view");
            // has() alone also leads to getJSONObject, so an "sms" or "redirect" key holding
            // anything other than an object throws for every action type.
            JSONObject sms = bannerDetail.has("sms") || usesSms ? bannerDetail.getJSONObject("sms") : new JSONObject();
            JSONObject redirect = bannerDetail.has("redirect") || usesRedirect ? bannerDetail.getJSONObject("redirect") : new JSONObject();
            String shortCode = sms.optString("shortcode");
            String keyword = sms.optString("keyword");
            String landingPageUrl = redirect.optString("landing_page_url");

            switch (actionType) {
                case "sms":
                    System.out.println("ShortCode : " + shortCode);
                    System.out.println("KeyWord : " + keyword);
                    SMSSend send = new SMSSend(context);
                    send.sendSMS(
                            shortCode,
                            keyword);
                    break;

                case "redirect":
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(landingPageUrl));
                    utils.gotoNextActivity(browserIntent, false);
                    break;

                case "web_view":
                    Intent webViewIntent = new Intent(context, WebActivity.class);
                    webViewIntent.putExtra("url", landingPageUrl);
                    utils.gotoNextActivity(webViewIntent, false);
                    break;
                case "sdk":
                    System.out.println("SDK Option not yet Integrated!");
                    break;
                default:
                    break;
            }

            // Runs after whichever branch was taken, including sdk and unknown types. It passes
            // whatever sms and redirect fields were present, even for actions that do not use
            // them.
            LogReportingFunctions.BANNER_CLICK_ACTION(context,
                    AppPreference.getAppPreferenceInstance(context).readRegId(),
                    "FEED_BANNER",
                    AppPreference.getAppPreferenceInstance(context).readTelcoCode(),
                    categoryId,
                    actionType,
                    shortCode,
                    keyword,
                    landingPageUrl,
                    bannerImageUrl,
                    titleName);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
