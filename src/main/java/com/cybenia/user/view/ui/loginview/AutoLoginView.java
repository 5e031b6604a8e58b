/*
 * Shows a welcome-back screen for the stored session and, unless the user switches first, logs in
 * automatically. After 1.5 s the title hides. After 2 s the login route is chosen from the
 * session's loginType: third-party types ask mThirdsSDKManager.isLogged, then call thirdSDKLogin;
 * type 9 calls guestLogin; other types replay the stored username and password via autoLogin, or
 * fall back to guestLogin when the username is empty and silentLogin is on. Results go through
 * dealLoginOrRegisterResult. On success, success() is posted one second later. Most failures call
 * switchAccount, which reloads the stored user and fires a synthetic tagged click to move to
 * another login screen. The isSwitched flag shared by these methods stops the delayed login once
 * the user has switched.
 */
package com.cybenia.user.view.ui.loginview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybenia.api.ApiCallBack;
import com.cybenia.api.ApiClient;
import com.cybenia.common.model.InitResultInfo;
import com.cybenia.common.model.LoginMode;
import com.cybenia.common.model.ResultInfo;
import com.cybenia.common.util.Utils;
import com.cybenia.common.util.futils.FLogger;
import com.cybenia.common.util.futils.Logger;
import com.cybenia.sdk.AldTempData;
import com.cybenia.user.AldUserInitData;
import com.cybenia.user.AldUserSDK;
import com.cybenia.user.distribute.IResultInfoCallBack;
import com.cybenia.user.view.activity.LoginActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoLoginView extends BaseStackView {
    private View.OnClickListener listener;
    private AsyncTask<Integer, Void, String> autoLoginTask;
    private TextView userNameTv;
    private LoginActivity.LoginResultListener loginResultListener;
    /**
     * Set by cancelTask and switchAccount. The 2-second runnable checks it, so setting it before
     * the delay ends means no automatic login starts. A request already sent is not stopped by it.
     */
    private boolean isSwitched;
    private LinearLayout titleLayout;
    /**
     * The constructor's activity, used for resources and for calls made from callbacks.
     */
    private Activity mContext;

    public AutoLoginView(Activity context, View.OnClickListener listener, LoginActivity.LoginResultListener loginResultListener) {
        super(context, "ald_login_auto");
        this.listener = listener;
        this.loginResultListener = loginResultListener;
        mContext = context;
        initView(context, listener);
        // 1.5秒后隐藏标题，2秒后开始自动登录
        contentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                titleLayout.setVisibility(View.GONE);
            }
        }, 1500);
        // The decision is made only when this runnable fires. With isSwitched set or no session,
        // it does nothing.
        contentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!AutoLoginView.this.isSwitched) {
                    if(AldUserInitData.getInstance().mSession!=null) {
                        if (LoginMode.getInstance().isThirdLoginMode(AldUserInitData.getInstance().mSession.loginType)) {

                            AldUserSDK.getInstance().mThirdsSDKManager.isLogged(context, AldUserInitData.getInstance().mSession.loginType, new IResultInfoCallBack() {
                                @Override
                                public void onResultReceived(ResultInfo resultInfo) {
                                    // Code 0 means the third-party SDK reports a live login. Its
                                    // JSON data supplies mode, open_id and token, and mode is
                                    // parsed as the login mode for thirdSDKLogin.
                                    if (resultInfo.code == 0) {
                                        JSONObject jsonObject;
                                        try {
                                            jsonObject = new JSONObject(resultInfo.data);
                                            //登录返回类型
                                            String mode = jsonObject.optString("mode");
                                            String personId = jsonObject.optString("open_id");
                                            String token = jsonObject.optString("token");
                                            FLogger.d("登录mode: " + mode + " personId:" + personId);
                                            AutoLoginView.this.thirdSDKLogin(context, Integer.parseInt(mode), personId, token);

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        // No live third-party login, so control moves straight to
                                        // switchAccount.
                                        AutoLoginView.this.switchAccount(context);
                                    }
                                }
                            });
                        } else if (AldUserInitData.getInstance().mSession.loginType == 9) {
                            AutoLoginView.this.guestLogin(context);
                            FLogger.d("AutoLoginView-guestLogin");
                        } else {
                            FLogger.d("AutoLoginView-静默登录开关-userName："+AldUserInitData.getInstance().mSession.userName);
                            // An empty stored username leaves nothing to replay. Guest login runs
                            // only when the init result enables silentLogin; otherwise this
                            // runnable starts no login.
                            if (AldUserInitData.getInstance().mSession.userName.isEmpty()) {
                                FLogger.d("AutoLoginView-静默登录开关："+InitResultInfo.getInstance().silentLogin);
                                if(InitResultInfo.getInstance().silentLogin) {
                                    AutoLoginView.this.guestLogin(mContext);
                                }
                            } else {
                                AutoLoginView.this.autoLogin();
                            }
                        }
                    }
                }
            }
        }, 2000);

    }
    /**
     * Resolves the Naver account for an access token, then logs in through thirdSDKLogin with mode
     * 7, the returned id as personId and the access token as token. Any other response toasts its
     * message on the UI thread.
     */
    private void naverLogin(Activity context, String accessToken) {
        ApiClient.getInstance().getNaverUserId(accessToken,new ApiCallBack() {
            @Override
            public void onFinish(String result) {
                FLogger.d("Naver获取userid："+result);
                JSONObject jsonObject = null;
                String client_id = "";
                try {
                    jsonObject = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                int code = jsonObject.optInt("code");
                String msg = jsonObject.optString("message");
                // Both code 0 and the exact message "success" are needed to proceed.
                if(code==0 && msg.equals("success")){
                    JSONObject responseObject = null;
                    try {
                        responseObject = new JSONObject(jsonObject.optString("response"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    client_id = responseObject.optString("id");
                    String nickname = responseObject.optString("nickname");
                    String profile_image = responseObject.optString("profile_image");
                    String age = responseObject.optString("age");
                    String gender = responseObject.optString("gender");
                    String email = responseObject.optString("email");
                    String mobile = responseObject.optString("mobile");
                    String mobile_e164 = responseObject.optString("mobile_e164");
                    String name = responseObject.optString("name");
                    String birthday = responseObject.optString("birthday");
                    int birthyear = responseObject.optInt("birthyear");
                    // Only the account id and the original access token are passed on.
                    AutoLoginView.this.thirdSDKLogin(context, 7, client_id, accessToken);
                }else{
                    context.runOnUiThread(()-> Utils.ToastUtil.show(context, msg));
                }
            }
        });
    }
    /**
     * Guest login with empty string arguments. A non-zero code toasts and calls failure(0) without
     * switching account. An unhandled result calls both switchAccount and failure(0).
     */
    private void guestLogin(Activity context) {
        ApiClient.getInstance().guestLogin("", "", "", new ApiCallBack() {
            @Override
            public void onFinish(String result) {
                try {
                    // A null result becomes "", which JSONObject rejects with JSONException. The
                    // catch then calls switchAccount without any failure callback.
                    JSONObject jo = new JSONObject(result == null ? "" : result);
                    int code = jo.optInt("code");
                    if (code != 0) {
                        String msg = jo.optString("msg");
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ToastUtil.show(context, msg);
                                AutoLoginView.this.loginResultListener.failure(0);
                            }
                        });
                    } else if (!AutoLoginView.this.dealLoginOrRegisterResult(9, true, null, null, result, listener)) {
                        AutoLoginView.this.switchAccount(mContext);
                        AutoLoginView.this.loginResultListener.failure(0);
                    } else {
                        // success() is delayed one second, while the popup check below runs
                        // immediately, so bindAccount can start before success fires.
                        AutoLoginView.this.contentView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AutoLoginView.this.loginResultListener.success();
                            }
                        }, 1000);

                        // popup_bind is read from the decrypted response, and only the value 1
                        // triggers the bind prompt.
                        JSONObject jsonObject = new JSONObject(ApiClient.getInstance().decryptResponseResult(result));
                        boolean pop_bind = jsonObject.optInt("popup_bind") == 1;
                        if(pop_bind) {
                            //弹窗绑定
                            AldUserSDK.getInstance().bindAccount(context);
                        }
                    }
                } catch (JSONException e) {
                    AutoLoginView.this.switchAccount(mContext);
                    e.printStackTrace();
                }
            }
        });
    }

    private void initView(Activity context, View.OnClickListener listener) {
        titleLayout = contentView.findViewById(Utils.ResUtil.getResId(context, "id", "ald_auto_title_layout"));
        userNameTv = contentView.findViewById(Utils.ResUtil.getResId(context, "id", "gowan_login_auto_username"));
        ImageView userIconIv = contentView.findViewById(Utils.ResUtil.getResId(context, "id", "gowan_login_auto_usericon"));
        String helloText = mContext.getResources().getString(Utils.ResUtil.getResId(context, "string", "ald_hello"));
        String welcomeText = mContext.getResources().getString(Utils.ResUtil.getResId(context, "string", "ald_welcome_back"));
        // Two leading spaces separate the name from the welcome text.
        welcomeText = "  " + welcomeText;
        if (AldUserInitData.getInstance().mSession != null) {
        final String userName = AldUserInitData.getInstance().mSession.userName;
        // The colour span covers exactly the user name. For example, a 3-character hello and the
        // name "abc" give span [3, 6).
        SpannableStringBuilder sb = new SpannableStringBuilder(helloText + userName +welcomeText);
        int color = mContext.getResources().getColor(Utils.ResUtil.getResId(context, "color", "ald_theme_color"));
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
        sb.setSpan(foregroundColorSpan, helloText.length(), (helloText.length() + AldUserInitData.getInstance().mSession.userName.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        userNameTv.setText(sb);

    } else {
        // Without a session the greeting is shown with no name.
        userNameTv.setText(helloText + welcomeText);
    }
        ImageView mImgLoad = contentView.findViewById(Utils.ResUtil.getResId(context, "id", "gowan_loading_img"));
        // The cast throws ClassCastException unless the image's drawable is an AnimationDrawable.
        AnimationDrawable animationDrawable = (AnimationDrawable) mImgLoad.getDrawable();
        animationDrawable.start();
        TextView changeAccountTv = contentView.findViewById(Utils.ResUtil.getResId(context, "id", "gowan_login_auto_change_account"));
        // The tag lets the shared listener route this to account switching.
        changeAccountTv.setTag(LoginActivity.OPERATE_SWITCH_ACCOUNT);
        changeAccountTv.setOnClickListener(listener);

        // For channel "345" the title is hidden at once rather than after 1.5 s.
        if (Utils.ConfigUtil.getChannelId(context).equals("345")) {
            titleLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Marks the view as switched so the pending 2-second login does nothing, and cancels
     * autoLoginTask if one is set.
     */
    public void cancelTask() {
        isSwitched = true;
        if (autoLoginTask != null) {
            autoLoginTask.cancel(true);
        }
    }

    /**
     * Replays the session's stored username and password in mode 1 and does nothing without a
     * session. The callback reads the session again, so a session change in between changes what
     * is passed on.
     */
    public void autoLogin() {
        if (AldUserInitData.getInstance().mSession == null) {
            return;
        }
        FLogger.d("自动登录");
        ApiClient.getInstance().login(AldUserInitData.getInstance().mSession.userName, AldUserInitData.getInstance().mSession.password, new ApiCallBack() {
            @Override
            public void onFinish(String result) {
                if (!dealLoginOrRegisterResult(1, true, AldUserInitData.getInstance().mSession.userName, AldUserInitData.getInstance().mSession.password, result, AutoLoginView.this.listener)) {

                    Logger.d("onPostExecute");
                    switchAccount(mContext);
                    AutoLoginView.this.loginResultListener.failure(0);
                } else {
                    contentView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AutoLoginView.this.loginResultListener.success();
                        }
                    }, 1000);
                }
            }
        });
    }

    /**
     * Ends automatic login and hands control back to the shared listener. The reload of the stored
     * user must come before mSession.loginType is read, and that read has no null check.
     */
    public void switchAccount(Activity context) {
        FLogger.d("切换帐号");
        isSwitched = true;

        if (autoLoginTask != null) {
            autoLoginTask.cancel(true);
        }

        AldTempData.getInstance().isLogin = false;
        AldUserInitData.getInstance().autoLoadUser(context);
        // A throwaway view carries the tag and listener, so performClick navigates exactly as a
        // real button press would.
        View view = new View(context);
        view.setOnClickListener(this.listener);

        // Types 1, 2 and 6 go to the account login screen; every other type goes to the main login
        // screen.
        if (AldUserInitData.getInstance().mSession.loginType == 1 ||
                AldUserInitData.getInstance().mSession.loginType == 2) {
            view.setTag(LoginActivity.OPERATE_JUMP_ACCOUNT_LOGIN);//跳到帐号登录
        } else if (AldUserInitData.getInstance().mSession.loginType == 6) {
            view.setTag(LoginActivity.OPERATE_JUMP_ACCOUNT_LOGIN);//跳到帐号登录
        } else {
            view.setTag(LoginActivity.OPERATE_LOGIN_MAIN);//其他登录
        }
        view.performClick();
    }

    /**
     * Sends a third-party login with the given mode, id and token. An empty or null result toasts
     * and calls failure(0) without switching account.
     */
    public void thirdSDKLogin(final Activity context, final int modeLogin, final String personId, String token) {
        ApiClient.getInstance().loginOnThird(modeLogin, personId, token, new ApiCallBack() {
            @Override
            public void onFinish(String result) {
                if (TextUtils.isEmpty(result)) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utils.ToastUtil.show(context, "網絡異常，請檢查");
                            AutoLoginView.this.loginResultListener.failure(0);
                        }
                    });
                    return;
                }
                FLogger.d("第三方登录：" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    // Code 0 still needs dealLoginOrRegisterResult to accept the result; if it
                    // does not, switchAccount and failure(0) follow.
                    if (object.optInt("code") == 0) {
                        //登录成功
                        if (AutoLoginView.this.dealLoginOrRegisterResult(modeLogin, true, null, null, result, listener)) {
                            contentView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    AutoLoginView.this.loginResultListener.success();
                                }
                            }, 1000);
                        } else {
                            switchAccount(context);
                            AutoLoginView.this.loginResultListener.failure(0);
                        }
                    } else {
                        // Any non-zero code switches account. Code 302 skips the toast and the
                        // failure callback.
                        switchAccount(context);
                        if (object.optInt("code") != 302) {
                            context.runOnUiThread(()-> Utils.ToastUtil.show(context, object.optString("msg")));
                            AutoLoginView.this.loginResultListener.failure(0);
                        }
                    }
                } catch (JSONException e) {
                    // A parse error switches account but sends no failure callback.
                    switchAccount(context);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Intentionally empty; this view handles no activity results.
     */
    @Override
    public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
    }
}
