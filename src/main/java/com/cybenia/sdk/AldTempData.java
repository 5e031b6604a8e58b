package com.cybenia.sdk;

import com.cybenia.sdk.model.RoleData;
import com.cybenia.user.Session;

/**
 * State of the running session: login and account-switch flags, the current user and the last
 * reported role.
 */
public class AldTempData {

    private static class SingletonHolder {
        private static final AldTempData INSTANCE = new AldTempData();
    }

    public static AldTempData getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private AldTempData() {
    }

    // debug 状态下不上报广告事件
    public boolean isDebug;
    public boolean isLogin;
    // 登出后再次登录显示主登录界面
    public boolean isLogout;
    // 切换到本平台账号
    public boolean isSwitchAccountLogin;
    public boolean isSwitchAccountLoginSuccess;
    // 切换到三方账号
    public boolean isSwitchThirdAccount;
    public Session user;
    public RoleData roleData;
}
