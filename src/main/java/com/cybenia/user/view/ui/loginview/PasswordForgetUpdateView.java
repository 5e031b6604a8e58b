/*
 * Drives the forgot-password form. initView tags four views with LoginActivity operation codes and
 * sends all their clicks to one shared listener, which decides what to do from the tag. waitCode
 * is the step that asks the server to send a code to the entered phone number.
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
import com.cybenia.common.util.Utils.ResUtil;
import com.cybenia.common.util.ui.DialogHelper;
import com.cybenia.user.view.activity.LoginActivity;

public class PasswordForgetUpdateView extends BaseStackView {
    private EditText phoneNumber;
    private EditText code;
    private TextView getCode;
    private View.OnClickListener listener;
    private EditText etNewPwd;

    /**
     * Hands the ald_forget layout name to the super constructor; listener is the activity's
     * router.
     */
    public PasswordForgetUpdateView(Activity context, View.OnClickListener listener) {
        super(context, "ald_forget");
        this.listener = listener;
        initView(context, listener);
    }

    private void initView(Context context, View.OnClickListener listener) {
        phoneNumber = contentView.findViewById(ResUtil.getResId(context, "id", "gowan_login_phone_number"));
        code = contentView.findViewById(ResUtil.getResId(context, "id", "gowan_login_phone_code"));
        etNewPwd = contentView.findViewById(ResUtil.getResId(context, "id", "gowan_et_newpwd"));
        TextView phoneRegister = contentView.findViewById(ResUtil.getResId(context, "id", "gowan_login_phone_phone_register"));
        // Always made visible whatever the layout says; despite its id, its tag sends the user to
        // account login.
        phoneRegister.setVisibility(View.VISIBLE);
        TextView help = contentView.findViewById(ResUtil.getResId(context, "id", "gowan_login_phone_help"));
        getCode = contentView.findViewById(ResUtil.getResId(context, "id", "gowan_password_forget_get_code"));
        Button submitCode = contentView.findViewById(ResUtil.getResId(context, "id", "gowan_password_update_pwd"));


        phoneRegister.setTag(LoginActivity.OPERATE_JUMP_ACCOUNT_LOGIN);
        phoneRegister.setOnClickListener(listener);
        help.setTag(LoginActivity.OPERATE_HELP);
        help.setOnClickListener(listener);
        getCode.setTag(LoginActivity.OPERATE_GET_CODE);
        getCode.setOnClickListener(listener);
        submitCode.setTag(LoginActivity.OPERATE_FORGET_PASSWORD_UPDATE);
        submitCode.setOnClickListener(listener);
    }


    /**
     * Sends anything only when phoneValidation accepts the entered number; it then calls sendCode
     * with type 7 behind a progress dialog.
     */
    public void waitCode(Activity context) {
        //验证手机号是否合法
        boolean validationSuccess = phoneValidation(context, phoneNumber.getText().toString());
        if (validationSuccess) {
            final Dialog progressDialog = DialogHelper.showProgress(context, "", false);
            ApiClient.getInstance().sendCode(7, phoneNumber.getText().toString(), new ApiCallBack() {
                @Override
                public void onFinish(String response) {
                    progressDialog.dismiss();
                    // The response is not read: dealSendCode updates getCode after every reply,
                    // whether or not sending succeeded.
                    dealSendCode(getCode);

                }
            });
        }
    }
}
