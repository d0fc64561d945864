/*
 * Stand-in for the Weibo SDK's message of text and image (com.sina.weibo.sdk.api.WeiboMultiMessage).
 */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

    public ImageObject imageObject;
    public TextObject textObject;
}
