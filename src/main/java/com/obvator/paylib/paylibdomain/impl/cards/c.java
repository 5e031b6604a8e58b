package com.obvator.paylib.paylibdomain.impl.cards;

import com.obvator.paylib.payliblogging.api.logging.PaylibLoggerFactory;
import com.obvator.paylib.paylibpayment.api.network.cards.CardsNetworkClient;

/**
 * Built by d_2; keeps the client and logger factory it is given.
 */
public final class c {
  private final CardsNetworkClient client;

  private final PaylibLoggerFactory loggerFactory;

  public c(CardsNetworkClient client, PaylibLoggerFactory loggerFactory) {
    this.client = client;
    this.loggerFactory = loggerFactory;
  }
}
