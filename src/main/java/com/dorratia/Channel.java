/*
 * Bridges the game-facing AbstractSDK calls to the AldGameManger singleton. init registers one
 * SDKCallback, and its init, login, pay, logout and exit results become the base class's success
 * or failure callbacks. A successful login stores the user id in uid, which every later role
 * report copies, so reports sent before login carry a null uid. report maps game event codes to
 * role create, login, level-up or logout calls. Lifecycle, permission and activity-result events
 * are passed straight to the manager, and init must run first because it stores the activity that
 * role reports use.
 */
package com.dorratia;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.cybenia.common.callback.ExtendCallBack;
import com.cybenia.sdk.AldGameManger;
import com.cybenia.sdk.Extend;
import com.cybenia.sdk.model.AldUserData;
import com.cybenia.sdk.model.OrderInfo;
import com.cybenia.sdk.model.RoleData;
import com.dorratia.cdk.AbstractSDK;
import com.dorratia.cdk.EventInfo;
import com.dorratia.cdk.DorratiaCallback;
import com.dorratia.cdk.LoginParams;
import com.dorratia.cdk.PayOrder;
import com.dorratia.cdk.RoleInfo;
import com.dorratia.cdk.util.LogCollectionEvent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapts the AbstractSDK calls to the AldGameManger singleton. Instances come from
 * DorratiaHwOpenSDK.getInstance, which builds this class by reflection, so it must keep a public
 * no-argument constructor.
 */
public class Channel extends AbstractSDK {
    /**
     * Written only by a successful onLoginFinished. It stays null until then and is copied into
     * every RoleData.
     */
    private String uid;

    /**
     * Fetched when the object is built; onCreate fetches it again and replaces it.
     */
    AldGameManger manager = AldGameManger.getInstance();

    /**
     * A null role becomes an empty RoleInfo, so roleDataUp can still call its getters. Role name,
     * area id, level and VIP then default to "" or 0, while role id, area name and money come back
     * null.
     */
    private void reportInfo(RoleInfo roleInfo, int type) {
        if (roleInfo == null) {
            roleInfo = new RoleInfo();
        }
        roleDataUp(type, roleInfo);
    }


    /**
     * 上报角色信息
     */
    private void roleDataUp(int type, RoleInfo roleInfo) {
        // type chooses the manager call: 0 create, 1 login, 2 level-up, 3 logout. Any other value
        // still builds the RoleData and logs it, but sends nothing.
        RoleData roleData = new RoleData();
        // 玩家角色ID
        roleData.setRoleId(roleInfo.getRoleId());
        roleData.setUid(uid);
        // 玩家角色名字
        roleData.setRoleName(roleInfo.getRoleName());
        // 玩家角色所在游戏服务器分区ID
        roleData.setServerId(roleInfo.getAreaId());
        // 玩家角色所在游戏服务器分区名称
        roleData.setServerName(roleInfo.getAreaName());
        // 玩家角色所用游戏货币余额
        roleData.setBalance(roleInfo.getMoneyNum() + "");
        // 玩家角色等级
        roleData.setRoleLevel(roleInfo.getRoleLevel() + "");
        // 游戏VIP等级
        roleData.setVipLevel(roleInfo.getVipGrade() + "");
        if (type == 0) {
            // Uses the activity saved by init, so a report made before init passes a null
            // activity.
            manager.roleCreate(activity, roleData);
        } else if (type == 1) {
            manager.roleLogin(activity, roleData);
        } else if (type == 2) {
            manager.roleLevelUp(activity, roleData);
        } else if (type == 3) {
            manager.roleLogout(activity, roleData);
        }

        Log.d("[DorratiaOpenSDK]", "渠道上报成功：type" + type + ", roleInfo: " + roleData.toString());
    }

    /**
     * Set only by init and read by roleDataUp; the lifecycle callbacks do not update it.
     */
    Activity activity;

    @Override
    public void init(Activity activity, DorratiaCallback initHtCall) {
        this.activity = activity;
        // Stored in the base class so that the initHtCallSuc, loginSuccess and pay helpers can
        // reach the game's callback.
        dorratiaCallback = initHtCall;
        Log.d("[DorratiaOpenSDK]", "初始化....");

        // This single listener delivers every later SDK outcome, so it must be registered before
        // the login, pay, logout and exit results can reach the game.
        manager.init(activity, new AldGameManger.SDKCallback() {

            @Override
            public void onExit(boolean result) {
                // A false result is ignored, and the game receives no exit callback.
                if (result) {
                    Log.d("[DorratiaOpenSDK]", "退出游戏");
                    Channel.this.onExitHtCall();
                }
            }

            @Override
            public void onInitFinished(boolean result) {
                if (result) {
                    Log.i("[DorratiaOpenSDK]", "渠道初始化成功");
                    initHtCallSuc();
                } else {
                    Log.i("[DorratiaOpenSDK]", "初始化失败");
                    initHtCallFail("初始化失败");
                }
            }

            @Override
            public void onLoginFinished(boolean result, AldUserData aldUserData) {
                if (result) {
                    Log.d("[DorratiaOpenSDK]", "渠道登录成功");
                    // uid is stored before the JSON is built, so it stays set even if building the
                    // login payload fails.
                    uid = aldUserData.getUserId();
                    String sign = aldUserData.getSign();
                    String timestamp = aldUserData.getTimestamp();
                    int loginType = aldUserData.getOpenType();
                    Log.d("[DorratiaOpenSDK]", "登入方式" + loginType);
                    try {
                        JSONObject object = new JSONObject();
                        object.put("uid", uid);
                        object.put("sign", sign);
                        object.put("timestamp", timestamp);
                        object.put("logintype", loginType);
                        loginSuccess(object, false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d("[DorratiaOpenSDK]", "渠道登录异常");
                        loginHtCallFail("渠道登录失败:" + e.getMessage(), 0);
                    }

                } else {
                    Log.d("[DorratiaOpenSDK]", "渠道登录失败");
                    // Every unsuccessful login reaches the game as a cancellation with code 0.
                    loginHtCallFail("登录取消", 0);
                }
            }

            @Override
            public void onPayFinished(boolean result, OrderInfo orderInfo) {
                // Only the result flag is used; the returned OrderInfo is not read.
                if (result) {
                    payHtCallSuc("支付成功");
                } else {
                    payHtCallFail("渠道支付失败", 0);
                }
            }

            @Override
            public void onLogout() {
                Log.d("[DorratiaOpenSDK]", "登出成功");
                Channel.this.onLogoutHtCall();
            }

        });
    }

    /**
     * These five hooks are empty, so the manager receives no application, base-context,
     * configuration, restart or new-intent events.
     */
    @Override
    protected void applicationImplement(Application app) {
    }

    @Override
    public void attachBaseContext(Activity activity, Context base) {

    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {

    }

    @Override
    public void bindAccount(Activity activity) {
        AldGameManger.getInstance().bindAccount();
    }

    @Override
    public void exit(Activity activity) {
        // The outcome arrives later through onExit in the init listener.
        manager.exit(activity);
    }

    @Override
    public void functionEvent(Activity activity, String event) {
        super.functionEvent(activity, event);
        // The base handler runs first. A null event then throws here, because equals is called on
        // it.
        if (event.equals("google_store")) {
            transferToAppStore(activity);
        }
    }

    private void transferToAppStore(Activity activity) {
        // Function 105 is checked before it is called. When it is unsupported, only an error is
        // logged and the game gets no callback.
        if (Extend.getInstance().isFunctionSupported(105)) {
            Extend.getInstance()
                    .callFunctionWithParamsCallBack(activity,
                            105,
                            new ExtendCallBack() {
                                @Override
                                public void onSuccess() {
                                    Log.d("[DorratiaOpenSDK]", "谷歌跳转成功");
                                }

                                @Override
                                public void onFailed() {
                                    Log.e("[DorratiaOpenSDK]", "谷歌跳转失败");
                                }
                            });

        } else {
            Log.e("[DorratiaOpenSDK]", "==========暂不支持功能");
        }
    }

    @Override
    public void login(Activity activity) {
        Log.e("[DorratiaOpenSDK]", "调用login接口");
        // The result comes back asynchronously through onLoginFinished, not from this call.
        manager.login(activity);
    }

    @Override
    public void loginHtCallSuc(LoginParams loginParams) {
        super.loginHtCallSuc(loginParams);
    }

    @Override
    public void logout(Activity activity) {
        Log.e("[DorratiaOpenSDK]", "调用注销");
        // Completion is reported through onLogout, which forwards it to onLogoutHtCall.
        manager.logout(activity);
    }

    @Override
    public boolean isSupportGooglePlayInappReview() {
        // Always true, so callers may go straight to openGooglePlayInappReview.
        return true;
    }

    @Override
    public void openGooglePlayInappReview(Activity activity) {
        super.openGooglePlayInappReview(activity);
        manager.launchReviewFlow(activity);
    }


    @Override
    public void report(Activity activity, int event, RoleInfo roleInfo) {
        // 2 创建角色，3 进入游戏，4 升级，7 退出
        int type;
        // Example: event 4 gives type 2, which calls roleLevelUp. Any code other than 2, 3, 4 or 7
        // returns here without reporting.
        if (event == 2) {
            type = 0;
        } else if (event == 3) {
            type = 1;
        } else if (event == 4) {
            type = 2;
        } else if (event == 7) {
            type = 3;
        } else {
            return;
        }
        // Failures while building or sending the report are caught. Only events 3 and 2 are passed
        // to eventHttpLog, with the enter-game and create-role types; events 4 and 7 only print
        // the stack trace.
        try {
            reportInfo(roleInfo, type);
        } catch (Exception e) {
            e.printStackTrace();
            if (event == 3) {
                eventHttpLog(String.format("上报失败：%s", e.getMessage()), LogCollectionEvent.TYPE_ENTER_GAME);
            }
            if (event == 2) {
                eventHttpLog(String.format("上报失败：%s", e.getMessage()), LogCollectionEvent.TYPE_CREATE_ROLE);
            }
        }
    }


    @Override
    public void gameEventReport(Activity ac, String pointName, String eventValues) {
    }


    @Override
    protected void toPay(Activity act, JSONObject orderInfo, PayOrder paymentOrder) {
        try {
            // A null order fails at once with code 1, which keeps it apart from the code 0 used
            // when the SDK itself reports a payment failure.
            if (orderInfo == null) {
                Log.e("[DorratiaOpenSDK]", "支付失败");
                payHtCallFail("平台支付失败：返回json为null", 1);
                return;
            }

            Log.d("[DorratiaOpenSDK]", "支付....");
            OrderInfo mOrderInfo = new OrderInfo();
            // Missing keys become "" and a missing amount becomes 0.0. optDouble also parses
            // numeric strings, so {"amount":"6.99"} gives 6.99.
            mOrderInfo.setServerId(orderInfo.optString("serverId", ""));
            mOrderInfo.setUid(orderInfo.optString("uid", ""));
            mOrderInfo.setServerName(orderInfo.optString("serverName", ""));
            mOrderInfo.setRoleId(orderInfo.optString("roleId", ""));
            mOrderInfo.setRoleName(orderInfo.optString("roleName", ""));
            mOrderInfo.setRoleLevel(orderInfo.optString("roleLevel", ""));
            mOrderInfo.setProductDesc(orderInfo.optString("productDesc", ""));
            mOrderInfo.setProducId(orderInfo.optString("producId", ""));
            mOrderInfo.setCpOrderId(orderInfo.optString("cpOrderId", ""));
            mOrderInfo.setAmount(orderInfo.optDouble("amount", 0.00));
            mOrderInfo.setCallbackURL(orderInfo.optString("callbackURL", ""));
            mOrderInfo.setCallbackInfo(orderInfo.optString("callbackInfo", ""));
            // The payment result arrives later through onPayFinished, not from this call.
            manager.pay(act, mOrderInfo);
        } catch (Exception e) {
            e.printStackTrace();
            payHtCallFail("平台支付失败:" + e.getMessage(), 1);
        }
    }



    @Override
    public void gameEventReport(Activity act, EventInfo eventInfo, RoleInfo roleInfo) {
        if (eventInfo == null) {
            Log.d("[DorratiaOpenSDK]", "EventInfo is null，gameEventReport end");
            return;
        }
        Log.d("[DorratiaOpenSDK]", "进入自定义事件上报 eventInfo:" + eventInfo + ",roleInfo：" + roleInfo);
        // A null pointExt counts as "1", and only "0" makes isUid false; "2" gives true, for
        // example.
        String pointExt = eventInfo.getPointExt() == null ? "1" : eventInfo.getPointExt();
        boolean isUid = !pointExt.equals("0");
        manager.trackEvent(act, eventInfo.getPointName(), eventInfo.getPointValue(), isUid);
    }


    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Only the request code, result code and intent are forwarded; the activity is not.
        manager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        manager = AldGameManger.getInstance();
    }

    @Override
    public void onPause(Activity activity) {
        manager.onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        manager.onStop(activity);
    }

    @Override
    public void onStart(Activity activity) {
        manager.onStart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        manager.onResume(activity);
    }


    @Override
    public void onDestroy(Activity activity) {
        manager.onDestroy(activity);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        manager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        super.onWindowFocusChanged(activity, hasFocus);
        // The manager takes hasFocus before the activity, the reverse of this method's order.
        manager.onWindowFocusChanged(hasFocus, activity);
    }

    @Override
    public void onAttachedToWindow(Activity activity) {
        super.onAttachedToWindow(activity);
        AldGameManger.getInstance().onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow(Activity activity) {
        super.onDetachedFromWindow(activity);
        AldGameManger.getInstance().onDetachedFromWindow();
    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {

    }

}
