/*
 * Lets the signed-in session link its account to Google, Facebook, huaweiSDK or email, and shows
 * which links already exist. Building the view first asks the server for the session's linked
 * types, then appends a suffix to each linked type's label and disables its button. Each
 * third-party button appears only when that SDK reports exist(). A click is refused until the
 * policy checkbox is ticked; it then either reuses an existing SDK login or starts a new one.
 * Results that arrive later through onActivityResult go to the SDK and callback stored in
 * mCurrentThirdSDK and mCurrentCallBack. A successful login sends mode, open_id and token to the
 * bind API, and a successful bind reloads the linked types.
 */
package com.cybenia.user.view.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybenia.api.ApiCallBack;
import com.cybenia.api.ApiClient;
import com.cybenia.common.model.LoginMode;
import com.cybenia.common.model.ResultInfo;
import com.cybenia.common.util.Utils;
import com.cybenia.common.util.futils.FLogger;
import com.cybenia.common.util.ui.DialogHelper;
import com.cybenia.user.AldUserInitData;
import com.cybenia.user.AldUserSDK;
import com.cybenia.user.distribute.IResultInfoCallBack;
import com.cybenia.user.distribute.IThirdUser;
import com.cybenia.user.view.activity.AccountBindActivity;
import com.cybenia.user.view.activity.PrivacyPolicyActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AccountBindMainFragment extends Fragment {
    /**
     * Set in onAttach from getActivity, so the host must be an AccountBindActivity or the cast
     * throws ClassCastException.
     */
    private AccountBindActivity mContext;
    private LinearLayout googleBt, emailBt, facebookBt, huaweiBt, guestBt, bindLayout;
    private CheckBox checkbox;
    private TextView privacyPolicyTxt, googleTxt, emailTxt, facebookTxt, huaweiTxt;
    private ImageView huaweiIconIv;

    /**
     * Stays null until a third-party login is started. onActivityResult only forwards results when
     * both this and mCurrentCallBack are set.
     */
    protected IThirdUser mCurrentThirdSDK;

    protected IResultInfoCallBack mCurrentCallBack;


    /**
     * Attaches an empty argument bundle; no values are passed in.
     */
    public static AccountBindMainFragment newInstance() {
        AccountBindMainFragment fragment = new AccountBindMainFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    public AccountBindMainFragment() {
        // Required empty public constructor
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = (AccountBindActivity) this.getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(Utils.ResUtil.getResId(mContext, "layout", "ald_bind_account"), null, false);
        // initView must run before onclick, because onclick sets listeners on emailBt, guestBt and
        // privacyPolicyTxt, which initView assigns.
        initView(view, mContext);
        onclick(mContext);
        return view;
    }

    private void initView(View view, Context context) {
        privacyPolicyTxt = view.findViewById(Utils.ResUtil.getResId(context, "id", "ald_user_bind_privacy_policy"));
        checkbox = view.findViewById(Utils.ResUtil.getResId(context, "id", "ald_user_bind_check"));
        googleTxt = view.findViewById(Utils.ResUtil.getResId(context, "id", "ald_user_google_bind_txt"));
        emailTxt = view.findViewById(Utils.ResUtil.getResId(context, "id", "ald_user_email_bind_txt"));
        facebookTxt = view.findViewById(Utils.ResUtil.getResId(context, "id", "ald_user_facebook_bind_txt"));
        huaweiTxt = view.findViewById(Utils.ResUtil.getResId(context, "id", "ald_user_336_bind_txt"));

        emailBt = view.findViewById(Utils.ResUtil.getResId(context, "id", "ald_user_email_bind"));
        googleBt = view.findViewById(Utils.ResUtil.getResId(context, "id", "ald_user_google_bind"));
        facebookBt = view.findViewById(Utils.ResUtil.getResId(context, "id", "ald_user_facebook_bind"));
        guestBt = view.findViewById(Utils.ResUtil.getResId(context, "id", "ald_user_bind_guest_mode"));
        bindLayout = view.findViewById(Utils.ResUtil.getResId(context, "id", "ald_user_bind_layout"));
        // The bind-info request runs asynchronously behind a non-cancelable progress dialog. The
        // labels and buttons change only when its response arrives.
        getBindsInfo(mContext, String.valueOf(AldUserInitData.getInstance().mSession.sessionId));
        if (AldUserSDK.getInstance().mThirdsSDKManager.googleSDK.exist()) {
            doThirdBind(view, context, googleBt, AldUserSDK.getInstance().mThirdsSDKManager.googleSDK, "ald_user_google_bind");
        }
        if (AldUserSDK.getInstance().mThirdsSDKManager.facebookSDK.exist()) {
            doThirdBind(view, context, facebookBt, AldUserSDK.getInstance().mThirdsSDKManager.facebookSDK, "ald_user_facebook_bind");
        }
        // Unlike the other two, this branch also finds the icon view and sets its drawable before
        // wiring the button.
        if (AldUserSDK.getInstance().mThirdsSDKManager.huaweiSDK.exist()) {
            huaweiIconIv = view.findViewById(Utils.ResUtil.getResId(context, "id", "ald_user_336_bind_iv"));
            huaweiIconIv.setImageResource(Utils.ResUtil.getResId(context, "drawable", "ald_336_login"));
            doThirdBind(view, context, huaweiBt, AldUserSDK.getInstance().mThirdsSDKManager.huaweiSDK, "ald_user_336_bind");
        }

    }

    private int RC_SIGN_IN = 9995349;

    /**
     * A nonzero code in the raw response shows its msg as a toast and changes nothing. Otherwise
     * the decrypted result's bind_arr is read. For example, bind_arr ["2","4"] disables the email
     * and Facebook buttons and appends a suffix to each label. The Google entry is matched against
     * the value from LoginMode.
     */
    private void getBindsInfo(Activity context, String auid) {
        Dialog dialog = DialogHelper.showProgress(context, "", false);
        ApiClient.getInstance().bindsInfo(auid, new ApiCallBack() {
            @Override
            public void onFinish(String response) {
                dialog.dismiss();
                try {
                    // A null response becomes an empty string, which makes the JSONObject
                    // constructor throw JSONException. The exception is caught, so only the
                    // progress dialog closes.
                    JSONObject json = new JSONObject(response == null ? "" : response);
                    int code = json.optInt("code");
                    if (code != 0) {
                        context.runOnUiThread(() -> Utils.ToastUtil.show(context, json.optString("msg")));
                        return;
                    }
                    // The code is checked on the raw response, but bind_arr comes only from the
                    // decrypted result.
                    JSONObject decrypted = new JSONObject(ApiClient.getInstance().decryptResponseResult(response));
                    JSONArray array = decrypted.getJSONArray("bind_arr");
                    List<String> bindTypes = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        // optString turns a numeric entry such as 4 into "4", so the later
                        // contains checks match both numbers and strings.
                        bindTypes.add(array.optString(i));
                    }
                    // Matches whole entries of the array; each linked type appends its suffix to the
                    // label and disables the button.
                    if (bindTypes.contains(String.valueOf(LoginMode.getInstance().google))) {//google登录
                        googleTxt.setText(googleTxt.getText() + "（" + getString(Utils.ResUtil.getResId(context, "string", "lp_bind_google"))+"）");
                        googleBt.setEnabled(false);
                    }
                    if (bindTypes.contains(String.valueOf(4))) {//facebook登录
                        facebookBt.setEnabled(false);
                        facebookTxt.setText(facebookTxt.getText() + "（" + getString(Utils.ResUtil.getResId(context, "string", "lp_bind_facebook")) + "）");
                    }
                    if (bindTypes.contains(String.valueOf(2))) {//邮箱
                        emailBt.setEnabled(false);
                        emailTxt.setText(emailTxt.getText() + "（" + getString(Utils.ResUtil.getResId(context, "string", "lp_bind")) + "）");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Looks up the button by sdkBtId, makes it visible and sets its click handler.
     */
    private void doThirdBind(View view, Context context, View button, IThirdUser thirdSDK, String sdkBtId) {
        View thirdBtn = view.findViewById(Utils.ResUtil.getResId(context, "id", sdkBtId));
        thirdBtn.setVisibility(View.VISIBLE);
        thirdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Applies the same policy-checkbox gate as the email button, showing the two
                // strings joined in a toast.
                if (!checkbox.isChecked()) {
                    String pleaseCheckTip = context.getResources().getString(Utils.ResUtil.getResId(context.getApplicationContext(), "string", "lp_pleas_check")) + context.getResources().getString(Utils.ResUtil.getResId(context.getApplicationContext(), "string", "lp_privacy_policy"));
                    Utils.ToastUtil.show(context.getApplicationContext(), pleaseCheckTip);
                    return;
                }
                // Tries an existing SDK login first. A result with code 0 binds at once, and any
                // other code starts a fresh login.
                thirdSDK.isLogged(mContext, new IResultInfoCallBack() {

                    @Override
                    public void onResultReceived(ResultInfo result) {
                        if (!thirdLoginBind(result)) {
                            // Stored so onActivityResult can hand the login result to this SDK
                            // and callback.
                            mCurrentThirdSDK = thirdSDK;
                            mCurrentCallBack = new IResultInfoCallBack() {
                                @Override
                                public void onResultReceived(ResultInfo result) {
                                    if (!thirdLoginBind(result)) {
                                        Utils.ToastUtil.show(mContext, result.msg);
                                    }
                                }
                            };
                            // The login result comes back in mCurrentCallBack, directly or after
                            // onActivityResult forwards it. A failure there shows the SDK's
                            // message.
                            thirdSDK.login(mContext, mCurrentCallBack);
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns true whenever code is 0, even if the data fails to parse. In that case neither a new
     * login nor a failure toast follows. For example, data {"mode":"4","open_id":"a","token":"t"}
     * calls bindThirdAccount(4, "a", "t").
     */
    private boolean thirdLoginBind(ResultInfo result) {
        if (result.code == 0) {
            try {
                JSONObject json = new JSONObject(result.data);
                String mode = json.optString("mode");
                String personId = json.optString("open_id");
                String token = json.optString("token");
                FLogger.d("登录mode:" + mode + "personId:" + personId);
                bindThirdAccount(Integer.parseInt(mode), personId, token);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    // 第三方SDK登录
    private void bindThirdAccount(int mode, String personId, String token) {
        // Sends the session id together with the login's mode, open_id and token under a
        // non-cancelable progress dialog.
        Dialog dialog = DialogHelper.showProgress(mContext, "", false);
        ApiClient.getInstance().bindAccount(String.valueOf(AldUserInitData.getInstance().mSession.sessionId), mode,
                personId, token, new ApiCallBack() {
                    @Override
                    public void onFinish(String response) {
                        dialog.dismiss();
                        try {
                            JSONObject json = new JSONObject(response == null ? "" : response);
                            int code = json.optInt("code");
                            // The server's msg is toasted whatever the code, so both success and
                            // failure text reach the user.
                            mContext.runOnUiThread(() -> Utils.ToastUtil.show(mContext, json.optString("msg")));
                            if (code == 0) {// 绑定成功后重新获取绑定信息
                                getBindsInfo(mContext, String.valueOf(AldUserInitData.getInstance().mSession.sessionId));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Email linking uses the same checkbox gate and then swaps in EmailBindFragment through the
     * host activity instead of calling an SDK.
     */
    private void onclick(Activity context) {
        emailBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!checkbox.isChecked()) {
                    String pleaseCheckTip = context.getResources().getString(Utils.ResUtil.getResId(context.getApplicationContext(), "string", "lp_pleas_check")) + context.getResources().getString(Utils.ResUtil.getResId(context.getApplicationContext(), "string", "lp_privacy_policy"));
                    Utils.ToastUtil.show(context.getApplicationContext(), pleaseCheckTip);
                    return;
                }
                mContext.rePlaceFragment(EmailBindFragment.newInstance());
            }
        });
        // Guest mode closes the host activity without linking anything.
        guestBt.setOnClickListener(v -> mContext.finish());
        privacyPolicyTxt.setOnClickListener(v -> {
            Intent intent = new Intent(context, PrivacyPolicyActivity.class);
            startActivity(intent);
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every request code is forwarded unfiltered, but only after a third-party login has been
        // started from this fragment.
        if (mCurrentThirdSDK != null && mCurrentCallBack != null) {
            mCurrentThirdSDK.onActivityResult(requestCode, resultCode, data, mCurrentCallBack);
        }
    }

}
