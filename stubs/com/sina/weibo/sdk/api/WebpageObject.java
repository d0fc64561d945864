/*
 * Stand-in for the Weibo SDK's web page content (com.sina.weibo.sdk.api.WebpageObject).
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class WebpageObject {

    public String identify;
    public String title;
    public String description;
    public String actionUrl;

    /** The thumbnail as JPEG bytes, null for none. */
    public byte[] thumbData;

    public void setThumbImage(Bitmap thumb) {
        thumbData = thumb == null ? null : ImageObject.toJpeg(thumb);
    }
}
