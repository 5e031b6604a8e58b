/*
 * Names the lifecycle, account, payment, game-role and login-flow steps that callers pass to
 * notifyAdvertReport. Each observer decides which of these steps it reports and under what event
 * name.
 */
package com.cybenia.common.module.advert.conts;

/**
 * AppFlyerAdvertApi stores SharedPreferences flags under name() of these constants, so renaming a
 * constant makes previously stored flags stop applying.
 */
public enum AdvertStatusEnum {
    APPLICATION_INIT,//application

    SDK_INIT,

    FIRST_OPEN,

    ON_RESUME,
    ON_PAUSE,
    ON_DESTROY,

    SDK_REGISTER,
    SDK_LOGIN,
    SDK_PAY_FINISH,
    SDK_CREATE_ORDER,

    GAME_CREATE_ROLE,
    GAME_LOGIN_ROLE,
    GAME_UPDATE_LEVEL,
    GAME_LOGOUT_ROLE,
    SDK_USER_ID,
    ON_REQUEST_PERMISSIONS,

    FIRST_PURCHASE,
    ADD_TO_PAYMENT,
    VIP_LEVEL,
    GET_MARRIED,
    RETENTED_USER,
    ONLINE_TIME,
    JOIN_THE_ALLIANCE,
    CASTLE_LEVEL,

    SDK_INITIALIZATION_START,//sdk初始化开始
    SDK_INITIALIZATION_COMPLETE,//sdk初始化完成
    SDK_POPUP_LOGIN,//初始化完成自动弹出登录界面
    SDK_OPEN_LOGIN,//调用sdk打开登录界面接口
    SDK_SERVER_TO_LOGIN,//向服务器发送登录数据
    SDK_SUCCESSFUL_LOGIN,//向服务器发送登录数据且成功
    SDK_LOGIN_PAGE,//sdk展示登录引导页面
    SDK_SUCCESSFUL_REGISTER,//前端展示登录引导成功
    SDK_CLICK_LOGIN_BUTTON,//sdk点击登录按钮
    SDK_SEND_LOGIN_DATA,//向服务器发送注册数据
    SDK_SELECT_REGISTER,//选择IM自动注册
    SDK_FACEBOOK_LOGIN,//选择facebook登录
    SDK_GOOGLE_LOGIN,//选择google登录
    SDK_336_LOGIN,
    SDK_Guest_LOGIN,//选择游客登录
    SDK_CLICK_REGISTER_BUTTON,//用户点击注册按钮
    SDK_345_LOGIN,
    SDK_351_LOGIN
}
