/*
 * Stand-in for the Weibo SDK's answer callbacks (com.sina.weibo.sdk.api.share.IWeiboHandler).
 */
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

    /** Receives the Weibo client's answer to a share request. */
    interface Response {
        void onResponse(BaseResponse response);
    }
}
