/*
 * Draws the year labels beside the timeline's fast-scroll track, plus a floating month label that
 * follows the scroll thumb. When the group list changes, updateTimeLabels stores the view group,
 * data and action bar, then queues a debounced message to a private background thread. On that
 * thread, updateTimeAxisLabels maps each group's running height to a y position on the track,
 * records where each year starts, and fills a per-pixel array of month strings. The results are
 * posted to the main thread, which swaps in the month array and rebuilds the year TextViews
 * through invalidateTimeAxis. updateDynamicYOffset then reads that array to move and relabel the
 * floating label, showAnimate and hideTimeLabels fade everything in or out, and clear stops the
 * thread.
 */
package com.huawei.gallery.app.timebucket;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.lifecycle.ViewModelProvider;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.actionbar.GalleryActionBar;
import com.huawei.gallery.app.timebucket.normal.NetworkTipsDisplayListener;
import com.huawei.gallery.app.timeline.utils.TimelineUtils;
import com.huawei.gallery.app.timeline.view.RecyclerViewDelegate;
import com.huawei.gallery.data.AbsGroupData;
import com.huawei.gallery.feature.galleryvision.utils.JavaMapUtils;
import com.huawei.gallery.util.DateUtils;
import com.huawei.gallery.util.FontScaleUtils;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.gallery.util.UIUtils;
import com.huawei.gallery.util.commonutils.ResourceUtils;
import com.huawei.gallery.util.commonutils.TimeUtils;
import com.huawei.gallery.viewmodel.LeftBlankViewModel;
import com.huawei.photos.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

public class TimeAxisLabels {
    /**
     * Fade duration in milliseconds for showing and hiding the labels.
     */
    private static final int DEFAULT_ANIMATE_DURATION = 250;

    private static final int DEFAULT_APP_BAR_OFFSET = 0;

    /**
     * Used both as full alpha and as the factor that turns itemsHeight / range into a double
     * division.
     */
    private static final double DEFAULT_RATE = 1D;

    private static final double DIVIDE = 2.0;

    private static final int DYNAMIC_TIME_LABELS_PADDING_HORIZONTAL = 16;

    private static final int DYNAMIC_TIME_LABELS_PADDING_VERTICAL = 8;

    static final int DYNAMIC_TIME_LABEL_HEIGHT = 46;

    static final int DYNAMIC_TIME_LABEL_LEFT_RIGHT_PADDING = 16;

    private static final int GROUP_CHANGED_TIME_AXIS_UPDATE_CODE = 1;

    private static final int HEIGHT_DIVISION = 2;

    private static final int NEAR_YEAR_PADDING_MULTIPLE = 2;

    private static final int NEAR_YEAR_POSITION_SIZE = 2;

    /**
     * Minimum gap in dp between two neighbouring year labels; years that sit closer are dropped
     * when the labels are thinned.
     */
    private static final int SHOW_LIMIT_INTERVAL = 48;

    private static final int STICK_TIME_LABELS_PADDING_HORIZONTAL = 12;

    private static final int STICK_TIME_LABELS_PADDING_VERTICAL = 4;

    /**
     * This dp value, doubled by NEAR_YEAR_PADDING_MULTIPLE, is the least y the first year label
     * may have when only two years exist.
     */
    private static final int STICK_TIME_LABEL_TOP_BOTTOM_PADDING = 2;

    /**
     * Debounce delay in ms; a new request inside this window replaces the pending one.
     */
    private static final long TIME_AXIS_UPDATE_DELAY_TIME = 100L;

    /**
     * Upper bound on the year labels streamLineMap keeps before it trims to the first year, the
     * last year and four others.
     */
    private static final int TIME_LABEL_LIMIT_COUNT = 6;

    private static final int TIME_LABEL_LIMIT_COUNT_BIAS = 2;

    /**
     * Tips offset used while no tips bar is shown.
     */
    private static final int TIPS_HEIGHT_INIT_VALUE = 0;

    private static final int YEAR_LIST_SIZE_BIAS = 2;

    static final String TAG = LogTags.getAppTag("TimeAxisLabels");

    private GalleryActionBar mActionBar;

    FragmentActivity mContext;

    List<AbsGroupData> mDataList;

    TextView mDynamicTimeLabel;

    /**
     * Set when the platform lacks support; the public entry points then return early.
     */
    boolean mIsDisabled;

    /**
     * Turns true when the floating label finishes fading in and false when it finishes fading out;
     * rebuilt labels copy it for their starting visibility and alpha.
     */
    boolean mIsViewVisible = false;

    private LeftBlankViewModel mLeftBlankViewModel;

    private NetworkTipsDisplayListener mNetworkTipsDisplayListener;

    /**
     * Half the height of a static year label, subtracted from top margins so labels centre on
     * their y; stays 0 until the labels have been measured.
     */
    private int mStaticTextViewSize = 0;

    /**
     * Runs on mHandlerThread; only GROUP_CHANGED_TIME_AXIS_UPDATE_CODE is acted upon.
     */
    private Handler mTimeAxisUpdateHandler;

    private final TimelineViewModel mViewModel;

    ViewGroup mViewGroup;

    Handler mMainHandler;

    /**
     * Maps each year to a centre y on the track; written on the background thread and read on the
     * main thread by the posted rebuild.
     */
    Map<Integer, Integer> mYearPositionMap;

    /**
     * Month label for each y pixel of the track, read by updateDynamicYOffset on the main thread.
     */
    private String[] mMonthMaps;

    /**
     * Buffer filled on the background thread; a clone of it replaces mMonthMaps on the main
     * thread, so the main thread never reads an array that is still being built.
     */
    private String[] mBuildMonthMaps;

    private HandlerThread mHandlerThread;


    private RecyclerViewDelegate mRecyclerViewDelegate;

    private Interpolator mSharpCurveAnimation;

    /**
     * Static year labels currently attached; initStickTimeLabels replaces the list on each
     * rebuild.
     */
    List<TextView> mTimeLabels;

    /**
     * Both ViewModels come from the activity's provider, so they are shared with anything else in
     * the same activity that asks for them. The month arrays are sized to the screen's long side
     * so any y on the track can index them.
     */
    TimeAxisLabels(FragmentActivity context, boolean support) {
        mContext = context;
        mIsDisabled = !support;
        mLeftBlankViewModel = new ViewModelProvider(Objects.requireNonNull(context)).get(LeftBlankViewModel.class);
        mViewModel = new ViewModelProvider(Objects.requireNonNull(context)).get(TimelineViewModel.class);
        // The thread is stopped only by clear().
        mHandlerThread = new HandlerThread("UpdateTimeAxisLabels");
        mHandlerThread.start();
        mTimeAxisUpdateHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                GalleryLog.debug(TAG, "Sub thread:" + msg.what);
                if (msg.what == GROUP_CHANGED_TIME_AXIS_UPDATE_CODE) {
                    // Computes the year positions and fills mBuildMonthMaps here, off the main
                    // thread.
                    mYearPositionMap = updateTimeAxisLabels(mContext, mDataList);
                    // The snapshot is taken before posting, so a later run that writes
                    // mBuildMonthMaps again cannot change what the main thread installs.
                    String[] monthMaps = mBuildMonthMaps.clone();
                    // View changes must happen on the main thread, so the swap and the rebuild are
                    // posted there together.
                    mMainHandler.post(() -> {
                        mMonthMaps = monthMaps;
                        invalidateTimeAxis(mContext, mYearPositionMap);
                    });
                } else {
                    GalleryLog.debug(TAG, "UnHandle code:" + msg.what);
                }
            }
        };
        boolean isMainThread = Looper.myLooper() == Looper.getMainLooper();
        GalleryLog.debug(TAG, "Main thread:" + isMainThread);

        mTimeLabels = new ArrayList<>();
        mMainHandler = new Handler(Looper.getMainLooper());

        int height = LayoutHelper.getScreenLongSide();
        mMonthMaps = new String[height];
        mBuildMonthMaps = new String[height];
        GalleryLog.debug(TAG, "height:" + height);
        // Static labels fade with an accelerating curve; the floating label uses FastOutSlowIn.
        mSharpCurveAnimation = new AccelerateInterpolator();
    }

    public void setRecyclerViewDelegate(RecyclerViewDelegate delegate) {
        mRecyclerViewDelegate = delegate;
    }

    public void setNetworkTipsDisplayListener(NetworkTipsDisplayListener listener) {
        mNetworkTipsDisplayListener = listener;
    }

    /**
     * Sets each static label VISIBLE before animating so the alpha fade can be seen, fades each to
     * full over 250 ms, then fades in the floating label. When disabled it returns early and
     * leaves the labels as they are.
     */
    public void showAnimate(Context context) {
        GalleryLog.debug("showAnimate", "mDisabled " + mIsDisabled + " mCurrentMode " + mViewModel.getMode());
        if (mIsDisabled) {
            GalleryLog.debug(TAG, "showAnimate. TimeAxis is not support in your lantform.");
            return;
        }
        GalleryLog.debug("showAnimate", "begin ");
        for (TextView view : mTimeLabels) {
            if (view != null) {
                view.setVisibility(View.VISIBLE);
                view.animate().alpha((float) DEFAULT_RATE).setDuration(DEFAULT_ANIMATE_DURATION)
                        .setInterpolator(mSharpCurveAnimation).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                super.onAnimationStart(animation);
                                view.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                view.setAlpha((float) DEFAULT_RATE);
                            }
                        }).start();
            }
        }
        showDynamicTimeLabel(context);
    }

    /**
     * Creates the floating label lazily. If creation fails (no activity, or the layout is not a
     * TextView) the label stays null and nothing is animated. mIsViewVisible turns true only when
     * the fade ends.
     */
    void showDynamicTimeLabel(Context context) {
        if (mDynamicTimeLabel == null) {
            initDynamicTimeLabel(context);
        }
        if (mDynamicTimeLabel == null) {
            return;
        }
        mDynamicTimeLabel.animate().alpha((float) DEFAULT_RATE).setDuration(DEFAULT_ANIMATE_DURATION)
                .setInterpolator(new FastOutSlowInInterpolator()).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        mDynamicTimeLabel.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        mDynamicTimeLabel.setAlpha((float) DEFAULT_RATE);
                        mIsViewVisible = true;
                    }
                }).start();
    }

    /**
     * Centres the floating label on yOffset and shows the month for that pixel. While tips show,
     * yOffset moves down by the tips height and must then fall inside mMonthMaps, otherwise
     * nothing changes. Example: yOffset 400, tips 120 and label height 60 give index 520 and
     * topMargin 490. mDynamicTimeLabel and mNetworkTipsDisplayListener are dereferenced without
     * checks, so the label must exist and the listener must be set first.
     */
    public void updateDynamicYOffset(Context context, int yOffset) {
        if (mIsDisabled) {
            return;
        }
        if (context == null) {
            return;
        }
        if (mViewGroup == null) {
            return;
        }
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mDynamicTimeLabel.getLayoutParams();
        if (mNetworkTipsDisplayListener.isNetworkTipsDisplay()) {
            yOffset += mNetworkTipsDisplayListener.getNetworkTipsDisplay();
        }
        if (yOffset <0 || yOffset >= mMonthMaps.length) {
            return;
        }
        lp.topMargin = yOffset - (mDynamicTimeLabel.getHeight() / HEIGHT_DIVISION);
        // Clamps the label so its bottom stays within the group height less the action bar height.
        int maxYOffset = mViewGroup.getHeight() - LayoutHelper.getActionBarHeight()
                - mDynamicTimeLabel.getHeight();
        if (lp.topMargin > maxYOffset) {
            lp.topMargin = maxYOffset;
        }
        mDynamicTimeLabel.setLayoutParams(lp);
        mDynamicTimeLabel.setText(mMonthMaps[yOffset]);
        // modify time label position again.
        if (mStaticTextViewSize == 0) {
            for (TextView tls : mTimeLabels) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tls.getLayoutParams();
                GalleryLog.debug(TAG, "updateDynamicYOffset " + tls.getHeight() / HEIGHT_DIVISION);
                mStaticTextViewSize = tls.getHeight() / HEIGHT_DIVISION;
                params.topMargin -= mStaticTextViewSize;
                tls.setLayoutParams(params);
            }
        }
    }

    /**
     * Fades the static labels and the floating label to 0 and sets each GONE when its fade ends; a
     * ViewPropertyAnimator starts on its own without start(). mIsViewVisible turns false only
     * after the floating label's fade ends.
     */
    public void hideTimeLabels() {
        if (mIsDisabled) {
            return;
        }
        GalleryLog.debug(TAG, "hideTimeLabels mTimeLabels.size() " + mTimeLabels.size());
        for (TextView view : mTimeLabels) {
            if (view != null) {
                view.animate().alpha((float) 0.0).setDuration(DEFAULT_ANIMATE_DURATION)
                        .setInterpolator(mSharpCurveAnimation).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                view.setAlpha((float) 0.0);
                                view.setVisibility(View.GONE);
                            }
                        });
            }
        }
        if (mDynamicTimeLabel != null) {
            mDynamicTimeLabel.animate().alpha((float) 0.0).setDuration(DEFAULT_ANIMATE_DURATION)
                    .setInterpolator(new FastOutSlowInInterpolator()).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            mDynamicTimeLabel.setAlpha((float) 0.0);
                            mDynamicTimeLabel.setVisibility(View.GONE);
                            mIsViewVisible = false;
                        }
                    });
        }
    }

    /**
     * Stores the inputs that the background run and the main-thread rebuild read later, then
     * queues the rebuild.
     */
    public void updateTimeLabels(ViewGroup group, List<AbsGroupData> data, GalleryActionBar actionBar) {
        if (mIsDisabled) {
            return;
        }
        mViewGroup = group;
        mDataList = data;
        mActionBar = actionBar;
        updateTimeLabelsBySendMessage();
    }

    /**
     * Debounces: any queued rebuild is removed and a new one is sent 100 ms out, so a burst of
     * calls yields one run that uses the latest fields.
     */
    public void updateTimeLabelsBySendMessage() {
        if (mIsDisabled) {
            return;
        }
        if (mTimeAxisUpdateHandler.hasMessages(GROUP_CHANGED_TIME_AXIS_UPDATE_CODE)) {
            GalleryLog.debug(TAG, "Remove the unHandle msg from queue.");
            mTimeAxisUpdateHandler.removeMessages(GROUP_CHANGED_TIME_AXIS_UPDATE_CODE);
        }
        GalleryLog.debug(TAG, "Trigger this time handle msg.");
        Message msg = mTimeAxisUpdateHandler.obtainMessage();
        msg.what = GROUP_CHANGED_TIME_AXIS_UPDATE_CODE;
        mTimeAxisUpdateHandler.sendMessageDelayed(msg, TIME_AXIS_UPDATE_DELAY_TIME);
    }

    /**
     * Rebuilds the year labels and makes sure the dynamic label is attached to the current view group.
     *
     * @param context Context
     * @param emap    year to label position
     */
    final void invalidateTimeAxis(Context context, Map<Integer, Integer> emap) {
        // An empty map leaves the previous labels on screen.
        if (emap == null || emap.size() == 0) {
            GalleryLog.warning(TAG, "invalidateTimeAxis invalid year position map.");
            return;
        }
        TraceControllerUtils.beginSection("initStickTimeLabels");
        // Old year labels are detached before the new ones are added so they do not pile up in the
        // group.
        removeTimeLabels();
        if (mDynamicTimeLabel == null) {
            initDynamicTimeLabel(context);
        }
        // updateTimeLabels may have replaced the view group, so the floating label is moved from
        // its old parent into mViewGroup; a label just created here is already in mViewGroup.
        if (!mDynamicTimeLabel.getParent().equals(mViewGroup)) {
            GalleryLog.debug(TAG, " error mViewGroup " + mViewGroup + " getParent " + mDynamicTimeLabel.getParent());
            ViewParent pp = mDynamicTimeLabel.getParent();
            if (pp instanceof ViewGroup) {
                ((ViewGroup) pp).removeView(mDynamicTimeLabel);
            }
            mViewGroup.addView(mDynamicTimeLabel);
        }
        initStickTimeLabels(context, emap);
        TraceControllerUtils.endSection();
    }

    /**
     * Treats an empty string and the "UNKOWN" marker as no month, so such groups never start a new
     * month span.
     */
    private boolean isMonthStringValid(String monthString) {
        return !"".equals(monthString) && !"UNKOWN".equals(monthString);
    }

    private boolean isMonthStringUnInitialized(String monthString) {
        return "".equals(monthString);
    }

    /**
     * Runs on the background thread. height starts at getInitialHeight() and grows by each group's
     * height only after that group is handled, so each group's y comes from the groups before it
     * divided by the total range. A year is recorded when it differs from the previous group's
     * year. Month spans are written into mBuildMonthMaps between consecutive month changes. Null
     * or empty data returns an empty map, which invalidateTimeAxis ignores.
     */
    final Map<Integer, Integer> updateTimeAxisLabels(Activity context, List<AbsGroupData> data) {
        if (data == null || data.isEmpty()) {
            return new HashMap<>(0);
        }
        TraceControllerUtils.beginSection("updateTimeLabels");
        int height = getInitialHeight();
        SparseIntArray groupHeights = TimelineUtils.calculateGroupHeights(context, data,
                TimelineUtils.getSpecByMode(context, mViewModel.getMode()), mRecyclerViewDelegate);
        Map<Integer, Integer> yearPosition = new LinkedHashMap<>();
        String preString = "";
        String monthStr = "";
        int preYear = 0;
        int startPosition = 0;
        int startYear = 0;
        int monthPosition = 0;
        List<Integer> yearList = new ArrayList<>();
        int dataSize = data.size();
        int range = computeRange(data, groupHeights);
        for (int i = 0; i < dataSize; i++) {
            AbsGroupData ag = data.get(i);
            if (ag == null) {
                continue;
            }
            // The year comes from the group's date taken.
            int year = TimeUtils.getYearFromTimeMillies(ag.getDateTaken());
            // Uses height before this group's own height is added, so the y marks where the group
            // begins.
            int timeAxisLabelCenterY = getTimeAxisLabelCenterY(context, range, height);
            if (preYear != year) {
                // preYear is 0 only before the first non-null group, so startPosition receives the
                // first year seen.
                if (preYear == 0) {
                    startPosition = year;
                }
                GalleryLog.debug(TAG, "year:" + year + " position:" + timeAxisLabelCenterY);
                yearPosition.put(year, timeAxisLabelCenterY);
                yearList.add(year);
                preYear = year;
            }

            // The label text is derived from the group's title and the current mode.
            String monthString = DateUtils.getScrollerLabel(context, ag.getTitle(), mViewModel.getMode());
            // Worked example: the first valid month A is at y 100 and the next month B at y 300.
            // At A, preString is empty, so A and 100 are saved for the top span, and the
            // updateMonthMap call with "" writes nothing. At B, pixels 101 to 300 get A. After the
            // loop, updateMonthData writes A to pixels 1 to 100 and B from 300 to the end.
            if (isMonthStringValid(monthString) && !TextUtils.equals(preString, monthString)) {
                if (isMonthStringUnInitialized(preString)) {
                    monthStr = monthString;
                    monthPosition = timeAxisLabelCenterY;
                }
                // startYear here holds the y where the current month span began, not a year.
                updateMonthMap(startYear, timeAxisLabelCenterY, preString);
                preString = monthString;
                startYear = timeAxisLabelCenterY;
            }

            // 1. compute sum groups heights.
            height += groupHeights.get(i, 0);
        }
        // Fills the span above the first month change and the span below the last one.
        updateMonthData(monthPosition, startYear, monthStr, preString);
        // Thins the year labels so they do not overlap.
        Map<Integer, Integer> emap = updateYearPositionMap(yearPosition, startPosition, preYear, yearList);
        TraceControllerUtils.endSection();
        return emap;
    }

    /**
     * With 0 or 1 year the map is used as is, exactly 2 years go to updateYearPosition, and more
     * go to streamLineMap. startYear and preYear are the first and last years met.
     */
    private Map<Integer, Integer> updateYearPositionMap(Map<Integer, Integer> yearPosition, int startYear, int preYear,
                                                        List<Integer> yearList) {
        if (yearPosition.isEmpty() || yearPosition.size() == 1) {
            GalleryLog.debug(TAG, "updateTimeLabels show directly.");
            return yearPosition;
        } else if (yearPosition.size() == NEAR_YEAR_POSITION_SIZE) {
            updateYearPosition(yearPosition, startYear, preYear);
            return yearPosition;
        } else {
            return streamLineMap(startYear, preYear, yearList, yearPosition);
        }
    }

    /**
     * Total height that positions are measured against: the bottom blank plus every group's
     * height, where a missing height counts as 0.
     */
    private int computeRange(List<AbsGroupData> groupDataList, SparseIntArray groupHeights) {
        int range = mLeftBlankViewModel.getBottom();
        int dataSize = groupDataList.size();
        for (int i = 0; i < dataSize; i += 1) {
            range += groupHeights.get(i, 0);
        }
        return range;
    }

    /**
     * updateMonthMap starts writing at from + 1, so the first call leaves index 0 unwritten. The
     * second call passes startYear - 1 so the pixel startYear itself gets the last month.
     */
    private void updateMonthData(int monthPosition, int startYear, String monthString, String preString) {
        TraceControllerUtils.beginSection(
                "updateMonthMap:[0," + monthPosition + "]-[" + startYear + "," + mMonthMaps.length + "]");
        updateMonthMap(0, monthPosition, monthString);
        updateMonthMap(startYear - 1, mMonthMaps.length, preString);
        TraceControllerUtils.endSection();
    }

    /**
     * Handles the two-year case. The first year is dropped when its y is under twice
     * STICK_TIME_LABEL_TOP_BOTTOM_PADDING in pixels (12 px at 3 px per dp). If both years remain
     * and lie less than SHOW_LIMIT_INTERVAL dp apart, the last year is dropped and the first is
     * kept.
     */
    private void updateYearPosition(Map<Integer, Integer> yearPosition, int startYear, int preYear) {
        if (yearPosition.containsKey(startYear)) {
            int startHeight = yearPosition.get(startYear);
            if (startHeight < UIUtils.dp2Px(mContext, STICK_TIME_LABEL_TOP_BOTTOM_PADDING)
                    * NEAR_YEAR_PADDING_MULTIPLE) {
                yearPosition.remove(startYear);
                GalleryLog.debug(TAG, "first height is: " + startHeight);
            }
        }
        if (yearPosition.containsKey(preYear)
                && yearPosition.containsKey(startYear) && yearPosition.get(preYear) - yearPosition.get(
                startYear) < UIUtils.dp2Px(mContext, SHOW_LIMIT_INTERVAL)) {
            yearPosition.remove(preYear);
            GalleryLog.debug(TAG, "lastYear is removed: " + preYear);
        }
    }

    /**
     * Keeps the first and last years, then walks inward from both ends at once (i from 1, j from
     * size - 2, while i <= j). A front year is kept when it lies at least SHOW_LIMIT_INTERVAL dp
     * below the last kept front year. A back year is kept when it lies that far above the last
     * kept back year. Example with a 144 px limit: positions 100, 120, 400, 700, 720 keep 100, 720
     * and 400, where 400 is taken by both sides at i = j = 2.
     */
    private Map<Integer, Integer> streamLineMap(int startYear, int preYear, List<Integer> yearList,
                                                Map<Integer, Integer> yearPosition) {
        Map<Integer, Integer> heightPkMap = new LinkedHashMap<>();
        int preHeight = yearPosition.get(startYear);
        int eraseheight = yearPosition.get(preYear);

        heightPkMap.put(startYear, preHeight);
        heightPkMap.put(preYear, eraseheight);
        int lastPreIndex = 0;
        // Equals the last index, so when no back year is kept, the back side's innermost kept year
        // is the last year.
        int lastEraseIndex = yearList.size() - HEIGHT_DIVISION + 1;

        int limitDistance = UIUtils.dp2Px(mContext, SHOW_LIMIT_INTERVAL);
        GalleryLog.debug(TAG, "show limit height is: " + limitDistance);
        for (int i = 1, j = yearList.size() - HEIGHT_DIVISION;
             i <= j && i < yearList.size() && j >= 0; i++, j--) {
            int curPreHeight = yearPosition.get(yearList.get(i));
            int curEraseHeight = yearPosition.get(yearList.get(j));
            if (curPreHeight - preHeight >= limitDistance) {
                preHeight = curPreHeight;
                heightPkMap.put(yearList.get(i), preHeight);
                GalleryLog.debug(TAG,
                        "year is: " + yearList.get(i) + ", heightPkMap size is: " + heightPkMap.size());
                lastPreIndex = i;

            }
            if (eraseheight - curEraseHeight >= limitDistance) {
                eraseheight = curEraseHeight;
                heightPkMap.put(yearList.get(j), eraseheight);
                GalleryLog.debug(TAG,
                        "year is: " + yearList.get(j) + ", heightPkMap size is: " + heightPkMap.size());
                lastEraseIndex = j;
            }
        }

        // Only the first and last years survived, so there is no middle pair to check.
        if ((heightPkMap.size() == 2)) {
            return heightPkMap;
        }
        // The two sides stopped without meeting, so the innermost kept years from each side may
        // still sit too close; handlePreIndexAndSuffixIndex settles that.
        if (lastPreIndex < lastEraseIndex) {
            GalleryLog.debug(TAG,
                    "lastPreIndex:" + lastPreIndex + " lastSuffixIndex:" + lastEraseIndex);
            handlePreIndexAndSuffixIndex(heightPkMap, yearPosition, yearList.get(lastPreIndex),
                    yearList.get(lastEraseIndex), startYear);
        }
        // More than six labels are trimmed by setYearPositionMap into yearPosition, which is then
        // returned.
        if (heightPkMap.size() <= TIME_LABEL_LIMIT_COUNT) {
            return heightPkMap;
        }
        setYearPositionMap(heightPkMap, yearPosition, startYear, preYear);
        return yearPosition;
    }

    /**
     * When both innermost kept years are present and closer than SHOW_LIMIT_INTERVAL dp, one of
     * them is removed. If the front side kept nothing beyond the first year, the back one goes, so
     * the first year is never removed here; otherwise the front one goes.
     */
    private void handlePreIndexAndSuffixIndex(Map<Integer, Integer> heightPkMap,
                                              Map<Integer, Integer> yearPosition, int lastPreYear, int lastEraseYear, int startYear) {
        boolean nearYearNotSatisfied =
                heightPkMap.containsKey(lastPreYear) && heightPkMap.containsKey(lastEraseYear);
        if (nearYearNotSatisfied) {
            int lastEraseHeight = yearPosition.get(lastEraseYear);
            int lastPreHeight = yearPosition.get(lastPreYear);

            if (lastEraseHeight - lastPreHeight < UIUtils.dp2Px(mContext, SHOW_LIMIT_INTERVAL)) {
                GalleryLog.debug(TAG,
                        "The last near year not satisfing. lastPreYear:" + lastPreYear
                                + " lastSuffixYear:" + lastEraseYear + " lastPreHeight:" + lastPreHeight +
                                " lastSuffixHeight:" + lastEraseHeight);
                if (lastPreYear == startYear) {
                    heightPkMap.remove(lastEraseYear);
                } else {
                    heightPkMap.remove(lastPreYear);
                }
            }
        }
    }

    /**
     * Rebuilds yearPosition from the thinned map. It adds the first and last years, then up to
     * four other entries in the order JavaMapUtils.sortByValue yields, for at most six labels.
     */
    private void setYearPositionMap(Map<Integer, Integer> heightPkMap,
                                    Map<Integer, Integer> yearPosition,
                                    int startYear,
                                    int preYear) {
        Map<Integer, Integer> heightPkMapByVal = JavaMapUtils.sortByValue(heightPkMap);
        yearPosition.clear();
        yearPosition.put(startYear, heightPkMapByVal.get(startYear));
        yearPosition.put(preYear, heightPkMapByVal.get(preYear));
        heightPkMapByVal.remove(startYear);
        heightPkMapByVal.remove(preYear);
        heightPkMapByVal = JavaMapUtils.sortByValue(heightPkMapByVal);
        int heightPkMapByValSize = 4;
        for (Map.Entry<Integer, Integer> entry : heightPkMapByVal.entrySet()) {
            if (heightPkMapByValSize == 0) {
                break;
            }
            yearPosition.put(entry.getKey(), entry.getValue());
            heightPkMapByValSize--;
        }
    }

    /**
     * Writes month to pixels from + 1 through to, both inclusive, skipping indices outside the
     * array; an empty month writes nothing. Example: from 100 and to 300 write pixels 101 to 300.
     */
    private void updateMonthMap(int from, int to, String month) {
        if (TextUtils.isEmpty(month)) {
            return;
        }
        for (int j = from + 1; j < to + 1; j++) {
            if (j < 0 || j >= mBuildMonthMaps.length) {
                continue;
            }
            mBuildMonthMaps[j] = month;
        }
    }

    /**
     * Inflates one year label and adds font-scale padding when needed. Grouping is turned off
     * while formatting so the year prints without a thousands separator, then the formatter's flag
     * is restored.
     */
    private Optional<TextView> generateTextView(int year) {
        if (mContext == null) {
            return Optional.empty();
        }
        View v = mContext.getLayoutInflater().inflate(R.layout.timeline_sticky_label, null);
        if (!(v instanceof TextView)) {
            return Optional.empty();
        }
        TextView tv = (TextView) v;
        setTimeLabelPaddingAndTextSizeInBigFont(tv,
                UIUtils.dp2Px(mContext, STICK_TIME_LABELS_PADDING_VERTICAL),
                UIUtils.dp2Px(mContext, STICK_TIME_LABELS_PADDING_HORIZONTAL));
        NumberFormat formatter = NumberFormat.getInstance();
        boolean groupingUsed = formatter.isGroupingUsed();
        formatter.setGroupingUsed(false);
        tv.setText(formatter.format(year));
        formatter.setGroupingUsed(groupingUsed);
        return Optional.of(tv);
    }

    /**
     * initStickTimeLabels Ui.
     *
     * @param context Context
     * @param emap    Map<Integer, Integer>
     */
    void initStickTimeLabels(Context context, Map<Integer, Integer> emap) {
        // Each entry becomes a label anchored top-end, with its top margin at y minus
        // mStaticTextViewSize, so once that half height is known the label centres on its y.
        // Visibility and alpha follow mIsViewVisible so a rebuild while the labels are hidden does
        // not make them appear. mViewGroup must be set.
        mTimeLabels = new ArrayList<>(emap.size());
        GalleryLog.debug(TAG, "yearPositionMap size:" + emap.size());
        for (Map.Entry<Integer, Integer> entry : emap.entrySet()) {
            int year = entry.getKey();
            int top = entry.getValue();
            GalleryLog.debug(TAG, "yearPositionMap year:" + year + " top:" + top);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    context.getResources().getDimensionPixelSize(R.dimen.timeline_label_height));
            // At the font-scale limit the height follows the content instead of the fixed
            // dimension.
            if (FontScaleUtils.isScaleHitLimit(mContext)) {
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            lp.gravity = Gravity.END | Gravity.TOP;
            lp.setMarginEnd(context.getResources().getDimensionPixelSize(R.dimen.timeline_sticky_label_right_margin));
            lp.topMargin = top - mStaticTextViewSize;
            generateTextView(year).ifPresent(tv -> {
                tv.setVisibility(mIsViewVisible ? View.VISIBLE : View.INVISIBLE);
                tv.setAlpha(mIsViewVisible ? 1.0f : 0.0f);
                mTimeLabels.add(tv);
                mViewGroup.addView(tv, lp);
            });
        }
    }

    /**
     * Acts only at the font-scale limit: it adjusts the font size and applies the given padding.
     * Otherwise the label keeps its layout's padding.
     */
    private void setTimeLabelPaddingAndTextSizeInBigFont(TextView timeLabel, int paddingTopAndBottom, int paddingLeftAndRight) {
        if (FontScaleUtils.isScaleHitLimit(mContext) && timeLabel != null) {
            FontScaleUtils.adjustFontSize(mContext, timeLabel);
            timeLabel.setPadding(paddingLeftAndRight, paddingTopAndBottom,
                    paddingLeftAndRight, paddingTopAndBottom);
        }
    }

    /**
     * initDynamicTimeLabel Ui.
     *
     * @param context Context
     */
    void initDynamicTimeLabel(Context context) {
        // Returns without creating the label when there is no activity or the layout is not a
        // TextView. The label is added to mViewGroup, which must be set, and its starting
        // visibility follows mIsViewVisible like the static labels.
        if (mContext == null) {
            return;
        }
        View v = mContext.getLayoutInflater().inflate(R.layout.timeline_dynamic_label, null);
        if (!(v instanceof TextView)) {
            return;
        }
        mDynamicTimeLabel = (TextView) v;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                context.getResources().getDimensionPixelSize(R.dimen.timeline_dynamic_label_height));
        if (FontScaleUtils.isScaleHitLimit(mContext)) {
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        setTimeLabelPaddingAndTextSizeInBigFont(mDynamicTimeLabel,
                UIUtils.dp2Px(mContext, DYNAMIC_TIME_LABELS_PADDING_VERTICAL),
                UIUtils.dp2Px(mContext, DYNAMIC_TIME_LABELS_PADDING_HORIZONTAL));
        lp.gravity = Gravity.END | Gravity.TOP;
        lp.setMarginEnd(
                context.getResources().getDimensionPixelSize(R.dimen.timeline_dynamic_label_right_margin));
        mDynamicTimeLabel.setVisibility(mIsViewVisible ? View.VISIBLE : View.INVISIBLE);
        mDynamicTimeLabel.setAlpha(mIsViewVisible ? 1.0f : 0.0f);
        mViewGroup.addView(mDynamicTimeLabel, lp);
    }

    /**
     * Only detaches the views; initStickTimeLabels replaces the list itself.
     */
    private void removeTimeLabels() {
        for (TextView tv : mTimeLabels) {
            ViewParent parent = tv.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(tv);
            }
        }
    }

    /**
     * Get the content height of the current list.
     *
     * @return view height
     */
    int getRecyclerViewContentHeight() {
        // Prefers the delegate's view height. Otherwise it uses the window content height minus
        // the app bar's minimum height, with the status bar also subtracted in portrait.
        if (mRecyclerViewDelegate != null) {
            return mRecyclerViewDelegate.getViewHeight();
        } else {
            int appBarHeight = DEFAULT_APP_BAR_OFFSET;
            if (mActionBar != null) {
                appBarHeight = mActionBar.getAppBarMinHeight();
                if (LayoutHelper.isPort()) {
                    appBarHeight += LayoutHelper.getStatusBarHeight();
                }
            }
            int recyclerViewContentHeight = LayoutHelper.getWindowContentHeight(mContext) - appBarHeight;
            return recyclerViewContentHeight;
        }
    }

    /**
     * Get the center position value of the scrolling time label.
     *
     * @param context     Context
     * @param range       total height of all groups plus the bottom blank
     * @param itemsHeight height of the groups before the current one
     * @return center y of the label
     */
    private int getTimeAxisLabelCenterY(Context context, int range, int itemsHeight) {
        // Height of the fast scroll thumb
        Drawable stickThumb = ResourceUtils.getDrawable(context.getResources(), R.drawable.fastscroll_thumb);
        // The thumb height is the drawable's intrinsic height.
        int stickThumbHeight = stickThumb.getIntrinsicHeight();

        int recyclerViewContentHeight = getRecyclerViewContentHeight();
        // While tips show, the track starts lower by the tips height.
        int tipsHeight = mNetworkTipsDisplayListener.isNetworkTipsDisplay()
                ? mNetworkTipsDisplayListener.getNetworkTipsDisplay() : TIPS_HEIGHT_INIT_VALUE;
        // Space left for the thumb after removing the top and bottom blanks and the thumb itself
        int available_height = recyclerViewContentHeight - mLeftBlankViewModel.getTop()
                - mLeftBlankViewModel.getBottom() - stickThumbHeight;
        // Fraction of the total range that lies above this group. Example: content 2000, top 100,
        // bottom 50 and thumb 60 leave 1790 available. itemsHeight 500 of range 5000 gives 0.1, so
        // the result is round(179 + 100 + 0 + 30) = 309.
        double px_data = itemsHeight * DEFAULT_RATE / range;
        double center_y =
                Math.round(available_height * px_data + mLeftBlankViewModel.getTop() + tipsHeight
                        + (double) stickThumbHeight / DIVIDE);
        return (int) center_y;
    }

    private int getInitialHeight() {
        int height;
        // While tips show, the running height starts at 0 and the tips height is added in
        // getTimeAxisLabelCenterY. Otherwise it starts at the top blank.
        if (mNetworkTipsDisplayListener.isNetworkTipsDisplay()) {
            height = TIPS_HEIGHT_INIT_VALUE;
        } else {
            height = mLeftBlankViewModel.getTop();
        }
        return height;
    }

    /**
     * Top of the range that the fast scroll thumb and the labels move in: the top blank, moved
     * down by the tips bar while it shows.
     */
    public int getTopBegin() {
        int tipsHeight = mNetworkTipsDisplayListener != null && mNetworkTipsDisplayListener.isNetworkTipsDisplay()
                ? mNetworkTipsDisplayListener.getNetworkTipsDisplay() : TIPS_HEIGHT_INIT_VALUE;
        return mLeftBlankViewModel.getTop() + tipsHeight;
    }

    /**
     * Blank below the range that the fast scroll thumb and the labels move in.
     */
    public int getBottomEnd() {
        return mLeftBlankViewModel.getBottom();
    }

    /**
     * quitSafely lets messages that are already due finish and drops later ones. Pending messages
     * and posted runnables on both handlers are then removed.
     */
    public void clear() {
        if (mHandlerThread != null) {
            mHandlerThread.quitSafely();
        }
        mTimeAxisUpdateHandler.removeCallbacksAndMessages(null);
        mMainHandler.removeCallbacksAndMessages(null);
    }

}
