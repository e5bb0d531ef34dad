/*
 * Lets a screen be closed by dragging its whole content rightwards from the left edge.
 * setupSwipeBackLayout moves the decor view's first child into a SwipeBackLayout. Its
 * ViewDragHelper captures the content only when a drag starts at the left edge, and keeps it
 * between 0 and the layout's width. On release it settles the content either fully open or back at
 * 0, and the activity finishes once the content's left edge reaches the width.
 */
package com.melmevel.activity;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * AppCompat screen that closes when its content is dragged from the left edge to the right.
 */
public class BaseSwipeBackActivity extends AppCompatActivity {

    /**
     * Wraps the window's content in a layout that tracks drags from the left edge. Call it after
     * the content view and the action bar are set.
     */
    protected void setupSwipeBackLayout() {
        ViewGroup decor = (ViewGroup) getWindow().getDecorView();
        View content = decor.getChildAt(0);
        // A view can have only one parent, so the content must leave the decor before it can be
        // added to the wrapper.
        decor.removeView(content);
        SwipeBackLayout layout = new SwipeBackLayout(this);
        layout.addView(content);
        // Index 0 puts the wrapper back in the content's old place among the decor's children.
        decor.addView(layout, 0);
    }

    private class SwipeBackLayout extends FrameLayout {
        private final ViewDragHelper mDragHelper;

        SwipeBackLayout(Context context) {
            super(context);
            mDragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
                @Override
                public boolean tryCaptureView(View child, int pointerId) {
                    // Plain touches never capture a child; a capture happens only through
                    // onEdgeDragStarted.
                    return false;
                }

                @Override
                public void onEdgeDragStarted(int edgeFlags, int pointerId) {
                    mDragHelper.captureChildView(getChildAt(0), pointerId);
                }

                @Override
                public int getViewHorizontalDragRange(View child) {
                    return getWidth();
                }

                @Override
                public int clampViewPositionHorizontal(View child, int left, int dx) {
                    // Keeps the content between its rest position and fully off-screen to the
                    // right; with a width of 1080, a left of -20 becomes 0 and a left of 1200
                    // becomes 1080.
                    return Math.max(0, Math.min(left, getWidth()));
                }

                @Override
                public void onViewReleased(View child, float xvel, float yvel) {
                    // The screen closes when the content is dragged past a third of the width
                    // (more than 360 on a 1080-wide layout) or flung right faster than eight times
                    // the helper's minimum velocity; otherwise it snaps back to 0.
                    boolean close = child.getLeft() > getWidth() / 3 || xvel > mDragHelper.getMinVelocity() * 8;
                    mDragHelper.settleCapturedViewAt(close ? getWidth() : 0, 0);
                    invalidate();
                }

                @Override
                public void onViewPositionChanged(View child, int left, int top, int dx, int dy) {
                    // Reaching the full width ends the closing settle; the isFinishing check stops
                    // later position updates from calling finish again.
                    if (left >= getWidth() && !isFinishing()) {
                        finish();
                    }
                }
            });
            mDragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            return mDragHelper.shouldInterceptTouchEvent(event);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            mDragHelper.processTouchEvent(event);
            // Returning true keeps the rest of the gesture coming, so the helper can track it to
            // the end.
            return true;
        }

        @Override
        public void computeScroll() {
            // Advances the settle by one frame and schedules the next frame while the helper
            // reports it is still moving.
            if (mDragHelper.continueSettling(true)) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        }
    }
}
