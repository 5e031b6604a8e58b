/*
 * Runs the screen where the player binds an email address to the current session using a password
 * and a code sent to that address. onAttach stores the host activity in mContext. onCreateView
 * then inflates the layout, looks up the views with initView and wires them with onclick. All
 * later steps use mContext, so onAttach must run before onCreateView. A successful code request
 * starts a 60-second countdown on the get-code button and locks the email and password fields
 * until it ends. A successful bind replaces this fragment with AccountBindMainFragment. onDestroy
 * cancels any running countdown.
 */
package com.cybenia.user.view.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cybenia.api.ApiCallBack;
import com.cybenia.api.ApiClient;
import com.cybenia.api.ApiClientAccount;
import com.cybenia.common.util.Utils.ResUtil;
import com.cybenia.common.util.Utils.ToastUtil;
import com.cybenia.common.util.ui.DialogHelper;
import com.cybenia.sdk.GameSdkImpl;
import com.cybenia.user.AldUserInitData;
import com.cybenia.user.view.activity.AccountBindActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailBindFragment extends Fragment {
    /**
     * Host activity, cast in onAttach. It is used for dialogs, toasts, resource lookups and
     * fragment replacement. A host that is not an AccountBindActivity makes that cast throw
     * ClassCastException.
     */
    private AccountBindActivity mContext;
    private EditText emailEdtTxt, pwdEdtTxt, emailCodeEdtTxt;
    private Button getCodeBtn, enterBtn;
    private ImageView eyeImgBtn, backBtn;
    /**
     * The running resend countdown, kept so onDestroy can cancel it. It is null until the first
     * successful code request and again after destroy.
     */
    private CountDownTimer countDownTimer;

    /**
     * Shows a non-cancelable progress dialog, then sends the four values exactly as typed. Empty
     * fields are not checked here; the server's answer decides the outcome.
     */
    private void bindEmail(String email,int sessionId, String pwd, String code) {
        final Dialog dialog = DialogHelper.showProgress(mContext, "", false);
        ApiClientAccount.getInstance().bindMail(email,sessionId,pwd,code,new ApiCallBack() {
            @Override
            public void onFinish(String response) {
                // The dialog is dismissed before parsing, so it closes on every answer. A failed
                // request (no response) or a malformed answer shows the network error.
                dialog.dismiss();
                try {
                    JSONObject object = new JSONObject(response == null ? "" : response);
                    // optInt returns 0 when the key is absent, so an object with only "msg" is
                    // handled like code 0.
                    int code = object.optInt("code");
                    // The server message is shown on the UI thread for every parsed answer,
                    // whether it reports success or failure.
                    mContext.runOnUiThread(() -> {
                        ToastUtil.show(mContext, object.optString("msg"));
                    });
                    // Only code 0 leaves this screen. Any other code keeps the entered values in
                    // place for another try.
                    if (code==0){
                        mContext.rePlaceFragment(AccountBindMainFragment.newInstance());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.show(mContext, ResUtil.getResId(mContext, "string", "ald_request_failed"));
                }
            }
        });
    }

    /**
     * Counts 60 seconds in 1-second ticks. At 45999 ms remaining, integer division gives 45, so
     * the button reads the wait string, then 45, then the seconds string.
     */
    private void countDownTimer(Activity activity, Button codeBtn) {
        countDownTimer = new CountDownTimer(1000 * 60, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (codeBtn != null) {
                    // The button is made unclickable on every tick, so it cannot be pressed again
                    // during the countdown.
                    codeBtn.setClickable(false);
                    codeBtn.setText(activity.getResources().getString(ResUtil.getResId(GameSdkImpl.getInstance().mApplicationContext,"string","ald_wait")) + millisUntilFinished / 1000 + activity.getResources().getString(ResUtil.getResId(GameSdkImpl.getInstance().mApplicationContext,"string","ald_time_s")));
                }
            }

            @Override
            public void onFinish() {
                if (codeBtn != null) {
                    codeBtn.setText(activity.getResources().getString(ResUtil.getResId(GameSdkImpl.getInstance().mApplicationContext,"string","ald_get_code")));
                    codeBtn.setClickable(true);
                }
                // Unlocks the email and password fields that sendEmailCode locked when the code
                // was sent.
                setEnable(true, pwdEdtTxt, emailEdtTxt);
                if (countDownTimer != null)
                    countDownTimer.cancel();
            }
        }.start();
    }

    /**
     * Finds each view by resource name through ResUtil. A name missing from the layout leaves that
     * field null, and onclick then fails when it sets a listener on it.
     */
    private void initView(View view, Activity activity) {
        eyeImgBtn=view.findViewById(ResUtil.getResId(activity,"id","ald_email_bind_eye"));
        backBtn=view.findViewById(ResUtil.getResId(activity,"id","ald_email_back"));
        emailEdtTxt=view.findViewById(ResUtil.getResId(activity,"id","ald_email_email"));
        pwdEdtTxt=view.findViewById(ResUtil.getResId(activity,"id","ald_email_pwd"));
        emailCodeEdtTxt=view.findViewById(ResUtil.getResId(activity,"id","ald_email_code"));
        getCodeBtn=view.findViewById(ResUtil.getResId(activity,"id","ald_email_getcode"));
        enterBtn=view.findViewById(ResUtil.getResId(activity,"id","ald_email_enter"));
    }

    /**
     * Creates the fragment with an empty arguments bundle.
     */
    public static EmailBindFragment newInstance(){
        EmailBindFragment fragment = new EmailBindFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Must run after initView, because every listener here uses the view fields that initView
     * fills.
     */
    private void onclick(Activity activity) {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mContext.rePlaceFragment(AccountBindMainFragment.newInstance());
            }
        });

        getCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only emptiness is checked, not the address format. The session id is sent as a
                // string for this request, while bindEmail takes it as an int.
                if (!TextUtils.isEmpty(emailEdtTxt.getText().toString())) {
                    sendEmailCode(emailEdtTxt.getText().toString(), String.valueOf(AldUserInitData.getInstance().mSession.sessionId));
                } else {
                    ToastUtil.show(activity.getResources().getString(ResUtil.getResId(GameSdkImpl.getInstance().mApplicationContext,"string","ald_email_cant_be_empty")));
                }
            }
        });
        // Starts with the password masked, which the eye toggle below treats as its hidden state.
        pwdEdtTxt.setTransformationMethod(PasswordTransformationMethod.getInstance());
        eyeImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current state is read from the input type by exact equality. Any other type
                // counts as hidden, so the first tap always reveals the password.
                if (pwdEdtTxt.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                    eyeImgBtn.setImageDrawable(activity.getDrawable(ResUtil.getResId(activity,"drawable","lp_register_close_eye")));
                    pwdEdtTxt.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    pwdEdtTxt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    eyeImgBtn.setImageDrawable(activity.getDrawable(ResUtil.getResId(activity,"drawable","lp_open_eye")));
                    pwdEdtTxt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    pwdEdtTxt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
            }
        });

        enterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The session id is read at tap time from AldUserInitData, not captured when the
                // view was built.
                bindEmail(emailEdtTxt.getText().toString(), AldUserInitData.getInstance().mSession.sessionId,pwdEdtTxt.getText().toString(),emailCodeEdtTxt.getText().toString());
            }
        });
    }

    /**
     * On code 0 this starts the countdown and locks the email and password fields. Any other code
     * only shows the server message and leaves the button usable.
     */
    private void sendEmailCode(String email, String sessionId) {
        final Dialog dialog = DialogHelper.showProgress(mContext, "", false);
        ApiClient.getInstance().apiSendEmail(email, ApiClient.SendEmailType.bind_mail, sessionId, new ApiCallBack() {
            @Override
            public void onFinish(String response) {
                dialog.dismiss();
                try {
                    JSONObject object = new JSONObject(response == null ? "" : response);
                    if (object.optInt("code") != 0) {
                        ToastUtil.show(mContext, object.optString("msg"));
                    } else {
                        countDownTimer(mContext, getCodeBtn);
                        setEnable(false, pwdEdtTxt, emailEdtTxt);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.show(mContext, ResUtil.getResId(mContext, "string", "ald_request_failed"));
                }
            }
        });
    }

    /**
     * Toggles focusability, in touch mode too, not enabled state. Null views are skipped.
     */
    private void setEnable(boolean enabled, View... views) {
        for (View v : views) {
            if (v != null) {
                v.setFocusable(enabled);
                v.setFocusableInTouchMode(enabled);
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The activity comes from getActivity() rather than the context argument, cast to
        // AccountBindActivity.
        mContext = (AccountBindActivity) getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is found by name with mContext, which onAttach has already set by this point.
        View view=inflater.inflate(ResUtil.getResId(mContext,"layout","ald_bind_email"),container,false);
        initView(view,mContext);
        onclick(mContext);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending ticks from writing to the button after the fragment is gone.
        // Setting the field to null prevents a second cancel.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
