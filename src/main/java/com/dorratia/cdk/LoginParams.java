/*
 * Plain holder for a verified login's ids, timestamp, sign and user info JSON; it neither checks
 * nor converts anything, and each field stays null or 0 until its setter runs.
 */
package com.dorratia.cdk;

/**
 * The user center's answer to a verified login, handed to the game.
 */
public class LoginParams {
    private String openId;
    private String snOpenId;
    /**
     * Kept as an int, so it can hold at most 2147483647; the setter stores whatever value it is
     * given.
     */
    private int timestamp;
    private String sign;
    /**
     * Kept as a raw JSON string; nothing here parses it.
     */
    private String snUserInfoJson;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getSnOpenId() {
        return snOpenId;
    }

    public void setSnOpenId(String snOpenId) {
        this.snOpenId = snOpenId;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getSnUserInfoJson() {
        return snUserInfoJson;
    }

    public void setSnUserInfoJson(String snUserInfoJson) {
        this.snUserInfoJson = snUserInfoJson;
    }
}
