/*
 * Holds one process-wide user record whose fields are set one by one and read through getters; a
 * later login overwrites the same instance, and nothing here synchronizes the access.
 */
package com.cybenia.sdk.model;

/**
 * The logged-in user as handed to the game with onLoginFinished.
 */
public class AldUserData {

    /**
     * The holder class is loaded on the first getInstance call, so the instance is made lazily and
     * once, with the JVM's class initialization making that thread-safe.
     */
    private static class SingletonHolder {
        private static final AldUserData INSTANCE = new AldUserData();
    }

    public static AldUserData getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private AldUserData() {
    }

    private String sign;
    private String timestamp;
    private String userId;
    private String userName;
    private String cp_user_id;
    private String open_id;
    // 三方登录方式，平台账号为 0
    private int openType;

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setCp_user_id(String cp_user_id) {
        this.cp_user_id = cp_user_id;
    }

    public void setOpen_id(String open_id) {
        this.open_id = open_id;
    }

    /**
     * Zero means a platform account, any other value a third-party login type.
     */
    public int getOpenType() {
        return openType;
    }

    public void setOpenType(int openType) {
        this.openType = openType;
    }
}
