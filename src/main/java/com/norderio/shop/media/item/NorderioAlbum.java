/*
 * Album of photos that share one folder name. getPhotos returns the live list, which callers fill
 * directly; mNum is stored on its own and does not follow that list's size.
 */
package com.norderio.shop.media.item;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册
 * 名子：
 * 数量和每个图片
 */
public class NorderioAlbum {
    protected String mFolderName;
    protected int mNum;
    private List<NorderioPhoto> mPhotos = new ArrayList<NorderioPhoto>();

    public String getFolderName() {
        return this.mFolderName;
    }

    public void setFolderName(String folderName) {
        this.mFolderName = folderName;
    }

    public List<NorderioPhoto> getPhotos() {
        return this.mPhotos;
    }

    public void setNum(int num) {
        this.mNum = num;
    }

    public int getNum() {
        return this.mNum;
    }
}
