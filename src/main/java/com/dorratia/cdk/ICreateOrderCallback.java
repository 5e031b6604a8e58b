package com.dorratia.cdk;

import org.json.JSONObject;

/**
 * Result of getCreateGameOrder; called on an OkHttp worker thread.
 */
public interface ICreateOrderCallback {
    /**
     * @param data the answer's data object
     */
    void success(JSONObject data);

    void fail();
}
