package com.norderio.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.norderio.shop.crop.CropGestureDetector;

/**
 * Shows a bitmap fitted into the view with a crop frame over it. The frame's edges are dragged
 * through CropGestureDetector; the area outside the frame is dimmed.
 */
public class CropImageView extends View {

    /**
     * Told when the user moves the crop frame.
     */
    public interface OnCropChangedListener {
        void onCropChanged();
    }

    private static final int MASK_COLOR = 0x99000000;
    private static final int MARGIN = CropGestureDetector.CROP_CORNER_TO_EDGE;

    private final CropGestureDetector mCropGestureDetector = new CropGestureDetector();
    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint mMaskPaint = new Paint();
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap mBitmap;
    private int mAspectRatioX = 1;
    private int mAspectRatioY = 1;
    private OnCropChangedListener mOnCropChangedListener;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMaskPaint.setColor(MASK_COLOR);
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        mCropGestureDetector.setCropMotionEventListener(
                new CropGestureDetector.OnCropMotionEventListener() {
                    @Override
                    public void onCropMotionEventStart() {
                    }

                    @Override
                    public void onCropMotionEventMove() {
                        if (mOnCropChangedListener != null) {
                            mOnCropChangedListener.onCropChanged();
                        }
                    }

                    @Override
                    public void onCropMotionEventEnd() {
                    }
                });
    }

    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        resetFrame();
    }

    /**
     * Starts the frame at aspectX:aspectY, centred and as large as the view allows.
     */
    public void setAspectRatio(int aspectX, int aspectY) {
        mAspectRatioX = aspectX;
        mAspectRatioY = aspectY;
        resetFrame();
    }

    public void setOnCropChangedListener(OnCropChangedListener listener) {
        mOnCropChangedListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetFrame();
    }

    private void resetFrame() {
        // Before layout the view has no size to place the frame in; onSizeChanged does it then.
        if (getWidth() == 0 || getHeight() == 0 || mBitmap == null) {
            return;
        }
        // The frame moves over the shown picture only: the detector's space is that area with the
        // detector's margin round it.
        RectF shown = getBitmapRect();
        CropGestureDetector.setCropMaxWidth(Math.round(shown.width()) + 2 * MARGIN);
        CropGestureDetector.setCropMaxHeight(Math.round(shown.height()) + 2 * MARGIN);
        mCropGestureDetector.initRect(new RectF(0, 0, mAspectRatioX, mAspectRatioY));
        invalidate();
    }

    /** The frame in the view's coordinates. */
    private RectF getFrame() {
        RectF shown = getBitmapRect();
        RectF frame = mCropGestureDetector.getCropRect();
        frame.offset(shown.left - MARGIN, shown.top - MARGIN);
        return frame;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null) {
            return false;
        }
        RectF shown = getBitmapRect();
        event.offsetLocation(MARGIN - shown.left, MARGIN - shown.top);
        boolean handled = mCropGestureDetector.onCropGestureMotionEvent(event);
        event.offsetLocation(shown.left - MARGIN, shown.top - MARGIN);
        invalidate();
        return handled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap == null || mBitmap.isRecycled()) {
            return;
        }
        canvas.drawBitmap(mBitmap, null, getBitmapRect(), mBitmapPaint);
        RectF frame = getFrame();
        int width = getWidth();
        int height = getHeight();
        canvas.drawRect(0, 0, width, frame.top, mMaskPaint);
        canvas.drawRect(0, frame.bottom, width, height, mMaskPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, mMaskPaint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, mMaskPaint);
        canvas.drawRect(frame, mFramePaint);
    }

    /**
     * Where the bitmap is drawn: scaled to fit the view and centred.
     */
    private RectF getBitmapRect() {
        float scale = Math.min((float) getWidth() / mBitmap.getWidth(),
                (float) getHeight() / mBitmap.getHeight());
        float left = (getWidth() - mBitmap.getWidth() * scale) / 2;
        float top = (getHeight() - mBitmap.getHeight() * scale) / 2;
        return new RectF(left, top, getWidth() - left, getHeight() - top);
    }

    /**
     * The frame in the bitmap's pixels, limited to the bitmap; empty when the frame lies outside
     * it or there is no bitmap.
     */
    public Rect getActualCropRect() {
        Rect rect = new Rect();
        if (mBitmap == null) {
            return rect;
        }
        RectF shown = getBitmapRect();
        RectF frame = getFrame();
        if (frame.intersect(shown)) {
            float scale = mBitmap.getWidth() / shown.width();
            rect.set(Math.round((frame.left - shown.left) * scale),
                    Math.round((frame.top - shown.top) * scale),
                    Math.round((frame.right - shown.left) * scale),
                    Math.round((frame.bottom - shown.top) * scale));
            if (!rect.intersect(0, 0, mBitmap.getWidth(), mBitmap.getHeight())) {
                rect.setEmpty();
            }
        }
        return rect;
    }

    /**
     * A new bitmap of the part inside the frame, or null when the frame holds none of it.
     */
    public Bitmap getCroppedImage() {
        Rect rect = getActualCropRect();
        if (rect.isEmpty()) {
            return null;
        }
        Bitmap cropped = Bitmap.createBitmap(mBitmap, rect.left, rect.top, rect.width(),
                rect.height());
        // createBitmap hands back the source itself when the frame holds all of it.
        return cropped != mBitmap ? cropped : mBitmap.copy(mBitmap.getConfig(), false);
    }
}
