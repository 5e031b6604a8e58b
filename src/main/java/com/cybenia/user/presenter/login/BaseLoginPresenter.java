package com.cybenia.user.presenter.login;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cybenia.api.ApiClient;
import com.cybenia.common.module.advert.AdvertSdkObserverApi;
import com.cybenia.common.module.advert.conts.AdvertStatusEnum;
import com.cybenia.common.util.Utils;
import com.cybenia.common.util.futils.FLogger;
import com.cybenia.sdk.AldTempData;
import com.cybenia.sdk.GameSdkImpl;
import com.cybenia.user.AldUserInitData;
import com.cybenia.user.AldUserSDK;
import com.cybenia.user.view.activity.LoginActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks what the login views' users type in, and takes a login or register answer from the server
 * through to the game: the session is saved and the game is told.
 */
public class BaseLoginPresenter {
    // 验证码重发等待秒数
    private static final int WAIT_TIME = 60;

    /**
     * Tells the game of the login. When the user is switching to another own account, the switch
     * is marked done and AldUserSDK.login reports it and clears the switch flags.
     */
    public void notifyLoginSuccess(Context context, int loginType, View.OnClickListener listener) {
        FLogger.d("notifyLoginSuccess loginType:" + loginType);
        if (AldTempData.getInstance().isSwitchAccountLogin) {
            AldTempData.getInstance().isSwitchAccountLoginSuccess = true;
            AldUserSDK.getInstance().login(GameSdkImpl.getInstance().mActivity);
        } else {
            AldUserSDK.getInstance().notifyLoginSuccess(context);
        }
    }

    public String decryptResponseResult(String response) throws JSONException {
        return ApiClient.getInstance().decryptResponseResult(response);
    }

    /**
     * Shows the init notice from the saved init data.
     */
    public void showLoginNotice(Activity activity) {
        AldUserInitData.getInstance().getInitData(activity);
    }

    /**
     * Asks the login screen (the listener) to show the login notice.
     */
    public void dealLoginNotice(Context context, View.OnClickListener listener) {
        View view = new View(context);
        view.setTag(LoginActivity.OPERATE_SHOW_LOGIN_NOTICE);
        listener.onClick(view);
    }

    public boolean emailValidation(Context context, String email) {
        if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            toast(context, "ald_email_format_error");
            return false;
        }
        return true;
    }

    public boolean phoneValidation(Activity context, String phone) {
        if (TextUtils.isEmpty(phone) || !phone.matches("\\d{6,15}")) {
            toast(context, "ald_phone_format_error");
            return false;
        }
        return true;
    }

    public boolean phoneAndCodeValidation(Activity context, String phone, String smsCode) {
        if (!phoneValidation(context, phone)) {
            return false;
        }
        if (TextUtils.isEmpty(smsCode)) {
            toast(context, "ald_code_empty");
            return false;
        }
        return true;
    }

    public boolean passwordValidation(Context context, String password) {
        if (TextUtils.isEmpty(password) || password.length() < 6 || password.length() > 20) {
            toast(context, "ald_password_format_error");
            return false;
        }
        return true;
    }

    public boolean acceptAgreementValidation(Activity context, CheckBox checkBox) {
        if (!checkBox.isChecked()) {
            Utils.ToastUtil.show(context, Utils.ResUtil.getString(context, "lp_pleas_check") + Utils.ResUtil.getString(context, "lp_privacy_policy"));
            return false;
        }
        return true;
    }

    /**
     * Locks the get-code button for WAIT_TIME seconds, showing the seconds left.
     */
    public void setWaitTime(final TextView tv) {
        final Context context = tv.getContext();
        tv.setClickable(false);
        new CountDownTimer(WAIT_TIME * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tv.setText(Utils.ResUtil.getString(context, "ald_wait") + millisUntilFinished / 1000 + Utils.ResUtil.getString(context, "ald_time_s"));
            }

            @Override
            public void onFinish() {
                tv.setText(Utils.ResUtil.getString(context, "ald_get_code"));
                tv.setClickable(true);
            }
        }.start();
    }

    // 验证码已发送，开始倒计时
    public void dealSendCode(TextView textView) {
        setWaitTime(textView);
    }

    /**
     * @param loginType 2 account login (the name may be an email); 1 register; 4 real-name register
     */
    public boolean userNameAndPasswordValidation(int loginType, Context context, String userName, String password) {
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            toast(context, "ald_account_password_empty");
            return false;
        }
        if (loginType == 2) {
            return true;
        }
        if (!userName.matches("[A-Za-z0-9]{6,20}")) {
            toast(context, "ald_account_format_error");
            return false;
        }
        return passwordValidation(context, password);
    }

    public boolean realNameAndIdNumberValidation(Activity context, String realName, String idNumber) {
        if (TextUtils.isEmpty(realName) || TextUtils.isEmpty(idNumber) || !idNumber.matches("\\d{15}|\\d{17}[0-9Xx]")) {
            toast(context, "ald_real_name_error");
            return false;
        }
        return true;
    }

    /**
     * Takes the server's login or register answer: on code 0 the session is saved, the login
     * reported and the game told; otherwise the server's message (or a network error) is shown.
     *
     * @param response the server's answer, null when the request failed
     * @return true only for a login that succeeded
     */
    public boolean dealLoginOrRegisterResult(int loginType, boolean isRegister, String name, String passWord, String response, View.OnClickListener listener) {
        Context context = GameSdkImpl.getInstance().mApplicationContext;
        if (TextUtils.isEmpty(response)) {
            toast(context, "ald_request_failed");
            return false;
        }
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.optInt("code") != 0) {
                Utils.ToastUtil.show(context, jsonObject.optString("msg"));
                return false;
            }
            // 保存登录信息
            ApiClient.getInstance().saveDataInDB(loginType, name, passWord, decryptResponseResult(response));
            AdvertSdkObserverApi.getInstance().notifyAdvertReport(context, AdvertStatusEnum.SDK_SUCCESSFUL_LOGIN, null);
            AdvertSdkObserverApi.getInstance().notifyAdvertReport(context, AdvertStatusEnum.SDK_LOGIN, null);
            notifyLoginSuccess(context, loginType, listener);
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            toast(context, "ald_request_failed");
            return false;
        }
    }

    private void toast(Context context, String name) {
        Utils.ToastUtil.show(context, Utils.ResUtil.getString(context, name));
    }
}
