/*
 * Runs the camera page. onCreateView sizes the bottom bar and picks the back-facing camera;
 * onResume opens that camera and attaches a NorderioPreview, and onPause releases both, so the
 * camera is held only while the page is visible. Orientation events from the preview
 * counter-rotate the side buttons with a short animation. The flash button cycles through modes
 * and initFlashMode redraws its icon after each camera or mode change. The shutter sets the JPEG
 * rotation from the preview, saves the bytes to a timestamped file, registers it with the media
 * store and hands the path to NorderioCrop. Fullscreen is set on attach and resume and cleared on
 * pause.
 */
package com.norderio.shop.page;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.norderio.base.EventAgent;
import com.norderio.base.EventIdConfig;
import com.norderio.base.NorderioBundle;
import com.norderio.base.NorderioFragment;
import com.norderio.shop.NorderioDirectory;
import com.norderio.shop.R;
import com.norderio.shop.media.NorderioPreview;
import com.norderio.shop.util.BitmapUtil;
import com.norderio.shop.util.WidgetDimension;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Full-screen camera page with flash cycling, camera switching and a shutter that saves a JPEG and
 * opens NorderioCrop with its path.
 */
public class NorderioCamera extends NorderioFragment implements View.OnClickListener {

    private NorderioPreview mPreview;
    private ImageButton mBtnFlash;
    private ImageButton mBtnShutter;
    private ImageButton mBtnFinish;
    private ImageButton mBtnPhoto;
    private ImageButton mBtnSwitch;

    private int numberOfCameras;
    /**
     * Flash mode pushed to every new preview; starts at auto and survives camera switches and
     * pause/resume.
     */
    private String flash_mode = Camera.Parameters.FLASH_MODE_AUTO;
    /**
     * Index passed to Camera.open. The loop below sets it to the last back-facing camera found,
     * and it stays 0 if there is none.
     */
    int cameraCurrentlyLocked;

    private RelativeLayout mPreviewLayout;
    Camera mCamera;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_camera, null);

        View view = root.findViewById(R.id.bottom);
        ViewGroup.LayoutParams params = view.getLayoutParams();

        params = calculateParam(params);
        view.setLayoutParams(params);

        root.requestLayout();

        mPreviewLayout = (RelativeLayout) root.findViewById(R.id.preview);
        mBtnFlash = (ImageButton) root.findViewById(R.id.flash);
        mBtnShutter = (ImageButton) root.findViewById(R.id.shutter);
        mBtnFinish = (ImageButton) root.findViewById(R.id.finish);
        mBtnPhoto = (ImageButton) root.findViewById(R.id.photo);
        mBtnSwitch = (ImageButton) root.findViewById(R.id.switch_camera);

        mBtnFlash.setOnClickListener(this);
        mBtnShutter.setOnClickListener(this);
        mBtnFinish.setOnClickListener(this);
        mBtnPhoto.setOnClickListener(this);
        mBtnSwitch.setOnClickListener(this);

        numberOfCameras = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

        for(int i = 0; i < numberOfCameras; i++){
            Camera.getCameraInfo(i, cameraInfo);

            if(cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
                cameraCurrentlyLocked = i;
        }

        // Converts device orientation to a counter-rotation for the buttons, e.g. 90 becomes 270
        // and 0 stays 0.
        mListener = new NorderioPreview.CameraOrientationEventListener(){
            @Override
            public void onOrientationChanged(int orientation) {
                rotateButton((360 - orientation) % 360);
            }
        };

        return root;
    }

    private NorderioPreview.CameraOrientationEventListener mListener;

    private RotateAnimation animation;
    /**
     * Rotation last applied to the buttons, also used to keep a redrawn flash button at the same
     * angle.
     */
    private int mCurrentDegree = 0;

    /**
     * Skipped when the angle is unchanged, so repeated events for one orientation don't restart
     * the animations.
     */
    private void rotateButton(int rotate){
        if(mCurrentDegree != rotate) {
            rotateButton(mBtnFinish, rotate);
            rotateButton(mBtnFlash, rotate);
            rotateButton(mBtnPhoto, rotate);
            rotateButton(mBtnSwitch, rotate);

            mCurrentDegree = rotate;
        }
    }

    /**
     * One animation field is shared by all four buttons, so starting one cancels any still
     * running. The view's rotation is set to the target at once, and the animation plays the
     * difference back to zero on top of it.
     */
    private void rotateButton(ImageButton button, int rotate){

        if(animation != null && animation.hasStarted() && !animation.hasEnded()){
            animation.cancel();
        }

        int cr = (int) button.getRotation();
        int dr = rotate;
        // crossing 0/360: rotate the short way round
        if(Math.abs(cr - dr) == 270){
            // E.g. going from 0 to 270: rotate becomes -90 and cr stays 0. The animation then runs
            // from 90 to 0 over a view at 270, a 90-degree turn instead of 270. Going from 270 to
            // 0 gives cr -90 and rotate 0, which is also 90 degrees.
            rotate = (rotate - 360) % 360;
            cr = (cr - 360) % 360;
        }

        animation = new RotateAnimation(cr - rotate, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(500);
        // No fill is needed because setRotation already holds the final angle once the animation
        // ends.
        animation.setFillAfter(false);

        button.startAnimation(animation);
        button.setRotation(dr);
    }

    /**
     * Does nothing without an open camera. Front cameras always get a disabled button with the off
     * icon.
     */
    void initFlashMode(){
        if(mCamera != null){
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraCurrentlyLocked, cameraInfo);
            int resId = 0;
            if(cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT){
                mBtnFlash.setEnabled(false);
                resId = R.drawable.camera_flashoff;
            }else{
                String mode = mCamera.getParameters().getFlashMode();
                // A camera without a flash unit reports no mode: its button shows off, disabled.
                mBtnFlash.setEnabled(mode != null);
                if(mode == null || mode.equals(Camera.Parameters.FLASH_MODE_OFF)){
                    resId = R.drawable.camera_flashoff;
                }else if(mode.equals(Camera.Parameters.FLASH_MODE_AUTO)){
                    resId = R.drawable.camera_flashauto;
                }else if(mode.equals(Camera.Parameters.FLASH_MODE_ON)){
                    resId = R.drawable.camera_flashon;
                }
            }
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
            // The new background replaces the icon, so the current counter-rotation is applied
            // again to keep it aligned with the other buttons.
            mBtnFlash.setRotation(mCurrentDegree);

            // setBackground exists from API 16; older devices use the deprecated
            // setBackgroundDrawable.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                mBtnFlash.setBackground(new BitmapDrawable(getResources(), bitmap));
            }else{
                mBtnFlash.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        int flag = getActivity().getWindow().getAttributes().flags;

        // A result of 0 means the fullscreen bit is clear, as after onPause cleared it.
        if((flag & WindowManager.LayoutParams.FLAG_FULLSCREEN) <= 0){
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Opening fails when the camera is busy or unavailable. The dialog can't be dismissed
        // except by its button, which closes the page, and mCamera stays null so onPause and the
        // shutter leave it alone.
        try {
            mCamera = Camera.open(cameraCurrentlyLocked);
        }catch (Exception e){
            new AlertDialog.Builder(getActivity()).setTitle(R.string.camera_exception)
                    .setMessage(R.string.camera_exception_message)
                    .setPositiveButton(R.string.camera_know, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).setCancelable(false).show();
            return;
        }

        // onPause drops the preview, so every resume after a pause builds a new one; it is only
        // reused when a resume follows without a pause.
        if(mPreview == null) {
            mPreview = new NorderioPreview(getActivity());
            mPreview.setOnCameraOrientationEventListener(mListener);
            mPreviewLayout.addView(mPreview, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));
        }

        // Order matters: the preview gets the camera before the flash mode is set, and only then
        // does initFlashMode read the mode back for the icon.
        mPreview.setCamera(mCamera, cameraCurrentlyLocked);
        mPreview.setFlashMode(this.flash_mode);
        initFlashMode();
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The preview lets go of the camera before the camera itself is released, and the view is
        // removed so the next resume adds a fresh one.
        if(mCamera != null) {
            mPreview.releaseCamera();
            mCamera.release();
            mCamera = null;

            mPreviewLayout.removeAllViews();
            mPreview = null;
        }
    }


    /**
     * Gives the bottom bar the full screen width and the height left after subtracting
     * WidgetDimension.getRatioHeight of that width.
     */
    ViewGroup.LayoutParams calculateParam(ViewGroup.LayoutParams params){
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;

        params.width = width;
        params.height = height - WidgetDimension.getRatioHeight(params.width);

        return params;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.photo:
                startFragment(NorderioPhotoGraph.class);
                EventAgent.getInstance().eventClick(EventIdConfig.CameraPagePhotoGraph);
                break;
            case R.id.flash:
                commitFlashMode();
                EventAgent.getInstance().eventClick(EventIdConfig.CameraPageFlash);
                break;
            case R.id.finish:
                finish();
                EventAgent.getInstance().eventClick(EventIdConfig.CameraPageShutdown);
                break;
            case R.id.shutter:
                // A press with no open camera is ignored apart from the logged event.
                if(mCamera != null) {
                    takePicture(mCamera);
                }
                EventAgent.getInstance().eventClick(EventIdConfig.CameraPageShutter);
                break;
            case R.id.switch_camera:
                // The old camera is stopped and released before another is opened, since the two
                // can't be held at once here.
                if(mCamera != null){
                    mCamera.stopPreview();
                    mPreview.releaseCamera();
                    mCamera.release();
                    mCamera = null;
                }

                // The index wraps round: with 2 cameras, 1 goes to 0. It is updated only after
                // open succeeds; with one camera the same camera is reopened. If opening fails, the
                // dialog of onResume closes the page.
                try {
                    mCamera = Camera.open((cameraCurrentlyLocked + 1) % numberOfCameras);
                }catch (Exception e){
                    new AlertDialog.Builder(getActivity()).setTitle(R.string.camera_exception)
                            .setMessage(R.string.camera_exception_message)
                            .setPositiveButton(R.string.camera_know, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }).setCancelable(false).show();
                    // The event is logged on failure too, before leaving the switch.
                    EventAgent.getInstance().eventClick(EventIdConfig.CameraPageSwitchCamera);
                    break;
                }
                cameraCurrentlyLocked = (cameraCurrentlyLocked + 1) % numberOfCameras;

                // Removes the previous preview view so the new one doesn't stack on top of it.
                if(mPreviewLayout.getChildCount() > 0){
                    mPreviewLayout.removeAllViews();
                }

                mPreview = new NorderioPreview(getActivity());
                mPreview.setOnCameraOrientationEventListener(mListener);
                mPreviewLayout.addView(mPreview, new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT));

                mPreview.setCamera(mCamera, cameraCurrentlyLocked);
                mPreview.setFlashMode(this.flash_mode);
                initFlashMode();

                // The preview is started explicitly once the new view holds the camera and flash
                // mode.
                mCamera.startPreview();

                EventAgent.getInstance().eventClick(EventIdConfig.CameraPageSwitchCamera);
                break;
        }
    }

    /**
     * Sets the saved JPEG's rotation from the preview before capture. The shutter callback is
     * empty and no raw callback is given; only the JPEG callback saves the file and opens the crop
     * page.
     */
    void takePicture(Camera camera){

        if(mPreview != null){
            Camera.Parameters parameters = camera.getParameters();
            parameters.setRotation(mPreview.getBitmapSaveRotation());
            camera.setParameters(parameters);
        }

        camera.takePicture(new Camera.ShutterCallback() {
            @Override
            public void onShutter() {
            }
        }, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                String path = save(data);
                NorderioBundle bundle = new NorderioBundle();
                bundle.putString("path", path);
                startFragment(NorderioCrop.class, bundle);
            }
        });
    }


    String save(byte[] data){
        // Names have one-second resolution, so two shots in the same second share a file name.
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        String fileName = formatter.format(new Date())+ ".jpg";
        File file = new File(NorderioDirectory.getImageDirectory(getActivity()), fileName);

        BitmapUtil.saveBytes(data, file);
        String path = file.getAbsolutePath();
        try {
            // Copies the file into the media store and broadcasts a scan of it. A
            // FileNotFoundException is only printed, and the path is returned either way.
            MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), path, file.getName(), "");
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(file);
            intent.setData(uri);
            getActivity().sendBroadcast(intent);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return path;
    }


    String save(byte[] data, int degree){

        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        String fileName = formatter.format(new Date())+ ".jpg";
        File file = new File(NorderioDirectory.getImageDirectory(getActivity()), fileName);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Rough downscale from the JPEG's byte size: e.g. 2,500,000 bytes gives 3. Anything under
        // 786,432 bytes gives 0, which BitmapFactory treats as 1.
        options.inSampleSize = data.length / (1024 * 768);
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);

        int x = 0, y = 0, width = bitmap.getWidth(), height = bitmap.getHeight();
        Matrix matrix = new Matrix();

        boolean recycle = false;

        // crop the long side down to the preview ratio
        if(width > height){
            int cropY = height;
            // Landscape: cropX is the target width for the full height. At 90 degrees the left
            // part is kept; otherwise the right part. y stays 0 because cropY equals height.
            int cropX = WidgetDimension.getRatioHeight(height);

            if(degree == 90){
                if(width > cropX){
                    width = cropX;
                    recycle = true;
                }
                y = height - cropY;
            }else{
                if(width > cropX){
                    x = width - cropX;
                    width = cropX;
                    recycle = true;
                }
            }

            if(recycle){
                // createBitmap copies the chosen region into a new bitmap, so the full-size one
                // can be recycled at once.
                Bitmap newImage = Bitmap.createBitmap(bitmap, x, y, width, height, matrix, false);
                bitmap.recycle();
                bitmap = newImage;
            }

        }else{
            int cropX = width;
            // Portrait: cropY is the target height for the full width. At 0 degrees the top part
            // is kept; otherwise the bottom. E.g. were cropY 1200 for a height of 1500, rows 300
            // to 1499 would be kept.
            int cropY = WidgetDimension.getRatioHeight(width);

            if(degree == 0){
                if(height > cropY){
                    height = cropY;
                    recycle = true;
                }
            }else{
                if(height > cropY){
                    y = height - cropY;
                    height = cropY;
                    recycle = true;
                }
            }

            if(recycle){
                Bitmap newImage = Bitmap.createBitmap(bitmap, x, y, width, height, matrix, false);
                bitmap.recycle();
                bitmap = newImage;
            }
        }

        // Writes at quality 100, then frees the bitmap unless it is already recycled.
        BitmapUtil.saveBitmap(bitmap, file, 100);
        if(!bitmap.isRecycled())
            bitmap.recycle();
        return file.getAbsolutePath();
    }


    /**
     * Cycles off to auto, to on, and back to off. initFlashMode disables the button when the mode
     * is null, which keeps mode non-null on this path. Any other mode leaves flash_mode as it was
     * and applies it again.
     */
    private void commitFlashMode(){
        if(mCamera != null) {
            // Any pending autofocus is cancelled before the parameters change.
            mCamera.cancelAutoFocus();
            Camera.Parameters parameters = mCamera.getParameters();
            String mode = parameters.getFlashMode();
            if (mode.equals(Camera.Parameters.FLASH_MODE_OFF)) {
                flash_mode = Camera.Parameters.FLASH_MODE_AUTO;
            } else if (mode.equals(Camera.Parameters.FLASH_MODE_AUTO)) {
                flash_mode = Camera.Parameters.FLASH_MODE_ON;
            } else if (mode.equals(Camera.Parameters.FLASH_MODE_ON)) {
                flash_mode = Camera.Parameters.FLASH_MODE_OFF;
            }

            parameters.setFlashMode(this.flash_mode);

            mCamera.setParameters(parameters);
        }
        // Redraws the flash icon from the mode the camera now reports.
        initFlashMode();
    }
}
