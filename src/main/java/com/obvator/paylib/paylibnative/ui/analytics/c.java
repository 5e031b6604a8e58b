package com.obvator.paylib.paylibnative.ui.analytics;

import com.obvator.paylib.paylibnative.ui.launcher.domain.l;

/**
 * Built by d_2; keeps the launcher and payment ways it is given.
 */
public final class c {
  private final l a;

  private final com.obvator.paylib.paylibnative.ui.widgets.paymentways.a_2 b;

  public c(l launcher, com.obvator.paylib.paylibnative.ui.widgets.paymentways.a_2 paymentWays) {
    this.a = launcher;
    this.b = paymentWays;
  }
}
