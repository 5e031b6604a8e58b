package com.obvator.paylib.paylibdomain.impl.cards;

import com.obvator.paylib.payliblogging.api.logging.PaylibLoggerFactory;
import com.obvator.paylib.paylibpayment.api.network.cards.CardsNetworkClient;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory for c: each get() resolves both providers and builds a new c; no instance is
 * cached here.
 */
public final class d_2 implements Factory<c> {
  private final Provider<CardsNetworkClient> a;

  private final Provider<PaylibLoggerFactory> b;

  @Override
  public c get() {
    return a(a.get(), b.get());
  }

  /**
   * Builds c directly from ready values, bypassing the providers.
   */
  public static c a(CardsNetworkClient client,
      PaylibLoggerFactory loggerFactory) {
    return new c(client, loggerFactory);
  }

  public static d_2 a(Provider<CardsNetworkClient> clientProvider,
      Provider<PaylibLoggerFactory> loggerFactoryProvider) {
    return new d_2(clientProvider, loggerFactoryProvider);
  }

  public d_2(Provider<CardsNetworkClient> clientProvider,
      Provider<PaylibLoggerFactory> loggerFactoryProvider) {
    this.a = clientProvider;
    this.b = loggerFactoryProvider;
  }
}
