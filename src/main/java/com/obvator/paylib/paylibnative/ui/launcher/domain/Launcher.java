package com.obvator.paylib.paylibnative.ui.launcher.domain;

/**
 * Launcher handed to the analytics factories; no member of it is called here.
 */
public interface Launcher {
}
