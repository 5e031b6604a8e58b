/*
 * Builds the main login screen and runs its login flows. The constructor stores the click and
 * result listeners, then initView reads the channel id to show or hide the register, guest, qoo,
 * leidian and landie rows, and wires a button through doThirdContent for each third-party SDK
 * whose exist() is true. Each login click except register's is refused with a toast while the
 * privacy checkbox is unchecked. Third-party results end in doApiThirdSDKLogin, which posts them
 * to the server and hands a zero-code response to dealLoginOrRegisterResult. mCurrentThirdSDK and
 * mCurrentCallBack carry a pending interactive login over to onActivityResult.
 */
package com.cybenia.user.view.ui.loginview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybenia.api.ApiCallBack;
import com.cybenia.api.ApiClient;
import com.cybenia.common.model.ResultInfo;
import com.cybenia.common.module.advert.AdvertSdkObserverApi;
import com.cybenia.common.module.advert.conts.AdvertStatusEnum;
import com.cybenia.common.util.Utils;
import com.cybenia.common.util.Utils.ConfigUtil;
import com.cybenia.common.util.Utils.ResUtil;
import com.cybenia.common.util.Utils.ToastUtil;
import com.cybenia.common.util.futils.FLogger;
import com.cybenia.common.util.ui.DialogHelper;
import com.cybenia.sdk.GameSdkImpl;
import com.cybenia.user.AldUserSDK;
import com.cybenia.user.distribute.IAldThird;
import com.cybenia.user.distribute.IResultInfoCallBack;
import com.cybenia.user.distribute.IThirdUser;
import com.cybenia.user.view.activity.LoginActivity;
import com.cybenia.user.view.activity.PrivacyPolicyActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginMainView extends BaseStackView {
    /**
     * Privacy-policy checkbox, read at click time by every login handler; the register row's
     * handler does not read it.
     */
    CheckBox checkbox;
    private static final int REQUEST_CODE = 48154845;
    private LinearLayout facebookLoginBtn;
    private LinearLayout googleLoginBtn;
    private LinearLayout huaweiIdAuthBtn;
    /**
     * Receives success() once dealLoginOrRegisterResult accepts a guest or third-party response,
     * and failure(0) on the UI thread when the server answers with a non-zero code.
     */
    private LoginActivity.LoginResultListener loginResultListener;
    private LinearLayout qooLoginBtn;
    private LinearLayout landieLoginBtn;
    /**
     * The activity's click router, which acts on each view's tag; it is also passed to
     * dealLoginOrRegisterResult.
     */
    private View.OnClickListener listener;
    /**
     * SDK whose interactive login was started last from doThirdContent; onActivityResult forwards
     * results to it. Only the most recent login is kept, and the qoo and landie handlers never set
     * it.
     */
    protected IAldThird mCurrentThirdSDK;
    /**
     * Callback paired with mCurrentThirdSDK; it runs loginWithThirdResult on the forwarded result
     * and shows resultInfo.msg when that returns false.
     */
    protected IResultInfoCallBack mCurrentCallBack;

    private ImageView huaweiIconIv;
    private TextView huaweiText;
    private int RC_SIGN_IN = 9999;

    /**
     * Makes the button whose id resource is named by name visible and gives it a click handler:
     * report the advert event, require the privacy box, ask the SDK for an existing session, and
     * only then fall back to interactive login.
     */
    private void doThirdContent(View parent, Activity context, View fastLoginBtn, IThirdUser thirdSDK, String name) {
        View thirdBtn = parent.findViewById(Utils.ResUtil.getResId(context, "id", name));
        thirdBtn.setVisibility(View.VISIBLE);
        thirdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs before the checkbox test, so the event is sent even when the tap is then
                // refused.
                reportAdvertEvent(thirdSDK);
                // The refusal toast joins two string resources, the check prompt followed by the
                // privacy-policy text.
                if (!checkbox.isChecked()) {
                    String tips = context.getResources().getString(ResUtil.getResId(context.getApplicationContext(), "string", "lp_pleas_check"))
                            + context.getResources().getString(ResUtil.getResId(context.getApplicationContext(), "string", "lp_privacy_policy"));
                    ToastUtil.show(context.getApplicationContext(), tips);
                    return;
                }
                // The SDK may already hold a session. If isLogged returns a result that
                // loginWithThirdResult accepts, the server login starts straight away and no interactive
                // login is shown.
                thirdSDK.isLogged(context, new IResultInfoCallBack() {
                    @Override
                    public void onResultReceived(ResultInfo resultInfo) {
                        if (!loginWithThirdResult(context, resultInfo)) {
                            // The same callback serves both a direct answer from login and an
                            // answer relayed later through onActivityResult.
                            IResultInfoCallBack callBack = new IResultInfoCallBack() {
                                @Override
                                public void onResultReceived(ResultInfo resultInfo) {
                                    if (!loginWithThirdResult(context, resultInfo)) {
                                        ToastUtil.show(context, resultInfo.msg);
                                    }
                                }
                            };
                            //保存当前第三方SDK和回调，供onActivityResult转发结果
                            mCurrentThirdSDK = thirdSDK;
                            mCurrentCallBack = callBack;
                            // Called only after both fields are stored, so a result that arrives
                            // through onActivityResult already finds the SDK and its callback.
                            thirdSDK.login(context,callBack);
                        }
                    }
                });
            }
        });
    }

    /**
     * Fetches the bind list for userId behind a progress dialog; a non-zero code shows the server
     * msg on the UI thread.
     */
    private void getBindsInfo(Activity context,String userId) {
        Dialog progressDialog = DialogHelper.showProgress(context, "", false);
        ApiClient.getInstance().bindsInfo(userId,new ApiCallBack() {
            @Override
            public void onFinish(String response) {
                progressDialog.dismiss();
                try {
                    // A null response becomes an empty string, which JSONObject rejects with
                    // JSONException, so it ends in the catch instead of a NullPointerException.
                    JSONObject jsonObject = new JSONObject(response == null ? "" : response);
                    int code = jsonObject.optInt("code");
                    if (code != 0) {
                        context.runOnUiThread(() -> {
                            ToastUtil.show(jsonObject.optString("msg"));
                        });
                        return;
                    }
                    // bind_arr sits in the decrypted result, not in the outer response that
                    // carries code and msg.
                    new JSONObject(ApiClient.getInstance().decryptResponseResult(response)).getJSONArray("bind_arr").toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Returns true whenever resultInfo has code 0, having started the server login from the mode,
     * open_id and token in its data; callers treat false as a signal to try interactive login or
     * to show msg. Example: data {"mode":"3","open_id":"a","token":"t"} leads to
     * doApiThirdSDKLogin(activity, 3, "a", "t").
     */
    final boolean loginWithThirdResult(Activity activity, ResultInfo resultInfo) {
        if (resultInfo != null && resultInfo.code == 0) {
            try {
                JSONObject jsonData = new JSONObject(resultInfo.data);
                String mode = jsonData.optString("mode");
                String openId = jsonData.optString("open_id");
                String token = jsonData.optString("token");
                FLogger.d("登录mode:" + mode + "personId:" + openId);
                // mode must parse as an int; optString returns an empty string when mode is
                // absent, and parseInt then throws NumberFormatException, which this catch does
                // not handle.
                doApiThirdSDKLogin(activity, Integer.parseInt(mode), openId, token);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // true is returned even when data fails to parse, so a code-0 result always counts as
            // handled and no interactive login follows.
            return true;
        }
        return false;
    }

    /**
     * Looks up every row by its resource name at runtime, applies channel-specific visibility,
     * binds third-party buttons and installs the remaining click handlers; listener is the
     * activity's router.
     */
    private void initView(Activity context, View.OnClickListener listener) {
        LinearLayout guest = contentView.findViewById(Utils.ResUtil.getResId(context, "id", "ald_login_account_fast_register"));
        LinearLayout fastLoginBtn = contentView.findViewById(Utils.ResUtil.getResId(context, "id", "ald_login_account_fast_guest"));
        LinearLayout faceLoginBtn = contentView.findViewById(Utils.ResUtil.getResId(context, "id", "ald_user_login_layout"));
        LinearLayout qoo = contentView.findViewById(Utils.ResUtil.getResId(context, "id", "ald_login_account_fast_qoo"));
        LinearLayout leidian = contentView.findViewById(Utils.ResUtil.getResId(context, "id", "ald_login_account_fast_leidian"));
        LinearLayout landie = contentView.findViewById(Utils.ResUtil.getResId(context, "id", "ald_login_account_fast_landie"));
        // The channel checks are independent of one another: channel 345 hides the register and
        // guest rows and shows qoo, 338 hides leidian, 351 shows landie, and any other channel
        // leaves the layout as it is.
        if (ConfigUtil.getChannelId(context).equals("345")) {
            guest.setVisibility(View.GONE);
            fastLoginBtn.setVisibility(View.GONE);
            qoo.setVisibility(View.VISIBLE);
        }
        if (ConfigUtil.getChannelId(context).equals("338")) {
            leidian.setVisibility(View.GONE);
        }
        if (ConfigUtil.getChannelId(context).equals("351")) {
            landie.setVisibility(View.VISIBLE);
        }
        // Google, facebook and huawei differ only in the id name given to doThirdContent, and each
        // button is shown only when its SDK reports exist().
        if (AldUserSDK.getInstance().mThirdsSDKManager.googleSDK.exist()) {
            doThirdContent(this.contentView, context, googleLoginBtn, AldUserSDK.getInstance().mThirdsSDKManager.googleSDK, "ald_login_account_fast_google");
        }
        if (AldUserSDK.getInstance().mThirdsSDKManager.facebookSDK.exist()) {
            doThirdContent(this.contentView, context, facebookLoginBtn, AldUserSDK.getInstance().mThirdsSDKManager.facebookSDK, "ald_login_account_fast_facebook");
        }
        if (AldUserSDK.getInstance().mThirdsSDKManager.huaweiSDK.exist()) {
            // Huawei uses the 336 row, whose icon is set to the ald_336_login drawable before
            // doThirdContent shows it.
            huaweiText = contentView.findViewById(Utils.ResUtil.getResId(context, "id", "lp_login_main_336_text"));
            huaweiIconIv = contentView.findViewById(Utils.ResUtil.getResId(context, "id", "ald_login_account_336_iv"));
            huaweiIconIv.setImageResource(Utils.ResUtil.getResId(context, "drawable", "ald_336_login"));
            doThirdContent(this.contentView, context, huaweiIdAuthBtn, AldUserSDK.getInstance().mThirdsSDKManager.huaweiSDK, "ald_login_account_336");
        }
        if (AldUserSDK.getInstance().mThirdsSDKManager.qooSDK.exist()) {
            // The listener set here on qoo is replaced by the one assigned further down. Qoo taps
            // therefore skip isLogged.
            doThirdContent(contentView, context, qoo, AldUserSDK.getInstance().mThirdsSDKManager.qooSDK, "ald_login_account_fast_qoo");
        }
        AldUserSDK.getInstance().mThirdsSDKManager.leidianSDK.exist();
        if (AldUserSDK.getInstance().mThirdsSDKManager.landieSDK.exist()) {
            doThirdContent(this.contentView, context, landie, AldUserSDK.getInstance().mThirdsSDKManager.landieSDK, "ald_login_account_fast_landie");
        }

        // Assigned after the doThirdContent calls; their handlers read checkbox only when clicked,
        // by which point this line has run.
        checkbox = contentView.findViewById(ResUtil.getResId(context, "id", "ald_privacy_policy_checkbox"));
        TextView privacyPolicy = contentView.findViewById(ResUtil.getResId(context, "id", "ald_privacy_policy"));

        // The tag tells the activity's listener which screen to open; the register advert event is
        // sent first and no privacy check applies.
        guest.setTag(LoginActivity.OPERATE_JUMP_ACCOUNT_REGISTER);
        guest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdvertSdkObserverApi.getInstance().notifyAdvertReport(GameSdkImpl.getInstance().mApplicationContext, AdvertStatusEnum.SDK_SELECT_REGISTER, null);
                listener.onClick(v);
            }
        });

        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, PrivacyPolicyActivity.class));
            }
        });

        // Qoo bypasses reportAdvertEvent; its SDK_345_LOGIN event is sent after login has been
        // started and only when the checkbox is ticked.
        qoo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkbox.isChecked()) {
                    String tips = context.getResources().getString(ResUtil.getResId(context.getApplicationContext(), "string", "lp_pleas_check"))
                            + context.getResources().getString(ResUtil.getResId(context.getApplicationContext(), "string", "lp_privacy_policy"));
                    ToastUtil.show(context.getApplicationContext(), tips);
                    return;
                }
                AldUserSDK.getInstance().mThirdsSDKManager.qooSDK.login(context, new IResultInfoCallBack() {
                    @Override
                    public void onResultReceived(ResultInfo resultInfo) {
                        // A null data is only logged, and loginResultListener hears nothing in
                        // that case.
                        if (resultInfo.data != null) {
                            FLogger.i("qoo---login", String.valueOf(resultInfo));
                            JSONObject jsonData;
                            String openId;
                            String token;
                            try {
                                jsonData = new JSONObject(resultInfo.data);
                                openId = jsonData.optString("open_id");
                                token = jsonData.optString("token");

                            } catch (JSONException e) {
                                // Malformed data is rethrown as an unchecked RuntimeException
                                // here, whereas the other parsers in this class print the stack
                                // trace and carry on.
                                throw new RuntimeException(e);
                            }
                            // Qoo always goes to the server with mode 16, using open_id as pid.
                            doApiThirdSDKLogin(context, 16, openId, token);
                        } else {
                            FLogger.i("qoo---login为空");
                        }
                    }
                });
                AdvertSdkObserverApi.getInstance().notifyAdvertReport(GameSdkImpl.getInstance().mApplicationContext, AdvertStatusEnum.SDK_345_LOGIN, null);
            }
        });

        landie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkbox.isChecked()) {
                    String tips = context.getResources().getString(ResUtil.getResId(context.getApplicationContext(), "string", "lp_pleas_check"))
                            + context.getResources().getString(ResUtil.getResId(context.getApplicationContext(), "string", "lp_privacy_policy"));
                    ToastUtil.show(context.getApplicationContext(), tips);
                    return;
                }
                AldUserSDK.getInstance().mThirdsSDKManager.landieSDK.login(context, new IResultInfoCallBack() {
                    @Override
                    public void onResultReceived(ResultInfo resultInfo) {
                        if (resultInfo.data != null) {
                            JSONObject jsonData;
                            String openId;
                            try {
                                jsonData = new JSONObject(resultInfo.data);
                                // Landie data is read only for token, which is then sent as both
                                // pid and token with mode 19.
                                openId = jsonData.optString("token");

                            } catch (JSONException e) {
                                throw new RuntimeException(e);
                            }
                            doApiThirdSDKLogin(context, 19, openId, openId);
                        } else {
                            FLogger.i("landie---login为空");
                        }
                    }
                });
                AdvertSdkObserverApi.getInstance().notifyAdvertReport(GameSdkImpl.getInstance().mApplicationContext, AdvertStatusEnum.SDK_351_LOGIN, null);
            }
        });


        // Guest login: the advert event fires before the checkbox test, then guestLogin is called
        // with three empty strings behind a progress dialog.
        fastLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdvertSdkObserverApi.getInstance().notifyAdvertReport(AdvertStatusEnum.SDK_Guest_LOGIN, null);
                if (!checkbox.isChecked()) {
                    String tips = context.getResources().getString(ResUtil.getResId(context.getApplicationContext(), "string", "lp_pleas_check"))
                            + context.getResources().getString(ResUtil.getResId(context.getApplicationContext(), "string", "lp_privacy_policy"));
                    ToastUtil.show(context.getApplicationContext(), tips);
                    return;
                }

                Dialog progressDialog = DialogHelper.showProgress(context, "", false);
                progressDialog.show();
                ApiClient.getInstance().guestLogin("", "", "", new ApiCallBack() {
                    @Override
                    public void onFinish(String response) {
                        progressDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response == null ? "" : response);
                            int code = jsonObject.optInt("code");
                            if (code != 0) {
                                String msg = jsonObject.optString("msg");
                                // runOnUiThread makes the toast and failure(0) run on the UI
                                // thread whichever thread ApiClient calls onFinish on.
                                context.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.show(context, msg);
                                        loginResultListener.failure(0);
                                    }
                                });
                                return;
                            }
                            // Mode 9 labels the guest login for dealLoginOrRegisterResult;
                            // success() is reported, and the bind list requested, only when that
                            // call returns true.
                            if (dealLoginOrRegisterResult(9, true, null, null, response, listener)) {
                                loginResultListener.success();
                                // user_id is taken from the decrypted result, not from the outer
                                // response.
                                jsonObject = new JSONObject(ApiClient.getInstance().decryptResponseResult(response));
                                String userId = jsonObject.optString("user_id");
                                ApiClient.getInstance().bindsInfo(userId, new ApiCallBack() {
                                    @Override
                                    public void onFinish(String response) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(response == null ? "" : response);
                                            int code = jsonObject.optInt("code");
                                            if (code != 0) {
                                                context.runOnUiThread(() -> {
                                                    ToastUtil.show(jsonObject.optString("msg"));
                                                });
                                                return;
                                            }
                                            String arr = new JSONObject(ApiClient.getInstance().decryptResponseResult(response)).getJSONArray("bind_arr").toString();
                                            if (arr.contains(String.valueOf(3)) && arr.contains(String.valueOf(4))
                                                    && arr.contains(String.valueOf(2))) {

                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Matches the SDK by object identity against the google, facebook and huawei instances and
     * sends the matching advert event; any other SDK reports nothing here.
     */
    final void reportAdvertEvent(IThirdUser thirdSDK) {
        if (thirdSDK == AldUserSDK.getInstance().mThirdsSDKManager.googleSDK) {
            AdvertSdkObserverApi.getInstance().notifyAdvertReport(GameSdkImpl.getInstance().mApplicationContext, AdvertStatusEnum.SDK_GOOGLE_LOGIN, null);
        }
        if (thirdSDK == AldUserSDK.getInstance().mThirdsSDKManager.facebookSDK) {
            AdvertSdkObserverApi.getInstance().notifyAdvertReport(GameSdkImpl.getInstance().mApplicationContext, AdvertStatusEnum.SDK_FACEBOOK_LOGIN, null);
        }
        if (thirdSDK == AldUserSDK.getInstance().mThirdsSDKManager.huaweiSDK) {
            AdvertSdkObserverApi.getInstance().notifyAdvertReport(GameSdkImpl.getInstance().mApplicationContext, AdvertStatusEnum.SDK_336_LOGIN, null);
        }
    }

    /**
     * Reports SDK_SERVER_TO_LOGIN and sends loginMode, pid and token to loginOnThird behind a
     * progress dialog. A zero code is handed to dealLoginOrRegisterResult with the same mode, and
     * success() follows only if that returns true.
     */
    public void doApiThirdSDKLogin(final Activity context, final int loginMode, String pid, String token) {

        final Dialog progressDialog = DialogHelper.showProgress(context, "", false);

        AdvertSdkObserverApi.getInstance().notifyAdvertReport(context.getApplicationContext(), AdvertStatusEnum.SDK_SERVER_TO_LOGIN, null);
        ApiClient.getInstance().loginOnThird(loginMode, pid, token, new ApiCallBack() {
            @Override
            public void onFinish(final String response) {
                progressDialog.dismiss();
                FLogger.d("第三方登录：" + response);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    final int code = jsonObject.optInt("code");
                    if (code != 0) {
                        context.runOnUiThread(() -> {
                            ToastUtil.show(jsonObject.optString("msg"));
                            loginResultListener.failure(0);
                        });
                        return;
                    }
                    if (dealLoginOrRegisterResult(loginMode, true, null, null, response, LoginMainView.this.listener)) {
                        loginResultListener.success();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Passes each activity result, with its requestCode unfiltered, to the SDK of the latest
     * doThirdContent login; nothing happens until such a login has started, and the fields are not
     * cleared afterwards.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (mCurrentThirdSDK != null) {
            if (mCurrentCallBack != null) {
                mCurrentThirdSDK.onActivityResult(requestCode, resultCode, data, mCurrentCallBack);
            }
        }
    }

    /**
     * Skips initView, so no buttons are wired and listener and loginResultListener stay null.
     */
    public LoginMainView(Context context) {
        super(context);
    }

    /**
     * Hands the ald_login_main layout name to the super constructor, reports SDK_OPEN_LOGIN,
     * stores the listeners read later by click and network callbacks, then wires the views.
     */
    public LoginMainView(Activity context, View.OnClickListener listener, LoginActivity.LoginResultListener loginResultListener) {
        super(context, "ald_login_main");
        AdvertSdkObserverApi.getInstance().notifyAdvertReport(context.getApplicationContext(), AdvertStatusEnum.SDK_OPEN_LOGIN, null);
        this.listener = listener;
        this.loginResultListener = loginResultListener;
        initView(context, listener);
    }
}
