package com.cybenia.common.util.futils;

/**
 * The same log as FLogger, under its older name.
 */
public class Logger {
    public static void d(String msg) {
        FLogger.d(msg);
    }

    public static void d(String tag, String msg) {
        FLogger.d(tag, msg);
    }
}
