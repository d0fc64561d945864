/*
 * Stand-in for the Weibo SDK's share entry point (com.sina.weibo.sdk.api.share.IWeiboShareAPI).
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public interface IWeiboShareAPI {

    /** Tells the Weibo client the app key the requests come from. */
    void registerApp();

    /** Hands the request to the Weibo client; false when the client is not installed. */
    boolean sendRequest(Activity activity, BaseRequest request);

    /**
     * Shares with the user's access token: the request goes to the Weibo client when installed,
     * which answers through the activity; without it the share is made on the web and the listener
     * completes with the token the share used ("access_token").
     */
    boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo, String token,
                        WeiboAuthListener listener);

    /**
     * Passes the Weibo client's answer in the intent's extras to {@code response.onResponse};
     * false when the intent carries no answer.
     */
    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response);
}
