/*
 * Stand-in for the Weibo SDK's single sign-on (com.sina.weibo.sdk.auth.sso.SsoHandler): the
 * Weibo client app authorises the app and answers with the token values as the result's extras.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.utils.Utility;

public class SsoHandler {

    /** The request code of the Weibo client's authorisation activity. */
    private static final int REQUEST_CODE_SSO = 0x5eb0;

    private final Activity mActivity;
    private final AuthInfo mAuthInfo;
    private WeiboAuthListener mListener;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        mActivity = activity;
        mAuthInfo = authInfo;
    }

    /**
     * Starts the Weibo client's authorisation for a result, which the activity hands to
     * {@link #authorizeCallBack}; without the client the listener is told of a cancel.
     */
    public void authorize(WeiboAuthListener listener) {
        mListener = listener;
        if (!Utility.isWeiboInstalled(mActivity)) {
            listener.onCancel();
            return;
        }
        mActivity.startActivityForResult(new Intent("com.sina.weibo.action.SSO_AUTHORIZE")
                .setPackage(Utility.WEIBO_PACKAGE)
                .putExtra("appKey", mAuthInfo.getAppKey())
                .putExtra("redirectUri", mAuthInfo.getRedirectUrl())
                .putExtra("scope", mAuthInfo.getScope())
                .putExtra("packageName", mAuthInfo.getPackageName()), REQUEST_CODE_SSO);
    }

    /**
     * An OK result of the authorisation completes with its extras; any other result is a cancel.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_SSO && resultCode == Activity.RESULT_OK) {
            mListener.onComplete(data.getExtras());
        } else {
            mListener.onCancel();
        }
    }
}
