package com.cybenia.common.callback;

/**
 * Tells the caller that a step (the init data) has finished.
 */
public interface IBack {
    void callBack();
}
