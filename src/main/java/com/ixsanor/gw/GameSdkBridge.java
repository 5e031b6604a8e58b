/*
 * Relays messages in both directions between the Egret game and the Dorratia platform SDK. Strings
 * from the game are parsed by the nativeCallKey listener and passed to dispatchMessage, which
 * chooses by key between an SDK call and a local helper for payment, reporting, clipboard, text
 * width or the disk cache. SDK results return through the DorratiaCallback given in init and are
 * wrapped by sendToGame. The activity, the runtime handle and the login flags are static fields
 * that both directions share. A LOGIN that arrives before SDK init waits in loginRequested for
 * onInitResult, and sendToGame drops any SDK result that fires before registerCallbacks sets
 * egretNative.
 */
package com.ixsanor.gw;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.util.Log;

import com.google.gson.Gson;
import com.dorratia.cdk.EventInfo;
import com.dorratia.cdk.DorratiaCallback;
import com.dorratia.cdk.DorratiaHwOpenSDK;
import com.dorratia.cdk.LoginParams;
import com.dorratia.cdk.PayOrder;
import com.dorratia.cdk.RoleInfo;

import java.net.URLDecoder;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.ixsanor.gw.cache.DiskCache;

/**
 * Static bridge between the Egret runtime and the Dorratia SDK. Game messages arrive as JSON
 * {"key","data"} on nativeCallKey, and replies go back in the same shape on jsCallKey. All state
 * is static, so init and registerCallbacks must run before any message is dispatched.
 */
abstract class GameSdkBridge {
    /**
     * Set by init and passed to every SDK call. It also supplies the clipboard service and the
     * background and exit calls made from the SDK callbacks.
     */
    public static MainActivity activity = null;
    private static String logTag = "[GameSdkUtils]";
    /**
     * These log tags separate messages sent to the game (sendToGame) from problems in what the
     * game sent (parsing and dispatch).
     */
    private static String nativeToGameTag = "[NativeToGame]";
    private static String gameToNativeTag = "[GameToNative]";
    /**
     * sdkInitialized and loginRequested let a login that arrives before SDK init completes be
     * deferred. onInitResult then performs it using the releaseEnvironment current at that moment.
     */
    public static Boolean sdkInitialized = false;
    public static Boolean loginRequested = false;
    /**
     * Passed to every SDK login call. registerCallbacks overwrites it, so a deferred login uses
     * whatever value was registered last.
     */
    public static Boolean releaseEnvironment = false;
    public static boolean lowMemoryReported = false;
    /**
     * Null until registerCallbacks stores the runtime. While it is null, sendToGame drops every
     * outgoing message.
     */
    public static EgretNativeAndroid egretNative = null;

    // 消息通信key
    public static String jsCallKey = "sendToJS";
    /**
     * The game calls nativeCallKey with JSON messages and saveCallKey with cache data, and replies
     * go back through jsCallKey. Each name must match the one the script side uses with the
     * runtime's external interface.
     */
    public static String nativeCallKey = "sendToNative";
    public static String saveCallKey = "sendToSave";

    /**
     * Stores the activity and starts SDK initialization with a single callback object. Every
     * result the game needs (login, logout, payment, pay switch) becomes a sendToGame call inside
     * that object, so those replies reach the game only after registerCallbacks has run.
     */
    public static void init(MainActivity mainActivity) {
        activity = mainActivity;
        DorratiaHwOpenSDK.getInstance().init(activity, new DorratiaCallback() {
            @Override
            public void onInitResult(int errorCode, String desc) {
                // Zero means init succeeded, and only then is sdkInitialized set. After a failed
                // init, every LOGIN from the game keeps being deferred.
                if (errorCode == 0) {
                    // 平台初始化回调成功!
                    sdkInitialized = true;
                    if (loginRequested) {
                        DorratiaHwOpenSDK.getInstance().login(activity, releaseEnvironment);
                    }
                } else {
                    // 平台初始化回调失败!
                    Log.d(logTag, "平台初始化回调失败！" + desc);
                }
            }

            @Override
            public void onLoginResult(int errorCode, LoginParams loginParams) {
                // -997 表示登录成功
                if (errorCode == -997) {
                    // 登入返回成功回调！
                    activity.removeBackground();
                    JSONObject data = null;
                    try {
                        // Builds the login payload from the SDK's login params and session keys.
                        // If any put throws, data is reset to null and the game receives no LOGIN
                        // message at all.
                        data = new JSONObject();
                        data.put("openId", loginParams.getOpenId());
                        data.put("snKey", DorratiaHwOpenSDK.getInstance().getSnKey());
                        data.put("zoneKey", DorratiaHwOpenSDK.getInstance().getZoneKey());
                        data.put("snOpenId", loginParams.getSnOpenId());
                        data.put("timestamp", loginParams.getTimestamp());
                        data.put("sign", loginParams.getSign());

                        String snUserInfoJson = loginParams.getSnUserInfoJson();
                        // The user-info JSON string is optional. When the SDK gives none, the key
                        // is left out rather than sent as null.
                        if (snUserInfoJson != null) {
                            data.put("snUserInfoJson", snUserInfoJson);
                        }
                    } catch (JSONException e) {
                        Log.d(logTag, "登录数据错误！");
                        e.printStackTrace();
                        data = null;
                    }

                    if (data != null) {
                        try {
                            // 添加native信息
                            data.put("is_native", "1");
                            data.put("nat_device", "android");
                            data.put("dev_model", DeviceInfo.getModel());
                            data.put("dev_sdk", DeviceInfo.getSdkVersion());
                            data.put("dev_version", DeviceInfo.getVersion());
                            data.put("dev_firm", DeviceInfo.getManufacturer());
                        } catch (JSONException e) {
                        }
                    }
                    // The message reaches the game only if the first block succeeded. The payload
                    // then holds the login fields plus whatever device fields were added.
                    if (data != null)
                        sendToGame(JsActions.LOGIN, data);
                } else {
                    // 登入返回失败回调！
                    Log.d(logTag, "平台登录失败！code:" + errorCode);
                }
            }

            @Override
            public void onExit() {
                // 游戏退出游戏回调！
                Log.d(logTag, "onExit，退出回调!");
                // The activity actually closes here. EXIT_GAME from the game only asks the SDK to
                // exit.
                activity.exitActivity();
            }

            @Override
            public void onLogout() {
                // 游戏登出游戏回调！
                Log.d(logTag, "onLogout，游戏登出回调!");
                // A platform logout restores the background and sends SWITCH_ACCOUNT with no data.
                // A SWITCH_ACCOUNT from the game calls the SDK logout, so when the SDK reports
                // that logout here, the game gets SWITCH_ACCOUNT in return.
                activity.addBackground();
                sendToGame(JsActions.SWITCH_ACCOUNT, null);
            }

            // Only logged: the game is not told about a platform-side account switch.
            @Override
            public void onSwitchAccount(LoginParams loginParams) {
                // 平台切换账号回调！
                Log.d(logTag, "onSwitchAccount，平台切换账号回调!");
            }

            @Override
            public void onPayResult(int errorCode, String desc) {
                // 统一返回支付回调！-996 表示支付成功
                JSONObject res = null;
                try {
                    res = new JSONObject();
                    // Maps the SDK code to a flag: -996 gives {"resCode":1}, and any other code,
                    // such as -1, gives {"resCode":0}.
                    res.put("resCode", errorCode == -996 ? 1 : 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                    res = null;
                }
                if (res != null) {
                    sendToGame(JsActions.PAY, res);
                }
            }

            @Override
            public void onGamePay(Boolean isGamePay) {
                // 是否开启游戏内支付回调！
                Log.d(logTag, "平台充值开关状态：" + isGamePay);
                JSONObject result = null;
                try {
                    result = new JSONObject();
                    // Answers the game's CHARGE_OPEN request with 1 or 0. If the put throws,
                    // result is already non-null, so an empty object is still sent.
                    result.put("isGamePay", isGamePay ? 1 : 0);
                } catch (JSONException e) {
                    Log.d(logTag, e.getMessage());
                }
                if (result != null) {
                    sendToGame(JsActions.CHARGE_OPEN, result);
                }
            }
        });
    }

    /**
     * Stores the runtime and release flag, then registers the game-to-native listeners: JSON
     * messages, cache-save data and three debug channels. Both fields are assigned before the null
     * check, so with a null runtime nothing is registered and sendToGame keeps dropping messages.
     */
    public static void registerCallbacks(EgretNativeAndroid egretNative, Boolean releaseEnvironment) {
        GameSdkBridge.egretNative = egretNative;
        GameSdkBridge.releaseEnvironment = releaseEnvironment;
        if (egretNative == null) {
            Log.d(logTag, "egretNative为空，监听事件错误！");
            return;
        }
        egretNative.setExternalInterface(nativeCallKey, new INativePlayer.INativeInterface() {
            public void callback(String s) {
                try {
                    // The expected shape is {"key":...,"data":{...}}. If "data" is omitted, null
                    // reaches dispatchMessage. A missing key, a non-object data value or a
                    // non-JSON string throws, and the message is only logged.
                    JSONObject info = new JSONObject(s);
                    String key = info.getString("key");
                    JSONObject data = info.has("data") ? info.getJSONObject("data") : null;
                    dispatchMessage(key, data);
                } catch (JSONException e) {
                    Log.d(gameToNativeTag, "接收游戏信息数据格式错误！" + s);
                }
            }
        });
        egretNative.setExternalInterface(saveCallKey, new INativePlayer.INativeInterface() {
            public void callback(String s) {
                // Each save message starts its own thread so the runtime callback returns at once.
                // Separate saves can therefore run concurrently and finish in any order.
                if (s != null) {
                    final String content = s;
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            CacheManager.saveLocalMd5(content);
                        }
                    });
                    thread.start();
                }
            }
        });

        // -----------------------debug callback-----------------------------------------------------

        egretNative.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            // The three @-prefixed channels only log what the runtime reports; nothing is
            // forwarded to the SDK or the game.
            public void callback(String s) {
                Log.e(logTag, "Get @onState: " + s);
            }
        });
        egretNative.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            public void callback(String s) {
                Log.e(logTag, "Get @onError: " + s);
            }
        });
        egretNative.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            public void callback(String s) {
                Log.e(logTag, "Get @onJSError: " + s);
            }
        });
    }

    /**
     * 接收游戏信息分发执行
     * 
     * @param key
     * @param data
     */
    private static void dispatchMessage(String key, JSONObject data) {
        // Null or empty keys are rejected here. Keys that match no branch below fall through and
        // are ignored without a log.
        if (key == null || key.equals("")) {
            Log.d(gameToNativeTag, "接收游戏信息key错误！");
            return;
        }
        if (key.equals(JsActions.LOGIN)) {
            // 登录请求
            if (sdkInitialized) {
                // The SDK is already initialized, so the login starts at once. Otherwise the
                // request waits for onInitResult.
                DorratiaHwOpenSDK.getInstance().login(activity, releaseEnvironment);
            } else {
                loginRequested = true;
            }
        } else if (key.equals(JsActions.PAY)) {
            // 充值请求
            payOrder(data);
        } else if (key.equals(JsActions.CHARGE_OPEN)) {
            // 请求充值开关状态
            DorratiaHwOpenSDK.getInstance().isGamePay(); // 不需要处理结果，结果在callback里
        } else if (key.equals(JsActions.CLEAN)) {
            // 清除缓存
            clearCache();
        } else if (key.equals(JsActions.SWITCH_ACCOUNT)) {
            // 切换账号
            DorratiaHwOpenSDK.getInstance().logout(activity);
        } else if (key.equals(JsActions.GAME_REPORT)) {
            // 游戏数据上报
            reportGameData(data);
        } else if (key.equals(JsActions.CACHE_SETUP)) {
            // 开始下载
            CacheManager.loadResource(data);
        } else if (key.equals(JsActions.RES_UPDATE)) {
            // 手动更新缓存
            CacheManager.loadUrl(data);
        } else if (key.equals(JsActions.SURVEY_VIEW)) {
            // 调用问卷反馈
            if (DorratiaHwOpenSDK.getInstance().isSupportSurveyView()) {
                // The survey opens only when the SDK reports support, and nothing is sent back to
                // the game either way.
                DorratiaHwOpenSDK.getInstance().openSurveyView(activity);
            }
        } else if (key.equals(JsActions.IS_SUPPORT_SURVEY_VIEW)) {
            // 是否支持问卷反馈
            try {
                // Replies under the same key with the boolean wrapped again, so the message looks
                // like {"key":...,"data":{"data":true}}.
                boolean result = DorratiaHwOpenSDK.getInstance().isSupportSurveyView();
                JSONObject jsonResult = new JSONObject();
                jsonResult.put("data", result);
                sendToGame(JsActions.IS_SUPPORT_SURVEY_VIEW, jsonResult);
            } catch (JSONException e) {
                Log.d(logTag, e.getMessage());
            }
        } else if (key.equals(JsActions.EVENT_REPORT)) {
            // 打点
            reportEvent(data);
        } else if (key.equals(JsActions.OPEN_FB_SHARE)) {
            // 打开facebook分享
            Log.d(logTag, "SendKey.openFbShare)");
            Log.d(logTag, "SendKey.openFbShare)" + DorratiaHwOpenSDK.getInstance().isSupportFbShare());
            // The share page, like the like page and the review page below, opens only when its
            // isSupport check passes. Otherwise the request is dropped and only the log line shows
            // it.
            if (DorratiaHwOpenSDK.getInstance().isSupportFbShare()) {
                DorratiaHwOpenSDK.getInstance().openFbShare(activity);
                Log.d(logTag, "openFbShare)");
            }
        } else if (key.equals(JsActions.OPEN_DIANZAN)) {
            // 打开是否开启点赞页面
            Log.d(logTag, "SendKey.isSupportDianzan)" + DorratiaHwOpenSDK.getInstance().isSupportDianzan());
            if (DorratiaHwOpenSDK.getInstance().isSupportDianzan()) {
                DorratiaHwOpenSDK.getInstance().openDianzan(activity);
                Log.d(logTag, "openDianzan");
            }
        } else if (key.equals(JsActions.OPEN_GOOGLE_PLAY_INAPP_REVIEW)) {
            // 打开应用内评分页
            Log.d(logTag, "openGooglePlayInappReview" + DorratiaHwOpenSDK.getInstance().isSupportGooglePlayInappReview());
            if (DorratiaHwOpenSDK.getInstance().isSupportGooglePlayInappReview()) {
                DorratiaHwOpenSDK.getInstance().openGooglePlayInappReview(activity);
                Log.d(logTag, "isSupportGooglePlayInappReview");
            }
        } else if (key.equals(JsActions.EXIT_GAME)) {
            // 游戏退出游戏功能接口
            DorratiaHwOpenSDK.getInstance().exit(activity);
        } else if (key.equals(JsActions.BIND_ACCOUNT)) {
            // 打开绑定账号页面
            DorratiaHwOpenSDK.getInstance().bindAccount(activity);
        } else if (key.equals(JsActions.OPEN_LINKS)) {
            // 账号中心url
            openCommunityUrl(data);
        } else if (key.equals(JsActions.COPY_CLIPBOARD_DATA)) {
            // 拷贝文案到系统剪切板
            copyToClipboard(data);
        } else if (key.equals(JsActions.MEASURE_WIDTH)) {
            // measureText replies under MEASURE_WIDTH followed by the request's measureIdx, not
            // under MEASURE_WIDTH alone.
            measureText(data);
        }
    }

    /**
     * Wraps value like any other outgoing message. A null value sends the key alone.
     */
    public static void sendStatusUpdate(JSONObject value) {
        sendToGame(JsActions.MEMORY_TO_GAME, value);
    }

    /**
     * 发送消息接口
     * 
     * @param key
     * @param data
     */
    public static void sendToGame(String key, JSONObject data) {
        // Messages are dropped, with a log, when the runtime is not registered or the key is
        // empty. For example, key PAY with {"resCode":1} goes out on jsCallKey as the string of an
        // object holding key PAY and data {"resCode":1}.
        if (egretNative == null) {
            Log.d(nativeToGameTag, "egretNative为空，发送信息失败！");
            return;
        }
        if (key == null || key.equals("")) {
            Log.d(nativeToGameTag, "发送数据key为空！");
            return;
        }
        // Stays null when building or serializing the envelope throws, and then nothing is sent.
        String sendStr = null;
        try {
            JSONObject sendObj = new JSONObject();
            sendObj.put("key", key);
            if (data != null) {
                sendObj.put("data", data);
            }
            sendStr = sendObj.toString();
        } catch (Exception e) {
            Log.d(nativeToGameTag, "json对象toString()错误！");
        }
        if (sendStr != null) {
            egretNative.callExternalInterface(jsCallKey, sendStr);
        }
    }

    /**
     * 清空缓存
     */
    private static void clearCache() {
        // Empties the cache directory, then confirms with {"clean":"OK!"} under CLEAN. The reply
        // is sent whatever the clear call did, since its outcome is not checked.
        Log.d(logTag, "清除缓存!");
        DiskCache.clearDirectory(CacheManager.cacheDir);
        JSONObject returnObj = new JSONObject();
        try {
            returnObj.put("clean", "OK!");
            sendToGame(JsActions.CLEAN, returnObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void copyToClipboard(JSONObject strObj) {
        // A null object or a missing "str" is swallowed, so the empty string is copied and
        // replaces whatever the clipboard held.
        String str = "";
        try {
            str = strObj.getString("str");
        } catch (Exception e) {
        }
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label is fixed; only the text comes from the game.
        ClipData clip = ClipData.newPlainText("label", str);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * 游戏事件打点
     * 
     * @param eventInfo
     */
    public static void reportEvent(JSONObject eventInfo) {
        // Reports only when "einfo" is present; without it the method returns silently. optString
        // gives "" for each missing einfo field, and rinfo and each of its fields are optional.
        if (eventInfo == null) {
            Log.d(logTag, "事件打点数据错误!");
            return;
        }
        try {
            if (eventInfo.has("einfo")) {
                JSONObject info = eventInfo.getJSONObject("einfo");
                String pointType = info.optString("type");
                String pointName = info.optString("key");
                String pointToken = info.optString("token");
                String pointExt = info.optString("pointExt");

                // The event's token is stored as the point value.
                EventInfo einfo = new EventInfo();
                einfo.setPointType(pointType);
                einfo.setPointName(pointName);
                einfo.setPointValue(pointToken);
                einfo.setPointExt(pointExt);

                RoleInfo rinfo = new RoleInfo();
                if (eventInfo.has("rinfo")) {
                    JSONObject roleInfo = eventInfo.getJSONObject("rinfo");
                    if (roleInfo.has("areaId")) {
                        rinfo.setAreaId(roleInfo.getString("areaId"));
                    }
                    if (roleInfo.has("areaName")) {
                        String areaName = roleInfo.getString("areaName");
                        // URL-decoded as UTF-8, so "Area%201" or "Area+1" becomes "Area 1". A
                        // malformed escape throws and aborts the whole report.
                        areaName = URLDecoder.decode(areaName, "utf-8");
                        rinfo.setAreaName(areaName);
                    }
                    if (roleInfo.has("roleId")) {
                        rinfo.setRoleId(roleInfo.getString("roleId"));
                    }
                    if (roleInfo.has("roleName")) {
                        rinfo.setRoleName(roleInfo.getString("roleName"));
                    }
                    if (roleInfo.has("roleLevel")) {
                        rinfo.setRoleLevel(roleInfo.getInt("roleLevel"));
                    }
                    if (roleInfo.has("vipGrade")) {
                        rinfo.setVipGrade(roleInfo.getInt("vipGrade"));
                    }
                    if (roleInfo.has("moneyNum")) {
                        rinfo.setMoneyNum(roleInfo.getInt("moneyNum"));
                    }
                    if (roleInfo.has("rolePower")) {
                        rinfo.setRolePower(roleInfo.getInt("rolePower"));
                    }
                    // A pointExt inside rinfo replaces the one taken from einfo.
                    if (roleInfo.has("pointExt")) {
                        einfo.setPointExt(roleInfo.getString("pointExt"));
                    }
                }
                // Sent even when rinfo was absent, with an empty RoleInfo. Any exception above
                // skips the report and is logged.
                DorratiaHwOpenSDK.getInstance().gameEventReport(activity, einfo, rinfo);
                Log.e(logTag, "数据上报，pointType:" + pointType + ",pointName:" + pointName + ",数据上报,角色等级:" + rinfo.getRoleLevel());
            }
        } catch (Exception e) {
            Log.e(logTag, "事件打点异常：" + e.getMessage());
        }
    }

    /**
     * 游戏数据上报方法
     * 
     * @param gameInfo
     */
    private static void reportGameData(JSONObject gameInfo) {
        // Unlike reportEvent, every role field here is required. One missing or mistyped field
        // throws, and the whole report is skipped.
        if (gameInfo == null) {
            Log.d(logTag, "游戏上报数据错误!");
            return;
        }
        try {
            int type = gameInfo.getInt("type");
            // Type 6 returns early, before paramData is read, so it is never reported.
            if (type == 6) {
                return;
            }
            JSONObject roleInfo = gameInfo.getJSONObject("paramData");
            RoleInfo rinfo = new RoleInfo();
            rinfo.setAreaId(roleInfo.getString("areaId"));

            String areaName = roleInfo.getString("areaName");
            areaName = URLDecoder.decode(areaName, "utf-8");
            rinfo.setAreaName(areaName);

            rinfo.setRoleId(roleInfo.getString("roleId"));
            rinfo.setRoleName(roleInfo.getString("roleName"));
            rinfo.setRoleLevel(roleInfo.getInt("roleLevel"));
            rinfo.setVipGrade(roleInfo.getInt("vipGrade"));
            rinfo.setMoneyNum(roleInfo.getInt("moneyNum"));
            rinfo.setRolePower(roleInfo.getInt("rolePower"));
            // The game's type number goes to the SDK unchanged.
            DorratiaHwOpenSDK.getInstance().report(activity, type, rinfo);
            Log.e(logTag, type + "数据上报,角色等级:" + rinfo.getRoleLevel());
        } catch (Exception e) {
            Log.e(logTag, "数据上报异常：" + e.getMessage());
        }
    }

    /**
     * Builds a PayOrder from the game's order data, and every field is required. A missing field
     * or bad number drops the order with only a log line, so no PAY reply reaches the game.
     */
    private static void payOrder(JSONObject paramData) {
        if (paramData == null) {
            Log.d(logTag, "充值订单数据错误!");
            return;
        }
        PayOrder orderParam = null;
        try {
            orderParam = new PayOrder();
            orderParam.setAreaId(paramData.getString("areaId"));
            orderParam.setAreaName(paramData.getString("areaName"));
            orderParam.setRoleId(paramData.getString("roleId"));
            orderParam.setRoleName(paramData.getString("roleName"));
            orderParam.setRoleLevel(paramData.getInt("roleLevel"));
            // vipGrade is read as a string and then parsed, so both 5 and "5" give 5, while "5.0"
            // or "abc" throws NumberFormatException.
            orderParam.setVipGrade(Integer.valueOf(paramData.getString("vipGrade")));
            orderParam.setProductId(paramData.getString("productId"));
            orderParam.setProductName(paramData.getString("productName"));
            orderParam.setProductDescribe(paramData.getString("productDescribe"));
            orderParam.setGameOrderNo(paramData.getString("gameOrderNo"));
            orderParam.setAmount(paramData.getInt("amount"));
            orderParam.setExtension(paramData.getString("extension"));
            orderParam.setTimestamp(paramData.getInt("timestamp"));
            orderParam.setSign(paramData.getString("sign"));
        } catch (JSONException | NumberFormatException e) {
            Log.e(logTag, e.getMessage());
            orderParam = null;
        }

        if (orderParam != null) {
            // The outcome arrives later through onPayResult, which sends PAY to the game.
            DorratiaHwOpenSDK.getInstance().pay(activity, orderParam);
        }
    }

    /**
     * Measures each string's width with a TextPaint of the given size and bold flag, then sends
     * the widths back. For example, {"text":["ab","c"],"measureIdx":3,"fontSize":24,"bold":false}
     * yields two widths sent under MEASURE_WIDTH+"3". A JSONException is swallowed, so that index
     * gets no reply.
     */
    private static void measureText(JSONObject data) {
        try {
            JSONArray arr = data.getJSONArray("text");
            int size = arr.length();
            String[] textArr = new String[size];
            for (int i = 0; i < arr.length(); i++) {
                textArr[i] = arr.getString(i);
            }
            // The index is appended to the reply key so that each pending request can recognize
            // its own answer.
            Integer idx = data.getInt("measureIdx");
            float fontSize = (float) data.getInt("fontSize");
            boolean isBold = data.getBoolean("bold");
            TextPaint fontPaint = new TextPaint();
            fontPaint.setTextSize(fontSize);
            fontPaint.setFakeBoldText(isBold);
            fontPaint.setStyle(Paint.Style.FILL);
            float[] widths = new float[size];
            for (int i = 0; i < size; i++) {
                // Layout.getDesiredWidth measures without wrapping, so each result is the width of
                // the string's widest line.
                widths[i] = Layout.getDesiredWidth(textArr[i], fontPaint);
            }

            JSONObject ret = new JSONObject();
            // Gson turns the float array into a string such as "[12.5,7.0]", so resultArr holds a
            // JSON string, not an array.
            ret.put("resultArr", (new Gson()).toJson(widths));
            sendToGame(JsActions.MEASURE_WIDTH + idx, ret);
        } catch (JSONException e) {
        }
    }

    /**
     * 打开社区连接
     * 
     * @param params
     */
    private static void openCommunityUrl(JSONObject params) {
        // The URL must be under "url". A missing value is caught and logged, and nothing opens.
        if (params == null) {
            Log.d(logTag, "社区url错误!");
            return;
        }
        try {
            String url = params.getString("url");
            DorratiaHwOpenSDK.getInstance().openUrl(activity, url);
        } catch (Exception e) {
            Log.e(logTag, "社区url异常：" + e.getMessage());
        }
    }
}
