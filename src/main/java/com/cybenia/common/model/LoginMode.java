package com.cybenia.common.model;

/**
 * Login modes as the server numbers them (1 account, 2 email, 3 google, 4 facebook, 7 naver,
 * 8 other third party, 9 guest, 11 huawei, 16 qoo, 19 landie).
 */
public class LoginMode {

    private static class SingletonHolder {
        private static final LoginMode INSTANCE = new LoginMode();
    }

    public static LoginMode getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private LoginMode() {
    }

    public int none = 0;
    public int google = 3;

    /**
     * True for the modes that log in through a third-party SDK (open id and token).
     */
    public boolean isThirdLoginMode(int loginType) {
        return loginType == google || loginType == 4 || loginType == 7 || loginType == 8
                || loginType == 11 || loginType == 16 || loginType == 19;
    }
}
