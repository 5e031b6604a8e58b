package com.obvator.paylib.paylibnative.ui.analytics;

import com.obvator.paylib.paylibnative.api.analytics.CustomPaylibAnalytics;
import com.obvator.paylib.paylibnative.ui.launcher.domain.l;

/**
 * Built by h; keeps the analytics, config and launcher it is given.
 */
public final class g_2 {
  private final CustomPaylibAnalytics a;

  private final com.obvator.paylib.paylibnative.ui.config.b b;

  private final l c;

  public g_2(CustomPaylibAnalytics analytics, com.obvator.paylib.paylibnative.ui.config.b config,
      l launcher) {
    this.a = analytics;
    this.b = config;
    this.c = launcher;
  }
}
