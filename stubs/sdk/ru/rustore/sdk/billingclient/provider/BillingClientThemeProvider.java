// Stand-in for RuStore billing's theme provider of the payment sheet.
package ru.rustore.sdk.billingclient.provider;

public interface BillingClientThemeProvider {
}
