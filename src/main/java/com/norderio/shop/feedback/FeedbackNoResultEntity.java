/*
 * Request body for the feedback host that describes a category result for a search id, with its
 * value, name and probability held as strings; categoryId starts null and userId has a fixed
 * default.
 */
package com.norderio.shop.feedback;

import com.norderio.base.network.NorderioNetWorkParameter;
import com.norderio.base.network.UrlDeclaredEntity;

@NorderioNetWorkParameter(host = "feedback")
public class FeedbackNoResultEntity implements UrlDeclaredEntity {
    public String categoryId;
    public String userId = "1001";
    public FeedbackNoResultContent content;

    public static class FeedbackNoResultContent {
        public String categoryValue;
        public String categoryName;
        public String categoryProbability;
        public String searchId;
    }
}
