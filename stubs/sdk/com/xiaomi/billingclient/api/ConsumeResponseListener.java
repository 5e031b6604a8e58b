// Stand-in for Xiaomi billing's consume listener.
package com.xiaomi.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult result, String purchaseToken);
}
