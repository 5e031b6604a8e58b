package com.dorratia.cdk;

/**
 * The game's callback for every SDK result; set through init.
 */
public interface DorratiaCallback {
    /**
     * @param errorCode 0 成功, -1 失败
     */
    void onInitResult(int errorCode, String desc);

    /**
     * @param errorCode -997 成功 (loginParams set), -998 取消, -999 失败 (loginParams null)
     */
    void onLoginResult(int errorCode, LoginParams loginParams);

    void onExit();

    void onLogout();

    void onSwitchAccount(LoginParams loginParams);

    /**
     * @param errorCode -996 成功, -995 失败, -994 取消
     */
    void onPayResult(int errorCode, String desc);

    /**
     * @param isGamePay whether in-game pay is open
     */
    void onGamePay(Boolean isGamePay);
}
