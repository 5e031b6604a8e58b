/*
 * Builds the real-name account registration screen. It prefills a random account name, fills a
 * random password only when the init config enables it, and shows a phone-registration entry under
 * a second config flag. Every button, register included, only gets an operation tag and the shared
 * listener. realNameRegister is the public step that checks the account, password, real name, ID
 * number and agreement before it sends the registration request.
 */
package com.cybenia.user.view.ui.loginview;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.cybenia.api.ApiCallBack;
import com.cybenia.api.ApiClient;
import com.cybenia.common.util.Utils;
import com.cybenia.common.util.ui.DialogHelper;
import com.cybenia.user.AldUserInitData;
import com.cybenia.sdk.GameSdkImpl;
import com.cybenia.user.view.activity.LoginActivity;

public class AccountRealNameRegisterView extends BaseStackView {

    private EditText userName;
    private EditText password;
    private EditText realName;
    private EditText idNumber;
    private CheckBox acceptAgreement;
    private View.OnClickListener listener;

    public AccountRealNameRegisterView(Activity activity, View.OnClickListener listener) {
        super(activity, "gowan_register_real_name_account");
        this.listener = listener;
        initView(activity, listener);
    }


    /**
     * 初始化控件
     */
    private void initView(Activity activity, View.OnClickListener listener) {
        userName = contentView.findViewById(Utils.ResUtil.getResId(activity, "id", "gowan_register_real_account_name_username"));
        // The capitalising transformation is attached before the random name is set, so that name
        // is shown through it too.
        userName.setTransformationMethod(new Utils.AllCapTransformationMethod());
        password = contentView.findViewById(Utils.ResUtil.getResId(activity, "id", "gowan_register_real_name_account_password"));
        realName = contentView.findViewById(Utils.ResUtil.getResId(activity, "id", "gowan_register_real_name"));
        idNumber = contentView.findViewById(Utils.ResUtil.getResId(activity, "id", "gowan_register_real_name_id_number"));
        acceptAgreement = contentView.findViewById(Utils.ResUtil.getResId(activity, "id", "gowan_register_acceptAgreement"));
        String nameHint = Utils.RegexUtil.getRandomUserName();
        userName.setText(nameHint);
        // A random password is filled only when init results exist and regAutoPwdCfg equals 1;
        // otherwise the field starts empty.
        if (AldUserInitData.getInstance().initResult != null && AldUserInitData.getInstance().initResult.getRegAutoPwdCfg() == 1) {
            String pwdHint = Utils.RegexUtil.getRandomPassword();
            password.setText(pwdHint);
        }
        // The phone-registration entry is made visible only when init results exist and
        // phoneLoginCfg equals 1.
        if (AldUserInitData.getInstance().initResult != null && AldUserInitData.getInstance().initResult.getPhoneLoginCfg() == 1) {
            //竖屏
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                // The same id is looked up as a TextView in portrait and as a Button in landscape,
                // and both branches give it the same tag and listener.
                TextView phoneRegister = contentView.findViewById(Utils.ResUtil.getResId(activity, "id", "gowan_register_real_name_account_phone_register"));
                phoneRegister.setVisibility(View.VISIBLE);
                phoneRegister.setTag(LoginActivity.OPERATE_JUMP_PHONE_REAL_NAME_REGISTER);
                phoneRegister.setOnClickListener(listener);
            } else {
                //横屏
                Button phoneRegister = contentView.findViewById(Utils.ResUtil.getResId(activity, "id", "gowan_register_real_name_account_phone_register"));
                phoneRegister.setVisibility(View.VISIBLE);
                phoneRegister.setTag(LoginActivity.OPERATE_JUMP_PHONE_REAL_NAME_REGISTER);
                phoneRegister.setOnClickListener(listener);
            }

        }
        TextView help = contentView.findViewById(Utils.ResUtil.getResId(activity, "id", "gowan_register_real_name_help"));
        TextView agreement = contentView.findViewById(Utils.ResUtil.getResId(activity, "id", "gowan_register_real_name_agreement"));
        Button register = contentView.findViewById(Utils.ResUtil.getResId(activity, "id", "gowan_register_real_name_account_register"));
        Button login = contentView.findViewById(Utils.ResUtil.getResId(activity, "id", "gowan_register_real_name_account_login"));
        help.setTag(LoginActivity.OPERATE_HELP);
        help.setOnClickListener(listener);
        agreement.setTag(LoginActivity.OPERATE_DECLARE_REGISTER_AGREEMENT);
        agreement.setOnClickListener(listener);
        // The register button only hands its tag to the shared listener; the request itself is
        // sent by realNameRegister.
        register.setTag(LoginActivity.OPERATE_ACCOUNT_REAL_NAME_REGISTER);
        register.setOnClickListener(listener);
        login.setTag(LoginActivity.OPERATE_JUMP_ACCOUNT_LOGIN);
        login.setOnClickListener(listener);
    }

    /**
     * 实名认证注册
     *
     * @param activity
     */
    public void realNameRegister(Activity activity) {
        // The checks short-circuit in order, so a failing check stops the rest and nothing is
        // sent; validation type 4 is passed as given.
        if (userNameAndPasswordValidation(4,activity, userName.getText().toString(), password.getText().toString())
                && realNameAndIdNumberValidation(activity,realName.getText().toString(),idNumber.getText().toString())
                && acceptAgreementValidation(activity,acceptAgreement)) {
            // The progress dialog appears only after every check passes, so there is no early exit
            // that has to dismiss it.
            Dialog dialog = DialogHelper.showProgress(activity, GameSdkImpl.getInstance().mApplicationContext.getResources().getString(Utils.ResUtil.getResId(GameSdkImpl.getInstance().mApplicationContext, "string", "ald_account_registration")), false);
            ApiClient.getInstance().registerRealName(userName.getText().toString(), password.getText().toString(), realName.getText().toString(), idNumber.getText().toString(),new ApiCallBack() {
                @Override
                public void onFinish(String result) {
                    // The callback only closes the dialog, and the result string is not read here.
                    dialog.dismiss();
                }
            });
        }
    }


}
