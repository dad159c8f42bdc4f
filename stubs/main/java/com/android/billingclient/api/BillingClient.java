// Stand-in for the Play Billing library (not served here): it answers unpaid; only a test's own call puts a purchase in.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The connection succeeds. A billing flow ends with no purchase (USER_CANCELED, no list) unless a
 * test has put one in for that sku; history lists only such purchases, SKU queries answer OK with
 * nothing, and consuming anything else answers ITEM_NOT_OWNED.
 */
public class BillingClient {
    public @interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String SUBS = "subs";
    }

    private static final List<Purchase> purchasesForTests = new ArrayList<>();
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * For tests only: the store will report this purchase from now on.
     */
    public static void putPurchaseForTest(Purchase purchase) {
        purchasesForTests.add(purchase);
    }

    public static void clearPurchasesForTest() {
        purchasesForTests.clear();
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        // Answers OK synchronously and never calls onBillingServiceDisconnected, unlike the
        // library, which reports asynchronously after binding to the Play Store service.
        stateListener.onBillingSetupFinished(BillingResponse.OK);
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        List<Purchase> bought = new ArrayList<>();
        for (Purchase purchase : purchasesForTests)
            if (purchase.getSku().equals(params.getSku())) bought.add(purchase);
        if (bought.isEmpty()) {
            // The listener hears the result before launchBillingFlow returns, unlike the library,
            // which shows the purchase screen and reports later.
            listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
            return BillingResponse.USER_CANCELED;
        }
        listener.onPurchasesUpdated(BillingResponse.OK, bought);
        return BillingResponse.OK;
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener historyListener) {
        historyListener.onPurchaseHistoryResponse(BillingResponse.OK, new ArrayList<>(purchasesForTests));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener skuListener) {
        skuListener.onSkuDetailsResponse(BillingResponse.OK, new ArrayList<SkuDetails>());
    }

    public void consumeAsync(String purchaseToken, ConsumeResponseListener consumeListener) {
        for (Purchase purchase : purchasesForTests) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                purchasesForTests.remove(purchase);
                consumeListener.onConsumeResponse(BillingResponse.OK, purchaseToken);
                return;
            }
        }
        consumeListener.onConsumeResponse(BillingResponse.ITEM_NOT_OWNED, purchaseToken);
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            // There is no listener check here, unlike the library, whose build() throws
            // IllegalArgumentException when no listener was set.
            return new BillingClient(listener);
        }
    }
}
