package com.obvator.paylib.paylibdomain.impl.deeplink;

import com.obvator.paylib.payliblogging.api.logging.PaylibLoggerFactory;

/**
 * Built by d_2; keeps the processor and logger factory it is given.
 */
public final class c {
  private final a_2 a;

  private final PaylibLoggerFactory b;

  public c(a_2 processor, PaylibLoggerFactory loggerFactory) {
    this.a = processor;
    this.b = loggerFactory;
  }
}
