// Stand-in for the Play Billing library (not served here): it answers unpaid; only a test's own call puts a purchase in.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(int responseCode, String purchaseToken);
}
