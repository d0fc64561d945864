package com.norderio.shop.media;

import android.content.Context;
import android.hardware.Camera;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.norderio.shop.util.WidgetDimension;

import java.io.IOException;
import java.util.List;

/**
 * Surface showing a camera's preview. It also follows the device angle from the orientation
 * sensor while attached, so that pictures can be saved upright.
 */
public class NorderioPreview extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Told the device angle, rounded to 0, 90, 180 or 270, each time it changes.
     */
    public interface CameraOrientationEventListener {
        void onOrientationChanged(int orientation);
    }

    private final OrientationEventListener mOrientationEventListener;
    private CameraOrientationEventListener mCameraOrientationEventListener;
    /**
     * Facing and sensor orientation of the camera, read when it is set.
     */
    private final Camera.CameraInfo mCameraInfo = new Camera.CameraInfo();
    private Camera mCamera;
    private int mOrientation;
    private boolean mSurfaceCreated;

    public NorderioPreview(Context context) {
        super(context);
        getHolder().addCallback(this);
        mOrientationEventListener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation == ORIENTATION_UNKNOWN) {
                    return;
                }
                int rounded = (orientation + 45) / 90 * 90 % 360;
                if (rounded != mOrientation) {
                    mOrientation = rounded;
                    if (mCameraOrientationEventListener != null) {
                        mCameraOrientationEventListener.onOrientationChanged(rounded);
                    }
                }
            }
        };
    }

    public void setOnCameraOrientationEventListener(CameraOrientationEventListener listener) {
        mCameraOrientationEventListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mOrientationEventListener.enable();
    }

    @Override
    protected void onDetachedFromWindow() {
        mOrientationEventListener.disable();
        super.onDetachedFromWindow();
    }

    /**
     * Turns the camera's display to the screen, picks its preview size and starts the preview once
     * the surface exists.
     */
    public void setCamera(Camera camera, int cameraId) {
        mCamera = camera;
        Camera.getCameraInfo(cameraId, mCameraInfo);
        // Surface.ROTATION_0 to ROTATION_270 are 0 to 3.
        int degrees = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation() * 90;
        // The front camera's preview is mirrored.
        if (mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            camera.setDisplayOrientation((360 - (mCameraInfo.orientation + degrees) % 360) % 360);
        } else {
            camera.setDisplayOrientation((mCameraInfo.orientation - degrees + 360) % 360);
        }

        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = choosePreviewSize(parameters.getSupportedPreviewSizes());
        if (size != null) {
            parameters.setPreviewSize(size.width, size.height);
            camera.setParameters(parameters);
        }
        if (mSurfaceCreated) {
            startPreview();
        }
    }

    /**
     * Picks the size nearest to 4:3, the preview area's shape, and among those the one whose long
     * side is nearest to the area's height (camera sizes are landscape).
     */
    private Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
        if (sizes == null) {
            return null;
        }
        int target = WidgetDimension.getRatioHeight(getResources().getDisplayMetrics().widthPixels);
        Camera.Size best = null;
        float bestRatioDiff = Float.MAX_VALUE;
        int bestWidthDiff = Integer.MAX_VALUE;
        for (Camera.Size size : sizes) {
            float ratioDiff = Math.abs((float) size.width / size.height - 4f / 3);
            int widthDiff = Math.abs(size.width - target);
            if (ratioDiff < bestRatioDiff || ratioDiff == bestRatioDiff && widthDiff < bestWidthDiff) {
                best = size;
                bestRatioDiff = ratioDiff;
                bestWidthDiff = widthDiff;
            }
        }
        return best;
    }

    /**
     * Sets the flash mode when the camera supports it; otherwise keeps the camera's mode.
     */
    public void setFlashMode(String flashMode) {
        Camera.Parameters parameters = mCamera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        if (modes != null && modes.contains(flashMode)) {
            parameters.setFlashMode(flashMode);
            mCamera.setParameters(parameters);
        }
    }

    /**
     * Stops the preview and lets go of the camera; the caller releases it.
     */
    public void releaseCamera() {
        mCamera.stopPreview();
        mCamera = null;
        mOrientationEventListener.disable();
    }

    /**
     * The clockwise angle by which the JPEG must be turned to stand upright for the current device
     * angle, as Camera.Parameters.setRotation takes it.
     */
    public int getBitmapSaveRotation() {
        if (mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (mCameraInfo.orientation - mOrientation + 360) % 360;
        }
        return (mCameraInfo.orientation + mOrientation) % 360;
    }

    private void startPreview() {
        try {
            mCamera.setPreviewDisplay(getHolder());
            mCamera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceCreated = true;
        if (mCamera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceCreated = false;
    }
}
