/*
 * Base for the login-flow screens. The two-argument constructor inflates a layout, looked up by
 * its name, into contentView and creates a BaseLoginPresenter. Almost every other method hands its
 * arguments to that presenter and returns its result. Subclasses find their widgets in contentView
 * and call the protected validation helpers before they send requests.
 */
package com.cybenia.user.view.ui.loginview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cybenia.user.presenter.login.BaseLoginPresenter;

import org.json.JSONException;

public class BaseStackView {
    public View contentView;
    BaseLoginPresenter baseLoginPresenter;
    public static String timeout;
    public static String sign;
    public static String timeout2;
    private static int waitTime = 60;

    /**
     * Leaves contentView and baseLoginPresenter null. An instance built this way can't read its
     * view or use any delegating method without a NullPointerException, so screens need the
     * two-argument constructor.
     */
    public BaseStackView(Context context) {
    }

    public BaseStackView(Activity activity, String name) {
        initView(activity, name);
        this.baseLoginPresenter = new BaseLoginPresenter();
    }


    /**
     * The layout is found by its resource name at run time. getIdentifier returns 0 for an unknown
     * name, and inflating 0 throws Resources.NotFoundException. With a null root and attachToRoot
     * false, the view comes back unattached, and its root layout params apply only once a caller
     * adds it to a parent.
     */
    private void initView(Activity activity, String name) {
        int res = activity.getResources().getIdentifier(name, "layout", activity.getPackageName());
        contentView = LayoutInflater.from(activity).inflate(res, null, false);
    }


    public void notifyLoginSuccess(Context context, int loginType, View.OnClickListener listener) {
        baseLoginPresenter.notifyLoginSuccess(context, loginType, listener);
    }

    public String decryptResponseResult(String response) throws JSONException {
        return baseLoginPresenter.decryptResponseResult(response);
    }

    /**
     * Does nothing here; a subclass can override it to handle activity results routed to it.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void showLoginNotice(Activity activity) {
        baseLoginPresenter.showLoginNotice(activity);
    }

    private void dealLoginNotice(Context context, View.OnClickListener listener) {
        baseLoginPresenter.dealLoginNotice(context, listener);
    }

    protected boolean emailValidation(Context context, String email) {
        return baseLoginPresenter.emailValidation(context, email);
    }


    protected boolean phoneValidation(Activity context, String position) {
        return baseLoginPresenter.phoneValidation(context, position);
    }

    protected boolean phoneAndCodeValidation(Activity context, String phone, String smsCode) {
        return baseLoginPresenter.phoneAndCodeValidation(context, phone, smsCode);
    }


    protected boolean passwordValidation(Activity context, String password) {
        return baseLoginPresenter.passwordValidation(context, password);
    }

    protected boolean acceptAgreementValidation(Activity context, CheckBox checkBox) {
        return baseLoginPresenter.acceptAgreementValidation(context, checkBox);
    }

    protected void setWaitTime(TextView tv) {
        baseLoginPresenter.setWaitTime(tv);
    }

    public void dealSendCode(TextView textView) {
        baseLoginPresenter.dealSendCode(textView);
    }

    protected boolean userNameAndPasswordValidation(int loginType, Context context, String userName, String password) {
        return baseLoginPresenter.userNameAndPasswordValidation(loginType, context, userName, password);
    }

    protected boolean realNameAndIdNumberValidation(Activity context, String realName, String idNumber) {
        return baseLoginPresenter.realNameAndIdNumberValidation(context, realName, idNumber);
    }

    /**
     * Replaces the presenter with a fresh one before delegating, so this call and every later
     * delegated call on this view go through the new instance.
     */
    protected boolean dealLoginOrRegisterResult(int loginType, boolean isRegister, String name, String passWord, String openId, View.OnClickListener listener) {
        baseLoginPresenter = new BaseLoginPresenter();
        return baseLoginPresenter.dealLoginOrRegisterResult(loginType, isRegister, name, passWord, openId, listener);
    }
}
