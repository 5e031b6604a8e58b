/*
 * Drives the account-deletion screen: an email field, a code field, a get-code button, a confirm
 * button and a back button inside the inflated "ald_delete_account" layout. Get-code checks the
 * field, sends the email request, and on success locks the button and the email field while a
 * 60-second countdown runs. Confirm runs a check request, then shows a confirmation dialog whose
 * action sends the real delete request. On success the countdown is reset, the field is cleared
 * and the click is forwarded to the screen listener. The timer field is shared by these paths, and
 * onDestroy must be called when the screen goes away so the timer stops.
 */
package com.cybenia.user.view.ui.loginview;

import android.app.Activity;
import android.app.Dialog;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybenia.api.ApiCallBack;
import com.cybenia.api.ApiClient;
import com.cybenia.common.util.Utils;
import com.cybenia.common.util.ui.DialogHelper;
import com.cybenia.sdk.GameSdkImpl;
import com.cybenia.user.view.ui.dialog.TipsDialog;
import com.cybenia.user.view.activity.LoginActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteUserView extends BaseStackView {
    /**
     * Screen-level listener. It is bound to the back button and is also called after a deletion
     * succeeds.
     */
    private View.OnClickListener onClickListener;
    private EditText userNameEt;
    private EditText codeEt;
    private Button enterDeleteBt;
    private ImageView backBt;
    private TextView getEmailCode;
    /**
     * Shared by the send-code success path, the countdown's own onFinish, the delete success path
     * and onDestroy. It is null before the first code is sent and after onDestroy.
     */
    private CountDownTimer countDownTimer;


    public DeleteUserView(Activity activity, View.OnClickListener listener) {
        // The base constructor must run first, because initView reads every widget from
        // contentView. The listener is stored before initView, which binds it to the back button.
        super(activity, "ald_delete_account");
        this.onClickListener = listener;
        initView(activity);
    }

    /**
     * Each call builds and starts a new timer and overwrites the field. It is reached only after a
     * successful send, which leaves the button unclickable until the countdown finishes.
     */
    private void countDownTimer(final Activity activity){
        // 60 s in total, ticking every second. The shown seconds are millisUntilFinished / 1000,
        // truncated, so 59500 ms displays 59.
        countDownTimer = new CountDownTimer(60*1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (getEmailCode != null) {
                    // The text is the "ald_wait" string, then the whole seconds, then the
                    // "ald_time_s" string.
                    String waitText = activity.getResources().getString(Utils.ResUtil.getResId(GameSdkImpl.getInstance().mApplicationContext,"string", "ald_wait")) + String.valueOf(millisUntilFinished / 1000) + activity.getResources().getString(Utils.ResUtil.getResId(GameSdkImpl.getInstance().mApplicationContext, "string", "ald_time_s"));
                    getEmailCode.setText(waitText);
                }

            }

            @Override
            public void onFinish() {
                // Undoes the locks set when the code was sent: the button takes clicks again and
                // the email field accepts input again.
                if (getEmailCode != null) {
                    getEmailCode.setText(activity.getResources().getString(Utils.ResUtil.getResId(GameSdkImpl.getInstance().mApplicationContext,"string", "ald_get_code")));
                    getEmailCode.setClickable(true);
                }
                if (userNameEt!=null){
                    userNameEt.setEnabled(true);
                }
                // This cancel matters when onFinish is called directly, as the delete success path
                // does. It stops the ticks that are still pending, which would otherwise overwrite
                // the restored button text.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
            }
        };

        countDownTimer.start();
    }

    /**
     * Deletion takes two requests with the same email and code. The first only checks them, and
     * the second, sent from the confirmation dialog, deletes the account. The progress dialog
     * covers only the check request.
     */
    private void deleteUserCheck(final Activity activity,final String email, final String emailCode) {
        Dialog progressDialog = DialogHelper.showProgress(activity, "", false);
        ApiClient.getInstance().apiDeleteUserCheck(email, emailCode, new ApiCallBack() {
            @Override
            public void onFinish(String result) {
                progressDialog.dismiss();
                try {
                    // A failed request (null) reads as a malformed answer, which the catch below tells.
                    JSONObject jsonObject = new JSONObject(result == null ? "" : result);
                    // optInt gives 0 when "code" is missing, so a response without it counts as
                    // success. Any non-zero code shows the server's "msg" in a toast if it is
                    // present and non-empty, and then stops.
                    int code = jsonObject.optInt("code");
                    if (code != 0) {
                        String message = "";
                        if (!jsonObject.isNull("msg")) {
                            message = jsonObject.optString("msg");
                        }
                        if (!message.equals("")) {
                            Utils.ToastUtil.show(activity, message);
                        }
                        return;
                    }
                    // The decrypted response must parse as a JSON object. If it doesn't, the catch
                    // shows the request-failed toast and no dialog appears.
                    JSONObject dataJson = new JSONObject(ApiClient.getInstance().decryptResponseResult(result));
                    final TipsDialog tipsDialog = new TipsDialog(activity, false, true);
                    //弹窗提示
                    tipsDialog.setCancelText(activity.getResources().getString(Utils.ResUtil.getResId(GameSdkImpl.getInstance().mApplicationContext, "string", "ald_cancel")));
                    tipsDialog.setActionText(activity.getResources().getString(Utils.ResUtil.getResId(GameSdkImpl.getInstance().mApplicationContext, "string", "ald_enter")));
                    tipsDialog.setActionTag(LoginActivity.OPERATE_JUMP_ACCOUNT_LOGIN);
                    tipsDialog.setOnActionClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Sends the same email and code again, this time for the actual
                            // deletion.
                            ApiClient.getInstance().apiDeleteUser(email, emailCode, new ApiCallBack() {
                                @Override
                                public void onFinish(String result) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(result == null ? "" : result);
                                        int code = jsonObject.optInt("code");
                                        // On failure the dialog stays open, so the user can press
                                        // the action again or cancel.
                                        if (code != 0) {
                                            String message = "";
                                            if (!jsonObject.isNull("msg")) {
                                                message = jsonObject.optString("msg");
                                            }
                                            if (!message.equals("")) {
                                                Utils.ToastUtil.show(activity, message);
                                            }
                                        } else {
                                            tipsDialog.dismiss();
                                            String msg = activity.getResources().getString(Utils.ResUtil.getResId(GameSdkImpl.getInstance().mApplicationContext, "string", "ald_account_delete_success"));
                                            Utils.ToastUtil.show(activity, msg);
                                            //清掉计时器
                                            if (countDownTimer != null) {
                                                // Calling onFinish directly restores the code button
                                                // and the email field and cancels the running
                                                // countdown at once.
                                                countDownTimer.onFinish();
                                            }
                                            //清空数据
                                            userNameEt.setText("");
                                            // Passes the dialog's action view to the screen
                                            // listener. The dialog's action tag was set to the
                                            // same value the back button carries.
                                            onClickListener.onClick(v);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Utils.ToastUtil.show(activity, activity.getResources().getString(Utils.ResUtil.getResId(GameSdkImpl.getInstance().mApplicationContext, "string", "ald_request_failed")));
                                    }

                                }
                            });
                        }
                    });

                    //提示内容
                    String contentText = "<font color='#F44336' size='12'>  " + activity.getResources().getString(Utils.ResUtil.getResId(GameSdkImpl.getInstance().mApplicationContext, "string", "ald_delete_user_tips")) + "</font>";
                    tipsDialog.setContentText(contentText);

                    //弹窗标题
                    String titleText = "<b><font color='#000000' size='12'>" + activity.getResources().getString(Utils.ResUtil.getResId(GameSdkImpl.getInstance().mApplicationContext, "string", "ald_delete_account")) + "</font></b>";
                    tipsDialog.setTitleText(titleText);
                    tipsDialog.show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Utils.ToastUtil.show(activity, activity.getResources().getString(Utils.ResUtil.getResId(GameSdkImpl.getInstance().mApplicationContext, "string", "ald_request_failed")));
                }
            }
        });
    }

    /**
     * Only checks for an '@', so "a@" passes.
     */
    private boolean isEmail(String strEmail) {
        return strEmail.contains("@");
    }


    private void initView(final Activity activity) {

        getEmailCode = contentView.findViewById(Utils.ResUtil.getResId(activity.getApplicationContext(), "id", "ald_getemail_code"));
        userNameEt = contentView.findViewById(Utils.ResUtil.getResId(activity.getApplicationContext(), "id", "ald_account_delete"));
        codeEt = contentView.findViewById(Utils.ResUtil.getResId(activity.getApplicationContext(),"id","ald_account_delete_code"));
        enterDeleteBt = contentView.findViewById(Utils.ResUtil.getResId(activity.getApplicationContext(), "id", "ald_account_delete_button"));
        backBt = contentView.findViewById(Utils.ResUtil.getResId(activity.getApplicationContext(), "id", "ald_back"));

        //返回
        backBt.setTag(LoginActivity.OPERATE_JUMP_ACCOUNT_LOGIN);
        backBt.setOnClickListener(onClickListener);

        //输入完成
        enterDeleteBt.setOnClickListener(bt -> {
            String userName = userNameEt.getText().toString();
            String code = codeEt.getText().toString();
            deleteUserCheck(activity,userName,code);
        });

        //获取验证码
        getEmailCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The progress dialog appears before any check, so each early exit below has to
                // dismiss it.
                final Dialog progressDialog = DialogHelper.showProgress(activity, "", false);
                String key = userNameEt.getText().toString();
                // getText().toString() is never null, so this is true only when the field is
                // empty.
                if (TextUtils.isEmpty(key) && key.equals("")) {
                    progressDialog.dismiss();
                    Utils.ToastUtil.show(activity, activity.getResources().getString(Utils.ResUtil.getResId(GameSdkImpl.getInstance().mApplicationContext, "string", "ald_email_cant_be_empty")));
                } else {
                    // An address without '@' is dropped with no message to the user.
                    if (!isEmail(key)) {
                        progressDialog.dismiss();
                        return;
                    }
                    ApiClient.getInstance().apiSendEmail(key, ApiClient.SendEmailType.delete_account, null, new ApiCallBack() {
                        @Override
                        public void onFinish(String result) {
                            progressDialog.dismiss();
                            try {
                                JSONObject jsonObject = new JSONObject(result == null ? "" : result);
                                int code = jsonObject.optInt("code");
                                if (code != 0) {
                                    String msg = "";
                                    if (!jsonObject.isNull("msg")) {
                                        msg = jsonObject.optString("msg");
                                    }
                                    if (!msg.equals("")) {
                                        Utils.ToastUtil.show(activity, msg);
                                    }
                                    return;
                                }

                                //验证码已发送，禁止重复获取
                                getEmailCode.setClickable(false);
                                //禁止输入
                                userNameEt.setEnabled(false);

                                //toast responsemsg
                                String msg = "";
                                if (!jsonObject.isNull("msg")) {
                                    msg = jsonObject.optString("msg");
                                }
                                // Unlike the error path, this toast is shown even when "msg" is
                                // absent, in which case it shows an empty string.
                                Utils.ToastUtil.show(activity, msg);

                                // Started only after a successful send, so the 60-second lock
                                // follows an accepted send request.
                                countDownTimer(activity);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Utils.ToastUtil.show(activity, activity.getResources().getString(Utils.ResUtil.getResId(GameSdkImpl.getInstance().mApplicationContext, "string", "ald_request_failed")));
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Stops the pending ticks so they no longer touch the views of a closed screen. Setting the
     * field to null also means a later delete success skips the timer reset.
     */
    public void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

}
