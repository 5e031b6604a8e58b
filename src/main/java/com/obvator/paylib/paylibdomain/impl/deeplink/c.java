package com.obvator.paylib.paylibdomain.impl.deeplink;

import com.obvator.paylib.payliblogging.api.logging.PaylibLoggerFactory;

/**
 * Built by d_2; keeps the processor and logger factory it is given.
 */
public final class c {
  private final DeeplinkProcessor processor;

  private final PaylibLoggerFactory loggerFactory;

  public c(DeeplinkProcessor processor, PaylibLoggerFactory loggerFactory) {
    this.processor = processor;
    this.loggerFactory = loggerFactory;
  }
}
