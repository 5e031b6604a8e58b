/*
 * Dagger factory that builds c from a CardsNetworkClient and a PaylibLoggerFactory: get() asks the
 * client provider, then the logger-factory provider, and hands both to newInstance, which returns
 * a new c on every call. create and the public constructor are equivalent, and neither resolves a
 * provider until get() runs.
 */
package com.obvator.paylib.paylibdomain.impl.cards;

import com.obvator.paylib.payliblogging.api.logging.PaylibLoggerFactory;
import com.obvator.paylib.paylibpayment.api.network.cards.CardsNetworkClient;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class d_2 implements Factory<c> {
  private final Provider<CardsNetworkClient> clientProvider;

  private final Provider<PaylibLoggerFactory> loggerFactoryProvider;

  @Override
  public c get() {
    return newInstance(clientProvider.get(), loggerFactoryProvider.get());
  }

  public static c newInstance(CardsNetworkClient client,
      PaylibLoggerFactory loggerFactory) {
    return new c(client, loggerFactory);
  }

  public static d_2 create(Provider<CardsNetworkClient> clientProvider,
      Provider<PaylibLoggerFactory> loggerFactoryProvider) {
    return new d_2(clientProvider, loggerFactoryProvider);
  }

  public d_2(Provider<CardsNetworkClient> clientProvider,
      Provider<PaylibLoggerFactory> loggerFactoryProvider) {
    this.clientProvider = clientProvider;
    this.loggerFactoryProvider = loggerFactoryProvider;
  }
}
