package com.obvator.paylib.payliblogging.api.logging;

/**
 * Logger factory handed to the paylib factories; no member of it is called here.
 */
public interface PaylibLoggerFactory {
}
