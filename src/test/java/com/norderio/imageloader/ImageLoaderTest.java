/*
 * Drives the ImageLoader singleton against the local ShopServer and tells pictures apart by the
 * colour of the top-left pixel of the bitmap each ImageView shows. picture() adds
 * System.nanoTime() to each uri, so no earlier test has cached it. The first test checks the disk
 * file and that a second display reuses the same Bitmap at once. The second test checks that a
 * view reused before its load finishes keeps only its latest request, and that a null uri leaves
 * the loading drawable in place.
 */
package com.norderio.imageloader;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.norderio.imageloader.core.DisplayImageOptions;
import com.norderio.imageloader.core.ImageLoader;
import com.norderio.shop.ShopTestCase;

import org.junit.Test;

import java.io.File;

import server.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * A picture from the server is shown, kept on disk and shown again from memory at once; a reused
 * view shows only its latest picture; a null uri keeps the loading picture.
 */
public class ImageLoaderTest extends ShopTestCase {

    /**
     * WHITE is expected from the white_background loading drawable, RED from p01 and PINK from
     * p02.
     */
    private static final int WHITE = 0xFFFFFFFF, RED = 0xFFC81E1E, PINK = 0xFFE66EA0;
    private final ImageLoader loader = ImageLoader.getInstance();

    @Test
    public void pictureIsKeptOnDiskAndShownAgainFromMemory() {
        String uri = picture("p01");
        ImageView first = new ImageView(context);
        loader.displayImage(uri, first);
        waitUntil(() -> colour(first) == RED);
        // The disk copy is stored under cacheDir/images and named by the uri's hashCode().
        assertTrue(new File(context.getCacheDir(), "images/" + uri.hashCode()).isFile());
        ImageView second = new ImageView(context);
        loader.displayImage(uri, second);
        // There is no wait before this check, so the second view got the very same Bitmap straight
        // from memory.
        assertSame(bitmap(first), bitmap(second));
    }

    @Test
    public void reusedViewShowsOnlyItsLatestPictureAndNullKeepsThePlaceholder() {
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .showImageOnLoading(com.norderio.shop.R.drawable.white_background).build();
        String pink = picture("p02");
        ImageView warm = new ImageView(context);
        // Loads p02 into memory first, so showing pink later is served at once.
        loader.displayImage(pink, warm, options);
        waitUntil(() -> colour(warm) == PINK);

        ImageView cell = new ImageView(context), cover = new ImageView(context);
        loader.displayImage(picture("p03"), cell, options);
        // p03 is not cached, so the loading drawable appears before displayImage returns.
        assertEquals("the loading picture at once", WHITE, colour(cell));
        // cell is reused for pink before p03 arrives. p03's late result must not replace it.
        loader.displayImage(pink, cell, options);
        loader.displayImage(picture("p04"), cover, options);
        // cover's p04 load is replaced by a null uri, so cover has to keep the loading drawable.
        loader.displayImage(null, cover, options);
        long end = System.currentTimeMillis() + 1000;
        // Gives the abandoned p03 and p04 loads a second to finish and show they do not land.
        waitUntil(() -> System.currentTimeMillis() > end);
        assertEquals(PINK, colour(cell));
        assertEquals(WHITE, colour(cover));
    }

    /** A product picture's uri, new to this run so that no cache holds it yet. */
    private static String picture(String id) {
        // The nanoTime query makes every call a new uri, so no cache holds it.
        return "http://127.0.0.1:" + ShopServer.PORT + "/images/" + id + ".png?" + System.nanoTime();
    }

    private static Bitmap bitmap(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    private static int colour(ImageView view) {
        // Returns 0 when no bitmap is shown. No constant above is 0, because each has alpha FF, so
        // waits keep going.
        return bitmap(view) == null ? 0 : bitmap(view).getPixel(0, 0);
    }
}
