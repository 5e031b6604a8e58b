/*
 * Presents an account-switch screen: an account login button that hands over to AldUserSDK.login,
 * guest and back buttons that close it, a link to PrivacyPolicyActivity, and a button for each
 * third-party SDK that reports it exists. A third-party tap needs the privacy checkbox ticked,
 * asks the SDK for an existing sign-in and otherwise starts the SDK login, keeping the SDK and
 * callback for onActivityResult. A successful SDK result goes to the server through
 * doApiThirdSDKLogin; a successful reply closes the screen, logs the current user out and stores
 * the new login data.
 */
package com.cybenia.user.view.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybenia.api.ApiCallBack;
import com.cybenia.api.ApiClient;
import com.cybenia.common.model.ResultInfo;
import com.cybenia.common.util.Utils;
import com.cybenia.common.util.futils.FLogger;
import com.cybenia.common.util.futils.Logger;
import com.cybenia.common.util.ui.DialogHelper;
import com.cybenia.sdk.AldTempData;
import com.cybenia.sdk.GameSdkImpl;
import com.cybenia.user.AldUserSDK;
import com.cybenia.user.distribute.IAldThird;
import com.cybenia.user.distribute.IResultInfoCallBack;
import com.cybenia.user.distribute.IThirdUser;

import org.json.JSONException;
import org.json.JSONObject;

public class SwitchAccountActivity extends BaseActivity {
    private ImageView backBtn,huaweiIconIv;
    private TextView privacyPolicyTxt;
    private CheckBox checkBox;
    private LinearLayout accountLoginBtn,switchLayout,guestBtn,googleBtn,facebookBtn,huaweiBtn;

    private int RC_SIGN_IN= 9999;
    private int RC_HUAWEI_SIGN_IN=8888;
    /**
     * The SDK and callback of the last third-party login started; both stay null until a login
     * begins, and onActivityResult needs both to forward a result.
     */
    protected IAldThird mCurrentThirdSDK;
    protected IResultInfoCallBack mCurrentCallBack;
    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Utils.ResUtil.getResId(SwitchAccountActivity.this, "layout", "ald_switch_account"));
        // initView must run before onclick, because onclick sets listeners on the views that
        // initView looks up.
        initView();
        onclick();

    }

    /**
     * Makes the button with resource id rid visible and attaches the sign-in flow for thirdUser to
     * it.
     */
    private void doThirdContent(final Activity context, View view, final IThirdUser thirdUser, String rid){

        View thirdBtn =  findViewById(Utils.ResUtil.getResId(context, "id", rid));
        thirdBtn.setVisibility(View.VISIBLE);
        thirdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //阅读隐私协议
                if (!checkBox.isChecked()){
                    // The toast joins two string resources, the please-check prompt and the
                    // privacy policy label, and the click ends there without contacting the SDK.
                    String tips =context.getResources().getString(Utils.ResUtil.getResId(context.getApplicationContext(),"string","lp_pleas_check"))
                            + context.getResources().getString(Utils.ResUtil.getResId(context.getApplicationContext(),"string","lp_privacy_policy"));
                    Utils.ToastUtil.show(context.getApplicationContext(),tips);
                    return;
                }
                //已经登陆
                thirdUser.isLogged(context, new IResultInfoCallBack() {
                    @Override
                    public void onResultReceived(ResultInfo resultInfo) {
                        // A true result means isLogged already returned a signed-in user and the
                        // server login has been started; only otherwise does the SDK login run.
                        if (!loginWithThirdResult(resultInfo)) {
                            IResultInfoCallBack loginCallBack = new IResultInfoCallBack() {
                                @Override
                                public void onResultReceived(ResultInfo resultInfo) {
                                    if (!loginWithThirdResult(resultInfo)) {
                                        Utils.ToastUtil.show(context, resultInfo.msg);
                                    }
                                }
                            };
                            // Stored before login so that an SDK that finishes through an activity
                            // result reaches loginCallBack via onActivityResult.
                            mCurrentThirdSDK = thirdUser;
                            mCurrentCallBack = loginCallBack;
                            thirdUser.login(context, loginCallBack);
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns true whenever code is 0, even if the data JSON fails to parse, so callers treat that
     * result as handled and start no further login. The data carries mode as a number string,
     * open_id and token, which are passed on to doApiThirdSDKLogin.
     */
    private boolean loginWithThirdResult(ResultInfo resultInfo){
        if (resultInfo.code == 0) {
            try {
                JSONObject json = new JSONObject(resultInfo.data);
                String mode = json.optString("mode");
                String personId = json.optString("open_id");
                String token = json.optString("token");
                FLogger.d("登录mode:"+mode +"personId:"+personId);
                doApiThirdSDKLogin(this,Integer.parseInt(mode),personId,token);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }
    private void initView(){
        accountLoginBtn = findViewById(Utils.ResUtil.getResId(this,"id"
                ,"ald_switch_account_account_login"));
        backBtn = findViewById(Utils.ResUtil.getResId(this,"id",
                "ald_switch_account_back"));
        guestBtn = findViewById(Utils.ResUtil.getResId(this, "id", "ald_switch_account_guest_mode"));
        switchLayout = findViewById(Utils.ResUtil.getResId(this, "id", "ald_user_switch_layout"));

        //初始化游客模式文本
        TextView textView = findViewById(Utils.ResUtil.getResId(this, "id", "ald_switch_account_guest_mode_txt"));
        textView.setText(getString(Utils.ResUtil.getResId(this,"string","lp_play")));

        checkBox = findViewById(Utils.ResUtil.getResId(this,"id",
                "ald_switch_account_check"));
        privacyPolicyTxt = findViewById(Utils.ResUtil.getResId(this,"id",
                "ald_switch_account_privacy_policy"));

        //初始化第三方登录设置
        if (AldUserSDK.getInstance().mThirdsSDKManager.googleSDK.exist()) {

            // Each third-party button is shown and wired only when its SDK reports exist();
            // otherwise the button keeps the layout's own visibility.
            doThirdContent(this,googleBtn,AldUserSDK.getInstance().mThirdsSDKManager.googleSDK
                    ,"ald_switch_account_google");
        }
        if (AldUserSDK.getInstance().mThirdsSDKManager.facebookSDK.exist()) {
            doThirdContent(this,facebookBtn, AldUserSDK.getInstance().mThirdsSDKManager.facebookSDK
                    ,"ald_switch_account_facebook");
        }


        if (AldUserSDK.getInstance().mThirdsSDKManager.huaweiSDK.exist()) {
            // The huawei entry also sets its icon drawable before the button is wired.
            huaweiIconIv = findViewById(Utils.ResUtil.getResId(this, "id", "ald_switch_account_336_iv"));
            huaweiIconIv.setImageResource(Utils.ResUtil.getResId(this, "drawable", "ald_336_login"));
            doThirdContent(this,huaweiBtn, AldUserSDK.getInstance().mThirdsSDKManager.huaweiSDK
                    ,"ald_switch_account_336");
        }
    }

    @Override
    public int setOrientation(){
        // Reports the screen orientation held by the GameSdkImpl instance.
        return GameSdkImpl.getInstance().screenOrientation;
    }

    private void onclick(){
        accountLoginBtn.setOnClickListener(view -> {
            // The flag is set before login starts, so it is already true while that login runs;
            // this screen then closes.
            AldTempData.getInstance().isSwitchAccountLogin = true;
            AldUserSDK.getInstance().login(this);
            SwitchAccountActivity.this.finish();
        });

        backBtn.setOnClickListener(view -> {
            finish();
        });

        privacyPolicyTxt.setOnClickListener(view -> {
            Intent intent=new Intent(this,PrivacyPolicyActivity.class);
            SwitchAccountActivity.this.startActivity(intent);
        });

        guestBtn.setOnClickListener(view -> {
            // Guest mode keeps the current account and only closes the screen, the same as back.
            finish();
        });

    }

    private void switchUser(){

        // Logging out through GameSdkImpl drops the old account after a third-party switch
        // succeeds.
        GameSdkImpl.getInstance().logout( this);
    }


    public void  doApiThirdSDKLogin(final Activity context, final int mode, final String openid ,final String token){
        // Shows a progress dialog, sends mode, open id and token to the server, and dismisses the
        // dialog on any reply before reading it.
        final Dialog pDialog = DialogHelper.showProgress(context,"",false);
        ApiClient.getInstance().loginOnThird(mode, openid,token,new ApiCallBack() {
            @Override
            public void onFinish(String responseInfo) {
                pDialog.dismiss();
                try {
                    JSONObject json = new JSONObject(responseInfo);
                    int code = json.optInt("code");
                    if (code != 0) {
                        String msg = json.optString("msg");
                        // The toast is posted with runOnUiThread because onFinish is not assumed
                        // to run on the main thread.
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ToastUtil.show(context,msg);
                            }
                        });
                        return;
                    }
                    // On success the order is: close this screen, set isSwitchThirdAccount so it
                    // is already true when logout runs, log out, then store the decrypted response
                    // with mode through saveDataInDB.
                    SwitchAccountActivity.this.finish();
                    AldTempData.getInstance().isSwitchThirdAccount = true;
                    switchUser();
                    ApiClient.getInstance().saveDataInDB(mode,null,null,ApiClient.getInstance().decryptResponseResult(responseInfo));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both fields are null until a third-party button starts a login, so results arriving
        // before that are logged and dropped.
        if (mCurrentThirdSDK == null || mCurrentCallBack == null) {
            Logger.d("mCurrentThirdSDK == null && mCurrentCallBack == null, please check");
            return;
        }
        mCurrentThirdSDK.onActivityResult(requestCode, resultCode, data, mCurrentCallBack);
    }

}
