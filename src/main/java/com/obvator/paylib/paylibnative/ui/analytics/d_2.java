/*
 * Dagger factory that builds c from a Launcher and a PaymentWays: get() resolves the launcher
 * provider, then the payment-ways provider, and passes both to newInstance, which constructs a new
 * c each time. Building the factory through create or the constructor only stores the providers,
 * so nothing is resolved before get() is called.
 */
package com.obvator.paylib.paylibnative.ui.analytics;

import com.obvator.paylib.paylibnative.ui.launcher.domain.Launcher;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class d_2 implements Factory<c> {
  private final Provider<Launcher> launcherProvider;

  private final Provider<com.obvator.paylib.paylibnative.ui.widgets.paymentways.PaymentWays> paymentWaysProvider;

  @Override
  public c get() {
    return newInstance(launcherProvider.get(), paymentWaysProvider.get());
  }

  public static c newInstance(Launcher launcher,
      com.obvator.paylib.paylibnative.ui.widgets.paymentways.PaymentWays paymentWays) {
    return new c(launcher, paymentWays);
  }

  public static d_2 create(Provider<Launcher> launcherProvider,
      Provider<com.obvator.paylib.paylibnative.ui.widgets.paymentways.PaymentWays> paymentWaysProvider) {
    return new d_2(launcherProvider, paymentWaysProvider);
  }

  public d_2(Provider<Launcher> launcherProvider,
      Provider<com.obvator.paylib.paylibnative.ui.widgets.paymentways.PaymentWays> paymentWaysProvider) {
    this.launcherProvider = launcherProvider;
    this.paymentWaysProvider = paymentWaysProvider;
  }
}
