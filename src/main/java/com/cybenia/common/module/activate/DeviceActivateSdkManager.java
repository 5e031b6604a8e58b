/*
 * Reports device activation to the server through ApiClient, retrying on the main thread until a
 * request is sent and its reply parses. sdkActive starts the report with the Activity stored by
 * the first getInstance call. While the network is down, and whenever the reply is not valid JSON,
 * the report is posted again after 1000 ms, with no limit on the number of attempts.
 */
package com.cybenia.common.module.activate;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.cybenia.api.ApiCallBack;
import com.cybenia.api.ApiClient;
import com.cybenia.common.util.Utils;
import com.cybenia.common.util.futils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceActivateSdkManager {
    private ApiClientHandle handle;
    private static DeviceActivateSdkManager instance;
    private static Activity activity;
    static String activeRule;
    /**
     * Only the first call creates the instance and stores the Activity and activeRule, and later
     * arguments are ignored; activeRule is the package name followed by the channel id, e.g.
     * package "pkg" and channel "7" give "pkg7".
     */
    public static DeviceActivateSdkManager getInstance(Activity _activity) {
        if (instance == null) {
            instance = new DeviceActivateSdkManager();
            activity =_activity;
            activeRule =activity.getPackageName() + Utils.ConfigUtil.getChannelId(_activity);

        }
        return instance;
    }
    /**
     * Bound to the main Looper and used only for postDelayed retries; handleMessage adds nothing
     * to Handler's behaviour.
     */
    static class ApiClientHandle extends Handler {
        public ApiClientHandle(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
        }
    }

    private void sdkActiveReport(Activity activity){
        // Created on the first attempt and reused by every retry, so each retry runs on the main
        // thread.
        if(this.handle==null){
            this.handle=new ApiClientHandle(Looper.getMainLooper());
        }
        // 无网络时1秒后重试
        if(!ApiClient.getInstance().isNetworkConnected(activity)){
            this.handle.postDelayed(()->sdkActiveReport(activity),1000);
            return;
        }

        ApiClient.getInstance().deviceActivate(new ApiCallBack() {
            @Override
            public void onFinish(String responseMsg) {
                Logger.d("SDK激活："+responseMsg);
                try {
                    JSONObject jsonObject=new JSONObject(responseMsg);
                    jsonObject.optInt("code");
                } catch (JSONException e) {
                    if(handle==null){
                        handle=new ApiClientHandle(Looper.getMainLooper());
                    }
                    handle.postDelayed(()->sdkActiveReport(activity),1000);
                    e.printStackTrace();
                }

            }
        });

    }

    public void sdkActive(){

        sdkActiveReport(activity);
    }

}
