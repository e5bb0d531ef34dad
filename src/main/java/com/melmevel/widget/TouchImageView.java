/*
 * Adds pinch zoom and one-finger panning to an ImageView by switching to the MATRIX scale type
 * once zoomed. The ScaleGestureDetector feeds zoomBy, which scales mMatrix around the pinch focus,
 * and onTouchEvent pans the same matrix. keepInView pulls the image back into the view after each
 * change, and a zoom of 1 restores the base scale type.
 */
package com.melmevel.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that zooms with a pinch and pans while zoomed. At the base zoom it shows the image
 * with its own scale type.
 */
public class TouchImageView extends ImageView {
    private static final float MAX_ZOOM = 4f;

    private final Matrix mMatrix = new Matrix();
    private final ScaleGestureDetector mScaleDetector;
    /**
     * The last scale type other than MATRIX, restored when the zoom falls back to 1.
     */
    private ScaleType mBaseScaleType;
    private float mZoom = 1f;
    private float mLastX;
    private float mLastY;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Checked rather than assigned because ImageView's constructor may already have called the
        // overridden setScaleType, which stored the scale type from the XML attributes.
        if (mBaseScaleType == null) {
            mBaseScaleType = ScaleType.FIT_CENTER;
        }
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // MATRIX is set internally while zoomed, so only other types become the base and reset the
        // zoom.
        if (scaleType != ScaleType.MATRIX) {
            mBaseScaleType = scaleType;
            mZoom = 1f;
        }
        super.setScaleType(scaleType);
    }

    public boolean isZoomed() {
        return mZoom > 1f;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        if (!isZoomed() || getDrawable() == null) {
            return false;
        }
        RectF bounds = imageBounds();
        // The image must still reach more than a pixel past the edge in that direction; a negative
        // direction asks about the left edge.
        return direction < 0 ? bounds.left < -1 : bounds.right > getWidth() + 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger stops the parent pager from taking the gesture as a swipe.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (isZoomed() && event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
                    mMatrix.postTranslate(x - mLastX, y - mLastY);
                    keepInView();
                    setImageMatrix(mMatrix);
                }
                break;
        }
        mLastX = x;
        mLastY = y;
        return getDrawable() != null;
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        if (getDrawable() == null) {
            return;
        }
        if (!isZoomed()) {
            mMatrix.set(getImageMatrix());
            super.setScaleType(ScaleType.MATRIX);
        }
        // Clamped to the range 1 to 4: zoom 3 with factor 1.5 gives 4, and the scale applied below
        // is then 4/3.
        float zoom = Math.max(1f, Math.min(MAX_ZOOM, mZoom * factor));
        if (zoom == 1f) {
            setScaleType(mBaseScaleType);
            return;
        }
        mMatrix.postScale(zoom / mZoom, zoom / mZoom, focusX, focusY);
        mZoom = zoom;
        keepInView();
        setImageMatrix(mMatrix);
    }

    private RectF imageBounds() {
        Drawable drawable = getDrawable();
        RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mMatrix.mapRect(bounds);
        return bounds;
    }

    private void keepInView() {
        RectF bounds = imageBounds();
        mMatrix.postTranslate(shift(bounds.left, bounds.right, getWidth()), shift(bounds.top, bounds.bottom, getHeight()));
    }

    private static float shift(float start, float end, float size) {
        if (end - start <= size) {
            // When the image fits, this shift centres it: start 10 and end 50 in size 100 move by
            // 20, so the image spans 30 to 70.
            return (size - start - end) / 2;
        }
        if (start > 0) {
            return -start;
        }
        return end < size ? size - end : 0;
    }
}
