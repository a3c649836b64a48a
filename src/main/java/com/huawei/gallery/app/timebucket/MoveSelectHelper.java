/*
 * Turns touch events on a RecyclerView into slide-to-select ranges. onInterceptTouchEvent maps
 * each event to a position: ACTION_DOWN fixes the anchor, and ACTION_MOVE reports ranges to add to
 * or remove from the selection through OnItemTouchListener, along with auto-scroll requests. The
 * anchor (mStartPosition), the last handled position (mLatestPosition) and the gesture flags are
 * shared across events; a DOWN must come before MOVE events for the anchor and start point to be
 * meaningful. When range selection is off, each move instead reports the single item under the
 * finger.
 */
package com.huawei.gallery.app.timebucket;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.MultiWindowStatusHolder;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.view.ui.ArtLayoutManger;
import com.huawei.gallery.view.ui.GridAlbumGridLayoutManager;
import com.huawei.gallery.view.ui.recyclerview.IrregularLayoutManager;
import com.huawei.util.SystemPropertiesManager;

public class MoveSelectHelper {
    private static final int DIRECTION_DOWN = -1;
    private static final int DIRECTION_UP = 1;
    private static final int INVALID_POSITION = -1;
    private static final int MOVE_OFFSET = 100;
    private static final int NUMBER_ONE = 1;
    private static final float OFFSET_NUMBER = 0.5f;
    private static final String TAG = LogTags.getAppTag("MoveSelectHelper");
    private int mCurrentPosition;
    /**
     * Set to -1 once the finger moves down past the slop and to 1 once it moves up; reset to 0 on
     * ACTION_UP and passed to autoScroll.
     */
    private int mDirection = 0;
    /**
     * Y offset from the down point at the last direction change. The direction flips only after
     * travel of more than the slop beyond it.
     */
    private int mDistanceY = 0;
    /**
     * Set once travel on either axis passes the touch slop; it stays set for the rest of the
     * gesture.
     */
    private boolean mIsMove = false;
    private boolean mIsOnMoveSelectMode = false;
    private boolean mIsReportedToBigData = false;
    private final boolean mIsSupportMoveRange;
    private int mInitialTouchX;
    private int mInitialTouchY;
    private OnItemTouchListener mItemTouchListener;
    /**
     * Position handled by the previous move step. A value of -1 after ACTION_DOWN means no range
     * has been applied yet.
     */
    private int mLatestPosition;
    private int mStartPosition;
    private int mTouchSlop;
    private float mTouchY;

    public interface OnItemTouchListener {
        void autoScroll(int position, float touchY, int direction);

        void onMoveDecrementRange(int fromPosition, int toPosition);

        void onMoveIncrementRange(int fromPosition, int toPosition);

        void onMoveSelectModeChange(boolean isOnMoveSelectMode);
    }

    public MoveSelectHelper(OnItemTouchListener listener) {
        this(listener, true);
    }

    public MoveSelectHelper(OnItemTouchListener onItemTouchListener, boolean isSupportSelectRangeFeature) {
        this.mItemTouchListener = onItemTouchListener;
        this.mIsSupportMoveRange = isSupportSelectRangeFeature;
        this.mTouchSlop = ViewConfiguration.get(GalleryUtils.getContext()).getScaledTouchSlop();
    }

    public void setIsOnMoveSelectMode(boolean isOnMoveSelectMode) {
        this.mIsOnMoveSelectMode = isOnMoveSelectMode;
    }

    public void onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        this.mTouchY = motionEvent.getY();
        // The position is computed before dispatch, so DOWN records it as the anchor and MOVE uses
        // it for ranges.
        this.mCurrentPosition = getCurrentPosition(recyclerView, motionEvent.getX(), motionEvent.getY());
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                handleActionDown(motionEvent);
                return;
            // Up clears all gesture state so the next DOWN starts fresh.
            case MotionEvent.ACTION_UP:
                this.mIsMove = false;
                this.mIsOnMoveSelectMode = false;
                this.mIsReportedToBigData = false;
                this.mDirection = 0;
                this.mDistanceY = 0;
                return;
            case MotionEvent.ACTION_MOVE:
                handleActionMove(motionEvent);
                return;
            // Other actions, such as cancel, only clear mIsMove.
            default:
                this.mIsMove = false;
                return;
        }
    }

    private void handleActionDown(MotionEvent motionEvent) {
        if (motionEvent == null) {
            return;
        }
        TraceControllerUtils.beginSection("TimeBucketOnItemTouchListener.handleActionDown");
        this.mIsMove = false;
        this.mStartPosition = this.mCurrentPosition;
        this.mLatestPosition = -1;
        // Adding 0.5 before the int cast rounds to the nearest pixel, matching the rounding of the
        // move offsets.
        this.mInitialTouchX = (int) (motionEvent.getX() + OFFSET_NUMBER);
        this.mInitialTouchY = (int) (motionEvent.getY() + OFFSET_NUMBER);
        TraceControllerUtils.endSection();
    }

    private void handleActionMove(MotionEvent motionEvent) {
        if (motionEvent == null || this.mCurrentPosition < 0) {
            return;
        }
        int currentX = ((int) (motionEvent.getX() + OFFSET_NUMBER)) - this.mInitialTouchX;
        int currentY = ((int) (motionEvent.getY() + OFFSET_NUMBER)) - this.mInitialTouchY;
        if (!this.mIsMove) {
            this.mIsMove = Math.abs(currentX) > this.mTouchSlop || Math.abs(currentY) > this.mTouchSlop;
        }
        // Example with a slop of 8: mDistanceY 0 and currentY 20 give 0-20 < -8, so the direction
        // becomes -1 and 20 becomes the new reference. A later currentY of 15 differs by only 5,
        // so the direction is kept.
        if (this.mDistanceY - currentY < (-this.mTouchSlop)) {
            this.mDirection = -1;
            this.mDistanceY = currentY;
        } else if (this.mDistanceY - currentY > this.mTouchSlop) {
            this.mDirection = 1;
            this.mDistanceY = currentY;
        } else {
            GalleryLog.doNothing();
        }
        // Move-select mode needs some horizontal travel and acceptance by
        // MoveSelectUtils.isCanMoveSelect. The listener is notified on every move that meets this,
        // not only the first.
        if (!(Math.abs(currentX) == 0 || !MoveSelectUtils.isCanMoveSelect(currentX, currentY))) {
            this.mIsOnMoveSelectMode = true;
            this.mItemTouchListener.onMoveSelectModeChange(true);
        }
        // Ranges apply only in move-select mode after the slop is passed. mLatestPosition is
        // updated afterwards so the next move measures its change from here.
        if (isSupportMoveSelect()) {
            TraceControllerUtils.beginSection("TimeBucketOnItemTouchListener.handleActionMove");
            if (this.mIsOnMoveSelectMode && this.mIsMove) {
                moveSelectItems();
                reportMoveSelect();
                this.mItemTouchListener.autoScroll(this.mCurrentPosition, this.mTouchY, this.mDirection);
                this.mLatestPosition = this.mCurrentPosition;
            }
            TraceControllerUtils.endSection();
            return;
        }
        moveIncrementRange(this.mCurrentPosition, this.mCurrentPosition);
    }

    private void reportMoveSelect() {
        if (!this.mIsReportedToBigData) {
            ReportToBigDataUtils.report(176);
            this.mIsReportedToBigData = true;
        }
    }

    // Extends or shrinks the selection by the range covered since the last handled position.
    private void moveSelectItems() {
        // The first range after ACTION_DOWN runs from the anchor to the current position, in
        // either direction.
        if (this.mLatestPosition == -1) {
            moveIncrementRange(this.mStartPosition, this.mCurrentPosition);
            return;
        }
        int i;
        if (this.mLatestPosition == this.mCurrentPosition) {
            return;
        }
        // Moving away from the anchor on the same side adds only the newly covered items. With
        // start 5, latest 7, current 9, it adds 8..9; in the mirrored case, start 5, latest 3,
        // current 1 adds 2..1.
        if (this.mStartPosition <= this.mLatestPosition && this.mLatestPosition < this.mCurrentPosition) {
            moveIncrementRange(this.mLatestPosition + 1, this.mCurrentPosition);
            return;
        } else if (this.mStartPosition >= this.mLatestPosition && this.mLatestPosition > this.mCurrentPosition) {
            moveIncrementRange(this.mLatestPosition - 1, this.mCurrentPosition);
            return;
        } else if (this.mStartPosition <= this.mCurrentPosition && this.mCurrentPosition < this.mLatestPosition) {
            i = this.mCurrentPosition + 1;
        } else if (this.mStartPosition >= this.mCurrentPosition && this.mCurrentPosition > this.mLatestPosition) {
            i = this.mCurrentPosition - 1;
        } else if (this.mStartPosition <= this.mLatestPosition && this.mStartPosition >= this.mCurrentPosition) {
            moveDecrementRange(this.mStartPosition + 1, this.mLatestPosition);
            moveIncrementRange(this.mStartPosition - 1, this.mCurrentPosition);
            return;
        } else if (this.mStartPosition < this.mLatestPosition || this.mStartPosition > this.mCurrentPosition) {
            return;
        } else {
            // Crossing from before the anchor to after it: with start 5, latest 2, current 7, this
            // removes 4..2 and adds 6..7.
            moveDecrementRange(this.mStartPosition - 1, this.mLatestPosition);
            moveIncrementRange(this.mStartPosition + 1, this.mCurrentPosition);
            return;
        }
        moveDecrementRange(i, this.mLatestPosition);
    }

    private void moveIncrementRange(int fromPosition, int toPosition) {
        this.mItemTouchListener.onMoveIncrementRange(fromPosition, toPosition);
    }

    private void moveDecrementRange(int fromPosition, int toPosition) {
        this.mItemTouchListener.onMoveDecrementRange(fromPosition, toPosition);
    }

    private int getCurrentPosition(RecyclerView recyclerView, float x, float y) {
        // Outside move-select mode, or without range support, the child directly under the point
        // is used when there is one.
        if (!isSupportMoveSelect() || !this.mIsOnMoveSelectMode) {
            View view = recyclerView.findChildViewUnder(x, y);
            if (view != null) {
                return recyclerView.getChildAdapterPosition(view);
            }
        }
        // Above or below the list, the first or last visible item is used, so dragging past an
        // edge keeps extending the range toward it.
        if (y < 0.0f || y > ((float) recyclerView.getHeight())) {
            return getBoundaryOutPosition(recyclerView, y);
        }
        // Otherwise the code probes toward the row start in 100-pixel steps (rightward in RTL)
        // until x leaves the view, keeping the highest layout position found. A finger over empty
        // space at the end of a row thus maps to the last item before it; for example, x=350
        // probes 350, 250, 150 and 50.
        int currentPosition = -1;
        while (x >= 0.0f && x < ((float) recyclerView.getWidth())) {
            View itemView = recyclerView.findChildViewUnder(x, y);
            if (!(itemView == null || recyclerView.getChildLayoutPosition(itemView) <= currentPosition)) {
                currentPosition = recyclerView.getChildLayoutPosition(itemView);
            }
            if (GalleryUtils.isLayoutRTL()) {
                x += 100.0f;
            } else {
                x -= 100.0f;
            }
        }
        // When no item is found, the last handled position is kept, which is -1 before any move
        // was handled.
        if (currentPosition == -1) {
            return this.mLatestPosition;
        }
        return currentPosition;
    }

    private int getBoundaryOutPosition(RecyclerView recyclerView, float y) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (y < 0.0f) {
            return findFirstVisibleItemPosition(layoutManager);
        }
        if (y > ((float) recyclerView.getHeight())) {
            return findLastVisibleItemPosition(layoutManager);
        }
        return this.mLatestPosition;
    }

    /**
     * Visible positions are read only from these three layout managers; any other falls back to
     * mLatestPosition.
     */
    private int findFirstVisibleItemPosition(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof IrregularLayoutManager) {
            return ((IrregularLayoutManager) layoutManager).findFirstVisibleItemPosition();
        }
        if (layoutManager instanceof GridAlbumGridLayoutManager) {
            return ((GridAlbumGridLayoutManager) layoutManager).findFirstVisibleItemPosition();
        }
        if (layoutManager instanceof ArtLayoutManger) {
            return ((ArtLayoutManger) layoutManager).findFirstVisibleItemPosition();
        }
        return this.mLatestPosition;
    }

    private int findLastVisibleItemPosition(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof IrregularLayoutManager) {
            return ((IrregularLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        if (layoutManager instanceof GridAlbumGridLayoutManager) {
            return ((GridAlbumGridLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        if (layoutManager instanceof ArtLayoutManger) {
            return ((ArtLayoutManger) layoutManager).findLastVisibleItemPosition();
        }
        return this.mLatestPosition;
    }

    /**
     * Range selection follows the constructor flag, except in multi-window mode without drag-drop
     * support, where it is off.
     */
    public boolean isSupportMoveSelect() {
        if (!MultiWindowStatusHolder.isInMultiWindowMode() || SystemPropertiesManager.getInstance().isSupportDragDrop()) {
            return this.mIsSupportMoveRange;
        }
        return false;
    }
}
