/*
 * Stand-in for the WeChat SDK's request base (com.tencent.mm.sdk.modelbase.BaseReq).
 */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {

    /** Identifies the request; WeChat's answer carries it back. */
    public String transaction;

    /**
     * Writes the request into the extras handed to WeChat.
     */
    public void toBundle(Bundle bundle) {
        bundle.putString("wx_transaction", transaction);
    }
}
