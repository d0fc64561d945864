/*
 * Stand-in for the Weibo SDK's authorisation callback (com.sina.weibo.sdk.auth.WeiboAuthListener).
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {

    /** Called with the token values (uid, access_token, expires_in). */
    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    void onCancel();
}
