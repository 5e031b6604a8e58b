/*
 * Forms the base of a channel adapter. It stores the game and channel identifiers passed to
 * onApplication and passes the host Activity's lifecycle and feature calls to overridable hooks,
 * most of which do nothing here. It also posts JSON requests to a user-center server. Each request
 * body is built by layering caller data under addCommonJson. Each URL is an endpoint path plus a
 * segment for every non-null identifier, and server answers become DorratiaCallback results
 * through the ...HtCall methods. Payment runs pay, then the server order request, then toPay on
 * the UI thread; login verification runs through loginSuccess. The environment flag, the callback
 * and the last pay time are static, so every instance shares them.
 */
package com.dorratia.cdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.dorratia.cdk.bean.HtInfoConstants;
import com.dorratia.cdk.http.OkHttpUtils;
import com.dorratia.cdk.inter.SwitchCallback;
import com.dorratia.cdk.util.LogCollectionEvent;
import com.dorratia.cdk.util.MacUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method has a body, so a subclass overrides only the hooks its channel supports. Calls it
 * does not override fall through to the empty bodies or fixed false values here.
 */
public abstract class AbstractSDK {
    /**
     * Prefix on every Log call in this class, so filtering on it collects all of this SDK's
     * messages.
     */
    protected static final String TAG = "[DorratiaOpenSDK]";
    /**
     * Public and static, so one flag decides what getMainUrl returns for every instance: true
     * selects MAIN_URL and false selects MAIN_URL_TEST.
     */
    public static boolean isNormal = true;//正式环境
    private static String MAIN_URL = "https://int-isp.sdk-center.example";//用户中心服务器正式环境地址
    private static String MAIN_URL_TEST = "https://int-isp-dev.sdk-center.example";//用户中心服务器测试环境地址
    /**
     * Each endpoint path is appended to getMainUrl() by a private URL builder below, which then
     * adds the identifier segments.
     */
    private static final String INIT_PARMS_URL = "/login/params";//第三方初始化获取分发包借口
    private static final String LOGIN_URL = "/login/index";//第三方验证登陆借口
    private static final String DEVICE_INFO_URL = "/issueExt/addDeviceInfo";//第三方信息上传借口
    private static final String ORDER_URL = "/pay/create";//第三方创建订单借口
    private static final String GET_ROLE_INFO = "/innerExt/getRoleInfo";//第三方验证获取角色信息借口
    private static final String CREATE_GAMEORDER_URL = "/toSn/json/createOrder";//第三方创建游戏订单号
    private static final String IS_GAMEPAY_URL = "/ext/getIsGamePay";//第三方获取支付开关接口

    /**
     * Minimum gap, in milliseconds, between two accepted pay calls; the check is in pay.
     */
    private static final int PAY_CLICK_DELAY_TIME = 1000;//支付点击间隔时间
    /**
     * Static, so the debounce spans all instances. Because it starts at 0, the first pay call
     * always gets through.
     */
    private static long lastPayTime = 0;//上一次支付点击时间戳
    /**
     * Raw map from onApplication or setParams; this class only stores it and hands it back.
     */
    protected Map params;  //初始化参数
    /**
     * Set by onApplication and read by addDeviceInfo for MacUtils; it is null until onApplication
     * runs.
     */
    private Application application;//Application上下文
    protected Integer appId;    //用户中心平台应用ID
    /**
     * zoneKey, snKey and tsKey take onApplication's serveKey, channelId and channelOrderId.
     * addCommonJson puts them into request bodies, and the URL builders add them as path segments
     * when they are non-null.
     */
    protected String zoneKey;
    protected String snKey;
    protected String tsKey;
    protected Integer gameId;  //用户中心平台游戏ID
    /**
     * Static, so every instance reports through the same callback. Each ...HtCall method checks it
     * for null and does nothing when it is unset.
     */
    protected static DorratiaCallback dorratiaCallback;//新互娱SDK回调
    protected String openId;  //用户中心平台用户ID 用于获取用户信息
    /**
     * Sent as snExtension in the pay body. When it is null, org.json's put removes the key instead
     * of sending null.
     */
    private JSONObject snExtJson;//第三方自定义拓展信息
    protected String snOpenId;//第三方用户ID
    /**
     * These three flags start false and change only through their setters. The other isSupport...
     * methods return a fixed false until a subclass overrides them.
     */
    private boolean isSupportSurveyView;//是否支持问卷调查界面
    private boolean isSupportCompleteInfo;//是否支持完善信息
    private boolean isSupportCustomServiceCenter;//是否支持商服界面

    /**
     * 设置为正式环境
     *
     * @param isNormal boolean 是否是正式环境
     */
    public void setEnvironmentRelease(boolean isNormal) {
        // Writes the shared static, so the change applies to every instance and to every URL built
        // afterwards; a request already sent keeps its host.
        AbstractSDK.isNormal = isNormal;
    }

    /**
     * 获取用户中心主链接 根据环境
     *
     * @return 主链接
     */
    public String getMainUrl() {
        // Read on every call rather than cached, so a later setEnvironmentRelease changes the host
        // of the next request.
        return isNormal ? MAIN_URL : MAIN_URL_TEST;
    }

    /**
     * 获取用户中心游戏ID
     *
     * @return 用户中心游戏ID
     */
    public Integer getGameId() {
        return gameId;
    }

    public void setGameId(Integer gameId) {
        this.gameId = gameId;
    }


    /**
     * 获取用户中心用户唯一ID
     *
     * @return 用户中心用户唯一ID
     */
    public String getOpenId() {
        return openId;
    }


    /**
     * pay falls back to this value when the order carries no openId, and getRoleInfo and
     * addDeviceInfo send it. loginSuccess writes it through DorratiaHwOpenSDK.getInstance().
     */
    public void setOpenId(String openId) {
        this.openId = openId;
    }

    /**
     * 获取第三方自定义用户ID
     *
     * @return 第三方自定义用户唯一ID
     */
    public String getSnOpenId() {
        return snOpenId;
    }

    /**
     * pay uses this value as the fallback snOpenId, and getRoleInfo sends it.
     */
    public void setSnOpenId(String snOpenId) {
        this.snOpenId = snOpenId;
    }


    public String getSnKey() {
        return snKey;
    }

    public void setSnKey(String snKey) {
        this.snKey = snKey;
    }

    public String getTsKey() {
        return tsKey;
    }

    public void setTsKey(String tsKey) {
        this.tsKey = tsKey;
    }

    public String getZoneKey() {
        return zoneKey;
    }

    /**
     * 设置serveKey
     *
     * @param zoneKey serveKey
     */
    public void setZoneKey(String zoneKey) {
        this.zoneKey = zoneKey;
    }

    /**
     * Returns the stored object itself, so a caller who edits it changes what the next pay sends.
     */
    public JSONObject getSnExtJson() {
        return snExtJson;
    }

    /**
     * 设置第三方自定义用户信息
     *
     * @param snExtJson 第三方自定义用户信息
     */
    public void setSnExtJson(JSONObject snExtJson) {
        this.snExtJson = snExtJson;
    }

    /**
     * 设置初始化参数
     *
     * @param params 初始化参数
     */
    public void setParams(Map params) {
        this.params = params;
    }

    /**
     * 获取初始化参数
     *
     * @return 初始化参数
     */
    public Map getParams() {
        // Returns the stored map itself, not a copy.
        return params;
    }

    /**
     * 设置绑定账号回调
     *
     * @param back 绑定账号回调
     */
    public void setBindAccountCall(BindAccountCall back) {

    }

    /**
     * 判断是否支持打开用户中心
     */
    public boolean isSupportUserCenter() {
        // Fixed false here; a subclass that supports the user center overrides this together with
        // openUserCenter.
        return false;
    }

    /**
     * 判断是否支持FaceBook分享
     */
    public boolean isSupportFbShare() {
        return false;
    }

    /**
     * 判断是否支持点赞
     */
    public boolean isSupportDianzan() {
        return false;
    }

    /**
     * 判断是否支持弹出应用内评论弹窗
     */
    public boolean isSupportGooglePlayInappReview() {
        return false;
    }

    /**
     * 打开点赞页面
     *
     * @param activity Activity
     */
    public void openDianzan(Activity activity) {

    }


    /**
     * 打开Fb分享界面
     *
     * @param activity Activity
     */
    public void openFbShare(Activity activity) {

    }

    /**
     * 弹出应用内评论界面
     *
     * @param activity Activity
     */
    public void openGooglePlayInappReview(Activity activity) {

    }

    /**
     * 获取游戏支付开关状态
     *
     * @param callback 回调
     */
    public void getSwitchStat(SwitchCallback callback) {

    }

    /**
     * 打开Facebook 网页
     *
     * @param activity Activity上下文
     * @param url      facebook网址
     */
    public void openFaceBookUrl(Activity activity, String url) {
        // ACTION_VIEW with the parsed URL lets the system choose a handler. Android throws
        // ActivityNotFoundException when no handler exists, and this method does not catch it.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        activity.startActivity(intent);
    }

    /**
     * 打开网页
     *
     * @param activity Activity上下文
     * @param url      页面链接
     */
    public void openUrl(Activity activity, String url) {
        // Same intent as openFaceBookUrl, so the same rule applies when no handler is installed.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        activity.startActivity(intent);

    }

    /**
     * 获取商品价格
     *
     * @param activity      Activity
     * @param priceListener 回调
     */
    public void getPrice(Activity activity, PriceListener priceListener) {

    }

    /**
     * 设置检测字符串
     *
     * @param checkWord       - 检测字符串，用来请求渠道支付接口侧的校验，由游戏服侧配置，由游戏客户端通过 SDK 传递到用户中心服
     * @param onCheckWordListener - 检测字符串设置结果监听器
     */
    public void setCheckWord(String checkWord, OnCheckWordListener onCheckWordListener) {

    }

    /**
     * 设置传入应用ID及游戏ID
     *
     * @param application
     * @param gameId
     * @param serveKey
     */
    public void onApplication(Application application, Integer gameId, String serveKey, String channelId) {
        // Passes null for channelOrderId, appId and params, ending in the seven-argument overload.
        onApplication(application, gameId, serveKey, channelId, null, null);
    }

    /**
     * 设置传入应用ID及游戏ID
     *
     * @param application
     * @param gameId
     * @param serveKey
     */
    public void onApplication(Application application, Integer gameId, String serveKey, String channelId, Map<String, Object> params) {
        // Passes null for channelOrderId and appId and keeps params.
        onApplication(application, gameId, serveKey, channelId, null, params);
    }

    /**
     * 设置传入应用ID及游戏ID
     *
     * @param application
     * @param gameId
     * @param serveKey
     */
    public void onApplication(Application application, Integer gameId, String serveKey, String channelId, String channelOrderId) {
        // Passes null for appId and params.
        onApplication(application, gameId, serveKey, channelId, channelOrderId, null);
    }


    /**
     * 设置传入应用ID及游戏ID
     *
     * @param application
     * @param gameId
     * @param serveKey
     */
    public void onApplication(Application application, Integer gameId, String serveKey, String channelId, String channelOrderId, Map<String, Object> params) {
        // Only appId is left null before the full overload.
        onApplication(application, gameId, serveKey, channelId, channelOrderId, null, params);
    }

    /**
     * 设置传入应用ID及游戏ID
     *
     * @param application
     * @param gameId
     * @param serveKey
     */
    public void onApplication(Application application, Integer gameId, String serveKey, String channelId, String channelOrderId, Integer appId, Map<String, Object> params) {
        // Stores every argument as given, nulls included, before anything below can fail. The
        // fields therefore stay set even when the try block throws.
        this.application = application;
        this.gameId = gameId;
        this.zoneKey = serveKey;
        this.snKey = channelId;
        this.tsKey = channelOrderId;
        this.appId = appId;
        this.params = params;
        try {
            // String.valueOf and String.format turn null into the text "null". For example,
            // serveKey "s1", channelId "c2" and no channelOrderId give zone_key "s1.c2.null".
            HtInfoConstants.game = String.valueOf(gameId);
            HtInfoConstants.zone_key = String.format("%s.%s.%s", serveKey, channelId, channelOrderId);
            // The event config loads before the subclass hook. If loading throws,
            // applicationImplement is skipped, and only the log line below records it.
            EventJsonUtil.loadJSONFromAsset(application);//事件配置文件
            applicationImplement(application);
        } catch (Exception e) {
            Log.e(TAG, "onApplication error------>" + e.getMessage());
        }

    }

    /**
     * 用户权限回调
     *
     * @param requestCode  请求码
     * @param permissions  请求权限
     * @param grantResults 请求权限结果
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }


    /**
     * Application启动
     */
    protected void applicationImplement(Application application) {

    }

    /**
     * 初始化
     *
     * @param activity Activity上下文对象
     * @param callback 新互娱回调
     */
    public void init(Activity activity, DorratiaCallback callback) {

    }

    /**
     * 登陆
     *
     * @param activity Activity上下文
     */
    public void login(Activity activity) {

    }

    /**
     * 控制中心 - 控制用户中心设置 true - 正式 false - 测试
     * 已过期 请使用 setEnvironmentRelease(boolean isNormal)
     *
     * @param activity Activity上下文
     * @param isNormal 控制中心开关
     */
    @Deprecated
    public void login(Activity activity, boolean isNormal) {
        // Sets the shared environment flag before delegating, so this login and every later
        // request use the chosen host.
        AbstractSDK.isNormal = isNormal;
        login(activity);
    }

    /**
     * 注销游戏方登陆
     */
    public void logout(Activity activity) {

    }

    /**
     * 上报角色信息
     *
     * @param roleInfo 角色信息
     */
    public void report(Activity activity, int event, RoleInfo roleInfo) {
        // A null roleInfo leaves the sid and uid stored earlier unchanged.
        if (roleInfo != null) {
            HtInfoConstants.sid = roleInfo.areaId;
            HtInfoConstants.uid = roleInfo.roleId;
        }
    }

    /**
     * 切换游戏方登陆
     */
    public void switchAccount(Activity activity) {

    }

    /**
     * 支付
     *
     * @param activity Activity上下文
     * @param payOrder 支付订单
     */
    public void pay(final Activity activity, final PayOrder payOrder) {
        // Debounce example: with the last accepted call at 10,000 ms, a call at 10,600 returns
        // silently (600 < 1000), while one at 11,000 goes ahead. A rejected call produces no
        // callback at all.
        if (System.currentTimeMillis() - lastPayTime < PAY_CLICK_DELAY_TIME) return;
        // Recorded before the request is sent, so a call that later fails still blocks the next
        // call for one second.
        lastPayTime = System.currentTimeMillis();
        // Starts from the base fields supplied by the subclass's getPayJson, then layers the
        // order's fields on top.
        JSONObject payJson = getPayJson();
        try {
            // The order's own IDs win when they are non-empty; otherwise the values stored by
            // loginSuccess or the setters are sent.
            payJson.put("openId", TextUtils.isEmpty(payOrder.getOpenId()) ? openId : payOrder.getOpenId());
            payJson.put("snOpenId", TextUtils.isEmpty(payOrder.getSnOpenId()) ? snOpenId : payOrder.getSnOpenId());
            payJson.put("areaId", payOrder.getAreaId());
            payJson.put("areaName", payOrder.getAreaName());
            // The family fields are sent only when non-null and non-empty, and rolePower only when
            // non-null, so the server sees those keys as absent rather than empty.
            if (payOrder.getFamilyId() != null && !"".equals(payOrder.getFamilyId()))
                payJson.put("familyId", payOrder.getFamilyId());
            if (payOrder.getFamilyName() != null && !"".equals(payOrder.getFamilyName()))
                payJson.put("familyName", payOrder.getFamilyName());
            payJson.put("roleId", payOrder.getRoleId());
            payJson.put("roleName", payOrder.getRoleName());
            payJson.put("roleLevel", payOrder.getRoleLevel());
            payJson.put("vipGrade", payOrder.getVipGrade());
            if (payOrder.getRolePower() != null)
                payJson.put("rolePower", payOrder.getRolePower());
            payJson.put("productId", payOrder.getProductId());
            payJson.put("productName", payOrder.getProductName());
            payJson.put("productDescribe", payOrder.getProductDescribe());
            payJson.put("gameOrderNo", payOrder.getGameOrderNo());
            payJson.put("amount", payOrder.getAmount());
            payJson.put("extension", payOrder.getExtension());
            payJson.put("timestamp", payOrder.getTimestamp());
            payJson.put("snExtension", getSnExtJson());
            payJson.put("system", "android");
            payJson.put("sign", payOrder.getSign());//签名
            // Runs last, so its gameId, zoneKey, snKey, tsKey and system values overwrite any
            // same-named keys. Its device string replaces the "android" value put just above.
            payJson = addCommonJson(payJson);
        } catch (JSONException e) {
            e.printStackTrace();
            // Type 1 logs the failure under TYPE_PLATFORM_PAY, then reports -995 to the callback.
            payHtCallFail(String.format("平台支付失败：%s", e.getMessage()), 1);
        }
        // Example URL: gameId 12, snKey "a", zoneKey "b" and tsKey null give getMainUrl() +
        // "/pay/create/12/a/b".
        OkHttpUtils.builder()
                .url(getOrderUrl())
                .addJson(payJson)
                .post()
                .async(new OkHttpUtils.ICallBack() {
                    @Override
                    public void onFailure(Call call, String result) {
                        // Transport failure is reported as a platform pay failure with the result
                        // text attached.
                        Log.e(TAG, "接口请求支付失败------>" + result);
                        payHtCallFail(String.format("平台支付失败：%s", result), 1);
                    }

                    @Override
                    public void onSuccessful(Call call, String result) {
                        try {
                            JSONObject res = new JSONObject(result);
                            // Only a present code equal to 0 counts as success. data must then be
                            // a JSON object; otherwise getJSONObject throws into the catch below,
                            // which reports -995.
                            if (res.has("code") && res.getInt("code") == 0) {
                                final JSONObject data = res.getJSONObject("data");
                                // toPay is posted to the UI thread, so subclass implementations
                                // can open payment screens there. It receives the server's data
                                // object and the original order.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        toPay(activity, data, payOrder);
                                    }
                                });
                            } else {
                                payHtCallFail(String.format("平台支付失败：%s", result), 1);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "pay onResponse Exception------>" + e.getMessage());
                            payHtCallFail(String.format("平台支付失败：%s", e.getMessage()), 1);
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 退出游戏
     */
    public void exit(Activity activity) {

    }

    /**
     * 切换横竖屏触发的事件
     *
     * @param newConfig
     */
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {

    }

    /**
     * 销毁游戏会调用事件
     */
    public void onDestroy(Activity activity) {

    }

    /**
     * 返回键返回事件
     */
    public void onBackPressed(Activity activity) {

    }

    /**
     * 游戏开始
     */
    public void onStart(Activity activity) {

    }

    /**
     * 游戏被中断
     */
    public void onPause(Activity activity) {

    }

    /**
     * 游戏重新启动
     */
    public void onRestart(Activity activity) {

    }

    /**
     * 游戏停止
     */
    public void onStop(Activity activity) {

    }

    /**
     * 游戏恢复
     */
    public void onResume(Activity activity) {

    }

    /**
     * Activity结果回调
     *
     * @param activity    Activity上下文
     * @param requestCode 请求码
     * @param resultCode  请求结果码
     * @param intent      intent
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {

    }

    /**
     * 保存数据
     *
     * @param activity Activity上下文
     * @param bundle   bundle
     */
    public void onSaveInstanceState(Activity activity, Bundle bundle) {

    }

    /**
     * 加载数据
     *
     * @param activity Activity上下文
     * @param bundle   bundle
     */
    public void onRestoreInstanceState(Activity activity, Bundle bundle) {

    }

    /**
     * 事件回调处理
     *
     * @param ev MotionEvent
     */
    public void dispatchTouchEvent(Activity activity, MotionEvent ev) {

    }

    /**
     * 点击触发事件
     *
     * @param event
     */
    public void onTouchEvent(Activity activity, MotionEvent event) {

    }

    /**
     * 创建menu
     *
     * @param menu
     */
    public void onCreateOptionsMenu(Activity activity, Menu menu) {

    }

    /**
     * menu事件
     *
     * @param item
     */
    public void onOptionsItemSelected(Activity activity, MenuItem item) {

    }

    /**
     * 附加基础上下文
     *
     * @param context context
     */
    public void attachBaseContext(Activity activity, Context context) {

    }


    /**
     * 初始化回调FAIL
     *
     * @param msg Fail返回信息
     */
    public void initHtCallFail(String msg) {
        // The failure is logged under TYPE_INIT before the callback runs, so it is collected even
        // when no callback is set; the callback receives -1.
        eventHttpLog(msg, LogCollectionEvent.TYPE_INIT);
        if (dorratiaCallback != null)
            dorratiaCallback.onInitResult(-1, msg);
    }

    /**
     * 初始化回调SUCCEED
     */
    public void initHtCallSuc() {
        // Success is signalled as code 0 with a fixed message.
        if (dorratiaCallback != null)
            dorratiaCallback.onInitResult(0, "初始化成功");
    }

    /**
     * 登陆回调FAIL
     *
     * @param msg Fail返回信息
     */
    public void loginHtCallFail(String msg, int type) {
        // type 0 logs as TYPE_LOGIN and 1 as TYPE_PLATFORM_LOGIN. Any other value skips logging
        // but still reports -999. msg reaches only the log, never the callback.
        if (type == 0) {
            eventHttpLog(msg, LogCollectionEvent.TYPE_LOGIN);
        } else if (type == 1) {
            eventHttpLog(msg, LogCollectionEvent.TYPE_PLATFORM_LOGIN);
        }
        if (dorratiaCallback != null) dorratiaCallback.onLoginResult(-999, null);
    }

    /**
     * 登陆回调SUCCEED
     *
     * @param loginParams 登陆成功返回参数
     */
    public void loginHtCallSuc(LoginParams loginParams) {
        // -997 carries the LoginParams built by loginSuccess.
        if (dorratiaCallback != null)
            dorratiaCallback.onLoginResult(-997, loginParams);
    }

    /**
     * 登陆回调取消
     */
    public void loginHtCallCancel(String msg) {
        // Cancel is -998 with null params; msg is not passed on.
        if (dorratiaCallback != null)
            dorratiaCallback.onLoginResult(-998, null);
    }


    /**
     * 支付回调FAIL
     *
     * @param msg Fail返回信息
     */
    public void payHtCallFail(String msg, int type) {
        // Uses the same type scheme as loginHtCallFail with the pay log types, and the callback
        // gets -995 together with the message.
        if (type == 0) {
            eventHttpLog(msg, LogCollectionEvent.TYPE_PAY);
        } else if (type == 1) {
            eventHttpLog(msg, LogCollectionEvent.TYPE_PLATFORM_PAY);
        }
        if (dorratiaCallback != null) dorratiaCallback.onPayResult(-995, msg);
    }

    /**
     * 支付回调SUCCEED
     */
    public void payHtCallSuc(String msg) {
        // -996 signals pay success with the message passed through.
        if (dorratiaCallback != null)
            dorratiaCallback.onPayResult(-996, msg);
    }

    /**
     * 支付回调取消
     */
    public void payHtCallCancel(String msg) {
        // -994 signals cancel with the message passed through.
        if (dorratiaCallback != null)
            dorratiaCallback.onPayResult(-994, msg);
    }

    /**
     * 退出回调
     */
    public void onExitHtCall() {
        // Forwards exit to the shared callback when one is set.
        if (dorratiaCallback != null) dorratiaCallback.onExit();
    }

    /**
     * 注销回调
     */
    public void onLogoutHtCall() {
        // Forwards logout to the shared callback when one is set.
        if (dorratiaCallback != null) dorratiaCallback.onLogout();
    }

    /**
     * 获取支付游戏开关
     */
    public void gamePayHtCallSwitch(boolean gamePay) {
        // isGamePay passes false only when the server reports isGamePay 1, and true on every other
        // outcome it handles.
        if (dorratiaCallback != null) dorratiaCallback.onGamePay(gamePay);
    }

    /**
     * 显示隐私政策条款
     *
     * @param activity Activity上下文
     */
    public void showPrivacyPolicy(Activity activity) {

    }

    /**
     * 显示用户协议条款
     *
     * @param activity Activity上下文
     */
    public void showUserAgreement(Activity activity) {

    }

    /**
     * 显示商店评论页面
     *
     * @param activity Activity上下文
     */
    public void showStoreReview(Activity activity) {

    }

    /**
     * @param activity Activity上下文
     */
    public void bindAccount(Activity activity) {

    }

    /**
     * No-op here; a channel that has a game home page overrides it.
     */
    public void openGameHome(Activity activity, String url) {

    }

    /**
     * 获取隐私政策 是否 同意
     *
     * @param boolCallback 回调
     */
    public void getDefaultAgreementCheckState(DorratiaBoolCallback boolCallback) {

    }

    /**
     * 打开问卷调查
     *
     * @param activity Activity
     */
    public void openSurveyView(Activity activity) {

    }

    /**
     * 判断是否支持问卷调查界面
     *
     * @return true 是 false 否
     */
    public boolean isSupportSurveyView() {
        // Set only through setSupportSurveyView; false until then.
        return isSupportSurveyView;
    }


    public void setSupportSurveyView(boolean supportSurveyView) {
        isSupportSurveyView = supportSurveyView;
    }

    /**
     * 打开完善信息
     *
     * @param activity Activity
     */
    public void openCompleteInfo(Activity activity) {

    }

    /**
     * 判断是否支持完善信息功能
     *
     * @return true 是 false 否
     */
    public boolean isSupportCompleteInfo() {
        // Set only through setSupportCompleteInfo; false until then.
        return isSupportCompleteInfo;
    }


    public void setSupportCompleteInfo(boolean supportCompleteInfo) {
        isSupportCompleteInfo = supportCompleteInfo;
    }

    /**
     * 打开游戏商服
     *
     * @param activity Activity
     */
    public void openCustomServiceCenter(Activity activity) {

    }

    /**
     * 打开商服群组
     *
     * @param activity         Activity
     * @param key              游戏 key
     * @param serverId         服务器 id
     * @param roleId           游戏角色 id
     */
    public void openCustomServiceCenter(Activity activity, String key, int serverId, String roleId) {

    }

    /**
     * 是否支持打开商服中心
     *
     * @return true 是 false 否
     */
    public boolean isSupportCustomServiceCenter() {
        // Set only through setSupportCustomServiceCenter; false until then.
        return isSupportCustomServiceCenter;
    }


    public void setSupportCustomServiceCenter(boolean supportCustomServiceCenter) {
        isSupportCustomServiceCenter = supportCustomServiceCenter;
    }

    /**
     * 注销账号
     *
     * @param activity Activity上下文
     */
    public void deleteAccount(Activity activity) {

    }

    /**
     * 显示sdk浮标
     * @param activity Activity上下文
     */
    public void showFloatView(Activity activity) {

    }

    /**
     * 打开用户中心
     * @param activity Activity上下文
     */
    public void openUserCenter(Activity activity) {

    }

    /**
     * 商品价格回调
     */
    public interface PriceListener {
        /**
         * Subclass getPrice implementations hand prices back through this as a string map; the
         * getPrice here never calls it.
         */
        void onPrice(HashMap<String,String> result);
    }

    /**
     * 上报游戏事件
     *
     * @param activity  Activity
     * @param eventInfo 事件信息
     * @param roleInfo  角色信息
     */
    public void gameEventReport(Activity activity, EventInfo eventInfo, RoleInfo roleInfo) {

    }

    /**
     * 新增事件 快速埋点 动态比对方式
     *
     * @param activity  Activity
     * @param eventName 事件名字
     */
    public void gameEventReport(Activity activity, String eventName, RoleInfo roleInfo) {

    }

    /**
     * 新增事件 快速埋点 动态比对方式
     *
     * @param activity   Activity
     * @param eventName  事件名字
     * @param eventValue 事件值
     */
    public void gameEventReport(Activity activity, String eventName, String eventValue) {

    }

    /**
     * 新增事件 快速埋点 动态比对方式
     *
     * @param activity   Activity
     * @param eventName  事件名字
     * @param eventValue 事件值
     * @param extra      拓展字段
     */
    public void gameEventReport(Activity activity, String eventName, String eventValue, String extra) {

    }

    /**
     * 新增事件 快速埋点 动态比对方式
     *
     * @param activity          Activity
     * @param gameFunctionName  游戏功能名字
     */
    public void functionEvent(Activity activity, String gameFunctionName) {

    }

    /**
     * 验证角色ID
     *
     * @param roleId   角色ID
     * @param serverId 服务器ID
     */
    protected void getRoleInfo(String roleId, String serverId, OkHttpUtils.ICallBack callBack) {
        // The caller's callback receives OkHttpUtils's outcome unchanged. If building the body
        // throws, the exception is only printed and the callback is never called.
        try {
            JSONObject json = new JSONObject();
            json.put("openId", getOpenId());
            json.put("roleId", roleId);
            json.put("serverId", serverId);
            json.put("snOpenId", snOpenId);
            // addCommonJson adds gameId, the three keys and the device string to the four fields
            // above.
            JSONObject jsonObject = addCommonJson(json);
            OkHttpUtils.builder()
                    .url(getRoleInfoUrl())
                    .addJson(jsonObject)
                    .post()
                    .async(callBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取支付请求基础参数
     */
    public JSONObject getPayJson() {
        // Returns a new empty object on every call. A subclass overrides it to seed
        // channel-specific pay fields, which pay then extends.
        return new JSONObject();
    }


    /**
     * 上传设备信息
     */
    protected void addDeviceInfo() {
        // Uses the Application stored by onApplication, so this must run after that call.
        String macAddress = MacUtils.getMacAddress(application);
        try {
            JSONObject json = new JSONObject();
            json.put("openId", getOpenId());
            json.put("gameId", gameId);
            json.put("zoneKey", zoneKey);
            json.put("snKey", snKey);
            json.put("tsKey", tsKey);
            json.put("mac", macAddress);
            // The device string joins brand, model and OS release with "|", e.g. "brand|model|13".
            json.put("system", new StringBuffer().append(android.os.Build.BRAND).append("|")
                    .append(android.os.Build.MODEL).append("|")
                    .append(android.os.Build.VERSION.RELEASE).toString());

            // Unlike getRoleInfo, pay and loginSuccess, this builds a fresh OkHttpClient and calls
            // it directly instead of going through OkHttpUtils.
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            OkHttpClient client = new OkHttpClient();
            RequestBody requestPayParamsJson = RequestBody.create(JSON, String.valueOf(json));
            Request requestPayParams = new Request.Builder()
                    .url(getDeviceInfoUrl())
                    .post(requestPayParamsJson)
                    .build();

            client.newCall(requestPayParams).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "上传参数失败------>" + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // The body is closed without being read. Any status the server returns is
                    // ignored, and only the completion is logged.
                    response.close();
                    Log.i(TAG, "上传参数完成");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取创建游戏订单号
     *
     * @param jsonObject json
     * @param callback   返回json
     */
    protected void getCreateGameOrder(JSONObject jsonObject, ICreateOrderCallback callback) {
        try {
            // A caller's object is filled in place, so it holds the added keys afterwards; a null
            // argument starts from an empty object.
            JSONObject json = jsonObject == null ? new JSONObject() : jsonObject;
            json.put("gameId", gameId);
            json.put("zoneKey", zoneKey);
            json.put("snKey", snKey);
            json.put("tsKey", tsKey);
            json.put("system", new StringBuffer().append(android.os.Build.BRAND).append("|")
                    .append(android.os.Build.MODEL).append("|")
                    .append(android.os.Build.VERSION.RELEASE).toString());

            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            OkHttpClient client = new OkHttpClient();
            RequestBody requestPayParamsJson = RequestBody.create(JSON, String.valueOf(json));
            Request requestPayParams = new Request.Builder()
                    .url(getCreateGameorderUrl())
                    .post(requestPayParamsJson)
                    .build();

            // OkHttp runs enqueue callbacks on a background thread, so callback.success and fail
            // are not called on the UI thread.
            client.newCall(requestPayParams).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "获取渠道订单号------>" + e.getMessage());
                    callback.fail();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Log.i(TAG, "获取渠道订单号完成");
                    // Reading the body can throw IOException, which leaves onResponse without
                    // reaching either callback method.
                    String result = response.body().string();
                    try {
                        JSONObject res = new JSONObject(result);
                        // A missing code throws into the catch below, which calls fail. A code of
                        // 0 without data falls through to the fail call after this block.
                        if (res.getInt("code") == 0) {
                            Log.i(TAG, "获取渠道订单号成功");
                            if (res.has("data")) {
                                callback.success(res.getJSONObject("data"));
                                return;
                            }
                        }
                        callback.fail();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.fail();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            callback.fail();
        }
    }

    /**
     * 获取是否支付开关
     */
    public void isGamePay() {
        // The body carries gameId, zoneKey, snKey and "android" only. addCommonJson is not used,
        // so tsKey and the device string are not sent.
        try {
            JSONObject json = new JSONObject();
            json.put("gameId", gameId);
            json.put("zoneKey", zoneKey);
            json.put("snKey", snKey);
            json.put("system", "android");

            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            OkHttpClient client = new OkHttpClient();
            RequestBody requestPayParamsJson = RequestBody.create(JSON, String.valueOf(json));
            Request requestPayParams = new Request.Builder()
                    .url(getIsGamePayUrl())
                    .post(requestPayParamsJson)
                    .build();

            client.newCall(requestPayParams).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "请求支付开关失败------>" + e.getMessage());
                    // A network failure leaves payment switched on (true).
                    gamePayHtCallSwitch(true);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Log.i(TAG, "请求支付开关成功：" + response.toString());
                    String result = response.body().string();
                    try {
                        JSONObject res = new JSONObject(result);
                        // Only code 0 together with data.isGamePay equal to 1 gives false. For
                        // example, isGamePay 0, or an absent isGamePay, gives true.
                        if (res.getInt("code") == 0 &&
                                res.has("data") &&
                                res.getJSONObject("data").has("isGamePay") &&
                                res.getJSONObject("data").getInt("isGamePay") == 1) {
                            gamePayHtCallSwitch(false);
                            return;
                        }
                        gamePayHtCallSwitch(true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        gamePayHtCallSwitch(true);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            gamePayHtCallSwitch(true);
        }
    }

    /**
     * 结合产品与获取前端传过来的参数，确认传递的参数，调用支付接口，拉起支付，得到回调
     *
     * @param activity Activity上下文
     * @param result   支付渠道参数
     * @param payOrder 支付订单
     */
    protected void toPay(Activity activity, JSONObject result, PayOrder payOrder) {

    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
    }

    public void onAttachedToWindow(Activity activity) {
    }

    public void onDetachedFromWindow(Activity activity) {
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }

    public void onWindowAttributesChanged(Activity activity, WindowManager.LayoutParams params) {
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
    }

    public void onKeyUp(Activity activity, int keyCode, KeyEvent event) {
    }

    /**
     * Mutates and returns the same object, overwriting any existing keys. Under org.json a null
     * identifier removes its key rather than sending null.
     */
    private JSONObject addCommonJson(JSONObject jsonObject) throws JSONException {
        jsonObject.put("gameId", gameId);
        jsonObject.put("zoneKey", zoneKey);
        jsonObject.put("snKey", snKey);
        jsonObject.put("tsKey", tsKey);
        jsonObject.put("system", new StringBuffer().append(android.os.Build.BRAND).append("|")
                .append(android.os.Build.MODEL).append("|")
                .append(android.os.Build.VERSION.RELEASE).toString());
        return jsonObject;
    }

    /**
     * 获取初始化参数链接
     *
     * @return 初始化参数链接
     */
    private String getInitParmsUrl() {
        // No identifier segments are added, unlike the other builders.
        return getMainUrl() + INIT_PARMS_URL;
    }

    /**
     * 获取验证登陆链接
     *
     * @return 验证登陆链接
     */
    private String getLoginUrl() {
        // Each non-null identifier adds "/value" in the order gameId, snKey, zoneKey, tsKey. Null
        // ones are skipped without a placeholder, so the later segments shift left: with snKey
        // null, "/12/b/t" is produced.
        String loginUrl = getMainUrl() + LOGIN_URL;
        loginUrl = loginUrl + (gameId == null ? "" : "/" + gameId) +
                (snKey == null ? "" : "/" + snKey) +
                (zoneKey == null ? "" : "/" + zoneKey) +
                (tsKey == null ? "" : "/" + tsKey);
        return loginUrl;
    }

    /**
     * 获取订单链接
     *
     * @return 订单链接
     */
    private String getOrderUrl() {
        // Same segment order as getLoginUrl: gameId, snKey, zoneKey, tsKey.
        String payOrderUrl = getMainUrl() + ORDER_URL;
        payOrderUrl = payOrderUrl + (gameId == null ? "" : "/" + gameId) +
                (snKey == null ? "" : "/" + snKey) +
                (zoneKey == null ? "" : "/" + zoneKey) +
                (tsKey == null ? "" : "/" + tsKey);
        return payOrderUrl;
    }

    /**
     * 获取上传设备信息链接
     *
     * @return 上传设备信息链接
     */
    private String getDeviceInfoUrl() {
        // Same segment order as getLoginUrl.
        String url = getMainUrl() + DEVICE_INFO_URL;
        url = url + (gameId == null ? "" : "/" + gameId) +
                (snKey == null ? "" : "/" + snKey) +
                (zoneKey == null ? "" : "/" + zoneKey) +
                (tsKey == null ? "" : "/" + tsKey);
        return url;
    }


    /**
     * 获取验证角色ID连接
     *
     * @return 验证角色ID连接
     */
    private String getRoleInfoUrl() {
        // Here zoneKey comes before snKey: gameId, zoneKey, snKey, tsKey.
        String url = getMainUrl() + GET_ROLE_INFO;
        url = url + (gameId == null ? "" : "/" + gameId) +
                (zoneKey == null ? "" : "/" + zoneKey) +
                (snKey == null ? "" : "/" + snKey) +
                (tsKey == null ? "" : "/" + tsKey);
        return url;
    }

    /**
     * 获取创建游戏订单号连接
     *
     * @return 获取创建游戏订单号连接
     */
    private String getCreateGameorderUrl() {
        // Same segment order as getLoginUrl.
        String url = getMainUrl() + CREATE_GAMEORDER_URL;
        url = url + (gameId == null ? "" : "/" + gameId) +
                (snKey == null ? "" : "/" + snKey) +
                (zoneKey == null ? "" : "/" + zoneKey) +
                (tsKey == null ? "" : "/" + tsKey);
        return url;
    }

    /**
     * 获取是否支持支付开关
     *
     * @return 是否支持支付开关
     */
    private String getIsGamePayUrl() {
        // Order here is snKey, zoneKey, gameId, tsKey. For example, snKey "a", zoneKey "b" and
        // gameId 12 give getMainUrl() + "/ext/getIsGamePay/a/b/12".
        String url = getMainUrl() + IS_GAMEPAY_URL;
        url = url + (snKey == null ? "" : "/" + snKey) +
                (zoneKey == null ? "" : "/" + zoneKey) +
                (gameId == null ? "" : "/" + gameId) +
                (tsKey == null ? "" : "/" + tsKey);
        return url;
    }

    /**
     * 初始化网络参数连接
     */
    private void initNetParms() {
        // Every outcome reaches getNetParms: transport failure and build exceptions pass false
        // with the error text, and a completed request passes true with the raw body.
        try {
            JSONObject json = new JSONObject();
            JSONObject jsonObject = addCommonJson(json);
            OkHttpUtils.builder()
                    .url(getInitParmsUrl())
                    .addJson(jsonObject)
                    .post()
                    .async(new OkHttpUtils.ICallBack() {
                        @Override
                        public void onFailure(Call call, String result) {
                            getNetParms(false, result);
                        }

                        @Override
                        public void onSuccessful(Call call, String result) {
                            getNetParms(true, result);
                        }

                    });
        } catch (Exception e) {
            e.printStackTrace();
            getNetParms(false, e.getMessage());
        }
    }

    /**
     * 处理初始化网络参数，由子类实现
     *
     * @param success 请求是否成功
     * @param result  请求结果
     */
    protected void getNetParms(boolean success, String result) {

    }

    /**
     * 验证登陆服务器信息回调
     *
     * @param json json
     */
    protected void loginSuccess(final JSONObject json, final boolean isSwitch) {
        //添加平台存储json
        HtInfoConstants.sdk_data = json.toString();
        // sdk_data was captured above, before the common fields were added. The caller's json is
        // then filled in place and sent.
        try {
            JSONObject jsonObject = addCommonJson(json);
            OkHttpUtils.builder()
                    .url(getLoginUrl())
                    .addJson(jsonObject)
                    .post()
                    .async(new OkHttpUtils.ICallBack() {
                        @Override
                        public void onFailure(Call call, String result) {
                            Log.e(TAG, "请求验证登录失败------>" + result);
                            // During an account switch, failures stay silent: neither the failure
                            // callback nor onSwitchAccount fires.
                            if (!isSwitch) {
                                loginHtCallFail(String.format("平台登录失败：%s", result), 1);
                            }
                        }

                        @Override
                        public void onSuccessful(Call call, String result) {
                            Log.i(TAG, "请求验证登录完成");
                            try {
                                JSONObject res = new JSONObject(result);
                                // A missing code throws into the JSONException catch, which counts
                                // as a failed login.
                                if (res.getInt("code") == 0) {
                                    Log.i(TAG, "请求验证登录成功");
                                    res.put("msg", "登录成功");
                                    if (res.has("data")) {
                                        // The singleton setters run before LoginParams is built,
                                        // so the stored IDs update even if building LoginParams
                                        // then fails.
                                        if (res.getJSONObject("data").has("openId")) {
                                            // This updates the DorratiaHwOpenSDK singleton, not
                                            // necessarily this instance.
                                            DorratiaHwOpenSDK.getInstance().setOpenId(res.getJSONObject("data").getString("openId"));
                                        }
                                        if (res.getJSONObject("data").has("snOpenId")) {
                                            DorratiaHwOpenSDK.getInstance().setSnOpenId(res.getJSONObject("data").getString("snOpenId"));
                                            // HtInfoConstants.openid mirrors the snOpenId just
                                            // stored, not the user-center openId.
                                            HtInfoConstants.openid = DorratiaHwOpenSDK.getInstance().getSnOpenId();
                                        }
                                        LoginParams loginParams = new LoginParams();
                                        // getString throws when openId or snOpenId is missing, so
                                        // a response lacking either ends in the catch as a login
                                        // failure.
                                        loginParams.setOpenId(res.getJSONObject("data").getString("openId"));
                                        loginParams.setSnOpenId(res.getJSONObject("data").getString("snOpenId"));
                                        // When absent, timestamp defaults to 0 and sign and
                                        // snUserInfoJson to "".
                                        loginParams.setTimestamp(res.getJSONObject("data").optInt("timestamp", 0));
                                        loginParams.setSign(res.getJSONObject("data").optString("sign", ""));
                                        loginParams.setSnUserInfoJson(res.getJSONObject("data").optString("snUserInfoJson", ""));
                                        // A normal login ends in -997 through loginHtCallSuc. A
                                        // switch goes straight to onSwitchAccount, which this
                                        // method checks for a null callback itself.
                                        if (!isSwitch) {
                                            loginHtCallSuc(loginParams);
                                        } else {
                                            if (dorratiaCallback != null)
                                                dorratiaCallback.onSwitchAccount(loginParams);
                                        }
                                        return;
                                    }
                                }
                                // Reached when code is not 0 or the response has no data.
                                if (!isSwitch) {
                                    loginHtCallFail(String.format("平台登录失败：%s", result), 1);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (!isSwitch) {
                                    loginHtCallFail(String.format("平台登录失败：%s", e.getMessage()), 1);
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            if (!isSwitch) {
                loginHtCallFail(String.format("平台登录失败：%s", e.getMessage()), 1);
            }
        }
    }

    /**
     * 绑定账号回调
     */
    public interface BindAccountCall {
        /**
         * Implemented by the host and handed to setBindAccountCall. That setter is empty here, so
         * only a subclass that stores the callback ever calls it.
         */
        public void onBindAccount(String strData, boolean sameAccount, String thirdId);

    }
    /**
     * Receives the outcome of setCheckWord: onSuccess with the word and its sign, or onFault.
     * setCheckWord is empty here, so only subclasses report through it.
     */
    public interface OnCheckWordListener {
        void onSuccess(String checkWord, String sign);

        void onFault();
    }
    /**
     * 上报日志
     */
    protected void eventHttpLog(String msg, int code) {
        // Every logged init, login and pay failure passes through here, so a subclass can override
        // this one method to change how failures are collected.
        LogCollectionEvent.eventHttpLog(msg,code);
    }
}
