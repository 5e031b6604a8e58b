/*
 * Holds process-wide user startup state: the current login session loaded from preferences and the
 * parsed init configuration. getInitData reads init data through Utils.FileUtil, parses it into
 * InitResult and caches it only when its code is 0, and the first successful load also shows the
 * init notice. showInitNotice picks the portrait or landscape image by the current orientation. It
 * shows either an image notice or a text dialog whose confirm button can open the notice URL
 * externally or in WebviewPageActivity.
 */
package com.cybenia.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.cybenia.common.model.InitNotice;
import com.cybenia.common.model.InitResult;
import com.cybenia.common.util.Utils;
import com.cybenia.common.util.ui.DialogHelper;
import com.cybenia.sdk.GameSdkImpl;
import com.cybenia.user.view.activity.WebviewPageActivity;
import com.cybenia.user.view.ui.dialog.TipsDialog;

public class AldUserInitData
{
    public Session mSession = null;
    public static AldUserInitData getInstance()
    {
        // The holder class is initialized on first access, so the JVM creates the instance once,
        // lazily, under its class-initialization guarantee.
        return AldUserInitData.SingletonHolder.INSTANCE;
    }
    private static class SingletonHolder
    {
        private static final AldUserInitData INSTANCE = new AldUserInitData();
    }
    private AldUserInitData()
    {

    }
    /**
     * Preference keys used with Utils.SpUtils to store login data.
     */
    public static String LOGIN_SIGN = "login_sign", LOGIN_TYPE = "login_type";
    public InitResult initResult;
    public static String USER_NAME = "user_name";
    public static String PWD = "password";
    public static String apiUrl;

    static class AldTDHandle extends Handler
    {
        public AldTDHandle(@NonNull Looper looper)
        {
            super(looper);
        }
        @Override
        public void handleMessage(@NonNull Message msg)
        {
            super.handleMessage(msg);
        }
    }
    private AldTDHandle handle;

    public void autoLoadUser(Context context) {
        // Loads only once; later calls keep the existing session even if the stored values have
        // changed.
        if (mSession == null) {
            mSession = new Session();
            mSession.userName = Utils.SpUtils.getStringValue(context, AldUserInitData.USER_NAME);
            mSession.password = Utils.SpUtils.getStringValue(context, AldUserInitData.PWD);
            mSession.loginType = Utils.SpUtils.getIntValue(context, AldUserInitData.LOGIN_TYPE);
        }
    }

    private void showInitNotice(final Activity context, final InitNotice initNotice) {
        // A null notice shows nothing.
        if (initNotice == null)
            return;

        String image = "";
        // Portrait uses the portrait image; landscape and any other orientation use the landscape
        // image.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            image = initNotice.getImage();
        } else {
            image = initNotice.getLandImage();
        }

        // An image notice replaces the text dialog entirely; the URL and title go to the image
        // dialog.
        if (!TextUtils.isEmpty(image)) {
            // 单独图片公告
            DialogHelper.showNoticeAdDialog(context, image, initNotice.getUrl(), initNotice.getTitle());
        } else {
            // 普通文本公告
            final boolean hasUrlJump = !TextUtils.isEmpty(initNotice.getUrl());
            String actionText;
            // Button text comes from string resources looked up by name against GameSdkImpl's
            // activity, not the passed context.
            if (hasUrlJump) {
                actionText = context.getResources().getString(Utils.ResUtil.getResId(GameSdkImpl.getInstance().mActivity, "string", "ald_view_details"));
            } else {
                actionText = context.getResources().getString(Utils.ResUtil.getResId(GameSdkImpl.getInstance().mActivity, "string", "ald_ok_i_know"));
            }
            DialogHelper.showTipsOnlyNoCancel(context, initNotice.getTitle(), initNotice.getContent(), actionText)
                    .setOnActionListenerAutoClose(new TipsDialog.TipsActionListener() {
                        @Override
                        public void onConfirm() {
                            if (hasUrlJump) {
                                // URL type "1" opens the URL with ACTION_VIEW in whatever app
                                // handles it; every other type, including null, opens it in
                                // WebviewPageActivity with flag 1.
                                if("1".equals(initNotice.getUrlType())) {
                                    Uri uri = Uri.parse(initNotice.getUrl());
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    context.startActivity(intent) ;

                                }else {
                                    Intent intentWeb = new Intent(context, WebviewPageActivity.class);
                                    intentWeb.putExtra("webview_url", initNotice.getUrl());
                                    intentWeb.putExtra("flag", 1);
                                    context.startActivity(intentWeb);
                                }
                            }
                        }
                    });
        }
    }

    public synchronized InitResult getInitData(Activity context) {
        // Synchronized so that concurrent callers parse and show the notice at most once while the
        // result stays cached.
        if (initResult == null) {
            String initStr = Utils.FileUtil.getInitData(context);
            initResult = InitResult.parseJson(initStr);
            // A failed parse or a nonzero code leaves the cache empty, so the next call reads and
            // parses the data again.
            if (initResult == null || initResult.getCode() != 0) {
                initResult = null;
                return null;
            }
            // Runs only on the call that fills the cache, so the notice appears once unless
            // initResult is reset to null.
            showInitNotice(context, initResult.getInitNotice());
        }
        return initResult;
    }
}
