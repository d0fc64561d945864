/*
 * Runs the camera page with DeviceCamera as Camera's shadow. Cameras exist only after addCamera
 * registers their CameraInfo. The tests open the page from home and check the preview, the flash
 * cycle, the switch between back and front, button and picture rotation from the accelerometer,
 * and the shutter saving the JPEG for the crop page. DeviceCamera's fields are static and shared
 * across tests. healthyCameras resets held and noFlash after each test, while opened and jpeg are
 * overwritten by the next open or shot.
 */
package com.norderio.shop;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.norderio.base.NorderioFragment;
import com.norderio.shop.media.NorderioPreview;
import com.norderio.shop.page.NorderioCrop;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The camera page's preview, flash cycle, camera switch and shutter, and the dialog of a camera that
 * can't open. (Its close and album buttons: PageStackTest.)
 */
@Config(shadows = CameraTest.DeviceCamera.class)
public class CameraTest extends ShopTestCase {

    /**
     * The device's cameras: one it lacks or another app holds fails to open, as on a phone; one
     * without a flash unit reports no flash mode; a shot hands over a JPEG.
     */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        /**
         * The most recently opened camera, so tests can reach the new one after the page switches.
         */
        static Camera opened;
        /**
         * The bytes of the last shot, compared with the saved file.
         */
        static byte[] jpeg;
        /**
         * The id that fails to open as if another app held it. -1 means none is held.
         */
        static int held = -1;
        static boolean noFlash;

        @Implementation
        protected static Camera open(int id) {
            // Both an unregistered id and the held id throw the same exception. With no addCamera
            // call the count is 0, so every open fails.
            if (id >= Camera.getNumberOfCameras() || id == held) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            // The real open is done by ShadowCamera, then adjusted for noFlash.
            opened = ShadowCamera.open(id);
            if (noFlash) {
                Camera.Parameters parameters = opened.getParameters();
                // With both keys removed, getFlashMode and the list of supported modes come back
                // empty, as on a camera without flash.
                parameters.remove("flash-mode");
                parameters.remove("flash-mode-values");
                opened.setParameters(parameters);
            }
            return opened;
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback r, Camera.PictureCallback done) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // A blank 64 by 48 bitmap compressed as JPEG at quality 90. Only the last callback is
            // called, after jpeg is set.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            done.onPictureTaken(jpeg = out.toByteArray(), opened);
        }
    }

    @Test
    public void previewFlashCycleSwitchAndShutterOpenTheCrop() throws Exception {
        // The back camera is id 0 with orientation 90, and the front camera is id 1 with
        // orientation 270.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is registered so that the page can listen to it.
        shadowOf(sensors).addSensor(accelerometer);
        NorderioActivity activity = home();
        click(activity, R.id.camera);
        RelativeLayout preview = (RelativeLayout) top(activity).getView().findViewById(R.id.preview);
        assertTrue(preview.getChildAt(0) instanceof NorderioPreview);
        Camera back = DeviceCamera.opened;
        // The preview of the back camera is turned by its orientation of 90.
        assertEquals(90, shadowOf(back).getDisplayOrientation());

        // The camera starts at "auto"; the button steps on, off, auto.
        ImageButton flash = (ImageButton) top(activity).getView().findViewById(R.id.flash);
        assertFlash(flash, true, R.drawable.camera_flashauto);
        String[] modes = {"on", "off", "auto"};
        int[] icons = {R.drawable.camera_flashon, R.drawable.camera_flashoff, R.drawable.camera_flashauto};
        // Three clicks step through on, off and auto, ending where the camera started.
        for (int i = 0; i < 3; i++) {
            click(activity, R.id.flash);
            assertEquals(modes[i], back.getParameters().getFlashMode());
            assertFlash(flash, true, icons[i]);
        }

        click(activity, R.id.switch_camera);
        // The back camera is released before camera 1 opens and starts previewing.
        assertTrue(shadowOf(back).isReleased());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(DeviceCamera.opened).isPreviewing());
        // Still exactly one child: the old preview was replaced rather than joined by a second
        // one.
        assertEquals(1, preview.getChildCount());
        // After the switch the flash button is disabled and shows the off icon.
        assertFlash(flash, false, R.drawable.camera_flashoff);

        // The device turns to 90: buttons turn back by it, the front camera's JPEG by 270 - 90.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{-9.8f, 0, 0}).build());
        // Turning the buttons back by 90 shows up as a rotation of 270, which is 360 - 90.
        assertEquals(270f, flash.getRotation(), 0);
        click(activity, R.id.shutter);
        // 270 - 90 = 180 is set as the picture rotation on the front camera before the shot.
        assertEquals(180, shadowOf(DeviceCamera.opened.getParameters()).getRotation());
        NorderioFragment crop = top(activity);
        assertEquals(NorderioCrop.class, crop.getClass());
        File saved = new File(crop.getExtras().getString("path"));
        assertEquals(NorderioDirectory.getImageDirectory(context), saved.getParentFile());
        // The file matches the shot byte for byte and sits in the image directory.
        assertArrayEquals(DeviceCamera.jpeg, Files.readAllBytes(saved.toPath()));
        // Reached from the camera, the crop page's left button reads rephoto.
        assertEquals(context.getString(R.string.rephoto),
                ((Button) crop.getView().findViewById(R.id.left)).getText().toString());
    }

    @Test
    public void aCameraThatCannotOpenShowsTheDialogThatClosesThePage() {
        // No camera is registered, so open fails for id 0.
        NorderioActivity activity = home(); // a device without a camera
        click(activity, R.id.camera);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.camera_exception), shadowOf(dialog).getTitle().toString());
        // The dialog can't be cancelled, so only its button closes it.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // After the button only one page remains, because the camera page is gone.
        assertEquals(1, activity.getViewPager().getItemCount());
    }

    @Test
    public void aBackCameraWithoutFlashOpensAndSwitchingToAHeldCameraShowsTheDialog() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        // The back camera opens without flash and the front camera is held.
        DeviceCamera.noFlash = true;
        DeviceCamera.held = 1;
        NorderioActivity activity = home();
        click(activity, R.id.camera);
        // A back camera with no flash mode leaves the flash button disabled with the off icon.
        assertFlash((ImageButton) top(activity).getView().findViewById(R.id.flash), false, R.drawable.camera_flashoff);

        // Opening the held camera 1 fails, which raises the same dialog.
        click(activity, R.id.switch_camera);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.camera_exception), shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, activity.getViewPager().getItemCount());
    }

    @After
    public void healthyCameras() {
        // Resets the static faults so that later tests get cameras that open with flash.
        DeviceCamera.held = -1;
        DeviceCamera.noFlash = false;
    }

    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        // Registers the info under the id. After this, getNumberOfCameras counts it and open
        // accepts the id.
        ShadowCamera.addCameraInfo(id, info);
    }

    private void assertFlash(ImageButton flash, boolean enabled, int icon) {
        assertEquals(enabled, flash.isEnabled());
        Bitmap shown = ((BitmapDrawable) flash.getBackground()).getBitmap();
        // Checks pixel equality with sameAs against the decoded icon resource, because the
        // background is a new drawable.
        assertTrue(shown.sameAs(BitmapFactory.decodeResource(context.getResources(), icon)));
    }
}
