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
    /**
     * Runs the banner's action_type and then logs the click.
     */
    public static void bannerClickActions(Context mContext, Utils mUtils, JSONObject bannerDetail) {
        try {
            String bannerImageUrl = bannerDetail.optString("ads_img_url");
            String titleName = bannerDetail.optString("title");
            String categoryId = bannerDetail.optString("cat_id");

            String actionType = bannerDetail.optString("action_type");
            // Only the action that uses "sms" or "redirect" needs it: for the others a missing
            // object gives "" fields. getJSONObject throws when the action's own object is absent,
            // and the catch below then drops the whole click, including the log. Missing string
            // fields become "".
            boolean usesSms = actionType.equals("sms");
            boolean usesRedirect = actionType.equals("redirect") || actionType.equals("web_view");
            JSONObject sms = bannerDetail.has("sms") || usesSms ? bannerDetail.getJSONObject("sms") : new JSONObject();
            JSONObject redirect = bannerDetail.has("redirect") || usesRedirect ? bannerDetail.getJSONObject("redirect") : new JSONObject();
            String shortCode = sms.optString("shortcode");
            String keyword = sms.optString("keyword");
            String landingPageUrl = redirect.optString("landing_page_url");

            int actionCode;
            switch (actionType) {
                case "sms":
                    actionCode = 0;
                    break;
                case "redirect":
                    actionCode = 1;
                    break;
                case "web_view":
                    actionCode = 2;
                    break;
                case "sdk":
                    actionCode = 3;
                    break;
                default:
                    // An unknown action type triggers nothing but is still logged.
                    actionCode = -1;
                    break;
            }
            switch (actionCode) {
                case 0:
                    System.out.println("ShortCode : " + shortCode);
                    System.out.println("KeyWord : " + keyword);
                    SMSSend send = new SMSSend(mContext);
                    send.sendSMS(
                            shortCode,
                            keyword);
                    break;

                case 1:
                    Intent i2 = new Intent(Intent.ACTION_VIEW, Uri.parse(landingPageUrl));
                    mUtils.gotoNextActivity(i2, false);
                    break;

                case 2:
                    Intent i = new Intent(mContext, WebActivity.class);
                    i.putExtra("url", landingPageUrl);
                    mUtils.gotoNextActivity(i, false);
                    break;
                case 3:
                    System.out.println("SDK Option not yet Integrated!");
                    break;
            }

            // Only reached when the action did not throw, so a failed launch is never logged.
            LogReportingFunctions.BANNER_CLICK_ACTION(mContext,
                    AppPreference.getAppPreferenceInstance(mContext).readRegId(),
                    "FEED_BANNER",
                    AppPreference.getAppPreferenceInstance(mContext).readTelcoCode(),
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
