package com.cybenia.user;

import org.json.JSONObject;

/**
 * A model that writes itself to and reads itself from JSON with short keys.
 */
public interface JsonParseInterface {
    JSONObject buildJson();

    String getShortName();

    void parseJson(JSONObject jsonObject);
}
