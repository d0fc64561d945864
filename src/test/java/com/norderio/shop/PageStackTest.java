/*
 * Opens pages from the home page and closes them again, watching each fragment's isPaused, the
 * ViewPager's page count and the analytics lines. addBackCamera registers a back-facing camera
 * with the shadow before each test, so the camera page can open. count, has and last rescan the
 * whole analytics list on each call, so the tests take a count before an action and compare it
 * afterwards. The second test drives the activity through an ActivityController, pausing and
 * resuming it with three pages stacked.
 */
package com.norderio.shop;

import android.hardware.Camera;

import com.norderio.base.NorderioFragment;
import com.norderio.shop.page.DefaultFragment;
import com.norderio.shop.page.FeedbackFragment;
import com.norderio.shop.page.NorderioCamera;
import com.norderio.shop.page.NorderioPhotoGraph;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The home page's buttons open their pages, back and each page's own back button close the top
 * page and resume the one below; clicks and page starts reach the analytics stand-in. Also the
 * lifecycle hook: a covered page stays paused when the activity resumes.
 * (A page's result reaching the page below runs through ResultFragment/ShareFragment: share tests.)
 */
public class PageStackTest extends ShopTestCase {

    @Before
    public void addBackCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
    }

    @Test
    public void homeButtonsOpenPagesThatBackCloses() {
        NorderioActivity activity = home();
        NorderioFragment homePage = top(activity);
        int[] buttons = {R.id.camera, R.id.photo, R.id.right};
        Class<?>[] pages = {NorderioCamera.class, NorderioPhotoGraph.class, FeedbackFragment.class};
        // The three arrays are indexed together. The camera page closes with finish and the album
        // page with back, while feedback has no button of its own, so 0 selects the back key.
        int[] ownBack = {R.id.finish, R.id.back, 0}; // 0: the back key
        for (int i = 0; i < 3; i++) {
            click(activity, buttons[i]);
            NorderioFragment page = top(activity);
            assertEquals(pages[i], page.getClass());
            assertFalse(page.isPaused());
            assertTrue("home is covered", homePage.isPaused());
            // The event id is 1000 followed by the button's index (10000, 10001, 10002), with a
            // 13-digit millisecond timestamp.
            assertTrue(last("onEvent ").matches("onEvent 1000" + i + " \\{timeStamp=\\d{13}\\}"));
            // The count is read before closing, because closing must add exactly one start of the
            // home page.
            int starts = count("onPageStart DefaultFragment");
            if (ownBack[i] != 0) {
                click(activity, ownBack[i]);
            } else {
                activity.onBackPressed();
                idle();
            }
            assertSame(homePage, top(activity));
            assertEquals(1, activity.getViewPager().getItemCount());
            assertTrue("the closed page ended", page.isPaused());
            assertFalse(homePage.isPaused());
            assertEquals(starts + 1, count("onPageStart DefaultFragment"));
            assertTrue(analytics().contains("onPageEnd " + pages[i].getSimpleName()));
        }
        assertTrue("the camera's close is logged", has("onEvent 10013 "));
        activity.onBackPressed();
        // Back with only the home page left finishes the activity.
        assertTrue("back on the home page leaves the app", activity.isFinishing());
    }

    @Test
    public void coveredPagesStayPausedAcrossActivityPauseAndBackUncoversTheNextOne() {
        // setup() creates, starts and resumes the activity; the controller is kept so it can be
        // paused later.
        ActivityController<NorderioActivity> controller = Robolectric.buildActivity(NorderioActivity.class).setup();
        NorderioActivity activity = controller.get();
        NorderioFragment homePage = top(activity);
        click(activity, R.id.camera);
        NorderioFragment camera = top(activity);
        click(activity, R.id.photo); // the camera page's album button
        NorderioFragment album = top(activity);
        assertEquals(NorderioPhotoGraph.class, album.getClass());

        controller.pause().stop();
        assertTrue(album.isPaused());
        int homeStarts = count("onPageStart DefaultFragment");
        int cameraStarts = count("onPageStart NorderioCamera");
        // Resuming must restart only the top page, so the start counts of the covered pages stay
        // the same.
        controller.start().resume();
        idle();
        assertFalse(album.isPaused());
        assertTrue(camera.isPaused());
        assertTrue(homePage.isPaused());
        assertEquals(homeStarts, count("onPageStart DefaultFragment"));
        assertEquals(cameraStarts, count("onPageStart NorderioCamera"));

        activity.onBackPressed();
        idle();
        assertSame("back uncovers the camera, not the home page", camera, top(activity));
        assertFalse(camera.isPaused());
        assertTrue(homePage.isPaused());
        assertEquals(cameraStarts + 1, count("onPageStart NorderioCamera"));
    }

    /**
     * count matches whole lines exactly, while has and last match by prefix.
     */
    private static int count(String line) {
        int n = 0;
        for (String l : analytics()) {
            n += l.equals(line) ? 1 : 0;
        }
        return n;
    }

    private static boolean has(String prefix) {
        for (String l : analytics()) {
            if (l.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    private static String last(String prefix) {
        String found = null;
        for (String l : analytics()) {
            found = l.startsWith(prefix) ? l : found;
        }
        return found;
    }
}
