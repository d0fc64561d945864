/*
 * Stand-in for the WeChat SDK's factory (com.tencent.mm.sdk.openapi.WXAPIFactory): the API talks
 * to the WeChat app (package com.tencent.mm) by intents.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {

    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    /** The extra of WeChat's answer intent that holds {@link BaseResp#errCode}. */
    private static final String EXTRA_ERRCODE = "wx_errcode";

    /**
     * The signature check of the real SDK has nothing to check here, so checkSignature is not used.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApi(context, appId);
    }

    private static class WXApi implements IWXAPI {

        private final Context mContext;
        private String mAppId;

        WXApi(Context context, String appId) {
            mContext = context;
            mAppId = appId;
        }

        @Override
        public void registerApp(String appId) {
            // Only stores the id, unlike the WeChat SDK, whose registerApp also registers the app
            // with WeChat.
            mAppId = appId;
        }

        @Override
        public boolean isWXAppInstalled() {
            try {
                mContext.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!isWXAppInstalled()) {
                return false;
            }
            Bundle extras = new Bundle();
            req.toBundle(extras);
            mContext.startActivity(new Intent(Intent.ACTION_SEND)
                    .setPackage(WECHAT_PACKAGE)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("wx_appid", mAppId)
                    .putExtra("wx_package", mContext.getPackageName())
                    .putExtras(extras));
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            // Only answers are read and onReq is never called, unlike the WeChat SDK, whose
            // handleIntent also passes requests from WeChat to onReq.
            if (!intent.hasExtra(EXTRA_ERRCODE)) {
                return false;
            }
            BaseResp resp = new BaseResp();
            resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, 0);
            handler.onResp(resp);
            return true;
        }
    }
}
