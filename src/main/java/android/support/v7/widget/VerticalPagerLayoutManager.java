/*
 * Lays out a RecyclerView as full-height vertical pages and keeps at most the current page and its
 * previous and next neighbours as children. During a scroll only the current page moves.
 * scrollVerticallyBy shifts it and records its top in mCurrentViewTop. When that top reaches the
 * resting top or the upper border one page above, the current position moves by one and
 * layoutChild places the neighbours again, so the next page lies under the moving page and the
 * previous page waits one page height above. Each child carries its adapter position and a rebind
 * flag as view tags. The adapter callbacks rewrite these tags and request a layout, which then
 * recycles, rebinds or keeps children. A nested smooth scroller and onScrollStateChanged settle a
 * partial scroll onto a page, and a nested item decoration dims the page under the moving one.
 */
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

public class VerticalPagerLayoutManager extends RecyclerView.LayoutManager {

    // view tags holding the adapter position of a child and its rebind flag
    private static final int TAG_POSITION = R.id.vertical_pager_layout_tag_position;
    private static final int TAG_REBIND = R.id.vertical_pager_layout_tag_rebind;

    /**
     * Notified only from setCurrentPosition, and only when the position actually changes.
     */
    private OnPageChangedListener mOnPageChangedListener;

    public interface OnPageChangedListener {
        void onCurrentPageChanged(int currentReadingPage);
    }

    /**
     * The view given to the constructor; page size, decoration insets and smooth scrolls are all
     * taken from it rather than from the parent the manager is attached to.
     */
    private RecyclerView mRecyclerView;

    // current position of recycler view
    private int mCurrentPosition = 0;

    // target position of recycler view
    private int mTargetPosition = RecyclerView.NO_POSITION;

    // top of current view
    private int mCurrentViewTop;

    // is to determine whether to reset current view location
    private boolean mResetOffset = true;

    //  height of recycler view part
    private int mDecoratedChildHeight;

    /**
     * Direction of the last scrollVerticallyBy call, true for dy > 0; onScrollStateChanged uses it
     * to choose which page to settle on.
     */
    private boolean mScrollUp;

    /**
     * Set by fastScrollToTop and cleared by the next onLayoutChildren, which then starts a smooth
     * scroll to position 0.
     */
    private boolean mFastScroll = false;

    /**
     * Keyed by adapter position; during layoutChild it holds the detached children in the
     * previous/current/next range so they can be reattached without a new bind, and entries left
     * over after layout are recycled.
     */
    SparseArray<View> mViewCache = new SparseArray<>(3);

    /**
     * Adds the dimming decoration to the given view.
     */
    public VerticalPagerLayoutManager(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        mRecyclerView.addItemDecoration(new PageItemDecoration());

    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        // Every page fills the parent; measureAndLayoutView sets exact sizes anyway.
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT);
    }

    /**
     * get current position
     * @return The current reading position
     */
    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    /**
     * Callers clamp pos first; an unchanged value does not notify the listener.
     */
    private void setCurrentPosition(int pos) {
        if (mCurrentPosition != pos) {
            mCurrentPosition = pos;

            if (mOnPageChangedListener != null) {
                mOnPageChangedListener.onCurrentPageChanged(mCurrentPosition);
            }
        }
    }

    public void setOnPageChangedListener(OnPageChangedListener listener) {
        mOnPageChangedListener = listener;
    }

    /**
     * One before the current page, clamped at 0, e.g. current 5 gives 4 and current 0 gives 0; the
     * children are not checked.
     */
    public int findFirstVisibleItemPosition() {
        return mCurrentPosition > 0 ? mCurrentPosition - 1 : mCurrentPosition;
    }

    /**
     * One after the current page, clamped at the last item, e.g. current 5 of 10 items gives 6 and
     * current 9 gives 9.
     */
    public int findLastVisibleItemPosition() {
        return mCurrentPosition < getItemCount() - 1 ? mCurrentPosition + 1 : mCurrentPosition;
    }

    @Override
    public View findViewByPosition(int position) {
        final int childCount = getChildCount();
        if (position == mCurrentPosition) {
            return getChildAt(childCount - 1);
        } else if (position == mCurrentPosition - 1) {
            return getChildAt(childCount - 2);
        } else if (position == mCurrentPosition + 1) {
            return getChildAt(0);
        } else {
            return null;
        }
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (state.getItemCount() == 0) {
            // An empty adapter leaves no children; the current position and offset are kept.
            removeAndRecycleAllViews(recycler);
        } else {
            if (state.isPreLayout()) {
                final int childCount = getChildCount();

                if (childCount == 0) {
                    return;
                }

                // In pre-layout, children that markViewOutdated tagged with -1 (removed items) are
                // recycled; walking backward keeps the indices not yet visited valid.
                for (int i = childCount - 1; i >= 0; --i) {
                    final View child = getChildAt(i);
                    if ((int) child.getTag(TAG_POSITION) == -1) {
                        removeAndRecycleViewAt(i, recycler);
                    }
                }
            }

            // The current page rests at the top and is the smooth-scroll target, so the target has
            // been reached and is cleared; otherwise scrollVerticallyBy would keep carrying
            // leftover scroll into another page.
            if (mCurrentViewTop == getPaddingTop() && mTargetPosition == mCurrentPosition) {
                mTargetPosition = RecyclerView.NO_POSITION;
            }
            layoutChild(recycler, state);

            if (mFastScroll) {
                mFastScroll = false;
                mRecyclerView.smoothScrollToPosition(0);
            }
        }
    }


    /**
     * layout the current view and its previous and next neighbours
     */
    private void layoutChild(RecyclerView.Recycler recycler, RecyclerView.State state) {
        final int itemCount = state.getItemCount();
        // Clamps the position into [0, itemCount - 1], e.g. position 5 with 3 items left becomes 2
        // and notifies the listener.
        if (mCurrentPosition < 0) {
            setCurrentPosition(0);
        }
        if (mCurrentPosition >= itemCount) {
            setCurrentPosition(itemCount - 1);
        }

        // reusable cache to store views
        mViewCache.clear();

        final int childCount = getChildCount();
        final int leftPadding = getPaddingLeft();
        final int topPadding = getPaddingTop();

        View currentView = null;
        if (childCount != 0) {
            // Range of positions worth keeping, e.g. current 0 of 10 gives 0..1 and current 4
            // gives 3..5.
            final int mOffsetPosition = Math.max(0, mCurrentPosition - 1);
            final int mEndPosition = Math.min(itemCount - 1, mCurrentPosition + 1);

            int position;
            View child;
            //detach views
            for (int i = childCount - 1; i >= 0; i--) {
                child = getChildAt(i);
                position = (int) child.getTag(TAG_POSITION);

                // recycle views outside the previous/current/next range
                if (position < mOffsetPosition || position > mEndPosition) {
                    removeAndRecycleViewAt(i, recycler);
                } else {
                    // if child exists, then cache it, so that if children need to be re-created next time,
                    // use mViewCache.get(position) to get the cached view
                    mViewCache.put(position, child);
                }
            }

            // detach cached views, they are re-attached when laid out again
            for (int i = 0, cacheSize = mViewCache.size(); i < cacheSize; i++) {
                detachView(mViewCache.valueAt(i));
            }
        }

        // height of a page, which is the recycler view height without vertical padding
        mDecoratedChildHeight = mRecyclerView.getHeight() - getPaddingTop() - getPaddingBottom();
        // Set by scrollToPosition and onAdapterChanged: the current page is put back at rest once,
        // and later layouts keep the scrolled top.
        if (mResetOffset) {
            mCurrentViewTop = getPaddingTop();
            mResetOffset = false;

        }

        View bottomView;
        // if current position is not the last one, then layout mCurrentPosition + 1 view at below of current view
        if (mCurrentPosition < itemCount - 1) {
            final int position = mCurrentPosition + 1;
            bottomView = mViewCache.get(position);

            if (bottomView != null) {
                // if bottomView wasn't removed, then we remove it from mViewCache
                mViewCache.remove(position);
            }
            bottomView = measureAndLayoutView(bottomView, recycler, position, leftPadding, topPadding);
            if (bottomView != null && mCurrentViewTop == getPaddingTop()) {
                bottomView.offsetTopAndBottom(getPaddingTop() + mDecoratedChildHeight - getDecoratedTop(bottomView));
            }
        }

        View topView;
        // if current position is not the first one, then layout mCurrentPositon - 1 view at top of current view
        if (mCurrentPosition > 0) {
            // The previous page always sits one page height above the top padding, e.g. padding 0
            // and height 1000 give a top of -1000, the same as downBorderOffset in
            // scrollVerticallyBy.
            final int position = mCurrentPosition - 1;
            topView = mViewCache.get(position);

            if (topView != null) {
                mViewCache.remove(position);
            }
            topView = measureAndLayoutView(topView, recycler, position, leftPadding, topPadding);

            if (topView != null) {
                topView.offsetTopAndBottom(getPaddingTop() - mDecoratedChildHeight - getDecoratedTop(topView));
            }
        }

        // The current page is attached last, so it draws above its neighbours and ends up as the
        // last child.
        currentView = mViewCache.get(mCurrentPosition);
        if (currentView != null) {
            mViewCache.remove(mCurrentPosition);
        }
        currentView = measureAndLayoutView(currentView, recycler, mCurrentPosition, leftPadding, topPadding);
        if (currentView != null) {
            // The scroll state lives in mCurrentViewTop, so a relayout restores the current page
            // to its scrolled place instead of the top padding.
            currentView.offsetTopAndBottom(mCurrentViewTop - getDecoratedTop(currentView));
        }

        // recycle detached views
        for (int i = 0, cacheSize = mViewCache.size(); i < cacheSize; i++) {
            // Cached children outside the new range were never reattached and go back to the pool.
            recycler.recycleView(mViewCache.valueAt(i));
        }
    }

    /**
     * Returns the child for position, laid out at the padding corner, or null if anything throws;
     * callers skip their offset step on null.
     */
    private View measureAndLayoutView(View view, RecyclerView.Recycler recycler,
                                      int position, int leftPadding, int topPadding) {
        try {
            if (view == null) {
                // A fresh view gets its position tag here; the adapter callbacks later keep that
                // tag in step with adapter changes.
                view = recycler.getViewForPosition(position);
                // detach the view from any previous parent
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                addView(view);
                // store position of child view, which will be used to check whether to cache the view or not
                view.setTag(TAG_POSITION, position);
            } else {
                // A cached view is reused, and it is bound again only if markViewOutdated flagged
                // it; the flag is cleared so the bind happens once.
                detachView(view);

                // bind view with new data if it was marked for rebind
                Boolean needRebind = (Boolean) view.getTag(TAG_REBIND);
                if (needRebind != null && needRebind) {
                    recycler.bindViewToPosition(view, position);
                    view.setTag(TAG_REBIND, null);
                }

                // re-attach the cached view
                attachView(view);
            }

            // Measured to the full RecyclerView size minus its decoration insets, with exact
            // specs, so every page is one screen tall.
            final Rect decorInsets = mRecyclerView.getItemDecorInsetsForChild(view);
            view.measure(
                    View.MeasureSpec.makeMeasureSpec(
                            mRecyclerView.getWidth() - decorInsets.left - decorInsets.right,
                            View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(
                            mRecyclerView.getHeight() - decorInsets.top - decorInsets.bottom,
                            View.MeasureSpec.EXACTLY));
            layoutDecorated(view, leftPadding, topPadding, leftPadding + view.getMeasuredWidth(),
                    topPadding + view.getMeasuredHeight());

        } catch (Exception e) {
            // On failure the view is dropped as null, so layoutChild skips offsetting it.
            e.printStackTrace();
            view = null;
        }
        return view;
    }

    @Override
    public boolean canScrollHorizontally() {
        return false;
    }

    @Override
    public boolean canScrollVertically() {
        // A single page never scrolls.
        return getItemCount() > 1;
    }

    /**
     * vertical scroll support
     * @return actual scrolled y, which can be less than dy in situation scrolling to bounds
     */
    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Moves only the current page by dy, clamped at a page border, and returns the amount
        // used; when a border is hit the position moves by one and the pages are laid out again.
        try {
            if (getChildCount() < 1) {
                return 0;
            }

            final View currentView = findViewByPosition(mCurrentPosition);
            final int prevCurrentViewTop = mCurrentViewTop;
            final int upBorderOffset = getPaddingTop();
            // The border one page above the top padding, e.g. padding 0 and height 1000 give
            // -1000.
            final int downBorderOffset = getPaddingTop() - mDecoratedChildHeight;
            final int itemCount = state.getItemCount();

            mScrollUp = dy > 0;


            if (dy > 0) {
                if (mCurrentPosition == itemCount - 1) {
                    return 0;
                }
                // Scrolling up, e.g. top 0 and dy 300 give max(-300, -1000) = -300; from top -300
                // with dy 800 it gives -700 and the page lands on the border.
                final int realOffset = Math.max(-dy, downBorderOffset - prevCurrentViewTop);
                currentView.offsetTopAndBottom(realOffset);
                mCurrentViewTop = getDecoratedTop(currentView);

                if (mCurrentViewTop == downBorderOffset) {
                    final int newPosition = Math.min(itemCount - 1, mCurrentPosition + 1);

                    if (mCurrentPosition == newPosition) {
                        return -realOffset;
                    }

                    // During a smooth scroll to a farther page, the unused part of dy carries into
                    // the new page, e.g. dy 800 and realOffset -700 give a new top of -100 and all
                    // 800 are reported as used.
                    if (mTargetPosition != RecyclerView.NO_POSITION && mTargetPosition != newPosition) {
                        mCurrentViewTop = upBorderOffset - (dy + realOffset);
                    } else {
                        // Otherwise the new page rests at the top and only the distance up to the
                        // border (700 in the example) is reported.
                        mCurrentViewTop = upBorderOffset;
                        dy = -realOffset;
                        mTargetPosition = RecyclerView.NO_POSITION;
                    }

                    setCurrentPosition(newPosition);
                    layoutChild(recycler, state);

                } else if (prevCurrentViewTop == upBorderOffset) {
                    // The page has just left rest, so a relayout moves the next page from below
                    // the screen to under the current one.
                    layoutChild(recycler, state);
                    dy = -realOffset;
                }
            } else {
                // Page 0 at rest cannot move further down.
                final boolean isOnOrigin = mCurrentPosition == 0
                        && prevCurrentViewTop == upBorderOffset;
                if (isOnOrigin) {
                    return 0;
                }

                // Scrolling down, e.g. top -1000 and dy -300 give min(300, 1000) = 300, so the top
                // becomes -700; from rest this gives 0.
                final int realOffset = Math.min(-dy, upBorderOffset - prevCurrentViewTop);
                currentView.offsetTopAndBottom(realOffset);
                mCurrentViewTop = getDecoratedTop(currentView);

                if (mCurrentViewTop == upBorderOffset) {
                    final int newPosition = Math.max(0, mCurrentPosition - 1);
                    // At the first page, or once the smooth-scroll target is back at rest, the
                    // scroll stops here and the target is cleared.
                    if (mCurrentPosition == newPosition ||
                            (mTargetPosition != RecyclerView.NO_POSITION && mTargetPosition == mCurrentPosition)) {
                        dy = -realOffset;
                        mTargetPosition = RecyclerView.NO_POSITION;
                        return dy;
                    }

                    // Otherwise the previous page becomes current and starts one page above, at
                    // downBorderOffset, or lower by the carried remainder, e.g. dy -800 and
                    // realOffset 700 give -900.
                    if (mTargetPosition == RecyclerView.NO_POSITION) {
                        mCurrentViewTop = downBorderOffset;
                        dy = -realOffset;
                    } else {
                        mCurrentViewTop = downBorderOffset - (dy + realOffset);
                    }
                    setCurrentPosition(newPosition);
                    layoutChild(recycler, state);

                } else if (prevCurrentViewTop == downBorderOffset) {
                    // Leaving the upper border calls layoutChild again so the neighbours are
                    // placed for the new top.
                    layoutChild(recycler, state);
                    dy = -realOffset;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            dy = 0;
        }
        return dy;
    }

    @Override
    public void onScrollStateChanged(int state) {
        // After a release, a page left part way up is settled with a smooth scroll, to the next
        // page if the last move went up and back to the current one otherwise.
        if (state != RecyclerView.SCROLL_STATE_DRAGGING && !isSmoothScrolling()) {
            if (mCurrentViewTop < getPaddingTop()) {
                mRecyclerView.smoothScrollToPosition(mScrollUp ? mCurrentPosition + 1 : mCurrentPosition);

            } else if (state == RecyclerView.SCROLL_STATE_IDLE) {
                // At rest when idle: any stale smooth-scroll target is dropped.
                mTargetPosition = RecyclerView.NO_POSITION;
            }
        }
    }

    @Override
    public void scrollToPosition(int position) {
        scrollToPosition(position, true);
    }

    /**
     * Out-of-range positions are ignored; resetOffset false keeps the current page's scrolled top
     * for the next layout.
     */
    public void scrollToPosition(int position, boolean resetOffset) {
        if (position >= 0 && position < getItemCount()) {
            setCurrentPosition(position);
            mResetOffset = resetOffset;
            requestLayout();
        }
    }

    public void fastScrollToTop() {
        // Beyond position 4 it jumps to position 0 and flags the next layout to start a smooth
        // scroll there; closer pages are smooth scrolled directly.
        if (mCurrentPosition > 4) {
            mFastScroll = true;
            scrollToPosition(0);

        } else if (mCurrentPosition <= 4) {
            mRecyclerView.smoothScrollToPosition(0);
        }
    }

    /**
     * smooth scroll to specific position
     */
    @Override
    public void smoothScrollToPosition(
            RecyclerView recyclerView, RecyclerView.State state, int position) {
        // Out-of-range targets are ignored.
        if (position >= 0 && position < state.getItemCount()) {
            LinearSmoothScroller scroller =
                    new VerticalPagerSmoothScroller(recyclerView.getContext(), position);
            scroller.setTargetPosition(position);
            startSmoothScroll(scroller);
        }
    }

    /**
     * Turns a smooth scroll into page-sized steps using the manager's current position and page
     * top.
     */
    class VerticalPagerSmoothScroller extends LinearSmoothScroller {
        int position;
        public VerticalPagerSmoothScroller(Context context, int position) {
            super(context);
            this.position = position;
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {

            // Remaining distance to the target, e.g. current 2, target 3, page 1000, padding 0 and
            // top -300 give 1000 - 300 = 700.
            final int dy = (targetPosition - VerticalPagerLayoutManager.this.mCurrentPosition)
                    * mDecoratedChildHeight + mCurrentViewTop - getPaddingTop();

            if (dy != 0) {
                // A non-zero distance records the constructor's position as the manager's target,
                // so scrollVerticallyBy carries leftover scroll across pages.
                VerticalPagerLayoutManager.this.mTargetPosition = position;
            }
            return new PointF(0, dy);
        }

        @Override
        public int calculateDyToMakeVisible(View view, int snapPreference) {
            final int targetPos = (int) view.getTag(TAG_POSITION);
            final int dy;
            // dy is how far the view must move: the next page from top -300 gives 0 - 1000 + 300 =
            // -700, and the current page from -300 gives 300, which brings it back to rest.
            if (targetPos > VerticalPagerLayoutManager.this.mCurrentPosition) {
                // the next page
                dy = getPaddingTop() - mDecoratedChildHeight - mCurrentViewTop;
            } else if (targetPos < VerticalPagerLayoutManager.this.mCurrentPosition) {
                // the previous page
                dy = mDecoratedChildHeight + getPaddingTop() - mCurrentViewTop;
            } else {
                dy = getPaddingTop() - mCurrentViewTop;
            }

            if (dy != 0) {
                // Marks the target so scrollVerticallyBy knows when to stop.
                VerticalPagerLayoutManager.this.mTargetPosition = targetPos;
            }
            return dy;
        }
    }

    /**
     * the adapter was replaced, so the layout is reset
     */
    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        // Views are removed without recycling and the next layout puts the current page back at
        // rest.
        removeAllViews();
        mResetOffset = true;
    }

    @Override
    public void onItemsRemoved(RecyclerView recyclerView, int positionStart, int itemCount) {
        super.onItemsRemoved(recyclerView, positionStart, itemCount);
        // Removed children are tagged -1 and the ones after them shift down.
        markViewOutdated(true, positionStart, itemCount);
    }

    @Override
    public void onItemsUpdated(RecyclerView recyclerView, int positionStart, int itemCount) {
        super.onItemsUpdated(recyclerView, positionStart, itemCount);
        // Changed children are flagged for rebind and keep their positions.
        markViewOutdated(false, positionStart, itemCount);
    }

    @Override
    public void onItemsChanged(RecyclerView recyclerView) {
        super.onItemsChanged(recyclerView);
        // Every shown child is flagged for rebind.
        markViewOutdated(false, 0, getItemCount());
    }

    @Override
    public void onItemsAdded(RecyclerView recyclerView, int positionStart, int itemCount) {
        super.onItemsAdded(recyclerView, positionStart, itemCount);
        View v;
        boolean requestLayout = false;
        // Children at or after the insert point shift by the count, e.g. 2 items added at 3 move a
        // child at 4 to 6.
        for (int i = 0, count = getChildCount(); i < count; ++i) {
            v = getChildAt(i);
            final int pos = (int) v.getTag(TAG_POSITION);

            if (pos < positionStart) {
                continue;
            }

            //Update position tag
            v.setTag(TAG_POSITION, pos + itemCount);
            requestLayout = true;
        }

        if (requestLayout) {
            // re-layout with the updated tags
            requestLayout();
        }
    }

    @Override
    public void onItemsMoved(RecyclerView recyclerView, int from, int to, int itemCount) {
        super.onItemsMoved(recyclerView, from, to, itemCount);
        View v;
        boolean requestLayout = false;
        for (int i = 0, count = getChildCount(); i < count; ++i) {
            v = getChildAt(i);
            final int pos = (int) v.getTag(TAG_POSITION);

            // Moved children take their new place, e.g. from 2 to 5 moves 2 to 5 and shifts 3..5
            // down to 2..4; from 5 to 2 moves 5 to 2 and shifts 2..4 up to 3..5.
            if (pos >= from && pos < from + itemCount) {
                v.setTag(TAG_POSITION, to + pos - from);
                requestLayout = true;
            } else {
                // Move up
                if (from < to) {
                    if (pos >= from + itemCount && pos < to + itemCount) {
                        v.setTag(TAG_POSITION, pos - itemCount);
                        requestLayout = true;
                    }
                } else {
                    // Move down
                    if (pos < from && pos >= to) {
                        v.setTag(TAG_POSITION, pos + itemCount);
                        requestLayout = true;
                    }
                }
            }
        }

        if (requestLayout) {
            requestLayout();
        }
    }

    /**
     * Rewrites child tags for the range [positionStart, positionStart + itemCount) and requests a
     * layout if any tag changed; onLayoutChildren and measureAndLayoutView act on the new tags.
     */
    private void markViewOutdated(boolean removed, int positionStart, int itemCount) {
        View v;
        boolean requestLayout = false;
        final int positionEnd = positionStart + itemCount;
        for (int i = 0, count = getChildCount(); i < count; ++i) {
            v = getChildAt(i);

            final int pos = (int) v.getTag(TAG_POSITION);
            //Update Tag
            if (pos >= positionStart && pos < positionEnd) {
                if (removed) {
                    v.setTag(TAG_POSITION, -1);
                } else {
                    v.setTag(TAG_REBIND, true);
                }
                requestLayout = true;
            } else if (removed && pos >= positionEnd) {
                v.setTag(TAG_POSITION, pos - itemCount);
                requestLayout = true;
            }
        }

        if (requestLayout) {
            // re-layout with the updated tags
            requestLayout();
        }
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        // One page is visible at a time.
        return mDecoratedChildHeight;
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        // Pixels scrolled from the top, e.g. position 2, page 1000, padding 0 and top -300 give
        // 2300.
        return mCurrentPosition * mDecoratedChildHeight + getPaddingTop() - mCurrentViewTop;
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        // All pages stacked, e.g. 5 items of 1000 give 5000.
        return state.getItemCount() * mDecoratedChildHeight;
    }

    /**
     * Dims the page under the moving one, lighter as the moving page leaves.
     */
    class PageItemDecoration extends RecyclerView.ItemDecoration {

        private Paint mDimPaint;

        public PageItemDecoration() {
            mDimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mDimPaint.setStyle(Paint.Style.FILL);
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            final VerticalPagerLayoutManager lm = VerticalPagerLayoutManager.this;

            // Nothing is drawn while the current page rests at the top.
            if (parent.getChildCount() <= 1 || lm.mCurrentViewTop == lm.getPaddingTop()) {
                return;
            }

            // The last child is the moving current page and the first is the one under it.
            final View topView = parent.getChildAt(lm.getChildCount() - 1);
            final View bottomView = parent.getChildAt(0);

            if (topView == null || bottomView == null) {
                return;
            }

            final Rect masterInsets = parent.getItemDecorInsetsForChild(topView);
            final Rect shadowInsets = parent.getItemDecorInsetsForChild(bottomView);

            final int decorLeft = bottomView.getLeft() - shadowInsets.left;
            // The dimmed area runs from the moving page's bottom edge to the bottom of the page
            // below it.
            final int decorTop = topView.getBottom() + masterInsets.bottom;
            final int decorRight = bottomView.getRight() + shadowInsets.right;
            final int decorBottom = bottomView.getBottom() + shadowInsets.bottom;

            // Share of the moving page already moved past the top, e.g. padding 0, no insets,
            // height 1000 and top -300 give 0.3, so the black alpha factor is (1 - 0.3) / 2 =
            // 0.35.
            final float percent = (float) (parent.getPaddingTop() - topView.getTop() + masterInsets.top)
                    / (topView.getHeight() + masterInsets.top + masterInsets.bottom);


            if (percent >= 1) {
                return;
            } else {
                mDimPaint.setColor(VerticalPagerLayoutManager.getColor(
                        Color.BLACK, (1 - percent) / 2));
                c.drawRect(decorLeft, decorTop, decorRight, decorBottom, mDimPaint);
            }
        }
    }

    /**
     * Scales the color's alpha by percent and keeps its RGB, e.g. black with 0.5 gives alpha
     * round(127.5) = 128, that is 0x80000000.
     */
    public static int getColor(int color, float percent) {
        final int alpha = Math.round(Color.alpha(color) * percent);
        final int rgb = 0x00FFFFFF & color;
        return alpha << 24 | rgb;
    }
}
