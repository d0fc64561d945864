/*
 * Stand-in for the Weibo SDK's share answer (com.sina.weibo.sdk.api.share.BaseResponse).
 */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {

    /** One of {@link com.sina.weibo.sdk.constant.WBConstants.ErrorCode}. */
    public int errCode;
    public String errMsg;
}
