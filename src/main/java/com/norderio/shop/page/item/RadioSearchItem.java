package com.norderio.shop.page.item;

import com.norderio.shop.result.Product;
import com.norderio.shop.result.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * A search result whose products can be checked, e.g. to choose the products to share.
 */
public class RadioSearchItem {

    private String mSearchID;
    private List<RadioProduct> mRadioProducts = new ArrayList<RadioProduct>();

    /**
     * Wraps each product of the result, unchecked, in the result's order.
     */
    public static RadioSearchItem copyFromSearchResult(SearchResult result) {
        RadioSearchItem item = new RadioSearchItem();
        item.mSearchID = result.getSearchId();
        for (Product product : result.getProducts()) {
            item.mRadioProducts.add(new RadioProduct(product));
        }
        return item;
    }

    public String getSearchID() {
        return mSearchID;
    }

    public List<RadioProduct> getRadioProducts() {
        return mRadioProducts;
    }

    /**
     * A product with its checked state.
     */
    public static class RadioProduct {

        private Product mProduct;
        private boolean mChecked;

        RadioProduct(Product product) {
            mProduct = product;
        }

        public Product getProduct() {
            return mProduct;
        }

        public boolean isChecked() {
            return mChecked;
        }

        public void setChecked(boolean checked) {
            mChecked = checked;
        }
    }
}
