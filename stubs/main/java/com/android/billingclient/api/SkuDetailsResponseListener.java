// Stand-in for the Play Billing library (not served here): it answers unpaid; only a test's own call puts a purchase in.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList);
}
