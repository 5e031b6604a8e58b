// Stand-in for Samsung IAP's product details: the item id.
package com.samsung.android.sdk.iap.lib.vo;

public class ProductVo {
    private final String itemId;

    public ProductVo(String itemId) {
        this.itemId = itemId;
    }

    public String getItemId() {
        return itemId;
    }
}
