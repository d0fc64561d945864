/*
 * Drives the crop page from start to finish: a picture is added to the album, the crop page is
 * opened from the home activity, and the test reads the crop view, feeds it raw touch events, taps
 * the control bar's right button and waits until the top page changes. Results are read from three
 * places the app shares with the test: the fragment's extras, the files in the crop directory, and
 * the analytics log that lastCropEvent scans. A network failure is produced by stopping the
 * inherited server and clearing the field.
 */
package com.norderio.shop;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.view.MotionEvent;
import android.widget.Button;

import com.norderio.base.NorderioFragment;
import com.norderio.cropper.CropImageView;
import com.norderio.shop.page.FragmentNoResult;
import com.norderio.shop.page.NorderioPhotoGraph;
import com.norderio.shop.page.ResultFragment;
import com.norderio.shop.result.SearchResult;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The crop page and the search upload: help, square frame, drag, crop, search and its outcomes. */
public class CropSearchTest extends ShopTestCase {

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi") // a phone's screen, 1080 x 1920 px
    public void draggedFrameIsCroppedAndSearchedIntoResults() throws Exception {
        // The red dress p01, 300 x 400 with EXIF "turned 90": upright a 400 x 300 landscape picture.
        ExifInterface exif = new ExifInterface(addPicture("DCIM", 0xFFC81E1E).getPath());
        // EXIF orientation 6 turns the stored 300 x 400 picture a quarter turn. The crop view is
        // therefore checked against the upright 400 x 300 frame, and saveAttributes writes the tag
        // into the file before home() starts the app.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        final NorderioActivity activity = home();
        final NorderioFragment crop = openCrop(activity);
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue("help shows on the first visit", help.isShowing());
        help.dismiss();

        CropImageView view = (CropImageView) crop.getView().findViewById(R.id.CropImageView);
        Rect frame = view.getActualCropRect();
        assertEquals("square", frame.width(), frame.height());
        // Centred means left + right equals the picture width 400, and top + bottom equals the
        // height 300, within 1 px of rounding. For example, a 300 px frame would give left 50 and
        // right 350.
        assertEquals("centred", 400, frame.left + frame.right, 1);
        assertEquals("centred", 300, frame.top + frame.bottom, 1);
        // The picture is shown fitted and centred: drag the frame's left edge 30 px inwards.
        float scale = Math.min(view.getWidth() / 400f, view.getHeight() / 300f);
        float x = (view.getWidth() - 400 * scale) / 2 + frame.left * scale;
        float y = (view.getHeight() - 300 * scale) / 2 + frame.centerY() * scale;
        // Down on the midpoint of the frame's left edge, a move 30 view px to the right, and up at
        // the end point form one drag. At scale 2.7, that is about 11 picture px.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x + 30, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x + 30, y, 0));
        Rect dragged = view.getActualCropRect();
        // Only the left edge moved inwards and the height stayed the same, so the dragged frame is
        // no longer square.
        assertTrue(dragged.left > frame.left && dragged.right == frame.right && dragged.height() == frame.height());

        click(activity, R.id.right);
        // The upload runs off the main thread, so the test polls until the crop page is no longer
        // on top.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return top(activity) != crop;
            }
        });
        NorderioFragment result = top(activity);
        assertEquals(ResultFragment.class, result.getClass());
        // The crop event records touch=true because the frame was dragged; the grey search below
        // expects touch=false.
        assertTrue(lastCropEvent().contains("touch=true"));
        File dir = NorderioDirectory.getImageCropDirectory(context);
        File search = new File(dir, "search.jpg"), preview = new File(dir, "preview.jpg");
        // Both files are written to the crop directory, and the uploaded one is smaller in bytes
        // than the preview.
        assertTrue("the upload is the low-quality copy", search.length() > 0 && search.length() < preview.length());
        Bitmap saved = BitmapFactory.decodeFile(preview.getPath());
        // The preview keeps the dragged frame's size in picture pixels.
        assertEquals(dragged.width() + "x" + dragged.height(), saved.getWidth() + "x" + saved.getHeight());
        assertEquals(preview.getAbsolutePath(), result.getExtras().getString("sourceImage"));
        SearchResult answer = (SearchResult) result.getExtras().getObj("result");
        assertTrue(answer.getProducts().get(0).getProductUrl().endsWith("/p01.html"));
    }

    @Test
    public void unmatchedPictureOpensTheNoResultPage() throws Exception {
        NorderioFragment page = search(home(), 0xFF808080);
        assertEquals(FragmentNoResult.class, page.getClass());
        assertNotNull(page.getExtras().getObj("result"));
        // No drag happened before this search, so the event's touch flag is false.
        assertTrue(lastCropEvent().contains("touch=false"));
    }

    @Test
    public void networkErrorKeepsThePageReselectClosesItAndHelpShowsOnce() throws Exception {
        addPicture("DCIM", 0xFFC81E1E);
        NorderioActivity activity = home();
        NorderioFragment crop = openCrop(activity);
        assertEquals(context.getString(R.string.reselect),
                ((Button) crop.getView().findViewById(R.id.left)).getText().toString());
        server.stop();
        server = null;
        click(activity, R.id.right);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The literal is the exact text of the app's network-failure toast.
                return "请检查网络后重试".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertSame(crop, top(activity));
        Dialog progress = ShadowDialog.getLatestDialog();
        // The latest dialog is the upload's progress dialog, and it is no longer showing once the
        // failure has come back.
        assertTrue(progress instanceof ProgressDialog && !progress.isShowing());

        click(activity, R.id.left);
        assertEquals(NorderioPhotoGraph.class, top(activity).getClass());
        // The count is taken before reopening the page; an unchanged count afterwards proves the
        // help dialog was not shown again.
        int dialogs = ShadowDialog.getShownDialogs().size();
        openCrop(activity);
        assertEquals("no help on a later visit", dialogs, ShadowDialog.getShownDialogs().size());
    }

    /**
     * Returns the last analytics line for event 10041, or null if there is none. Each match
     * overwrites found, so later lines win.
     */
    private static String lastCropEvent() {
        String found = null;
        for (String line : analytics()) {
            found = line.startsWith("onEvent 10041 ") ? line : found;
        }
        return found;
    }
}
