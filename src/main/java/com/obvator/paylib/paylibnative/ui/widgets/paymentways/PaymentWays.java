package com.obvator.paylib.paylibnative.ui.widgets.paymentways;

/**
 * Payment ways handed to the analytics factory; no member of it is called here.
 */
public interface PaymentWays {
}
