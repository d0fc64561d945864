/*
 * Stand-in for the Weibo SDK's single-content message (com.sina.weibo.sdk.api.WeiboMessage).
 */
package com.sina.weibo.sdk.api;

public class WeiboMessage {

    public ImageObject mediaObject;
}
