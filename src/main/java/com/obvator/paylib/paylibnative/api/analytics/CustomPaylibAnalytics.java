package com.obvator.paylib.paylibnative.api.analytics;

/**
 * Custom analytics handed to the analytics factory; no member of it is called here.
 */
public interface CustomPaylibAnalytics {
}
