// Stand-in for Google Play Billing (com.android.billingclient:billing 2.x, not served here):
// told whether a purchase was consumed.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
