package utils.in_app_billing;

import android.content.Context;
import android.support.annotation.NonNull;

public final class ZBilling {
    /**
     * @param context context of activity
     * @param purchaseType type of the purchase (sku type)
     * @param purchaseSku sku i.e. path to item on store
     * @param publicKey public key used to verify purchases
     * @param billingUpdatesListener callbacks listeners
     * @return billing instance
     * @throws ActivityContextNotFound if context is not activity or is null, or if any of the strings is empty
     */

    public static IZBilling getInstance(Context context, @NonNull String purchaseType, @NonNull String purchaseSku, @NonNull String
            publicKey, @NonNull BillingUpdatesListener billingUpdatesListener) throws ActivityContextNotFound {
        // Every call builds a new wrapper, with its own billing client and connection, so keep the
        // instance and destroy it when done. The argument checks run in ZBillingWrapper.
        return new ZBillingWrapper(context, purchaseType, purchaseSku, publicKey, billingUpdatesListener);
    }
}
