/*
 * Wraps a Play Billing client for one configured sku and type, reporting results through a
 * BillingUpdatesListener. Each request method maps to a numbered Runnable from createRunnable,
 * which runs at once when setup has succeeded; otherwise startConnection connects first and runs
 * it on an OK setup. Purchase results arrive in onPurchasesUpdated because this object is the
 * client's purchases listener, and matched purchases pass VS.vP before being reported as
 * successes. The token and JSON stored there are what the consume step later reads and clears, and
 * the setup and disconnect callbacks keep the flags that decide whether a request reconnects.
 */
package utils.in_app_billing;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class CustomBilling implements PurchasesUpdatedListener {
    /**
     * Activity used both to build the client and to launch the purchase flow.
     */
    private Activity context;
    /**
     * Sku type passed to the purchase flow, both history queries and the sku details query.
     */
    private String PURCHASE_TYPE;
    /**
     * The one product id this object handles; purchases with any other sku are skipped.
     */
    private String PURCHASE_SKU;
    private BillingClient billingClient;
    /**
     * True only after an OK setup and until a disconnect; together with a non-null billingClient
     * it decides whether requests run directly or reconnect first.
     */
    private boolean isBillingSetupSuccessful = false;
    /**
     * Set by a disconnect and never cleared, so after one disconnect later setups still run their
     * request but no longer call onBillingConnectionFinish.
     */
    private boolean isBillingConnectionTimeout = false;
    /**
     * Token of the last matched purchase, filled by onPurchasesUpdated or the history lookup and
     * cleared only by a successful consume; empty means nothing to consume.
     */
    private String purchaseToken = "";
    /**
     * Original JSON of the last purchase matched in onPurchasesUpdated, handed to
     * onConsumeFinished.
     */
    private String purchaseJson = "";
    private String key = "";
    private BillingUpdatesListener mBillingSdkListener;
    /**
     * Set after the first onPurchasesUpdated call and never reset, so every later purchase update
     * on this instance is ignored.
     */
    private boolean gotPurchaseDetails = false;

    /**
     * @param context         activity context
     * @param purchaseType    type of the purchase (sku type)
     * @param purchaseSku     your Play Store product ID
     * @param key             public key used to verify purchase signatures
     * @param billingListener Billing manager instance, which will be notified of any changes to purchase status.
     */
    public CustomBilling(@NonNull Activity context, @NonNull String purchaseType, @NonNull String purchaseSku, @NonNull String key, @NonNull BillingUpdatesListener billingListener) {
        this.context = context;
        this.PURCHASE_TYPE = purchaseType;
        this.PURCHASE_SKU = purchaseSku;
        this.key = key;
        this.mBillingSdkListener = billingListener;
        // Registering this object as the purchases listener routes the results of
        // launchBillingFlow into onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(context).setListener(this).build();
        // The no-op runnable makes the constructor only open the connection, so the listener hears
        // the setup result without any request being sent.
        startConnection(createRunnable(0));
    }

    /**
     * Connects the client, rebuilding it if destroyBillingConnection dropped it, and runs the
     * request only on an OK setup; on a failed setup the request is dropped and the listener gets
     * the response code. A null runnable, which createRunnable returns for unknown numbers, does
     * nothing.
     */
    private void startConnection(final Runnable subscribeRunnable) {
        if (subscribeRunnable == null)
            return;
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(context).setListener(this).build();
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                if (responseCode == BillingClient.BillingResponse.OK) {
                    isBillingSetupSuccessful = true;
                    // The request runs before onBillingConnectionFinish, so its async call is
                    // already sent when the listener hears of the connection.
                    subscribeRunnable.run();
                    System.out.println("onBillingSetupFinished conn true and isBillingConnectionTimeout=" + isBillingConnectionTimeout);
                    if (!isBillingConnectionTimeout) {
                        mBillingSdkListener.onBillingConnectionFinish(true, "Billing Connection successful", responseCode);
                    }
                } else {
                    isBillingSetupSuccessful = false;
                    System.out.println("onBillingSetupFinished conn false and isBillingConnectionTimeout=" + isBillingConnectionTimeout);
                    if (!isBillingConnectionTimeout) {
                        mBillingSdkListener.onBillingConnectionFinish(false, "Billing Connection failed", responseCode);
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Clearing the flag makes the next request call startConnection again instead of
                // using the dropped connection.
                isBillingSetupSuccessful = false;
                isBillingConnectionTimeout = true;
                System.out.println("onBillingServiceDisconnected called and connection is failed and need to handle the retrying of the connection yourself");
            }
        });
    }

    /**
     * Runnable 1 launches the purchase flow; the outcome reaches the listener later through
     * onPurchasesUpdated.
     */
    public void subscribeClick() {
        if (isBillingClientConnected()) {
            createRunnable(1).run();
        } else {
            startConnection(createRunnable(1));
        }
    }

    /**
     * Runnable 2 forwards the raw purchase history for the sku type, on failure as well.
     */
    public void getPurchaseHistoryDetails() {
        if (isBillingClientConnected()) {
            createRunnable(2).run();
        } else {
            startConnection(createRunnable(2));
        }
    }

    /**
     * Runnable 5 looks up the configured sku in the history and reports it like a new purchase;
     * onPurchasesUpdated also calls this when the item is already owned.
     */
    public void getPurchaseHistory() {
        if (isBillingClientConnected()) {
            createRunnable(5).run();
        } else {
            startConnection(createRunnable(5));
        }
    }

    /**
     * Queries the details of the configured sku.
     */
    public void getSkuDetails() {
        if (isBillingClientConnected()) {
            createRunnable(3).run();
        } else {
            startConnection(createRunnable(3));
        }
    }

    private void consumePurchase() {
        if (isBillingClientConnected()) {
            createRunnable(4).run();
        } else {
            startConnection(createRunnable(4));
        }

    }

    /**
     * A destroyed client is null, so this returns false after destroyBillingConnection even while
     * the setup flag is still true.
     */
    private boolean isBillingClientConnected() {
        return (billingClient != null && isBillingSetupSuccessful);
    }

    /**
     * Disconnect the billing client to free up the resources
     */
    public void destroyBillingConnection() {
        System.out.println("Destroying the connection manager.");
        // The client is dropped only when it reports ready; otherwise it is kept and
        // startConnection reuses it.
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    @Override
    public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
        if (!gotPurchaseDetails) {
            if (responseCode == BillingClient.BillingResponse.OK) {
                if (purchases != null && purchases.size() > 0) {
                    for (Purchase purchase : purchases) {
                        // This match ignores case, unlike the history lookup in runnable 5, which
                        // uses equals.
                        if (purchase.getSku().equalsIgnoreCase(PURCHASE_SKU)) {
                            // Token and JSON are stored before the check, so they are kept even
                            // when it fails.
                            purchaseToken = purchase.getPurchaseToken();
                            purchaseJson = purchase.getOriginalJson();
                            try {
                                // VS.vP gets the key, original JSON and signature; true reports
                                // verification then the purchase, false reports only a failed
                                // verification, and an IOException is printed with no callback.
                                if (VS.vP(key, purchase.getOriginalJson(), purchase.getSignature())) {
                                    mBillingSdkListener.onPurchaseVerification(true);
                                    mBillingSdkListener.onPurchasesUpdated(true, "Subscription success!", purchase);
                                } else {
                                    mBillingSdkListener.onPurchaseVerification(false);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    // An OK response with no purchases counts as a failed subscription.
                    mBillingSdkListener.onPurchasesUpdated(false, "Subscription failed!", null);
                }
            } else if (responseCode == BillingClient.BillingResponse.ITEM_ALREADY_OWNED) {
                // An already owned item is reported by looking it up in the history instead of
                // failing.
                getPurchaseHistory();
            } else {
                // Handle any other error codes.
                mBillingSdkListener.onPurchasesUpdated(false, "Subscription failed!", null);
            }
            // Reached on every branch, so a failure or an already-owned response also uses up the
            // one handled update.
            gotPurchaseDetails = true;
        }
    }

    /**
     * Maps a request number to its work: 0 no-op, 1 purchase flow, 2 raw history, 3 sku details, 4
     * consume, 5 history lookup of the sku; any other number gives null. Each runnable calls
     * billingClient directly, so it must run only after an OK setup.
     */
    private Runnable createRunnable(final int type) {
        if (type == 0) {
            // no-op, used for the initial connection
            return new Runnable() {
                @Override
                public void run() {
                }
            };
        } else if (type == 1) {
            return new Runnable() {
                @Override
                public void run() {
                    // Builds the flow for the configured sku and type with a fixed account id.
                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().
                            setSku(PURCHASE_SKU).setType(PURCHASE_TYPE).
                            setAccountId("b2a5c85daf9cf3c57217b932eaa0c4af29bb4e51cdc4718fcf546ce20c16a48d").build();
                    billingClient.launchBillingFlow(context, billingFlowParams);
                }
            };
        } else if (type == 2) {
            return new Runnable() {
                @Override
                public void run() {
                    billingClient.queryPurchaseHistoryAsync(PURCHASE_TYPE, new PurchaseHistoryResponseListener() {
                        @Override
                        public void onPurchaseHistoryResponse(int responseCode, List<Purchase> list) {
                            if (responseCode == BillingClient.BillingResponse.OK) {
                                mBillingSdkListener.onFetchPurchaseHistory(true, "Purchase history success", list);
                            } else {
                                // The list is still forwarded on failure, so the listener gets
                                // whatever the client returned.
                                mBillingSdkListener.onFetchPurchaseHistory(false, "Purchase history failed and responseCode : " + responseCode, list);
                            }
                        }
                    });
                }
            };
        } else if (type == 3) {
            return new Runnable() {
                @Override
                public void run() {
                    SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder();
                    // The query lists only the configured sku.
                    List<String> skuList = new ArrayList<>();
                    skuList.add(PURCHASE_SKU);
                    skuDetailsParamsBuilder.setSkusList(skuList).setType(PURCHASE_TYPE);
                    billingClient.querySkuDetailsAsync(skuDetailsParamsBuilder.build(), new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(int responseCode, List<SkuDetails> list) {
                            if (responseCode == BillingClient.BillingResponse.OK) {
                                mBillingSdkListener.onGetSkuDetails(true, "Fetch successfully", list);
                            } else {
                                mBillingSdkListener.onGetSkuDetails(false, "Fetch failed and response code : " + responseCode, list);
                            }
                        }
                    });
                }
            };
        } else if (type == 4) {
            return new Runnable() {
                @Override
                public void run() {
                    // With no stored token nothing is sent and no callback fires.
                    if (TextUtils.isEmpty(purchaseToken)) {
                        System.out.println("Purchase token is empty");
                    } else {
                        billingClient.consumeAsync(purchaseToken, new ConsumeResponseListener() {
                            @Override
                            public void onConsumeResponse(int responseCode, String responseStr) {
                                if (responseCode == BillingClient.BillingResponse.OK) {
                                    // On success the token is cleared first and the JSON only
                                    // after the callback, so the listener still receives it; on
                                    // failure both stay for a later consume.
                                    purchaseToken = "";
                                    mBillingSdkListener.onConsumeFinished(true, "Consumption successfully", purchaseJson);
                                    purchaseJson = "";
                                } else {
                                    mBillingSdkListener.onConsumeFinished(false, "Consumption failed and response code : " + responseCode, purchaseJson);
                                }
                            }
                        });
                    }
                }
            };
        } else if (type == 5) {
            return new Runnable() {
                @Override
                public void run() {
                    billingClient.queryPurchaseHistoryAsync(PURCHASE_TYPE, new PurchaseHistoryResponseListener() {
                        @Override
                        public void onPurchaseHistoryResponse(int responseCode, List<Purchase> purchases) {
                            // A non-OK history response ends here with no callback.
                            if (responseCode == BillingClient.BillingResponse.OK) {
                                if (purchases != null && purchases.size() > 0) {
                                    for (Purchase purchase : purchases) {
                                        // Only the token is stored here; purchaseJson keeps
                                        // whatever value it had.
                                        if (purchase.getSku().equals(PURCHASE_SKU)) {
                                            purchaseToken = purchase.getPurchaseToken();
                                            try {
                                                if (VS.vP(key, purchase.getOriginalJson(), purchase.getSignature())) {
                                                    mBillingSdkListener.onPurchaseVerification(true);
                                                    mBillingSdkListener.onPurchasesUpdated(true, "Subscription success!", purchase);
                                                } else {
                                                    mBillingSdkListener.onPurchaseVerification(false);
                                                }
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                } else {
                                    // An empty history is reported as a failed subscription.
                                    mBillingSdkListener.onPurchasesUpdated(false, "Subscription failed!", null);
                                }
                            }
                        }
                    });
                }
            };
        } else {
            return null;
        }
    }

    private boolean verifyPurchase() {
        return false;
    }
}
