package com.dorratia.cdk;

import android.content.Context;

import java.io.InputStream;

import org.json.JSONObject;

/**
 * Reads the event configuration shipped in assets.
 */
public class EventJsonUtil {
    private static final String EVENT_CONFIG_FILE = "event_config.json";

    /**
     * 读取事件配置文件. Throws when the asset is missing or is not a JSON object.
     */
    public static JSONObject loadJSONFromAsset(Context context) throws Exception {
        InputStream is = context.getAssets().open(EVENT_CONFIG_FILE);
        byte[] buffer = new byte[is.available()];
        is.read(buffer);
        is.close();
        return new JSONObject(new String(buffer, "UTF-8"));
    }
}
