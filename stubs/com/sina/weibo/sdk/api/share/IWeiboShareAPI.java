/*
 * Stand-in for the Weibo SDK's share entry point (com.sina.weibo.sdk.api.share.IWeiboShareAPI).
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public interface IWeiboShareAPI {

    /** Tells the Weibo client the app key the requests come from. */
    void registerApp();

    /** Hands the request to the Weibo client; false when the client is not installed. */
    boolean sendRequest(Activity activity, BaseRequest request);

    /**
     * Shares with the user's access token: the request goes to the Weibo client when installed,
     * then the listener completes with the token the share used ("access_token").
     */
    boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo, String token,
                        WeiboAuthListener listener);
}
