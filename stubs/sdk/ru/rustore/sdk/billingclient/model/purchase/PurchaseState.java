// Stand-in for RuStore billing's purchase states (those the app reads).
package ru.rustore.sdk.billingclient.model.purchase;

public enum PurchaseState {
    CREATED, INVOICE_CREATED, PAID
}
