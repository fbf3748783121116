/*
 * Checks two ways a payment result reaches the game outside the normal purchase flow. One is a
 * wallet result that arrives as a new intent. The other is an order saved for checking, which the
 * SDK asks the server about again each time the activity resumes. The tests use the activity and
 * fake server from SdkTestCase, and they read payment events back from the server's event log.
 * Every test calls startGame first, and the last test stops the server so that no check gets an
 * answer.
 */
package com.synonex.tmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;

import androidx.test.platform.app.InstrumentationRegistry;

import com.android.billingclient.api.BillingClient;
import com.qm.proxy.framework.LcwwProxyConfig;
import com.qm.proxy.framework.listener.LWListener;
import com.qm.proxy.framework.recharge.wap.LcwwOrderId;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class OrderCheckAndWalletTest extends SdkTestCase {

    /** The player leaves the game and comes back to it. */
    private void resumeGame() {
        // Pause comes before resume so the activity goes through a full leave and return; the
        // order check that the tests wait for follows that resume.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnResume(activity);
    }

    /** The orders saved for checking, as LcwwOrderId keeps them. */
    private String savedOrders() {
        // Reads the same preferences file and key that LcwwOrderId writes, so a test sees the
        // stored list directly; the default is returned when the key was never written.
        return activity.getSharedPreferences("LCWWGlobalWapOrderInfo", Context.MODE_PRIVATE).getString("AllWapOrderId", "");
    }

    /**
     * Filters the server's event log down to entries whose event field is payment, in logged
     * order; entries without that field are skipped because equals is called on the literal.
     */
    private List<Map<String, String>> payments() {
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        for (Map<String, String> event : server.eventDetails()) {
            if ("payment".equals(event.get("event"))) {
                out.add(event);
            }
        }
        return out;
    }

    /**
     * Polls until exactly count payment events exist, so a count above the target never satisfies
     * the wait.
     */
    private void awaitPayments(final int count) throws Exception {
        waitFor(count + " payment events", new Callable<Boolean>() {
            public Boolean call() {
                return payments().size() == count;
            }
        });
    }

    @Test
    public void walletResultIntentReachesTheGameAsPaidOrFailed() throws Exception {
        startGame();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // A walletcode of 9 reaches the game as paid and 11 as failed; walletmsg is parsed as
        // JSON, and its fields come back in the result, as the orderid and msg asserts show.
        instrumentation.callActivityOnNewIntent(activity,
                new Intent().putExtra("walletcode", 9).putExtra("walletmsg", "{\"orderid\":\"w-1\"}"));
        assertEquals("w-1", awaitResult(9).getString("orderid"));
        instrumentation.callActivityOnNewIntent(activity,
                new Intent().putExtra("walletcode", 11).putExtra("walletmsg", "{\"msg\":\"cancelled\"}"));
        assertEquals("cancelled", awaitResult(11).getString("msg"));
    }

    @Test
    public void paidOrderSavedForCheckIsReportedOnResumeAndLeavesTheList() throws Exception {
        startGame();
        registerOnScreens("buyer001", "secret123");
        BillingClient.addTestProduct(PurchaseTest.GEMS);
        BillingClient.approveNextPurchase();
        PurchaseTest.purchase(this, "bill-1");
        awaitPayments(1);
        // The value of the first payment event is the order id the server assigned; it is reused
        // below as the order saved for checking.
        String orderId = payments().get(0).get("value");

        // Saving the already paid order under wallet makes the next resume ask the server about
        // it, which logs a second payment event with the same value and a USD currency_type in its
        // extra.
        LcwwOrderId.addOrderId(activity, "wallet", orderId);
        resumeGame();
        awaitPayments(2);
        Map<String, String> checked = payments().get(1);
        assertEquals(orderId, checked.get("value"));
        assertEquals("USD", new JSONObject(checked.get("extra")).getString("currency_type"));
        // Once the check is confirmed the order leaves the list, which stays stored as an empty
        // JSON object.
        assertEquals("{}", savedOrders());
    }

    @Test
    public void orderTheServerDoesNotAnswerIsAskedAgainUntilTheMostTriesThenDropped() throws Exception {
        startGame();
        final List<Integer> answers = new ArrayList<Integer>();
        // Wraps the SDK's own check listener so each answer is counted and then passed on
        // unchanged, which keeps the SDK's handling of the saved list in play.
        final LWListener.onCheckOrderListener sdk = LcwwProxyConfig.getCheckOrderListener();
        LcwwProxyConfig.setCheckOrderListener(new LWListener.onCheckOrderListener() {
            public void onFinished(int state, String target, JSONObject json) {
                answers.add(state);
                sdk.onFinished(state, target, json);
            }
        });
        LcwwOrderId.addOrderId(activity, "wallet", "50020001");
        // With the server stopped, each check ends without an answer, so each resume counts as one
        // failed try.
        server.stop();
        server = null;
        // Runs OrderIdRecordMax minus one resumes, each waiting for its answer and confirming that
        // the order is still saved; with a max of 3, for example, two tries keep it and the third
        // resume below drops it.
        for (int i = 1; i < LcwwOrderId.OrderIdRecordMax; i++) {
            resumeGame();
            final int asked = i;
            waitFor("answer " + i, new Callable<Boolean>() {
                public Boolean call() {
                    return answers.size() == asked;
                }
            });
            assertTrue(savedOrders().contains("50020001"));
        }
        // The last resume removes the order before any answer is awaited, as the assert right
        // after it shows.
        resumeGame();
        assertFalse(savedOrders().contains("50020001"));
    }
}
