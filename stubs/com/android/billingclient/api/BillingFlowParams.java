// Stand-in for Google Play Billing (com.android.billingclient:billing 2.x, not served here):
// what a purchase flow buys.
package com.android.billingclient.api;

public final class BillingFlowParams {
    SkuDetails skuDetails;
    String developerPayload = "";

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Lacks the library's other setters, such as setOldSku.
     */
    public static final class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        /**
         * Not in the library, which sets no payload when a flow starts; the billing service's own
         * purchase request takes one, and this stand-in takes it here. It comes back in the
         * purchase's developerPayload.
         */
        public Builder setDeveloperPayload(String developerPayload) {
            params.developerPayload = developerPayload == null ? "" : developerPayload;
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
