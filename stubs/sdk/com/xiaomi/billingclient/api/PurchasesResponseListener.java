// Stand-in for Xiaomi billing's owned-purchases query listener.
package com.xiaomi.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchasesList);
}
