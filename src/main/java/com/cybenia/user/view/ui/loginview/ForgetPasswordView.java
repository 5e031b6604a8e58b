/*
 * Runs a three-step password reset inside one stacked view: the user enters an email, then a code
 * mailed to that address, then a new password twice. Each step lives in a ViewStub that is
 * inflated on first use and afterwards only shown or hidden, so typed text survives and is cleared
 * explicitly when a step is re-entered. Forward moves between steps are handled here, while the
 * back-to-login, get-code and confirm-update clicks go to the listener passed in, told apart by
 * LoginActivity tags. waitCode and updatePwd are not wired to any click here, so they run only
 * when called from outside; like verifyCode, they read the email, code and password fields
 * directly, and step 2 is gated by sendEmailSuccess, which waitCode sets.
 */
package com.cybenia.user.view.ui.loginview;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybenia.api.ApiCallBack;
import com.cybenia.api.ApiClient;
import com.cybenia.common.callback.ObjCallBack;
import com.cybenia.common.model.InitResultInfo;
import com.cybenia.common.model.ResultInfo;
import com.cybenia.common.util.Utils.ResUtil;
import com.cybenia.common.util.Utils.ToastUtil;
import com.cybenia.common.util.ui.DialogHelper;
import com.cybenia.sdk.GameSdkImpl;
import com.cybenia.user.AldUserSDK;
import com.cybenia.user.distribute.IResultInfoCallBack;
import com.cybenia.user.view.activity.LoginActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordView extends BaseStackView implements View.OnClickListener {

    /**
     * One stub per step. Inflating removes a stub from its parent, so getParent() != null serves
     * throughout as the test for not yet inflated, and setVisibility on an inflated stub applies
     * to the view it produced.
     */
    ViewStub forgetView1Account;
    ViewStub forgetView2Verity;
    ViewStub forgetView3Update;
    Activity mActivity;
    /**
     * Outer click handler that receives the step-1 back arrow, the get-code link and the step-3
     * confirm button, each tagged with a LoginActivity operate constant.
     */
    private View.OnClickListener listener;
    private EditText view1EmailEdt;
    private EditText view2CodeEdt;
    private EditText edtPwd1View3;
    private EditText edtPwd2View3;
    /**
     * True while the matching password field shows plain text; both start false, so the first tap
     * on an eye icon reveals the text.
     */
    private boolean isPwdEdt1Show = false;
    private boolean isPwdEdt2Show = false;
    private ImageView ivPwd1Show;
    private ImageView ivPwd2Show;
    /**
     * Set by waitCode from the send-email reply, and cleared when step 2 is shown again for a
     * newly entered email. Step 2 refuses to verify until it is true.
     */
    private boolean sendEmailSuccess = false;
    private TextView view2getCode;

    public ForgetPasswordView(Activity activity, View.OnClickListener listener) {
        // contentView, inherited from the base built from this layout name, holds the three stubs,
        // and step 1 is already inflated when construction ends.
        super(activity, "ald_forget_main");
        this.mActivity = activity;
        this.listener = listener;
        initView(activity, listener);
    }

    private void initView(Activity activity, View.OnClickListener listener) {
        // Ids are resolved by name at run time through ResUtil instead of R constants, so a
        // renamed id is not caught at compile time.
        forgetView1Account = contentView.findViewById(ResUtil.getResId(activity, "id", "ald_forget_1_account"));
        forgetView2Verity = contentView.findViewById(ResUtil.getResId(activity, "id", "ald_forget_2_verity"));
        forgetView3Update = contentView.findViewById(ResUtil.getResId(activity, "id", "ald_forget_3_updatepwd"));
        view1Inflate();
    }

    /**
     * On the first call, inflates step 1 and wires its buttons once; on later calls, from
     * resetView, it only shows the step again and empties the email field.
     */
    private void view1Inflate() {
        if (forgetView1Account.getParent() != null) {
            forgetView1Account.inflate();
            view1EmailEdt = contentView.findViewById(ResUtil.getResId(mActivity, "id", "ald_forget_1_account_edt"));
            /**  账号界面返回键*/
            ImageView back = contentView.findViewById(ResUtil.getResId(mActivity, "id", "ald_back"));
            back.setOnClickListener(listener);
            back.setTag(LoginActivity.OPERATE_JUMP_ACCOUNT_LOGIN);
            TextView linkFansLl = contentView.findViewById(ResUtil.getResId(mActivity, "id", "ald_forget_fb_customer_service"));
            linkFansLl.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the fans page URL from the init result through the Facebook
                            // helper; the reply callback is empty, so the outcome is ignored here.
                            AldUserSDK.getInstance().mThirdsSDKManager.facebookSDK.fansHome(
                                    mActivity,
                                    InitResultInfo.getInstance().shareFansUrl,
                                    new IResultInfoCallBack() {
                                        @Override
                                        public void onResultReceived(ResultInfo resultInfo) {
                                        }
                                    });
                        }
                    });
            Button btnView1 = contentView.findViewById(ResUtil.getResId(mActivity, "id", "ald_forget_account_btn"));
            btnView1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An email rejected by emailValidation keeps the user on step 1.
                    if (!emailValidation(mActivity, view1EmailEdt.getText().toString())) {
                        return;
                    }

                    // Step 2 is shown before step 1 is hidden, so the two are never hidden at the
                    // same moment.
                    view2Inflate();
                    forgetView1Account.setVisibility(View.GONE);
                }
            });
        } else {
            forgetView1Account.setVisibility(View.VISIBLE);
            view1EmailEdt.setText("");
        }

    }

    private void view2Inflate() {
        if (forgetView2Verity.getParent() != null) {
            forgetView2Verity.inflate();
            LinearLayout headLl = contentView.findViewById(ResUtil.getResId(mActivity, "id", "ald_forget_pwd_head2"));

            ImageView backRewind2 = contentView.findViewById(ResUtil.getResId(mActivity, "id", "ald_back2"));
            // Going back keeps the typed email; the code field and sendEmailSuccess are reset only
            // when the user confirms an email again.
            backRewind2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    forgetView1Account.setVisibility(View.VISIBLE);
                    forgetView2Verity.setVisibility(View.GONE);
                }
            });

            Button btnView2 = contentView.findViewById(ResUtil.getResId(mActivity, "id", "ald_forget_2_verity_confirm"));
            view2getCode = contentView.findViewById(ResUtil.getResId(mActivity, "id", "ald_forget_2_get_code"));
            view2CodeEdt = contentView.findViewById(ResUtil.getResId(mActivity, "id", "ald_forget_2_verity_code_edt"));
            // Requesting a code is handed to the outer listener through the tag; nothing in this
            // view calls waitCode itself.
            view2getCode.setOnClickListener(listener);
            view2getCode.setTag(LoginActivity.OPERATE_GET_CODE);
            btnView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks run in order, empty code first and then whether a send succeeded, so
                    // an empty field gets the code-required toast even before any email went out.
                    if (TextUtils.isEmpty(view2CodeEdt.getText().toString())) {
                        String codeEmptyTip = mActivity.getString(ResUtil.getResId(mActivity, "string", "ald_code_not_null_and_try"));
                        ToastUtil.show(mActivity, codeEmptyTip);
                        return;
                    }
                    if (!sendEmailSuccess) {
                        String getCodeTip = mActivity.getString(ResUtil.getResId(mActivity, "string", "ald_get_code"));
                        ToastUtil.show(mActivity, getCodeTip);
                        return;
                    }

                    // A code of 0 in the JSON reply moves on to step 3 and any other code shows
                    // the server msg; an empty reply or unparsable JSON gives no feedback and
                    // leaves step 2 on screen.
                    verifyCode(mActivity, new ApiCallBack() {
                        @Override
                        public void onFinish(String result) {
                            if (!TextUtils.isEmpty(result)) {
                                try {
                                    JSONObject resultObject = new JSONObject(result);
                                    int code = resultObject.optInt("code");
                                    if (code == 0) {
                                        view3Inflate();
                                        forgetView2Verity.setVisibility(View.GONE);
                                    } else {
                                        String msg = resultObject.optString("msg");
                                        ToastUtil.show(mActivity, msg);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
            });
        } else {
            // Reached again after going back to step 1, so a code typed or sent for an earlier
            // email is cleared.
            forgetView2Verity.setVisibility(View.VISIBLE);
            view2CodeEdt.setText("");
            sendEmailSuccess = false;
        }
    }

    /**
     * Shows step 3; the first call inflates and wires it, later calls only reveal it and clear
     * both password fields.
     */
    private void view3Inflate() {
        if (forgetView3Update.getParent() != null) {
            forgetView3Update.inflate();

            LinearLayout headLl = contentView.findViewById(ResUtil.getResId(mActivity, "id", "ald_forget_pwd_head3"));

            ImageView backRewind3 = contentView.findViewById(ResUtil.getResId(mActivity, "id", "ald_back3"));
            backRewind3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Going back to step 2 keeps the verified code in its field, so updatePwd
                    // still sends it if the user returns to step 3.
                    forgetView2Verity.setVisibility(View.VISIBLE);
                    forgetView3Update.setVisibility(View.GONE);
                }
            });

            Button btnView3Confirm = contentView.findViewById(ResUtil.getResId(mActivity, "id", "ald_forget_3_confirm_btn"));
            edtPwd1View3 = contentView.findViewById(ResUtil.getResId(mActivity, "id", "ald_forget_3_updatepwd_pwd1"));
            edtPwd2View3 = contentView.findViewById(ResUtil.getResId(mActivity, "id", "ald_forget_3_updatepwd_pwd2"));

            ivPwd1Show = contentView.findViewById(ResUtil.getResId(mActivity, "id", "ald_forget_3_updatepwd_pwd1_isshow_iv"));
            ivPwd2Show = contentView.findViewById(ResUtil.getResId(mActivity, "id", "ald_forget_3_updatepwd_pwd2_isshow_iv"));
            ivPwd1Show.setOnClickListener(this);
            ivPwd2Show.setOnClickListener(this);

            // The confirm button only tags the click for the outer listener; the password change
            // itself is done in updatePwd.
            btnView3Confirm.setOnClickListener(listener);
            btnView3Confirm.setTag(LoginActivity.OPERATE_FORGET_PASSWORD_UPDATE);
        } else {
            forgetView3Update.setVisibility(View.VISIBLE);
            edtPwd1View3.setText("");
            edtPwd2View3.setText("");
        }
    }

    /**
     * Toggles masking per field: with isPwdEdt1Show false, a tap switches to
     * HideReturnsTransformationMethod (plain text) and the closed-eye icon and sets the flag true,
     * and the next tap reverses all three.
     */
    @Override
    public void onClick(View v) {
        if (v == ivPwd1Show) {
            edtPwd1View3.setTypeface(Typeface.DEFAULT);
            edtPwd1View3.setTransformationMethod(new PasswordTransformationMethod());
            if (isPwdEdt1Show) {
                ivPwd1Show.setImageDrawable(mActivity.getDrawable(ResUtil.getResId(mActivity, "drawable", "lp_open_eye")));
                edtPwd1View3.setTransformationMethod(PasswordTransformationMethod.getInstance());
                isPwdEdt1Show = false;
            } else {
                ivPwd1Show.setImageDrawable(mActivity.getDrawable(ResUtil.getResId(mActivity, "drawable", "lp_register_close_eye")));
                edtPwd1View3.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                isPwdEdt1Show = true;
            }

        }
        // The second icon is handled the same way, using its own field and flag.
        if (v == ivPwd2Show) {
            edtPwd2View3.setTypeface(Typeface.DEFAULT);
            edtPwd2View3.setTransformationMethod(new PasswordTransformationMethod());
            if (isPwdEdt2Show) {
                ivPwd2Show.setImageDrawable(mActivity.getDrawable(ResUtil.getResId(mActivity, "drawable", "lp_open_eye")));
                edtPwd2View3.setTransformationMethod(PasswordTransformationMethod.getInstance());
                isPwdEdt2Show = false;
            } else {
                ivPwd2Show.setImageDrawable(mActivity.getDrawable(ResUtil.getResId(mActivity, "drawable", "lp_register_close_eye")));
                edtPwd2View3.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                isPwdEdt2Show = true;
            }
        }
    }

    /**
     * Returns to step 1 with an empty email; steps 2 and 3 are hidden only if already inflated,
     * since a stub never inflated has nothing on screen to hide.
     */
    public void resetView() {
        view1Inflate();
        if (forgetView2Verity.getParent() == null) {
            forgetView2Verity.setVisibility(View.GONE);
        }

        if (forgetView3Update.getParent() == null) {
            forgetView3Update.setVisibility(View.GONE);
        }
    }

    /**
     * Checks run in order: passwordValidation on the first field, then an exact equals between
     * both fields, so a trailing space makes them differ; any failure returns before the progress
     * dialog opens.
     */
    public void updatePwd(final Activity activity, final ObjCallBack callBack) {

        if (!passwordValidation(activity, edtPwd1View3.getText().toString())) {
            return;
        }

        if (!edtPwd1View3.getText().toString().equals(edtPwd2View3.getText().toString())) {
            ToastUtil.show(activity, GameSdkImpl.getInstance().mApplicationContext.getResources().getString(ResUtil.getResId(activity, "string", "ald_two_passwords_do_not_correspond_please_try_again")));
            return;
        }
        final Dialog dialog = DialogHelper.showProgress(activity, activity.getResources().getString(ResUtil.getResId(activity, "string", "ald_change_account")), false);
        // Sends the step-1 email, both passwords and the step-2 code, all read from their fields
        // at the moment of the call.
        ApiClient.getInstance().apiForgetPasswordUpdate(view1EmailEdt.getText().toString(),
                edtPwd1View3.getText().toString(),
                edtPwd2View3.getText().toString(),
                view2CodeEdt.getText().toString(),
                new ApiCallBack() {
                    @Override
                    public void onFinish(String result) {
                        // Dismissed first so the dialog closes on every reply, including empty or
                        // unparsable ones, which otherwise show nothing.
                        dialog.dismiss();
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject resultObject = new JSONObject(result);
                                int code = resultObject.optInt("code");
                                if (code == 0) {
                                    String msg = resultObject.optString("msg");
                                    ToastUtil.show(activity, msg);
                                    // password reset succeeded: hand back account and new password
                                    String[] accountPwd = {view1EmailEdt.getText().toString(), edtPwd1View3.getText().toString()};
                                    // callBack receives a two-element array, account first and new
                                    // password second, read again from the fields after the reply
                                    // arrives.
                                    callBack.onFinish(accountPwd);
                                } else {
                                    String msg = resultObject.optString("msg");
                                    ToastUtil.show(activity, msg);
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Sends the step-1 email and the typed code; the raw reply goes straight to callBack, which
     * does all parsing.
     */
    public void verifyCode(Activity activity, ApiCallBack callBack) {
        ApiClient.getInstance().apiVerifyCode(view1EmailEdt.getText().toString(), view2CodeEdt.getText().toString(), callBack);
    }

    /**
     * Asks the server to email a forgot_pwd code to the step-1 address; the server msg is shown on
     * success and on failure, and only a code of 0 runs dealSendCode on the get-code link and
     * unlocks verification in step 2.
     */
    public void waitCode(final Activity activity) {

        final Dialog dialog = DialogHelper.showProgress(activity, "", false);
        ApiClient.getInstance().apiSendEmail(view1EmailEdt.getText().toString(), ApiClient.SendEmailType.forgot_pwd, "", new ApiCallBack() {
            @Override
            public void onFinish(String result) {
                dialog.dismiss();
                // An empty reply, or none (a failed request), fails to parse, so the error is only
                // logged and sendEmailSuccess keeps its earlier value.
                try {
                    JSONObject object = new JSONObject(result == null ? "" : result);
                    ToastUtil.show(activity, object.optString("msg"));
                    if (object.optInt("code") == 0) {
                        dealSendCode(view2getCode);
                        sendEmailSuccess = true;
                    } else {
                        // A rejected send locks step 2 again even if an earlier send had
                        // succeeded.
                        sendEmailSuccess = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
