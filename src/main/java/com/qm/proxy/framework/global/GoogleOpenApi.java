/*
 * Drives Google Play Billing for the SDK through one process-wide instance. initGooglePaySdk must
 * run first: it builds or reuses the billing client and stores the pay and restore listeners that
 * every later result goes to. A purchase passes from googlePay to a product query, then the
 * billing flow, then mPurchasesUpdatedListener, then verifyAndConsume. That step asks the SDK
 * server through LWHttpUtil, consumes an accepted purchase and reports it as paid. Restores run
 * the same verify-and-consume step over owned purchases one at a time, guarded by mOrderChecking.
 */
package com.qm.proxy.framework.global;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.qm.proxy.framework.bean.WDPayParam;
import com.qm.proxy.framework.listener.LWListener;
import com.qm.proxy.framework.util.LWHttpUtil;
import com.qm.proxy.framework.util.UserDateCacheUtil;
import com.qm.util.base.LWLogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Google Play Billing for the SDK: connects the billing client, buys a product with the order's
 * extension as developer payload, has each bought purchase verified by the SDK server, consumes
 * it once the server accepts it, restores purchases left unconsumed, and answers price queries.
 */
public class GoogleOpenApi {
    private static final String TAG = "GoogleOpenApi";
    private static GoogleOpenApi instance;

    /**
     * Set by each initGooglePaySdk call; used to launch billing flows and as the context for
     * server verification and the retry record.
     */
    private Activity mActivity;
    private BillingClient mBillingClient;
    private GoogleInterface.OnGooglePayListener mPayListener;
    private GoogleInterface.OnGoogleRestoreOrderListener mRestoreListener;
    /**
     * Set to true when a restore starts. Nothing in this class sets it back, so
     * isOrderCheck(false) must be called before another restore can run.
     */
    private boolean mOrderChecking = false;

    private GoogleOpenApi() {
    }

    public static synchronized GoogleOpenApi getInstance() {
        if (instance == null) {
            instance = new GoogleOpenApi();
        }
        return instance;
    }

    /**
     * Connects, or reuses a ready connection; the given listeners replace the earlier ones either way.
     */
    public void initGooglePaySdk(Activity activity, final GoogleInterface.OnGoogleInitListener initListener,
                                 GoogleInterface.OnGooglePayListener payListener,
                                 GoogleInterface.OnGoogleRestoreOrderListener restoreListener) {
        mActivity = activity;
        mPayListener = payListener;
        mRestoreListener = restoreListener;
        if (isReady()) {
            initListener.onGoogleInitFinished(1, "google pay connected");
            return;
        }
        // The client is built once and kept across reconnects; onDestroy drops it, so the next
        // init builds a new one.
        if (mBillingClient == null) {
            // The Billing Library will not build a client unless enablePendingPurchases has been
            // called.
            mBillingClient = BillingClient.newBuilder(activity).setListener(mPurchasesUpdatedListener)
                    .enablePendingPurchases().build();
        }
        // The setup result arrives asynchronously, so initListener may be called after this method
        // has returned.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    initListener.onGoogleInitFinished(1, "google pay connected");
                } else {
                    initListener.onGoogleInitFinished(LWListener.FAIL, "google pay setup failed: "
                            + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                LWLogUtil.d(TAG, "google pay disconnected");
            }
        });
    }

    public void googlePay(final String goodsId, final WDPayParam param) {
        // Every purchase failure goes to the pay listener as FAIL with a null purchase; the
        // message is only logged.
        if (!isReady()) {
            payFailed("google pay not connected");
            return;
        }
        querySkuDetail(goodsId, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                SkuDetails details = findSku(billingResult, skuDetailsList, goodsId);
                // isReady is checked again because the product query is asynchronous, and the
                // connection may have dropped, or onDestroy run, in the meantime.
                if (details == null || !isReady()) {
                    payFailed("google pay: no product " + goodsId);
                    return;
                }
                // The extension is read here, when the product query returns, not when googlePay
                // was called.
                BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(details)
                        .setDeveloperPayload(param.getExtension()).build();
                // A flow that cannot start is reported to mPurchasesUpdatedListener as well.
                BillingResult launch = mBillingClient.launchBillingFlow(mActivity, flowParams);
                LWLogUtil.d(TAG, "launchBillingFlow " + goodsId + ": " + launch.getResponseCode());
            }
        });
    }

    /**
     * Verifies and consumes the owned, unconsumed purchases (all, or those of goodsId), then calls
     * the restore listener. Skipped while a restore check runs (see isOrderCheck); the running one
     * calls the newest restore listener when it ends.
     */
    public void googleRestoreOrderId(final String goodsId) {
        if (mOrderChecking) {
            LWLogUtil.d(TAG, "restore already running");
            return;
        }
        // This return comes before mOrderChecking is set, so a failed attempt does not block the
        // next one.
        if (!isReady()) {
            if (mRestoreListener != null) {
                mRestoreListener.onGoogleRestoreOrderFinished(LWListener.FAIL, "google pay not connected");
            }
            return;
        }
        mOrderChecking = true;
        // queryPurchases answers synchronously from Play's local purchase cache.
        Purchase.PurchasesResult owned = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
        List<Purchase> todo = new ArrayList<>();
        // A failed query leaves the list empty, and the restore then reports 1 with 0 purchases.
        if (owned.getResponseCode() == BillingClient.BillingResponseCode.OK && owned.getPurchasesList() != null) {
            for (Purchase purchase : owned.getPurchasesList()) {
                // A null goodsId selects every owned purchase; "gem_100" keeps only the purchases
                // of that SKU.
                if (goodsId == null || goodsId.equals(purchase.getSku())) {
                    todo.add(purchase);
                }
            }
        }
        restoreNext(todo, 0);
    }

    /**
     * Handles one purchase at a time: the next starts only from the done callback of the previous
     * verify or consume. With three purchases it runs indices 0, 1 and 2. Index 3 then reaches the
     * size, and it reports "restore checked 3 purchase(s)".
     */
    private void restoreNext(final List<Purchase> todo, final int index) {
        if (index >= todo.size()) {
            if (mRestoreListener != null) {
                mRestoreListener.onGoogleRestoreOrderFinished(1, "restore checked " + todo.size() + " purchase(s)");
            }
            return;
        }
        verifyAndConsume(todo.get(index), false, new Runnable() {
            @Override
            public void run() {
                restoreNext(todo, index + 1);
            }
        });
    }

    /**
     * The only way to clear mOrderChecking; passing true blocks restores without starting one.
     */
    public void isOrderCheck(boolean checking) {
        mOrderChecking = checking;
    }

    /**
     * The listener is called in every case, directly when not connected, so it must not be null.
     */
    public void goodsIdGetSkuDetail(final String goodsId, final GoogleInterface.OnGoogleGetPriceListener listener) {
        if (!isReady()) {
            listener.onGoogleGetPriceFinished(LWListener.FAIL, msgJson("google pay not connected"));
            return;
        }
        querySkuDetail(goodsId, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                SkuDetails details = findSku(billingResult, skuDetailsList, goodsId);
                if (details == null) {
                    listener.onGoogleGetPriceFinished(LWListener.FAIL, msgJson("no product " + goodsId));
                } else {
                    // The product's details are passed as the raw JSON string that Google Play
                    // returned.
                    listener.onGoogleGetPriceFinished(1, details.getOriginalJson());
                }
            }
        });
    }

    /**
     * The billing client returns its results through its listeners: nothing to do here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Closes the connection and forgets the client; every later call reports not connected until
     * initGooglePaySdk runs again.
     */
    public void onDestroy() {
        if (mBillingClient != null) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    private PurchasesUpdatedListener mPurchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            // A billing flow cancelled by the player, or one that fails to start, also lands here
            // with a non-OK code and is reported as a failed payment.
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
                payFailed("google pay ended: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                return;
            }
            for (Purchase purchase : purchases) {
                // Purchases from a new flow report a server refusal to the pay listener; none of
                // them needs a done step.
                verifyAndConsume(purchase, true, null);
            }
        }
    };

    /**
     * The SDK server accepts a purchase with 1 (paid now) or 424 (paid before); it is then consumed
     * and given to the pay listener. A refusal is counted for retries; it stays owned.
     */
    private void verifyAndConsume(final Purchase purchase, final boolean reportRefusal, final Runnable done) {
        LWHttpUtil.googlePayVerify(mActivity, purchase.getOriginalJson(), purchase.getSignature(),
                new LWListener.onGooglePayListener() {
                    @Override
                    public void onFinished(int code, JSONObject data) {
                        // On either branch done runs exactly once: through consume and paid on
                        // acceptance, or directly after a refusal. This keeps a restore chain
                        // moving.
                        if (code == 1 || code == 424) {
                            consume(purchase, done);
                            return;
                        }
                        // The refusal is recorded against the Google order id; the count returned
                        // is only logged here.
                        int tries = UserDateCacheUtil.AddGoogleRecord(mActivity, purchase.getOrderId());
                        LWLogUtil.d(TAG, "verify refused " + purchase.getOrderId() + ": " + code + ", try " + tries);
                        // Restores pass false, so a refused old purchase does not reach the pay
                        // listener as a failed payment.
                        if (reportRefusal) {
                            payFailed("google pay not verified: " + code);
                        }
                        if (done != null) {
                            done.run();
                        }
                    }
                });
    }

    private void consume(final Purchase purchase, final Runnable done) {
        // Without a connection the purchase is reported paid without being consumed, which leaves
        // it owned for a later restore.
        if (!isReady()) {
            paid(purchase, done);
            return;
        }
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        mBillingClient.consumeAsync(params, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                LWLogUtil.d(TAG, "consume " + purchase.getOrderId() + ": " + billingResult.getResponseCode());
                paid(purchase, done);
            }
        });
    }

    /**
     * Paid whether or not the consume went through: one left owned is consumed by the next
     * restore, which the server answers with 424.
     */
    private void paid(Purchase purchase, Runnable done) {
        if (mPayListener != null) {
            mPayListener.onGooglePayFinished(1, purchase);
        }
        if (done != null) {
            done.run();
        }
    }

    /**
     * Asks for exactly one in-app SKU. Callers check isReady first, because mBillingClient is used
     * here without a null check.
     */
    private void querySkuDetail(String goodsId, SkuDetailsResponseListener listener) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(Collections.singletonList(goodsId))
                .setType(BillingClient.SkuType.INAPP).build();
        mBillingClient.querySkuDetailsAsync(params, listener);
    }

    /**
     * Returns null when the query failed, the list is null or no entry has exactly this SKU, so
     * both callers treat all three cases as a missing product.
     */
    private static SkuDetails findSku(BillingResult billingResult, List<SkuDetails> list, String goodsId) {
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || list == null) {
            return null;
        }
        for (SkuDetails details : list) {
            if (details.getSku().equals(goodsId)) {
                return details;
            }
        }
        return null;
    }

    private boolean isReady() {
        return mBillingClient != null && mBillingClient.isReady();
    }

    /**
     * Sends FAIL with a null purchase; the message itself is only logged and never passed to the
     * listener.
     */
    private void payFailed(String msg) {
        LWLogUtil.d(TAG, msg);
        if (mPayListener != null) {
            mPayListener.onGooglePayFinished(LWListener.FAIL, null);
        }
    }

    /**
     * Wraps a message as a JSON object: for example, msgJson("no product gem_100") gives
     * {"msg":"no product gem_100"}.
     */
    private static String msgJson(String msg) {
        JSONObject js = new JSONObject();
        try {
            js.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return js.toString();
    }
}
