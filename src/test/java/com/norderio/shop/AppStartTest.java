/*
 * Starts the app from the launcher with launch(). On a version's first run this ends on
 * FeatureActivity. The test prints that screen's visible texts and writes a PNG of its decor view
 * to the screenshot.path property, or to target/screenshot.png by default. It then goes to the
 * third feature page, taps join and checks that the activity finishes and sets a flag in the
 * "feature" preferences, and that the next activity is NorderioActivity. A second launch with the
 * flag set opens NorderioActivity directly.
 */
package com.norderio.shop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The README's start command: the launcher starts the splash, whose timer opens the
 * feature pages on a version's first run; the screen's texts are printed and a screenshot saved.
 */
public class AppStartTest extends ShopTestCase {

    @Test
    public void firstRunShowsFeaturePagesAndJoinLeadsHome() throws Exception {
        Activity first = launch();
        assertEquals(FeatureActivity.class, first.getClass());
        View screen = first.getWindow().getDecorView();
        List<String> texts = visibleTexts(screen);
        System.out.println("Screen opened: " + first.getClass().getSimpleName() + ", texts shown: " + texts);
        File shot = new File(System.getProperty("screenshot.path", "target/screenshot.png"));
        saveScreenshot(screen, shot);
        System.out.println("Screenshot: " + shot.getAbsolutePath());

        ((ViewPager) first.findViewById(R.id.viewpager)).setCurrentItem(2);
        idle();
        System.out.println("Last feature page, texts shown: " + visibleTexts(screen));
        // performClick returns true only if the button has a click listener.
        assertTrue(first.findViewById(R.id.jion).performClick());
        assertTrue(first.isFinishing());
        // The flag is stored under the version text "1.0.0".
        assertTrue(context.getSharedPreferences("feature", Context.MODE_PRIVATE).getBoolean("1.0.0", false));
        assertEquals(NorderioActivity.class, startNext(first).getClass());

        assertEquals("a second run goes straight home", NorderioActivity.class, launch().getClass());
    }

    private static void saveScreenshot(View screen, File file) throws Exception {
        // createBitmap throws for a zero width or height, so the screen must already be laid out.
        // draw paints the whole view tree into the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Creates the folder so that a path given through the property can be written.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
