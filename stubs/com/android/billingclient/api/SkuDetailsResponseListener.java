// Stand-in for Google Play Billing (com.android.billingclient:billing 2.x, not served here):
// receives the details of the products asked for.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
