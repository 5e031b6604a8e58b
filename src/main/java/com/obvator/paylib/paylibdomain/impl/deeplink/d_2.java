/*
 * Dagger factory that builds c from a DeeplinkProcessor and a PaylibLoggerFactory: get() resolves
 * the processor provider first, then the logger-factory provider, and newInstance constructs a
 * fresh c from them. create only wraps the constructor, which just stores the two providers.
 */
package com.obvator.paylib.paylibdomain.impl.deeplink;

import com.obvator.paylib.payliblogging.api.logging.PaylibLoggerFactory;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class d_2 implements Factory<c> {
  private final Provider<DeeplinkProcessor> processorProvider;

  private final Provider<PaylibLoggerFactory> loggerFactoryProvider;

  @Override
  public c get() {
    return newInstance(processorProvider.get(), loggerFactoryProvider.get());
  }

  public static c newInstance(DeeplinkProcessor processor,
      PaylibLoggerFactory loggerFactory) {
    return new c(processor, loggerFactory);
  }

  public static d_2 create(Provider<DeeplinkProcessor> processorProvider,
      Provider<PaylibLoggerFactory> loggerFactoryProvider) {
    return new d_2(processorProvider, loggerFactoryProvider);
  }

  public d_2(Provider<DeeplinkProcessor> processorProvider,
      Provider<PaylibLoggerFactory> loggerFactoryProvider) {
    this.processorProvider = processorProvider;
    this.loggerFactoryProvider = loggerFactoryProvider;
  }
}
