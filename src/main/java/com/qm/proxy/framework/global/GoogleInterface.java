/*
 * Declares the callback types that GoogleOpenApi uses for connection, purchase, restore and price
 * results.
 */
package com.qm.proxy.framework.global;

import com.android.billingclient.api.Purchase;

/**
 * The listeners through which GoogleOpenApi reports Google Play Billing results. Status or code 1
 * is success; anything else is a failure.
 */
public class GoogleInterface {

    public interface OnGoogleInitListener {
        /**
         * A client that is already connected answers at once with 1, without making a new
         * connection.
         */
        void onGoogleInitFinished(int status, String msg);
    }

    /**
     * info is the verified and consumed purchase on status 1, null on a failure.
     */
    public interface OnGooglePayListener {
        void onGooglePayFinished(int status, Purchase info);
    }

    public interface OnGoogleRestoreOrderListener {
        /**
         * Status 1 means every selected purchase was checked, even if the server refused some of
         * them.
         */
        void onGoogleRestoreOrderFinished(int status, String msg);
    }

    /**
     * jsonStr is a JSON object: the product's details on code 1, {"msg": ...} on a failure.
     */
    public interface OnGoogleGetPriceListener {
        void onGoogleGetPriceFinished(int code, String jsonStr);
    }
}
