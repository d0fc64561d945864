/*
 * Stand-in for the Weibo SDK's share factory (com.sina.weibo.sdk.api.share.WeiboShareSDK): the
 * API talks to the Weibo client app (package com.sina.weibo) by intents.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.utils.Utility;

public class WeiboShareSDK {

    /** The extras of the Weibo client's answer intent: {@link BaseResponse#errCode} and errMsg. */
    private static final String EXTRA_ERRCODE = "weibo_errcode";
    private static final String EXTRA_ERRMSG = "weibo_errmsg";

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new WeiboShareAPI(context, appKey);
    }

    private static class WeiboShareAPI implements IWeiboShareAPI {

        private final Context mContext;
        private final String mAppKey;

        WeiboShareAPI(Context context, String appKey) {
            mContext = context;
            mAppKey = appKey;
        }

        @Override
        public void registerApp() {
            mContext.sendBroadcast(new Intent("com.sina.weibo.action.REGISTER_APP")
                    .setPackage(Utility.WEIBO_PACKAGE)
                    .putExtra("appKey", mAppKey)
                    .putExtra("packageName", mContext.getPackageName()));
        }

        @Override
        public boolean sendRequest(Activity activity, BaseRequest request) {
            return share(activity, request, null);
        }

        @Override
        public boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo,
                                   String token, WeiboAuthListener listener) {
            // The Weibo client answers through the activity, which hands it to handleWeiboResponse.
            if (share(activity, request, token)) {
                return true;
            }
            // Without the client this stands for Weibo's web share, done with the token.
            Bundle values = new Bundle();
            values.putString("access_token", token);
            listener.onComplete(values);
            return true;
        }

        @Override
        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
            if (!intent.hasExtra(EXTRA_ERRCODE)) {
                return false;
            }
            BaseResponse answer = new BaseResponse();
            answer.errCode = intent.getIntExtra(EXTRA_ERRCODE, 0);
            answer.errMsg = intent.getStringExtra(EXTRA_ERRMSG);
            response.onResponse(answer);
            return true;
        }

        private boolean share(Activity activity, BaseRequest request, String token) {
            if (!Utility.isWeiboInstalled(activity)) {
                return false;
            }
            Intent intent = new Intent("com.sina.weibo.action.SHARE")
                    .setPackage(Utility.WEIBO_PACKAGE)
                    .putExtra("appKey", mAppKey)
                    .putExtra("packageName", activity.getPackageName())
                    .putExtra("access_token", token);
            request.putExtras(intent);
            activity.startActivity(intent);
            return true;
        }
    }
}
