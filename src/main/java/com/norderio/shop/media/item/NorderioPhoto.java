/*
 * Holds one image's path and an id; the id stays 0 unless setPhotoID is called, and PhotoGraph
 * sets only the path.
 */
package com.norderio.shop.media.item;

/**
 * 相册中的图片对象
 */
public class NorderioPhoto {

    private int mPhotoID;
    private String mPath;

    public void setPhotoID(int id) {
        this.mPhotoID = id;
    }

    public int getPhotoID() {
        return this.mPhotoID;
    }

    public void setPath(String path) {
        this.mPath = path;
    }

    public String getPath() {
        return this.mPath;
    }
}
