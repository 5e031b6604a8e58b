/*
 * Keeps the three collaborators passed to its constructor in final fields and does nothing else
 * with them, since none of them is read here.
 */
package com.obvator.paylib.paylibnative.ui.analytics;

import com.obvator.paylib.paylibnative.api.analytics.CustomPaylibAnalytics;
import com.obvator.paylib.paylibnative.ui.launcher.domain.Launcher;

/**
 * Built by h; keeps the analytics, config and launcher it is given.
 */
public final class g_2 {
  private final CustomPaylibAnalytics analytics;

  private final com.obvator.paylib.paylibnative.ui.config.Config config;

  private final Launcher launcher;

  /**
   * There are no null checks, so whatever is passed, null included, is stored unchanged.
   */
  public g_2(CustomPaylibAnalytics analytics, com.obvator.paylib.paylibnative.ui.config.Config config,
      Launcher launcher) {
    this.analytics = analytics;
    this.config = config;
    this.launcher = launcher;
  }
}
