package com.cybenia.api;

import com.cybenia.common.util.futils.FLogger;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Blocking HTTP calls for the SDK's worker threads.
 */
public class HttpUtil {

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    /**
     * POSTs datas as a form (an empty body when null) and parses the answer.
     *
     * @return the answer as JSON, or null when the request fails or the answer is not JSON
     */
    public static JSONObject httpPostForJson(String url, Map<String, String> datas) {
        FormBody.Builder form = new FormBody.Builder();
        if (datas != null) {
            for (Map.Entry<String, String> entry : datas.entrySet()) {
                form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        Request request = new Request.Builder().url(url).post(form.build()).build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                FLogger.d("httpPost " + url + " http " + response.code());
                return null;
            }
            return new JSONObject(response.body().string());
        } catch (Exception e) {
            FLogger.d("httpPost " + url + " failed: " + e);
            return null;
        }
    }

    /**
     * GETs url; the caller reads and closes the body.
     *
     * @return the body, or null when the request fails
     */
    public static InputStream httpGet(String url) {
        try {
            Response response = client.newCall(new Request.Builder().url(url).build()).execute();
            if (!response.isSuccessful()) {
                response.close();
                return null;
            }
            return response.body().byteStream();
        } catch (Exception e) {
            FLogger.d("httpGet " + url + " failed: " + e);
            return null;
        }
    }
}
