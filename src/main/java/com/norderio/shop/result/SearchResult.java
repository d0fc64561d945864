package com.norderio.shop.result;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The server's answer to a picture search: its id, how sure the best match is, the matching
 * products (most similar first) and the guessed categories (most probable first).
 */
public class SearchResult {

    /** The lowest match probability for which the products are shown. */
    public static final double MATCH_THRESHOLD = 0.5;

    private String mSearchId;
    private double mProbability;
    private List<Product> mProducts = new ArrayList<Product>();
    private List<Category> mCategories = new ArrayList<Category>();

    /**
     * Reads the answer into this result and returns it. A missing array leaves its list empty.
     */
    public SearchResult generateFromJson(JSONObject json) {
        mSearchId = json.optString("searchId");
        mProbability = json.optDouble("probability", 0);
        JSONArray products = json.optJSONArray("products");
        for (int i = 0; products != null && i < products.length(); i++) {
            mProducts.add(new Product(products.optJSONObject(i)));
        }
        JSONArray categories = json.optJSONArray("categories");
        for (int i = 0; categories != null && i < categories.length(); i++) {
            mCategories.add(new Category(categories.optJSONObject(i)));
        }
        return this;
    }

    public String getSearchId() {
        return mSearchId;
    }

    public List<Product> getProducts() {
        return mProducts;
    }

    public List<Category> getCategories() {
        return mCategories;
    }

    /**
     * Whether the best match is sure enough to show the products.
     */
    public boolean matchProbability() {
        return mProbability >= MATCH_THRESHOLD;
    }
}
