package com.cybenia.common.callback;

/**
 * Success with its data, or failure with a message.
 */
public interface ResultCallBack {
    void onSuccess(String data);

    void onFailed(String message);
}
