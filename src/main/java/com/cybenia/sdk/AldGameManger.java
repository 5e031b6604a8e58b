/*
 * Exposes the SDK to the game as one entry object. Each public call logs its name through FLogger
 * and forwards to the GameSdkImpl singleton, which does the work and reports back through the
 * callback interfaces declared here. The object is created lazily by the holder class and receives
 * its impl the first time getInstance runs. The expected order is applicationOnCreate from the
 * Application, then init with an Activity and an SDKCallback, then login, and later pay, role
 * reports and lifecycle forwarding. Two methods do not forward to impl: getUid reads the session
 * from AldUserInitData directly, and onRequestPermissionsResult only logs.
 */
package com.cybenia.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cybenia.common.util.futils.FLogger;
import com.cybenia.sdk.model.AldUserData;
import com.cybenia.sdk.model.InnerOrderInfo;
import com.cybenia.sdk.model.OrderInfo;
import com.cybenia.sdk.model.ProductDetails;
import com.cybenia.sdk.model.RoleData;
import com.cybenia.user.AldUserInitData;

import java.util.List;

public class AldGameManger {
    private AldGameManger() {
    }

    /**
     * Filled by getInstance rather than the constructor. Every forwarding method below
     * dereferences it, and the private constructor means an outside caller can only hold the
     * instance after getInstance has set it.
     */
    private GameSdkImpl impl;

    /**
     * Holder idiom: the JVM creates INSTANCE on first access to this class, which is the first
     * getInstance call, and class initialization guarantees that creation happens once.
     */
    private static class SingletonHolder {
        private static final AldGameManger INSTANCE = new AldGameManger();
    }

    /**
     * 获取单例
     *
     * @return 单例
     */
    public static final AldGameManger getInstance() {
        // Checked on every call but assigned only while null, so the impl bound on the first call
        // is kept for the life of the process.
        if (SingletonHolder.INSTANCE.impl == null) {
            SingletonHolder.INSTANCE.impl = GameSdkImpl.getInstance();
        }
        return SingletonHolder.INSTANCE;
    }

    /**
     * Pay回调
     */
    public interface AldPayCallback {
        void payResult(boolean paySuccess);
    }

    /**
     * game接入初始化回调
     */
    public interface SDKCallback {
        /**
         * These methods are invoked from GameSdkImpl, not from this class; the instance passed to
         * init is the one that receives them.
         */
        void onInitFinished(boolean isInitSuccess);

        void onLoginFinished(boolean isSuccess, AldUserData userData);

        void onPayFinished(boolean isSuccess, OrderInfo orderInfo);

        void onExit(boolean isExit);

        void onLogout();
    }


    /**
     * 产品信息回调
     */
    public interface ProductDetailsCallback {
        void success(List<ProductDetails> productDetails);

        void failure(int billingResultResponseCode, String billingResultDebugMessage);
    }

    public interface headPortraitCallback {
        void result(Uri uri);
    }


    /**
     * onCreate()中来初始化SDK
     */
    public void applicationOnCreate(Application application) {
        FLogger.d("AldGameManger applicationOnCreate() ");
        impl.applicationOnCreate(application);
    }

    /**
     * 初始化
     */
    @SuppressLint("WrongConstant")
    public void init(Activity ac, SDKCallback sdkCallback) {
        FLogger.d("AldGameManger init() ");
        impl.init(ac, sdkCallback);
    }

    /**
     * 登录入口
     */
    public void login(Activity activity) {
        FLogger.d("AldGameManger login() ");
        impl.login(activity);
    }

    /**
     * 切换账号
     */
    public void switchAccount(Activity activity) {
        FLogger.d("AldGameManger switchAccount() ");
        impl.switchAccount(activity);
    }

    /**
     * 重新登录
     */
    public void reLogin(Activity activity) {
        FLogger.d("AldGameManger reLogin() ");
        impl.showReLoginView(activity);

    }

    /**
     * 订单接口
     */
    public void pay(final Activity activity, OrderInfo orderinfo, final AldPayCallback payCallback) {
        // orderinfo must be non-null, because this log line already calls toString on it.
        FLogger.d("AldGameManger pay() " + orderinfo.toString());
        // Stores the order in the InnerOrderInfo singleton before the pay view opens, so the pay
        // flow can read the current order from there; a later pay call replaces it.
        InnerOrderInfo.getInstance().setOrderInfo(orderinfo);
        impl.showPayView(activity, orderinfo, payCallback);
    }


    /**
     * 订单接口
     */
    public void pay(final Activity activity, OrderInfo orderinfo) {
        FLogger.d("AldGameManger pay() " + orderinfo.toString());
        InnerOrderInfo.getInstance().setOrderInfo(orderinfo);
        // When the caller gives no callback, a logging-only one is supplied, so showPayView always
        // receives a non-null callback.
        impl.showPayView(activity, orderinfo, new AldPayCallback() {
            @Override
            public void payResult(boolean paySuccess) {
                FLogger.d("pay result:" + paySuccess);
            }
        });
    }

    /**
     * 注销
     */
    public void logout(Activity activity) {
        FLogger.d("AldGameManger logout() ");
        impl.logout(activity);
    }

    /**
     * 退出接口
     */
    public void exit(Activity activity) {
        FLogger.d("AldGameManger exit() ");
        impl.showExitView(activity);

    }

    /**
     * 绑定账号
     */
    public void bindAccount() {
        FLogger.d("AldGameManger bindAccount() ");
        impl.bindAccount();
    }


    /**
     * 角色创建上报
     */
    public void roleCreate(Activity activity, RoleData roleData) {
        FLogger.d("AldGameManger roleCreate() ");
        impl.sendExtendDataRoleCreate(activity, roleData);
    }

    /**
     * 角色登入上报
     */
    public void roleLogin(Activity activity, RoleData roleData) {
        FLogger.d("AldGameManger roleLogin() ");
        impl.submitExtendDataRoleLogin(activity, roleData);


    }

    /**
     * 角色升级上报
     */
    public void roleLevelUp(Activity activity, RoleData roleData) {
        FLogger.d("AldGameManger roleLevelUp() ");
        impl.roleLevelUp(activity, roleData);
    }


    /**
     * 角色登出上报
     */
    public void roleLogout(Activity activity, RoleData roleData) {
        FLogger.d("AldGameManger roleLogout() ");
        impl.sendExtendDataRoleLogout(activity, roleData);

    }

    /**
     * 事件上报
     */
    @Deprecated
    public void trackEvent(Context context, String eventName, String properties) {
        FLogger.d("AldGameManger trackEvent() ");
        // The deprecated overload fixes isRepeatReport to true.
        impl.trackEvent(context, eventName, properties, true);
    }


    /**
     * 事件上报
     *
     * @param isRepeatReport 是否重复上报
     */
    public void trackEvent(Context context, String eventName, String properties, boolean isRepeatReport) {
        FLogger.d("AldGameManger trackEvent() isRepeatReport:" + isRepeatReport);
        impl.trackEvent(context, eventName, properties, isRepeatReport);
    }

    /**
     * 获取玩家用户的帐号ID
     *
     * @return sessionId
     */
    public String getUid() {
        // Returns an empty string while there is no session, for example before login. Otherwise
        // the session id is turned into a string by concatenation whatever its type, so a session
        // id of 1024 gives "1024".
        if (AldUserInitData.getInstance().mSession == null) {
            return "";
        }
        return "" + AldUserInitData.getInstance().mSession.sessionId;
    }

    /**
     * onDestroy()
     */
    public void onDestroy(Activity activity) {
        FLogger.d("AldGameManger onDestroy() ");
        impl.onDestroy(activity);
    }

    /**
     * onPause()
     */
    public void onPause(Activity activity) {
        FLogger.d("AldGameManger onPause() ");
        impl.onPause(activity);
    }

    /**
     * onStop()
     */
    public void onStop(Activity activity) {
        FLogger.d("AldGameManger onStop() ");
        impl.onStop(activity);

    }

    /**
     * onStart()
     */
    public void onStart(Activity activity) {
        FLogger.d("AldGameManger onStart() ");
        impl.onStart(activity);
    }

    /**
     * onResume()
     */
    public void onResume(Activity activity) {
        FLogger.d("AldGameManger onResume() ");
        impl.onResume(activity);

    }

    /**
     * onActivityResult
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        FLogger.d("AldGameManger onActivityResult() ");
        impl.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * onRequestPermissionsResult
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only logs; permission results are not passed on to impl.
        FLogger.d("AldGameManger onRequestPermissionsResult() ");
    }

    /**
     * onAttachedToWindow()
     */
    public void onAttachedToWindow() {
        FLogger.d("AldGameManger onAttachedToWindow() ");
        impl.onAttachedToWindow();
    }

    /**
     * onDetachedFromWindow()
     */
    public void onDetachedFromWindow() {
        FLogger.d("AldGameManger onDetachedFromWindow() ");
        impl.onDetachedFromWindow();
    }

    /**
     * onWindowFocusChanged(boolean)
     */
    @Deprecated
    public void onWindowFocusChanged(boolean hasFocus) {
        FLogger.d("AldGameManger onWindowFocusChanged() " + hasFocus);
        // The deprecated overload passes a null Activity, so impl receives no Activity from this
        // path.
        impl.onWindowFocusChanged(hasFocus, null);
    }


    /**
     * onWindowFocusChanged(boolean, Activity)
     */
    public void onWindowFocusChanged(boolean hasFocus, Activity activity) {
        FLogger.d("AldGameManger onWindowFocusChanged() " + hasFocus);
        impl.onWindowFocusChanged(hasFocus, activity);
    }

    /**
     * The result arrives through the callback's success or failure method, not as a return value.
     */
    public void productDetails(ProductDetailsCallback productDetailsCallback) {
        FLogger.d("AldGameManger getRegionalProductPriceInfo() ");
        impl.productDetails(productDetailsCallback);
    }

    /**
     * 获取头像
     */
    public void headPortrait(headPortraitCallback headPortraitCallback) {
        FLogger.d("AldGameManger headPortrait() ");
        impl.headPortrait(headPortraitCallback);
    }

    /**
     * 打开AsoDesk
     */
    public void goAsodesk(Activity activity) {
        FLogger.d("AldGameManger goAsodesk() ");
        impl.goAsodesk(activity);
    }

    /**
     * 触发评分弹窗
     */
    public void launchReviewFlow(Activity activity) {
        FLogger.d("AldGameManger launchReviewFlow() ");
        impl.launchReviewFlow(activity);
    }
}
