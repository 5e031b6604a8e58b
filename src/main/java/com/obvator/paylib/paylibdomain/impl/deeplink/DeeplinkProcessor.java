package com.obvator.paylib.paylibdomain.impl.deeplink;

/**
 * Deeplink processor handed to the deeplink factory; no member of it is called here.
 */
public interface DeeplinkProcessor {
}
