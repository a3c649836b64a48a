package com.huawei.gallery.view.ui;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.app.timebucket.MoveSelectHelper;
import com.huawei.gallery.view.app.singlephoto.PhotoBrowserViewModel;

/**
 * Fast scroller implementation with ItemTouchListener
 *
 **/
public class GridAlbumOnItemTouchListener implements RecyclerView.OnItemTouchListener,
        MoveSelectHelper.OnItemTouchListener {
    static final String TAG = LogTags.getAppTag("GridAlbumOnItemTouchListener");

    /**
     * Equal to RecyclerView.NO_POSITION, so a touch on no child and an unresolved adapter position
     * look the same to listeners.
     */
    private static final int INVALID_POSITION = -1;

    /**
     * Set by the gesture listener on a long press and cleared on down. It decides whether UP and
     * CANCEL are intercepted.
     */
    boolean mIsOnLongPressed = false;

    int mCurrentPos;

    OnItemTouchListener mItemTouchListener;

    private GestureDetector mGestureDetector;

    MoveSelectHelper mMoveSelectHelper;

    PhotoBrowserViewModel mPhotoBrowserViewModel;

    /**
     * Gallery fast scroller listener
     *
     */
    public interface OnItemTouchListener {

        /**
         * on long press event
         *
         * @param position position
         */
        void onLongPress(int position);

        /**
         * on down event
         *
         * @param position touch down start position
         */
        void onDown(int position);

        /**
         * on move select range(from---to) changed
         *
         * @param from  start position
         * @param to end position
         */
        void onMove(int from, int to);

        /**
         * cancel select position
         *
         * @param from start position
         * @param to end position
         */
        void cancelSelectedItem(int from, int to);

        /**
         * cancel event
         */
        void onCancel();

        /**
         * disable scroll vertical
         *
         * @param disableScrollVertical Indicates whether you want to disable scrolling
         */
        void disableScrollVertical(boolean disableScrollVertical);

        /**
         * on up event
         *
         * @param position position
         */
        void onUp(int position);

        /**
         * on move select auto scroll
         *
         * @param isUp scroll direction
         * @param speed scroll speed
         * @param isIncrement whether the selection range grows
         */
        void autoScroll(int isUp, float speed, int isIncrement);

        /**
         * on move select mode change
         *
         * @param isMoveSelect true is enter, false is exit
         */
        void onMoveSelectModeChange(boolean isMoveSelect);

        /**
         * is support move select
         *
         * @return true is support
         */
        boolean isSupportMoveRange();

        /**
         * on fling event
         */
        void onFling();

        /**
         * on scroll event
         *
         * @param isCanMoveSelect whether the scroll distance allows move select
         */
        void onScroll(boolean isCanMoveSelect);

        /**
         * on drag view touch event
         *
         * @param event touch event
         * @param position position
         */
        void onDragViewTouchEvent(MotionEvent event, int position);
    }

    /**
     * Constructor
     *
     * @param context context
     * @param listener fast scroller listener
     */
    public GridAlbumOnItemTouchListener(Context context, OnItemTouchListener listener) {
        // listener must be non-null. isSupportMoveRange is read only once, here, so later changes
        // never reach the MoveSelectHelper.
        mItemTouchListener = listener;
        mMoveSelectHelper = new MoveSelectHelper(this, mItemTouchListener.isSupportMoveRange());
        // Without a FragmentActivity there is no view model, and long presses are never blocked by
        // the browser.
        if (context instanceof FragmentActivity) {
            mPhotoBrowserViewModel =
                    new ViewModelProvider((FragmentActivity) context).get(PhotoBrowserViewModel.class);
        }
        mGestureDetector = new GestureDetector(context, new GridAlbumOnItemTouchGestureListener(this));
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent motionEvent) {
        if (recyclerView == null || motionEvent == null) {
            GalleryLog.error(TAG, "error recyclerView is null or motionEvent is null");
            return false;
        }

        // The position under the touch is worked out again for every event before the gesture
        // detector and helpers see it.
        View view = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
        mCurrentPos = view == null
                ? INVALID_POSITION
                : recyclerView.getChildAdapterPosition(view);
        // The gesture detector and move-select helper see every event, whether or not it is later
        // intercepted. The detector's return value is ignored.
        mGestureDetector.onTouchEvent(motionEvent);
        if (mMoveSelectHelper != null) {
            mMoveSelectHelper.onInterceptTouchEvent(recyclerView, motionEvent);
        }
        int action = motionEvent.getActionMasked();
        // A touch outside the horizontal bounds stops any scroll in progress.
        if (motionEvent.getX() < 0 || motionEvent.getX() > recyclerView.getWidth()) {
            recyclerView.stopScroll();
        }
        // The drag view gets every event, before the action-specific handling.
        mItemTouchListener.onDragViewTouchEvent(motionEvent, mCurrentPos);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mIsOnLongPressed = false;
                mItemTouchListener.onDown(mCurrentPos);
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            // Releasing always ends move-select mode in both the listener and the helper.
            // Returning true after a long press makes the RecyclerView cancel the child's touch,
            // so the item does not also see a tap.
            case MotionEvent.ACTION_UP:
                mItemTouchListener.onMoveSelectModeChange(false);
                if (mMoveSelectHelper != null) {
                    mMoveSelectHelper.setIsOnMoveSelectMode(false);
                }
                mItemTouchListener.onUp(mCurrentPos);
                return mIsOnLongPressed;
            case MotionEvent.ACTION_CANCEL:
                // A cancel does not leave move-select mode here.
                mItemTouchListener.onCancel();
                return mIsOnLongPressed;
            default:
                break;
        }
        return false;
    }

    /**
     * Left empty: only UP or CANCEL is ever intercepted, and both end the gesture, so all handling
     * stays in onInterceptTouchEvent.
     */
    @Override
    public void onTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent motionEvent) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    @Override
    public void autoScroll(int isUp, float speed, int isIncrement) {
        mItemTouchListener.autoScroll(isUp, speed, isIncrement);
    }

    /**
     * Callbacks from MoveSelectHelper are passed on. A growing range selects through onMove, and a
     * shrinking one deselects through cancelSelectedItem.
     */
    @Override
    public void onMoveIncrementRange(int from, int to) {
        mItemTouchListener.onMove(from, to);
    }

    @Override
    public void onMoveDecrementRange(int from, int to) {
        mItemTouchListener.cancelSelectedItem(from, to);
    }

    @Override
    public void onMoveSelectModeChange(boolean isOnMoveSelectMode) {
        mItemTouchListener.onMoveSelectModeChange(isOnMoveSelectMode);
    }
}
