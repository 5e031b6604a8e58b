package com.obvator.paylib.paylibnative.ui.analytics;

import com.obvator.paylib.paylibnative.api.analytics.CustomPaylibAnalytics;
import com.obvator.paylib.paylibnative.ui.launcher.domain.l;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory for g_2: each get() resolves a, b and c in that order and builds a new g_2;
 * nothing is cached.
 */
public final class h implements Factory<g_2> {
  private final Provider<CustomPaylibAnalytics> a;

  private final Provider<com.obvator.paylib.paylibnative.ui.config.b> b;

  private final Provider<l> c;

  @Override
  public g_2 get() {
    return a(a.get(), b.get(), c.get());
  }

  /**
   * Argument order follows the g_2 constructor: analytics, config, launcher.
   */
  public static g_2 a(CustomPaylibAnalytics analytics,
      com.obvator.paylib.paylibnative.ui.config.b config, l launcher) {
    return new g_2(analytics, config, launcher);
  }

  public static h a(Provider<CustomPaylibAnalytics> analyticsProvider,
      Provider<com.obvator.paylib.paylibnative.ui.config.b> configProvider,
      Provider<l> launcherProvider) {
    return new h(analyticsProvider, configProvider, launcherProvider);
  }

  public h(Provider<CustomPaylibAnalytics> analyticsProvider,
      Provider<com.obvator.paylib.paylibnative.ui.config.b> configProvider,
      Provider<l> launcherProvider) {
    this.a = analyticsProvider;
    this.b = configProvider;
    this.c = launcherProvider;
  }
}
