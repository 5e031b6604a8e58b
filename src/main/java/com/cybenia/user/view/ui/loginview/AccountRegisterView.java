/*
 * Builds the account-registration screen of the login flow. It prefills the username and password
 * fields with random values, strips spaces as the user types, and tags the navigation views so one
 * shared click listener can route them. accountRegister checks the privacy checkbox and the field
 * values, then sends the credentials to ApiClient.register behind a progress dialog. On a handled
 * success it tries to save a screenshot of the window to the photo album, toasts the outcome of
 * that save, and calls success(); otherwise it calls failure(1).
 */
package com.cybenia.user.view.ui.loginview;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cybenia.api.ApiCallBack;
import com.cybenia.api.ApiClient;
import com.cybenia.common.module.advert.AdvertSdkObserverApi;
import com.cybenia.common.module.advert.conts.AdvertStatusEnum;
import com.cybenia.common.util.Utils;
import com.cybenia.common.util.futils.FLogger;
import com.cybenia.common.util.ui.DialogHelper;
import com.cybenia.sdk.GameSdkImpl;
import com.cybenia.user.view.activity.LoginActivity;
import com.cybenia.user.view.activity.PrivacyPolicyActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

public class AccountRegisterView extends BaseStackView {

    /**
     * Shared click handler from the caller. It receives every tagged navigation click and the
     * register click, and it is also handed to dealLoginOrRegisterResult.
     */
    private View.OnClickListener listener;
    /**
     * Told success() or failure(1) once a register request returns.
     */
    private LoginActivity.LoginResultListener loginResultListener;
    private EditText userName, password;
    private CheckBox checkbox;

    /**
     * The superclass inflates the "ald_register" layout before initView looks up views in
     * contentView, so that order must hold. The advert report fires on every construction.
     */
    public AccountRegisterView(Activity activity, View.OnClickListener listener, LoginActivity.LoginResultListener loginResultListener) {
        super(activity, "ald_register");
        this.listener = listener;
        this.loginResultListener = loginResultListener;
        initView(activity);

        AdvertSdkObserverApi.getInstance().notifyAdvertReport(activity.getApplicationContext(), AdvertStatusEnum.SDK_LOGIN_PAGE,null);
    }

    private void initView(final Context context) {

        // The tag is how the shared listener tells buttons apart; this link maps to
        // OPERATE_ACCOUNT_LOGIN.
        View existingAccount = contentView.findViewById(Utils.ResUtil.getResId(context, "id", "ald_existing_account"));
        existingAccount.setTag(LoginActivity.OPERATE_ACCOUNT_LOGIN);
        existingAccount.setOnClickListener(listener);

        View otherLogin = contentView.findViewById(Utils.ResUtil.getResId(context, "id", "ald_other_login"));
        otherLogin.setTag(LoginActivity.OPERATE_LOGIN_MAIN);
        otherLogin.setOnClickListener(listener);

        // Read only in accountRegister, which refuses to register while it is unchecked.
        checkbox = contentView.findViewById(Utils.ResUtil.getResId(context, "id", "ald_privacy_policy_checkbox"));


        TextView privacyPolicy = contentView.findViewById(Utils.ResUtil.getResId(context, "id", "ald_privacy_policy"));
        privacyPolicy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                context.startActivity(new Intent(context, PrivacyPolicyActivity.class));
            }

        });

        userName = contentView.findViewById(Utils.ResUtil.getResId(context, "id", "ald_login_account_username"));
        userName.setTransformationMethod(new Utils.AllCapTransformationMethod());
        userName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Drops every space by splitting on " " and rejoining, so typing "ab c" becomes
                // "abc". setText re-enters this watcher, but the new text has no spaces, so it
                // stops after one pass. setSelection(start) puts the cursor back where the edit
                // began.
                if (s.toString().contains(" ")) {
                    FLogger.d("userName:" + s);
                    String[] parts = s.toString().split(" ");
                    StringBuffer sb = new StringBuffer();
                    for (int i = 0; i < parts.length; i++) {
                        sb.append(parts[i]);
                    }
                    userName.setText(sb.toString());
                    userName.setSelection(start);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        //自动输入账号密码模式
            password = contentView.findViewById(Utils.ResUtil.getResId(context, "id", "ald_register_account_password"));
           password.addTextChangedListener(new TextWatcher() {
             @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

             @Override
           public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same space-stripping rule as the username field, including the single re-entry
                // caused by setText.
                if (s.toString().contains(" ")) {
                    String[] parts = s.toString().split(" ");
                   StringBuffer sb = new StringBuffer();
                   for (int i = 0; i < parts.length; i++) {
                       sb.append(parts[i]);
                    }
                    password.setText(sb.toString());
                    password.setSelection(start);
              }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


            // Random credentials are filled in up front, and unless the user edits them these are
            // the values sent to register.
            String username = Utils.RegexUtil.getRandomUserName();
         userName.setText(username);

         String pwd = Utils.RegexUtil.getRandomPassword();
           password.setText(pwd);

        Button mBtnRegister = contentView.findViewById(Utils.ResUtil.getResId(context, "id", "ald_register_account_register"));
        mBtnRegister.setTag(LoginActivity.OPERATE_ACCOUNT_REGISTER);
        // The advert click report is sent first, then the tagged view is forwarded to the shared
        // listener, which routes on OPERATE_ACCOUNT_REGISTER.
        mBtnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AdvertSdkObserverApi.getInstance().notifyAdvertReport(AdvertStatusEnum.SDK_CLICK_REGISTER_BUTTON, null);
                AccountRegisterView.this.listener.onClick(view);
            }
        });
    }

    /**
     * Order matters: checkbox, then validation (mode 1), then dialog, advert report and request.
     * An early return at either check leaves no dialog showing.
     */
    public void accountRegister(final Activity context) {

        if (!checkbox.isChecked()) {
            // The prompt joins two string resources into one message.
            String prompt = context.getResources().getString(Utils.ResUtil.getResId(context.getApplicationContext(),
                    "string", "lp_pleas_check")) + context.getResources().getString(Utils.ResUtil.getResId(context.getApplicationContext(),
                    "string", "lp_privacy_policy"));
            Utils.ToastUtil.show(context.getApplicationContext(), prompt);
            return;
        }

        if (!userNameAndPasswordValidation(1, context, userName.getText().toString(), password.getText().toString())) {
            return;
        }

        // The dialog is dismissed first thing in onFinish, whatever the result.
        final Dialog dialog = DialogHelper.showProgress(context, GameSdkImpl.getInstance().mApplicationContext.getResources().getString(Utils.ResUtil.getResId(GameSdkImpl.getInstance().mApplicationContext, "string", "ald_account_registration")), false);
        dialog.show();

        AdvertSdkObserverApi.getInstance().notifyAdvertReport(context.getApplicationContext(),AdvertStatusEnum.SDK_SERVER_TO_LOGIN,null);

        // The field text is read again here and again in the callback, so edits made while the
        // request is in flight would change what is passed to dealLoginOrRegisterResult.
        ApiClient.getInstance().register(userName.getText().toString(), password.getText().toString(), new ApiCallBack() {
            @Override
            public void onFinish(String result) {
                dialog.dismiss();

                // 1: account login mode
                if (dealLoginOrRegisterResult(1, true, userName.getText().toString(), password.getText().toString(), result, listener)) {


                    // The && short-circuits, so no screenshot is attempted without image
                    // permission. A missing permission and a failed save show the same toast.
                    // Toasts go through runOnUiThread so they display on the UI thread whatever
                    // thread onFinish runs on.
                    if (Utils.PermissionUtil.checkImagePermission(context) && saveScreenshot(context)) {
                        context.runOnUiThread(()->Toast.makeText(context,GameSdkImpl.getInstance().mApplicationContext.getResources().getString(Utils.ResUtil.getResId(GameSdkImpl.getInstance().mApplicationContext, "string", "ald_you_account_pwd_success_save_album")),Toast.LENGTH_LONG).show());
                    } else {
                        context.runOnUiThread(()->Toast.makeText(context,GameSdkImpl.getInstance().mApplicationContext.getResources().getString(Utils.ResUtil.getResId(GameSdkImpl.getInstance().mApplicationContext, "string", "ald_storage_permissions_missing")),Toast.LENGTH_LONG).show());
                    }

                    // Called right after the toast is queued, not after it is shown.
                    AccountRegisterView.this.loginResultListener.success();
                } else {
                    AccountRegisterView.this.loginResultListener.failure(1);
                }
            }
        });
    }

    /**
     * Captures the decor view's drawing cache as a bitmap and writes it as a PNG into DCIM under a
     * random UUID name. Returns true only when compression reports success and the stream flushes
     * and closes without error.
     */
    public boolean saveScreenshot(Activity activity) {
        //获取当前窗口截图
        View decorView = activity.getWindow().getDecorView();
        decorView.setDrawingCacheEnabled(true);
        decorView.buildDrawingCache();
        // createBitmap makes a separate bitmap from the drawing cache.
        Bitmap bitmap = Bitmap.createBitmap(decorView.getDrawingCache());
        if (bitmap == null) {
            return false;
        }
        String screenshotName = UUID.randomUUID().toString().trim();
        FLogger.d("保存截屏！");
        OutputStream fos = null;
        String imagePath = null;
        // On API 30 and above the image goes through MediaStore into DCIM/Camera. Below that it is
        // written straight to the public DCIM directory and then scanned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            //Android 11版本机型
            ContentValues values = new ContentValues();
            //设置文件名
            values.put(MediaStore.Images.Media.DISPLAY_NAME, screenshotName);
            //设置文件类型
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            //设置文件存储路径
            values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Camera");
            //内容选择器
            ContentResolver resolver = activity.getContentResolver();
            // A null Uri means the insert failed, so the method returns false.
            Uri insertUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            try {
                if (insertUri == null) {
                    return false;
                }
                FLogger.d("保存路径为=" + insertUri);
                // If opening the stream throws, fos stays null and the check after the branches
                // returns false.
                fos = resolver.openOutputStream(insertUri);
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else {
            imagePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "/" + screenshotName + ".png";
            File file = new File(imagePath);
            // A file with the same name is deleted before writing, though UUID names make clashes
            // unlikely.
            if (file.exists()) {
                file.delete();
            }
            try {
                FLogger.d("保存路径为=" + imagePath);
                fos = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        // Either branch can leave fos null after a caught exception.
        if (fos == null) {
            return false;
        }
        // PNG is lossless, so the quality value 100 has no effect.
        boolean saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        // A failed flush or close returns false even when compress succeeded.
        try {
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        // Only the legacy branch sets imagePath, so only files written directly are handed to the
        // media scanner. MediaStore inserts are already indexed.
        if (imagePath != null) {
            MediaScannerConnection.scanFile(activity, new String[]{imagePath}, null, null);
        }
        return saved;
    }
}
