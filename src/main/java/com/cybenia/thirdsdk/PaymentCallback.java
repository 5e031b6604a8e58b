package com.cybenia.thirdsdk;

/**
 * Result of a store payment screen (PayRustoreActivity).
 */
public interface PaymentCallback {
    void onPaySuccess();

    void onPayFailed(String error);
}
