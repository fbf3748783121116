// Stand-in for Google Play Billing (com.android.billingclient:billing 2.x, not served here):
// told how a purchase flow ended (purchases is null unless the code is OK).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
