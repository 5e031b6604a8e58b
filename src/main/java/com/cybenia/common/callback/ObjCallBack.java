package com.cybenia.common.callback;

/**
 * Hands back an object result, e.g. a Bitmap (null on failure) or a String[].
 */
public interface ObjCallBack {
    void onFinish(Object result);
}
