/*
 * Request operations the factory hands out, each forwarded to CustomBilling.
 */
package utils.in_app_billing;

public interface IZBilling {

    public void subscribeClick();

    void getPurchaseHistoryDetails();

    void getSkuDetails();

    void destroyBillingConnection();
}
