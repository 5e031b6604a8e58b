package com.cybenia.common.callback;

/**
 * Result of an extended function (store jump, customer service, share).
 */
public interface ExtendCallBack {
    void onSuccess();

    void onFailed();
}
