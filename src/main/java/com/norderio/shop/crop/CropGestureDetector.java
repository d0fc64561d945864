/*
 * Tracks a rectangular crop frame inside a bounded area and resizes it by dragging its edges or
 * corners. The area size is held in static fields shared by every instance and set through the two
 * static setters, which also derive the touch band width and the minimum frame size. initRect must
 * run after them to fit a source rectangle into the area and record the baseline used by getScale.
 * onCropGestureMotionEvent takes touch events, picks the grabbed edges on the first touch, moves
 * them on each move and reports start, move and end to the optional listener; maxAndCenter scales
 * the frame to fill the area again.
 */
package com.norderio.shop.crop;

import android.graphics.RectF;
import android.view.MotionEvent;

public class CropGestureDetector {
    public interface OnCropMotionEventListener {
        public void onCropMotionEventStart();

        public void onCropMotionEventMove();

        public void onCropMotionEventEnd();
    }

    private OnCropMotionEventListener mOnCropMotionEventListener;

    /**
     * Half-width of the band around an edge that counts as grabbing it; recomputed by both static
     * setters.
     */
    public static int TOUCH_AREA = 50;
    /**
     * Area size in pixels, shared by all instances; a side stays 0 until its setter runs.
     */
    private static int CROP_MAX_HEIGHT;
    private static int CROP_MAX_WIDTH;
    /**
     * Smallest width and also smallest height the frame may be dragged to.
     */
    private static int CROP_MIN_WIDTH = 100;

    private static final int TOUCH_SLOP = 0;
    public static final int CROP_CORNER_TO_EDGE = 50;

    /**
     * Touch position already applied to the frame; each move adds only the distance since this
     * point.
     */
    private float mCurrentFocusX;
    private float mCurrentFocusY;

    private RectF mCropRect = new RectF();
    /**
     * Frame as fitted by initRect, kept as the reference for getScale.
     */
    private RectF mOriginRect = new RectF();

    private final int INVALID_POINTER_ID = -1;

    private int mPointerId = INVALID_POINTER_ID;
    /**
     * Index of the tracked pointer inside the event, used to read its coordinates on later moves.
     */
    private int mPointerIndex = 0;
    /**
     * True while a gesture that grabbed at least one edge is in progress.
     */
    private boolean mRenderMotionEvent = false;

    /**
     * Which edges the current gesture moves; two set flags mean a corner.
     */
    private boolean mRenderMotionEventLeft = false;
    private boolean mRenderMotionEventTop = false;
    private boolean mRenderMotionEventRight = false;
    private boolean mRenderMotionEventBottom = false;

    /**
     * Example for a 1080 by 1920 area: after both setters, TOUCH_AREA is min(54, 96) = 54 and
     * CROP_MIN_WIDTH is 216; if only this setter has run, the width is still 0 and both become 0.
     */
    public static void setCropMaxHeight(int cropMaxHeight) {
        CROP_MAX_HEIGHT = cropMaxHeight;
        TOUCH_AREA = Math.min(CROP_MAX_WIDTH / 20, CROP_MAX_HEIGHT / 20);
        CROP_MIN_WIDTH = TOUCH_AREA * 4;
    }

    public static void setCropMaxWidth(int cropMaxWidth) {
        CROP_MAX_WIDTH = cropMaxWidth;
        TOUCH_AREA = Math.min(CROP_MAX_WIDTH / 20, CROP_MAX_HEIGHT / 20);
        CROP_MIN_WIDTH = TOUCH_AREA * 4;
    }

    /**
     * Returns the larger of the width and height growth relative to the frame from initRect; for
     * example, a frame 490 wide grown from 245 gives 2.
     */
    public float getScale() {
        float scale = mCropRect.width() / mOriginRect.width();
        scale = Math.max(scale, mCropRect.height() / mOriginRect.height());
        return scale;
    }


    /**
     * Scales the frame by the largest factor that fits the area inset by CROP_CORNER_TO_EDGE on
     * every side, centres it along the other axis and returns that factor. Example with a 1080 by
     * 1920 area and a 490 by 490 frame: the allowed size is 980 by 1820, the ratios are 2 for
     * width and about 3.71 for height, so the frame becomes 50 to 1030 across and 470 to 1450
     * down.
     */
    public float maxAndCenter() {
        float maxHeightAllowed = CROP_MAX_HEIGHT - CROP_CORNER_TO_EDGE * 2;
        float maxWidthAllowed = CROP_MAX_WIDTH - CROP_CORNER_TO_EDGE * 2;

        float heightRatio = maxHeightAllowed / mCropRect.height();
        float widthRatio = maxWidthAllowed / mCropRect.width();

        float cropRatio = Math.min(heightRatio, widthRatio);

        float left;
        float top;
        float right;
        float bottom;


        // Equal ratios take this branch: the width fills the allowed span and the height is
        // centred.
        if (cropRatio == widthRatio) {
            //水平
            left = CROP_CORNER_TO_EDGE;
            right = CROP_MAX_WIDTH - CROP_CORNER_TO_EDGE;

            int height = (int) (mCropRect.height() * cropRatio);
            // This is integer division; the clamps that follow keep the frame inside the inset
            // even after rounding.
            top = (CROP_MAX_HEIGHT - height) / 2;
            top = Math.max(top, CROP_CORNER_TO_EDGE);
            bottom = top + height;
            bottom = Math.min(bottom, CROP_MAX_HEIGHT - CROP_CORNER_TO_EDGE);

        } else {
            //垂直
            top = CROP_CORNER_TO_EDGE;
            bottom = CROP_MAX_HEIGHT - CROP_CORNER_TO_EDGE;

            int cropWidth = (int) (mCropRect.width() * cropRatio);
            left = (CROP_MAX_WIDTH - cropWidth) / 2;
            left = Math.max(left, CROP_CORNER_TO_EDGE);
            right = left + cropWidth;
            right = Math.min(right, CROP_MAX_WIDTH - CROP_CORNER_TO_EDGE);

        }

        // mOriginRect is left unchanged, so getScale afterwards reports growth since initRect.
        mCropRect.set(left, top, right, bottom);
        return cropRatio;
    }

    public RectF getCropRect() {
        return new RectF(mCropRect);
    }

    /**
     * Fits the given rectangle, keeping its aspect ratio, into the area inset by
     * CROP_CORNER_TO_EDGE, centres it and stores the result as both the current frame and the
     * baseline. Example with a 2000 by 1000 rectangle in a 1080 by 1920 area: the rates are 0.49
     * for width and 1.82 for height, so 0.49 wins and the frame is 980 by 490, from 50 to 1030
     * across and 715 to 1205 down.
     */
    public void initRect(RectF rect) {

        float width = rect.width();
        float height = rect.height();
        float maxWidthAllowed = CROP_MAX_WIDTH - CROP_CORNER_TO_EDGE * 2;
        float maxHeightAllowed = CROP_MAX_HEIGHT - CROP_CORNER_TO_EDGE * 2;

        // A zero side would divide by zero, so its rate falls back to the allowed length; the
        // scaled side then stays 0.
        float rateHeight = height == 0 ? maxHeightAllowed : maxHeightAllowed / height;
        float rateWidth = width == 0 ? maxWidthAllowed : maxWidthAllowed / width;
        float rate = Math.min(rateHeight, rateWidth);

        float initCropRectWidth = width * rate;
        float initCropRectHeight = height * rate;
        float initCropRectLeft = (CROP_MAX_WIDTH - initCropRectWidth) / 2;
        initCropRectLeft = Math.max(CROP_CORNER_TO_EDGE, initCropRectLeft);
        float initCropRectRight = initCropRectLeft + initCropRectWidth;
        initCropRectRight = Math.min(initCropRectRight, CROP_MAX_WIDTH - CROP_CORNER_TO_EDGE);
        float initCropRectTop = (CROP_MAX_HEIGHT - initCropRectHeight) / 2;
        initCropRectTop = Math.max(CROP_CORNER_TO_EDGE, initCropRectTop);
        float initCropRectBottom = initCropRectTop + initCropRectHeight;
        initCropRectBottom = Math.min(initCropRectBottom, CROP_MAX_HEIGHT - CROP_CORNER_TO_EDGE);

        mCropRect.set(initCropRectLeft, initCropRectTop, initCropRectRight, initCropRectBottom);
        mOriginRect.set(initCropRectLeft, initCropRectTop, initCropRectRight, initCropRectBottom);
    }

    public void setCropMotionEventListener(OnCropMotionEventListener onCropMotionEventListener) {
        this.mOnCropMotionEventListener = onCropMotionEventListener;
    }


    /**
     * Returns true while a gesture holds an edge, and also for the up or cancel event that ends
     * one, so callers can keep consuming the stream.
     */
    public boolean onCropGestureMotionEvent(MotionEvent ev) {

        boolean eventChanged = false;

        switch (ev.getActionMasked()) {
            // A touch that lands in no edge band leaves the gesture inactive, and later events are
            // ignored until the next down.
            case MotionEvent.ACTION_DOWN:
                //根据触摸面积和开始触摸的位置判断裁剪区域有哪几条边可以拖动
                initParamsOnDown(ev);
                mRenderMotionEvent = mRenderMotionEventLeft || mRenderMotionEventRight
                        || mRenderMotionEventTop || mRenderMotionEventBottom;
                //判断物理学意义上的点击是否在裁剪区域内，如果是，说明此时要对裁剪区域进行操作
                if (mRenderMotionEvent && mOnCropMotionEventListener != null) {
                    mOnCropMotionEventListener.onCropMotionEventStart();
                }
                break;

            // A second finger takes over only after the tracked finger was lifted, which cleared
            // every edge flag while leaving the gesture active.
            case MotionEvent.ACTION_POINTER_DOWN:
                //多指操作，针对多指的操作给予处理
                if (mRenderMotionEvent) {
                    if (!mRenderMotionEventLeft && !mRenderMotionEventRight
                            && !mRenderMotionEventTop && !mRenderMotionEventBottom) {
                        initParamsOnDown(ev);
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (mRenderMotionEvent) {
                    // The pointer index bits carried in the action must match the tracked index;
                    // otherwise the move is ignored.
                    if (getPointerIndex(ev.getAction()) == mPointerIndex) {
                        //当手指按着不放之时，也需要找到多点触控中主动点击的点，然后去判断
                        renderMotionEvent(ev);
                        if (mOnCropMotionEventListener != null) {
                            mOnCropMotionEventListener.onCropMotionEventMove();
                        }
                    }
                }
                break;


            case MotionEvent.ACTION_POINTER_UP:
                if (mRenderMotionEvent) {
                    // Lifting the tracked finger frees the frame but keeps the gesture active, so
                    // a following pointer down can grab edges again.
                    if (getPointerIndex(ev.getAction()) == mPointerIndex) {
                        //抬起的手指恰好处于裁剪区域中的裁剪线附近
                        //重新确定一个新的触控点
                        mRenderMotionEventLeft = false;
                        mRenderMotionEventTop = false;
                        mRenderMotionEventRight = false;
                        mRenderMotionEventBottom = false;
                        mPointerId = INVALID_POINTER_ID;

                    }
                }

                break;

            // Falls through to ACTION_CANCEL, so both end the gesture the same way.
            case MotionEvent.ACTION_UP:

            case MotionEvent.ACTION_CANCEL:
                //clean the whole event
                if (mRenderMotionEvent) {
                    eventChanged = true;
                    mRenderMotionEvent = false;
                    mRenderMotionEventLeft = false;
                    mRenderMotionEventTop = false;
                    mRenderMotionEventRight = false;
                    mRenderMotionEventBottom = false;
                    if (mOnCropMotionEventListener != null) {
                        mOnCropMotionEventListener.onCropMotionEventEnd();
                    }
                    mPointerId = INVALID_POINTER_ID;
                }
                break;
            default:
                break;
        }

        return eventChanged || mRenderMotionEvent;
    }

    /**
     * Reads the position of the pointer named by the action's index bits and marks every edge
     * whose band contains it; touching a corner sets two flags.
     */
    private void initParamsOnDown(MotionEvent e) {
        mPointerId = getPointerIndex(e.getAction());
        mPointerIndex = e.findPointerIndex(mPointerId != INVALID_POINTER_ID ? mPointerId : 0);
        mCurrentFocusX = e.getX(mPointerIndex);
        mCurrentFocusY = e.getY(mPointerIndex);
        mRenderMotionEventLeft = shouldRenderMotionEventLeft(mCurrentFocusX, mCurrentFocusY);
        mRenderMotionEventRight = shouldRenderMotionEventRight(mCurrentFocusX, mCurrentFocusY);
        mRenderMotionEventTop = shouldRenderMotionEventTop(mCurrentFocusX, mCurrentFocusY);
        mRenderMotionEventBottom = shouldRenderMotionEventBottom(mCurrentFocusX, mCurrentFocusY);
    }

    /**
     * Corner pairs are tested before single edges; when both left and right are flagged, left
     * wins, and top likewise wins over bottom.
     */
    private void renderMotionEvent(MotionEvent ev) {

        float focusX = ev.getX(mPointerIndex);
        float focusY = ev.getY(mPointerIndex);

        boolean xChanged = false;
        boolean yChanged = false;

        if (mRenderMotionEventLeft && mRenderMotionEventTop) {
            xChanged = renderMotionEventLeft(focusX);
            yChanged = renderMotionEventTop(focusY);
        } else if (mRenderMotionEventLeft && mRenderMotionEventBottom) {
            xChanged = renderMotionEventLeft(focusX);
            yChanged = renderMotionEventBottom(focusY);
        } else if (mRenderMotionEventRight && mRenderMotionEventTop) {
            xChanged = renderMotionEventRight(focusX);
            yChanged = renderMotionEventTop(focusY);
        } else if (mRenderMotionEventRight && mRenderMotionEventBottom) {
            xChanged = renderMotionEventRight(focusX);
            yChanged = renderMotionEventBottom(focusY);
        } else if (mRenderMotionEventLeft) {
            xChanged = renderMotionEventLeft(focusX);
        } else if (mRenderMotionEventTop) {
            yChanged = renderMotionEventTop(focusY);
        } else if (mRenderMotionEventRight) {
            xChanged = renderMotionEventRight(focusX);
        } else if (mRenderMotionEventBottom) {
            yChanged = renderMotionEventBottom(focusY);
        }

        // Only the axes that moved update the stored focus, so the next move measures its delta
        // from here.
        if (xChanged) {
            mCurrentFocusX = focusX;
        }
        if (yChanged) {
            mCurrentFocusY = focusY;
        }
    }


    /**
     * Moving right, the left edge stops CROP_MIN_WIDTH short of the right edge; moving left, it
     * stops at CROP_CORNER_TO_EDGE. Example: with left 100, right 400 and minimum 216, a 150 drag
     * to the right gives 250, which is capped at 184. Always reports a change.
     */
    boolean renderMotionEventLeft(float focusX) {

        float scrollX = focusX - mCurrentFocusX;
        float left = mCropRect.left + scrollX;

        if (scrollX > 0) {
            left = Math.min(left, mCropRect.right - CROP_MIN_WIDTH);
        } else {
            left = Math.max(left, CROP_CORNER_TO_EDGE);
        }
        mCropRect.left = left;

        return true;
    }

    /**
     * Same rule as the left edge on the vertical axis: the frame keeps at least CROP_MIN_WIDTH of
     * height and stays below the inset top.
     */
    boolean renderMotionEventTop(float focusY) {

        float scrollY = focusY - mCurrentFocusY;
        float top = mCropRect.top + scrollY;

        if (scrollY > 0) {
            //向下滑动
            top = Math.min(top, mCropRect.bottom - CROP_MIN_WIDTH);
        } else {
            //向上滑动
            top = Math.max(top, CROP_CORNER_TO_EDGE);
        }

        mCropRect.top = top;

        return true;
    }

    /**
     * Growing stops at the inset right border; shrinking keeps CROP_MIN_WIDTH of width past the
     * left edge.
     */
    boolean renderMotionEventRight(float focusX) {
        float scrollX = focusX - mCurrentFocusX;
        float right = mCropRect.right + scrollX;

        if (scrollX > 0) {
            //向右滑动
            right = Math.min(right, CROP_MAX_WIDTH - CROP_CORNER_TO_EDGE);
        } else {
            //向左滑动
            right = Math.max(right, mCropRect.left + CROP_MIN_WIDTH);
        }

        mCropRect.right = right;

        return true;
    }

    /**
     * Mirrors the right edge vertically: growth stops at the inset bottom border, and shrinking
     * keeps CROP_MIN_WIDTH of height below the top.
     */
    boolean renderMotionEventBottom(float focusY) {
        float scrollY = focusY - mCurrentFocusY;
        float bottom = mCropRect.bottom + scrollY;

        if (scrollY > 0) {
            //向下滑动
            bottom = Math.min(CROP_MAX_HEIGHT - CROP_CORNER_TO_EDGE, bottom);
        } else {
            //向上滑动
            bottom = Math.max(mCropRect.top + CROP_MIN_WIDTH, bottom);
        }

        mCropRect.bottom = bottom;

        return true;
    }


    /**
     * The band spans TOUCH_AREA on each side of the edge and runs TOUCH_AREA past its ends, so
     * bands overlap at corners. Example: with TOUCH_AREA 54 and left at 100, x from 46 to 154
     * qualifies.
     */
    boolean shouldRenderMotionEventLeft(float downX, float downY) {
        return downY >= (mCropRect.top - TOUCH_AREA)
                && downY <= (mCropRect.bottom + TOUCH_AREA)
                && downX >= mCropRect.left - TOUCH_AREA
                && downX <= mCropRect.left + TOUCH_AREA;
    }

    boolean shouldRenderMotionEventRight(float downX, float downY) {
        return downY >= (mCropRect.top - TOUCH_AREA)
                && downY <= (mCropRect.bottom + TOUCH_AREA)
                && downX >= mCropRect.right - TOUCH_AREA
                && downX <= mCropRect.right + TOUCH_AREA;
    }

    boolean shouldRenderMotionEventTop(float downX, float downY) {
        return downX >= mCropRect.left - TOUCH_AREA
                && downX <= mCropRect.right + TOUCH_AREA
                && downY >= mCropRect.top - TOUCH_AREA
                && downY <= mCropRect.top + TOUCH_AREA;
    }

    boolean shouldRenderMotionEventBottom(float downX, float downY) {
        return downX >= mCropRect.left - TOUCH_AREA
                && downX <= mCropRect.right + TOUCH_AREA
                && downY >= mCropRect.bottom - TOUCH_AREA
                && downY <= mCropRect.bottom + TOUCH_AREA;
    }

    /**
     * Extracts the pointer index from the action's masked bits, as MotionEvent.getActionIndex
     * does.
     */
    private int getPointerIndex(int action) {
        return (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    }


}
