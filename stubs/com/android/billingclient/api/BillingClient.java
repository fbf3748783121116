// Stand-in for Google Play Billing (com.android.billingclient:billing 2.x, not served here):
// the client of the billing service. Like the service for an account that pays nothing, it
// connects, knows no products, owns no purchases, and a purchase flow ends with USER_CANCELED.
// Only a test's own call to addTestProduct or approveNextPurchase changes that. Owned purchases
// belong to the account, not to one client, and stay until consumed. Answers arrive on the main
// looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {

    /**
     * Holds only some of the library's response codes; SERVICE_TIMEOUT, FEATURE_NOT_SUPPORTED,
     * SERVICE_UNAVAILABLE, BILLING_UNAVAILABLE and ERROR are missing, while the values given match
     * the library's.
     */
    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    /**
     * Lacks the library's SUBS type.
     */
    public @interface SkuType {
        String INAPP = "inapp";
    }

    private static final Map<String, String> products = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    private static final Map<String, Purchase> owned = Collections.synchronizedMap(new LinkedHashMap<String, Purchase>());
    private static volatile boolean approveNext = false;

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean ready = false;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Test only: makes the service know a product, given as the JSON of its details (productId,
     * type, price, title, ...).
     */
    public static void addTestProduct(String skuDetailsJson) {
        try {
            products.put(new SkuDetails(skuDetailsJson).getSku(), skuDetailsJson);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Test only: lets the next purchase flow end paid instead of cancelled.
     */
    public static void approveNextPurchase() {
        approveNext = true;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing here, and build() works without it; the library's build() throws
         * IllegalArgumentException when it was not called.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (context == null || listener == null) {
                throw new IllegalArgumentException("context and PurchasesUpdatedListener are required");
            }
            return new BillingClient(context, listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                // Setup always ends OK and onBillingServiceDisconnected is never called, whereas
                // the library can report failed setups and lost connections.
                stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
            }
        });
    }

    /**
     * Only clears the flag, so startConnection can connect this client again; the library's closed
     * client can't be reused and reports SERVICE_DISCONNECTED instead.
     */
    public void endConnection() {
        ready = false;
    }

    /**
     * The activity argument is never used and no screen is opened, unlike the library, which shows
     * Google Play's purchase screen over it.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final BillingResult failure;
        if (!ready) {
            failure = result(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
        } else if (params.skuDetails == null) {
            failure = result(BillingResponseCode.DEVELOPER_ERROR, "no SkuDetails");
        } else if (!products.containsKey(params.skuDetails.getSku())) {
            failure = result(BillingResponseCode.ITEM_UNAVAILABLE, "unknown product");
        } else if (ownedSku(params.skuDetails.getSku())) {
            failure = result(BillingResponseCode.ITEM_ALREADY_OWNED, "product owned and not consumed");
        } else {
            failure = null;
        }
        if (failure != null) {
            listener.onPurchasesUpdated(failure, null);
            return failure;
        }
        final boolean paid = approveNext;
        approveNext = false;
        final String sku = params.skuDetails.getSku();
        final String payload = params.developerPayload;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!paid) {
                    listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "no payment"), null);
                    return;
                }
                Purchase purchase = newPurchase(sku, payload);
                owned.put(purchase.getPurchaseToken(), purchase);
                List<Purchase> list = new ArrayList<>();
                list.add(purchase);
                listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), list);
            }
        });
        return result(BillingResponseCode.OK, "");
    }

    /**
     * skuType is ignored, so every owned purchase comes back, whereas the library returns only
     * purchases of the type asked for.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(result(BillingResponseCode.SERVICE_DISCONNECTED, "not connected"), null);
        }
        synchronized (owned) {
            return new Purchase.PurchasesResult(result(BillingResponseCode.OK, ""), new ArrayList<>(owned.values()));
        }
    }

    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener detailsListener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    detailsListener.onSkuDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED, "not connected"), null);
                    return;
                }
                List<SkuDetails> found = new ArrayList<>();
                // params.skuType is never read here, unlike the library, which looks products up
                // by their type.
                for (String sku : params.skusList) {
                    String json = products.get(sku);
                    if (json != null) {
                        try {
                            found.add(new SkuDetails(json));
                        } catch (JSONException e) {
                            // addTestProduct only keeps valid JSON
                        }
                    }
                }
                detailsListener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), found);
            }
        });
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener consumeListener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    consumeListener.onConsumeResponse(result(BillingResponseCode.SERVICE_DISCONNECTED, "not connected"), params.purchaseToken);
                } else if (owned.remove(params.purchaseToken) == null) {
                    consumeListener.onConsumeResponse(result(BillingResponseCode.ITEM_NOT_OWNED, "not owned"), params.purchaseToken);
                } else {
                    consumeListener.onConsumeResponse(result(BillingResponseCode.OK, ""), params.purchaseToken);
                }
            }
        });
    }

    private static boolean ownedSku(String sku) {
        synchronized (owned) {
            for (Purchase p : owned.values()) {
                if (sku.equals(p.getSku())) {
                    return true;
                }
            }
        }
        return false;
    }

    private Purchase newPurchase(String sku, String payload) {
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA." + UUID.randomUUID());
            json.put("packageName", context.getPackageName());
            json.put("productId", sku);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("developerPayload", payload);
            json.put("purchaseToken", UUID.randomUUID().toString());
            // The service signs with the app's key, which nothing here holds: no signature.
            return new Purchase(json.toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }
}
