/*
 * Stand-in for the WeChat SDK's image content (com.tencent.mm.sdk.modelmsg.WXImageObject).
 */
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXImageObject {

    /** The image as JPEG bytes. */
    public byte[] imageData;

    public WXImageObject(Bitmap bitmap) {
        imageData = WXMediaMessage.toJpeg(bitmap);
    }
}
