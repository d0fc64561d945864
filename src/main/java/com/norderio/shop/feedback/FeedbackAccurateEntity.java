/*
 * Request body for the feedback host that carries a search id and its accuracy value; categoryId
 * and userId are preset to fixed defaults.
 */
package com.norderio.shop.feedback;

import com.norderio.base.network.NorderioNetWorkParameter;
import com.norderio.base.network.UrlDeclaredEntity;

@NorderioNetWorkParameter(host = "feedback")
public class FeedbackAccurateEntity implements UrlDeclaredEntity {
    public String categoryId = "2";
    public String userId = "1001";
    public AccurateContent content;

    public static class AccurateContent {
        public String searchId;
        public String searchAccurate;
    }
}
