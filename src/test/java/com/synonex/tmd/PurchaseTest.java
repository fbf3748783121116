/*
 * Drives in-app purchases end to end through the game bridge. SDKApi receives the JSON message a
 * game sends, the SDK asks the server for an order, and BillingClient takes the payment using the
 * products and approval the test set. The result code then reaches the game: 9 for paid, 11 for
 * failed, and 19 or 20 for price queries. ownedPurchases reads BillingClient's static owned map by
 * reflection so a test can see whether a purchase is still unconsumed. purchase is static and
 * takes the test case because other tests call it too.
 */
package com.synonex.tmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.qm.game.lw.LCWWSDK;
import com.qm.proxy.framework.global.GoogleOpenApi;
import com.qm.proxy.framework.util.LWHttpApi;
import com.qm.sdk.activity.LWBaseDialog;
import com.qm.sdk.activity.LwFirstLoginActivity_v2;
import com.zalnetia.sdk.SDKApi;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

public class PurchaseTest extends SdkTestCase {
    /**
     * The productId must match the product_id that purchase sends, and price is what the 19 result
     * returns for a price query.
     */
    static final String GEMS = "{\"productId\":\"gem_100\",\"type\":\"inapp\",\"price\":\"$0.99\",\"title\":\"100 gems\"}";

    /** The game buys gem_100 through the bridge with its own bill ext. */
    static void purchase(SdkTestCase t, String ext) {
        // ext comes back as the orderid of the paid result, as the paid test checks.
        purchase(t, ext, "gem_100");
    }

    private static void purchase(SdkTestCase t, String ext, String productId) {
        // The message is built by concatenation with no escaping, so ext and productId must not
        // contain quotes; an empty productId makes the server refuse the order.
        SDKApi.OnGameMessageReturn(t.activity, "{\"method\":\"purchase\",\"Param\":{\"server_id\":\"s1\",\"ext\":\""
                + ext + "\",\"product_name\":\"100 gems\",\"product_desc\":\"gems\",\"server_name\":\"One\","
                + "\"role_id\":\"r1\",\"role_name\":\"Hero\",\"role_grade\":\"3\",\"product_price\":0.99,"
                + "\"product_id\":\"" + productId + "\"}}");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> ownedPurchases() throws Exception {
        // owned is static, hence get(null); the tests read its size to tell whether a taken
        // payment has been consumed.
        Field owned = BillingClient.class.getDeclaredField("owned");
        owned.setAccessible(true);
        return (Map<String, Object>) owned.get(null);
    }

    @Test
    public void purchaseCreatesAnOrderAndEndsUnpaidWithTheBillingServiceAsItShips() throws Exception {
        startGame();
        registerOnScreens("buyer001", "secret123");
        purchase(this, "bill-1");
        // "获取订单失败" would mean the server made no order; this one failed at Google Play.
        assertEquals("支付失败", awaitResult(11).getString("msg"));
        // No paid result may arrive alongside the failure.
        assertNull(result(9));
    }

    @Test
    public void paidPurchaseIsVerifiedByTheServerAndReachesTheGame() throws Exception {
        startGame();
        String uid = registerOnScreens("buyer001", "secret123").getString("uid");
        BillingClient.addTestProduct(GEMS);
        BillingClient.approveNextPurchase();
        purchase(this, "bill-1");
        JSONObject paid = awaitResult(9);
        assertEquals(uid, paid.getString("uid"));
        assertEquals("bill-1", paid.getString("orderid"));
        // A verified purchase is also consumed, leaving nothing owned.
        assertTrue(ownedPurchases().isEmpty());
    }

    @Test
    public void purchaseTheServerAlreadyRecordedIsConsumedBeforeTheNextOne() throws Exception {
        startGame();
        registerOnScreens("buyer001", "secret123");
        BillingClient.addTestProduct(GEMS);
        BillingClient.approveNextPurchase();
        purchase(this, "bill-1");
        // The billing connection ends after Google Play took the payment, before the consume.
        long end = System.currentTimeMillis() + 20000;
        // Runs the main looper one task at a time until the payment lands in owned, and gives up
        // after 20 seconds; the short sleep lets other threads make progress between tasks.
        while (ownedPurchases().isEmpty()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.sleep(1);
            if (System.currentTimeMillis() > end) {
                fail("no purchase");
            }
        }
        // Ending the billing connection here stops the consume, so the game still gets its paid
        // result but the purchase stays owned.
        GoogleOpenApi.getInstance().onDestroy();
        assertEquals("bill-1", awaitResult(9).getString("orderid"));
        assertEquals(1, ownedPurchases().size());

        // The next purchase restores the owned one first: the server answers 424, it is consumed.
        results.clear();
        // Results were cleared just above, so both awaits below see only what follows bill-2: 11
        // for the new purchase and 9 for the restored bill-1.
        purchase(this, "bill-2");
        awaitResult(11);
        assertEquals("bill-1", awaitResult(9).getString("orderid"));
        assertTrue(ownedPurchases().isEmpty());
    }

    @Test
    public void orderTheServerRefusesEndsThePurchaseWithResultEleven() throws Exception {
        startGame();
        registerOnScreens("buyer001", "secret123");
        purchase(this, "bill-1", "");
        assertEquals("获取订单失败", awaitResult(11).getString("msg"));
        // The toast shows the text for the product-not-exist code, so the server's error code
        // reached the player.
        assertEquals(LWHttpApi.ErroCodeMsg(LWHttpApi.PRODUCTIDNOTEXIST), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void purchaseWithoutLoginOpensTheLogin() throws Exception {
        startGame();
        purchase(this, "bill-1");
        waitFor("login screen", new Callable<Boolean>() {
            public Boolean call() {
                return LWBaseDialog.getCurrentDialog() instanceof LwFirstLoginActivity_v2;
            }
        });
        // Without a login no order starts, so no failure result is sent either.
        assertNull(result(11));
    }

    @Test
    public void priceQueryAnswersTwentyForAnUnknownProductAndNineteenWithItsDetails() throws Exception {
        startGame();
        // Before the test product exists the query answers 20 with a msg; after it is added, the
        // query answers 19 with the product's price.
        LCWWSDK.getInstance().goodsIdGetSkuDetail("gem_100");
        assertTrue(awaitResult(20).has("msg"));
        BillingClient.addTestProduct(GEMS);
        LCWWSDK.getInstance().goodsIdGetSkuDetail("gem_100");
        assertEquals("$0.99", awaitResult(19).getString("price"));
    }
}
