/*
 * Supplies g_2 objects to Dagger from analytics, configuration and launcher providers.
 */
package com.obvator.paylib.paylibnative.ui.analytics;

import com.obvator.paylib.paylibnative.api.analytics.CustomPaylibAnalytics;
import com.obvator.paylib.paylibnative.ui.launcher.domain.Launcher;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory for g_2: each get() resolves analyticsProvider, configProvider and
 * launcherProvider in that order and builds a new g_2; nothing is cached.
 */
public final class h implements Factory<g_2> {
  /**
   * Fields are final and set once in the constructor; the factory keeps no other state.
   */
  private final Provider<CustomPaylibAnalytics> analyticsProvider;

  private final Provider<com.obvator.paylib.paylibnative.ui.config.Config> configProvider;

  private final Provider<Launcher> launcherProvider;

  @Override
  public g_2 get() {
    return newInstance(analyticsProvider.get(), configProvider.get(), launcherProvider.get());
  }

  /**
   * Lets code that already holds the three values build g_2 without providers; arguments go to the
   * constructor in the same analytics, config, launcher order that get() uses.
   */
  public static g_2 newInstance(CustomPaylibAnalytics analytics,
      com.obvator.paylib.paylibnative.ui.config.Config config, Launcher launcher) {
    return new g_2(analytics, config, launcher);
  }

  /**
   * Same as calling the constructor; the three providers are only stored, so none of them is
   * resolved until get() runs.
   */
  public static h create(Provider<CustomPaylibAnalytics> analyticsProvider,
      Provider<com.obvator.paylib.paylibnative.ui.config.Config> configProvider,
      Provider<Launcher> launcherProvider) {
    return new h(analyticsProvider, configProvider, launcherProvider);
  }

  public h(Provider<CustomPaylibAnalytics> analyticsProvider,
      Provider<com.obvator.paylib.paylibnative.ui.config.Config> configProvider,
      Provider<Launcher> launcherProvider) {
    this.analyticsProvider = analyticsProvider;
    this.configProvider = configProvider;
    this.launcherProvider = launcherProvider;
  }
}
