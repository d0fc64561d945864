/*
 * Stand-in for the WeChat SDK's entry point (com.tencent.mm.sdk.openapi.IWXAPI).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    /** Sets the app id that each request carries to WeChat. */
    void registerApp(String appId);

    /** Whether the WeChat app (package com.tencent.mm) is installed. */
    boolean isWXAppInstalled();

    /** Hands the request to WeChat; false when WeChat is not installed. */
    boolean sendReq(BaseReq req);

    /**
     * Passes WeChat's answer in the intent's extras to {@code handler.onResp}; false when the
     * intent carries no answer.
     */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
