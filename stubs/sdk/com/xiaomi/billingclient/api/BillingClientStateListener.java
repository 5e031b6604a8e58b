// Stand-in for Xiaomi billing's connection listener.
package com.xiaomi.billingclient.api;

public interface BillingClientStateListener {
    void onBillingServiceDisconnected();

    void onBillingSetupFinished(BillingResult result);
}
