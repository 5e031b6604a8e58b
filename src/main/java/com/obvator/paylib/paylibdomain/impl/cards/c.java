package com.obvator.paylib.paylibdomain.impl.cards;

import com.obvator.paylib.payliblogging.api.logging.PaylibLoggerFactory;
import com.obvator.paylib.paylibpayment.api.network.cards.CardsNetworkClient;

/**
 * Built by d_2; keeps the client and logger factory it is given.
 */
public final class c {
  private final CardsNetworkClient a;

  private final PaylibLoggerFactory b;

  public c(CardsNetworkClient client, PaylibLoggerFactory loggerFactory) {
    this.a = client;
    this.b = loggerFactory;
  }
}
