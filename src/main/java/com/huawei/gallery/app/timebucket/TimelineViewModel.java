/*
 * Holds the timeline page's shared UI state as LiveData: the current view mode (starting as DAY),
 * the state of the mode-switch button, and pinch-scale gesture events. Each of scaleBegin, scale
 * and scaleEnd first posts a one-shot Event to its LiveData and then calls the registered scale
 * listeners synchronously, in the order they were added. As a selection listener, it hides the
 * switch button when selection mode is entered and sets it back to NORMAL when selection mode is
 * left, but only when month view is supported. LiveData setValue must run on the main thread, so
 * every setter and scale call here must too.
 */
package com.huawei.gallery.app.timebucket;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.TimeBucketPageViewMode;
import com.android.gallery3d.ui.SelectionManager;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.app.timeline.listeners.ScaleEventListener;
import com.huawei.gallery.app.timeline.utils.TimelineReportUtils;
import com.huawei.gallery.data.Event;
import com.huawei.util.SystemPropertiesManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class TimelineViewModel extends ViewModel implements SelectionManager.SelectionListener {
    private static final String TAG = LogTags.getAppTag(TimelineViewModel.class.getSimpleName());

    /**
     * Static, so it outlives any single ViewModel instance; nothing in this class keeps it in step
     * with mViewMode.
     */
    private static TimeBucketPageViewMode sLastViewMode = TimeBucketPageViewMode.DAY;

    public static TimeBucketPageViewMode getLastViewMode() {
        return sLastViewMode;
    }

    public static void setLastViewMode(TimeBucketPageViewMode viewMode) {
        sLastViewMode = viewMode;
    }

    public enum SwitchState {
        /**
         * 按钮隐藏
         */
        HIDDEN,
        /**
         * 显示，且处于收起状态
         */
        NORMAL,
        /**
         * 显示，且处于扩张状态
         */
        EXPANDED,
        /**
         * 按钮过渡
         */
        ANIMATING,
    }

    /**
     * Seeded with DAY so getMode and getViewMode have a value before any setMode call.
     */
    private final MutableLiveData<TimeBucketPageViewMode> mViewMode = new MutableLiveData<>(TimeBucketPageViewMode.DAY);

    /**
     * Starts with no value; the constructor sets it to NORMAL.
     */
    private MutableLiveData<SwitchState> mSwitchState = new MutableLiveData<>();

    /**
     * Each value is wrapped in a new Event, so the same map posted twice still counts as a
     * separate occurrence.
     */
    private MutableLiveData<Event<Map<String, Object>>> mScaleBeginEvent = new MutableLiveData<>();

    private MutableLiveData<Event<Float>> mScaleEvent = new MutableLiveData<>();

    private MutableLiveData<Event<Float>> mScaleEndEvent = new MutableLiveData<>();

    /**
     * addScaleListener keeps out null and duplicates, so each listener is called once per gesture
     * step, in insertion order.
     */
    private final List<ScaleEventListener> mScaleEventListeners = new ArrayList<>();

    private boolean mIsRangeReady;

    public TimelineViewModel() {
        mSwitchState.setValue(SwitchState.NORMAL);
    }

    public LiveData<Event<Map<String, Object>>> getScaleBeginEvent() {
        return mScaleBeginEvent;
    }

    public LiveData<Event<Float>> getScaleEvent() {
        return mScaleEvent;
    }

    public LiveData<Event<Float>> getScaleEndEvent() {
        return mScaleEndEvent;
    }

    /**
     * Observers receive the map wrapped in an Event, while listeners get onScaleBegin with no
     * arguments.
     */
    public void scaleBegin(Map<String, Object> motionEvent) {
        mScaleBeginEvent.setValue(new Event<>(motionEvent));
        for (ScaleEventListener listener: mScaleEventListeners) {
            Optional.ofNullable(listener).ifPresent(ScaleEventListener::onScaleBegin);
        }
    }

    public void scale(Float ratio) {
        mScaleEvent.setValue(new Event<>(ratio));
        for (ScaleEventListener listener: mScaleEventListeners) {
            // The same boxed ratio goes to observers and to each listener's onScale.
            Optional.ofNullable(listener).ifPresent(item -> item.onScale(ratio));
        }
    }

    public void scaleEnd(float ratio) {
        // The primitive ratio is autoboxed when it is wrapped, and listeners only get onScaleEnd
        // without it.
        mScaleEndEvent.setValue(new Event<>(ratio));
        for (ScaleEventListener listener: mScaleEventListeners) {
            Optional.ofNullable(listener).ifPresent(ScaleEventListener::onScaleEnd);
        }
    }

    /**
     * Return view mode of the time bucket page, will never be null.
     *
     * @return view mode of the time bucket page
     * */
    public LiveData<TimeBucketPageViewMode> getViewMode() {
        return mViewMode;
    }

    public TimeBucketPageViewMode getMode() { return mViewMode.getValue(); }

    public void setMode(TimeBucketPageViewMode mode) {
        // The current mode is read before it is overwritten, so the report gets the old and new
        // modes, for example DAY then MONTH; swapping these two lines would report the new mode
        // twice.
        TimelineReportUtils.report(getMode(), mode);
        mViewMode.setValue(mode);
    }

    public LiveData<SwitchState> getSwitchStateLive() {
        return mSwitchState;
    }

    public SwitchState getSwitchState() {
        return mSwitchState.getValue();
    }

    public void setSwitchState(SwitchState switchState) {
        mSwitchState.setValue(switchState);
    }

    @Override
    public void onSelectionModeChange(int mode) {
        // Without month-view support, selection changes leave the switch state as it was.
        if (!SystemPropertiesManager.getInstance().isSupportMonthView()) {
            GalleryLog.debug(TAG, "isSupportMonthView is false, do nothing");
            return;
        }
        switch (mode) {
            case SelectionManager.ENTER_SELECTION_MODE:
                mSwitchState.setValue(SwitchState.HIDDEN);
                break;
            case SelectionManager.LEAVE_SELECTION_MODE:
                mSwitchState.setValue(SwitchState.NORMAL);
                break;
            // Any other mode value leaves the switch state unchanged.
            default:
                break;
        }
    }

    @Override
    public void onSelectionChange(Path path, boolean selected) {

    }

    @Override
    public void onSelectionLimitExceed(boolean hitLimit) {

    }

    /**
     * Marks that the views have been laid out once, so their scroll ranges can be measured.
     */
    public void setRangeReady() {
        GalleryLog.debug(TAG, "range ready");
        mIsRangeReady = true;
    }

    public void addScaleListener(ScaleEventListener listener) {
        // contains uses equals, so registering an equal listener a second time has no effect.
        if (listener == null || mScaleEventListeners.contains(listener)) {
            return;
        }
        mScaleEventListeners.add(listener);
    }

    public void removeScaleListener(ScaleEventListener listener) {
        if (listener == null) {
            return;
        }
        // Removing a listener that was never added has no effect.
        mScaleEventListeners.remove(listener);
    }
}
