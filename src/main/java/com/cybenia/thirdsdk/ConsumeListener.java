/*
 * Forwards the billing client's consume callback, with its result and purchase token, to
 * XiaomiPay.onConsumeResult, which only logs the outcome.
 */
package com.cybenia.thirdsdk;

import com.xiaomi.billingclient.api.BillingResult;
import com.xiaomi.billingclient.api.ConsumeResponseListener;

public final class ConsumeListener implements ConsumeResponseListener {
    @Override
    public void onConsumeResponse(BillingResult result, String purchaseToken) {
        XiaomiPay.onConsumeResult(result, purchaseToken);
    }
}
