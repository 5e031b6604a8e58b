package com.obvator.paylib.paylibdomain.impl.deeplink;

import com.obvator.paylib.payliblogging.api.logging.PaylibLoggerFactory;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory for c: each get() resolves both providers and builds a new c, with nothing
 * cached.
 */
public final class d_2 implements Factory<c> {
  private final Provider<a_2> processorProvider;

  private final Provider<PaylibLoggerFactory> loggerFactoryProvider;

  @Override
  public c get() {
    return newInstance(processorProvider.get(), loggerFactoryProvider.get());
  }

  public static c newInstance(a_2 processor,
      PaylibLoggerFactory loggerFactory) {
    return new c(processor, loggerFactory);
  }

  public static d_2 create(Provider<a_2> processorProvider,
      Provider<PaylibLoggerFactory> loggerFactoryProvider) {
    return new d_2(processorProvider, loggerFactoryProvider);
  }

  public d_2(Provider<a_2> processorProvider,
      Provider<PaylibLoggerFactory> loggerFactoryProvider) {
    this.processorProvider = processorProvider;
    this.loggerFactoryProvider = loggerFactoryProvider;
  }
}
