package com.obvator.paylib.paylibnative.ui.analytics;

import com.obvator.paylib.paylibnative.ui.launcher.domain.Launcher;

/**
 * Built by d_2; keeps the launcher and payment ways it is given.
 */
public final class c {
  private final Launcher launcher;

  private final com.obvator.paylib.paylibnative.ui.widgets.paymentways.PaymentWays paymentWays;

  public c(Launcher launcher, com.obvator.paylib.paylibnative.ui.widgets.paymentways.PaymentWays paymentWays) {
    this.launcher = launcher;
    this.paymentWays = paymentWays;
  }
}
