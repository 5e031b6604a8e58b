package com.cybenia.sdk.model;

/**
 * A store product as handed to AldGameManger.ProductDetailsCallback.
 */
public class ProductDetails {
}
