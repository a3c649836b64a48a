/*
 * Turns gestures detected on the album grid into calls on the outer touch listener's
 * OnItemTouchListener. A long press, unless the photo browser is shown, marks the outer listener
 * as long-pressed and puts its move-select helper into move-select mode. It then reports the press
 * position, the mode change and a request to disable vertical scrolling. Scrolls report whether
 * the movement qualifies for move select, and flings are forwarded. None of these handlers consume
 * the event.
 */
package com.huawei.gallery.view.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

import com.android.gallery3d.util.GalleryLog;
import com.huawei.gallery.app.timebucket.MoveSelectUtils;

class GridAlbumOnItemTouchGestureListener extends GestureDetector.SimpleOnGestureListener {
    GridAlbumOnItemTouchGestureListener(GridAlbumOnItemTouchListener outer) {
        this.outer = outer;
    }

    @Override
    public void onLongPress(@NonNull MotionEvent motionEvent) {
        if (outer.mPhotoBrowserViewModel != null && outer.mPhotoBrowserViewModel.isInBrowser()) {
            // no move select while the photo browser is shown
            return;
        }
        // Set before notifying, so the outer listener's touch interception returns true on the
        // following up or cancel event.
        outer.mIsOnLongPressed = true;
        super.onLongPress(motionEvent);
        if (outer.mMoveSelectHelper != null) {
            outer.mMoveSelectHelper.setIsOnMoveSelectMode(true);
        }
        outer.mItemTouchListener.onLongPress(outer.mCurrentPos);
        outer.mItemTouchListener.onMoveSelectModeChange(true);
        outer.mItemTouchListener.disableScrollVertical(true);
        GalleryLog.debug(GridAlbumOnItemTouchListener.TAG,
                "onLongPress disableScrollVertical:" +
                true);
    }

    @Override
    public boolean onScroll(@NonNull MotionEvent motionEvent, @NonNull MotionEvent motionEvent1, float distanceX,
                            float distanceY) {
        // The decision uses only this step's scroll distances, so it is made again on every scroll
        // callback.
        if (MoveSelectUtils.isCanMoveSelect(distanceX, distanceY)) {
            outer.mItemTouchListener.onScroll(true);
        } else {
            outer.mItemTouchListener.onScroll(false);
        }

        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 != null) {
            GalleryLog.debug(GridAlbumOnItemTouchListener.TAG, "fastScrollX onFling e1:" + e1.getAction() + " ");
        }
        outer.mItemTouchListener.onFling();
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return super.onSingleTapConfirmed(e);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    private final GridAlbumOnItemTouchListener outer;
}
