/*
 * Stand-in for the WeChat SDK's message (com.tencent.mm.sdk.modelmsg.WXMediaMessage): an image
 * and its thumbnail.
 */
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WXMediaMessage {

    public WXImageObject mediaObject;

    /** The thumbnail as JPEG bytes. */
    public byte[] thumbData;

    public void setThumbImage(Bitmap thumb) {
        thumbData = toJpeg(thumb);
    }

    static byte[] toJpeg(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
