/*
 * Request body for the feedback host that carries free-text feedback and a contact; categoryId
 * starts null, and FeedbackFragment sets it before sending.
 */
package com.norderio.shop.feedback;

import com.norderio.base.network.NorderioNetWorkParameter;
import com.norderio.base.network.UrlDeclaredEntity;

@NorderioNetWorkParameter(host = "feedback")
public class FeedbackEntity implements UrlDeclaredEntity {
    public String categoryId;
    public String userId = "1001";
    public FeedbackContent content;

    public static class FeedbackContent{
        public String feedbackContent;
        public String contact;
    }
}
