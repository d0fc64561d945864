/*
 * Stand-in for the Weibo SDK's request base (com.sina.weibo.sdk.api.share.BaseRequest).
 */
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

public abstract class BaseRequest {

    /** Identifies the request. */
    public String transaction;

    /**
     * Writes the request into the intent handed to the Weibo client.
     */
    void putExtras(Intent intent) {
        intent.putExtra("weibo_transaction", transaction);
    }
}
