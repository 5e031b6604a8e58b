/*
 * Builds the real-name registration screen, which collects a phone number, a verification code, a
 * real name, an ID number and an agreement checkbox. Construction finds each control in the
 * inflated layout, tags the clickable ones with LoginActivity operation codes and hooks them to
 * the supplied listener. waitCode asks ApiClient to send a code, and realNameRegister sends all
 * four inputs with the inherited sign and timeout once every check passes. In both requests a
 * progress dialog covers the call and is closed in the callback.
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
import com.cybenia.common.util.ui.DialogHelper;
import com.cybenia.sdk.GameSdkImpl;
import com.cybenia.user.view.activity.LoginActivity;

public class PhoneRealNameRegisterView extends BaseStackView {
    private EditText phoneNumber; //手机号输入框
    private EditText code; //验证码输入框
    private EditText realName; //真实姓名输入框
    private EditText idNumber; //身份证号输入框
    /**
     * Read only at submit time, when realNameRegister passes it to acceptAgreementValidation.
     */
    private CheckBox acceptAgreement; //同意协议选择框
    /**
     * Kept as a field so the callback in waitCode can hand it to dealSendCode.
     */
    private TextView getCode; //获取验证码按钮
    private View.OnClickListener listener;

    public PhoneRealNameRegisterView(Activity activity, View.OnClickListener listener) {
        super(activity, "gowan_register_real_name_phone");
        this.listener = listener;
        initView(activity, listener);
    }

    private void initView(Activity activity, View.OnClickListener listener) {
        phoneNumber = contentView.findViewById(Utils.ResUtil.getResId(activity, "id",
                "gowan_register_real_name_phone_number"));
        code = contentView.findViewById(Utils.ResUtil.getResId(activity, "id",
                "gowan_register_real_name_phone_code"));
        realName = contentView.findViewById(Utils.ResUtil.getResId(activity, "id",
                "gowan_register_real_name"));
        idNumber = contentView.findViewById(Utils.ResUtil.getResId(activity, "id",
                "gowan_register_real_name_id_number"));
        acceptAgreement = contentView.findViewById(Utils.ResUtil.getResId(activity, "id",
                "gowan_register_acceptAgreement"));
        // The login link has the same id in both orientations but is read as a TextView in
        // portrait and as a Button in landscape, so each layout variant must declare a matching
        // widget type or the assignment fails at runtime; both branches give it the same tag and
        // listener.
        if(activity.getResources().getConfiguration().orientation == activity.getResources().getConfiguration().ORIENTATION_PORTRAIT) {
            TextView phoneLogin = contentView.findViewById(Utils.ResUtil.getResId(activity, "id",
                    "gowan_register_real_name_phone_login"));
            phoneLogin.setTag(Integer.valueOf(LoginActivity.OPERATE_JUMP_PHONE_LOGIN));
            phoneLogin.setOnClickListener(listener);
        } else {
            // This local is scoped to the else block, so it does not clash with the register
            // button declared below.
            Button phoneRegister = contentView.findViewById(Utils.ResUtil.getResId(activity, "id",
                    "gowan_register_real_name_phone_login"));
            phoneRegister.setTag(Integer.valueOf(LoginActivity.OPERATE_JUMP_PHONE_LOGIN));
            phoneRegister.setOnClickListener(listener);
        }
        TextView phoneHelp = contentView.findViewById(Utils.ResUtil.getResId(activity, "id",
                "gowan_register_real_name_help"));
        TextView phoneAgreement = contentView.findViewById(Utils.ResUtil.getResId(activity, "id",
                "gowan_register_real_name_agreement"));
        getCode = contentView.findViewById(Utils.ResUtil.getResId(activity, "id",
                "gowan_register_real_name_phone_get_code"));
        Button phoneRegister = contentView.findViewById(Utils.ResUtil.getResId(activity, "id",
                "gowan_register_real_name_phone_register"));

        phoneHelp.setTag(Integer.valueOf(LoginActivity.OPERATE_HELP));
        phoneHelp.setOnClickListener(listener);
        phoneAgreement.setTag(Integer.valueOf(LoginActivity.OPERATE_DECLARE_REGISTER_AGREEMENT));
        phoneAgreement.setOnClickListener(listener);
        getCode.setTag(Integer.valueOf(LoginActivity.OPERATE_GET_CODE));
        getCode.setOnClickListener(listener);
        // The submit button carries OPERATE_PHONE_REAL_NAME_REGISTER, a different code from the
        // OPERATE_JUMP_PHONE_REAL_NAME_REGISTER tag that the login screen sets.
        phoneRegister.setTag(Integer.valueOf(LoginActivity.OPERATE_PHONE_REAL_NAME_REGISTER));
        phoneRegister.setOnClickListener(listener);
    }

    /**
     * The three checks are joined with &&, so they run in order and stop at the first failure:
     * phone and code, then name and ID, then the agreement box. The progress dialog is shown and
     * the request sent only when all three pass.
     */
    public void realNameRegister(final Activity activity) {
        if (phoneAndCodeValidation(activity,
                phoneNumber.getText().toString(),code.getText().toString()) &&
                realNameAndIdNumberValidation(activity,realName.getText().toString(),
                        idNumber.getText().toString()) &&
                acceptAgreementValidation(activity,acceptAgreement)) {
            // The message is loaded through the application context's resources rather than the
            // activity's.
            final Dialog dialog = DialogHelper.showProgress(activity, GameSdkImpl.getInstance().mApplicationContext.getResources().getString(Utils.ResUtil.getResId(GameSdkImpl.getInstance().mApplicationContext, "string",
                    "ald_account_registration")), false);
            // Arguments go in the order phone, code, sign, timeout, name, ID; each string is read
            // again from its field rather than reused from validation.
            ApiClient.getInstance().registerRealName(phoneNumber.getText().toString(),
                    code.getText().toString(),sign, timeout, realName.getText().toString(),idNumber.getText().toString(), new ApiCallBack() {
                @Override
                public void onFinish(String json) {
                    // Dismissed on every finish; the json is not inspected here.
                    dialog.dismiss();
                }
            });
        }
    }

    public void waitCode(final Activity activity) {
        if (phoneValidation(activity, phoneNumber.getText().toString())) {
            final Dialog dialog = DialogHelper.showProgress(activity, "", false);
            // Passes 2, the same value the plain register view uses, where the login view passes
            // 1.
            ApiClient.getInstance().sendCode(2, phoneNumber.getText().toString(), new ApiCallBack() {
                @Override
                public void onFinish(String json) {
                    dialog.dismiss();
                    // Called after dismissal on every finish, so the get-code control is updated
                    // even when the response carries no data.
                    dealSendCode(getCode);
                }
            });
        }
    }
}
