/*
 * Build-wide settings kept in public static fields, plus inAppPurchase, which starts a
 * subscription purchase for one SKU through ZBilling. Its listener acts only in
 * onPurchasesUpdated. A successful purchase is handed to the SubscriptionPopup as its JSON, and
 * anything else is shown to the user as a toast. If ZBilling throws ActivityContextNotFound, the
 * user sees a try-later message instead.
 */
package utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.rennoria.nowtv.R;
import com.rennoria.nowtv.activity.BaseActivity;

import java.util.List;

import utils.common.AppPreference;
import utils.common.Utils;
import utils.helper_classes.SubscriptionPopup;
import utils.in_app_billing.ActivityContextNotFound;
import utils.in_app_billing.BillingUpdatesListener;
import utils.in_app_billing.ZBilling;

public class StaticValues
{
    /**
     * Non-final, like StaticStrings, so a run or test can point them elsewhere. The backend here
     * is this machine's.
     */
    public static String BASE_URL = "http://127.0.0.1:8080/";
    /**
     * Copies BASE_URL's value when the class is initialised, so changing BASE_URL later leaves
     * GP_URL as it was.
     */
    public static String GP_URL = BASE_URL;

    public static String AD_VENDOR_ID = "1";
    // "1" is the Malaysian telco build.
    public static String APP_TYPE = "1";
    public static boolean isMalaysiaVersion = true;
    public static boolean isDemoVersion = false;
    public static boolean needULTRON = true;

    public static String appNameForULTRON = "RennoriaTV";
    public static String appIDForULTRON = "1";
    public static String contactUsSubject = "Rennoria TV - Feedback";

    // The store's public key is not part of this source, so ZBilling refuses to start.
    private static final String base64EncodedPublicKey = "";

    /**
     * An instance method, unlike the other members. context must be a BaseActivity for the error
     * toast.
     */
    public void inAppPurchase(final SubscriptionPopup subscriptionPopup, final Context context, final Utils utils, AppPreference appPreference, Dialog dialog, String sku)
    {
        try
        {
            // The SKU type is fixed to subscriptions, and results come back through the anonymous
            // listener passed here.
            ZBilling.getInstance(context, BillingClient.SkuType.SUBS, sku, base64EncodedPublicKey, new BillingUpdatesListener() {
                @Override
                public void onBillingConnectionFinish(boolean ifSuccess, String msg, int responseCode) {
                }

                @Override
                public void onPurchasesUpdated(boolean ifSuccess, String msg, Purchase purchase) {
                    // Success only arrives for a purchase whose signature was verified.
                    if (ifSuccess && purchase != null) {
                        // Set before the JSON is handed over, so the flag is already true while
                        // updatedInAppStatus runs.
                        subscriptionPopup.gotPurchaseDetails = true;
                        subscriptionPopup.updatedInAppStatus(purchase.getOriginalJson());
                    } else {
                        // Covers both a failure and a success with no purchase object; the billing
                        // message is shown as it came.
                        utils.toastShort(msg);
                    }
                }

                @Override
                public void onFetchPurchaseHistory(boolean ifSuccess, String msg, List<Purchase> purchaseList) {
                }

                @Override
                public void onGetSkuDetails(boolean ifSuccess, String msg, List<SkuDetails> skuDetailsList) {
                }

                @Override
                public void onConsumeFinished(boolean ifSuccess, String msg, String purchasingData) {
                }

                @Override
                public void onPurchaseVerification(boolean verified) {
                }
            }).subscribeClick();
        } catch (ActivityContextNotFound e)
        {
            e.printStackTrace();
            // The cast needs a BaseActivity context to fetch the localised string.
            utils.toastShort(((BaseActivity) context).getStaticString(R.string.key_TryLater));
        }
    }

    /**
     * Action only for particular packagers; this build's packager has none.
     */
    public static void doActionForThisParticularPackager(Activity activity)
    {
    }
}
