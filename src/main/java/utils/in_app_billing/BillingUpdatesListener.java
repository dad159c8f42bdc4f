/*
 * Callbacks through which the billing code reports connection, purchase, history, sku details,
 * consume and check results, mostly as a success flag plus message.
 */
package utils.in_app_billing;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

public interface BillingUpdatesListener {
    void onBillingConnectionFinish(boolean ifSuccess, String msg, int responseCode);

    void onPurchasesUpdated(boolean ifSuccess, String msg, Purchase purchase);

    void onFetchPurchaseHistory(boolean ifSuccess, String msg, List<Purchase> purchaseList);

    void onGetSkuDetails(boolean ifSuccess, String msg, List<SkuDetails> skuDetailsList);

    void onConsumeFinished(boolean ifSuccess, String msg, String purchasingData);

    /**
     * Fires before onPurchasesUpdated for the same purchase when the check passes; when it fails,
     * no purchase update follows.
     */
    void onPurchaseVerification(boolean verified);
}
