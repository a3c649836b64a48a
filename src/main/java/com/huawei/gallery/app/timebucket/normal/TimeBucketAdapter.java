/*
 * Drives a time-grouped media grid in a RecyclerView; subclasses supply the mapping from layout
 * positions to header, group title, image and footer rows. New group lists arrive through
 * onSizeChanged and go to the main-thread handler, where processSizeChanged rebuilds the item
 * count (two extra rows plus, for each group, one title and its items), the positioning helper and
 * the view. Touch callbacks (onDown, onMove, onLongPress, onUp) drive drag selection and edge
 * auto-scroll. Pinch callbacks forward scale steps to the shared TimelineViewModel and hold back a
 * non-forced scale end until the extra pointer lifts. Binding and scrolling move the loader's
 * active and UI windows and queue thumbnail jobs, while title addresses are resolved on a
 * two-thread pool, posted back into a shared title cache, and stale group data is invalidated on a
 * separate handler thread.
 */
package com.huawei.gallery.app.timebucket.normal;

import android.graphics.RectF;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.util.Pair;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityEvent;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.TimeBucketPageViewMode;
import com.android.gallery3d.data.album.GalleryMediaTimegroupAlbum;
import com.android.gallery3d.ui.SelectionManager;
import com.android.gallery3d.util.ConstantUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.PriorityThreadFactory;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.ablumlist.adapter.ViewHolder;
import com.huawei.gallery.accessibility.AccessibilityUtils;
import com.huawei.gallery.anim.DeleteAnimationHelper;
import com.huawei.gallery.app.DragViewManager;
import com.huawei.gallery.app.MediaItemsDataLoader;
import com.huawei.gallery.app.TimeBucketItemsDataLoader;
import com.huawei.gallery.app.timebucket.TimeAxisLabels;
import com.huawei.gallery.app.timebucket.TimeBucketPositionType;
import com.huawei.gallery.app.timebucket.TimelineViewModel;
import com.huawei.gallery.app.timebucket.data.PositioningHelper;
import com.huawei.gallery.app.timebucket.data.TimeBucketTitleCache;
import com.huawei.gallery.app.timebucket.irregular.IrregularLayoutHelper;
import com.huawei.gallery.app.timebucket.listeners.TimeBucketOnItemTouchListener;
import com.huawei.gallery.app.timebucket.utils.TimeBucketLayoutHelper;
import com.huawei.gallery.app.timeline.utils.TimelineUtils;
import com.huawei.gallery.app.timeline.view.TimelineSpec;
import com.huawei.gallery.data.AbsGroupData;
import com.huawei.gallery.data.TimeBucketGroupAlbum;
import com.huawei.gallery.feature.search.SearchFeatureWrapper;
import com.huawei.gallery.photoshare.utils.JobBulk;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.ui.ItemCoordinate;
import com.huawei.gallery.util.FontScaleUtils;
import com.huawei.gallery.util.GalleryCloudUtils;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.gallery.util.TimeBucketUtils;
import com.huawei.gallery.util.UIUtils;
import com.huawei.gallery.util.commonutils.MathUtils;
import com.huawei.gallery.view.Selectable;
import com.huawei.gallery.view.app.singlephoto.PhotoBrowserViewModel;
import com.huawei.gallery.view.ui.AdapterHelper;
import com.huawei.gallery.view.ui.CommonViewHolderBase;
import com.huawei.gallery.view.ui.ItemScaleAnimation;
import com.huawei.gallery.view.ui.fastscroller.BaseFastScroller;
import com.huawei.gallery.view.ui.fastscroller.FastCanScrollLookUp;
import com.huawei.gallery.view.ui.fastscroller.FastScrollerInfoListener;
import com.huawei.gallery.view.ui.recyclerview.GetItemSize;
import com.huawei.gallery.view.ui.recyclerview.GridLayoutProvider;
import com.huawei.gallery.view.ui.recyclerview.IrregularLayoutManager;
import com.huawei.gallery.viewmodel.LeftBlankViewModel;
import com.huawei.huava.ui.playrv.PlayAdapter;
import com.huawei.photos.R;
import com.huawei.util.ProductShape;
import com.huawei.util.SystemPropertiesManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Time bucket adapter
 *
 */
public abstract class TimeBucketAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    implements DeleteAnimationHelper.DeleteAnimationListener, MediaItemsDataLoader.DataListener,
        TimeBucketOnItemTouchListener.OnItemTouchListener, SelectionImageClickListener,
        BaseFastScroller.ScrollStateListener, FastCanScrollLookUp, FastScrollerInfoListener,
        PlayAdapter {
    /**
     * initial capacity
     */
    protected static final int INITIAL_CAPACITY = 2;
    /**
     * view size begin scale
     */
    protected static final float BEGIN_SCALE = 1.0f;
    /**
     * view size bigger scale
     */
    public static final float BIGGER_SCALE_FACTOR = 2.0f;
    private static final String TAG = LogTags.getAppTag(TimeBucketAdapter.class.getSimpleName());
    private static final boolean IS_DEBUG = false;
    /**
     * Sentinel for mTouchLocation meaning no band has been recorded; it is below zero, so it
     * cannot match a band computed from a touch inside the view.
     */
    private static final int INVALID_LOCATION = -10;
    /**
     * Number of horizontal bands the view height is split into when choosing an auto-scroll speed;
     * a touch at 95% of the height falls in band 19.
     */
    private static final int TOTAL_LOCATION = 20;
    /**
     * Touches with y below 25% of the view height are in the top edge zone, and touches with y
     * above 75% (next constant) are in the bottom zone.
     */
    private static final float SHOULD_SCROLL_UP_HEIGHT = 0.25f;
    private static final float SHOULD_SCROLL_DOWN_HEIGHT = 0.75f;
    /**
     * Marks that no start scale has been set through setBeginScale; isEndScale only blocks scaling
     * once mScaleBegin differs from this value.
     */
    private static final float INVALID_SCALE_VALUE = -1.0f;
    private static final int FIRST_TITLE_LAYOUT_POSITION = 1;
    /**
     * Worker count for mGroupAddressExecutor, so at most two address lookups run at the same time.
     */
    private static final int EXECUTOR_THREAD_LIMIT = 2;
    private static final int DIVIDER = 2;
    private static final int FIRST_IMG_POSITION = 2;
    private static final int POSITION_DIVISION = 2;
    /**
     * Both handlers share these codes: on the main handler MSG_SIZE_CHANGED carries a new group
     * list, while on the worker handler it only requests invalidateGroupData.
     */
    private static final int MSG_SIZE_CHANGED = 1;
    private static final int MSG_UPDATE_RECYCLERVIEW = 2;
    /**
     * DIRECTION_DOWN scrolls toward the last item and DIRECTION_UP toward position 0;
     * getScrollDirection compares them with the move direction it is given.
     */
    private static final int DIRECTION_UP = 1;
    private static final int DIRECTION_NONE = 0;
    private static final int DIRECTION_DOWN = -1;
    /**
     * In distributed mode reloadImageJob multiplies the bulk load size by this value, capped at
     * MAX_DISTRIBUTED_THUMB_DOWNLOAD_NUM.
     */
    private static final int RELOAD_SCREEN_NUMBER = 3;
    private static final int DEFAULT_SIZE = 2;
    /**
     * A step of one, used to move to a neighbouring layout row and to turn a zero-based sub index
     * into a one-based count.
     */
    private static final int NEAR_STEP = 1;
    private static final int HEADER_COUNT = 1;
    /**
     * Length of the mConsumedY ring buffer that holds the latest vertical scroll deltas.
     */
    private static final int CONSUME_COUNT = 5;
    private static final float TWO = 2.0f;
    private static final int MAX_DISTRIBUTED_THUMB_DOWNLOAD_NUM = 100;
    protected final TimeBucketPageViewMode mCurrentMode;
    protected final TimelineSpec mTimelineSpec;
    /**
     * Background thread started in the constructor; its looper serves mThreadHandler, and clear or
     * removeContact quits it.
     */
    private final HandlerThread mHandlerThread;
    /**
     * Runs handleThreadMessage off the main thread; validateGroupData posts a coalesced
     * MSG_SIZE_CHANGED here.
     */
    private final Handler mThreadHandler;
    protected final GridLayoutProvider mProvider;
    protected FragmentActivity mActivity;
    protected RecyclerView mRecyclerView;
    protected LayoutInflater mLayoutInflater;
    protected TimeBucketItemsDataLoader mTimeBucketItemsDataLoader;
    protected TimelineViewModel mViewModel;
    protected PhotoBrowserViewModel mPhotoBrowserViewModel;
    /**
     * cache TimeBucketTitle
     */
    TimeBucketTitleCache mTimeBucketTitleCache;
    /**
     * Main-looper handler for size changes, delayed flag resets and address results;
     * destroyLayoutHelper sets it to null, and those paths then skip their work.
     */
    protected Handler mHandler;
    /**
     * disable select if false
     */
    protected boolean mAllowedInSelectionState = true;
    /**
     * whether been multiTouches or not
     */
    protected boolean mIsMultiPointer = false;
    /**
     * Wall-clock time of the last scale begin that passed all checks in onScaleBegin.
     */
    protected long mBeginTime;
    /**
     * mode switch complete
     */
    protected boolean mIsDisableController = false;
    /**
     * floating point scaling
     */
    protected float mScaleBegin = INVALID_SCALE_VALUE;
    /**
     * item size
     */
    protected int mSize = 0;
    /**
     * Number of media items summed over all groups, without header, titles or footer; mSize is the
     * full layout count.
     */
    protected int mItemSize = 0;
    /**
     * recyclerview is being scrolled or not
     */
    protected boolean mIsScrollOrFling;
    /**
     * recyclerView is scaling
     */
    protected boolean mIsInScale;
    /**
     * is mode switching
     */
    protected boolean mIsModeSwitch = false;
    /**
     * Set when fast scrolling starts and cleared one second after it ends, through a delayed post
     * on mHandler.
     */
    protected boolean mIsFastScroll;
    /**
     * is normal mode
     */
    protected boolean mIsNormalMode;
    // Should refresh cal or not,if is true,should refresh date;
    protected boolean mIsNeedFresh = true;
    /**
     * Ring buffer of the last five vertical scroll deltas; onScrolled writes it and onScrollEnd
     * zeroes it.
     */
    protected int[] mConsumedY = new int[CONSUME_COUNT];
    protected TimeAxisLabels mTimeAxisLabel;
    /**
     * exec ThreadPool analyze sub-timestamps
     */
    final ExecutorService mGroupAddressExecutor;
    protected OnContentListener mContentListener;
    protected SelectionManager mSelectionManager;
    protected GetItemSize mItemSizeHelper;
    protected PositioningHelper mPositioningHelper;
    /**
     * recycler view click listener, implements in subclasses
     */
    protected OnSimpleDraweeClickListener mOnSimpleDraweeClickListener;
    protected OnRunDeleteAnimations mOnRunDeleteAnimations;
    /**
     * Together with mLastStart, the loader active window last set in updateSlidingWindow; a new
     * window is computed only when the UI window leaves this range shrunk by one slide on each
     * side.
     */
    private int mLastEnd = 0;
    /**
     * True while a non-forced scale end waits for the extra pointer to lift; onMultiPointerUp or
     * backToInitialState then forces that end.
     */
    protected boolean mHasPendingScaleEnd;
    /**
     * Set when a scale begin arrives while an end is pending. Until onMultiPointerUp clears it,
     * later begins are ignored, onScale skips controlScale and convertScale uses its halved range.
     */
    protected boolean mIsFalseEndTriggered;
    /**
     * Latest factor reported to onScaleEnd; onMultiPointer adjusts it before the forced end
     * commits it.
     */
    protected float mPendingScaleEndFactor;
    protected float mLastScale;
    protected int mPreImageCount;
    /**
     * Set by onMultiPointerUp and cleared at the next onDown, so it tells whether a second pointer
     * has lifted during the current gesture.
     */
    protected boolean mIsMultiPointerHappened;
    protected List<AbsGroupData> mGroupDataList;
    /**
     * irregular layout helper
     */
    protected IrregularLayoutHelper mLayoutHelper;
    /**
     * When true, disableScrollVertical keeps vertical scrolling disabled whatever argument it
     * receives.
     */
    private boolean mIsNeedDisableScrollIfScale = false;
    /**
     * Layout position pressed in onDown; the press, release and long-press animations act on it,
     * and onBindViewHolder leaves its view properties alone.
     */
    private int mCurrentPosition = 0;
    /**
     * Position from the latest onDown; autoScroll refuses to run while it lies outside 0 to
     * getItemCount() - 1.
     */
    private int mStartPosition = 0;
    /**
     * Until clearCoolStartState is called, every image bind moves the loader's sliding window.
     */
    private boolean mIsCoolStart = true;
    /**
     * Records a size change that arrived during a scale, so scaleEnd can replay it from the
     * loader.
     */
    private boolean mDataChangedInScale = false;
    /**
     * While the adapter is in the background, binds are skipped and mIsOnBindViewPending remembers
     * to refresh once setIsBackground(false) is called.
     */
    private boolean mIsBackground = false;
    private boolean mIsOnBindViewPending = false;
    private int mLastStart = 0;
    /**
     * mSize after the previous processSizeChanged; the drop from it to the new size is offered to
     * the delete animation.
     */
    private int deLastRecordSize = 0;
    /**
     * Last auto-scroll speed band sent to the layout manager, so further touches in the same band
     * skip the update.
     */
    private int mTouchLocation = INVALID_LOCATION;
    private boolean mIsOnMoveSelectMode = false;
    private boolean mIsShouldShowStatuAndActionbar = true;
    /**
     * Whether mRange holds a computed total; it is cleared on group changes and configuration
     * changes, and by getRange when the title height changes.
     */
    private boolean mIsRangeUpdated = false;
    private int mRange = 0;
    /**
     * Direction of the running auto-scroll, reused when only the speed band changes.
     */
    private int mScrollDirection = DIRECTION_NONE;
    private ItemScaleAnimation mItemScaleAnimation;
    // last head view title Height
    private int mTitleHeight;
    private boolean mIsOnLongPressed = false;
    private DeleteAnimationHelper.DeleteAnimationCallBack mDeleteItemCallback = null;
    private boolean mIsDistributedData;
    private OnTimeBucketOnItemClickListener mOnTimeBucketOnItemClickListener;
    private OnSelectStateListener mOnSelectStateListener;
    private JobBulk mJobBulk;
    private JobBulk mLcdJobBulk;
    boolean mIsCanAnimation = false;
    private HeaderViewHolder mHeaderViewHolder;
    private FlexibilitySizeViewHolder mFooterViewHolder;
    private LeftBlankViewModel mLeftBlankViewModel;
    private View mTimeBucketHeadView;
    private AdapterHelper mAdapterHelper;
    /**
     * Cleared when a switch-off is requested; a switch-on within the 350 ms delay sets it again,
     * so the pending reset leaves mIsModeSwitch true.
     */
    private boolean mIsCancelSwitchStatus;
    /**
     * Set by resume and cleared by pause; reloadImageJob does nothing while it is false.
     */
    private boolean mIsActive;
    /**
     * True from startAutoScroll until stopAutoScroll; while it is set, autoScroll only updates the
     * loader window instead of starting another scroll.
     */
    private boolean mIsAutoScrolling = false;

    // cal flexibility size view holder height, could be header/footer/space view
    protected int calFlexibilitySizeViewHolderHeight(int position) {
        // Position 0 is the header row: zero height in normal mode, otherwise the blank model's
        // top. Any other position takes the blank model's bottom, so a bottom of 120 gives a
        // 120-pixel row.
        int height = 0;
        if (position == 0) {
            height = mIsNormalMode ? 0 : mLeftBlankViewModel.getTop();
        } else {
            height = mLeftBlankViewModel.getBottom();
        }
        return height;
    }

    /**
     * create ViewHolder
     *
     * @param group parent
     * @return view holder
     */
    public abstract RecyclerView.ViewHolder createViewHolder(ViewGroup group);

    /**
     * get item view type
     *
     * @param position layout position
     * @return viewType
     */
    @Override
    public abstract int getItemViewType(int position);

    /**
     * map layout pos to position type
     *
     * @param layoutPosition layout pos
     * @return position type optional
     */
    public abstract Optional<TimeBucketPositionType> mapLayoutPositionToDataPosition(int layoutPosition);

    /**
     * scroll to position by image count
     *
     * @param layoutPosition layout pos
     * @param imageCount image count
     * @return Map. It contains mapping information which from layout position to data position.
     */
    public abstract Optional<TimeBucketPositionType> mapLayoutPositionToDataPositionByImageCount(
        int layoutPosition, int imageCount);

    /**
     * scroll to position with offset
     *
     * @param index position
     * @param wantedTop wantedTop
     */
    public abstract void scrollToPositionWithOffset(int index, final int wantedTop);

    /**
     * scroll to position
     *
     * @param position position
     */
    abstract void scrollToPosition(int position);

    /**
     * getActiveWindowSlide
     *
     * @return activeWindowSlide int
     */
    public abstract int getActiveWindowSlide();

    /**
     * calculate the jobBulk load image item size
     *
     * @return jobBulk image item size
     */
    public abstract int getJobBulkLoadSize();

    /**
     * getDataLoaderCacheSize
     *
     * @return mDataLoaderCacheSize int
     */
    public abstract int getDataLoaderCacheSize();

    /**
     * The subclass sets the title's select state for the group in positionType before
     * bindTitleViewHolder binds the time text.
     */
    abstract void setGroupSelectionState(TimeBucketPositionType positionType,
                                          TimeBucketTitleViewHolder holder);

    /**
     * Called with true at the end of scaleEnd, after any size change deferred during the scale has
     * been applied.
     */
    protected abstract void updateExtraLayout(boolean isSizeChanged);

    /**
     * Maps a gesture factor to the factor sent to the view model; onScale applies it after
     * controlScale.
     */
    protected abstract float getViewScale(float scale);

    public abstract int getSpanCount();

    /**
     * Adjusts the rounded-up row index that matchGroup computes for the matched group's remainder.
     */
    protected abstract int calculateRowCount(int subCount, int rowCount);

    /**
     * Returns the layout position of the first item in the given row of a group; matchGroup uses
     * it as the alignment line.
     */
    protected abstract int calculateFirstItemPosition(int titlePosition, int rowCount, int imageCount);

    /**
     * matchGroup passes the computed item width as the second argument and adds the result to the
     * focus item's vertical offset.
     */
    protected abstract int calculateHeightByGroupIndex(int groupIndex, int subSize);

    /**
     * Counts the rows before the focused image; the result becomes mTotalItemCountBefore in
     * findTouchCenterGroup.
     */
    protected abstract int findTotalItemCountBefore(float center, float top, int firstItemPositionOfGroup);

    public abstract PositioningHelper getPositionHelper();

    /**
     * onScale applies this only when no false scale end is flagged.
     */
    protected abstract float controlScale(float scale);

    /**
     * For a group with positive start and end dates, a false result makes validateGroupData ask
     * the worker thread to invalidate group data.
     */
    protected abstract boolean isGroupDataValid(
        TimeBucketPositionType positionType, AbsGroupData groupData);

    /**
     * Receives the pending scale-end factor when a pointer lifts or the gesture resets, and its
     * return value replaces that factor.
     */
    protected abstract float onMultiPointer(float scaleFactor);

    /**
     * Gates long press, drag selection, auto-scroll and select clicks; when it returns false none
     * of them changes the selection.
     */
    public abstract boolean isSupportSelect();

    /**
     * on useParamsProvider scroll selection for cancel select recovery
     *
     * @param start use the reference range of scroll selection_start
     * @param end scroll selection range_ end
     */
    @Override
    public void cancelSelectedItem(int start, int end) {
        // Builds the map of positions in [start, end], in either order, whose state the helper
        // says must be reverted, tells the listener about each, then refreshes matching visible
        // views; HashMap iteration gives the listener calls no fixed order.
        HashMap<Integer, TimeBucketPositionType> needUpdateMap =
            getNeedUpdatePositionMap(start, end, AdapterHelper.UpdateStyle.CANCEL);
        for (Map.Entry<Integer, TimeBucketPositionType> entry : needUpdateMap.entrySet()) {
            if (mOnTimeBucketOnItemClickListener != null) {
                mOnTimeBucketOnItemClickListener.onMoveSelect(entry.getValue());
            }
        }
        changeTargetItemSelectStatus(needUpdateMap);
    }

    /**
     * onMoveSelectModeChange
     *
     * @param isMoveSelect boolean
     */
    @Override
    public void onMoveSelectModeChange(boolean isMoveSelect) {
        // Move-select stays on only while the selection manager is in selection mode, so it turns
        // off at the next change after selection mode ends.
        mIsOnMoveSelectMode = mSelectionManager.inSelectionMode() && isMoveSelect;
    }

    /**
     * get mIsOnMoveSelectMode for mIsOnMoveSelectMode
     *
     * @return mIsOnMoveSelectMode
     */
    public boolean isOnMoveSelectMode() {
        return mIsOnMoveSelectMode;
    }

    /**
     * on auto scroll
     *
     * @param position layout position
     * @param currentTouchY point of current touch position
     * @param firstColumn is first column or not
     */
    @Override
    public void autoScroll(int position, float currentTouchY, int firstColumn) {
        // A position that does not map to data stops here; isCanAutoScroll also requires an active
        // selection drag and a loaded item.
        TimeBucketPositionType positionType =
            mapLayoutPositionToDataPosition(position).orElse(null);
        if (positionType == null || !isCanAutoScroll(positionType.getPosition())) {
            return;
        }
        // Edge lines come from the view height: in a 2000 px view, y above 1500 is the bottom zone
        // and y below 500 is the top zone.
        int scrollRate = (int) (mRecyclerView.getHeight() * SHOULD_SCROLL_DOWN_HEIGHT);
        int scrollUpRate = (int) (mRecyclerView.getHeight() * SHOULD_SCROLL_UP_HEIGHT);
        // The speed band is updated first, so a running auto-scroll is restarted at the new speed
        // before any stop.
        updateAutoScrollSpeed(currentTouchY);
        // A touch in the middle band stops any auto-scroll; the branch below then starts a new
        // scroll only when the touch is in an edge zone.
        if (currentTouchY > scrollUpRate && currentTouchY < scrollRate) {
            stopAutoScroll();
        }
        // While the list is moving or an auto-scroll is flagged, only the loader window follows
        // the touched item; a new scroll starts only from an idle list.
        if (mRecyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
            updateSlidingWindow(positionType.getPosition());
        } else if (mIsAutoScrolling) {
            updateSlidingWindow(positionType.getPosition());
        } else {
            startAutoScroll(getScrollDirection(currentTouchY, firstColumn));
        }
    }

    private boolean isCanAutoScroll(int loaderPos) {
        // Auto-scroll needs a view, selection mode, a helper that allows drag selection and a
        // valid press position from onDown.
        if (mRecyclerView == null || !mSelectionManager.inSelectionMode()
            || !mAdapterHelper.isCanbeSelect() || isInvalidPosition(mStartPosition)) {
            return false;
        }
        // The touched loader position must resolve to a media item.
        return mTimeBucketItemsDataLoader.get(loaderPos).orElse(null) != null;
    }

    private boolean isInvalidPosition(int position) {
        return position < 0 || position >= getItemCount();
    }

    private void updateAutoScrollSpeed(float currentTouchY) {
        // Maps the touch to one of TOTAL_LOCATION bands; y 1900 in a 2000 px view gives (int)
        // (0.95 * 20) = 19.
        int touchLocation = (int) (currentTouchY / mRecyclerView.getHeight() * TOTAL_LOCATION);
        // A touch in the same band as last time needs no update, unless no band has been recorded
        // yet.
        if (mTouchLocation == touchLocation && mTouchLocation != INVALID_LOCATION) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        // Only IrregularLayoutManager takes a move location; with any other manager the band is
        // not recorded either.
        if (!(layoutManager instanceof IrregularLayoutManager)) {
            return;
        }
        ((IrregularLayoutManager) layoutManager).setMoveLocation(touchLocation);
        mTouchLocation = touchLocation;
        // A running auto-scroll is restarted in its direction so the layout manager's new location
        // takes effect.
        if (mIsAutoScrolling) {
            GalleryLog.debug(TAG, "AutoScroll location:" + touchLocation);
            startAutoScroll(mScrollDirection);
        }
    }

    /**
     * Returns down only when the touch is below the 75% line and the move direction is down, and
     * up only when it is above the 25% line and moving up; any other mix gives DIRECTION_NONE.
     */
    private int getScrollDirection(float currentTouchY, int moveDirection) {
        int scrollRate = (int) (mRecyclerView.getHeight() * SHOULD_SCROLL_DOWN_HEIGHT);
        int scrollUpRate = (int) (mRecyclerView.getHeight() * SHOULD_SCROLL_UP_HEIGHT);
        if (scrollRate < currentTouchY && moveDirection == DIRECTION_DOWN) {
            return DIRECTION_DOWN;
        }
        if (scrollUpRate > currentTouchY && moveDirection == DIRECTION_UP) {
            return DIRECTION_UP;
        }
        return DIRECTION_NONE;
    }

    private void startAutoScroll(int direction) {
        if (mRecyclerView == null || direction == DIRECTION_NONE) {
            return;
        }
        GalleryLog.debug(TAG, "StartAutoScroll");
        if (direction == DIRECTION_DOWN) {
            mIsAutoScrolling = true;
            mScrollDirection = DIRECTION_DOWN;
            // The target getItemCount() is one past the last index, so the scroll heads to the end
            // of the list; mOnSelectStateListener is called without a null check and must be set.
            mRecyclerView.smoothScrollToPosition(getItemCount());
            mOnSelectStateListener.autoDirectDownScroll();
        } else if (direction == DIRECTION_UP) {
            mIsAutoScrolling = true;
            mScrollDirection = DIRECTION_UP;
            mRecyclerView.smoothScrollToPosition(0);
        }
    }

    /**
     * stopScroll halts the smooth scroll, and resetting both the direction and the flag lets
     * autoScroll start a new one.
     */
    private void stopAutoScroll() {
        if (mRecyclerView == null) {
            return;
        }
        mRecyclerView.stopScroll();
        mScrollDirection = DIRECTION_NONE;
        mIsAutoScrolling = false;
    }

    /**
     * A null type gives 0, and a type covering a range gives its midpoint (start 10 and end 20
     * give 15); any other type gives its own position.
     */
    protected int getDataPositionFromPositionType(TimeBucketPositionType positionType) {
        if (positionType == null) {
            GalleryLog.debug(TAG, "getDataPositionFromPositionType: positionType is null");
            return 0;
        }

        if (positionType.getStart() < positionType.getEnd()) {
            return (positionType.getStart() + positionType.getEnd()) / DIVIDER;
        } else {
            return positionType.getPosition();
        }
    }

    /**
     * get data position
     *
     * @param layoutPosition layout pos
     * @return data position
     */
    public int getDataPosition(int layoutPosition) {
        // Layout positions 0 to 2 (header, first title, first image) all map to data position 0.
        if (layoutPosition <= FIRST_IMG_POSITION) {
            return 0;
        }
        Optional<TimeBucketPositionType> positionTypeOpt
            = mapLayoutPositionToDataPosition(layoutPosition);
        TimeBucketPositionType positionType = positionTypeOpt.orElse(null);
        if (positionType == null) {
            GalleryLog.debug(TAG, "get data position invalid position type.");
            return 0;
        }
        int dataPosition = getDataPositionFromPositionType(positionType);
        // type 0 is a title, type 2 a footer
        if (positionType.getType() == 0) {
            if (layoutPosition + 1 < getItemCount()) {
                Optional<TimeBucketPositionType> temp =
                    mapLayoutPositionToDataPosition(layoutPosition + 1);
                positionType = temp.orElse(null);
            } else {
                positionType = null;
            }

            return positionType != null ? getDataPositionFromPositionType(positionType) : 0;
        } else if (positionType.getType() == 2) {
            return dataPosition + 2;
        }
        return dataPosition;
    }

    /**
     * refresh the status bar and title bar
     *
     * @param isShouldShowStatuAndActionbar is should show status and action bar
     */
    public void refreshStatusAndActionbar(boolean isShouldShowStatuAndActionbar) {
        mIsShouldShowStatuAndActionbar = isShouldShowStatuAndActionbar;
        updateHeadView();
        mRecyclerView.invalidate();
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // A positive direction asks about scrolling toward the end of the list.
        if (direction > 0) {
            return !isInAbsoluteEnd();
        }
        return !isInAbsoluteStart();
    }

    /**
     * set dataLoader
     *
     * @param dataLoader dataLoader
     */
    public void setDataLoader(TimeBucketItemsDataLoader dataLoader) {
        mTimeBucketItemsDataLoader = dataLoader;
    }

    /**
     * is in selection mode
     *
     * @return true/false
     */
    @Override
    public boolean isInSelectionMode() {
        // Without a selection manager the adapter is never in selection mode.
        if (mSelectionManager == null) {
            return false;
        }
        return mSelectionManager.inSelectionMode();
    }

    /**
     * get media item
     *
     * @param position position
     * @return media item optional
     */
    @Override
    public Optional<MediaItem> getMediaItem(int position) {
        // Only image rows resolve to a media item; titles, header and footer give an empty result.
        Optional<TimeBucketPositionType> positionTypeOpt =
            mapLayoutPositionToDataPosition(position);
        TimeBucketPositionType type = positionTypeOpt.orElse(null);
        if (type == null || type.getType() != 1) {
            return Optional.empty();
        }
        return mTimeBucketItemsDataLoader.get(type.getPosition());
    }

    /**
     * set isBackground
     *
     * @param isBackground is Background
     */
    public void setIsBackground(boolean isBackground) {
        // Leaving the background replays the binds skipped meanwhile: HomeVision products get a
        // range change over all items, others a full data set change.
        mIsBackground = isBackground;
        GalleryLog.debug(TAG, "set background " + isBackground);
        if (!mIsBackground && mIsOnBindViewPending) {
            GalleryLog.debug(TAG,  "update onbinderviewholder. ");
            if (ProductShape.isHomeVision()) {
                notifyItemRangeChanged(0, getItemCount());
            } else {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * constructor
     *
     * @param builder builder
     */
    protected TimeBucketAdapter(Builder builder) {
        // The builder's activity, recycler view and data loader are dereferenced here and must be
        // non-null; the adapter registers itself as the loader's data listener before the rest of
        // the setup.
        mActivity = builder.activity;
        mRecyclerView = builder.recyclerView;
        mLayoutInflater = LayoutInflater.from(mActivity);
        mTimeBucketItemsDataLoader = builder.dataLoader;
        mTimeBucketItemsDataLoader.setDataListener(this);
        mCurrentMode = builder.viewMode;
        mTimelineSpec = TimelineUtils.getSpecByMode(mActivity, mCurrentMode);
        mProvider = builder.provider;
        mItemScaleAnimation = new ItemScaleAnimation();
        mViewModel = new ViewModelProvider(builder.activity).get(TimelineViewModel.class);
        mLeftBlankViewModel = new ViewModelProvider(builder.activity)
            .get(LeftBlankViewModel.class);
        mPhotoBrowserViewModel = new ViewModelProvider(builder.activity)
            .get(PhotoBrowserViewModel.class);
        DefaultItemAnimator animator = new DefaultItemAnimator();
        animator.setSupportsChangeAnimations(false);
        // Item animations are turned off on the view, so inserts, removals and changes appear
        // without animation.
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.setItemViewCacheSize(ConstantUtils.MAX_RECYCLE_SLOT_VIEW);
        mTimeBucketTitleCache = builder.timeBucketTitleCache;
        mAdapterHelper = new AdapterHelper();
        // Handler on the activity's main looper; HandleCallback applies size changes and view
        // refreshes there.
        mHandler = new Handler(mActivity.getMainLooper(), new HandleCallback());
        GalleryLog.debug(TAG, "create ThreadPool mGroupAddressExecutor");
        // Fixed pool of EXECUTOR_THREAD_LIMIT background-priority threads running
        // GroupAddressRunnable lookups; clear shuts it down.
        mGroupAddressExecutor = Executors.newFixedThreadPool(EXECUTOR_THREAD_LIMIT,
            new PriorityThreadFactory("Group-Address-Executor-", Process.THREAD_PRIORITY_BACKGROUND));
        // Bulk that reloadImageJob uses to queue thumbnail jobs.
        mJobBulk = PhotoShareUtils.getBulk(1);
        mLcdJobBulk = PhotoShareUtils.getBulk(2);
        GalleryCloudUtils.addScrollListener(mRecyclerView);
        mTimeAxisLabel = builder.timeAxisLabels;
        mContentListener = builder.listener;
        mSelectionManager = builder.selectionManager;
        mItemSizeHelper = builder.itemSizeHelper;
        // The handler thread starts here, so each adapter owns a running thread until clear or
        // removeContact quits it.
        mHandlerThread = new HandlerThread("timeline adapter handler thread");
        mHandlerThread.start();
        mThreadHandler = new Handler(mHandlerThread.getLooper(), new ThreadHandlerCallback());
    }

    /**
     * set layout helper by mode
     *
     * @param layoutHelper layout helper
     */
    public void setLayoutHelper(IrregularLayoutHelper layoutHelper) {
        mLayoutHelper = layoutHelper;
    }

    /**
     * get layout helper by mode
     *
     * @return layout helper
     */
    public IrregularLayoutHelper getLayoutHelper() {
        return mLayoutHelper;
    }

    /**
     * set the state of support selection
     *
     * @param state true means selection is valid
     */
    public void setAllowedInSelectionState(boolean state) {
        mAllowedInSelectionState = state;
    }

    /**
     * is irregular item Layout
     *
     * @return true
     */
    @Override
    public boolean isSupportIrregularMode() {
        return true;
    }

    /**
     * if is normal mode
     *
     * @param isNormalMode true for normal mode
     */
    public void setNormalMode(boolean isNormalMode) {
        mIsNormalMode = isNormalMode;
    }

    /**
     * set true for distributed data source
     *
     * @param isDistributedData distributed data source or not
     */
    public void setDataSource(boolean isDistributedData) {
        mIsDistributedData = isDistributedData;
    }

    /**
     * shutdownNow interrupts queued and running address lookups; bindAddressData checks isShutdown
     * afterwards and submits no more.
     */
    public void clear() {
        GalleryLog.debug(TAG, "mGroupAddressExecutor shutdown");
        mGroupAddressExecutor.shutdownNow();
        mHandlerThread.quit();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types are 2 header, 3 footer, 1 image and 0 title; any other type yields a null
        // holder.
        TraceControllerUtils.beginSection("onCreateViewHolder " + viewType);
        if (mLayoutInflater == null) {
            mLayoutInflater = LayoutInflater.from(parent.getContext());
        }
        RecyclerView.ViewHolder holder;
        if (viewType == 2) {
            // header
            if (mIsNormalMode) {
                holder = new FlexibilitySizeViewHolder(mLayoutInflater, parent);
            } else {
                mTimeBucketHeadView = mLayoutInflater.inflate(R.layout.time_bucket_header_view, parent, false);
                // When search is disabled or unsupported, the search stub is collapsed to zero
                // height rather than removed.
                boolean isSearchSupported = SystemPropertiesManager.getInstance().isSearchEnable()
                    && SearchFeatureWrapper.getInstanceInAppProcess(mActivity.getApplicationContext())
                        .isSupported();
                if (!isSearchSupported) {
                    View searchView = mTimeBucketHeadView.findViewById(R.id.viewstubForSearchView);
                    ViewGroup.LayoutParams params = searchView.getLayoutParams();
                    params.height = 0;
                    searchView.setLayoutParams(params);
                }
                // At the font-scale limit the stub takes the large-font action bar height, which
                // overrides the zero height set above.
                if (FontScaleUtils.isScaleHitLimit(mActivity)) {
                    UIUtils.setViewHeight(mTimeBucketHeadView.findViewById(R.id.viewstubForSearchView),
                        mActivity.getResources().getDimensionPixelSize(R.dimen.action_bar_height_bigfont));
                }
                mHeaderViewHolder = new HeaderViewHolder(mTimeBucketHeadView, mActivity, mCurrentMode);
                if (mIsShouldShowStatuAndActionbar) {
                    updateHeadView();
                }
                holder = mHeaderViewHolder;
            }
        } else if (viewType == 3) {
            // footer
            FlexibilitySizeViewHolder footerHolder = new FlexibilitySizeViewHolder(mLayoutInflater, parent);
            holder = footerHolder;
            // The footer holder is kept so that removeContact can detach it from the bottom blank
            // observer.
            mFooterViewHolder = footerHolder;
        } else if (viewType == 1) {
            // image
            holder = createViewHolder(parent);
        } else if (viewType == 0) {
            // title
            TraceControllerUtils.beginSection("onCreateViewHolder_TITLE");
            holder = createTitleViewHolder(parent);
            TraceControllerUtils.endSection();
        } else {
            holder = null;
        }
        TraceControllerUtils.endSection();
        return holder;
    }

    /**
     * Unless font scaling has hit its limit, the title layout gets the height TimeBucketTitle
     * reports, the same height getRange and the scale offsets use; the adapter receives the
     * title's selection clicks.
     */
    RecyclerView.ViewHolder createTitleViewHolder(ViewGroup parent) {
        View view = mLayoutInflater.inflate(GalleryUtils.getTitleLayoutId(), parent, false);
        if (!FontScaleUtils.isScaleHitLimit(mActivity.getApplicationContext())) {
            fixTitleLayoutHeight(view,
                TimeBucketTitle.getInstance().getTitleHeight(view, GalleryUtils.getTitleLayoutId()));
        }
        TimeBucketTitleViewHolder holder = new TimeBucketTitleViewHolder(mActivity.getApplicationContext(), view);
        holder.setSelectionImageClickListener(this);
        return holder;
    }

    /**
     * Only image rows are handled here; the loader window follows the bound item during cold
     * start, during a scale or while the layout can scroll, and then the group's data is checked.
     */
    protected void bindItemViewHolder(ViewHolder holder, int position, TimeBucketPositionType positionType) {
        if (positionType == null || positionType.getType() != 1) {
            return;
        }
        if (mIsCoolStart || mIsInScale || canScrollVertically()) {
            updateSlidingWindow(positionType.getPosition());
        }
        validateGroupData(positionType);
    }

    private void validateGroupData(TimeBucketPositionType positionType) {
        if (positionType == null || !Utils.isInRange(mGroupDataList, positionType.getGroup())) {
            return;
        }
        AbsGroupData groupData = mGroupDataList.get(positionType.getGroup());
        if (groupData != null && groupData.getStartDateTaken() > 0L && groupData.getEndDateTaken() > 0L
            && !isGroupDataValid(positionType, groupData)) {
            // invalidate group data on the worker thread
            mThreadHandler.removeMessages(MSG_SIZE_CHANGED);
            mThreadHandler.sendEmptyMessage(MSG_SIZE_CHANGED);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The first skipped bind sets the pending flag, and the next bind in the foreground clears
        // it.
        if (mIsBackground) {
            GalleryLog.debug(TAG, "ignore onbindviewholder for background");
            mIsOnBindViewPending = true;
            return;
        }
        mIsOnBindViewPending = false;
        TraceControllerUtils.beginSection("onBindViewHolder  position " + position);
        TimeBucketPositionType positionType = mapLayoutPositionToDataPosition(position).orElse(null);
        if (positionType == null) {
            GalleryLog.debug(TAG, "invalid position type convert.");
            return;
        }
        // View properties are reset on rebind, except during a scale or at the pressed position,
        // whose scale animation must survive.
        if (!mIsInScale && position != mCurrentPosition) {
            TimeBucketLayoutHelper.resetViewProperties(holder.itemView);
        }
        if (holder instanceof ViewHolder) {
            bindItemViewHolder((ViewHolder) holder, position, positionType);
        } else if (holder instanceof TimeBucketTitleViewHolder) {
            bindTitleViewHolder((TimeBucketTitleViewHolder) holder, positionType, position);
        } else if (holder instanceof FlexibilitySizeViewHolder) {
            // Footers and other flexible rows observe the bottom blank height, with the activity
            // as lifecycle owner, and then get their height for this position.
            addBottomObserve(holder);
            ((FlexibilitySizeViewHolder) holder).setSize(calFlexibilitySizeViewHolderHeight(position));
        }
        TraceControllerUtils.endSection();
    }

    private void addBottomObserve(RecyclerView.ViewHolder holder) {
        if (!(holder instanceof FlexibilitySizeViewHolder)) {
            return;
        }
        mLeftBlankViewModel.getBottomLive().observe(mActivity, (FlexibilitySizeViewHolder) holder);
    }

    /**
     * A group index outside the list clears the title; otherwise the select state, localized time
     * and address are bound in that order and the bind time is logged.
     */
    void bindTitleViewHolder(TimeBucketTitleViewHolder holder, TimeBucketPositionType positionType,
                             int adapterPosition) {
        long startTime = System.currentTimeMillis();
        if (positionType == null || !Utils.isInRange(mGroupDataList, positionType.getGroup())) {
            holder.clearTitle();
            return;
        }
        setGroupSelectionState(positionType, holder);
        TraceControllerUtils.beginSection("TimeBucketAdapter bindTimeData");
        AbsGroupData groupData = mGroupDataList.get(positionType.getGroup());
        holder.bindTimeData(TimelineUtils.getLocalizedGroupTime(mActivity, groupData, mCurrentMode));
        TraceControllerUtils.endSection();
        bindAddressData(holder, positionType.getGroup(), adapterPosition);
        GalleryLog.debug(TAG, "adapterPosition: " + adapterPosition + ", time: "
            + (System.currentTimeMillis() - startTime));
    }

    void bindAddressData(TimeBucketTitleViewHolder holder, int groupIndex, int adapterPosition) {
        if (!Utils.isInRange(mGroupDataList, groupIndex)) {
            return;
        }
        AbsGroupData groupData = mGroupDataList.get(groupIndex);
        // timeTitle joins the start and end taken times with a dash, for example "1000-2000", and
        // travels with the click listener.
        String timeTitle = groupData.getStartDateTaken() + "-" + groupData.getEndDateTaken();
        int dateKey = TimelineUtils.getDateKey(groupData, mCurrentMode);
        TraceControllerUtils.beginSection("mTimeBucketTitleCache");
        // A cached address is shown at once, and a background lookup refreshes it when the cache
        // marks it invalid; without a cache entry nothing is shown until the lookup posts its
        // result.
        if (mTimeBucketTitleCache.contains(dateKey)) {
            String address = mTimeBucketTitleCache.getAddress(dateKey);
            RectF mapRect = mTimeBucketTitleCache.getMapRect(dateKey);
            holder.bindAddressData(address);
            setTitleClickListener(holder, address, mapRect, timeTitle);
            // cached address is outdated, reload it in background
            if (!mTimeBucketTitleCache.isValid(dateKey) && !mGroupAddressExecutor.isShutdown()) {
                mGroupAddressExecutor.submit(new GroupAddressRunnable(holder, groupIndex, timeTitle,
                    adapterPosition));
            }
        } else if (!mGroupAddressExecutor.isShutdown()) {
            mGroupAddressExecutor.submit(new GroupAddressRunnable(holder, groupIndex, timeTitle,
                adapterPosition));
        }
        TraceControllerUtils.endSection();
    }

    /**
     * Hands the time range and map rectangle to the holder's click handler.
     */
    void setTitleClickListener(TimeBucketTitleViewHolder holder, String address, RectF mapRect,
                               String timeTitle) {
        holder.setTitleClickListener(mActivity, timeTitle, mapRect);
    }

    @Override
    public void onScrolling() {
        // The flag set here makes canLongPress reject presses until onScrollEnd clears it.
        mIsScrollOrFling = true;
    }

    public void setOnSelectStateListener(OnSelectStateListener listener) {
        mOnSelectStateListener = listener;
    }

    public void setTimeBucketOnItemClickListener(OnTimeBucketOnItemClickListener listener) {
        mOnTimeBucketOnItemClickListener = listener;
    }

    /**
     * The header height is the action bar plus the status bar while those bars are shown, and 0
     * otherwise.
     */
    @Override
    public int getHeaderHeight() {
        if (mIsShouldShowStatuAndActionbar) {
            return LayoutHelper.getActionBarHeight() + LayoutHelper.getStatusBarHeight();
        }
        return 0;
    }

    @Override
    public List<AbsGroupData> getGroupDatas() {
        return mGroupDataList;
    }

    /**
     * on down
     *
     * @param pos layout pos
     */
    @Override
    public void onDown(int pos) {
        // Per-gesture flags are reset first, so they are cleared even when the early return below
        // skips the press animation.
        mIsMultiPointer = false;
        mIsMultiPointerHappened = false;
        mHasPendingScaleEnd = false;
        mIsFalseEndTriggered = false;
        mStartPosition = pos;
        // No press animation runs in selection mode or while the list is still moving.
        if (mSelectionManager.inSelectionMode() || mRecyclerView.getScrollState()
            != RecyclerView.SCROLL_STATE_IDLE) {
            // if scrolling, do not do scale animation;
            return;
        }

        mIsOnLongPressed = false;
        mCurrentPosition = mStartPosition;
        RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(
            mStartPosition);
        // The press scale animation runs only for image holders in DAY mode.
        if (holder instanceof CommonViewHolderBase && mCurrentMode == TimeBucketPageViewMode.DAY) {
            mItemScaleAnimation.onDownAnimation(holder.itemView);
        }
    }

    /**
     * on scroll
     *
     * @param finishSelect is finish select or not
     */
    @Override
    public void onScroll(boolean finishSelect) {
        // Only the first scroll of a gesture decides: finishSelect goes to the listener, disables
        // vertical scrolling and enables drag selection together, and the check flag is then set
        // so later scrolls skip this block.
        if (!mSelectionManager.inSelectionMode()) {
            return;
        }
        if (!mAdapterHelper.hasCheckSelectState()) {
            mOnSelectStateListener.onScrollSelect(finishSelect, mCurrentMode);
            disableScrollVertical(finishSelect);
            mAdapterHelper.setCanbeSelect(finishSelect);
            mAdapterHelper.setCheckSelectState(true);
        }
    }

    @Override
    public void onFling() {
        // press to fling to stop scale
        cancelScaleAnimation();
    }

    /**
     * Both ends must lie in [0, mSize), with selection supported, active and allowed by the
     * helper.
     */
    private boolean canMove(int layoutPos) {
        if (!isSupportSelect()) {
            return false;
        }
        if (layoutPos < 0 || layoutPos >= mSize) {
            return false;
        }
        if (!mSelectionManager.inSelectionMode()) {
            return false;
        }
        return mAdapterHelper.isCanbeSelect();
    }

    /**
     * Positions are visited inclusively in the given direction, so start 10 and end 7 visit 10, 9,
     * 8 and 7.
     */
    private HashMap<Integer, TimeBucketPositionType> getNeedUpdatePositionMap(
        int startPos, int endPos, AdapterHelper.UpdateStyle updateStyle) {
        HashMap<Integer, TimeBucketPositionType> needUpdateMap = new HashMap<>(16);
        if (startPos <= endPos) {
            for (int pos = startPos; pos <= endPos; pos++) {
                setNeedUpdateMap(needUpdateMap, pos, updateStyle);
            }
        } else {
            for (int pos = startPos; pos >= endPos; pos--) {
                setNeedUpdateMap(needUpdateMap, pos, updateStyle);
            }
        }
        return needUpdateMap;
    }

    /**
     * Titles, unmapped positions and items the loader has not loaded are skipped; the helper
     * decides from the current select state and the style whether the position needs an update.
     */
    private void setNeedUpdateMap(HashMap<Integer, TimeBucketPositionType> needUpdateMap,
                                  int pos, AdapterHelper.UpdateStyle updateStyle) {
        Optional<TimeBucketPositionType> typeOpt =
            mapLayoutPositionToDataPosition(pos);
        TimeBucketPositionType positionType = typeOpt.orElse(null);
        if (positionType == null) {
            return;
        }
        if (positionType.getType() != 1) {
            return;
        }
        ItemCoordinate coord =
            new ItemCoordinate(positionType.getGroup(), positionType.getSubIndex());
        MediaItem item =
            mTimeBucketItemsDataLoader.get(positionType.getPosition()).orElse(null);
        if (item == null) {
            return;
        }
        boolean itemSelectState = mSelectionManager.isItemSelected(coord, item.getPath());
        if (mAdapterHelper.needUpdateSelectionManager(pos, itemSelectState, updateStyle)) {
            needUpdateMap.put(pos, positionType);
        }
    }

    /**
     * Both drag ends must pass canMove; the listener hears about each changed item before visible
     * views are refreshed.
     */
    @Override
    public void onMove(int layoutStartPos, int layoutEndPos) {
        if (!canMove(layoutStartPos) || !canMove(layoutEndPos)) {
            return;
        }
        HashMap<Integer, TimeBucketPositionType> needUpdateMap =
            getNeedUpdatePositionMap(
                layoutStartPos, layoutEndPos, AdapterHelper.UpdateStyle.FIRST_REVERSE);
        TraceControllerUtils.beginSection("onMove onMoveSelect");
        for (Map.Entry<Integer, TimeBucketPositionType> entry : needUpdateMap.entrySet()) {
            if (mOnTimeBucketOnItemClickListener != null) {
                mOnTimeBucketOnItemClickListener.onMoveSelect(entry.getValue());
            }
        }
        TraceControllerUtils.endSection();
        TraceControllerUtils.beginSection("onMove changeTargetItemSelectStatus");
        changeTargetItemSelectStatus(needUpdateMap);
        TraceControllerUtils.endSection();
    }

    /**
     * Only attached children are refreshed: those in the map and every title row (type 0 in the
     * positioning helper), so group titles follow item changes. A child whose position has no
     * mapping ends the whole pass.
     */
    private void changeTargetItemSelectStatus(HashMap<Integer, TimeBucketPositionType> needUpdateMap) {
        Optional<TimeBucketPositionType> positionTypeOpt;
        int firstPos = 0;
        int lastPos = mRecyclerView.getChildCount();
        for (int i = firstPos; i < lastPos; i++) {
            View view = mRecyclerView.getChildAt(i);
            int childPos = mRecyclerView.getChildAdapterPosition(view);
            if (childPos < 0 || !(needUpdateMap.containsKey(childPos)
                || getPositionHelper().getPositionType(childPos) == 0)) {
                continue;
            }
            if (needUpdateMap.containsKey(childPos)) {
                positionTypeOpt =
                    Optional.ofNullable(needUpdateMap.get(childPos));
            } else {
                positionTypeOpt =
                    mapLayoutPositionToDataPosition(childPos);
            }
            TimeBucketPositionType positionType = positionTypeOpt.orElse(null);
            if (positionType == null) {
                return;
            }
            ItemCoordinate coord =
                new ItemCoordinate(positionType.getGroup(), positionType.getSubIndex());
            RecyclerView.ViewHolder viewHolder = mRecyclerView.getChildViewHolder(view);
            if (viewHolder instanceof TimeBucketViewHolder) {
                enterSelectionMode(mTimeBucketItemsDataLoader.get(positionType.getPosition())
                        .orElse(null), (TimeBucketViewHolder) viewHolder, coord);
            } else if (viewHolder instanceof TimeBucketTitleViewHolder) {
                // Titles show NONE outside selection, SELECTED when their group is in select-all
                // mode, and NOT_SELECTED otherwise.
                Selectable.SelectState selectState = !mSelectionManager.inSelectionMode()
                    ? Selectable.SelectState.NONE
                    : mSelectionManager.inSelectAllGroupMode(positionType.getGroup())
                        ? Selectable.SelectState.SELECTED : Selectable.SelectState.NOT_SELECTED;
                ((TimeBucketTitleViewHolder) viewHolder).setSelectionMode(selectState);
            } else {
                GalleryLog.doNothing();
            }
        }
    }

    @Override
    public void onUp(int position, Pair<Float, Float> point) {
        // Auto-scroll stops and the drag state resets before the checks, so both happen even after
        // a long press or during selection.
        stopAutoScroll();
        mAdapterHelper.clearNeedUpdateItemSet();
        backToInitialState();
        if (mIsOnLongPressed || mSelectionManager.inSelectionMode()) {
            return;
        }
        // The release animation is skipped after a long press or in selection mode; otherwise it
        // runs on the pressed DAY-mode image.
        RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(mCurrentPosition);
        if (holder instanceof CommonViewHolderBase && mCurrentMode == TimeBucketPageViewMode.DAY) {
            mItemScaleAnimation.onUpAnimation(holder.itemView);
        }
    }

    @Override
    public void onCancel() {
        backToInitialState();
    }

    /**
     * Shared reset for up and cancel: vertical scrolling is re-enabled unless a scale keeps it
     * off, and a scale end that was waiting for a second pointer that never lifted is forced here.
     */
    private void backToInitialState() {
        mPendingScaleEndFactor = onMultiPointer(mPendingScaleEndFactor);
        disableScrollVertical(false);
        mAdapterHelper.backToInitialState();
        // mOnSelectStateListener is called without a null check, so it must be set before touch
        // events arrive.
        mOnSelectStateListener.onUp(mCurrentMode);
        if (mHasPendingScaleEnd) {
            GalleryLog.debug(TAG, "has pending scale end, but did not trigger in onMultiPointerUp");
            onScaleEnd(mPendingScaleEndFactor, true);
        }
        mHasPendingScaleEnd = false;
    }

    @Override
    public void disableScrollVertical(boolean isDisable) {
        // HomeVision products never change vertical scrolling here.
        if (ProductShape.isHomeVision()) {
            return;
        }
        // mIsNeedDisableScrollIfScale overrides a request to re-enable scrolling.
        layoutManagerDisableScrollVertical(mIsNeedDisableScrollIfScale || isDisable);
    }

    public void setDisableScrollIfScale(boolean isNeedDisableScrollIfScale) {
        mIsNeedDisableScrollIfScale = isNeedDisableScrollIfScale;
    }

    /**
     * Rejects unsupported selection, positions outside [0, mSize), a moving list, unmapped
     * positions and titles; every other row type passes.
     */
    private boolean canLongPress(int layoutPos, TimeBucketPositionType positionType) {
        if (!isSupportSelect()) {
            return false;
        }
        if (layoutPos < 0 || layoutPos >= mSize) {
            return false;
        }
        if (mIsScrollOrFling) {
            GalleryLog.debug(TAG, "The recyclerView is fling, ignore it.");
            return false;
        }
        if (positionType == null) {
            GalleryLog.debug(TAG, "onLongPress invalid position type.");
            return false;
        }
        // titles can not be long pressed
        if (positionType.getType() == 0) {
            return false;
        }

        return true;
    }

    /**
     * on long press
     *
     * @param layoutPos layout pos
     */
    @Override
    public void onLongPress(int layoutPos) {
        if (!isSupportSelect()) {
            return;
        }

        // The flag is set before the checks below, so onUp skips the release animation even when
        // the press is then rejected.
        mIsOnLongPressed = true;

        // Outside selection the long-press animation runs on the onDown position, which need not
        // equal layoutPos.
        if (!mSelectionManager.inSelectionMode()) {
            RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(
                mCurrentPosition);
            if (holder instanceof CommonViewHolderBase) {
                mItemScaleAnimation.onLongPressAnimation(
                    holder.itemView, ((CommonViewHolderBase) holder).topFrame);
            }
        }

        GalleryLog.debug(TAG, "hasFocus:" + mRecyclerView.hasFocus());
        Optional<TimeBucketPositionType> positionTypeOpt =
            mapLayoutPositionToDataPosition(layoutPos);
        TimeBucketPositionType positionType = positionTypeOpt.orElse(null);
        if (!canLongPress(layoutPos, positionType)) {
            return;
        }
        int type = positionType.getType();
        ItemCoordinate coord =
            new ItemCoordinate(
                positionType.getGroup(), positionType.getSubIndex());
        //current index in total album
        MediaItem item =
            mTimeBucketItemsDataLoader.get(positionType.getPosition()).orElse(null);
        if (item == null) {
            GalleryLog.debug(TAG, "onLongPress position:" + layoutPos
                + " positionType:" + positionType.getType() + " subPos:"
                + positionType.getSubIndex() + " group:" + positionType.getGroup()
                + " loaderPosition:" + positionType.getPosition());
            return;
        }
        // Only image rows are selected; the refresh map holds just this position, so only its view
        // is updated.
        if (type == 1) {
            onItemViewLongPress(coord, item, positionType, layoutPos);
            HashMap<Integer, TimeBucketPositionType> needUpdateMap =
                new HashMap<>();
            needUpdateMap.put(layoutPos, positionType);
            changeTargetItemSelectStatus(needUpdateMap);

            onItemViewLongPressAccessibility(positionType);
        } else {
            GalleryLog.debug(TAG, "onLongPressPosition invalid one.");
        }
        // The listener hears about every long press that got past the checks above, image row or
        // not.
        mOnSelectStateListener.onLongPressScrollSelect(mCurrentMode);

        // Like the first scroll, the first long press of a gesture disables vertical scrolling and
        // enables drag selection.
        if (!mAdapterHelper.hasCheckSelectState()) {
            disableScrollVertical(true);
            mAdapterHelper.setCheckSelectState(true);
            mAdapterHelper.setCanbeSelect(true);
        }
    }

    /**
     * The helper records the item's state with the FIRST_REVERSE style for later drags. With drag
     * support an already selected item gets no select click, so it stays selected for dragging;
     * without drag support every long press becomes a select click.
     */
    private void onItemViewLongPress(ItemCoordinate coord, MediaItem item,
                                     TimeBucketPositionType positionType, int layoutPos) {
        mAdapterHelper.needUpdateSelectionManager(layoutPos,
            mSelectionManager.isItemSelected(coord, item.getPath()),
            AdapterHelper.UpdateStyle.FIRST_REVERSE);
        boolean needSelect = true;
        if (DragViewManager.isSupportDrag()) {
            needSelect = !mSelectionManager.isItemSelected(coord, item.getPath());
            GalleryLog.debug(TAG, "needSelect:" + needSelect);
        }

        if (needSelect) {
            onSelectItemClick(positionType);
        }
    }

    /**
     * on fast scroll begin
     */
    public void onFastScrollBegin() {
        GalleryLog.info(TAG, "onFastScrollBegin");
        mIsFastScroll = true;
    }

    /**
     * on fast scroll end
     */
    public void onFastScrollEnd() {
        GalleryLog.info(TAG, "onFastScrollEnd");
        if (mHandler != null) {
            // The flag stays true for one second after the fast scroll ends; without mHandler it
            // is not reset here.
            mHandler.postDelayed(() -> mIsFastScroll = false, 1000);
        }
    }

    /**
     * Runs only with touch exploration on: after 500 ms the holder at the item's current layout
     * position is focused, and 100 ms later its selection tip is announced; a missing or non-image
     * holder ends it.
     */
    private void onItemViewLongPressAccessibility(TimeBucketPositionType positionType) {
        if (!AccessibilityUtils.isTouchExplorationEnabled(mActivity)) {
            return;
        }
        final long focusDelay = 500L;
        Optional.ofNullable(mRecyclerView).ifPresent(recyclerView ->
            recyclerView.postDelayed(() -> {
                int adapterPosition = getPositionHelper().getDataLayoutPosition(
                    positionType.getPosition());
                RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForLayoutPosition(
                    adapterPosition);
                if (!(viewHolder instanceof TimeBucketViewHolder)) {
                    return;
                }
                TimeBucketViewHolder timeBucketViewHolder = (TimeBucketViewHolder) viewHolder;
                String accessibilityTipTxt = AccessibilityUtils.formatForAccessibilityTips(
                    mActivity, timeBucketViewHolder.isSelected(),
                    timeBucketViewHolder.getItemView().getContentDescription());
                viewHolder.itemView.sendAccessibilityEvent(
                    AccessibilityEvent.TYPE_VIEW_FOCUSED);
                final long announceDelay = 100L;
                viewHolder.itemView.postDelayed(
                    () -> viewHolder.itemView.announceForAccessibility(accessibilityTipTxt),
                        announceDelay);
            }, focusDelay)
        );
    }

    /**
     * on scroll end
     */
    @Override
    public void onScrollEnd() {
        // Clears the scrolling flag that canLongPress checks, queues thumbnails for the resting
        // position, notifies the content listener and zeroes the delta buffer.
        mIsScrollOrFling = false;
        GalleryLog.info(TAG, "onScrollEnd");
        TraceControllerUtils.beginSection("TimeBucket_reloadImageJob");
        reloadImageJob();
        mContentListener.onScrollEnd(mCurrentMode);
        Arrays.fill(mConsumedY, 0);
        TraceControllerUtils.endSection();
    }

    /**
     * Next write index into mConsumedY, kept between 0 and 4.
     */
    private int mIndexdY = 0;

    /**
     * on onScrolled
     *
     * @param dx onScrollx
     * @param dy onScrolly
     */
    @Override
    public void onScrolled(int dx, int dy) {
        // The index wraps before the write, so five deltas rotate through the buffer and the sixth
        // call writes slot 0 again.
        if (mIndexdY > 4) {
            mIndexdY = 0;
        }
        mConsumedY[mIndexdY++] = dy;
        reloadImageJob();
    }

    /**
     * on scale begin
     *
     * @param x x
     * @param y y
     * @param factor factor
     */
    @Override
    public void onScaleBegin(float x, float y, float factor) {
        // Checks run in this order: browser open, false begin, normal mode, selection mode; only a
        // begin that passes all of them enters the scale state.
        GalleryLog.debug(TAG, "onScaleBegin mode: " + mCurrentMode
            + " center: " + new Pair<Float, Float>(x, y));
        if (mPhotoBrowserViewModel != null && mPhotoBrowserViewModel.isInBrowser()) {
            GalleryLog.debug(TAG, "isInBrowser, do nothing");
            return;
        }

        // A begin that arrives while an end is pending marks the gesture as a false begin and
        // leaves the current scale state as it is.
        if (mHasPendingScaleEnd || mIsFalseEndTriggered) {
            GalleryLog.debug(TAG, "false scale begin triggered");
            mIsFalseEndTriggered = true;
            return;
        }

        if (mIsNormalMode) {
            GalleryLog.debug(TAG, "onScaleBegin NormalMode not support Day/Month switch.");
            return;
        }
        if (mSelectionManager.inSelectionMode()) {
            return;
        }

        GalleryMediaTimegroupAlbum.setSwitchTime();

        scanBegin(x, y, factor);
        mBeginTime = System.currentTimeMillis();
        // Closes the trace section that scanBegin opened.
        TraceControllerUtils.endSection();
    }

    /**
     * Sends the pinch centre as a Float pair under "position" and the factor under "scale" to the
     * view model.
     */
    private void scanBegin(float x, float y, float factor) {
        mIsInScale = true;
        GalleryLog.debug(TAG, "onScaleBegin set inScale true, mode is " + mCurrentMode);
        TraceControllerUtils.beginSection("TimeBucketAdapter.onScaleBegin");
        if (mViewModel != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("position", new Pair<Float, Float>(x, y));
            map.put("scale", factor);
            mViewModel.scaleBegin(map);
        }
    }

    /**
     * on onScale
     *
     * @param factor sacle factor
     */
    @Override
    public void onScale(float factor) {
        // Scale steps are ignored in selection mode and when no accepted begin has set mIsInScale.
        if (mSelectionManager.inSelectionMode() || !mIsInScale) {
            GalleryLog.debug(TAG, "inSelectionMode or not mIsInScale, do nothing");
            return;
        }

        // Once a start scale is set, pinching out in DAY mode (start above 1) or pinching in in
        // YEAR mode (start below 1) is ignored.
        if (isEndScale()) {
            return;
        }

        if (!mIsFalseEndTriggered) {
            factor = controlScale(factor);
        }

        factor = getViewScale(factor);
        if (mViewModel != null) {
            mViewModel.scale(factor);
        }
    }

    private boolean isEndScale() {
        return mScaleBegin != INVALID_SCALE_VALUE && (isDayScaleLarge() || isYearScaleSmall());
    }

    private boolean isDayScaleLarge() {
        return mCurrentMode == TimeBucketPageViewMode.DAY && mScaleBegin > BEGIN_SCALE;
    }

    private boolean isYearScaleSmall() {
        return mCurrentMode == TimeBucketPageViewMode.YEAR && mScaleBegin < BEGIN_SCALE;
    }

    /**
     * on onScaleEnd
     *
     * @param factor factor
     * @param isForce force trigger
     */
    @Override
    public void onScaleEnd(float factor, boolean isForce) {
        // A non-forced call holds the end back and only records the factor; a forced call, from
        // onMultiPointerUp or backToInitialState, sends the last factor to the view model. For
        // example, unforced ends at 0.8 then 0.7 followed by a forced end commit the
        // onMultiPointer-adjusted 0.7.
        if (!mIsInScale) {
            mScaleBegin = INVALID_SCALE_VALUE;
            GalleryLog.debug(TAG, "not mIsInScale, do nothing");
            return;
        }

        GalleryLog.debug(TAG, "onScaleEnd called scaleFactor: " + factor + " currentMode:"
            + mCurrentMode + ", mHasPendingScaleEnd: " + mHasPendingScaleEnd + ", isForce: "
            + isForce + ", mIsFalseEndTriggered: " + mIsFalseEndTriggered);
        // The factor is recorded before any return below, so a deferred end is later forced with
        // the newest value.
        mPendingScaleEndFactor = factor;

        if (!isForce && mHasPendingScaleEnd) {
            GalleryLog.debug(TAG, "has pending scale end, just record scale factor");
            return;
        }

        if (!isForce) {
            mHasPendingScaleEnd = true;
            GalleryLog.debug(TAG, "false scale end, delay to onMultiPointerUp");
            return;
        }

        GalleryLog.debug(TAG, "normal/force scale end");

        if (mIsNormalMode) {
            GalleryLog.debug(TAG, "onScaleEnd NormalMode not support Day/Month switch.");
            return;
        }
        if (mSelectionManager.inSelectionMode()) {
            return;
        }

        TraceControllerUtils.beginSection("TimeBucketAdapter.onScaleEnd");

        if (mViewModel != null) {
            mViewModel.scaleEnd(mPendingScaleEndFactor);
        }
        mScaleBegin = INVALID_SCALE_VALUE;
        TraceControllerUtils.endSection();
    }

    /**
     * Both branches give a value from 0.5 to 1: after a false end the factor is clamped to [1, 2]
     * and halved (1.6 becomes 0.8); otherwise it is clamped to [0.5, 1] (0.3 becomes 0.5).
     */
    protected float convertScale(float scale) {
        if (mIsFalseEndTriggered) {
            return Utils.clamp(scale, BEGIN_SCALE, TWO) * 0.5f;
        } else {
            return Utils.clamp(scale, 0.5f, BEGIN_SCALE);
        }
    }

    /**
     * onMultiPointerDown
     */
    @Override
    public void onMultiPointerDown() {
        GalleryLog.debug(TAG, "onMultiPointerDown");
        // A second pointer disables vertical scrolling so the pinch does not also scroll the list.
        mIsMultiPointer = true;
        disableScrollVertical(true);
    }

    /**
     * onMultiPointerUp
     */
    @Override
    public void onMultiPointerUp() {
        // The pending factor is adjusted first and a deferred end is forced with it; then the
        // pending and false-end flags clear, and mIsMultiPointerHappened stays true until the next
        // onDown.
        mPendingScaleEndFactor = onMultiPointer(mPendingScaleEndFactor);
        GalleryLog.debug(TAG, "onMultiPointerUp");
        disableScrollVertical(false);
        if (mHasPendingScaleEnd) {
            onScaleEnd(mPendingScaleEndFactor, true);
        }
        mHasPendingScaleEnd = false;
        mIsFalseEndTriggered = false;
        mIsMultiPointer = false;
        mIsMultiPointerHappened = true;
    }

    /**
     * on mRecyclerView select item click
     *
     * @param positionType is in selection select state or not
     */
    @Override
    public void onSelectItemClick(TimeBucketPositionType positionType) {
        if (!isSupportSelect()) {
            return;
        }
        // Types that fail the check against the group count and mSize are dropped before the
        // listener sees them.
        if (!PositioningHelper.isPositionTypeValid(positionType, mGroupDataList.size(), mSize)) {
            return;
        }
        if (mOnTimeBucketOnItemClickListener != null) {
            mOnTimeBucketOnItemClickListener.onSingleSelect(positionType);
        }
    }

    /**
     * on mRecyclerView select title click
     *
     * @param positionType is in selection select state or not
     */
    @Override
    public void onSelectTitleClick(TimeBucketPositionType positionType) {
        if (!isSupportSelect()) {
            return;
        }
        if (!PositioningHelper.isPositionTypeValid(positionType, mGroupDataList.size(), mSize)) {
            return;
        }
        if (mOnTimeBucketOnItemClickListener != null) {
            mOnTimeBucketOnItemClickListener.onGroupSelect(positionType);
        }
        // Visible rows of the group, from its title to min(title + count, last visible), take the
        // group state directly, and the loop stops at the first non-selectable holder. Rows past
        // the last visible one get a range change that starts after it, with mSize as the count.
        // Title 10, count 30 and last visible 25 update rows 10 to 25 now and notify from 26.
        int startPosition = getPositionHelper().getGroupTitleIndex(positionType.getGroup());
        int positionLimit = getGroupDataList().get(positionType.getGroup()).getCount() + startPosition;
        int lastVisibleItemPosition = findLastVisibleItemPosition();
        int endPosition = Math.min(positionLimit, lastVisibleItemPosition);
        Selectable.SelectState selectState =
            mSelectionManager.inSelectAllGroupMode(positionType.getGroup())
                ? Selectable.SelectState.SELECTED : Selectable.SelectState.NOT_SELECTED;
        for (int position = startPosition; position <= endPosition; position++) {
            RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForLayoutPosition(position);
            if (viewHolder instanceof Selectable) {
                ((Selectable) viewHolder).setSelectionMode(selectState);
            } else {
                break;
            }
        }
        if (positionLimit > lastVisibleItemPosition) {
            notifyItemRangeChanged(lastVisibleItemPosition + 1, mSize);
        }
    }

    /**
     * clear mCoolStartState
     */
    public void clearCoolStartState() {
        mIsCoolStart = false;
    }

    /**
     * refresh the adapter if needed.
     *
     * @param needNotify whether call notifyDataSetChanged.
     */
    public void updateDisplaySpanCount(boolean needNotify) {
        if (!needNotify) {
            return;
        }
        // The refresh happens only while mIsNeedFresh allows it.
        notifyDataSetChangedIfNeed();
    }

    /**
     * you must call this method when onConfigurationChanged.
     *
     * @param refreshPreImage whether need refresh preImage
     */
    public void onConfigurationChanged(boolean refreshPreImage) {
        // Large foldables first run onScrollEnd to reload thumbnails; then the header, span count,
        // positioning helper and layout helper are refreshed before the data set change and the
        // range reset.
        if (ProductShape.isLargeFoldableProduct()) {
            onScrollEnd();
        }
        refreshStatusAndActionbar(mIsShouldShowStatuAndActionbar);
        updateDisplaySpanCount(true);
        getPositionHelper().configurationChanged(mCurrentMode);
        if (mLayoutHelper != null) {
            mLayoutHelper.configurationChanged();
        }
        notifyDataSetChangedIfNeed();
        mIsRangeUpdated = false;
        // Without a preImage refresh, mPreImageCount becomes slots times rows of the mode's spec,
        // so 4 slots and 6 rows give 24.
        if (!refreshPreImage) {
            TimelineSpec spec = TimelineUtils.getSpecByMode(mActivity, mCurrentMode);
            mPreImageCount = spec.getSlotCount(mActivity) * spec.getRowCount();
        }
    }

    /**
     * onContentChanged
     *
     * @param index index
     */
    @Override
    public void onContentChanged(int index) {
        // Changes are dropped while a delete animation runs; otherwise the data index is mapped to
        // its layout position before the notify.
        if (mOnRunDeleteAnimations != null && mOnRunDeleteAnimations.isActing()) {
            return;
        }
        int layoutPosition = getPositionHelper().getDataLayoutPosition(index);
        if (SystemPropertiesManager.getInstance().isSupportTimeBucketLog()) {
            GalleryLog.debug(TAG, "onContentChanged:  " + index + ", layout: " + layoutPosition);
        }
        notifyItemChanged(layoutPosition);
    }

    /**
     * process size changed
     *
     * @param groupDataList groupDataList
     */
    protected void processSizeChanged(List<AbsGroupData> groupDataList) {
        mGroupDataList = groupDataList;
        // update range when mGroupDataList changed
        mIsRangeUpdated = false;
        TraceControllerUtils.beginSection("onSizeChanged");
        // The title cache is reset and the sizes restart at FIRST_IMG_POSITION even when the list
        // is null, which leaves two rows and no items.
        mTimeBucketTitleCache.reset();
        mSize = FIRST_IMG_POSITION;
        mItemSize = 0;
        if (mGroupDataList == null) {
            GalleryLog.error(TAG, "groupDatas is null");
            return;
        }

        // Each non-null group adds its items plus one title row: groups of 3 and 5 give mItemSize
        // 8 and mSize 2 + 4 + 6 = 12.
        for (AbsGroupData groupData : mGroupDataList) {
            if (groupData == null) {
                continue;
            }
            int subCount = groupData.getCount();
            mItemSize += subCount;
            mSize += subCount + NEAR_STEP;
        }
        GalleryLog.debug(TAG, "onSizeChanged, itemSize" + mItemSize + " mSize:" + mSize);

        getPositionHelper().onGroupSizeChanged(mSize, mItemSize, mGroupDataList, mCurrentMode);
        TraceControllerUtils.endSection();
        // The drop since the last call (12 to 9 gives 3) is offered to the delete animation; when
        // the animation accepts, the full refresh is skipped.
        if (mOnRunDeleteAnimations != null
            && mOnRunDeleteAnimations.canRunDeleteAnimations(deLastRecordSize - mSize)) {
            GalleryLog.debug(TAG, " run delete animatation");
        } else {
            notifyDataSetChangedIfNeed();
        }
        deLastRecordSize = mSize;

        // The content listener hears about every non-null list processed here, whether or not the
        // view was refreshed.
        mContentListener.onGroupSizeChanged(mGroupDataList, mCurrentMode);
    }

    /**
     * on size changed
     *
     * @param baseSize base size
     * @param groupDataList groupDataList
     * @param type type
     */
    @Override
    public void onSizeChanged(int baseSize,
                              ArrayList<AbsGroupData> groupDataList,
                              TimeBucketPageViewMode type) {
        // During a scale the new list is not used; scaleEnd reloads the loader's groups instead.
        if (mIsInScale) {
            // delay updating view in scale mode
            GalleryLog.debug(TAG, "onSizeChanged mIsInScale:" + mIsInScale);
            mDataChangedInScale = true;
            return;
        }

        // A null list or handler drops the update; otherwise processSizeChanged runs on the main
        // looper through HandleCallback.
        if (groupDataList != null && mHandler != null) {
            GalleryLog.debug(TAG, "size:" + baseSize
                     + " onSizeChanged groupSize:" + groupDataList.size());
            Message msg = Message.obtain(null, MSG_SIZE_CHANGED, 0, 0, groupDataList);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * updateRecycleViewInMainThread when data changed and last image changed to live photo.
     */
    public void updateRecycleViewInMainThread() {
        if (mHandler != null) {
            Message msg = Message.obtain(null, MSG_UPDATE_RECYCLERVIEW, 0, 0, null);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * return the related index in the same range of spancounts
     *
     * @param position position
     * @return span index
     */
    public int getSpanIndex(int position) {
        return getPositionHelper().getSpanIndex(position);
    }

    /**
     * on visible range load finished
     */
    @Override
    public void onVisibleRangeLoadFinished() {
        if (SystemPropertiesManager.getInstance().isSupportTimeBucketLog()) {
            GalleryLog.debug(TAG, "TimeBucketAdapter onVisibleRangeLoadFinished");
        }
        // A finished visible-range load queues thumbnail jobs for the current position.
        reloadImageJob();
    }

    /**
     * on data content range changed
     *
     * @param start start
     * @param end end
     */
    @Override
    public void onDataContentRangeChanged(int start, int end) {
        GalleryLog.info(TAG, "TimeBucketAdapter onDataContentRangeChanged :" + start + "-" + end);
    }

    abstract int findFirstVisibleItemPosition();

    abstract int findLastVisibleItemPosition();

    abstract Optional<View> findViewByPosition(int position);

    /**
     * find first visible slot position
     *
     * @return position
     */
    public int findFirstVisibleSlotPosition() {
        // Position 0 (the header) maps straight to the first image position, 2; otherwise titles
        // and other non-image rows are skipped forward, and an unmapped position ends the walk
        // where it is.
        int position = findFirstVisibleItemPosition();
        if (position == 0) {
            return FIRST_IMG_POSITION;
        }
        Optional<TimeBucketPositionType> positionTypeOpt =
            mapLayoutPositionToDataPosition(position);
        TimeBucketPositionType positionType = positionTypeOpt.orElse(null);
        while (positionType != null && positionType.getType()
            != 1 && position < getItemCount()) {
            position++;
            positionTypeOpt = mapLayoutPositionToDataPosition(position);
            positionType = positionTypeOpt.orElse(null);
        }
        return position;
    }

    /**
     * find last visible slot position
     *
     * @return position
     */
    public int findLastVisibleSlotPosition() {
        // When the footer is the last visible row, the row before it is returned; otherwise
        // non-image rows are skipped backward, stopping at an unmapped position.
        int position = findLastVisibleItemPosition();
        if (position == getItemCount() - 1) {
            return position - 1;
        }
        Optional<TimeBucketPositionType> positionTypeOpt =
            mapLayoutPositionToDataPosition(position);
        TimeBucketPositionType positionType = positionTypeOpt.orElse(null);
        while (positionType != null && positionType.getType()
            != 1 && position >= 0) {
            position--;
            positionTypeOpt = mapLayoutPositionToDataPosition(position);
            positionType = positionTypeOpt.orElse(null);
        }
        return position;
    }

    /**
     * position type from relative pos
     * relative pos means visible item pos, first visible item view pos is 1,not 0, so we can get
     * first item use getPositionTypeFromRelativePos(1)
     *
     * @param relativePos relativePos
     * @return position type optional
     */
    public Optional<TimeBucketPositionType> getPositionTypeFromRelativePos(int relativePos) {
        // Counts image rows from the edges of the visible range: relativePos 2 returns the second
        // visible image, -1 the last one, and 0 returns empty; a result outside the visible slot
        // range is also empty.
        int firstVisibleIndex = findFirstVisibleSlotPosition();
        int lastVisibleIndex = findLastVisibleSlotPosition();
        TimeBucketPositionType result = null;
        if (relativePos > 0) {
            int index = firstVisibleIndex;
            while (relativePos > 0 && index < getItemCount()) {
                result = mapLayoutPositionToDataPosition(index).orElse(null);
                if (result != null && result.getType() == 1) {
                    relativePos--;
                    firstVisibleIndex = index;
                }
                index++;
            }
            if (relativePos > 0 || firstVisibleIndex > lastVisibleIndex) {
                return Optional.empty();
            }
            return Optional.ofNullable(result);
        }

        int index = lastVisibleIndex;
        while (relativePos < 0 && index >= 0) {
            result = mapLayoutPositionToDataPosition(index).orElse(null);
            if (result != null && result.getType() == 1) {
                relativePos++;
                lastVisibleIndex = index;
            }
            index--;
        }
        if (relativePos < 0 || lastVisibleIndex < firstVisibleIndex) {
            return Optional.empty();
        }
        return Optional.ofNullable(result);
    }

    /**
     * get msgHeight, like currentHeaderHeight.
     *
     * @return msgHeight
     */
    public int getMsgHeight() {
        // The header's visible height, or 0 while no header holder has been created.
        if (mHeaderViewHolder == null) {
            return 0;
        }
        return mHeaderViewHolder.getVisibleViewHeight();
    }

    /**
     * get the total scroll range
     *
     * @return mRange
     */
    public int getRange() {
        // Returns 0 for an empty or unmeasured list; otherwise the cached total of all group
        // heights plus the bottom blank, recomputed after the title height changes or while the
        // item height is zero.
        TraceControllerUtils.beginSection("getRange");
        if (getItemCount() == 0 || mGroupDataList == null
            || mGroupDataList.isEmpty() || mRecyclerView.getWidth() == 0) {
            TraceControllerUtils.endSection();
            return 0;
        }
        if (mTitleHeight != TimeBucketTitle.getInstance()
            .getTitleHeight(GalleryUtils.getTitleLayoutId())
            || getViewItemHeight() == 0) {
            mIsRangeUpdated = false;
        }
        if (!mIsRangeUpdated) {
            SparseIntArray groupHeights = TimelineUtils.calculateGroupHeights(
                mActivity, mGroupDataList, mTimelineSpec, new TimeBucketContentDelegate(this));
            int range = mLeftBlankViewModel != null ? mLeftBlankViewModel.getBottom() : 0;
            int size = mGroupDataList.size();
            for (int i = 0; i < size; i++) {
                range += groupHeights.get(i, 0);
            }
            mRange = range;
            mTitleHeight =
                TimeBucketTitle.getInstance().getTitleHeight(GalleryUtils.getTitleLayoutId());
            mIsRangeUpdated = true;
        }
        TraceControllerUtils.endSection();
        return mRange;
    }

    /**
     * updateRange
     *
     * @param globalPosition position
     * @param type position type
     */
    public void updateRange(int globalPosition, int type) {
        // Adjusts the cached range by the layout difference for one position; without a cached
        // range it waits for getRange to recompute.
        if (!mIsRangeUpdated) {
            GalleryLog.debug(TAG, "mIsRangeUpdated " + mIsRangeUpdated);
            return;
        }
        int growSize = TimelineUtils.getRangeDiffBySingleGroupDataLayout(mActivity, globalPosition,
            type, mProvider);
        mRange += growSize;
        GalleryLog.debug(TAG, "growSize " + growSize + " mRange " + mRange);

    }

    /**
     * sliding window
     *
     * @param loaderPos loaderPos
     */
    public void updateSlidingWindow(int loaderPos) {
        if (loaderPos < 0) {
            return;
        }
        int activeWindowSlide = getActiveWindowSlide();
        // The current window is shrunk by one slide on each side; while the UI window stays inside
        // it, nothing is reloaded. With slide 20 and window 100 to 300, loaderPos 120 to 259
        // returns early.
        int start = mLastStart + activeWindowSlide;
        int end = mLastEnd - activeWindowSlide;
        int firstVisibleItemPosition = loaderPos + activeWindowSlide;
        setUiWindow(loaderPos, firstVisibleItemPosition);
        if (SystemPropertiesManager
            .getInstance().isSupportTimeBucketLog()) {
            GalleryLog.debug(TAG, "UiWindow start:"
                    + (loaderPos - activeWindowSlide)
                    + " UiWindow end:"
                    + (firstVisibleItemPosition + activeWindowSlide));
        }
        if (start < end
            && loaderPos >= start && firstVisibleItemPosition < end) {
            return;
        }

        int cacheSize = getDataLoaderCacheSize();
        // Otherwise a window of cacheSize is centred on the UI window, clamped to the loader size
        // and shifted back to keep its length: cacheSize 200, loaderPos 270, slide 20 and 350
        // items give start 280 - 100 = 180 and end 380, which is clamped to 350, after which start
        // moves to 150.
        int activeStart = (loaderPos + firstVisibleItemPosition) / DIVIDER - cacheSize / DIVIDER;
        if (activeStart <= 0) {
            activeStart = 0;
        }
        int activeEnd = activeStart + cacheSize;
        if (activeEnd >= getDataLoaderSize()) {
            activeEnd = getDataLoaderSize();
        }
        if (activeEnd - activeStart < cacheSize) {
            activeStart = activeEnd - cacheSize;
            if (activeStart <= 0) {
                activeStart = 0;
            }
        }
        GalleryLog.debug(TAG, "ActiveStart:" + activeStart + " ActiveEnd:"
                + activeEnd + " Position:" + loaderPos + "UiWindow start:"
            + (loaderPos - activeWindowSlide)
            + " UiWindow end:"
            + (firstVisibleItemPosition + activeWindowSlide));
        mTimeBucketItemsDataLoader.setActiveWindow(activeStart, activeEnd);
        mLastStart = activeStart;
        mLastEnd = activeEnd;
    }

    /**
     * Normally the UI window runs from one slide before loaderPos to two slides after it; when
     * binding outside DAY mode it is placed around the end of the last visible row's range
     * instead, and nothing is set when that row has no mapping.
     */
    private void setUiWindow(int loaderPos, int firstVisibleItemPosition) {
        int activeWindowSlide = getActiveWindowSlide();
        if (!TimeBucketUtils.getIsBinding() || mCurrentMode == TimeBucketPageViewMode.DAY) {
            mTimeBucketItemsDataLoader.setUiWindow(
                loaderPos - activeWindowSlide,
                firstVisibleItemPosition + activeWindowSlide);
            return;
        }

        Optional<TimeBucketPositionType> positionTypeOpt =
                this.mapLayoutPositionToDataPosition(findLastVisibleItemPosition());
        TimeBucketPositionType positionType = positionTypeOpt.orElse(null);
        if (positionType == null) {
            return;
        }
        int end = positionType.getEnd();
        int uiStart = end - activeWindowSlide;
        int uiEnd = end + activeWindowSlide + activeWindowSlide;
        mTimeBucketItemsDataLoader.setUiWindow(uiStart, uiEnd);
    }

    /**
     * get current mode
     *
     * @return current mode
     */
    @Override
    public TimeBucketPageViewMode getCurrentMode() {
        return mCurrentMode;
    }

    /**
     * get item count
     *
     * @return item count
     */
    @Override
    public int getItemCount() {
        // The count includes header, titles, images and footer, as computed in processSizeChanged.
        return mSize;
    }

    /**
     * set mode switch State
     *
     * @param isSwitching mode switch State
     */
    public void setModeSwitchState(boolean isSwitching) {
        // Switching on sets both flags at once; switching off waits 350 ms and is cancelled by a
        // switch-on in the meantime, and without a handler the call is ignored.
        if (isSwitching) {
            mIsModeSwitch = true;
            mIsCancelSwitchStatus = true;
        } else {
            if (mHandler == null) {
                GalleryLog.debug(TAG, "current day or year view will be destroyed");
                return;
            }
            mIsCancelSwitchStatus = false;
            mHandler.postDelayed(() -> {
                if (!mIsCancelSwitchStatus) {
                    mIsModeSwitch = false;
                }
            }, 350);
        }
    }

    private int getDataLoaderSize() {
        return mTimeBucketItemsDataLoader.size();
    }

    /**
     * fix title layout height
     *
     * @param view title view
     * @param titleHeight fixed height
     */
    void fixTitleLayoutHeight(View view, int titleHeight) {
        // Only LinearLayout params receive the height; other parameter types leave the view
        // unchanged.
        LinearLayout layout = view.findViewById(R.id.time_bucket_title_layout);
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        if (params instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) params).height = titleHeight;
            layout.setLayoutParams(params);
        }
    }

    /**
     * get slot count
     *
     * @return slot count
     */
    public int getSlotCount() {
        return mProvider.getSlotCount();
    }

    /**
     * find touch center group
     *
     * @param center x
     * @param top y
     * @return touch center:x-center; touch center group:x-center; center top:y-top
     */
    public Optional<GestureScaleCenterGroupInfo> findTouchCenterGroup(float center, float top) {
        // Builds scale info from the row under the pinch centre: its top, its group, the rows
        // before it and the first position of its row. Sub index 7 with 4 images per row is the
        // 8th item, in row ceil(8 / 4) = 2, so that row starts at title + 1 + 1 * span count.
        Pair<Integer, Integer> result = findFocusImgTopAndPosition(center, top);
        // result.second is the adjusted layout position of the focus image, and result.first is
        // the top used for viewTop.
        int imgAdapterPos = result.second;
        View focusImgView = findViewByPosition(imgAdapterPos).orElse(null);
        if (focusImgView == null) {
            GalleryLog.error(TAG, "focus img view is null, focusImgViewPosition:" + imgAdapterPos);
            return Optional.empty();
        }
        TimeBucketPositionType focusImgPositionType =
            mapLayoutPositionToDataPosition(imgAdapterPos).orElse(null);
        if (focusImgPositionType == null) {
            return Optional.empty();
        }
        ItemCoordinate focusItemCoordinate =
            new ItemCoordinate(focusImgPositionType.getGroup(),
                focusImgPositionType.getSubIndex());
        int currentItemPosition = focusItemCoordinate.subIndex + NEAR_STEP;
        GestureScaleCenterGroupInfo groupInfo =
            new GestureScaleCenterGroupInfo();
        groupInfo.viewTop = result.first;
        // Translation is added so a view moved by an animation reports its drawn top.
        groupInfo.mFocusItemLayoutPosY = (int) (focusImgView.getTop() + focusImgView.getTranslationY());
        int spanCount = getImageCount();
        // the total count of prev items + title
        groupInfo.mTotalItemCountBefore = findTotalItemCountBefore(center, top, imgAdapterPos);
        int rowCount = currentItemPosition / spanCount
            +
            ((currentItemPosition % spanCount) > 0 ? NEAR_STEP : 0);
        // title item index
        groupInfo.mAlignLineFirstItemPosition =
            mPositioningHelper.getGroupTitleIndex(focusItemCoordinate.group)
                +
                NEAR_STEP + (rowCount - NEAR_STEP) * getSpanCount();
        groupInfo.mTitleViewH =
            TimeBucketTitle.getInstance().getTitleHeight(GalleryUtils.getTitleLayoutId());
        groupInfo.mSpanGap = mTimelineSpec.getSlotGap();
        GalleryLog.debug(TAG, "groupInfo :" + groupInfo);
        return Optional.ofNullable(groupInfo);
    }

    private Pair<Integer, Integer> findFocusImgTopAndPosition(float viewCenterX, float viewCenterY) {
        View focusImgView = mRecyclerView.findChildViewUnder(viewCenterX, viewCenterY);
        // When nothing lies under the point, the lookup retries with x set to half the view item
        // height.
        if (focusImgView == null) {
            float contentMiddleY = getViewItemHeight() / TWO;
            focusImgView = mRecyclerView.findChildViewUnder(contentMiddleY, viewCenterY);
        }
        int focusImgViewPosition;
        int firstItemPosition = findFirstVisibleItemPosition();
        int lastItemPosition = findLastVisibleItemPosition();
        // As a last resort the middle of the visible range is used, with the header moved to the
        // first image and the footer moved to the row before it.
        if (focusImgView == null) {
            focusImgViewPosition = (firstItemPosition + lastItemPosition) / POSITION_DIVISION;
            if (focusImgViewPosition == 0) {
                focusImgViewPosition = FIRST_IMG_POSITION;
            } else if (focusImgViewPosition == (getItemCount() - 1)) {
                focusImgViewPosition = focusImgViewPosition - 1;
            } else {
                GalleryLog.doNothing();
            }
        } else {
            focusImgViewPosition = getPosition(focusImgView);
        }

        RecyclerView.ViewHolder focusImgViewHolder =
            mRecyclerView.findViewHolderForLayoutPosition(focusImgViewPosition);
        GalleryLog.debug(TAG, "focusImgViewPosition is " + focusImgViewPosition
            + " lastItemPosition is " + lastItemPosition);
        // A title moves to the next row when that row is past the last visible one, else to the
        // row before it when that is above 0; a header adds 2 and a footer subtracts 1.
        if (focusImgViewHolder instanceof TimeBucketTitleViewHolder) {
            GalleryLog.debug(TAG, "viewHolder is title");
            int imgPos = focusImgViewPosition + NEAR_STEP;
            if (imgPos > lastItemPosition) {
                focusImgViewPosition = imgPos;
            } else {
                int prevPos = focusImgViewPosition - NEAR_STEP;
                focusImgViewPosition = prevPos > 0 ? prevPos : imgPos;
            }
        } else if (focusImgViewHolder instanceof HeaderViewHolder) {
            GalleryLog.debug(TAG, "viewHolder is header");
            focusImgViewPosition = focusImgViewPosition + 2;
        } else if (focusImgViewHolder instanceof FlexibilitySizeViewHolder) {
            GalleryLog.debug(TAG, "viewHolder is footer");
            focusImgViewPosition = focusImgViewPosition - 1;
        } else {
            GalleryLog.doNothing();
        }
        GalleryLog.debug(TAG, "focusImgViewPosition is " + focusImgViewPosition);
        // The top is the found view's top, or half the screen height minus half the item height
        // when no view was found.
        return new Pair<>(
            focusImgView == null
                ?
                LayoutHelper.getScreenHeight() / 2 - getViewItemHeight() / 2
                :
                focusImgView.getTop(), focusImgViewPosition);
    }

    /**
     * match group
     *
     * @param scaleGroupInfo scaleGroupInfo
     * @return group which matches
     */
    public Optional<GestureScaleCenterGroupInfo> matchGroup(
        GestureScaleCenterGroupInfo scaleGroupInfo) {
        if (mGroupDataList == null) {
            // Without a group list, the loader's media set supplies one and processSizeChanged
            // applies it.
            final MediaSet ms = mTimeBucketItemsDataLoader.getMediaSet();
            if (ms instanceof TimeBucketGroupAlbum) {
                mGroupDataList = ((TimeBucketGroupAlbum) ms).getAllGroupData();
                processSizeChanged(mGroupDataList);
            }
        }
        if (mGroupDataList == null || scaleGroupInfo == null) {
            GalleryLog.info(TAG, "mGroupDataList or groupInfo is null");
            return Optional.empty();
        }

        int totalCountBefore = scaleGroupInfo.mTotalItemCountBefore;
        int groupDatasSize = mGroupDataList.size();
        int matchedGroup = 0;
        // Walks the groups, subtracting counts until the remainder fits: counts 5, 8 and 3 with 10
        // items before give group 1 with 5 left. If the remainder exceeds every group,
        // matchedGroup stays 0 and the leftover is kept.
        for (int i = 0; i < groupDatasSize; i++) {
            int subSize = mGroupDataList.get(i).getCount();
            if (totalCountBefore <= subSize) {
                matchedGroup = i;
                break;
            } else {
                totalCountBefore -= subSize;
            }
        }
        GestureScaleCenterGroupInfo matchedGroupInfo = new GestureScaleCenterGroupInfo();
        // initialize group title position
        int titlePosition = mPositioningHelper.getGroupTitleIndex(matchedGroup);
        int spanCount = getImageCount();
        // Row of the remainder, rounded up (5 items at 4 per row gives row 2), then passed through
        // calculateRowCount.
        int rowIndex = (int) Math.ceil(totalCountBefore / (float) spanCount);
        rowIndex = calculateRowCount(totalCountBefore, rowIndex);
        // the first index of adjusted row index
        int rowCountSum = calculateFirstItemPosition(titlePosition, rowIndex, spanCount);
        // the offset of matched group
        int titleH =
            TimeBucketTitle.getInstance().getTitleHeight(GalleryUtils.getTitleLayoutId());
        int spanCountFromLayout = mProvider.getSlotCount();
        int spanGap = mTimelineSpec.getSlotGap();
        // The item width divides the content width minus the gaps: 1080 px, 4 slots and gap 4 give
        // (1080 - 12) / 4 = 267.
        int itemWidth = (scaleGroupInfo.contentWidth - (spanCountFromLayout - NEAR_STEP) * spanGap)
            / spanCountFromLayout;
        int groupSubHeight = calculateHeightByGroupIndex(matchedGroup, itemWidth);
        matchedGroupInfo.mAlignLineFirstItemPosition = rowCountSum;
        // The offset is the group height term, plus (row - 1) rows of item width and gap, plus the
        // title height; for row 2 that is groupSubHeight + 267 + 4 + titleH.
        matchedGroupInfo.mFocusItemOffsetPosY =
            groupSubHeight + itemWidth * (rowIndex - NEAR_STEP)
                +
                spanGap * (rowIndex - NEAR_STEP) + titleH;
        matchedGroupInfo.mTitleViewH = titleH;
        matchedGroupInfo.mSpanGap = spanGap;
        matchedGroupInfo.itemSubCount = totalCountBefore;
        GalleryLog.debug(TAG, "matchedGroup is " + matchedGroupInfo);
        return Optional.of(matchedGroupInfo);
    }

    /**
     * get item coordinate
     *
     * @param position position
     * @return item coordinate
     */
    public ItemCoordinate getItemCoordinate(int position) {
        return mPositioningHelper.getItemCoordinate(position);
    }

    /**
     * The list is at its absolute start when the header or first title is the first visible row
     * and its top is not above the view.
     */
    private boolean isInAbsoluteStart() {
        int firstVisiblePosition = findFirstVisibleItemPosition();
        if (firstVisiblePosition != 1 && firstVisiblePosition != 0) {
            return false;
        }
        View firstVisibleView = findViewByPosition(firstVisiblePosition).orElse(null);
        if (firstVisibleView == null) {
            return false;
        }

        return firstVisibleView.getTop() >= 0;
    }

    /**
     * The list is at its absolute end when the footer is the last visible row and its bottom lies
     * inside the view.
     */
    private boolean isInAbsoluteEnd() {
        int lastVisiblePosition = findLastVisibleItemPosition();
        if (lastVisiblePosition != (getItemCount() - 1)) {
            return false;
        }
        View lastVisibleView = findViewByPosition(lastVisiblePosition).orElse(null);
        if (lastVisibleView == null) {
            return false;
        }
        return lastVisibleView.getBottom() <= mRecyclerView.getHeight();
    }

    private void reloadImageJob() {
        if (!mIsActive) {
            return;
        }
        TraceControllerUtils.beginSection("reloadImageItemJob");
        // when in scale animation, to get the sub positions contents
        if (mRecyclerView.getVisibility() != View.VISIBLE && !mIsInScale) {
            // if not current model, need not reload image job again
            GalleryLog.debug(TAG, "recyclerView do not need reloadImageJob, currentMode: "
                + mCurrentMode);
        } else {
            int layoutPos = findFirstVisibleItemPosition();
            int imgPos = getDataPosition(layoutPos);
            int loadSize = getJobBulkLoadSize();
            // With loadSize 40, 5 items are preloaded on each side, so first image 100 loads 95 to
            // 145; distributed data uses min(120, 100) = 100, giving 12 on each side and 88 to
            // 152.
            int threadCount = loadSize;
            if (mIsDistributedData) {
                threadCount = MathUtils.min(loadSize * RELOAD_SCREEN_NUMBER,
                    MAX_DISTRIBUTED_THUMB_DOWNLOAD_NUM);
            }
            // one eighth of the thread count is loaded ahead on both sides
            int preloadThreads = threadCount / 8;
            int start = imgPos > preloadThreads ? imgPos - preloadThreads : 0;
            int end = imgPos + loadSize + preloadThreads;
            List<MediaItem> mediaItemList = mTimeBucketItemsDataLoader.getRange(start, end);
            // Jobs go out only for a non-empty range, tagged 1 for distributed data and 0
            // otherwise.
            if (!mediaItemList.isEmpty()) {
                int dataSourceType = mIsDistributedData ? 1 : 0;
                mJobBulk.reloadTimeBucketImageItemJob(mediaItemList,
                        new JobBulk.JobParameter(dataSourceType, 0));
            }
        }
        TraceControllerUtils.endSection();
    }

    /**
     * get ItemSize
     *
     * @return mItemSize
     */
    public int getItemSize() {
        return mItemSize;
    }

    public float getCurrentScale() {
        return mItemScaleAnimation != null ? mItemScaleAnimation.getCurrentScale() : 1.0f;
    }

    public void cancelScaleAnimation() {
        if (mItemScaleAnimation != null) {
            mItemScaleAnimation.cancelAnimation();
        }
    }

    /**
     * set Delete Item Callback
     *
     * @param deleteItemCallback deleteItemCallback
     */
    @Override
    public void setDeleteItemCallback(DeleteAnimationHelper.DeleteAnimationCallBack deleteItemCallback) {
        mDeleteItemCallback = deleteItemCallback;
    }

    /**
     * return delete animation if finished
     *
     * @return boolean
     */
    public boolean isDeleteFinished() {
        // With no callback set, the delete counts as finished.
        if (mDeleteItemCallback != null) {
            return mDeleteItemCallback.isDeleteFinished();
        }
        return true;
    }

    /**
     * resume lister and jobman were working if recycler view is active
     */
    public void resume() {
        // Reactivates thumbnail loading; the controller flag stays false for one second, then a
        // delayed post sets it true if mHandler still exists.
        mIsActive = true;
        mIsDisableController = false;
        if (mHandler != null) {
            mHandler.postDelayed(()
                -> mIsDisableController = true, 1000);
        }
    }

    /**
     * pause lister and jobman were resume working if recycler view is deaActive
     */
    public void pause() {
        pause(true);
    }

    /**
     * pause() also stops auto-scroll, while pause(false) only deactivates loading.
     */
    public void pause(boolean isAutoScroll) {
        mIsActive = false;
        if (isAutoScroll) {
            stopAutoScroll();
        }
    }

    /**
     * configInScale
     */
    public void scaleBegin() {
        mIsInScale = true;
        GalleryLog.debug(TAG, "scaleBegin: " + mCurrentMode);
    }

    /**
     * scaleEnd
     */
    public void scaleEnd() {
        // Clears the scale state, replays any size change deferred during the scale using the
        // loader's current groups, and then updates the extra layout.
        mIsInScale = false;
        mScaleBegin = INVALID_SCALE_VALUE;
        GalleryLog.debug(TAG, " scaleEnd mDataChangedInScale: " + mDataChangedInScale);
        if (mDataChangedInScale) {
            GalleryLog.debug(TAG, "notify notifyDataSetChanged when scale End");
            processSizeChanged(mTimeBucketItemsDataLoader.getGroupDatas());
            mDataChangedInScale = false;
        }
        updateExtraLayout(true);
    }

    /**
     * update time labels by sending message
     */
    public void updateTimeLabelsBySendMessage() {
        if (mTimeAxisLabel != null) {
            mTimeAxisLabel.updateTimeLabelsBySendMessage();
        }
    }

    /**
     * If the rv can scroll down.
     *
     * @return boolean rv can scroll
     */
    abstract boolean canScrollVertically();

    abstract void layoutManagerDisableScrollVertical(boolean disable);

    abstract int getPosition(View view);

    public int getHeaderCount() {
        return HEADER_COUNT;
    }

    public int getRowCount() {
        return mTimelineSpec.getRowCount();
    }

    protected abstract int getImageCount();

    public int getSlotGap() {
        return mTimelineSpec.getSlotGap();
    }

    public abstract void enterSelectionMode(
        MediaItem media, TimeBucketViewHolder holder, ItemCoordinate coord);

    @Override
    public void onEnterPhotoBrowseClick(View view, TimeBucketPositionType positionType) {
    }

    @Override
    public void onSimpleDraweeItemClick(View view, TimeBucketPositionType positionType) {
    }

    public void setTimeBucketOnItemTouchListener(TimeBucketOnItemTouchListener onItemTouchListener) {
    }

    public void stopAutoLoader() {

    }

    /**
     * With mHandler null, size messages, delayed flag resets and address results are no longer
     * posted.
     */
    public void destroyLayoutHelper() {
        mLayoutHelper = null;
        mHandler = null;
    }

    /**
     * Detaches the header and footer observers and quits the handler thread, so queued worker
     * messages are no longer processed.
     */
    public void removeContact() {
        if (mHeaderViewHolder != null) {
            mHeaderViewHolder.removeObservers();
        }
        if (mFooterViewHolder != null) {
            mLeftBlankViewModel.getBottomLive().removeObserver(mFooterViewHolder);
        }
        mHandlerThread.quit();
    }

    public void setIsNeedFresh(boolean isNeedFresh) {
        mIsNeedFresh = isNeedFresh;
    }

    /**
     * notifyDataSetChanged if necessary.
     */
    protected void notifyDataSetChangedIfNeed() {
        if (mIsNeedFresh) {
            notifyDataSetChanged();
        }
    }

    /**
     * One-shot: the listener removes itself on the first global layout and then tells the view
     * model the range is ready.
     */
    public void addListenLayoutComplete() {
        mRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (mViewModel != null) {
                        mViewModel.setRangeReady();
                    }
                }
            });
    }

    /**
     * set isCanAnimation
     *
     * @param isCanAnimation true to play animation
     */
    public void setIsCanAnimation(boolean isCanAnimation) {
        mIsCanAnimation = isCanAnimation;
    }

    public boolean isCanAnimation() {
        return mIsCanAnimation;
    }

    /**
     * Runs on mHandlerThread, where MSG_SIZE_CHANGED only invalidates the loader's group data.
     */
    protected void handleThreadMessage(Message msg) {
        switch (msg.what) {
            case MSG_SIZE_CHANGED:
                Optional.ofNullable(mTimeBucketItemsDataLoader).ifPresent(
                    TimeBucketItemsDataLoader::invalidateGroupData);
                break;
            default:
                // do nothing
        }
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    }

    /**
     * getViewItemHeight
     *
     * @return mViewItemHeight int
     */
    private int getViewItemHeight() {
        // Height of one block of rows: item height 300, 2 rows and gap 4 give 300 * 2 + 4 = 604.
        int count = getRowCount();
        int gap = getSlotGap();
        return mProvider.getItemHeight() * count + (count - 1) * gap;
    }

    public int getItemHeight() {
        return mProvider.getItemHeight();
    }

    /**
     * getSelectionManager
     *
     * @return mSelectionManager SelectionManager
     */
    public SelectionManager getSelectionManager() {
        return mSelectionManager;
    }

    /**
     * Only clears the header's padding; a header view that was never inflated is skipped.
     */
    private void updateHeadView() {
        if (mTimeBucketHeadView == null) {
            GalleryLog.debug(TAG, "mTimeBucketHeadView is null, return!");
            return;
        }
        mTimeBucketHeadView.setPadding(0, 0, 0, 0);
    }

    /**
     * set beginScale
     *
     * @param scaleBegin float
     */
    public void setBeginScale(float scaleBegin) {
        // Read by isEndScale; onScaleEnd and scaleEnd reset it to the invalid value.
        mScaleBegin = scaleBegin;
    }

    /**
     * setSimpleDraweeClickListener
     *
     * @param listener listener
     */
    public void setOnSimpleDraweeClickListener(
        OnSimpleDraweeClickListener listener) {
        mOnSimpleDraweeClickListener = listener;
    }

    public void setOnRunDeleteAnimations(OnRunDeleteAnimations onRunDeleteAnimations) {
        mOnRunDeleteAnimations = onRunDeleteAnimations;
    }

    public List<AbsGroupData> getGroupDataList() {
        return mGroupDataList;
    }

    /**
     * mRecyclerView item TouchEvent
     *
     * @param event event
     * @param position position
     */
    @Override
    public void onDragViewTouchEvent(MotionEvent event, int position) {
        // Drag handling needs drag support. A rejected long press or a missing item only stops an
        // ACTION_DOWN, so later events of a drag still reach the listener, with a null item if
        // none was found.
        if (event == null) {
            GalleryLog.warning(TAG, "onDragViewTouchEvent : motionEvent is null");
            return;
        }
        if (!SystemPropertiesManager.getInstance().isSupportDragDrop()
            && !DragViewManager.isSupportDrag()) {
            return;
        }
        Optional<TimeBucketPositionType> positionTypeOpt =
            mapLayoutPositionToDataPosition(position);
        final TimeBucketPositionType positionType = positionTypeOpt.orElse(null);
        if (positionType == null) {
            GalleryLog.debug(TAG, "invalid drag position type.");
            return;
        }
        // not support select or not long pressed, return
        if (!canLongPress(position, positionType)
            && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            return;
        }
        MediaItem mediaItem =
                mTimeBucketItemsDataLoader.get(positionType.getPosition()).orElse(null);
        // get mediaItem null handle, when long press on padding area,like image margin top
        if (mediaItem == null && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            GalleryLog.warning(TAG, "mediaItem is null");
            return;
        }
        Optional.ofNullable(mOnTimeBucketOnItemClickListener).ifPresent(
            listener -> listener.onItemDragDrop(mRecyclerView, event, mediaItem, position, 0));
    }

    public interface OnSimpleDraweeClickListener {
        /**
         * click listener
         *
         * @param view simple drawee view
         * @param status status of view holder
         */
        void onClick(View view, int status);
    }

    /**
     * onRunDeleteAnimations
     * Delete a certain number of photos, run delete animation
     */
    public interface OnRunDeleteAnimations {

        /**
         * isActing
         *
         * @return boolean
         */
        boolean isActing();

        /**
         * canRunDeleteAnimations
         *
         * @param size size
         * @return boolean
         */
        boolean canRunDeleteAnimations(int size);
    }

    /**
     * OnContentListener
     */
    public interface OnContentListener {
        /**
         * onScrollEnd
         *
         * @param mode mode
         */
        void onScrollEnd(TimeBucketPageViewMode mode);

        /**
         * onGroupSizeChanged
         *
         * @param groupDataList groupDataList
         * @param mode mode
         */
        void onGroupSizeChanged(List<AbsGroupData> groupDataList,
                               TimeBucketPageViewMode mode);

        /**
         * on fast scroll to position
         *
         * @param mode mode
         * @param position position
         */
        void onFastScrollTo(TimeBucketPageViewMode mode, int position);
    }

    /**
     * OnTimeBucketOnItemClickListener
     */
    public interface OnTimeBucketOnItemClickListener {
        /**
         * onSingleSelect
         *
         * @param dataPosType dataPosType
         */
        void onSingleSelect(TimeBucketPositionType dataPosType);

        /**
         * onGroupSelect
         *
         * @param dataPosType dataPosType
         */
        void onGroupSelect(TimeBucketPositionType dataPosType);

        /**
         * onMoveSelect
         *
         * @param dataPosType dataPosType
         */
        void onMoveSelect(TimeBucketPositionType dataPosType);

        /**
         * onItemDragDrop
         *
         * @param recyclerView recyclerView
         * @param event event
         * @param mediaItem mediaItem
         * @param position position
         * @param flags flags
         */
        void onItemDragDrop(RecyclerView recyclerView, MotionEvent event, MediaItem mediaItem,
                            int position, int flags);
    }

    /**
     * OnSelectStateListener
     */
    public interface OnSelectStateListener {
        /**
         * onUp
         *
         * @param mode mode
         */
        void onUp(TimeBucketPageViewMode mode);

        /**
         * onScrollSelect
         *
         * @param canBeSelect canBeSelect
         * @param mode mode
         */
        void onScrollSelect(boolean canBeSelect, TimeBucketPageViewMode mode);

        /**
         * onLongPressScrollSelect
         *
         * @param mode mode
         */
        void onLongPressScrollSelect(TimeBucketPageViewMode mode);

        /**
         * AutoDirectDownScroll
         */
        void autoDirectDownScroll();
    }

    /**
     * Fields are package-private and read directly by the TimeBucketAdapter constructor;
     * subclasses implement build and set the mode through withMode.
     */
    public abstract static class Builder {
        FragmentActivity activity;
        RecyclerView recyclerView;
        TimeBucketPageViewMode viewMode;
        TimeBucketItemsDataLoader dataLoader;
        GridLayoutProvider provider;
        TimeAxisLabels timeAxisLabels;
        TimeBucketTitleCache timeBucketTitleCache;
        OnContentListener listener;
        SelectionManager selectionManager;
        GetItemSize itemSizeHelper;

        /**
         * with activity view
         *
         * @param activity activity
         * @return Builder
         */
        public Builder withActivity(FragmentActivity activity) {
            this.activity = activity;
            return this;
        }

        /**
         * with recycler view
         *
         * @param view view
         * @return Builder
         */
        public Builder withView(RecyclerView view) {
            this.recyclerView = view;
            return this;
        }

        /**
         * with data loader
         *
         * @param dataLoader dataLoader
         * @return Builder
         */
        public Builder withDataLoader(TimeBucketItemsDataLoader dataLoader) {
            this.dataLoader = dataLoader;
            return this;
        }

        /**
         * with view mode
         *
         * @param viewMode viewMode
         * @return Builder
         */
        protected Builder withMode(TimeBucketPageViewMode viewMode) {
            this.viewMode = viewMode;
            return this;
        }

        /**
         * with TimeBucketTitle cache
         *
         * @param timeBucketTitleCache timeBucketTitleCache
         * @return Builder
         */
        public Builder withCache(TimeBucketTitleCache timeBucketTitleCache) {
            this.timeBucketTitleCache = timeBucketTitleCache;
            return this;
        }

        /**
         * with paramsProvider
         *
         * @param provider provider
         * @return Builder
         */
        public Builder withParamsProvider(GridLayoutProvider provider) {
            this.provider = provider;
            return this;
        }

        /**
         * with timeAxisLabels
         *
         * @param timeAxisLabels timeAxisLabels
         * @return Builder
         */
        public Builder withLabels(TimeAxisLabels timeAxisLabels) {
            this.timeAxisLabels = timeAxisLabels;
            return this;
        }

        /**
         * with OnContentListener
         *
         * @param listener listener
         * @return Builder
         */
        public Builder withContentListener(OnContentListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * set selection manager
         *
         * @param selectionManager select manager
         * @return Builder
         */
        public Builder withSelectionManager(SelectionManager selectionManager) {
            this.selectionManager = selectionManager;
            return this;
        }

        /**
         * set item size helper
         *
         * @param itemSizeHelper item size helper
         * @return Builder
         */
        public Builder withItemSizeHelper(GetItemSize itemSizeHelper) {
            this.itemSizeHelper = itemSizeHelper;
            return this;
        }

        /**
         * build method
         *
         * @return TimeBucketAdapter
         */
        public abstract TimeBucketAdapter build();
    }

    /**
     * Resolves one group's address and map rectangle on a pool thread, then on the main thread
     * caches them under the group's date key and binds the title if the holder still shows the
     * same adapter position.
     */
    class GroupAddressRunnable implements Runnable {
        private TimeBucketTitleViewHolder mViewHolder;

        private int mGroupPosition;

        private String mTimeTitle;

        private int mAdapterPosition;

        GroupAddressRunnable(TimeBucketTitleViewHolder viewHolder,
                                    int timeAxisItemPos, String timeTitle, int adapterPosition) {
            this.mViewHolder = viewHolder;
            this.mGroupPosition = timeAxisItemPos;
            this.mTimeTitle = timeTitle;
            this.mAdapterPosition = adapterPosition;
        }

        @Override
        public void run() {
            // Stops when the handler has been cleared, since the result could not be posted.
            if (mViewHolder == null || mHandler == null) {
                GalleryLog.debug(TAG,
                    "GroupAddressRunnable run viewHolder or mHandler is null.");
                return;
            }

            Optional<AbsGroupData> groupDataOpt =
                mTimeBucketItemsDataLoader.getGroupDataByIndex(mGroupPosition);
            AbsGroupData data = groupDataOpt.orElse(null);
            // A missing group leaves an empty address and a null rectangle, and these are still
            // bound.
            String address = "";
            RectF rectF = null;
            if (data != null) {
                address =
                    mTimeBucketItemsDataLoader.getAddressString(data.getStartDateTaken(),
                        data.getEndDateTaken());
                Optional<RectF> rectFOptional =
                    mTimeBucketItemsDataLoader.getAddressRect(data.getStartDateTaken(),
                        data.getEndDateTaken());
                rectF = rectFOptional.orElse(null);
            }
            // The mode is read from the view model on the worker thread and used for the cache
            // key.
            TimeBucketPageViewMode currentMode = mViewModel.getMode();
            final String finalAddress = address;
            final RectF finalMapRect = rectF;
            AbsGroupData finalData = data;
            mHandler.post(() -> {
                Optional.ofNullable(finalData).ifPresent(
                    absGroupData -> mTimeBucketTitleCache.cache(
                        TimelineUtils.getDateKey(
                            absGroupData, currentMode
                    ), finalAddress, finalMapRect)
                );
                // A holder recycled to another position keeps its text, while the result stays in
                // the cache for the next bind.
                if (mAdapterPosition != mViewHolder.getAdapterPosition()) {
                    return;
                }
                mViewHolder.bindAddressData(finalAddress);
                setTitleClickListener(mViewHolder, finalAddress, finalMapRect, mTimeTitle);
            });
        }
    }

    /**
     * Main-thread callback: applies posted group lists and forces a full refresh with item
     * animation turned off.
     */
    private class HandleCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SIZE_CHANGED:
                    if (msg.obj instanceof List) {
                        List<AbsGroupData> groupDatas = (List<AbsGroupData>) msg.obj;
                        processSizeChanged(groupDatas);
                    }
                    break;

                case MSG_UPDATE_RECYCLERVIEW:
                    GalleryLog.debug(TAG, "setAnimation null");
                    mRecyclerView.setItemAnimator(null);
                    notifyDataSetChanged();
                    break;

                default:
                    return false;
            }
            return true;
        }
    }

    /**
     * Forwards each worker message to handleThreadMessage and returns false.
     */
    private class ThreadHandlerCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            handleThreadMessage(msg);
            return false;
        }
    }
}
