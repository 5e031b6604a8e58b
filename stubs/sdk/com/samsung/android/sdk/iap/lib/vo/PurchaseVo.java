// Stand-in for Samsung IAP's purchase, read from its JSON: purchaseId, consumable (boolean).
package com.samsung.android.sdk.iap.lib.vo;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseVo {
    private final JSONObject json;

    public PurchaseVo(String jsonString) throws JSONException {
        json = new JSONObject(jsonString);
    }

    public String getPurchaseId() {
        return json.optString("purchaseId");
    }

    public boolean getIsConsumable() {
        return json.optBoolean("consumable");
    }
}
