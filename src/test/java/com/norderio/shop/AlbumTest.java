/*
 * Adds three pictures in two folders through addPicture, opens the home page's photo tab and
 * follows the album through its GridView, its folder dialog and the crop page. Pictures are listed
 * newest first, so the expected colours run in the reverse order of adding. waitUntil polls until
 * the grid has its cells and each cell's bitmap shows the right colour, since both arrive after
 * the page opens. mediaStore.queries counts the album's media store queries.
 */
package com.norderio.shop;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norderio.base.NorderioFragment;
import com.norderio.shop.page.NorderioCrop;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The album lists the device's pictures by folder with "all" first, larger folders before smaller,
 * its folder dialog switches the grid, and a tapped picture opens the crop page.
 */
public class AlbumTest extends ShopTestCase {

    @Test
    public void albumGroupsByFolderPickerSwitchesAndTapOpensCrop() throws Exception {
        // DCIM gets two pictures and Shop one. Each picture is a single colour, so its centre
        // pixel identifies it.
        addPicture("DCIM", 0xFFC81E1E);
        addPicture("DCIM", 0xFF1E3CC8);
        File shop = addPicture("Shop", 0xFF28AA3C); // the newest, listed first
        NorderioActivity activity = home();
        click(activity, R.id.photo);
        View page = top(activity).getView();
        final GridView grid = (GridView) page.findViewById(R.id.gridView);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The grid is full once the adapter is set and all three cells are laid out.
                return grid.getAdapter() != null && grid.getChildCount() == 3;
            }
        });
        // Checked at the point where the grid is full: by then the album has queried the media
        // store once.
        assertEquals("the album asks the media store once", 1, mediaStore.queries);
        TextView title = (TextView) page.findViewById(R.id.current_page);
        assertEquals(context.getString(R.string.photograph_all), title.getText().toString());
        View cell = grid.getChildAt(0);
        assertTrue(cell.getWidth() > 0);
        // A laid-out cell has a positive width and an equal height.
        assertEquals("cells are square", cell.getWidth(), cell.getHeight());
        // Newest first: Shop's picture, then the second DCIM picture, then the first.
        final int[] colours = {0xFF28AA3C, 0xFF1E3CC8, 0xFFC81E1E};
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                for (int i = 0; i < 3; i++) {
                    if (!shows(grid.getChildAt(i), colours[i])) {
                        return false;
                    }
                }
                return true;
            }
        });

        click(activity, R.id.pick_photo);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The folder ListView is the first child of the dialog's content view.
        ListView albums = (ListView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        String rows = "";
        for (int i = 0; i < albums.getAdapter().getCount(); i++) {
            // Row titles come from the adapter's views directly, with no layout needed. Each is
            // followed by a space.
            rows += ((TextView) albums.getAdapter().getView(i, null, albums).findViewById(R.id.title)).getText() + " ";
        }
        // The title still shows the "all" text here, so the expected rows are all(3), then DCIM(2)
        // and Shop(1), larger folders first.
        assertEquals(title.getText() + "(3) DCIM(2) Shop(1) ", rows);
        // Row 2 is Shop. Tapping it closes the dialog and shows that folder's single picture.
        albums.performItemClick(null, 2, 2);
        idle();
        assertFalse(dialog.isShowing());
        assertEquals("Shop", title.getText().toString());
        assertEquals(1, grid.getAdapter().getCount());

        // Taps the only cell. The crop page receives that file's path and photoGraph set to true.
        grid.performItemClick(null, 0, 0);
        idle();
        NorderioFragment crop = top(activity);
        assertEquals(NorderioCrop.class, crop.getClass());
        assertEquals(shop.getAbsolutePath(), crop.getExtras().getString("path"));
        assertTrue(crop.getExtras().getBoolean("photoGraph"));
    }

    /** Whether the cell shows a picture of about the colour (a JPEG's colours vary a little). */
    private static boolean shows(View cell, int colour) {
        // The cell's first child is the ImageView. Anything other than a BitmapDrawable counts as
        // not loaded yet.
        Drawable drawable = ((ImageView) ((ViewGroup) cell).getChildAt(0)).getDrawable();
        if (!(drawable instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // Sums the absolute channel differences at the centre pixel. A pixel 5 off in each channel
        // sums to 15 and passes, while 7 off in each sums to 21 and fails.
        return Math.abs(Color.red(pixel) - Color.red(colour)) + Math.abs(Color.green(pixel) - Color.green(colour))
                + Math.abs(Color.blue(pixel) - Color.blue(colour)) < 20;
    }
}
