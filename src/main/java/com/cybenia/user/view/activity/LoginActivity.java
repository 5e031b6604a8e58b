/*
 * Runs the SDK login flow in one activity whose content is a single FrameLayout that swaps between
 * stack views, each created on first use and reused after that. On creation it builds the
 * container and a shared result listener, then picks the first screen. An intent "type" extra
 * decides it when present. Otherwise the stored session decides: third-party logins ask the
 * third-party manager whether the user is still logged in, and other sessions choose between the
 * auto-login and main screens. Child views report taps back through onClick, where the view's
 * integer tag either switches screens or triggers an action on a view that already exists. Success
 * finishes the activity; failure, except for login type 1, returns to the main login screen.
 */
package com.cybenia.user.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cybenia.common.callback.ObjCallBack;
import com.cybenia.common.model.InitResultInfo;
import com.cybenia.common.model.LoginMode;
import com.cybenia.common.model.ResultInfo;
import com.cybenia.common.util.Utils;
import com.cybenia.common.util.encoder.StrUtil;
import com.cybenia.common.util.futils.FLogger;
import com.cybenia.common.util.futils.Logger;
import com.cybenia.sdk.GameSdkImpl;
import com.cybenia.user.AldUserInitData;
import com.cybenia.user.AldUserSDK;
import com.cybenia.user.Session;
import com.cybenia.user.distribute.IResultInfoCallBack;
import com.cybenia.user.view.ui.dialog.BaseHintDialog;
import com.cybenia.user.view.ui.loginview.AccountLoginView;
import com.cybenia.user.view.ui.loginview.AccountRealNameRegisterView;
import com.cybenia.user.view.ui.loginview.AccountRegisterView;
import com.cybenia.user.view.ui.loginview.AutoLoginView;
import com.cybenia.user.view.ui.loginview.BaseStackView;
import com.cybenia.user.view.ui.loginview.ForgetPasswordView;
import com.cybenia.user.view.ui.loginview.LoginMainView;
import com.cybenia.user.view.ui.loginview.PhoneLoginView;
import com.cybenia.user.view.ui.loginview.PhoneRealNameRegisterView;
import com.cybenia.user.view.ui.loginview.PhoneRegisterView;

/**
 * The integer constants below are the tags child views set on their clickable views; onClick
 * switches on them, and a tag with no matching case falls to the default branch and does nothing.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    //删除账号
    public static final int OPERATE_ACCOUNT_DELETE = 66;
    //切换账号
    public static final int OPERATE_SWITCH_ACCOUNT = 1;
    //跳转手机登录
    public static final int OPERATE_JUMP_PHONE_LOGIN = 2;
    //选中账号
    public static final int OPERATE_SELECT_ACCOUNT = 3;
    //跳转忘记密码
    public static final int OPERATE_JUMP_FORGET_PASSWORD = 4;

    //账号登录
    public static final int OPERATE_ACCOUNT_LOGIN = 5;
    //跳转账号注册
    public static final int OPERATE_JUMP_ACCOUNT_REGISTER = 6;
    //帮助
    public static final int OPERATE_HELP = 7;
    //跳转手机注册
    public static final int OPERATE_JUMP_PHONE_REGISTER = 8;
    //声明（注册协议）
    public static final int OPERATE_DECLARE_REGISTER_AGREEMENT = 9;
    /**
     * 账号注册
     */
    public static final int OPERATE_ACCOUNT_REGISTER = 10;

    /**
     * Shares a case in onClick with OPERATE_ACCOUNT_LOGIN, and both only show the account login
     * view.
     */
    public static final int OPERATE_JUMP_ACCOUNT_LOGIN = 11;
    //获取验证码
    public static final int OPERATE_GET_CODE = 12;
    //手机号登录
    public static final int OPERATE_PHONE_LOGIN = 13;
    //手机号注册
    public static final int OPERATE_PHONE_REGISTER = 14;
    //跳转实名账号
    public static final int OPERATE_JUMP_ACCOUNT_REAL_NAME_REGISTER = 15;
    //跳转实名手机
    public static final int OPERATE_JUMP_PHONE_REAL_NAME_REGISTER = 16;
    //实名账号注册
    public static final int OPERATE_ACCOUNT_REAL_NAME_REGISTER = 17;
    //实名手机注册
    public static final int OPERATE_PHONE_REAL_NAME_REGISTER = 18;
    //跳转实名注册
    public static final int OPERATE_JUMP_REAL_NAME_ADD_REGISTER = 19;
    //跳转实名登录
    public static final int OPERATE_JUMP_REAL_NAME_ADD_LOGIN = 20;
    //点击实名制
    public static final int OPERATE_REAL_NAME_ADD = 21;
    //显示登录公告
    public static final int OPERATE_SHOW_LOGIN_NOTICE = 22;
    //跳转实名
    public static final int OPERATE_SHOW_LOGIN_REAL_NAME = 23;

    //跳转微信登陆
    public static final int OPERATE_SHOW_LOGIN_WX = 24;
    /**
     * 找回密码更新密码
     */
    public static final int OPERATE_FORGET_PASSWORD_UPDATE = 25;

    public final static int OPERATE_JUMP_ACCOUNT_REGISTER_FROM_LOGINPWD = 61;

    /**
     * Handled in onClick by showing the main login view, the same thing showLoginMainView does.
     */
    public static final int OPERATE_LOGIN_MAIN = 105;
    /**
     * Handled in onClick by opening the secret URL from the init result in WebviewPageActivity.
     */
    public static final int OPERATE_DECLARE_REGISTER_SECRET = 91;


    /**
     * Constant names must match the "type" intent extra exactly, because initLoginView converts it
     * with valueOf, which throws IllegalArgumentException for any other string.
     */
    public enum LoginViewEnum {
        MAIN_LOGIN_VIEW,//主登录界面
        ACCOUNT_LOGIN_VIEW,//登录界面
        AUTO_LOGIN_VIEW,//自动登录界面
    }


    /**
     * Created in initView and passed to setContentView again on every replaceView call, so it must
     * exist before any screen is shown.
     */
    private FrameLayout containerView;//界面容器

    /**
     * Last view handed to replaceView; onBackPressed compares it with autoLoginView.
     */
    private BaseStackView currentView;//当前节点

    /**
     * Given to the account login, auto-login, main and account register views when they are
     * constructed, so it must be set before any of them is created.
     */
    private LoginResultListener loginResultListener;

    private ForgetPasswordView forgetPasswordView;

    private LoginMainView loginMainView;

    private PhoneLoginView phoneLoginView;//手机登录界面

    private AccountLoginView accountLoginView;//账号登录界面

    private AutoLoginView autoLoginView;//自动登录界面

    private AccountRegisterView accountRegisterView;//账号注册界面

    private PhoneRegisterView phoneRegisterView;//手机注册界面

    private AccountRealNameRegisterView accountRealNameRegisterView;//账号实名注册

    private PhoneRealNameRegisterView phoneRealNameRegisterView;//手机号实名注册

    /**
     * A plain BaseStackView that only hosts the login notice; replaceView gives the container a
     * transparent background when it is shown.
     */
    private BaseStackView emptyView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Hides the status bar and lets the layout extend underneath it.
        getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // Order matters: replaceView needs containerView, and initLoginView creates views that
        // capture loginResultListener, so a listener set up later would reach them as null.
        initView();
        initEvent();
        initLoginView();
    }


    /**
     * 初始化界面
     */
    private void initView() {
        containerView = new FrameLayout(this);
    }

    /**
     * 初始化事件
     */
    private void initEvent() {
        loginResultListener = new LoginResultListener() {
            @Override
            public void failure(int loginType) {
                Logger.d("LoginActivity.class--onCreate()--loginResultListener: failure " + loginType);
                // A failure with login type 1 leaves the current screen in place; any other type
                // sends the user back to the main login screen.
                if (loginType != 1) {
                    showLoginMainView();
                }
            }

            @Override
            public void success() {
                // finish is posted with runOnUiThread so it runs on the main thread whatever
                // thread calls success.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.d("LoginActivity.class--onCreate()--loginResultListener: success");
                        finish();
                    }
                });
            }

        };

    }

    /**
     * 初始化登录界面
     */
    private void initLoginView() {
        // Runs before mSession is read below.
        AldUserInitData.getInstance().autoLoadUser(this);
        // A valid "type" extra overrides the session-based choice, and each of the three cases
        // returns early.
        if (getIntent() != null && getIntent().getStringExtra("type") != null) {//根据标记显示对应界面
            String loginViewType = getIntent().getStringExtra("type");
            LoginViewEnum type = LoginViewEnum.valueOf(loginViewType);
            switch (type) {
                case MAIN_LOGIN_VIEW:
                    showLoginMainView();
                    return;
                case ACCOUNT_LOGIN_VIEW:
                    showAccountLoginView();
                    return;
                case AUTO_LOGIN_VIEW:
                    showAutoLoginView();
                    return;
                default:
                    break;
            }
        }
        Session session = AldUserInitData.getInstance().mSession;
        if (LoginMode.getInstance().isThirdLoginMode(session.loginType)) {
            // The answer arrives through the callback. For example, code 0 opens the auto-login
            // view and code 1 opens the main login view.
            AldUserSDK.getInstance().mThirdsSDKManager.isLogged(this, session.loginType, new IResultInfoCallBack() {
                @Override
                public void onResultReceived(ResultInfo resultInfo) {
                    if (resultInfo.code == 0) {
                        Logger.d("第三方自动登录");
                        showAutoLoginView();
                    } else {
                        showLoginMainView();
                    }
                }
            });
        } else {
            // Trace: empty password with any type except 9 lets silentLogin choose between the
            // auto-login and main screens; empty password with type 9, or any non-empty password,
            // goes straight to auto-login.
            if (TextUtils.isEmpty(session.password) && session.loginType != 9) {//无密码且非游客时显示主登录
                Logger.d("登录主页");
                FLogger.d("LoginActivity-静默登录开关：" + InitResultInfo.getInstance().silentLogin);
                if (InitResultInfo.getInstance().silentLogin) {
                    showAutoLoginView();
                } else {
                    showLoginMainView();
                }
            } else {

                FLogger.d("游客或账号密码 自动登录");
                showAutoLoginView();
            }
        }
    }


    /**
     * Reusing the container means a view instance created earlier can be shown again. The
     * transparent background is applied only for the auto-login and empty views.
     */
    private void replaceView(BaseStackView currentView) {
        // Detaching the previous view first is what lets the cached views be added again, since a
        // view that still has a parent cannot be added to another.
        containerView.removeAllViews();
        containerView.addView(currentView.contentView);
        // Called on every switch, not only once, so the container is the activity content even on
        // the first show.
        setContentView(containerView);
        containerView.requestFocus();
        this.currentView = currentView;
        if (currentView == autoLoginView || currentView == emptyView) {
            containerView.setBackgroundColor(Color.parseColor("#00000000"));
        }
    }

    /**
     * 显示账号登录
     */
    private void showAccountLoginView() {
        // Lazily created. The same instance is reused on later calls and in onClick, so both paths
        // share one view.
        if (accountLoginView == null) {
            accountLoginView = new AccountLoginView(this, this, loginResultListener);
        }
        replaceView(accountLoginView);
    }

    /**
     * 显示自动登录界面
     */
    private void showAutoLoginView() {
        if (autoLoginView == null) {
            autoLoginView = new AutoLoginView(this, this, loginResultListener);
        }
        replaceView(autoLoginView);
    }

    /**
     * 显示主登陆界面
     */
    private void showLoginMainView() {
        if (loginMainView == null) {
            loginMainView = new LoginMainView(this, this, loginResultListener);
        }
        replaceView(loginMainView);
    }

    /**
     * Forwards the result only to the account login, main and auto-login views that have been
     * created; the other screens never receive it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (accountLoginView != null) {
            accountLoginView.onActivityResult(this, requestCode, resultCode, data);
        }
        if (loginMainView != null) {
            loginMainView.onActivityResult(this, requestCode, resultCode, data);
        }
        if (autoLoginView != null) {
            autoLoginView.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        FLogger.d("onRestoreInstanceState");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        FLogger.d("onSaveInstanceState");
    }

    @Override
    protected void onStart(){
        super.onStart();
    }

    /**
     * 切换横竖屏的时候，会调用onPause（）、onSaveInstanceState（）、
     * onStop（）、 onDestroy（）、 onCreate（）、 onStart（）、 onRestoreInstanceState（）、onResume（）
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Supplies the orientation value held by GameSdkImpl through the base class method.
     */
    @Override
    public int setOrientation() {
        return GameSdkImpl.getInstance().screenOrientation;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * super.onBackPressed is never called, so the back key does not close the activity. Its only
     * effect is to cancel the auto-login task while that screen is current.
     */
    @Override
    public void onBackPressed() {
        if (currentView != null) {
            if (autoLoginView != null && currentView == autoLoginView) {
                autoLoginView.cancelTask();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Every view that uses this activity as its click listener must carry an Integer tag. A
        // null tag fails on unboxing and a tag of another type fails the cast.
        int tag = (int) view.getTag();
        switch (tag) {
            // Does nothing unless the auto-login view has already been created.
            case OPERATE_SWITCH_ACCOUNT:
                if (autoLoginView != null) {
                    autoLoginView.switchAccount(this);
                }
                break;
            case OPERATE_JUMP_PHONE_LOGIN:
                if (phoneLoginView == null) {
                    phoneLoginView = new PhoneLoginView(this, this);
                }
                replaceView(phoneLoginView);
                break;
            case OPERATE_LOGIN_MAIN:
                if (loginMainView == null) {
                    loginMainView = new LoginMainView(this, this, loginResultListener);
                }
                replaceView(loginMainView);
                break;
            // resetView runs on every jump, not only at creation, so the reused view is reset each
            // time it is shown.
            case OPERATE_JUMP_FORGET_PASSWORD:
                if (forgetPasswordView == null) {
                    forgetPasswordView = new ForgetPasswordView(this, this);
                }
                forgetPasswordView.resetView();
                replaceView(forgetPasswordView);
                break;

            // Both tags lead to the same view, created with the shared result listener if it does
            // not exist yet.
            case OPERATE_JUMP_ACCOUNT_LOGIN:
            case OPERATE_ACCOUNT_LOGIN:
                if (accountLoginView == null) {
                    accountLoginView = new AccountLoginView(this, this, loginResultListener);
                }
                replaceView(accountLoginView);
                break;
            case OPERATE_JUMP_ACCOUNT_REGISTER:
                if (accountRegisterView == null) {
                    accountRegisterView = new AccountRegisterView(this, this, loginResultListener);
                }
                replaceView(accountRegisterView);
                break;
            case OPERATE_HELP:
                // A help value beginning with "http" is opened as a web page. Any other value is
                // shown as text in a hint dialog with a copy button.
                if (AldUserInitData.getInstance().initResult.getHelpUrl().startsWith("http") || AldUserInitData.getInstance().initResult.getHelpUrl().startsWith("https")) {
                    Intent intent = new Intent(this, WebviewPageActivity.class);
                    intent.putExtra("webview_url", AldUserInitData.getInstance().initResult.getHelpUrl());
                    intent.putExtra("flag", 1);
                    startActivity(intent);
                } else {
                    final BaseHintDialog helpDialog = new BaseHintDialog(this);
                    // The dialog content is 280 dp wide and fills the parent's height.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.ResUtil.dpToPx(this, 280), ViewGroup.LayoutParams.MATCH_PARENT);
                    helpDialog.setDialog(params, this.getResources().getString(Utils.ResUtil.getResId(this,
                            "string", "ald_help")), AldUserInitData.getInstance().initResult.getHelpUrl(), this.getResources().getString(Utils.ResUtil.getResId(this, "string", "ald_click_copy")), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Copies the result of StrUtil.matchStr on the help text to the
                            // clipboard, shows a success toast and closes the dialog.
                            String copyText = StrUtil.matchStr(".*?qq：", AldUserInitData.getInstance().initResult.getHelpUrl());
                            Utils.SystemUtil.copy(getApplicationContext(), copyText);
                            Utils.ToastUtil.show(LoginActivity.this, LoginActivity.this.getResources().getString(Utils.ResUtil.getResId(LoginActivity.this, "string", "ald_copy_success")), Toast.LENGTH_LONG);

                            helpDialog.dismiss();
                        }
                    });
                    helpDialog.show();
                }
                break;
            case OPERATE_JUMP_PHONE_REGISTER:
                if (phoneRegisterView == null) {
                    phoneRegisterView = new PhoneRegisterView(this, this);
                }
                replaceView(phoneRegisterView);
                break;
            case OPERATE_DECLARE_REGISTER_AGREEMENT:
                // Same extras as the help and secret pages: the URL under "webview_url" and flag
                // 1.
                Intent intent = new Intent(this, WebviewPageActivity.class);
                intent.putExtra("webview_url", AldUserInitData.getInstance().initResult.getAgreementUrl());
                intent.putExtra("flag", 1);
                startActivity(intent);
                break;
            case OPERATE_DECLARE_REGISTER_SECRET:
                Intent secretIntent = new Intent(this, WebviewPageActivity.class);
                Logger.d("webview_url" + AldUserInitData.getInstance().initResult.getSecretUrl());
                secretIntent.putExtra("webview_url", AldUserInitData.getInstance().initResult.getSecretUrl());
                secretIntent.putExtra("flag", 1);
                startActivity(secretIntent);
                break;
            // This and the other action tags act only on a view that already exists; if the view
            // was never shown, the tap does nothing.
            case OPERATE_ACCOUNT_REGISTER:
                if (accountRegisterView != null) {
                    accountRegisterView.accountRegister(this);
                }
                break;
            case OPERATE_PHONE_LOGIN:
                if (phoneLoginView != null) {
                    phoneLoginView.phoneLogin(this);
                }
                break;
            case OPERATE_PHONE_REGISTER:
                if (phoneRegisterView != null) {
                    phoneRegisterView.phoneRegister(this);
                }
                break;
            // One tag serves four "get code" buttons, and the button's resource id picks the view.
            // No branch checks for null, so the matching view must already have been created.
            case OPERATE_GET_CODE:
                int resId = view.getId();
                if (resId == Utils.ResUtil.getResId(this, "id", "gowan_login_phone_get_code")) {
                    phoneLoginView.waitCode(this);
                } else if (resId == Utils.ResUtil.getResId(this, "id", "gowan_register_phone_get_code"  )) {
                    phoneRegisterView.waitCode(this);
                }else if (resId == Utils.ResUtil.getResId(this, "id", "gowan_register_real_name_phone_get_code")) {
                    phoneRealNameRegisterView.waitCode(this);
                }else if(resId == Utils.ResUtil.getResId(this, "id", "ald_forget_2_get_code")){
                    forgetPasswordView.waitCode(this);
                }

                break;
            case OPERATE_JUMP_ACCOUNT_REAL_NAME_REGISTER:
                if (accountRealNameRegisterView == null) {
                    accountRealNameRegisterView = new AccountRealNameRegisterView(this, this);
                }
                replaceView(accountRealNameRegisterView);
                break;
            case OPERATE_JUMP_PHONE_REAL_NAME_REGISTER:
                if (phoneRealNameRegisterView == null) {
                    phoneRealNameRegisterView = new PhoneRealNameRegisterView(this, this);
                }
                replaceView(phoneRealNameRegisterView);
                break;
            case OPERATE_ACCOUNT_REAL_NAME_REGISTER:
                if (accountRealNameRegisterView != null) {
                    accountRealNameRegisterView.realNameRegister(this);
                }
                break;

            case OPERATE_PHONE_REAL_NAME_REGISTER:
                if (phoneRealNameRegisterView != null) {
                    phoneRealNameRegisterView.realNameRegister(this);
                }
                break;

            // The empty view is put on screen first, then asked to show the notice.
            case OPERATE_SHOW_LOGIN_NOTICE:
                if (emptyView == null) {
                    emptyView = new BaseStackView(this);
                }
                replaceView(emptyView);
                emptyView.showLoginNotice(this);
                break;

            // The callback expects a String[] whose first element is the user name and second is
            // the password. Both are filled into the account login view, which is then shown; that
            // view must already exist, because it is used without a null check.
            case OPERATE_FORGET_PASSWORD_UPDATE://修改密码
                if (forgetPasswordView != null) {
                    forgetPasswordView.updatePwd(this, new ObjCallBack() {
                        @Override
                        public void onFinish(final Object object) {
                            if (object instanceof String[]) {
                                String[] arr = (String[]) object;
                                accountLoginView.userName.setText(arr[0]);
                                accountLoginView.password.setText(arr[1]);
                                replaceView(accountLoginView);
                            }
                        }
                    });
                }
                break;
            default:
                break;
        }
    }


    /**
     * Implemented once in initEvent and shared by the views that report login results.
     */
    public interface LoginResultListener {

        void failure(int loginType);

        void success();

    }
}
