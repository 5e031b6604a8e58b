package com.cybenia.api;

/**
 * Result of a server call, on the main thread: the response JSON text, or null when the request
 * failed.
 */
public interface ApiCallBack {
    void onFinish(String result);
}
