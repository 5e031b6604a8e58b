/*
 * Builds the phone-number login screen on top of the base stack view. The constructor looks up the
 * input fields and controls in the inflated layout, tags each control with a LoginActivity
 * operation code and attaches the listener it was given. waitCode requests a verification code and
 * phoneLogin submits the number and code. Both methods validate first and show a progress dialog
 * while the ApiClient request runs; their callbacks only dismiss it, and after a code request they
 * also pass the get-code control to dealSendCode.
 */
package com.cybenia.user.view.ui.loginview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cybenia.api.ApiCallBack;
import com.cybenia.api.ApiClient;
import com.cybenia.common.util.Utils;
import com.cybenia.common.util.futils.FLogger;
import com.cybenia.common.util.ui.DialogHelper;
import com.cybenia.sdk.GameSdkImpl;
import com.cybenia.user.AldUserInitData;
import com.cybenia.user.view.activity.LoginActivity;

public class PhoneLoginView extends BaseStackView {
    private EditText phoneNumber; //手机号输入框
    private EditText code; //验证码输入框
    /**
     * Kept as a field because the callback in waitCode hands it to dealSendCode after the code
     * request finishes.
     */
    private TextView getCode; //获取验证码按钮
    private View.OnClickListener listener;

    public PhoneLoginView(Activity activity, View.OnClickListener listener) {
        super(activity, "gowan_login_phone");
        this.listener = listener;
        initView(activity, listener);
    }

    private void initView(Context activity, View.OnClickListener listener) {
        phoneNumber = contentView.findViewById(Utils.ResUtil.getResId(activity, "id",
                "gowan_login_phone_number"));
        code = contentView.findViewById(Utils.ResUtil.getResId(activity, "id",
                "gowan_login_phone_code"));
        TextView phoneRegister = contentView.findViewById(Utils.ResUtil.getResId(activity, "id",
                "gowan_login_phone_phone_register"));
        // The register entry keeps its layout visibility unless init data exists and
        // getPhoneLoginCfg returns 1; a null initResult skips the call instead of throwing.
        if (AldUserInitData.getInstance().initResult != null && AldUserInitData.getInstance().initResult.getPhoneLoginCfg() == 1){
            phoneRegister.setVisibility(View.VISIBLE);
        }
        TextView phoneHelp = contentView.findViewById(Utils.ResUtil.getResId(activity, "id",
                "gowan_login_phone_help"));
        getCode = contentView.findViewById(Utils.ResUtil.getResId(activity, "id",
                "gowan_login_phone_get_code"));
        Button phoneLogin = contentView.findViewById(Utils.ResUtil.getResId(activity, "id",
                "gowan_login_phone_game_login"));
        Button phoneAccountLogin = contentView.findViewById(Utils.ResUtil.getResId(activity, "id",
                "gowan_login_phone_account_login"));

        //根据选单管控显示对应按钮
        if (AldUserInitData.getInstance().initResult != null && AldUserInitData.getInstance().initResult.getRegUiCfg()==1){
            //显示快速注册
            phoneRegister.setTag(Integer.valueOf(LoginActivity.OPERATE_JUMP_PHONE_REAL_NAME_REGISTER));
        }else {
            //显示普通注册
            phoneRegister.setTag(Integer.valueOf(LoginActivity.OPERATE_JUMP_PHONE_REGISTER));
        }
        
        // The tag set just above depends on getRegUiCfg: 1 gives
        // OPERATE_JUMP_PHONE_REAL_NAME_REGISTER, while any other value or a null initResult gives
        // OPERATE_JUMP_PHONE_REGISTER, so this one control can deliver either code to the
        // listener.
        phoneRegister.setOnClickListener(listener);
        phoneHelp.setTag(Integer.valueOf(LoginActivity.OPERATE_HELP));
        phoneHelp.setOnClickListener(listener);
        getCode.setTag(Integer.valueOf(LoginActivity.OPERATE_GET_CODE));
        getCode.setOnClickListener(listener);
        phoneLogin.setTag(Integer.valueOf(LoginActivity.OPERATE_PHONE_LOGIN));
        phoneLogin.setOnClickListener(listener);
        phoneAccountLogin.setTag(Integer.valueOf(LoginActivity.OPERATE_JUMP_ACCOUNT_LOGIN));
        phoneAccountLogin.setOnClickListener(listener);
    }

    /**
     * Validates the two field values with the inherited check and only then sends the login; on a
     * failed check nothing is sent and no dialog appears. sign and timeout are inherited and
     * passed to the request as they are.
     */
    public void phoneLogin(final Activity activity) {
        if (phoneAndCodeValidation(activity,
                phoneNumber.getText().toString(), code.getText().toString())) {
            final Dialog dialog = DialogHelper.showProgress(activity, GameSdkImpl.getInstance().mApplicationContext.getResources().getString(Utils.ResUtil.getResId(GameSdkImpl.getInstance().mApplicationContext, "string",
                    "ald_account_into")), false);
            // Both timeout values are logged, but only timeout is passed to login below.
            FLogger.d("timeout:" + timeout + " timeout_new:" + timeout2);
            ApiClient.getInstance().login(phoneNumber.getText().toString(), code.getText().toString(),sign, timeout, new ApiCallBack() {
                @Override
                public void onFinish(String json) {
                    // Dismissed on every finish whatever the json holds; this callback does
                    // nothing else with the result.
                    dialog.dismiss();
                }
            });
        }
    }

    public void waitCode(final Activity activity) {
        if (phoneValidation(activity, phoneNumber.getText().toString())) {
            // Empty message, unlike the login dialog, which shows a string resource.
            final Dialog dialog = DialogHelper.showProgress(activity, "", false);
            // The first argument is 1 here, while both register views pass 2 to the same call.
            ApiClient.getInstance().sendCode(1, phoneNumber.getText().toString(), new ApiCallBack() {
                @Override
                public void onFinish(String json) {
                    dialog.dismiss();
                    // Runs after the dialog closes and whether or not the request returned
                    // content, so the get-code control is updated on every finish.
                    dealSendCode(getCode);
                }
            });
        }
    }
}
