/*
 * Turns raw RecyclerView touch events on the timeline into higher-level callbacks on an
 * OnItemTouchListener. Each intercepted event records the adapter position under the finger and
 * feeds a GestureDetector and a ScaleGestureDetector. In day mode or normal mode it also feeds a
 * MoveSelectHelper. It then maps down, up, pointer and cancel actions to callbacks. A long press
 * switches on move-select mode, and the helper reports the dragged ranges back through the
 * forwarding methods at the bottom. mCurrentPos and mIsOnLongPressed are shared between the
 * intercept path and the detector callbacks. Pinch callbacks reach the listener only when
 * SystemPropertiesManager reports multi support.
 */
package com.huawei.gallery.app.timebucket.listeners;

import android.content.Context;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.data.TimeBucketPageViewMode;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.app.timebucket.MoveSelectHelper;
import com.huawei.gallery.app.timebucket.MoveSelectUtils;
import com.huawei.gallery.app.timebucket.TimelineViewModel;
import com.huawei.gallery.view.app.singlephoto.PhotoBrowserViewModel;
import com.huawei.util.SystemPropertiesManager;

public class TimeBucketOnItemTouchListener implements RecyclerView.OnItemTouchListener,
        MoveSelectHelper.OnItemTouchListener {

    /**
     * At ACTION_POINTER_UP the count still includes the lifting finger, so a count of at most two
     * means at most one finger remains afterwards.
     */
    private static final int TWO_POINT = 2;

    static final String TAG = LogTags.getAppTag(TimeBucketOnItemTouchListener.class.getSimpleName());

    OnItemTouchListener mItemTouchListener;

    /**
     * Rewritten on every intercepted event, including moves, and read later by the long-press
     * callback, so it holds the item under the most recent event rather than the one under the
     * down.
     */
    int mCurrentPos;

    PhotoBrowserViewModel mPhotoBrowserViewModel;

    /**
     * Set by onLongPress and cleared on each ACTION_DOWN. Its value is what onInterceptTouchEvent
     * returns for UP and CANCEL, so the list intercepts the end of a gesture only when a long
     * press happened.
     */
    boolean mIsOnLongPressed = false;

    /**
     * When false, onInterceptTouchEvent drops every event before the detectors, the helper or the
     * listener see it.
     */
    private boolean mIsCanTouch = true;

    /**
     * When true, move-select runs whatever mode the timeline view model reports.
     */
    private boolean mIsNormalMode = false;

    private Context mContext;

    /**
     * Cleared when a pinch begins and set when it ends, and only when multi support is on. Exposed
     * through isFingerOffScreen.
     */
    boolean mIsFingerUp = false;

    private MoveSelectHelper mMoveSelectHelper;

    private GestureDetector mGestureDetector;

    private ScaleGestureDetector mScaleGestureDetector;

    private TimelineViewModel mTimelineViewModel;

    /**
     * Last per-event pinch factor seen in onScale. It is only stored here and returned by
     * getScale.
     */
    private float mScale;

    /**
     * Both view models come from activity-scoped providers, so they are the instances shared with
     * other components of the same activity. The detector callbacks read mItemTouchListener only
     * when events arrive, so building them before that field is assigned is harmless.
     */
    public TimeBucketOnItemTouchListener(FragmentActivity context,
            OnItemTouchListener itemTouchListener, boolean isNormalMode) {
        mContext = context;
        initGestureDetectors();
        mItemTouchListener = itemTouchListener;
        mMoveSelectHelper = new MoveSelectHelper(this);
        mIsNormalMode = isNormalMode;
        mTimelineViewModel = ViewModelProviders.of(context).get(TimelineViewModel.class);
        mPhotoBrowserViewModel = new ViewModelProvider(context).get(PhotoBrowserViewModel.class);
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent motionEvent) {
        // Returns before beginSection, so no matching endSection is owed on this path.
        if (!mIsCanTouch) {
            GalleryLog.debug(TAG, mItemTouchListener + " isCanTouch is false return");
            return false;
        }
        TraceControllerUtils.beginSection("TimeBucketOnItemTouchListener.onInterceptTouchEvent");
        int childAdapterPosition = getChildAdapterPosition(view, motionEvent);
        mCurrentPos = childAdapterPosition;

        // Detectors run before the action switch, so for a down the detector's own onDown, and for
        // an up any fling, reaches the listener before onDown or onUp below.
        dispatchTouchEventToDetectors(motionEvent);

        // Move-select dragging is allowed only in the DAY view mode or in normal mode. In the
        // other modes the helper never sees events.
        if (mMoveSelectHelper != null && (mTimelineViewModel.getMode() == TimeBucketPageViewMode.DAY || mIsNormalMode)) {
            mMoveSelectHelper.onInterceptTouchEvent(view, motionEvent);
        }

        int action = motionEvent.getActionMasked();
        // A point outside the horizontal bounds, for example x = -5 or x = width + 1, halts any
        // running fling or scroll of the list.
        if (motionEvent.getX() < 0 || motionEvent.getX() > view.getWidth()) {
            view.stopScroll();
        }
        // Every intercepted action, moves included, is forwarded here with the position computed
        // above.
        mItemTouchListener.onDragViewTouchEvent(motionEvent, mCurrentPos);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                handleActionDown(motionEvent);
                break;
            case MotionEvent.ACTION_UP:
                // Move-select is switched off in both the listener and the helper before onUp is
                // reported with the lift-off coordinates.
                mItemTouchListener.onMoveSelectModeChange(false);
                setIsOnMoveSelectModeIfMoveSelectHelperNotNull(false);
                mItemTouchListener.onUp(mCurrentPos, new Pair<>(motionEvent.getX(), motionEvent.getY()));
                TraceControllerUtils.endSection();
                // Returning true after a long press makes the RecyclerView take the up itself. Its
                // children then get a cancel instead, so no item click follows the long press.
                return mIsOnLongPressed;
            case MotionEvent.ACTION_POINTER_DOWN:
                GalleryLog.debug(TAG, mItemTouchListener + " ACTION_POINTER_DOWN: " + motionEvent.getPointerCount());
                // An extra finger is reported only when the platform property allows multi-finger
                // gestures.
                if (SystemPropertiesManager.getInstance().isSupportMulti()) {
                    mItemTouchListener.onMultiPointerDown();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                GalleryLog.debug(TAG, mItemTouchListener + " ACTION_POINTER_UP: " + motionEvent.getPointerCount());
                if (isMultiPointerUp(motionEvent)) {
                    mItemTouchListener.onMultiPointerUp();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mItemTouchListener.onCancel();
                TraceControllerUtils.endSection();
                // Like the up case, a cancel after a long press is intercepted. Move-select mode
                // is not changed on this path.
                return mIsOnLongPressed;
            default:
                break;
        }
        TraceControllerUtils.endSection();
        // All other actions are left to the RecyclerView and its children, so normal scrolling and
        // clicks keep working.
        return false;
    }

    final void setIsOnMoveSelectModeIfMoveSelectHelperNotNull(boolean mode) {
        if (mMoveSelectHelper != null) {
            mMoveSelectHelper.setIsOnMoveSelectMode(mode);
        }
    }

    /**
     * Example: two fingers down and one lifts gives a count of 2, which passes. With three fingers
     * down and one lifting, the count is 3 and nothing is reported.
     */
    private boolean isMultiPointerUp(MotionEvent motionEvent) {
        return SystemPropertiesManager.getInstance().isSupportMulti()
                && motionEvent.getPointerCount() <= TWO_POINT;
    }

    private void dispatchTouchEventToDetectors(MotionEvent motionEvent) {
        TraceControllerUtils.beginSection("TimeBucketOnItemTouchListener.GestureDetector.onTouchEvent");
        mGestureDetector.onTouchEvent(motionEvent);
        TraceControllerUtils.endSection();

        TraceControllerUtils.beginSection("TimeBucketOnItemTouchListener.ScaleDetector.onTouchEvent");
        mScaleGestureDetector.onTouchEvent(motionEvent);
        TraceControllerUtils.endSection();
    }

    /**
     * Only reached after onInterceptTouchEvent returned true, which happens just for the final up
     * or cancel. Nothing further is done with those events.
     */
    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    /**
     * Clearing the long-press flag here starts each gesture fresh, so a previous long press cannot
     * make a later up be intercepted.
     */
    private void handleActionDown(MotionEvent motionEvent) {
        if (motionEvent == null) {
            return;
        }
        TraceControllerUtils.beginSection("TimeBucketOnItemTouchListener.handleActionDown");
        mIsOnLongPressed = false;
        mItemTouchListener.onDown(mCurrentPos);
        TraceControllerUtils.endSection();
    }

    /**
     * findChildViewUnder returns null in gaps between items. RecyclerView then yields NO_POSITION
     * (-1), which is passed on to the listener as the position.
     */
    private int getChildAdapterPosition(RecyclerView view, MotionEvent motionEvent) {
        View child = view.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
        int currentPosition = view.getChildAdapterPosition(child);
        return currentPosition;
    }

    private void initGestureDetectors() {

        // initGestureDetector
        mGestureDetector = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(final MotionEvent motionEvent) {
                // While the single-photo browser is showing, a long press changes no flags and
                // notifies no one.
                if (mPhotoBrowserViewModel != null && mPhotoBrowserViewModel.isInBrowser()) {
                    return;
                }
                mIsOnLongPressed = true;
                setIsOnMoveSelectModeIfMoveSelectHelperNotNull(true);
                super.onLongPress(motionEvent);
                if (mItemTouchListener == null) {
                    return;
                }
                // Move-select is announced both before and after onLongPress, so the mode stays on
                // whatever onLongPress does with it.
                mItemTouchListener.onMoveSelectModeChange(true);
                mItemTouchListener.onLongPress(mCurrentPos);
                mItemTouchListener.onMoveSelectModeChange(true);
            }

            @Override
            public boolean onDown(MotionEvent motionEvent) {
                if (motionEvent != null) {
                    GalleryLog.debug(TAG, "onDown e.x:" + motionEvent.getX() + " e.y:" + motionEvent.getY());
                }
                // The return values of GestureDetector.onTouchEvent are ignored by
                // dispatchTouchEventToDetectors, so false here does not stop later long-press or
                // scroll detection.
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2,
                    float distanceX, float distanceY) {
                // MoveSelectUtils decides from the per-event scroll deltas whether this drag
                // counts as a move-select drag. The listener receives that decision on every
                // scroll step.
                if (MoveSelectUtils.isCanMoveSelect(distanceX, distanceY)) {
                    mItemTouchListener.onScroll(true);
                } else {
                    mItemTouchListener.onScroll(false);
                }
                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                    float velocityY) {
                mItemTouchListener.onFling();
                return false;
            }
        });

        initScaleGestureDetector();
    }

    private void initScaleGestureDetector() {
        mScaleGestureDetector = new ScaleGestureDetector(mContext, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (detector == null) {
                    GalleryLog.error(TAG, "detector is null");
                    return false;
                }

                // Without multi support the factor is neither stored nor forwarded. Both branches
                // return the superclass result, false, so the detector keeps accumulating. For
                // example, a span going 100 to 150 to 180 reports 1.5 and then 1.8, not 1.2.
                if (!SystemPropertiesManager.getInstance().isSupportMulti()) {
                    return super.onScale(detector);
                }

                GalleryLog.debug(TAG, mItemTouchListener + " onScale: " + detector.getScaleFactor());
                setScale(detector.getScaleFactor());
                mItemTouchListener.onScale(detector.getScaleFactor());
                return super.onScale(detector);
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                if (detector == null) {
                    GalleryLog.error(TAG, "detector is null");
                    return false;
                }
                GalleryLog.debug(TAG, mItemTouchListener + " onScaleBegin: " + detector.getScaleFactor());
                if (!SystemPropertiesManager.getInstance().isSupportMulti()) {
                    GalleryLog.debug(TAG, "month or year not allowed in current version.");
                    // The superclass returns true, so the detector still tracks the pinch. The
                    // onScale and onScaleEnd callbacks then return early for the same reason.
                    return super.onScaleBegin(detector);
                }
                mIsFingerUp = false;
                mItemTouchListener.onScaleBegin(
                        detector.getFocusX(),
                        detector.getFocusY(),
                        detector.getScaleFactor());
                return super.onScaleBegin(detector);
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                if (detector == null) {
                    GalleryLog.error(TAG, "detector is null");
                    return;
                }
                // Called before the multi-support check, so logging happens whether or not the end
                // is forwarded.
                super.onScaleEnd(detector);
                GalleryLog.debug(TAG, mItemTouchListener + " onScaleEnd: " + detector.getScaleFactor());

                if (!SystemPropertiesManager.getInstance().isSupportMulti()) {
                    return;
                }
                mIsFingerUp = true;
                // isInPinch is always passed as false from this listener.
                mItemTouchListener.onScaleEnd(detector.getScaleFactor(), false);
            }
        });
    }

    /**
     * MoveSelectHelper callbacks are passed through to the listener unchanged.
     */
    @Override
    public void autoScroll(int dx, float x, int y) {
        mItemTouchListener.autoScroll(dx, x, y);
    }

    /**
     * A growing drag range selects items from start to end, while a shrinking range
     * (onMoveDecrementRange) deselects them.
     */
    @Override
    public void onMoveIncrementRange(int start, int end) {
        mItemTouchListener.onMove(start, end);
    }

    @Override
    public void onMoveDecrementRange(int start, int end) {
        mItemTouchListener.cancelSelectedItem(start, end);
    }

    @Override
    public void onMoveSelectModeChange(boolean state) {
        mItemTouchListener.onMoveSelectModeChange(state);
    }

    /**
     * Takes effect from the next intercepted event. It does not end a gesture already in progress.
     */
    public void setIsCanTouch(boolean isCanTouch) {
        mIsCanTouch = isCanTouch;
    }

    public void setScale(float scale) {
        this.mScale = scale;
    }

    public float getScale() {
        return mScale;
    }

    /**
     * onInterceptTouchEvent uses all three references without null checks. After this call it must
     * therefore receive no events unless setIsCanTouch(false) has been applied.
     */
    public void removeTouchListener() {
        mItemTouchListener = null;
        mGestureDetector = null;
        mScaleGestureDetector = null;
    }

    public boolean isFingerOffScreen() {
        return mIsFingerUp;
    }

    /**
     * Callbacks arrive on the thread that dispatches touch events. For one gesture,
     * onDragViewTouchEvent precedes onDown or onUp, and onUp precedes nothing else from this
     * class.
     */
    public interface OnItemTouchListener {
        /**
         * Invoked on the long pressed
         *
         * @param position the touched item position
         */
        void onLongPress(int position);

        /**
         * Invoked on the scrolled
         *
         * @param isDragScroll whether it can be moved and selected
         */
        void onScroll(boolean isDragScroll);

        /**
         * Invoked on the fling
         */
        void onFling();

        /**
         * Invoked on touch down event
         */
        void onDown(int position);

        /**
         * Invoked on touch up event
         */
        void onUp(int position, Pair<Float, Float> point);

        /**
         * Invoked on touch cancel event
         */
        void onCancel();

        /**
         * for Drag View Touch Event
         *
         * @param motionEvent : original touch event
         * @param currentPos : touch item position
         */
        void onDragViewTouchEvent(MotionEvent motionEvent, int currentPos);

        /**
         * set the state of move selection mode
         *
         * @param moveSelectMode the state of move selection mode
         */
        void onMoveSelectModeChange(boolean moveSelectMode);

        /**
         * add the items from onMoveSelectMode from start to end
         *
         * @param start the start position
         * @param end the end position
         */
        void onMove(int start, int end);

        /**
         * cancel the items from onMoveSelectMode from start to end
         *
         * @param start the start position
         * @param end the end position
         */
        void cancelSelectedItem(int start, int end);

        /**
         *  called if we want to stop scrolling vertically
         *
         * @param needDisable whether to disable it
         */
        void disableScrollVertical(boolean needDisable);

        /**
         * Pinch Gesture
         *
         * @param focusX the x point of the captured area
         * @param focusY the y point of the captured area
         * @param scaleFactor scale value of the zoom
         */
        void onScaleBegin(float focusX, float focusY, float scaleFactor);
        /**
         * Pinch Gesture
         *
         * @param scaleFactor scale value of the zoom
         */
        void onScale(float scaleFactor);

        /**
         * Pinch Gesture
         *
         * @param scaleFactor scale value of the zoom
         * @param isInPinch whether is in Pinch
         */
        void onScaleEnd(float scaleFactor, boolean isInPinch);

        /**
         * auto scroll when move the finger up or down
         */
        void autoScroll(int distance, float occurTime, int state);

        /**
         * on custom multi pointer touch down event
         */
        void onMultiPointerDown();

        /**
         * on custom multi pointer touch up event
         */
        void onMultiPointerUp();
    }

}
