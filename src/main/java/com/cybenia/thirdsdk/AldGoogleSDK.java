/*
 * Connects the app to Google services behind the IAldThird and IGoogle interfaces: sign-in,
 * billing, in-app review and a store link. init with a client id must run first, because it starts
 * GooglePay, prepares GoogleReviews and creates the sign-in client that login and logout use.
 * login either answers at once from the last signed-in account or starts the sign-in screen with
 * request code RC_SIGN_IN. In the second case the answer arrives only when the host forwards the
 * result to onActivityResult. Successful sign-in results share one JSON shape with mode "3",
 * open_id and token, and failures report code -1.
 */
package com.cybenia.thirdsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.cybenia.common.model.ResultInfo;
import com.cybenia.common.util.Utils;
import com.cybenia.common.util.device.ManifestUtils;
import com.cybenia.common.util.futils.Logger;
import com.cybenia.user.distribute.IAldThird;
import com.cybenia.user.distribute.IGoogle;
import com.cybenia.user.distribute.IResultInfoCallBack;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import org.json.JSONException;
import org.json.JSONObject;

public class AldGoogleSDK implements IAldThird, IGoogle {
    private static AldGoogleSDK sdk;
    /**
     * Ties the sign-in screen started by login to the result handled in onActivityResult; both
     * places must see the same value.
     */
    private int RC_SIGN_IN = 18000;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Kept from init and used there to prepare GoogleReviews.
     */
    public Activity mActivity;

    private AldGoogleSDK() {
    }

    public static AldGoogleSDK getInstance() {
        if (sdk == null) {
            sdk = new AldGoogleSDK();
        }

        return sdk;
    }

    /**
     * This overload does nothing; setup needs the overload that takes a client id.
     */
    @Override
    public void init(Activity activity) {

    }

    @Override
    public void init(Activity activity, String clientId) {
        mActivity = activity;
        GooglePay.getInstance().startGoogle();
        GoogleReviews.getInstance().init(mActivity);

        // Asks for the e-mail and an ID token issued for clientId; that ID token is what the login
        // results send as token.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(clientId)
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
    }

    // 检查设备是否安装了最新版本的 Google Play 服务
    public boolean isGooglePlayServicesAvailable(Context context) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int status = googleApiAvailability.isGooglePlayServicesAvailable(context);
        // Only ConnectionResult.SUCCESS counts; a missing, outdated or disabled installation gives
        // false.
        return status == ConnectionResult.SUCCESS;
    }

    @Override
    public void logout(Activity activity, IResultInfoCallBack callBack) {
        // Without working Play services the client is not touched, and the caller gets code 0
        // right away, the same code a completed sign-out gives.
        if (!isGooglePlayServicesAvailable(activity)) {
            if (callBack != null) {
                ResultInfo resultInfo = new ResultInfo();
                resultInfo.code = 0;
                callBack.onResultReceived(resultInfo);
            }
            return;
        }

        if (mGoogleSignInClient.getSignInIntent() != null) {
            mGoogleSignInClient.signOut().addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    Logger.d("谷歌帐号登出:" + task.isSuccessful());
                    if (callBack != null) {
                        ResultInfo resultInfo = new ResultInfo();
                        // onComplete receives only finished tasks, so isComplete is true whenever
                        // the task was not cancelled. A cancelled sign-out gives -1, and every
                        // other outcome, failed or successful, gives 0.
                        if (task.isCanceled()) {
                            resultInfo.code = -1;
                            callBack.onResultReceived(resultInfo);
                        } else if (task.isComplete()) {
                            resultInfo.code = 0;
                            callBack.onResultReceived(resultInfo);
                        } else if (task.isSuccessful()) {
                            resultInfo.code = 0;
                            callBack.onResultReceived(resultInfo);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void isLogged(Activity activity, IResultInfoCallBack callBack) {
        // Reads only the cached account and never starts sign-in; the JSON matches what login and
        // onActivityResult send.
        GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(activity);
        ResultInfo resultInfo = new ResultInfo();
        if (googleSignInAccount != null) {
            //已登录
            JSONObject json = new JSONObject();
            try {
                json.put("mode", "3");
                json.put("open_id", googleSignInAccount.getId());
                json.put("token", googleSignInAccount.getIdToken());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            resultInfo.code = 0;
            resultInfo.data = json.toString();
            callBack.onResultReceived(resultInfo);
        } else {
            resultInfo.code = -1;
            callBack.onResultReceived(resultInfo);
        }

    }

    @Override
    public void login(Activity activity, IResultInfoCallBack callBack) {
        GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(activity);
        ResultInfo resultInfo = new ResultInfo();
        if (googleSignInAccount != null) {
            //已登录
            JSONObject json = new JSONObject();
            try {
                json.put("mode", "3");
                json.put("open_id", googleSignInAccount.getId());
                json.put("token", googleSignInAccount.getIdToken());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            resultInfo.code = 0;
            resultInfo.data = json.toString();
            callBack.onResultReceived(resultInfo);
        } else {
            // Without an earlier init(activity, clientId) there is no client, so the caller gets
            // -1 instead of a sign-in screen.
            if (mGoogleSignInClient == null) {
                resultInfo.code = -1;
                callBack.onResultReceived(resultInfo);
                return;
            }
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            // No result is sent here; the answer comes from onActivityResult once the host
            // forwards the RC_SIGN_IN result to it.
            activity.startActivityForResult(signInIntent, RC_SIGN_IN);
        }
    }

    @Override
    public void transferToAppStore(Activity activity) {
        try {
            // Opens the store page of this app's own package, with the Play Store package set so
            // that no other handler of market links is offered. Any exception, for example when no
            // app matches, is swallowed and nothing opens.
            Uri uri = Uri.parse("market://details?id=" + ManifestUtils.getPackageName(activity));
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage("com.android.vending");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void review(boolean fromGoogle, Activity activity) {
        if (fromGoogle) {

            GoogleReviews.getInstance().launchReviewFlow(activity);
        } else {
            boolean isReview = Utils.SpUtils.getBooleanValue(activity, "ald_review_submit");
            int lastVersion = Utils.SpUtils.getIntValue(activity, "ald_review_version");
            try {
                int versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
                long currentTime = System.currentTimeMillis();
                long lastTime = Utils.SpUtils.getLongValue(activity, "ald_review_TimeKey");
                //当前时间与上次弹窗时间的差值,如果超过7天则会重新弹出
                long timeDiff = currentTime - lastTime;
                // Whole days come from integer division by 86,400,000 ms. A gap of 6.9 days gives
                // 6, so the dialog waits until a full 7 days have passed.
                long daysDiff = timeDiff / (1000 * 60 * 60 * 24); // 1000ms * 60s * 60min * 24h
                Logger.d("launchReviewFlow", "isReview=" + isReview + " LastVersion=" + lastVersion + " versionCode=" + versionCode + " daysDifference=" + daysDiff);

                // The dialog shows when no review was submitted and the app version differs from
                // the one last stored, or in any case once 7 days have passed. For example, after
                // an update from version 5 to 6 with no review it shows at once, while a user who
                // submitted a review still sees it after 7 days.
                if ((!isReview && lastVersion != versionCode) || daysDiff >= 7) {

                    // Time and version are stored before the activity starts, so the next call
                    // within 7 days on the same version is skipped.
                    Utils.SpUtils.setLongValue(activity, "ald_review_TimeKey", System.currentTimeMillis());

                    Utils.SpUtils.setIntValue(activity, "ald_review_version", versionCode);

                    activity.startActivity(new Intent(activity, AldReview.class));
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void pay(Activity activity, String payType, String paramsJson, IResultInfoCallBack callBack) {
        try {
            JSONObject jsonObject = new JSONObject(paramsJson);
            String orderId = jsonObject.optString("order_id");
            String amount_pay = jsonObject.optString("amount_pay");
            String channel_product_id = jsonObject.optString("channel_product_id");

            // Values go on as parsed, with empty strings for missing keys; a malformed paramsJson
            // is only logged and no billing flow starts.
            GooglePay.getInstance().launchBillingFlow(orderId, amount_pay, channel_product_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, IResultInfoCallBack callBack) {
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            ResultInfo resultInfo = new ResultInfo();
            try {
                // getResult throws ApiException when sign-in failed or was cancelled; its status
                // text becomes msg, with code -1.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                if (account != null) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("mode", "3");
                        json.put("open_id", account.getId());
                        json.put("token", account.getIdToken());
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    resultInfo.code = 0;
                    resultInfo.data = json.toString();
                    callBack.onResultReceived(resultInfo);
                }
            } catch (ApiException e) {
                resultInfo.code = -1;
                resultInfo.msg = e.getStatus().toString();
                callBack.onResultReceived(resultInfo);
            }
        }
    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {

    }

    /**
     * The no-argument lifecycle calls forward to GooglePay, while the Activity overloads above do
     * nothing.
     */
    @Override
    public void onDestroy() {
        GooglePay.getInstance().onDestroy();
    }

    @Override
    public void onResume() {
        GooglePay.getInstance().onResume();
    }

    @Override
    public boolean exist() {
        return true;
    }

    @Override
    public void goAsodesk(Activity activity) {
    }

    @Override
    public String getSDKName() {
        return "google";
    }
}
