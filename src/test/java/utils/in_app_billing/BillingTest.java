/*
 * Checks the in-app billing wrapper. `VS.vP` verifies a base64 SHA1withRSA signature over the
 * receipt JSON, using a base64 public key. `ZBilling.getInstance` refuses a context that is not an
 * activity, an empty product id or an empty key. Once connected, `subscribeClick` reports a held
 * purchase only after its signature checks out under the key given. The test billing client is
 * loaded with purchases through `putPurchaseForTest`, and each callback writes one line to
 * `events` so the order of the flow can be compared in a single assertion.
 */
package utils.in_app_billing;

import android.app.Activity;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.rennoria.nowtv.AppHarness;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class BillingTest extends AppHarness {
    /**
     * Used both as the signed purchase data and as the receipt that `VS.vP` checks.
     */
    private static final String RECEIPT = "{\"orderId\":\"GPA.1\",\"productId\":\"tv.monthly\",\"purchaseToken\":\"token-1\"}";
    private final List<String> events = new ArrayList<>();

    /**
     * Each call makes a fresh RSA pair, so two calls give keys that do not match. The tests rely
     * on that to produce a wrong signature.
     */
    private static KeyPair keyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        return generator.generateKeyPair();
    }

    private static String publicKey(KeyPair keyPair) {
        // `getEncoded()` gives the X.509 form of the public key, sent as base64 on one line.
        return Base64.encodeToString(keyPair.getPublic().getEncoded(), Base64.NO_WRAP);
    }

    private static String sign(KeyPair keyPair, String data) throws Exception {
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(keyPair.getPrivate());
        // `getBytes()` uses the platform charset, which gives the same bytes for this ASCII-only
        // receipt.
        signature.update(data.getBytes());
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }

    private final BillingUpdatesListener listener = new BillingUpdatesListener() {
        public void onBillingConnectionFinish(boolean ifSuccess, String msg, int responseCode) { events.add("connected " + ifSuccess); }
        // With no purchase, the line ends in "purchase false " with a trailing space. The expected
        // list matches it exactly.
        public void onPurchasesUpdated(boolean ifSuccess, String msg, Purchase purchase) { events.add("purchase " + ifSuccess + " " + (purchase == null ? "" : purchase.getSku())); }
        public void onFetchPurchaseHistory(boolean ifSuccess, String msg, List<Purchase> purchaseList) { events.add("history " + ifSuccess); }
        public void onGetSkuDetails(boolean ifSuccess, String msg, List<SkuDetails> skuDetailsList) { events.add("sku " + ifSuccess); }
        public void onConsumeFinished(boolean ifSuccess, String msg, String purchasingData) { events.add("consumed " + ifSuccess); }
        public void onPurchaseVerification(boolean verified) { events.add("verified " + verified); }
    };

    @Test
    public void vs_acceptsOnlyAValidSignatureUnderTheKey() throws Exception {
        KeyPair keyPair = keyPair();
        // Only the matching key, the unchanged data and a signature made with that key give true.
        // Another key's signature, changed data, an empty signature or an empty key all give
        // false.
        assertTrue(VS.vP(publicKey(keyPair), RECEIPT, sign(keyPair, RECEIPT)));
        assertFalse(VS.vP(publicKey(keyPair), RECEIPT, sign(keyPair(), RECEIPT)));
        assertFalse(VS.vP(publicKey(keyPair), RECEIPT.replace("GPA.1", "GPA.2"), sign(keyPair, RECEIPT)));
        assertFalse(VS.vP(publicKey(keyPair), RECEIPT, ""));
        assertFalse(VS.vP("", RECEIPT, sign(keyPair, RECEIPT)));
        try {
            // A key that cannot be turned into a public key is reported as `IOException`, not as
            // false.
            VS.vP("bm90IGEga2V5", RECEIPT, sign(keyPair, RECEIPT));
            fail("an undecodable key must end in IOException");
        } catch (IOException expected) {
        }
    }

    @Test
    public void zBilling_refusesAContextThatIsNoActivity_orAnEmptyKey() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each row breaks one rule: the application context is not an activity, then the product
        // id is empty, then the key is empty.
        for (Object[] call : new Object[][]{{app, "tv.monthly", "key"}, {activity, "", "key"}, {activity, "tv.monthly", ""}}) {
            try {
                ZBilling.getInstance((android.content.Context) call[0], BillingClient.SkuType.SUBS, (String) call[1], (String) call[2], listener);
                fail("expected a refusal");
            } catch (ActivityContextNotFound expected) {
            }
        }
    }

    @Test
    public void purchase_isReportedOnlyWhenBoughtAndVerified() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        KeyPair keyPair = keyPair();
        IZBilling billing = ZBilling.getInstance(activity, BillingClient.SkuType.SUBS, "tv.monthly", publicKey(keyPair), listener);
        // With no purchase held, the connection succeeds and the purchase is reported as not made,
        // with no SKU.
        billing.subscribeClick();
        assertEquals(List.of("connected true", "purchase false "), events);

        events.clear();
        // A purchase signed by a different key fails verification, and no purchase event follows
        // it.
        BillingClient.putPurchaseForTest(new Purchase(RECEIPT, sign(keyPair(), RECEIPT)));
        ZBilling.getInstance(activity, BillingClient.SkuType.SUBS, "tv.monthly", publicKey(keyPair), listener).subscribeClick();
        assertEquals(List.of("connected true", "verified false"), events);

        events.clear();
        BillingClient.clearPurchasesForTest();
        // Properly signed, the purchase is verified first, then reported with its SKU. The history
        // and SKU queries on the same instance then succeed too.
        BillingClient.putPurchaseForTest(new Purchase(RECEIPT, sign(keyPair, RECEIPT)));
        IZBilling bought = ZBilling.getInstance(activity, BillingClient.SkuType.SUBS, "tv.monthly", publicKey(keyPair), listener);
        bought.subscribeClick();
        bought.getPurchaseHistoryDetails();
        bought.getSkuDetails();
        assertEquals(List.of("connected true", "verified true", "purchase true tv.monthly", "history true", "sku true"), events);
    }
}
