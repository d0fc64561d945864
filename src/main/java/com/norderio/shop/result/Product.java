package com.norderio.shop.result;

import org.json.JSONObject;

/**
 * A product of a search answer, as a retailer offers it.
 */
public class Product {

    private String mImgUrl;
    private String mCurrency;
    private String mPrice;
    private String mProductUrl;
    private String mRetailer;

    Product(JSONObject json) {
        mImgUrl = json.optString("imgUrl");
        mCurrency = json.optString("currency");
        mPrice = json.optString("price");
        mProductUrl = json.optString("productUrl");
        mRetailer = json.optString("retailer");
    }

    public String getImgUrl() {
        return mImgUrl;
    }

    public String getCurrency() {
        return mCurrency;
    }

    /**
     * The price as the server writes it, e.g. "129.00".
     */
    public String getPrice() {
        return mPrice;
    }

    public String getProductUrl() {
        return mProductUrl;
    }

    public String getRetailer() {
        return mRetailer;
    }
}
