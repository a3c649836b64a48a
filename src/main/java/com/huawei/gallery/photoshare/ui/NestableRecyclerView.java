/*
 * Recycler view that intercepts a move only after it passes the touch slop along an axis the
 * layout manager can scroll, and that axis either dominates or both axes can scroll. Down and
 * pointer-down events record the tracked pointer id and its start point, which dealMoveEvent
 * compares each move against. The slop follows setScrollingTouchSlop. Once a drag is under way, or
 * without a layout manager, the base class decides alone.
 */
package com.huawei.gallery.photoshare.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.uikit.hwrecyclerview.widget.HwRecyclerView;

public class NestableRecyclerView extends HwRecyclerView {
    private static final int INVALID_POINTER = -1;
    /**
     * Added before Math.round on both the start and move points, so it cancels out of dx and dy;
     * 10.2 becomes 11.
     */
    private static final float ROUND_OFF = 0.5f;

    private int mInitialTouchX;
    /**
     * Pointer whose movement is measured; -1 until the first down.
     */
    private int mScrollPointerId = INVALID_POINTER;
    private int mInitialTouchY;

    /**
     * Distance in pixels a move must exceed on one axis before interception is considered.
     */
    private int mTouchSlop;

    public NestableRecyclerView(Context context) {
        this(context, null);
    }

    public NestableRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NestableRecyclerView(Context context, AttributeSet attrs, int styleId) {
        super(context, attrs, styleId);
        // Starts from the scroll touch slop. setScrollingTouchSlop replaces it with the default or paging
        // slop. Other constants keep the current value.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void setScrollingTouchSlop(int slopConstant) {
        super.setScrollingTouchSlop(slopConstant);
        // super has already stored the slop, so a missing context only skips the local copy.
        if (getContext() == null) {
            return;
        }
        ViewConfiguration vc = ViewConfiguration.get(getContext());
        switch (slopConstant) {
            case TOUCH_SLOP_DEFAULT:
                mTouchSlop = vc.getScaledTouchSlop();
                break;
            case TOUCH_SLOP_PAGING:
                mTouchSlop = vc.getScaledPagingTouchSlop();
                break;
            default:
                break;
        }
    }

    /**
     * Records the initial touch point and decides whether to intercept the touch event
     *
     * @param event
     *            event
     * @return goIntercept
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event == null) {
            return false;
        }
        final int action = event.getActionMasked();
        final int actionIndex = event.getActionIndex();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture restarts tracking from the first pointer.
                mScrollPointerId = event.getPointerId(0);
                mInitialTouchX = Math.round(event.getX() + ROUND_OFF);
                mInitialTouchY = Math.round(event.getY() + ROUND_OFF);
                return super.onInterceptTouchEvent(event);

            case MotionEvent.ACTION_POINTER_DOWN:
                // A new finger takes over tracking, and its position becomes the new start so dx
                // and dy are never measured across fingers.
                mScrollPointerId = event.getPointerId(actionIndex);
                mInitialTouchX = Math.round(event.getX(actionIndex) + ROUND_OFF);
                mInitialTouchY = Math.round(event.getY(actionIndex) + ROUND_OFF);
                return super.onInterceptTouchEvent(event);
            case MotionEvent.ACTION_MOVE:
                return dealMoveEvent(event);

            default:
                return super.onInterceptTouchEvent(event);
        }
    }

    private boolean dealMoveEvent(MotionEvent event) {
        int index = event.findPointerIndex(mScrollPointerId);
        // The tracked pointer is absent from this event, so the move is not intercepted.
        if (index < 0) {
            return false;
        }
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        if (layoutManager == null) {
            return super.onInterceptTouchEvent(event);
        }

        final int x = Math.round(event.getX(index) + ROUND_OFF);
        final int y = Math.round(event.getY(index) + ROUND_OFF);

        // Before dragging, both axes are tested. A horizontal-only list with dx 30, dy 40 and slop
        // 24 is not intercepted because dy dominates; a list that scrolls both ways needs only one
        // axis past the slop. Even then super must also agree.
        if (getScrollState() != SCROLL_STATE_DRAGGING) {
            final int dx = x - mInitialTouchX;
            final int dy = y - mInitialTouchY;
            boolean gridFingerGesture = false;
            boolean canScrollHorizontally = layoutManager.canScrollHorizontally();
            boolean canScrollVertically = layoutManager.canScrollVertically();
            if (canScrollHorizontally && Math.abs(dx) > mTouchSlop
                    && (Math.abs(dx) >= Math.abs(dy) || canScrollVertically)) {
                gridFingerGesture = true;
            }
            if (canScrollVertically && Math.abs(dy) > mTouchSlop
                    && (Math.abs(dy) >= Math.abs(dx) || canScrollHorizontally)) {
                gridFingerGesture = true;
            }
            return (gridFingerGesture && super.onInterceptTouchEvent(event));
        }
        return super.onInterceptTouchEvent(event);
    }
}
