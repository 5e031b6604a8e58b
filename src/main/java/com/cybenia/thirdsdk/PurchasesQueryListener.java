/*
 * Carries the game order id and product id read at query time through an asynchronous purchases
 * query, then hands them with the query result to XiaomiPay.queryPurchasesResult.
 */
package com.cybenia.thirdsdk;

import com.xiaomi.billingclient.api.BillingResult;
import com.xiaomi.billingclient.api.PurchasesResponseListener;

import java.util.List;

public final class PurchasesQueryListener implements PurchasesResponseListener {
    public final XiaomiPay pay;
    public final String orderId;
    public final String productId;

    public PurchasesQueryListener(XiaomiPay pay, String orderId, String productId) {
        this.pay = pay;
        this.orderId = orderId;
        this.productId = productId;
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult result, List purchasesList) {
        // The raw list is passed on unchanged, and queryPurchasesResult treats its items as
        // Purchase objects.
        pay.queryPurchasesResult(orderId, productId, result, purchasesList);
    }
}
