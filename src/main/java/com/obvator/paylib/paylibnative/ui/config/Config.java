package com.obvator.paylib.paylibnative.ui.config;

/**
 * Config handed to the analytics factory; no member of it is called here.
 */
public interface Config {
}
