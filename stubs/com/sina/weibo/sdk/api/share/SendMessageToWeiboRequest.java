/*
 * Stand-in for the Weibo SDK's single-content share request
 * (com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest).
 */
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMessage;

public class SendMessageToWeiboRequest extends BaseRequest {

    public WeiboMessage message;

    @Override
    void putExtras(Intent intent) {
        super.putExtras(intent);
        intent.putExtra("weibo_image", message.mediaObject.imageData);
    }
}
