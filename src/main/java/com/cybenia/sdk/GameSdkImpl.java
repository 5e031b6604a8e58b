/*
 * Routes a game's SDK calls to one channel object that is chosen when the application starts:
 * applicationOnCreate loads a channel class by reflection or falls back to the user SDK singleton,
 * and many methods simply forward to that object. init must run after applicationOnCreate. It
 * records the game activity and callback, holds a dim-screen wake lock, and initializes the
 * channel only after the init data has been fetched. Payments go either straight to the channel or
 * through a backend order whose reply fills in the order before paying, and results come back
 * through onPayFinished to both the game callback and the per-payment callback. Lifecycle calls
 * other than onDestroy reach the channel only if it implements IActivityCycle.
 */
package com.cybenia.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;

import com.cybenia.api.ApiCallBack;
import com.cybenia.api.ApiClient;
import com.cybenia.common.callback.ExtendCallBack;
import com.cybenia.common.callback.IBack;
import com.cybenia.common.distribute.IActivityCycle;
import com.cybenia.common.distribute.IApplication;
import com.cybenia.common.distribute.IChannel;
import com.cybenia.common.distribute.IRoleDataAnaly;
import com.cybenia.common.distribute.impl.ChannelCallbackImpl;
import com.cybenia.common.distribute.resadapter.ActivityAdapter;
import com.cybenia.common.module.activate.DeviceActivateSdkManager;
import com.cybenia.common.module.advert.AdvertSdkObserverApi;
import com.cybenia.common.module.advert.AdvertSdkObserverImpl;
import com.cybenia.common.module.advert.conts.AdvertStatusEnum;
import com.cybenia.common.util.Utils;
import com.cybenia.common.util.device.DeviceUtils;
import com.cybenia.common.util.futils.FLogger;
import com.cybenia.sdk.model.AldUserData;
import com.cybenia.sdk.model.InnerOrderInfo;
import com.cybenia.sdk.model.OrderInfo;
import com.cybenia.sdk.model.ProductDetails;
import com.cybenia.sdk.model.RoleData;
import com.cybenia.thirdsdk.GooglePay;
import com.cybenia.user.AldUserSDK;
import com.cybenia.user.view.activity.CameraAndPhotoSelector;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GameSdkImpl {

    /**
     * Set only by applicationOnCreate. productDetails reads its tip string from this context, so
     * it needs applicationOnCreate to have run first.
     */
    public Context mApplicationContext;

    /**
     * The game activity recorded by init. Pay results, toasts and the head-portrait selector use
     * it instead of the activity passed to the later call.
     */
    public Activity mActivity;

    /**
     * Null until init runs. onResume and onPause check for null, so calling them before init does
     * nothing to the lock.
     */
    PowerManager.WakeLock mwakeLock;

    /**
     * The channel picked in applicationOnCreate. Methods that call it directly throw
     * NullPointerException if applicationOnCreate has not run.
     */
    private IChannel mImpl;

    /**
     * Stays -1 until init copies the activity's requested orientation.
     */
    public int screenOrientation = -1;

    public AldGameManger.SDKCallback mSdkCallback;
    public OrderInfo mOrderInfo;
    /**
     * Kept by headPortrait until onActivityResult hands it the picked Uri. It is not cleared
     * afterwards, so it stays set for later results.
     */
    private AldGameManger.headPortraitCallback mHeadPortraitCallback;
    /**
     * Replaced by each showPayView call, so onPayFinished reports to the callback of the latest
     * payment.
     */
    public AldGameManger.AldPayCallback mPayCallback;

    public static GameSdkImpl getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Holder-class idiom: the JVM initializes SingletonHolder, and so builds INSTANCE, only on the
     * first getInstance call, and class initialization makes this thread-safe.
     */
    private static class SingletonHolder {
        private final static GameSdkImpl INSTANCE = new GameSdkImpl();
    }

    public void init(final Activity activity, final AldGameManger.SDKCallback sdkCallback) {
        mActivity = activity;
        mSdkCallback = sdkCallback;
        screenOrientation = activity.getRequestedOrientation();
        // This start report and the SDK_INIT report at the end are both sent before the channel
        // has initialized, because channel init runs later on the handler.
        AdvertSdkObserverApi.getInstance().notifyAdvertReport(activity, AdvertStatusEnum.SDK_INITIALIZATION_START, null);
        PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        // The lock is tagged with the package name and is acquired without a timeout; onPause
        // releases it and onResume takes it again.
        mwakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, activity.getPackageName());
        mwakeLock.acquire();
        AdvertSdkObserverImpl advertSdkObserver = new AdvertSdkObserverImpl();
        // new Handler() binds to the calling thread's looper, so init must be called on a looper
        // thread such as the main thread. The posted work runs after init returns, that is, after
        // the activation call and the SDK_INIT report below.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // 拉取初始化数据后再初始化渠道
                ApiSpace.getInstance().getInitData(activity, new IBack() {
                    @Override
                    public void callBack() {
                        // One observer is created per init call. It is bundled with the game
                        // callback and the channel, so the channel's results reach the game
                        // through this callback object.
                        mImpl.init(activity, new ChannelCallbackImpl(activity, sdkCallback, mImpl, advertSdkObserver));
                    }
                });
            }
        });
        DeviceActivateSdkManager.getInstance(activity).sdkActive();
        AdvertSdkObserverApi.getInstance().notifyAdvertReport(activity, AdvertStatusEnum.SDK_INIT, null);
    }

    public void login(Activity activity) {
        mImpl.login(activity);
    }

    /**
     * Switching account reuses the channel's login flow, and showReLoginView does the same.
     */
    public void switchAccount(Activity activity) {
        mImpl.login(activity);
    }

    public void showPayView(final Activity activity, final OrderInfo orderInfo, final AldGameManger.AldPayCallback callBack) {
        mOrderInfo = orderInfo;
        mPayCallback = callBack;
        // The "ald" platform pays directly, with no backend order. Every other platform first
        // creates an order and calls pay only after the reply has been parsed.
        if(mImpl.getPlatformName().equals("ald")){
            mImpl.pay(activity, orderInfo);
        }else{
            // 客户端获取充值订单
            orderCreate(orderInfo, null, new ApiCallBack() {
                @Override
                public void onFinish(String result) {
                    FLogger.d("showPayView："+result);
                    JSONObject jsonObject = null;
                    try {
                        // A null reply becomes an empty string, which the JSONObject constructor
                        // rejects. The call then lands in the JSONException branch and reports a
                        // failed payment.
                        jsonObject = new JSONObject(result == null ? "" : result);
                        // A missing code reads as 0 and counts as success. Any other code shows
                        // the server message and reports failure with a null order.
                        if (jsonObject.optInt("code") != 0) {
                            Utils.ToastUtil.show(mActivity, jsonObject.optString("msg"));
                            onPayFinished(false, null);
                            return;
                        } else {
                            String responseResult = jsonObject.optString("data");
                            JSONObject dataJson = new JSONObject(responseResult);
                            // A non-empty field "d" inside data marks an encrypted reply. In that
                            // case the whole reply is decrypted and parsed as the order; otherwise
                            // the data object itself is parsed.
                            String encryptedResult = dataJson.optString("d");
                            // 对返回结果response解密
                            if (!TextUtils.isEmpty(encryptedResult)) {
                                responseResult = ApiClient.getInstance().decryptResponseResult(result);
                            }
                            JSONObject orderJson =new JSONObject(responseResult);
                            orderInfo.setAldOrderId(orderJson.optString("order_id"));
                            orderInfo.setChannelProductId(orderJson.optString("channel_product_id"));
                            // Example: amount_pay "4.99" sets amount to 4.99, replacing the amount
                            // the game passed in.
                            orderInfo.setAmount(Double.parseDouble(orderJson.optString("amount_pay")));

                            // 保存订单信息
                            InnerOrderInfo.getInstance().setOrderInfo(orderInfo);
                            // Both branches call pay. The sign-check branch first copies the
                            // server's ext into the order so the channel receives it.
                            if (mImpl.isNeedChargeSign()) {
                                FLogger.d("本渠道开启充值前验签");
                                orderInfo.setExt(orderJson.optString("ext"));
                                mImpl.pay(mActivity, orderInfo);
                            } else {
                                mImpl.pay(mActivity, orderInfo);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onPayFinished(false, null);
                    }
                }
            });
        }
    }

    /**
     * 后台下单
     * @param orderInfo
     * @param ext
     */
    public void orderCreate(OrderInfo orderInfo, String ext, ApiCallBack apiCallBack) {
        // 平台 14 以平台名代替 ext 下单
        if (mImpl.getPlatformNum() == 14) {
            // On this platform the ext argument is not used.
            ApiClient.getInstance().apiOrderCreate(AldUserData.getInstance().getUserId(), orderInfo, mImpl.getPlatformName(), apiCallBack);
        } else {
            ApiClient.getInstance().apiOrderCreate(AldUserData.getInstance().getUserId(), orderInfo, ext, apiCallBack);
        }
    }

    //单点退出登录
    public void logout(Activity activity) {
        mImpl.logout(activity);
    }

    //绑定账号接口
    public void bindAccount() {
        AldUserSDK.getInstance().bindAccount(mActivity);
    }

    //单点退出登录界面显示
    public void showExitView(Activity activity) {
        mImpl.showExitView(activity);
    }

    //单点退出登录界面再次登录
    public void showReLoginView(Activity activity) {
        mImpl.login(activity);
    }

    //评论接口
    public void launchReviewFlow(Activity activity) {
        AldUserSDK.getInstance().launchReviewFlow(activity);
    }

    //去appsdesk
    public void goAsodesk(Activity activity) {
        AldUserSDK.getInstance().goAsodesk(activity);
    }

    //分享链接
    public void facebookShareUrl(Activity activity, ExtendCallBack fbShareCallback) {
        // Only the user SDK shares directly. Any other channel gets the customer-service call with
        // the same callback.
        if (mImpl instanceof AldUserSDK) {
            AldUserSDK.getInstance().facebookShareUrl(activity, fbShareCallback);
        } else {
            mImpl.skipCustomerService(activity, fbShareCallback);
        }

    }

    // 分享图片
    public void facebookShareImage(Activity activity, ExtendCallBack fbShareCallback) {
        // Same split as facebookShareUrl.
        if (mImpl instanceof AldUserSDK) {
            AldUserSDK.getInstance().facebookShareImage(activity, fbShareCallback);
        } else {
            mImpl.skipCustomerService(activity, fbShareCallback);
        }
    }

    /**
     * Regional prices: the channel's product ids (pay/channel_product) are looked up on Google Play,
     * and the store's answer is passed on. A failed or refused product list asks for no ids, and the
     * store's answer to that decides. Channels without Google Play billing get a failure at once.
     */
    public void productDetails(AldGameManger.ProductDetailsCallback callback) {
        if (!AldUserSDK.getInstance().mThirdsSDKManager.googleSDK.exist()) {
            // Reports SERVICE_DISCONNECTED with a localized tip string, which needs
            // mApplicationContext from applicationOnCreate.
            callback.failure(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED,
                    mApplicationContext.getString(Utils.ResUtil.getResId(mApplicationContext, "string", "ald_check_google_play_tips")));
            return;
        }
        ApiClient.getInstance().getProductIdList(new ApiCallBack() {
            @Override
            public void onFinish(String result) {
                List<String> skuList = new ArrayList<>();
                try {
                    // A null reply becomes an empty array. A parse failure keeps whatever ids were
                    // added before it, possibly none, and the query still runs.
                    JSONArray products = new JSONArray(result == null ? "[]" : ApiClient.getInstance().decryptResponseResult(result));
                    for (int i = 0; i < products.length(); i++) {
                        // An entry without product_id adds an empty string to the query.
                        skuList.add(products.getJSONObject(i).optString("product_id"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                GooglePay.getInstance().querySkuDetails(skuList, (billingResult, skuDetailsList) -> {
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        callback.failure(billingResult.getResponseCode(), billingResult.getDebugMessage());
                        return;
                    }
                    List<ProductDetails> productDetails = new ArrayList<>();
                    for (SkuDetails skuDetails : skuDetailsList) {
                        // Each SkuDetails is wrapped in the order the store returned them, so the
                        // game gets the store's list one to one.
                        productDetails.add(new ProductDetails(skuDetails));
                    }
                    callback.success(productDetails);
                });
            }
        });
    }

    /**
     * Opens the camera-or-gallery selector from the game activity; its result (code 143, extra
     * "ALD_Uri") comes back through onActivityResult to the callback.
     */
    public void headPortrait(AldGameManger.headPortraitCallback callback) {
        mHeadPortraitCallback = callback;
        mActivity.startActivityForResult(new Intent(mActivity, CameraAndPhotoSelector.class), CameraAndPhotoSelector.CAMERA_AND_PHOTO_SELECTOR_CODE);
    }

    //跳转到客服
    public void skipCustomerService(Activity activity, ExtendCallBack callBack) {
        mImpl.skipCustomerService(activity, callBack);
    }

    // 应用Application
    public void applicationOnCreate(Application app) {
        // Must run before init and before any other call, because it sets the context and picks
        // the channel.
        mApplicationContext = app;
        //初始化toast工具类
        Utils.ToastUtil.init(mApplicationContext);
        //根据配置初始化 FLogger 开关，true 开启,false 关闭
        FLogger.setSwitch(Boolean.parseBoolean(Utils.ConfigUtil.readConfigFromFile(mApplicationContext, "SDK_LOG_SWITCH", "false")));
        //应用外部特殊需求适配
        ActivityAdapter.getInstance().onApplicationInit(mApplicationContext);
        //谷歌广告主id初始化
        DeviceUtils.googleAdvertisingIdInit(mApplicationContext);
        //渠道反射加载
        mImpl = getCommonInterfaceImpl();
        //当前接入渠道 SDK 实现
        if (null == mImpl) {
            mImpl = AldUserSDK.getInstance();
        }
        //渠道实现application
        if (mImpl instanceof IApplication) {
            ((IApplication) mImpl).applicationOnCreate(app);
        }
    }

    public IChannel getCommonInterfaceImpl() {
        try {
            if (mImpl == null) {
                // Reflection needs a public no-argument constructor. If the class is absent or
                // cannot be built, mImpl stays null and applicationOnCreate falls back to the user
                // SDK.
                mImpl = (IChannel) Class.forName("com.cybenia.channel.ChannelApi").newInstance();
            }
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            return mImpl;
        }
        return mImpl;
    }

    /**
     * 角色数据上报
     */
    //角色登录统计
    public void submitExtendDataRoleLogin(Activity activity, RoleData data) {
        FLogger.d("****角色登录统计**");
        // The backend report goes first, then channels that implement IRoleDataAnaly react. Role
        // create and level-up follow the same order.
        ApiClient.getInstance().apiRoleLogin(AldUserData.getInstance().getUserId(), data);
        //渠道回调
        if (mImpl instanceof IRoleDataAnaly) {
            ((IRoleDataAnaly) mImpl).roleLogin(activity, data);
        }
        Utils.ConfigUtil.getChannelId(activity).equals("338");

    }

    //角色创建统计
    public void sendExtendDataRoleCreate(Activity activity, RoleData data) {
        FLogger.d("****角色创建统计**");
        ApiClient.getInstance().apiRoleCreate(AldUserData.getInstance().getUserId(), data);
        //渠道回调
        if (mImpl instanceof IRoleDataAnaly) {
            ((IRoleDataAnaly) mImpl).roleCreate(activity, data);
        }
    }

    /**
     * 角色升级统计
     *
     * @param activity 活动
     * @param data     数据
     */
    public void roleLevelUp(Activity activity, RoleData data) {
        FLogger.d("****角色升級统计**");
        ApiClient.getInstance().apiRoleLevel(AldUserData.getInstance().getUserId(), data);
        // 渠道回调
        if (mImpl instanceof IRoleDataAnaly) {
            ((IRoleDataAnaly) mImpl).roleLevelUpdate(activity, data);
        }
    }

    /**
     * 角色登出统计，只打印日志
     *
     * @param activity 活动
     * @param data     数据
     */
    public void sendExtendDataRoleLogout(Activity activity, RoleData data) {
        FLogger.d("****角色登出统计**");
    }

    // 生命周期
    public void onStart(Activity activity) {
        if (mImpl instanceof IActivityCycle) {
            ((IActivityCycle) mImpl).onStart(activity);
        }
    }

    public void onResume(Activity activity) {
        // Takes back the lock that onPause released. The isHeld check keeps a reference-counted
        // lock from being acquired twice.
        if (mwakeLock != null && !mwakeLock.isHeld()) {
            mwakeLock.acquire();
        }
        if (mImpl instanceof IActivityCycle) {
            ((IActivityCycle) mImpl).onResume(activity);
        }
    }

    public void onPause(Activity activity) {
        if (mwakeLock != null && mwakeLock.isHeld()) {
            // Releasing while paused lets the screen dim when the game is not in front.
            mwakeLock.release();
        }
        if (mImpl instanceof IActivityCycle) {
            ((IActivityCycle) mImpl).onPause(activity);
        }
    }

    public void onStop(Activity activity) {
        if (mImpl instanceof IActivityCycle) {
            ((IActivityCycle) mImpl).onStop(activity);
        }
    }

    public void onDestroy(Activity activity) {
        // Unlike the other lifecycle calls, this reaches every channel through IChannel.
        mImpl.onDestroy(activity);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Checks resultCode against the selector code. When it matches and a callback is set, the
        // "ALD_Uri" extra goes to the callback, and the result is still passed on to the channel.
        if (resultCode == CameraAndPhotoSelector.CAMERA_AND_PHOTO_SELECTOR_CODE && mHeadPortraitCallback != null) {
            mHeadPortraitCallback.result(data.getParcelableExtra("ALD_Uri"));
        }
        if (mImpl instanceof IActivityCycle) {
            ((IActivityCycle) mImpl).onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onWindowFocusChanged(boolean hasFocus, Activity activity) {
        if (mImpl instanceof IActivityCycle) {
            ((IActivityCycle) mImpl).onWindowFocusChanged(hasFocus, activity);
        }
    }

    public void onAttachedToWindow() {
        if (mImpl instanceof IActivityCycle) {
            ((IActivityCycle) mImpl).onAttachedToWindow();
        }
    }

    public void onDetachedFromWindow() {
        if (mImpl instanceof IActivityCycle) {
            ((IActivityCycle) mImpl).onDetachedFromWindow();
        }
    }

    //设置日志开关
    public void setDebuggable(boolean debuggable) {
        mImpl.setDebug(debuggable);
    }

    //统计自定义数据上报
    public void trackEvent(Context context, String eventName, String eventValue, boolean isRepeatReport) {
        FLogger.d("AldGameManger trackEvent() isRepeatReport:" + isRepeatReport);
        // isRepeatReport is passed through unchanged; whether repeats are dropped is left to the
        // channel.
        mImpl.trackEvent(context, eventName, eventValue, isRepeatReport);
    }

    //支付回调
    public void onPayCallBack(boolean isSuccess, InnerOrderInfo innerOrderInfo) {
        // Turns the channel's stored order back into an OrderInfo, so the game receives the same
        // type it passed to showPayView.
        OrderInfo orderInfo = innerOrderInfo.toOrderInfo();
        onPayFinished(isSuccess, orderInfo);
    }

    //支付结果：通知游戏，并回调本次 pay 传入的 AldPayCallback
    public void onPayFinished(boolean isSuccess, OrderInfo orderInfo) {
        // mSdkCallback is set by init, so pay results need init to have run. The per-payment
        // callback gets only the success flag, and failures that happen before an order exists
        // pass null as the order.
        mSdkCallback.onPayFinished(isSuccess, orderInfo);
        if (mPayCallback != null) {
            mPayCallback.payResult(isSuccess);
        }
    }
}
