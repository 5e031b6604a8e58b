package com.dorratia.cdk.http;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * One request, built step by step: builder().url(u).addJson(j).post().async(cb). The callbacks run
 * on an OkHttp worker thread.
 */
public class OkHttpUtils {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static OkHttpClient client = new OkHttpClient();

    private String url;
    private JSONObject json;
    private boolean post = false;

    public static OkHttpUtils builder() {
        return new OkHttpUtils();
    }

    public OkHttpUtils url(String url) {
        this.url = url;
        return this;
    }

    /**
     * The request body, sent as application/json.
     */
    public OkHttpUtils addJson(JSONObject json) {
        this.json = json;
        return this;
    }

    public OkHttpUtils post() {
        this.post = true;
        return this;
    }

    /**
     * Sends the request. A 2xx answer goes to onSuccessful with its body; a network error or any
     * other status goes to onFailure with the reason.
     */
    public void async(final ICallBack callBack) {
        Request.Builder builder = new Request.Builder().url(url);
        if (post) {
            builder.post(RequestBody.create(JSON, json == null ? "{}" : String.valueOf(json)));
        }
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callBack.onFailure(call, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                if (response.isSuccessful()) {
                    callBack.onSuccessful(call, result);
                } else {
                    callBack.onFailure(call, response.code() + " " + result);
                }
            }
        });
    }

    public interface ICallBack {
        void onSuccessful(Call call, String result);

        void onFailure(Call call, String result);
    }
}
