package com.norderio.shop;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Folders the app writes pictures to. Each lies on external storage when it is there, else in the
 * app's internal storage, and is created when missing.
 */
public class NorderioDirectory {

    /**
     * Where the camera page saves its pictures.
     */
    public static File getImageDirectory(Context context) {
        return create(context.getExternalFilesDir(null), context.getFilesDir(),
                Environment.DIRECTORY_PICTURES);
    }

    /**
     * Where the crop page writes search.jpg and preview.jpg.
     */
    public static File getImageCropDirectory(Context context) {
        return create(context.getExternalCacheDir(), context.getCacheDir(), "crop");
    }

    private static File create(File external, File internal, String name) {
        File dir = new File(external != null ? external : internal, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
