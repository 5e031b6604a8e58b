// Stand-in for Xiaomi billing's listener of purchase-flow results.
package com.xiaomi.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult result, List<Purchase> purchasesList);
}
