/*
 * Builds the plain phone registration screen: phone number, verification code and an agreement
 * checkbox, with no real-name fields. The constructor binds views from the inflated layout, tags
 * each clickable one with a LoginActivity operation code and attaches the given listener. waitCode
 * requests a code for the entered number, and phoneRegister submits the number and code with the
 * inherited sign and timeout after validation. Each shows a progress dialog that its callback
 * dismisses.
 */
package com.cybenia.user.view.ui.loginview;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.cybenia.api.ApiCallBack;
import com.cybenia.api.ApiClient;
import com.cybenia.common.util.Utils;
import com.cybenia.common.util.futils.FLogger;
import com.cybenia.common.util.ui.DialogHelper;
import com.cybenia.sdk.GameSdkImpl;
import com.cybenia.user.view.activity.LoginActivity;

public class PhoneRegisterView extends BaseStackView {
    private EditText phoneNumber; //手机号输入框
    private EditText code; //验证码输入框
    private CheckBox acceptAgreement; //同意协议选择框
    /**
     * Kept as a field so the callback in waitCode can pass it to dealSendCode.
     */
    private TextView getCode; //获取验证码按钮
    private View.OnClickListener listener;

    public PhoneRegisterView(Activity activity, View.OnClickListener listener) {
        super(activity, "gowan_register_phone");
        this.listener = listener;
        initView(activity, listener);
    }

    private void initView(Activity activity, View.OnClickListener listener) {
        phoneNumber = contentView.findViewById(Utils.ResUtil.getResId(activity, "id",
                "gowan_register_phone_number"));
        code = contentView.findViewById(Utils.ResUtil.getResId(activity, "id",
                "gowan_register_phone_code"));
        acceptAgreement = contentView.findViewById(Utils.ResUtil.getResId(activity, "id",
                "gowan_register_acceptAgreement"));
        // Unlike in the real-name view, this link is always read as a TextView, so the layout must
        // provide one in every orientation.
        TextView phoneLogin = contentView.findViewById(Utils.ResUtil.getResId(activity, "id",
                "gowan_register_phone_login"));
        TextView phoneHelp = contentView.findViewById(Utils.ResUtil.getResId(activity, "id",
                "gowan_register_phone_help"));
        TextView phoneAgreement = contentView.findViewById(Utils.ResUtil.getResId(activity, "id",
                "gowan_register_phone_agreement"));
        getCode = contentView.findViewById(Utils.ResUtil.getResId(activity, "id",
                "gowan_register_phone_get_code"));
        Button phoneRegister = contentView.findViewById(Utils.ResUtil.getResId(activity, "id",
                "gowan_register_phone_register"));

        phoneLogin.setTag(Integer.valueOf(LoginActivity.OPERATE_JUMP_PHONE_LOGIN));
        phoneLogin.setOnClickListener(listener);
        phoneHelp.setTag(Integer.valueOf(LoginActivity.OPERATE_HELP));
        phoneHelp.setOnClickListener(listener);
        phoneAgreement.setTag(Integer.valueOf(LoginActivity.OPERATE_DECLARE_REGISTER_AGREEMENT));
        phoneAgreement.setOnClickListener(listener);
        getCode.setTag(Integer.valueOf(LoginActivity.OPERATE_GET_CODE));
        getCode.setOnClickListener(listener);
        // OPERATE_PHONE_REGISTER marks the submit action, separate from the
        // OPERATE_PHONE_REAL_NAME_REGISTER code the real-name screen uses.
        phoneRegister.setTag(Integer.valueOf(LoginActivity.OPERATE_PHONE_REGISTER));
        phoneRegister.setOnClickListener(listener);
    }

    /**
     * Validation short-circuits: the agreement checkbox is checked only after the phone and code
     * pass, and a failure in either leaves no dialog and sends nothing.
     */
    public void phoneRegister(final Activity activity) {
        if (phoneAndCodeValidation(activity ,phoneNumber.getText().toString(),code.getText().toString()) &&
                acceptAgreementValidation(activity,acceptAgreement)) {
            final Dialog dialog = DialogHelper.showProgress(activity, GameSdkImpl.getInstance().mApplicationContext.getResources().getString(Utils.ResUtil.getResId(GameSdkImpl.getInstance().mApplicationContext, "string",
                    "ald_account_registration")), false);
            // Logs both timeout values, though only timeout goes into the request.
            FLogger.d("timeout:" + timeout + " timeout_new:" + timeout2);
            // Unlike registerRealName, this call takes no name or ID, only phone, code, sign and
            // timeout.
            ApiClient.getInstance().register(phoneNumber.getText().toString(),
                    code.getText().toString(),
                    sign, timeout, new ApiCallBack() {
                @Override
                public void onFinish(String json) {
                    // Only the dialog is closed here; the json is not read.
                    dialog.dismiss();
                }
            });
        }
    }

    public void waitCode(final Activity activity) {
        if (phoneValidation(activity,phoneNumber.getText().toString())) {
            final Dialog dialog = DialogHelper.showProgress(activity, "", false);
            // Passes 2, matching the real-name register view and differing from the 1 the login
            // view sends.
            ApiClient.getInstance().sendCode(2, phoneNumber.getText().toString(), new ApiCallBack() {
                @Override
                public void onFinish(String json) {
                    dialog.dismiss();
                    // Runs after dismissal on every finish, so the get-code control is refreshed
                    // whatever the response held.
                    dealSendCode(getCode);
                }
            });
        }
    }
}
