/*
 * Reports a client event to a fixed HTTP endpoint. eventHttpLog gathers the identity fields held
 * in HtInfoConstants, adds the event type and a message tagged with device details, and posts them
 * as JSON without waiting for the reply. The TYPE_ constants are the type codes callers pass in.
 */
package com.dorratia.cdk.util;

import android.os.Build;
import android.util.Log;

import com.dorratia.cdk.bean.HtInfoConstants;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class LogCollectionEvent {

    /**
     * Event codes sent as the "type" field; eventHttpLog only forwards the int it is given, so any
     * value is accepted.
     */
    public static final int TYPE_INIT = 10001;
    public static final int TYPE_LOGIN = 10002;
    public static final int TYPE_PLATFORM_LOGIN = 10003;
    public static final int TYPE_PAY = 10004;
    public static final int TYPE_PLATFORM_PAY = 10005;
    public static final int TYPE_CREATE_ROLE = 10006;
    public static final int TYPE_ENTER_GAME = 10007;


    private static final String URL = "https://report.example/client/report";

    public static void eventHttpLog(String logMessage,int type){
        try {

            StringBuffer sb = new StringBuffer();
            sb.append(Build.BRAND).append("|").append(Build.MODEL).append("|").append(Build.VERSION.RELEASE);


            JSONObject jsonBody = new JSONObject();
            jsonBody.put("openid", HtInfoConstants.openid);
            jsonBody.put("game", HtInfoConstants.game);
            jsonBody.put("sdk_data", HtInfoConstants.sdk_data);
            jsonBody.put("zone_key", HtInfoConstants.zone_key);
            jsonBody.put("sid", HtInfoConstants.sid);
            jsonBody.put("uid", HtInfoConstants.uid);
            jsonBody.put("type",type);
            // Joins the message with the BRAND|MODEL|RELEASE text built above, e.g. message "init"
            // becomes "init,system:<brand>|<model>|<release>".
            jsonBody.put("data",String.format("%s,system:%s",logMessage,sb.toString()));

            MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
            OkHttpClient okHttpClient = new OkHttpClient();
            RequestBody body = RequestBody.create(mediaType,String.valueOf(jsonBody));
            Request request = new Request.Builder().url(URL).post(body).build();
            Call call = okHttpClient.newCall(request);

            Log.d("LogCollectionEvent", String.valueOf(jsonBody));
            // enqueue returns at once and the reply arrives on an OkHttp worker thread; both
            // outcomes are only logged, so the caller never learns whether the report arrived.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("LogCollectionEvent", e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String result = response.body().string();
                    Log.d("LogCollectionEvent", result);
                }
            });
        } catch (Exception e) {
            // Errors thrown while building the JSON or the request are caught here, so the method
            // does not throw to its caller.
            e.printStackTrace();
        }

    }



}
