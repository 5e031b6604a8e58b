package com.obvator.paylib.paylibnative.ui.analytics;

import com.obvator.paylib.paylibnative.ui.launcher.domain.l;

/**
 * Built by d_2; keeps the launcher and payment ways it is given.
 */
public final class c {
  private final l launcher;

  private final com.obvator.paylib.paylibnative.ui.widgets.paymentways.a_2 paymentWays;

  public c(l launcher, com.obvator.paylib.paylibnative.ui.widgets.paymentways.a_2 paymentWays) {
    this.launcher = launcher;
    this.paymentWays = paymentWays;
  }
}
