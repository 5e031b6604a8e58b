package com.cybenia.sdk.model;

import com.android.billingclient.api.SkuDetails;

/**
 * A store product as handed to AldGameManger.ProductDetailsCallback: the Google Play product
 * details (SkuDetails) of one of the channel's products.
 */
public class ProductDetails {
    private final SkuDetails skuDetails;

    public ProductDetails(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    public String getProductId() {
        return skuDetails.getSku();
    }

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }
}
