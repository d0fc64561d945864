/*
 * Stand-in for the Weibo SDK's text-and-image share request
 * (com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest).
 */
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest extends BaseRequest {

    public WeiboMultiMessage multiMessage;

    @Override
    void putExtras(Intent intent) {
        super.putExtras(intent);
        intent.putExtra("weibo_text", multiMessage.textObject.text);
        intent.putExtra("weibo_image", multiMessage.imageObject.imageData);
    }
}
