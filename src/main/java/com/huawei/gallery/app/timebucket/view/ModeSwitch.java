/*
 * Coordinates pinch and seek-bar driven switching of the timeline between the DAY, MONTH and YEAR
 * RecyclerViews. The builder-style with* calls register a view, an adapter and a touch listener
 * per mode, and a mode is usable only once all three are present. setup() subscribes to the view
 * model's scale-begin, scale, scale-end and view-mode events. Scale begin fixes the source/target
 * pair in mFromAndTo and starts the animator helper, scale events drive it, and scale end picks
 * the final mode and posts a handler message or refreshes in place. The flags mIsGestureScaling
 * and mIsDelayScaling and the scroll-range map carry state between these callbacks, so they must
 * arrive in begin, scale, end order.
 */
package com.huawei.gallery.app.timebucket.view;

import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.data.TimeBucketPageViewMode;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.actionbar.GalleryActionBar;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.app.timebucket.TimeAxisLabels;
import com.huawei.gallery.app.timebucket.TimelineViewModel;
import com.huawei.gallery.app.timebucket.listeners.TimeBucketOnItemTouchListener;
import com.huawei.gallery.app.timebucket.normal.TimeBucketAdapter;
import com.huawei.gallery.app.timebucket.normal.TimeBucketAnimatorHelper;
import com.huawei.gallery.app.timebucket.normal.TimeBucketYearAdapter;
import com.huawei.gallery.app.timebucket.utils.TimeBucketLayoutHelper;
import com.huawei.gallery.app.timeline.utils.TimelineUtils;
import com.huawei.gallery.app.timeline.view.RecyclerViewDelegate;
import com.huawei.gallery.data.AbsGroupData;
import com.huawei.gallery.fresco.FrescoUtils;
import com.huawei.gallery.util.commonutils.MathUtils;
import com.huawei.photos.R;
import com.huawei.util.SystemPropertiesManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Registered as a lifecycle observer in the constructor, so the activity's ON_RESUME calls
 * onResume without any explicit wiring.
 */
public class ModeSwitch implements LifecycleObserver {
    static final String TAG = LogTags.getAppTag(ModeSwitch.class.getSimpleName());
    /**
     * One RecyclerView per mode; entries can be dropped again by needRemove after a switch.
     */
    Map<TimeBucketPageViewMode, RecyclerView> mViews = new HashMap<>();
    TimelineViewModel mTimelineViewModel;
    private AbstractGalleryActivity mActivity;
    private GalleryActionBar mActionBar;
    private FrameLayout mTimelineMainLayout;
    /**
     * Source and target mode computed at each scale begin; null until the first begin, and read by
     * scaling, scaleEnd, needRemove and changeViewMode.
     */
    private Pair<TimeBucketPageViewMode, TimeBucketPageViewMode> mFromAndTo;
    private TimeAxisLabels mTimeAxisLabels;
    private Map<TimeBucketPageViewMode, TimeBucketAdapter> mAdapters = new HashMap<>();
    private Map<TimeBucketPageViewMode, TimeBucketOnItemTouchListener> mTouchListeners = new HashMap<>();
    /**
     * Vertical scroll range of every view, captured only when a begin arrives with scale 1.0 or
     * 2.0; cleared at scale end, and an empty map is the signal that scrolling may be re-enabled.
     */
    private Map<RecyclerView, Integer> mRanges = new HashMap<>();
    private Handler mHandler;
    /**
     * True while events belong to a live gesture; starts true, is cleared when a begin arrives
     * with scale 1 or 0, when an auto switch fires and at gesture end.
     */
    private boolean mIsGestureScaling = true;
    /**
     * Set only for a fast restarted begin and reset inside scaleBeginAsNeed, so it is false again
     * once that call returns.
     */
    private boolean mIsDelayScaling = false;
    private boolean mIsDayModeOnly;
    private boolean mIsKeepLastMode;
    /**
     * Time of the last begin whose scale was 1 or 0; isScaleContinue compares against it with a 60
     * ms window.
     */
    private long mLastTime;
    /**
     * Holds the last begin argument map itself, not a copy, and isScaleContinue writes "scale" and
     * "fastAuto" into it before replaying a begin.
     */
    private Map<String, Object> mScaleArgsMap;

    /**
     * Constructor
     * @param activity the gallery activity
     * @param parent the mainLayout
     * @param handler the ui handler
     * @param isKeepLastMode whether to keep last mode
     */
    public ModeSwitch(AbstractGalleryActivity activity, FrameLayout parent, Handler handler, boolean isKeepLastMode) {
        mActivity = activity;
        // The check runs after the assignment, so a null activity fails here before any getter is
        // called on it.
        if (mActivity == null) {
            throw new IllegalArgumentException("activity type mismatch");
        }
        mActionBar = mActivity.getGalleryActionBar();
        mActivity.getLifecycle().addObserver(this);
        // Scoped to the activity, so every component of that activity shares this view model and
        // its events.
        mTimelineViewModel = new ViewModelProvider(activity).get(TimelineViewModel.class);
        mTimelineMainLayout = parent;
        mHandler = handler;
        mIsKeepLastMode = isKeepLastMode;
    }

    /**
     * Whether set the mode switch tool to DAY mode only
     * @param isDayModeOnly true if only day mode is used, otherwise false
     * @return class self
     */
    public ModeSwitch withDayModeOnly(boolean isDayModeOnly) {
        mIsDayModeOnly = isDayModeOnly;
        return this;
    }

    /**
     * Set the timeline labels when mode switching
     * @param labels the labels to be mutated
     * @return class self
     */
    public ModeSwitch withLabel(TimeAxisLabels labels) {
        if (labels == null) {
            throw new IllegalArgumentException("invalid Labels");
        }
        mTimeAxisLabels = labels;
        // Labels measure the current mode's view through this delegate; both methods return 0
        // while the current mode lacks a view, adapter or listener.
        mTimeAxisLabels.setRecyclerViewDelegate(new RecyclerViewDelegate() {
            @Override
            public int getViewHeight() {
                if (!isModeValid(mTimelineViewModel.getMode())) {
                    return 0;
                }
                return mViews.get(mTimelineViewModel.getMode()).getHeight();
            }

            @Override
            public int getContentWidth() {
                if (!isModeValid(mTimelineViewModel.getMode())) {
                    return 0;
                }
                View recyclerView = mViews.get(mTimelineViewModel.getMode());
                // For example, a width of 1080 with 24 of start and end padding gives a content
                // width of 1032.
                return recyclerView.getWidth() - recyclerView.getPaddingStart() - recyclerView.getPaddingEnd();
            }
        });
        return this;
    }

    /**
     * Set the view
     * @param mode the page view mode
     * @param view the view of RecyclerView
     * @return class self
     */
    public ModeSwitch withView(TimeBucketPageViewMode mode, RecyclerView view) {
        if ((mode == null) || (view == null)) {
            throw new IllegalArgumentException("invalid mode or view");
        }
        // A second call for the same mode replaces the earlier view.
        mViews.put(mode, view);
        return this;
    }

    /**
     * Set the adpater
     * @param mode the page view mode
     * @param adapter the RecyclerView Adapter
     * @return class self
     */
    public ModeSwitch withAdapter(TimeBucketPageViewMode mode, TimeBucketAdapter adapter) {
        if ((mode == null) || (adapter == null)) {
            throw new IllegalArgumentException("invalid mode or adapter");
        }
        mAdapters.put(mode, adapter);
        return this;
    }

    /**
     * Set the touchListener
     * @param mode the page view mode
     * @param listener listener of touch event
     * @return class self
     */
    public ModeSwitch withTouchListener(TimeBucketPageViewMode mode, TimeBucketOnItemTouchListener listener) {
        if ((mode == null) || (listener == null)) {
            throw new IllegalArgumentException("invalid mode or touchListener");
        }
        mTouchListeners.put(mode, listener);
        return this;
    }

    private List<AbsGroupData> getGroupDataList() {
        // Falls back to an empty list so the label update always receives a non-null list.
        if (isModeValid(mTimelineViewModel.getMode()) && mAdapters.get(mTimelineViewModel.getMode()) != null) {
            return mAdapters.get(mTimelineViewModel.getMode()).getGroupDataList();
        } else {
            GalleryLog.error(TAG, "failed to getGroupDataList");
            return new ArrayList<>();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        TraceControllerUtils.beginSection("ModeSwitch onResume");
        // Visibility and touch state are refreshed before the switch layout is updated for the
        // action bar.
        refresh();
        TimeBucketLayoutHelper.updateModeSwitchLayout(mActivity, mTimelineMainLayout, mActionBar);
        TraceControllerUtils.endSection();
    }

    /**
     * Switching needs both the day-only flag off and month-view support from the system
     * properties.
     */
    private boolean isSupported() {
        return !mIsDayModeOnly && SystemPropertiesManager.getInstance().isSupportMonthView();
    }

    /**
     * A scale above 1 zooms in toward more detail. For example, MONTH at 0.8 gives YEAR when year
     * view is supported and MONTH otherwise, while DAY at 1.5 stays DAY. Any other mode maps to
     * DAY.
     */
    Pair<TimeBucketPageViewMode, TimeBucketPageViewMode> getFromAndTo(float scale) {
        TimeBucketPageViewMode toMode;
        TimeBucketPageViewMode fromMode = mTimelineViewModel.getMode();
        switch (fromMode) {
            case DAY:
                toMode = scale > 1 ? TimeBucketPageViewMode.DAY : TimeBucketPageViewMode.MONTH;
                break;
            case MONTH:
                toMode = scale > 1 ? TimeBucketPageViewMode.DAY : SystemPropertiesManager.getInstance()
                    .isSupportYearView() ? TimeBucketPageViewMode.YEAR : TimeBucketPageViewMode.MONTH;
                break;
            case YEAR:
                toMode = scale > 1 ? TimeBucketPageViewMode.MONTH : TimeBucketPageViewMode.YEAR;
                break;
            default:
                toMode = TimeBucketPageViewMode.DAY;
                break;
        }
        return new Pair<>(fromMode, toMode);
    }

    /**
     * The with* methods reject null, so a null mode is never valid.
     */
    boolean isModeValid(TimeBucketPageViewMode mode) {
        return mViews.containsKey(mode) && mAdapters.containsKey(mode) && mTouchListeners.containsKey(mode);
    }

    /**
     * Set up the mode switch behavior
     */
    public void setup() {
        // In day-only mode no observers are attached, so scale events never reach this class.
        if (mTimelineViewModel == null || mActivity == null || mIsDayModeOnly) {
            GalleryLog.debug(TAG, "setup mIsDayModeOnly: " + mIsDayModeOnly);
            return;
        }
        if (!isSupported()) {
            GalleryLog.debug(TAG, "does not support, do nothing");
            return;
        }
        // Scale observers are attached before the view-mode observer.
        setupScaleEventObservers();
        mTimelineViewModel.getViewMode().observe(mActivity, (mode) -> {
            changeViewMode(mode);
        });
    }

    private void setupScaleEventObservers() {
        // Only payloads that are present are handled.
        mTimelineViewModel.getScaleBeginEvent().observe(mActivity, (scaleArgs) -> {
            scaleArgs.get().ifPresent((scaleArgsIfPresent) -> {
                scaleBeginAsNeed(scaleArgsIfPresent);
            });
        });
        mTimelineViewModel.getScaleEvent().observe(mActivity, (scale) -> {
            scale.get().ifPresent((scaleArgsIfPresent) -> {
                // doScaling reads the pair stored by the most recent begin, so it relies on a
                // begin having run first.
                if (!mIsDelayScaling && isScaleContinue(scaleArgsIfPresent)) {
                    TimeBucketAnimatorHelper
                        .getInstance()
                        .doScaling(mViews.get(mFromAndTo.first), mViews.get(mFromAndTo.second), scaleArgsIfPresent);
                }
            });
        });
        mTimelineViewModel.getScaleEndEvent().observe(mActivity, (scale) -> {
            scale.get().ifPresent((scaleArgsIfPresent) -> {
                scaleEnd(scaleArgsIfPresent);
            });
        });
    }

    /**
     * True when the current scale has passed 2.7 or dropped below 0.4 and the new scale is neither
     * about 1 nor about 0. For example, current 0.35 and new 0.9 gives true.
     */
    private boolean needAutoSwitch(float currentScale, float newScale) {
        return (currentScale > 2.7f || currentScale < 0.4f) && !MathUtils.isAlmostEquals(newScale, 1f)
            && !MathUtils.isAlmostEquals(newScale, 0f);
    }

    /**
     * return true means perform scaling, otherwise means do not perform scaling.
     * @param newScale scale from the scale event.
     * @return isScaleContinue.
     */
    private boolean isScaleContinue(float newScale) {
        TimeBucketPageViewMode mode = mTimelineViewModel.getMode();
        if (mTouchListeners.get(mode) == null) {
            return false;
        }
        float currentScale = mTouchListeners.get(mode).getScale();
        // During a live gesture, passing the auto-switch limits ends the scale at the current
        // value and drops gesture mode, so later end events only clean up.
        if (mIsGestureScaling) {
            if (needAutoSwitch(currentScale, newScale)) {
                scaleEnd(currentScale);
                mIsGestureScaling = false;
                return false;
            }
            return true;
        }
        // Not in gesture mode means the last begin had scale 1 or 0, so the stored begin map is
        // refreshed with the listener's current scale.
        mScaleArgsMap.put("scale", currentScale);
        // Within 60 ms of that begin, scales between 0.72 and 1.3 are ignored. Outside that band
        // the begin is replayed as "fastAuto", and because fastAuto is true, scaleBeginAsNeed ends
        // the scale right after beginning it.
        if (System.currentTimeMillis() - mLastTime < 60) {
            if (currentScale > 0.72f && currentScale < 1.3f) {
                return false;
            }
            mScaleArgsMap.put("scale", currentScale);
            mScaleArgsMap.put("fastAuto", true);
            mIsDelayScaling = true;
            mIsGestureScaling = true;
            scaleBeginAsNeed(mScaleArgsMap);
            return true;
        }
        // After the 60 ms window the begin is replayed with the current scale and this event
        // itself is not animated.
        mIsGestureScaling = true;
        scaleBeginAsNeed(mScaleArgsMap);
        return false;
    }

    private void scaleBeginAsNeed(Map<String, Object> scaleArgs) {
        // The "scale" entry must be a non-null Float, otherwise the unboxing cast throws.
        mScaleArgsMap = scaleArgs;
        float scale = (float) scaleArgs.get("scale");
        // Ranges are captured and vertical scroll is disabled only at exactly 1.0 or 2.0, before
        // any view is animated.
        if ((scale == 1.0f) || (scale == 2.0f)) {
            initVerticalScrollRange();
            setDisableScrollVertical(true);
        }
        // Every registered adapter enters the mode-switch state, even when no switch follows.
        for (TimeBucketAdapter ad : mAdapters.values()) {
            if (ad != null) {
                ad.setModeSwitchState(true);
                ad.scaleBegin();
            }
        }
        // A scale of 1 or 0 is treated as a pending begin: it records the time and turns off
        // gesture mode so that the next scale event decides, in isScaleContinue, how to proceed.
        if (scale != 1.0f && scale != 0f) {
            scaleBegin(scaleArgs, scale);
            if (mIsDelayScaling) {
                mIsDelayScaling = false;
                // A delayed begin ends at once when the finger has already lifted or the arguments
                // are marked fastAuto.
                if (isScaleEnd(scaleArgs)) {
                    scaleEnd(scale);
                }
            }
        } else {
            mLastTime = System.currentTimeMillis();
            mIsDelayScaling = false;
            mIsGestureScaling = false;
        }
    }

    /**
     * True if the current mode's listener reports the finger off screen, or if the args hold a
     * Boolean "fastAuto" set to true.
     */
    private boolean isScaleEnd(Map<String, Object> scaleArgs) {
        if (mTouchListeners.get(mTimelineViewModel.getMode()) != null
            && mTouchListeners.get(mTimelineViewModel.getMode()).isFingerOffScreen()) {
            return true;
        }
        if (scaleArgs == null || scaleArgs.size() == 0) {
            return false;
        }
        if (!(scaleArgs.get("fastAuto") instanceof Boolean)) {
            return false;
        }
        boolean fastAuto = (boolean) scaleArgs.get("fastAuto");
        return scaleArgs.get("fastAuto") != null && fastAuto;
    }

    /**
     * Ranges are taken from every view, so the target's range is known before the animation
     * changes its layout.
     */
    private void initVerticalScrollRange() {
        for (RecyclerView view : mViews.values()) {
            if (view != null) {
                mRanges.put(view, view.computeVerticalScrollRange());
            }
        }
    }

    /**
     * Turns gesture mode on, records the begin scale on the current adapter and picks the pivot.
     * If there is no "position" Pair, the pivot is the current view's centre, for example (540,
     * 1000) for a 1080 by 2000 view.
     */
    private void scaleBegin(Map<String, Object> args, float scale) {
        mIsGestureScaling = true;
        if (mAdapters.get(mTimelineViewModel.getMode()) != null) {
            mAdapters.get(mTimelineViewModel.getMode()).setBeginScale(scale);
        }
        Pair<Float, Float> position = (args.get("position") instanceof Pair) ? (Pair<Float, Float>) args.get("position") : null;
        if (position == null) {
            View view = mViews.get(mTimelineViewModel.getMode());
            position = new Pair<>(view.getWidth() / 2.0f, view.getHeight() / 2.0f);
        }
        mFromAndTo = getFromAndTo(scale);
        // The target view stops accepting touches while it is being animated in.
        if (mFromAndTo.first != mFromAndTo.second) {
            TimeBucketOnItemTouchListener touchListener = mTouchListeners.get(mFromAndTo.second);
            if (touchListener != null) {
                touchListener.setIsCanTouch(false);
            }
        }
        // current mode only
        if (mFromAndTo.first == mFromAndTo.second) {
            // When source and target are the same, only that adapter's switch state is cleared and
            // no animation starts.
            if (mAdapters.get(mFromAndTo.first) != null) {
                mAdapters.get(mFromAndTo.first).setModeSwitchState(false);
            }
            return;
        }
        TimeBucketAnimatorHelper helper = TimeBucketAnimatorHelper.getInstance();
        // The range defaults to 0 when the begin scale was not 1.0 or 2.0 and so nothing was
        // captured.
        helper.setVerticalScrollRange(mRanges.getOrDefault(mViews.get(mFromAndTo.second), 0));
        helper.setScale(scale);
        helper.doScaleBegin(mViews.get(mFromAndTo.first),
            mViews.get(mFromAndTo.second),
            position.first,
            position.second,
            mFromAndTo);
        // Leaving DAY also posts a handler message with what 5.
        if (mFromAndTo.first == TimeBucketPageViewMode.DAY) {
            yearPreCreate();
        }
    }

    /**
     * Sets both scroll flags on every adapter together.
     */
    private void setDisableScrollVertical(boolean disableScroll) {
        for (TimeBucketAdapter adapter : mAdapters.values()) {
            if (adapter != null) {
                adapter.setDisableScrollIfScale(disableScroll);
                adapter.disableScrollVertical(disableScroll);
            }
        }
    }

    private void yearPreCreate() {
        Message message = Message.obtain();
        message.what = 5;
        mHandler.sendMessage(message);
    }

    /**
     * With no switch pending, this only notifies the adapters, schedules scroll re-enable and
     * clears the ranges. Otherwise the chosen mode is posted to the handler as what 2, 3 or 4 for
     * DAY, MONTH or YEAR.
     */
    private void scaleEnd(float scale) {
        GalleryLog.debug(TAG, "scaleEnd scale = " + scale);
        if (mFromAndTo == null || mFromAndTo.first == mFromAndTo.second) {
            notifyAdapterScaleEnd();
            delayEnableScrollVertical();
            mRanges.clear();
            return;
        }
        TimeBucketPageViewMode mode = scaleEndGesture(scale).orElse(null);
        if (mode != null) {
            Message message = Message.obtain();
            if (mode == TimeBucketPageViewMode.DAY) {
                message.what = 2;
                mHandler.sendMessage(message);
            } else if (mode == TimeBucketPageViewMode.MONTH) {
                message.what = 3;
                mHandler.sendMessage(message);
            } else if (mode == TimeBucketPageViewMode.YEAR) {
                message.what = 4;
                mHandler.sendMessage(message);
            } else {
                GalleryLog.doNothing();
            }
        }
    }

    /**
     * If gesture mode is already off, for example after an auto switch already ended the scale,
     * this only cleans up, so one gesture is never finished twice.
     */
    private Optional<TimeBucketPageViewMode> scaleEndGesture(float scale) {
        if (!mIsGestureScaling) {
            notifyAdapterScaleEnd();
            delayEnableScrollVertical();
            mRanges.clear();
            return Optional.empty();
        }
        // The flag is cleared before the work, so a repeated end event takes the cleanup path.
        mIsGestureScaling = false;
        Pair<TimeBucketPageViewMode, Pair<Boolean, Boolean>> needAnimAndMode = getIsNeedAnimAndNewMode(scale);
        TimeBucketPageViewMode newMode = needAnimAndMode.first;
        boolean isNeedAnim = needAnimAndMode.second.first;
        updateViewStates(isNeedAnim, newMode);
        boolean isNeedSwitch = needAnimAndMode.second.second;
        // DAY staying DAY sets isNeedSwitch, so a message is still posted although there is no
        // animation.
        if (!isNeedAnim && !isNeedSwitch) {
            return Optional.empty();
        }
        return Optional.of(newMode);
    }

    /**
     * Returns (newMode, (needAnim, needSwitch)) using the 0.95 and 1.05 thresholds. For example,
     * DAY at 0.9 gives MONTH with animation, MONTH at 1.0 gives MONTH without it, MONTH at 1.2
     * gives DAY with animation, and YEAR at 1.02 stays YEAR without animation.
     */
    private Pair<TimeBucketPageViewMode, Pair<Boolean, Boolean>> getIsNeedAnimAndNewMode(float scale) {
        boolean isNeedAnim = true;
        boolean isNeedSwitch = false;
        TimeBucketPageViewMode newMode;
        TimeBucketPageViewMode fromMode = mTimelineViewModel.getMode();
        switch (fromMode) {
            case DAY:
                if (scale > 0.95f) {
                    isNeedAnim = false;
                    isNeedSwitch = true;
                    newMode = TimeBucketPageViewMode.DAY;
                } else {
                    newMode = TimeBucketPageViewMode.MONTH;
                }
                break;
            case MONTH:
                if (scale < 0.95f) {
                    if (SystemPropertiesManager.getInstance().isSupportYearView()) {
                        newMode = TimeBucketPageViewMode.YEAR;
                    } else {
                        isNeedAnim = false;
                        newMode = TimeBucketPageViewMode.MONTH;
                    }
                } else if (scale < 1.05f) {
                    isNeedAnim = false;
                    newMode = TimeBucketPageViewMode.MONTH;
                } else {
                    newMode = TimeBucketPageViewMode.DAY;
                }
                break;
            case YEAR:
                if (scale < 1.05f) {
                    isNeedAnim = false;
                    newMode = TimeBucketPageViewMode.YEAR;
                } else {
                    newMode = TimeBucketPageViewMode.MONTH;
                }
                break;
            default:
                newMode = TimeBucketPageViewMode.DAY;
                break;
        }
        return new Pair<>(newMode, new Pair<>(isNeedAnim, isNeedSwitch));
    }

    /**
     * Does nothing unless both modes of the current pair have a view, an adapter and a listener.
     */
    private void updateViewStates(boolean needAnim, TimeBucketPageViewMode newMode) {
        if (!isModeValid(mFromAndTo.first) || !isModeValid(mFromAndTo.second)) {
            GalleryLog.debug(TAG, "modes are not valid");
            return;
        }
        // For targets other than MONTH, FrescoUtils is asked to keep only the memory caches of the
        // new mode.
        if (newMode != TimeBucketPageViewMode.MONTH) {
            FrescoUtils.reservedMemoryCachesOnly(newMode);
        }
        RecyclerView fromView = mViews.get(mFromAndTo.first);
        RecyclerView toView = mViews.get(mFromAndTo.second);
        // Without animation the state is committed at once, and the same refresh is also handed to
        // doScaleEnd as its completion callback.
        if (!needAnim) {
            refreshStateAfterScale(newMode);
        } else {
            // With animation, touch is blocked on every view and the switch state stays ANIMATING
            // until the callback commits the new mode.
            for (TimeBucketOnItemTouchListener touchListener : mTouchListeners.values()) {
                if (touchListener != null) {
                    touchListener.setIsCanTouch(false);
                }
            }
            mTimelineViewModel.setSwitchState(TimelineViewModel.SwitchState.ANIMATING);
        }
       TimeBucketAnimatorHelper.getInstance()
           .doScaleEnd(fromView, toView, needAnim, () -> refreshStateAfterScale(newMode));
    }

    private void notifyAdapterScaleEnd() {
        for (TimeBucketAdapter ad : mAdapters.values()) {
            if (ad != null) {
                ad.scaleEnd();
            }
        }
    }

    /**
     * Commits the new mode, sets the switch state back to NORMAL and rebuilds the time labels from
     * the new current adapter's group data.
     */
    private void refreshStateAfterScale(TimeBucketPageViewMode newMode) {
        notifyAdapterScaleEnd();
        if (mTimelineViewModel != null) {
            mTimelineViewModel.setMode(newMode);
            mTimelineViewModel.setSwitchState(TimelineViewModel.SwitchState.NORMAL);
        }
        if (mTimeAxisLabels != null) {
            mTimeAxisLabels.updateTimeLabels(
                mTimelineMainLayout,
                getGroupDataList(),
                mActionBar);
        }
        GalleryLog.debug(TAG, "refreshStateAfterScale: " + newMode);
        // Ranges are cleared right after the delayed check is posted, so the check finds them
        // empty unless a new begin has captured ranges in the meantime.
        delayEnableScrollVertical();
        mRanges.clear();
        // The year adapter gets an explicit refresh after it becomes current.
        if (newMode == TimeBucketPageViewMode.YEAR) {
            TimeBucketAdapter adapter = mAdapters.get(newMode);
            if (adapter instanceof TimeBucketYearAdapter) {
                ((TimeBucketYearAdapter) adapter).notifyRefresh();
            }
        }
    }

    /**
     * Scrolling is re-enabled 100 ms later, and only if no new scale begin has refilled the range
     * map by then.
     */
    private void delayEnableScrollVertical() {
        mHandler.postDelayed(() -> {
            if (mRanges.size() == 0) {
                setDisableScrollVertical(false);
            }
        }, 100);
    }

    /**
     * Progress values run from 0 to 100 and are divided by 100 to form a scale.
     */
    private void setupSeekBarListener() {
        ConstraintLayout modeSwitch = mTimelineMainLayout.findViewById(R.id.mode_switch);
        if (modeSwitch == null) {
            return;
        }
        SeekBar seekBar = modeSwitch.findViewById(R.id.switch_seek_bar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                GalleryLog.debug(TAG, "onProgressChanged " + value);
                // For example, progress 50 gives 0.5, which from DAY pairs DAY with MONTH.
                Pair<TimeBucketPageViewMode, TimeBucketPageViewMode> fromToMode = getFromAndTo(value / 100.0f);
                if (!isModeValid(fromToMode.first) || !isModeValid(fromToMode.second)) {
                    GalleryLog.debug(TAG, "modes are not valid");
                    return;
                }
                TimeBucketAnimatorHelper.getInstance()
                    .doScaling(mViews.get(fromToMode.first),
                        mViews.get(fromToMode.second),
                        TimelineUtils.convertProgressToScale(value, mTimelineViewModel.getMode()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (seekBar != null) {
                    startTrackingTouch(seekBar.getProgress());
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (seekBar == null) {
                    return;
                }
                stopTrackingTouch(seekBar.getProgress());
            }
        });
    }

    void startTrackingTouch(int value) {
        GalleryLog.debug(TAG, "onStartTrackingTouch");
        TimeBucketPageViewMode mode = mTimelineViewModel.getMode();
        if (!isModeValid(mode)) {
            GalleryLog.error(TAG, "invalid mode");
            return;
        }
        TimeBucketAdapter adapter = mAdapters.get(mode);
        RecyclerView view = mViews.get(mode);
        if (view == null || adapter == null) {
            return;
        }
        // The pivot is the view's centre in its parent's coordinates, its position plus half its
        // size.
        adapter.onScaleBegin(view.getX() + view.getWidth() / 2f,
            view.getY() + view.getHeight() / 2f, value / 100.0f);
    }

    void stopTrackingTouch(int value) {
        GalleryLog.debug(TAG, "onStopTrackingTouch " + value);
        TimeBucketPageViewMode mode = mTimelineViewModel.getMode();
        float scale;
        // From MONTH, progress below 50 ends at 2.5 and anything else at 1. From DAY, below 50
        // ends at 1 and anything else at 0.5. YEAR takes the default of 1 and logs an error.
        switch (mode) {
            case MONTH:
                scale = value < 50 ? 2.5f : 1;
                break;
            case DAY:
                scale = value < 50 ? 1 : 0.5f;
                break;
            default:
                scale = 1;
                GalleryLog.error(TAG, "unknown mode");
                break;
        }
        if (mAdapters.get(mode) != null) {
            mAdapters.get(mode).onScaleEnd(scale, true);
        }
    }

    /**
     * Returns silently if either view is missing from the layout.
     */
    private void setupOnClickListener() {
        ImageView bottomView = mTimelineMainLayout.findViewById(R.id.place_holder_bottom);
        ImageView maskView = mTimelineMainLayout.findViewById(R.id.switch_mask);
        if (bottomView == null || maskView == null) {
            return;
        }
        bottomView.setOnClickListener((view) -> {
            // The bottom view expands the switch only from NORMAL, so it cannot interrupt
            // ANIMATING; the mask collapses it only from EXPANDED.
            if (mTimelineViewModel.getSwitchState() != TimelineViewModel.SwitchState.NORMAL) {
                return;
            }
            mTimelineViewModel.setSwitchState(TimelineViewModel.SwitchState.EXPANDED);
        });
        maskView.setOnClickListener((maskViewParam) -> {
            if (mTimelineViewModel.getSwitchState() == TimelineViewModel.SwitchState.EXPANDED) {
                mTimelineViewModel.setSwitchState(TimelineViewModel.SwitchState.NORMAL);
            }
        });
    }

    /**
     * Applies one of the constraint layouts to the switch panel for the given state; nothing
     * happens when the views are missing or switching is unsupported.
     */
    private void changeSwitchState(TimelineViewModel.SwitchState switchState) {
        ConstraintLayout modeSwitch = mTimelineMainLayout.findViewById(R.id.mode_switch);
        ImageView maskView = mTimelineMainLayout.findViewById(R.id.switch_mask);
        if (maskView == null || modeSwitch == null || !isSupported()) {
            return;
        }
        SeekBar seekBar = modeSwitch.findViewById(R.id.switch_seek_bar);
        // Holds a visibility value and starts from the mask's current one, so an unknown state
        // leaves the mask unchanged.
        int maskResourceId = maskView.getVisibility();
        ConstraintSet constraintSet = new ConstraintSet();
        switch (switchState) {
            case HIDDEN:
                modeSwitch.setVisibility(View.INVISIBLE);
                maskResourceId = View.INVISIBLE;
                break;
            case NORMAL:
                modeSwitch.setVisibility(View.VISIBLE);
                if (mTimelineViewModel.getMode() == TimeBucketPageViewMode.DAY) {
                    constraintSet.clone(mActivity, R.layout.time_bucket_mode_day);
                } else {
                    constraintSet.clone(mActivity, R.layout.time_bucket_mode_month);
                }
                constraintSet.applyTo(modeSwitch);
                maskResourceId = View.INVISIBLE;
                break;
            case EXPANDED:
                modeSwitch.setVisibility(View.VISIBLE);
                constraintSet.clone(mActivity, R.layout.time_bucket_mode_expand);
                constraintSet.applyTo(modeSwitch);
                maskResourceId = View.VISIBLE;
                // The seek bar opens at 0 for DAY and at 100 for every other mode.
                int progress = (mTimelineViewModel.getMode() == TimeBucketPageViewMode.DAY) ? 0 : 100;
                seekBar.setProgress(progress, true);
                break;
            default:
                break;
        }
        maskView.setVisibility(maskResourceId);
    }

    /**
     * Drops the registrations of curMode when it was neither side of the last switch, unless the
     * newly observed mode is MONTH, and returns true when it removed something.
     */
    private boolean needRemove(TimeBucketPageViewMode mode, TimeBucketPageViewMode curMode) {
        if (mFromAndTo == null || mode == TimeBucketPageViewMode.MONTH || (curMode == null)
            || (curMode == mFromAndTo.first) || (curMode == mFromAndTo.second)) {
            return false;
        }
        // The removal goes through the map and not the iterator, so the caller must stop iterating
        // right after a true result.
        mViews.remove(curMode);
        mAdapters.remove(curMode);
        mTouchListeners.remove(curMode);
        return true;
    }

    /**
     * Runs on every view-mode change. It optionally stores the mode as the last one, refreshes
     * visibility, drops at most one unused mode and then clears the switch state on all adapters
     * once any switch has happened.
     */
    private void changeViewMode(TimeBucketPageViewMode mode) {
        TraceControllerUtils.beginSection("ModeSwitch changeViewMode");
        if (mIsKeepLastMode) {
            TimelineViewModel.setLastViewMode(mode);
        }
        refresh();
        // The loop breaks on the first removal, which keeps the keySet iterator from advancing
        // over a changed map.
        for (Iterator<TimeBucketPageViewMode> it = mViews.keySet().iterator(); it.hasNext();) {
            if (needRemove(mode, it.next())) {
                break;
            }
        }
        for (TimeBucketAdapter adapter : mAdapters.values()) {
            if (adapter != null && (mFromAndTo != null)) {
                adapter.setModeSwitchState(false);
            }
        }
        TraceControllerUtils.endSection();
    }

    /**
     * Visits only fully registered modes; touch is enabled exactly when the view ends up VISIBLE,
     * and alpha is reset to 1 for each of them.
     */
    private void refresh() {
        mViews.forEach((mode, view) -> {
            if (!isModeValid(mode)) {
                return;
            }
            int visibility;
            if (mIsDayModeOnly) {
                visibility = (mode != TimeBucketPageViewMode.DAY) ? View.GONE : View.VISIBLE;
            } else if (mode != mTimelineViewModel.getMode()) {
                // A visible non-current view becomes INVISIBLE, while a view that is already
                // INVISIBLE or GONE keeps that state.
                visibility = view.getVisibility() == View.VISIBLE ? View.INVISIBLE : view.getVisibility();
            } else {
                visibility = View.VISIBLE;
            }
            TimeBucketOnItemTouchListener touchListener = mTouchListeners.get(mode);
            if (touchListener != null) {
                touchListener.setIsCanTouch(visibility == View.VISIBLE);
            }
            view.setVisibility(visibility);
            view.setAlpha(1f);
        });
    }
}
