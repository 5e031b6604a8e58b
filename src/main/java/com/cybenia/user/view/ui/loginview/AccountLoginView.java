/*
 * Builds the account-and-password login screen and wires each control either to the shared click
 * listener or to its own handler. Two text watchers strip spaces as they are typed, and any change
 * to the account field clears the password, so code that fills both fields must set the account
 * first. The login button validates the input, reports advert events, calls the login API and
 * passes the response to dealLoginOrRegisterResult, which decides whether the result listener is
 * told of success. A popup built from saved users fills both fields when an item is picked, and a
 * delete action asks the server to remove the logged-in account after the user confirms.
 */
package com.cybenia.user.view.ui.loginview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cybenia.api.ApiCallBack;
import com.cybenia.api.ApiClient;
import com.cybenia.common.model.InitResultInfo;
import com.cybenia.common.module.advert.AdvertSdkObserverApi;
import com.cybenia.common.module.advert.conts.AdvertStatusEnum;
import com.cybenia.common.util.Utils;
import com.cybenia.common.util.ui.DialogHelper;
import com.cybenia.sdk.AldTempData;
import com.cybenia.sdk.ApiSpace;
import com.cybenia.sdk.GameSdkImpl;
import com.cybenia.user.AldUserInitData;
import com.cybenia.user.GameProject;
import com.cybenia.user.Session;
import com.cybenia.user.UserInfo;
import com.cybenia.user.view.activity.LoginActivity;
import com.cybenia.user.view.adapter.SelectItemAdapter;
import com.cybenia.user.view.ui.dialog.TipsDialog;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountLoginView extends BaseStackView {

    public EditText userName;
    public EditText password;
    private ImageView ivPwdIsShow;
    private int REQ_ONE_TAP = 4324235;
    /**
     * Shared listener that tells controls apart by their LoginActivity operation tag; it is also
     * passed to dealLoginOrRegisterResult.
     */
    private View.OnClickListener listener;
    /**
     * Its success() is called only after a login response is accepted.
     */
    private LoginActivity.LoginResultListener loginResultListener;

    private ImageView pullImage;

    /**
     * Built once by initPopupWindow at the end of initView, so its list holds the saved users from
     * construction time; selectAccount checks for null before that.
     */
    private PopupWindow selectPopupWindow;
    private LinearLayout userNameLayout;

    /**
     * initView runs after super(...) because every control lookup in it goes through contentView.
     */
    public AccountLoginView(Activity activity, View.OnClickListener listener, LoginActivity.LoginResultListener loginResultListener) {
        super(activity, "ald_pwd_login");
        this.listener = listener;
        this.loginResultListener = loginResultListener;
        initView(activity, listener);
    }





    /**
     * 账号登录
     *
     * @param activity
     */
    private void accountLogin(Activity activity) {
        // The progress dialog is shown before validation, so each early exit must dismiss it; on
        // the request path the API callback dismisses it instead.
        Dialog dialog = DialogHelper.showProgress(activity, activity.getResources().getString(Utils.ResUtil.getResId(activity, "string", "ald_request")), false);
        // Validation type 2 is passed as given; on failure the method returns before any advert
        // report or request.
        if (!userNameAndPasswordValidation(2, activity, userName.getText().toString(), password.getText().toString())) {
            dialog.dismiss();
            return;
        }
        // Reported before the request is sent, whatever its outcome.
        AdvertSdkObserverApi.getInstance().notifyAdvertReport(activity.getApplicationContext(), AdvertStatusEnum.SDK_SERVER_TO_LOGIN,null);
        // The callback rereads both fields rather than capturing them, so it uses whatever they
        // hold when the response arrives.
        ApiClient.getInstance().login(userName.getText().toString(), password.getText().toString(), new ApiCallBack() {
            @Override
            public void onFinish(String json) {
                dialog.dismiss();
                // The arguments 1 and true are passed as given; success() fires only when the
                // result handler returns true, so a rejected login leaves the listener untouched.
                if(dealLoginOrRegisterResult(1,true,userName.getText().toString(),password.getText().toString(),json,listener)){
                    loginResultListener.success();
                }
            }
        });
    }

    private void initPopupWindow(Activity context) {
        // The adapter and the click handler share this one list, so a clicked position maps
        // directly to its UserInfo.
        final ArrayList<UserInfo> users = Utils.UserFileUtil.getInstance(context).getUsers();
        View view = LayoutInflater.from(context).inflate(Utils.ResUtil.getResId(context, "layout", "ald_login_select"), null);
        ListView selectListView = view.findViewById(Utils.ResUtil.getResId(context, "id", "gowan_login_select_list_view"));
        SelectItemAdapter adapter = new SelectItemAdapter(context, users);
        selectListView.setAdapter(adapter);
        selectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The account is set before the password because the account watcher clears the
                // password on every change; the reverse order would leave the password empty.
                UserInfo info = users.get(position);
                String userName = info.getUserName();
                String userPassword = info.getUserPassword();
                AccountLoginView.this.userName.setText(userName);
                AccountLoginView.this.password.setText(userPassword);
                selectPopupWindow.dismiss();
            }
        });

        // The final true makes the popup focusable, so it takes input focus while shown.
        selectPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        selectPopupWindow.setBackgroundDrawable(context.getResources().getDrawable(Utils.ResUtil.getResId(context, "drawable", "gowan_login_select_bg")));
        //弹窗消失时执行的动作
        selectPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Resetting the arrow here covers any dismissal, whether from picking an item or
                // from selectAccount.
                pullImage.setImageResource(Utils.ResUtil.getResId(context,"drawable","ald_center_personal_pulldown_icon"));

            }
        });
    }


    /**
     * 初始化控件
     */
    private void initView(Activity activity, View.OnClickListener listener) {
        //显示选中历史列表的布局
        userNameLayout = contentView.findViewById(Utils.ResUtil.getResId(activity, "id", "gowan_login_account_username_layout"));
        LinearLayout registerTv = contentView.findViewById(Utils.ResUtil.getResId(activity, "id", "ald_login_account_fast_register"));
        userName = contentView.findViewById(Utils.ResUtil.getResId(activity, "id", "ald_login_account_username"));
        password = contentView.findViewById(Utils.ResUtil.getResId(activity, "id", "ald_login_account_password"));
        ivPwdIsShow =  contentView.findViewById(Utils.ResUtil.getResId(activity, "id",
                "ald_login_pwd_isshow_iv"));
        Button login = contentView.findViewById(Utils.ResUtil.getResId(activity, "id", "ald_login_pwd_confirm"));
        TextView forgetPassword = contentView.findViewById(Utils.ResUtil.getResId(activity, "id", "gowan_login_account_forget_password"));
        pullImage = contentView.findViewById(Utils.ResUtil.getResId(activity,"id","ald_login_pwd_account_select"));
        TextView delUser = contentView.findViewById(Utils.ResUtil.getResId(activity, "id", "ald_delete_account"));
        LinearLayout otherLogin = contentView.findViewById(Utils.ResUtil.getResId(activity, "id", "ald_toher_login"));
        // The navigation controls only carry an operation tag and share one listener, which acts
        // on that tag.
        registerTv.setTag(LoginActivity.OPERATE_JUMP_ACCOUNT_REGISTER);
        registerTv.setOnClickListener(listener);

        forgetPassword.setTag(LoginActivity.OPERATE_JUMP_FORGET_PASSWORD);
        forgetPassword.setOnClickListener(listener);

        otherLogin.setTag(LoginActivity.OPERATE_LOGIN_MAIN);
        otherLogin.setOnClickListener(listener);
        delUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no logged-in session there is nothing to delete, so a tip dialog is shown
                // and the handler stops.
                if (AldTempData.getInstance().user == null) {
                    TipsDialog dialog = new TipsDialog(activity, false,false);
                    dialog.setTitleText(activity.getResources().getString(Utils.ResUtil.getResId(activity.getApplicationContext(), "string", "ald_tip")));
                    dialog.setActionText(activity.getResources().getString(Utils.ResUtil.getResId(activity.getApplicationContext(), "string", "ald_enter")));
                    dialog.setContentText(activity.getResources().getString(Utils.ResUtil.getResId(activity.getApplicationContext(), "string", "ald_pleas_login")));
                    dialog.show();
                    return;
                }

                // The session is captured now; the confirm handler uses this same object even if
                // the global user changes before the tap.
                Session session = AldTempData.getInstance().user;
                TipsDialog tipsDialog = new TipsDialog(activity, false,true);
                tipsDialog.setCancelText(activity.getResources().getString(Utils.ResUtil.getResId(GameSdkImpl.getInstance().mApplicationContext, "string", "ald_cancel")));
                tipsDialog.setActionText(activity.getResources().getString(Utils.ResUtil.getResId(GameSdkImpl.getInstance().mApplicationContext, "string", "ald_enter")));
                tipsDialog.setOnActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The session timestamp is held as a string and parsed to int for the
                        // request, so a non-numeric value throws here before any call is made.
                        ApiClient.getInstance().apiDeleteLoginUser(session.userName, session.sessionId, session.loginType, Integer.parseInt(session.timestamp), session.sign, new ApiCallBack() {
                            @Override
                            public void onFinish(String result) {
                                //处理接口请求回来的数据
                                try {
                                    // A null result becomes an empty string, which JSONObject
                                    // rejects, so a missing response falls into the catch and
                                    // shows the request-failed toast.
                                    JSONObject json = new JSONObject(result == null ? "" : result);
                                    // optInt yields 0 when code is absent, so only a present
                                    // non-zero code takes the error path; on success the confirm
                                    // dialog closes and a toast is shown.
                                    if (json.optInt("code") == 0) {
                                        tipsDialog.dismiss();
                                        String msg = activity.getResources().getString(Utils.ResUtil.getResId(GameSdkImpl.getInstance().mApplicationContext, "string", "ald_account_delete_success"));
                                        Utils.ToastUtil.show(activity, msg);
                                        return;
                                    }
                                    // On error the confirm dialog stays open, and the server
                                    // message is toasted only when it is present and non-empty;
                                    // otherwise nothing is shown.
                                    String msg = "";
                                    if (!json.isNull("msg")) {
                                        msg = json.optString("msg");
                                    }
                                    if (!msg.equals("")) {
                                        Utils.ToastUtil.show(activity, msg);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Utils.ToastUtil.show(activity, activity.getResources().getString(Utils.ResUtil.getResId(GameSdkImpl.getInstance().mApplicationContext, "string", "ald_request_failed")));
                                }
                            }
                        });
                    }
                });
                // Title and content strings are wrapped in font markup; the account name is
                // appended to the confirmation prompt, and the warning goes on the second content
                // line in red.
                tipsDialog.setTitleText("<b><font size='12'>" + activity.getResources().getString(Utils.ResUtil.getResId(GameSdkImpl.getInstance().mApplicationContext, "string", "ald_tip")) + "</font></b>");
                String confirmText = activity.getResources().getString(Utils.ResUtil.getResId(GameSdkImpl.getInstance().mApplicationContext, "string", "ald_you_sure_delete_account")) + session.userName + "<br>";
                tipsDialog.setContentText("<font  size='10'>" + confirmText + "</font>");
                String warningText = activity.getResources().getString(Utils.ResUtil.getResId(GameSdkImpl.getInstance().mApplicationContext, "string", "ald_delete_user_tips"));
                tipsDialog.setContent1Text("<font color='#F44336' size='10'>" + warningText + "</font>");
                tipsDialog.show();
            }
        });

        //弹窗显示事件
        pullImage.setOnClickListener(v -> selectAccount(activity));

        // The field starts masked, and the eye icon flips it between masked and visible.
        password.setTransformationMethod(PasswordTransformationMethod.getInstance());
        ivPwdIsShow.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Visible mode sets the input type to exactly
                // TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, with no class bits, and this equality test
                // matches only that; the masked type set at the end of initView fails it, so the
                // first tap reveals the text.
                if (password.getInputType()==InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD){
                    ivPwdIsShow.setImageDrawable(activity.getDrawable(Utils.ResUtil.getResId(activity, "drawable", "lp_register_close_eye")));
                    password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    password.setTransformationMethod(PasswordTransformationMethod .getInstance()); //密码不显示
                }else{
                    ivPwdIsShow.setImageDrawable(activity.getDrawable(Utils.ResUtil.getResId(activity, "drawable", "lp_open_eye")));
                    password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    password.setTransformationMethod(HideReturnsTransformationMethod .getInstance()); //密码可看
                }
            }
        });


        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login attempt starts before the click report, and the report is sent even
                // when validation fails and the attempt returns early.
                accountLogin(activity);
                AdvertSdkObserverApi.getInstance().notifyAdvertReport(activity.getApplicationContext(),AdvertStatusEnum.SDK_CLICK_LOGIN_BUTTON,null);
            }
        });
        // The configured game id is parsed as an integer; every game except the ddgatxm project
        // shows the account through the capitalising transformation.
        if (Integer.valueOf(Utils.ConfigUtil.getGameId(activity.getApplicationContext())) != GameProject.ddgatxm.getValue()) {
            userName.setTransformationMethod(new Utils.AllCapTransformationMethod());
        }
        // Added before the saved session fills the fields below, so that fill also passes through
        // the space filter and the password clear.
        userName.addTextChangedListener(new EditChangedListener(activity));
        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //不允许输入空格
                if (s.toString().contains(" ")) {
                    // Splitting on spaces and joining the parts removes every space: typing a
                    // space after "ab" gives "ab ", start 2, parts ["ab"], text "ab" and the
                    // cursor back at 2.
                    String[] parts = s.toString().split(" ");
                    StringBuffer buffer = new StringBuffer();
                    for (int i = 0; i < parts.length; i++) {
                        buffer.append(parts[i]);
                    }
                    // setText fires this watcher again, but the new text has no space, so the
                    // recursion stops after one pass.
                    password.setText(buffer.toString());
                    password.setSelection(start);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        SpannableString ss = new SpannableString(activity.getResources().getString(Utils.ResUtil.getResId(activity, "string", "ald_input_pwd")));
        // The hint gets a fixed 14 dip size over its whole length (true means the size is in dip),
        // independent of the field's text size.
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(14, true);
        ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        password.setHint(new SpannedString(ss));

        // Only session login types 1, 2 and 6 prefill the fields, all in the same way, with the
        // account first because its watcher clears the password; any other type leaves them empty.
        int loginType = AldUserInitData.getInstance().mSession.loginType;
        if (loginType == 1) {
            userName.setText(AldUserInitData.getInstance().mSession.userName);
            password.setText(AldUserInitData.getInstance().mSession.password);
        } else if (loginType == 2) {
            userName.setText(AldUserInitData.getInstance().mSession.userName);
            password.setText(AldUserInitData.getInstance().mSession.password);
        } else if (loginType == 6) {
            userName.setText(AldUserInitData.getInstance().mSession.userName);
            password.setText(AldUserInitData.getInstance().mSession.password);
        }
        // Set after the prefill, so the field ends masked with a text class, which is the state
        // the eye toggle treats as hidden.
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        //初始化弹窗
        initPopupWindow(activity);
    }

    /**
     * Toggles the account popup and swaps the arrow icon to match, and does nothing until
     * initPopupWindow has built the popup.
     */
    public void selectAccount(Context context){
        if (Objects.isNull(selectPopupWindow)) {
            return;
        }
        //如果PopupWindow正要显示
        if (selectPopupWindow.isShowing()) {
            pullImage.setImageResource(Utils.ResUtil.getResId(context,"drawable","ald_center_personal_pulldown_icon"));
            //关闭弹窗
            selectPopupWindow.dismiss();
        } else {
            // When opening, the popup drops below the whole account row layout rather than below
            // the arrow icon.
            pullImage.setImageResource(Utils.ResUtil.getResId(context,"drawable","ald_center_personal_pullup_icon"));
            //显示弹窗
            selectPopupWindow.showAsDropDown(userNameLayout);
        }
    }


    /**
     * No request codes are handled here, so any result delivered to this view is ignored.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    /**
     * Watches the account field: it strips spaces the same way the password watcher does and
     * clears the password after every edit, so a changed account never keeps the previous
     * password.
     */
    class EditChangedListener implements TextWatcher {

        private CharSequence temp;
        private int editStart;
        private int editEnd;
        private Activity mActivity;

        EditChangedListener(Activity activity) {
            this.mActivity = activity;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            temp = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.toString().contains(" ")) {
                //不允许输入空格
                String[] parts = s.toString().split(" ");
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < parts.length; i++) {
                    buffer.append(parts[i]);
                }
                // As with the password field, the re-entrant setText sees no space and stops, and
                // the cursor returns to where the edit began.
                userName.setText(buffer.toString());
                userName.setSelection(start);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // This runs for every change, including the space-stripping setText and programmatic
            // fills, so any caller must set the password after the account.
            password.setText("");
            InitResultInfo initResult = ApiSpace.getInstance().initResultInfo;
        }
    }

}
