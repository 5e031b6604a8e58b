// Stand-in for Samsung IAP's owned item, read from its JSON: itemId, purchaseId, consumable (boolean).
package com.samsung.android.sdk.iap.lib.vo;

import org.json.JSONException;
import org.json.JSONObject;

public class OwnedProductVo {
    private final JSONObject json;

    public OwnedProductVo(String jsonString) throws JSONException {
        json = new JSONObject(jsonString);
    }

    public String getItemId() {
        return json.optString("itemId");
    }

    public String getPurchaseId() {
        return json.optString("purchaseId");
    }

    public boolean getIsConsumable() {
        return json.optBoolean("consumable");
    }
}
