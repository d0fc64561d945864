package com.norderio.shop.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves pictures to files and decodes picture files, sampled down and turned upright. Failures
 * give false or null.
 */
public class BitmapUtil {

    public static boolean saveBytes(byte[] data, File file) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(out);
        }
    }

    /**
     * Writes the bitmap as a JPEG of the given quality (0 to 100).
     */
    public static boolean saveBitmap(Bitmap bitmap, File file, int quality) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(out);
        }
    }

    /**
     * Decodes the file with the smallest power-of-two sample size that makes the upright picture
     * fit within maxWidth by maxHeight, then turns it by its EXIF orientation.
     */
    public static Bitmap decodeFileWithRotate(String path, int maxWidth, int maxHeight) {
        int degree = readExifDegree(path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A picture turned by 90 or 270 degrees swaps its sides.
        int width = degree % 180 == 0 ? options.outWidth : options.outHeight;
        int height = degree % 180 == 0 ? options.outHeight : options.outWidth;
        options.inSampleSize = 1;
        while (width / options.inSampleSize > maxWidth || height / options.inSampleSize > maxHeight) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null || degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return replace(bitmap, Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true));
    }

    /**
     * As decodeFileWithRotate, then cuts the longer side round the centre so that width / height
     * equals ratio (0.75 for 3:4).
     */
    public static Bitmap decodeFileWithRotateAndCrop(String path, int maxWidth, int maxHeight,
                                                     float ratio) {
        Bitmap bitmap = decodeFileWithRotate(path, maxWidth, maxHeight);
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int cropWidth = Math.min(width, Math.round(height * ratio));
        int cropHeight = Math.min(height, Math.round(width / ratio));
        return replace(bitmap, Bitmap.createBitmap(bitmap, (width - cropWidth) / 2,
                (height - cropHeight) / 2, cropWidth, cropHeight));
    }

    /**
     * Frees the source once a new bitmap was made from it; createBitmap may return the source.
     */
    private static Bitmap replace(Bitmap source, Bitmap result) {
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    private static int readExifDegree(String path) {
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
