package com.norderio.shop.result;

import org.json.JSONObject;

/**
 * A category the searched picture may belong to, with its probability.
 */
public class Category {

    private String mName;
    private double mProbability;

    Category(JSONObject json) {
        mName = json.optString("name");
        mProbability = json.optDouble("probability", 0);
    }

    public String getName() {
        return mName;
    }

    public double getProbability() {
        return mProbability;
    }
}
