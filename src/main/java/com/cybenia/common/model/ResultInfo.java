package com.cybenia.common.model;

/**
 * Result handed back by a third-party SDK: code 0 is success, -1 failure; data is JSON text.
 */
public class ResultInfo {
    public int code;
    public String msg;
    public String data;

    @Override
    public String toString() {
        return "ResultInfo{code=" + code + ", msg='" + msg + "', data='" + data + "'}";
    }
}
