/*
 * Checks the factory arguments, then forwards each IZBilling call to the single CustomBilling it
 * creates. Any failed check throws before a billing client exists, so no connection is opened for
 * bad input.
 */
package utils.in_app_billing;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

public final class ZBillingWrapper implements IZBilling {

    private CustomBilling customBilling;

    public ZBillingWrapper(Context context, @NonNull String purchaseType, @NonNull String purchaseSku, @NonNull String
            publicKey, @NonNull BillingUpdatesListener billingUpdatesListener) throws ActivityContextNotFound {
        // Checks stop at the first failure: a non-Activity, including null since instanceof is
        // then false, fails before any empty string, and every case throws
        // ActivityContextNotFound.
        if (!(context instanceof Activity)) {
            throw new ActivityContextNotFound("context must be an Activity");
        } else if (TextUtils.isEmpty(purchaseType)) {
            throw new ActivityContextNotFound("Please provide skuType");
        } else if (TextUtils.isEmpty(purchaseSku)) {
            throw new ActivityContextNotFound("Please provide sku");
        } else if (TextUtils.isEmpty(publicKey)) {
            throw new ActivityContextNotFound("Please provide public key");
        } else {
            // Creating CustomBilling starts the connection at once, so the listener may get
            // onBillingConnectionFinish before any wrapper method is called.
            customBilling = new CustomBilling((Activity) context, purchaseType, purchaseSku, publicKey, billingUpdatesListener);
        }
    }


    @Override
    public void subscribeClick() {
        if (customBilling != null) {
            customBilling.subscribeClick();
        }
    }

    @Override
    public void getPurchaseHistoryDetails() {
        if (customBilling != null) {
            customBilling.getPurchaseHistoryDetails();
        }
    }

    @Override
    public void getSkuDetails() {
        if (customBilling != null) {
            customBilling.getSkuDetails();
        }
    }

    @Override
    public void destroyBillingConnection() {
        if (customBilling != null) {
            customBilling.destroyBillingConnection();
        }
    }
}
