/*
 * Lays the items of the parent horizontal list out top to bottom, and scrolls them vertically,
 * when the activity has requested landscape orientation and WMUIUtil reports the main view as not
 * rotated; otherwise every override defers to the parent. The overrides share the parent's
 * scroller, startViewIndex, endViewIndex, displayOffset, maxPosition and removedViewQueue, working
 * with child tops, bottoms and measured heights against getHeight(). Children removed off screen
 * go into removedViewQueue and come back to the adapter as reusable views when filling.
 */
package ui.baseview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.watermark.ui.baseview.HorizontalListView;
import com.huawei.watermark.wmutil.WMBaseUtil;
import com.huawei.watermark.wmutil.WMUIUtil;

public class VerticalListView extends HorizontalListView {

    public VerticalListView(Context context) {
        super(context);
    }

    /**
     * The context must be an Activity or the cast throws; every override calls this on each pass,
     * so an orientation change takes effect at the next layout or touch.
     */
    public boolean isVerticalLayout() {
        boolean landscape = ((Activity)getContext())
                .getRequestedOrientation()== ActivityInfo
                .SCREEN_ORIENTATION_LANDSCAPE;

        return landscape && !WMUIUtil.isMainViewRotated(getContext());
    }

    @Override
    protected int getNextPosition() {
        if(!isVerticalLayout()) {
            return super.getNextPosition();
        }

        // Vertical scrolling runs on the scroller's y axis, as started by scrollTo and onFling.
        return scroller.getCurrY();
    }

    @Override
    protected void fillList(final int dx) {
        if(!isVerticalLayout()) {
            super.fillList(dx);
            return;
        }

        // Fills below the last child's bottom, then above the first child's top; with no children
        // both edges start at 0.
        int edge = 0;
        View child = getChildAt(getChildCount() - 1);

        if(child != null) {
            edge = child.getBottom();
        }

        fillListEnd(edge, dx);
        edge = 0;
        child = getChildAt(0);

        if(child != null) {
            edge = child.getTop();
        }

        fillListStart(edge, dx);
    }

    @Override
    protected void fillListEnd(int rightEdge, final int dx) {
        if(!isVerticalLayout()) {
            super.fillListEnd(rightEdge, dx);
            return;
        }

        // Example: height 800, edge 700, dx -50, children 100 tall: 650 < 800 adds one (edge 800),
        // 750 < 800 adds another (edge 900), then 850 stops the loop.
        while(rightEdge + dx < getHeight() && endViewIndex < adapter.getCount()) {
            View newRightChild = adapter.getView(endViewIndex,
                    removedViewQueue.poll(), this);

            if(newRightChild == null) {
                continue;
            }

            // New end views are added hidden when WMBaseUtil.containType finds 1 in
            // orientationType.
            if(WMBaseUtil.containType(orientationType, 1)) {
                newRightChild.setVisibility(INVISIBLE);
            }

            addAndMeasureChild(newRightChild, -1);
            rightEdge += newRightChild.getMeasuredHeight();

            // Once the last adapter item is added, maxPosition is the scroll position at which its
            // bottom meets the view's bottom, e.g. 200 + 1100 - 800 = 500; it is clamped to 0 when
            // everything fits.
            if(endViewIndex == adapter.getCount() - 1) {
                maxPosition = currentPosition + rightEdge - getHeight();
            }

            if(maxPosition < 0) {
                maxPosition = 0;
            }

            ++endViewIndex;
        }
    }

    @Override
    protected void fillListStart(int leftEdge, final int dx) {
        if(!isVerticalLayout()) {
            super.fillListStart(leftEdge, dx);
            return;
        }

        // Each view added on top lowers displayOffset by its height so that positionItems leaves
        // the existing children where they were; the loop stops at the top edge or below index 0.
        while(leftEdge + dx > 0 && startViewIndex >= 0) {
            // may be null when nothing is recycled; the adapter then creates a new view
            final View recycledChild = removedViewQueue.poll();

            View newLeftChild = adapter.getView(startViewIndex,
                    recycledChild, this);

            if(newLeftChild == null) {
                continue;
            }

            addAndMeasureChild(newLeftChild, 0);
            leftEdge -= newLeftChild.getMeasuredHeight();
            --startViewIndex;
            displayOffset -= newLeftChild.getMeasuredHeight();
        }
    }

    @Override
    protected void removeNonVisibleItems(final int dx) {
        if(!isVerticalLayout()) {
            super.removeNonVisibleItems(dx);
            return;
        }

        View firstChild = getChildAt(0);

        // Children wholly above the top are recycled and displayOffset grows by each height,
        // keeping the rest in place; if the queue refuses a view, removal stops and the view stays
        // attached.
        while(firstChild != null && firstChild.getBottom() + dx <= 0) {
            displayOffset += firstChild.getMeasuredHeight();

            if(!removedViewQueue.offer(firstChild)) {
                break;
            }

            removeViewInLayout(firstChild);
            ++startViewIndex;
            firstChild = getChildAt(0);
        }

        View lastChild = getChildAt(getChildCount() - 1);

        // Children wholly below the bottom are dropped without touching displayOffset, since
        // nothing above them moves.
        while(lastChild != null && lastChild.getTop() + dx >= getHeight()) {
            if(!removedViewQueue.offer(lastChild)) {
                break;
            }

            removeViewInLayout(lastChild);
            --endViewIndex;
            lastChild = getChildAt(getChildCount() - 1);
        }
    }

    @Override
    protected void positionItems(final int dx) {
        if(!isVerticalLayout()) {
            super.positionItems(dx);
            return;
        }

        int childCount = getChildCount();

        if(childCount <= 0) {
            return;
        }

        // Example: displayOffset -30, dx -10, children 100 tall give tops -40, 60 and 160, each at
        // left 0.
        displayOffset += dx;
        int top = displayOffset;

        for(int index = 0; index < childCount; ++index) {
            View child = getChildAt(index);
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            child.layout(0, top, width, top + height);
            top += height;
        }
    }

    @Override
    public synchronized void scrollTo(int x) {
        if(!isVerticalLayout()) {
            super.scrollTo(x);
            return;
        }

        // Scrolls on the y axis from nextPosition to x; the requested layout pass then advances
        // it.
        scroller.startScroll(0, nextPosition, 0, x - nextPosition);
        requestLayout();
    }

    @Override
    protected boolean onFling(MotionEvent e1, MotionEvent e2,
                              float velocityX, float velocityY) {
        if(!isVerticalLayout()) {
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        synchronized (this) {
            // velocityY is negated so that a finger moving up scrolls forward; y stays between 0
            // and maxPosition and x is fixed at 0.
            scroller.fling(0, nextPosition, 0, (int) -velocityY, 0, 0, 0,
                    maxPosition);
        }

        requestLayout();
        return true;
    }

    @Override
    public boolean handleOnSingleTapConfirmed(MotionEvent e) {
        if(!isVerticalLayout()) {
            return super.handleOnSingleTapConfirmed(e);
        }

        int childCount = getChildCount();

        // Listeners get the child at the mirrored index and position startViewIndex + childCount -
        // index; e.g. startViewIndex 4, three children, hit at index 0 gives the child at index 2
        // and position 7. True is returned whether or not a child was hit.
        for(int index = 0;index < childCount;index++) {
            View child = getChildAt(index);
            View reversednessChild = getChildAt(childCount - index - 1);

            if(isEventWithinView(e, child)) {
                if(onItemClickedListener != null) {
                    onItemClickedListener.onItemClick(this, reversednessChild, startViewIndex + childCount - index, adapter.getItemId(startViewIndex + childCount - index));
                }

                if(onItemSelectedListener != null) {
                    onItemSelectedListener.onItemSelected(this, reversednessChild, startViewIndex + childCount - index, adapter.getItemId(startViewIndex + childCount - index));
                }

                break;
            }
        }

        return true;
    }

    @Override
    public void handleOnLongPress(MotionEvent e) {
        if(!isVerticalLayout()) {
            super.handleOnLongPress(e);
            return;
        }

        int childCount = getChildCount();

        // Only a press on the first child fires the listener, which receives the last child and
        // position startViewIndex + childCount.
        if(childCount > 0) {
            View first = getChildAt(0);
            View last = getChildAt(childCount - 1 + 0);

            if(isEventWithinView(e, first)) {
                if(onItemLongClickedListener != null) {
                    onItemLongClickedListener.onItemLongClick(this, last, startViewIndex + childCount - 0 + 0, adapter.getItemId(startViewIndex + childCount - 0));
                }
            }
        }
    }
}
