/*
 * Feeds a RecyclerView with media items split into groups, each group preceded by a header row,
 * with an optional footer row at the end. Data comes from a MediaItemsDataLoader, and the adapter
 * turns three position schemes into one another: the layout position in the list, the flat index
 * across all groups, and the (group, child) coordinate. Binding an item moves the loader's active
 * window around it. Touch callbacks (down, long press, move, up, auto scroll) run drag-to-select
 * through AdapterHelper and the selection manager. Header addresses are looked up on a background
 * pool, cached per section, and applied on the main thread.
 */
package com.huawei.gallery.view.ui;

import android.app.Activity;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.TimeBucketPageViewMode;
import com.android.gallery3d.ui.SelectionManager;
import com.android.gallery3d.ui.TimeAxisSelectionManager;
import com.android.gallery3d.util.ConstantUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.ImageUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.MultiWindowStatusHolder;
import com.android.gallery3d.util.PriorityThreadFactory;
import com.android.gallery3d.util.TraceControllerUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.huawei.gallery.ablumlist.util.ListAlbumUtil;
import com.huawei.gallery.accessibility.AccessibilityUtils;
import com.huawei.gallery.app.AddressAcquire;
import com.huawei.gallery.app.CommonAlbumDataLoader;
import com.huawei.gallery.app.CommonStoryAlbumHost;
import com.huawei.gallery.app.DragViewManager;
import com.huawei.gallery.app.MediaItemsDataLoader;
import com.huawei.gallery.app.TimeBucketItemsDataLoader;
import com.huawei.gallery.app.timebucket.normal.TimeBucketTitle;
import com.huawei.gallery.data.AbsGroupData;
import com.huawei.gallery.feature.map.MapsBundleFeatureWrapper;
import com.huawei.gallery.photoshare.utils.JobBulk;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.ui.ItemCoordinate;
import com.huawei.gallery.util.HiLinkPrintUtils;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.gallery.util.NotchScreenManager;
import com.huawei.gallery.util.ProductFeature;
import com.huawei.gallery.util.commonutils.ListUtil;
import com.huawei.gallery.view.ui.fastscroller.BaseFastScroller;
import com.huawei.gallery.view.ui.fastscroller.FastScrollerInfoListener;
import com.huawei.gallery.view.ui.recyclerview.CommonTimeBucketItemViewHolder;
import me.everything.android.ui.overscroll.IOverScrollDecor;
import me.everything.android.ui.overscroll.IOverScrollUpdateListener;
import com.huawei.photos.R;
import com.huawei.util.ProductShape;
import com.huawei.util.SystemPropertiesManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The layout position scheme assumed throughout has one header per group, then that group's items,
 * then the footer if one is set. For groups of sizes [3, 2], header 0 is at 0, items at 1 to 3,
 * header 1 at 4, items at 5 and 6.
 */
public class CommonTimeBucketDataAdapter extends BaseGroupDataAdapter<CommonTimeBucketDataAdapter.HeaderViewHolder,
        CommonTimeBucketItemViewHolder> implements SelectionManager.SelectionListener,
        CommonAlbumDataLoader.DataListener, MediaItemsDataLoader.DataListener,
        GridAlbumOnItemTouchListener.OnItemTouchListener, LayoutPositionConverter, BaseFastScroller.OnFastScrollListener,
        BaseFastScroller.ScrollStateListener, FastScrollerInfoListener {

    /**
     * Header view type for the first header of a story layout; the typed HeaderViewHolder
     * constructor looks up the album name, play button and date views for it.
     */
    public static final int TYPE_ART_STORY_FIRST_HEADER = 3;

    /**
     * Header view type for a first story header. The typed HeaderViewHolder constructor gives it
     * no lookups of its own, so it gets only the checkbox, title and address views.
     */
    public static final int TYPE_ART_STORY_CREATE_NEW_FIRST_HEADER = 6;

    /**
     * Summary header view type; the typed holder constructor looks up the album name and play
     * button for it.
     */
    public static final int TYPE_ART_STORY_SUMMARY_HEADER = 7;

    /**
     * Child index used with a group index to build an ItemCoordinate that names a whole group, as
     * the header checkbox does when it toggles a group.
     */
    private static final int DEFAULT_VALUE = -1;

    private static final String TAG = LogTags.getAppTag(CommonTimeBucketDataAdapter.class.getSimpleName());

    /**
     * Header type for section 0. Its view is inflated once and kept in mHeaderView, then reused
     * for every holder created for this type.
     */
    private static final int TYPE_FIRST_HEADER = 0;

    /**
     * Extra layout ratio set on GridAlbumGridLayoutManager when the recent scroll speed reaches
     * 100 or more, so more rows are laid out past the screen during fast scrolling.
     */
    private static final float FAST_SLIDE_EXTRA_LAYOUT_RATIO = 0.7f;

    /**
     * Extra layout ratio for slow scrolling, and the value restored when a scroll ends.
     */
    private static final float SLIDE_EXTRA_LAYOUT_RATIO = 0.5f;

    /**
     * Fraction of the list height below which the finger counts as near the bottom edge: with a
     * height of 2000 px, a downward drag past y = 1500 starts scrolling toward the end.
     */
    private static final float SHOULD_SCROLL_DOWN_HEIGHT = 0.75f;

    /**
     * Fraction of the list height above which the finger counts as near the top edge: with 2000
     * px, an upward drag above y = 500 starts scrolling toward position 0.
     */
    private static final float SHOULD_SCROLL_UP_HEIGHT = 0.25f;

    /**
     * The list height is cut into this many horizontal bands, and the band index is passed to the
     * layout manager during auto scroll. Example: y = 1550 in a 2000 px view gives band
     * (int)(0.775 × 20) = 15.
     */
    private static final int TOTAL_LOCATION = 20;

    /**
     * Sentinel compared with mTouchYLocation; when equal, updateAutoScrollSpeed pushes the band to
     * the layout manager even if the band has not changed.
     */
    private static final int INVALID_LOCATION = -10;

    /**
     * Direction value for scrolling toward the end of the list. It must equal the upOrDown value
     * callers pass for a downward finger move, because getScrollDirection compares the two
     * directly.
     */
    private static final int DIRECTION_DOWN = -1;

    /**
     * Direction value for scrolling toward position 0. Like DIRECTION_DOWN, it is matched against
     * the caller's upOrDown argument.
     */
    private static final int DIRECTION_UP = 1;

    /**
     * Size of the ring buffer mConsumedY that holds recent vertical scroll deltas.
     */
    private static final int CONSUME_COUNT = 5;

    /**
     * Margin, in flat positions, kept inside the loader's active window before the window is moved
     * again. It is also how many layout positions reloadImageJob scans.
     */
    private static final int ACTIVE_WINDOW_SLIDE = 64;

    /**
     * Wider window margin used on full-display devices when not in multi-window mode.
     */
    private static final int TAHITI_FOLDER_ACTIVE_WINDOW_SLIDE = 96;

    /**
     * Divisor that halves the loader cache size, so the active window is centred on the bound
     * position.
     */
    private static final int HALF_DATA_SIZE = 2;

    /**
     * Thread count of mGroupAddressExecutor in the constructor without ArtLayoutManger.
     */
    protected static final int EXECUTOR_THREAD_LIMIT = 2;

    protected static final int TYPE_ART_STORY_SECOND_HEADER = 4;

    protected static final int TYPE_ART_STORY_THIRD_HEADER = 5;

    protected static final int TYPE_PHOTO_SHARR_HEADER = 1;

    protected static final int TYPE_PEOPLE_DETAIL_FIRST_HEADER = 8;

    protected static final int TYPE_PEOPLE_DETAIL_HEADER = 9;

    /**
     * Background pool that runs GroupAddressRunnable lookups. Once clear() shuts it down it cannot
     * be restarted, and bindAddress stops submitting work to it.
     */
    protected final ExecutorService mGroupAddressExecutor;

    /**
     * Taken from the host fragment in initData. Nearly every touch and accessibility path calls it
     * without a null check, so the host must provide one.
     */
    protected TimeAxisSelectionManager mSelectionManager;

    /**
     * Side length in pixels of a grid cell, computed by setLayoutParam. It is given to each new
     * item holder and to every item bind.
     */
    protected int mItemDimensionSize;

    /**
     * Total item count last reported by the loader. canMove and onLongPress use mSize +
     * getSectionCount() as the end of the valid layout range, which covers all items and headers
     * but not the footer.
     */
    protected int mSize = 0;

    /**
     * Captured once from the host in initData; it is not refreshed later.
     */
    protected MediaSet mMediaSet;

    protected MediaItemsDataLoader mDataLoader;

    protected OnItemClickListener mItemClickListener;

    /**
     * Last offset reported by the overscroll listener. disableScrollVertical does nothing while it
     * is non-zero, so the scroll lock is not changed in the middle of a bounce.
     */
    protected float mOverScrollOffset;

    /**
     * Thumbnail size passed to item binds when there is no ArtLayoutManger.
     */
    protected int mThumbSize;

    /**
     * Main-looper handler; GroupAddressRunnable posts its view updates through it.
     */
    protected Handler mHandler;

    protected JobBulk mJobBulk;

    protected ArtLayoutManger mArtLayoutManager;

    /**
     * Ring buffer of the last five vertical scroll deltas, written by onScrolled and zeroed by
     * onScrollEnd.
     */
    protected int[] mConsumedY = new int[CONSUME_COUNT];

    /**
     * Maps section index to a resolved address string or to the marker "HAS_LOCATION_ITEM". It is
     * written from executor threads and read on the main thread, hence the concurrent map. It is
     * cleared on every size change because section indices may then point to other groups.
     */
    protected Map<Integer, String> mAddressMap = new ConcurrentHashMap<>();

    /**
     * Registered on this adapter itself. A full data change sets mIsShouldGone to true and removes
     * the item animator; a range change sets it to false. The flag is then passed to every item
     * bind.
     */
    protected RecyclerView.AdapterDataObserver mDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            // Must be set before super.onChanged() so any bind that follows sees true.
            mIsShouldGone = true;
            super.onChanged();
            if (gridPhotoView != null) {
                gridPhotoView.setItemAnimator(null);
            }
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            mIsShouldGone = false;
            super.onItemRangeChanged(positionStart, itemCount);
        }
    };

    /**
     * Set by setRecyclerView. onUp, onDown, changeTargetItemSelectStatus and setExtraLayoutSpace
     * use it without a null check, so it must be set before touch or scroll callbacks arrive.
     */
    public RecyclerView gridPhotoView;

    /**
     * The single first-header view, created lazily in onCreateSectionHeaderViewHolder. isHeadView
     * and showHeaderTips read it.
     */
    protected View mHeaderView;

    protected Activity mActivity;

    protected LayoutInflater mLayoutInflater;

    /**
     * True only while the selection manager is in selection mode and move-select was requested; it
     * is forwarded to the layout manager.
     */
    private boolean mIsOnMoveSelectMode = false;

    private GridAlbumItemClickListener mGridAlbumItemClickListener;

    protected CommonStoryAlbumHost mFragment;

    private OnItemDragListener mItemDragListener;

    private boolean mIsNeedFootView = false;

    /**
     * Passed to every item bind. mDataObserver sets it to true on a full change and false on a
     * range change.
     */
    boolean mIsShouldGone = true;

    /**
     * Set at the start of onLongPress and cleared by onDown. When set, onUp skips the release
     * animation.
     */
    private boolean mIsOnLongPressed = false;

    /**
     * Layout position recorded by onDown. The press, release and long-press animations target the
     * holder at this position.
     */
    private int mCurrentPosition = 0;

    /**
     * Layout position recorded by onDown. isCanAutoScroll refuses to scroll when it is outside the
     * item range.
     */
    private int mStartPosition = 0;

    private View mFooterView;

    protected ItemScaleAnimation mItemScaleAnimation;

    private BindViewHolderListener mBindViewHolderListener;

    /**
     * Holds the drag-select state: which positions were already toggled in this gesture, whether
     * the drag selects, and whether that choice has been made yet.
     */
    private AdapterHelper mAdapterHelper;

    /**
     * True from startAutoScroll with a valid direction until stopAutoScroll.
     */
    private boolean mIsAutoScrolling = false;

    /**
     * Band index (0 to 20) of the finger at the last auto-scroll update, starting at -1.
     */
    private int mTouchYLocation = -1;

    /**
     * Next slot of mConsumedY to write; it wraps to 0 after slot 4.
     */
    private int mIndexdY = 0;

    /**
     * Start of the window last passed to setActiveWindow. Together with mLastEnd it lets
     * updateSlidingWindow skip calls that would barely move the window.
     */
    private int mLastStart = 0;

    private int mLastEnd = 0;

    /**
     * Overscroll decor of the list. It is detached during fast scroll and drag-select and rebuilt
     * afterwards, and it stays null when an ArtLayoutManger is used until onFastScrollEnd creates
     * one.
     */
    private IOverScrollDecor mOverScrollDecor;

    /**
     * Constructor for story layouts that have an ArtLayoutManger. It uses a fixed 512 px thumbnail
     * size and a job bulk built with 2. mFragment is assigned before initData, which reads the
     * selection manager and media set from it.
     */
    public CommonTimeBucketDataAdapter(Activity activity, MediaItemsDataLoader dataLoader, CommonStoryAlbumHost fragment, ArtLayoutManger artLayoutManger) {
        mArtLayoutManager = artLayoutManger;
        mActivity = activity;
        mDataLoader = dataLoader;
        mDataLoader.setDataListener(this);
        mAdapterHelper = new AdapterHelper();
        mThumbSize = 512;
        mHandler = new Handler(activity.getMainLooper());
        mFragment = fragment;
        initData();
        registerAdapterDataObserver(mDataObserver);
        mJobBulk = PhotoShareUtils.getBulk(2);
        mItemScaleAnimation = new ItemScaleAnimation();
        GalleryLog.debug(TAG, "create ThreadPool mGroupAddressExecutor in story album host");
        mGroupAddressExecutor = Executors.newFixedThreadPool(2, new PriorityThreadFactory("Group-Address-Executor-",
                Process.THREAD_PRIORITY_BACKGROUND));
    }

    /**
     * Constructor without an ArtLayoutManger. The thumbnail size is 512 on home-vision devices and
     * MediaItem.getTargetSize(2) otherwise; items are bound with this size rather than a per-item
     * view size.
     */
    public CommonTimeBucketDataAdapter(Activity activity, MediaItemsDataLoader dataLoader, CommonStoryAlbumHost fragment) {
        mActivity = activity;
        mDataLoader = dataLoader;
        mDataLoader.setDataListener(this);
        // Without an ArtLayoutManger this value sizes every thumbnail request in
        // onBindItemViewHolder.
        mThumbSize = ProductShape.isHomeVision() ? 512 : MediaItem.getTargetSize(2);
        mHandler = new Handler(activity.getMainLooper());
        mAdapterHelper = new AdapterHelper();
        mFragment = fragment;
        initData();
        registerAdapterDataObserver(mDataObserver);
        mJobBulk = PhotoShareUtils.getBulk(1);
        mItemScaleAnimation = new ItemScaleAnimation();
        GalleryLog.debug(TAG, "create ThreadPool mGroupAddressExecutor");
        mGroupAddressExecutor = Executors.newFixedThreadPool(EXECUTOR_THREAD_LIMIT, new PriorityThreadFactory("Group-Address-Executor-",
                Process.THREAD_PRIORITY_BACKGROUND));
    }

    /**
     * For mode 2 only, vertical scrolling is enabled again on both the art layout manager and the
     * fragment's layout manager; other modes change nothing.
     */
    public void onSelectionModeChange(int mode) {
        switch (mode) {
            case 2:
                if (mArtLayoutManager != null) {
                    mArtLayoutManager.disableScrollVertical(false);
                }
                if (mFragment.getLayloutManager() != null) {
                    mFragment.getLayloutManager().disableScrollVertical(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Subscribes this adapter to selection changes and keeps the fragment's media set. It depends
     * on mFragment having been assigned first.
     */
    protected void initData() {
        mSelectionManager = mFragment.getSelectionManager();
        if (mSelectionManager != null) {
            mSelectionManager.addSelectionListener(this);
        }
        mMediaSet = mFragment.getMediaSet();
    }

    public void setBindViewHolderListener(BindViewHolderListener bindViewHolderListener) {
        mBindViewHolderListener = bindViewHolderListener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setItemDragListener(OnItemDragListener listener) {
        mItemDragListener = listener;
    }

    /**
     * Cell size = (usable width − gaps) / column, rounded down. Example: 1080 px portrait width,
     * no side areas or padding, 4 columns, 4 px gap gives (1080 − 12) / 4 = 267. All rows are then
     * rebound with the new size.
     */
    public void setLayoutParam(int column, int itemGap, boolean isHomeVision) {
        int screenWidth = LayoutHelper.getImmersiveDisplayWindowWidth(mActivity);
        // In phone landscape the navigation bar takes part of the width.
        if (ProductShape.checkIsPhoneLandOrTahitiLikePhoneLand(mActivity)) {
            screenWidth -= LayoutHelper.getNavigationBarHeight();
        }
        int contentWidth = screenWidth;
        // In landscape the notch takes part of the width, except on home-vision layouts.
        if (!LayoutHelper.isPort(mActivity) && !isHomeVision) {
            contentWidth = screenWidth - NotchScreenManager.getInstance().getNotchHeight();
        }
        contentWidth -= ProductFeature.getDoubleSideWidth();
        RecyclerView recyclerView = gridPhotoView;
        if (recyclerView != null) {
            contentWidth = contentWidth - recyclerView.getPaddingStart() - recyclerView.getPaddingEnd();
        }
        // column must be at least 1, or this division fails.
        mItemDimensionSize = (contentWidth - itemGap * (column - 1)) / column;
        notifyDataSetChanged();
    }

    /**
     * The inflater is created from the first parent and reused. The click listener is attached
     * only if an item click listener is already set when the holder is created.
     */
    @Override
    public CommonTimeBucketItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        if (mLayoutInflater == null) {
            mLayoutInflater = LayoutInflater.from(parent.getContext());
        }
        TraceControllerUtils.beginSection("CommonTimeBucketDataAdapter.createViewHolder");
        View item = mLayoutInflater.inflate(R.layout.layout_story_grid_album_item, parent, false);
        CommonTimeBucketItemViewHolder viewHolder = new CommonTimeBucketItemViewHolder(this, item, mItemDimensionSize, mSelectionManager);
        if (!viewHolder.simpleDraweeView.hasOnClickListeners() && mItemClickListener != null) {
            // The coordinate is computed when the click happens, from the holder's current layout
            // position, so it stays correct after the holder is reused for another position.
            viewHolder.simpleDraweeView.setOnClickListener(view -> {
                mItemClickListener.onItemClick(viewHolder.simpleDraweeView,
                        getItemCoordinateByAbsIndex(getRealIndex(viewHolder.getLayoutPosition())));
            });
        }
        TraceControllerUtils.endSection();
        return viewHolder;
    }

    /**
     * Walks the groups, adding up their item counts until the sum passes absIndex. Example with
     * groups [3, 2, 4] and absIndex 4: the sum goes 3, then 5 > 4, so the result is group 1, child
     * 4 − 3 = 1. If absIndex is at or past the total (9 here), the result is (3, absIndex − 9).
     */
    public ItemCoordinate getItemCoordinateByAbsIndex(int absIndex) {
        ArrayList<AbsGroupData> groupDataList = mDataLoader.getGroupDatas();
        int groupCount = groupDataList.size();
        int tempCount = 0;
        int groupIndex = 0;
        // calculate position in specific group
        while (groupIndex < groupCount) {
            int groupItemCount = groupDataList.get(groupIndex).getCount();
            tempCount += groupItemCount;
            if (tempCount > absIndex) {
                tempCount -= groupItemCount;
                break;
            }
            groupIndex++;
        }
        groupIndex = Math.max(0, groupIndex);
        int childIndex = absIndex - tempCount;
        return new ItemCoordinate(groupIndex, childIndex);
    }

    /**
     * Counts one header slot plus the items for each group and stops at the first group boundary
     * at or past absIndex. The result is the number of groups passed and absIndex minus that
     * boundary. With groups [3, 2]: absIndex 4 gives (1, 0) and absIndex 2 gives (1, −2).
     */
    public ItemCoordinate getSectionCoordinateByAbsIndex(int absIndex) {
        ArrayList<AbsGroupData> groupDataList = mDataLoader.getGroupDatas();
        int groupCount = groupDataList.size();
        int tempCount = 0;
        int groupIndex = 0;
        // calculate position in specific group, each group counting its header
        while (groupIndex < groupCount) {
            if (tempCount >= absIndex) {
                break;
            }
            tempCount += groupDataList.get(groupIndex).getCount() + 1;
            groupIndex++;
        }
        groupIndex = Math.max(0, groupIndex);
        int childIndex = absIndex - tempCount;
        return new ItemCoordinate(groupIndex, childIndex);
    }

    public OnItemClickListener getOnItemClickListener() {
        return mItemClickListener;
    }

    /**
     * Binds nothing; header holders keep the views and fields set up when they were created.
     */
    @Override
    protected void onBindSectionHeaderViewHolder(HeaderViewHolder sectionViewHolder, int section) {
    }

    /**
     * Turns (section, index) into the flat index and uses it both to move the loader window and to
     * fetch the item. If the item is not loaded yet, the holder is left as it was.
     */
    @Override
    protected void onBindItemViewHolder(CommonTimeBucketItemViewHolder viewHolder, int section, int index, boolean firstInSection) {
        if (viewHolder == null) {
            GalleryLog.error(TAG, "error viewHolder is null");
            return;
        }

        if (mDataLoader == null) {
            GalleryLog.debug(TAG, "mDataLoader is null (onBindItemViewHolder) " + section + " " + index);
            return;
        }

        ArrayList<AbsGroupData> groups = mDataLoader.getGroupDatas();
        int offset = 0;
        // Flat index = sum of the counts of earlier groups + index. With groups [3, 2], section 1
        // and index 1 give 3 + 1 = 4.
        for (int i = 0; i < section; i++) {
            offset += groups.get(i).getCount();
        }
        int position = offset + index;
        // Done before the loader lookup so the loader's active window covers this position.
        updateSlidingWindow(position);
        ItemCoordinate coord = new ItemCoordinate(section, index);
        MediaItem item = mDataLoader.get(position).orElse(null);
        if (item == null) {
            GalleryLog.debug(TAG, "item is null (onBindView) " + position + "mDataLoader.size = " + mDataLoader.size());
            return;
        }
        TraceControllerUtils.beginSection("CommonTimeBucketDataAdapter.bindView");
        viewHolder.position = position;
        if (mArtLayoutManager != null) {
            // With an ArtLayoutManger, the view size comes from the manager using section +
            // position as the key, not from mThumbSize.
            viewHolder.bind(item, position, coord, mItemDimensionSize, mArtLayoutManager.getViewSize(section + position), mIsShouldGone,
                    isDeleteFinished(), firstInSection);
        } else {
            viewHolder.bind(item, position, coord, mItemDimensionSize, mThumbSize,
                    mIsShouldGone, isDeleteFinished(), firstInSection);
        }
        if (AccessibilityUtils.isTouchExplorationEnabled(mActivity.getApplicationContext())) {
            // The content description uses a 1-based position number.
            ImageUtils.setThumbContentDescription(viewHolder.simpleDraweeView, item, position + 1, mActivity);
            bindAccessibilityItemViewInfo(item, coord, viewHolder);
        }
        TraceControllerUtils.endSection();
    }

    /**
     * Outside selection mode, only the image takes accessibility focus. In single-select mode
     * nothing is changed. In multi-select, the whole cell takes focus, reports itself as checkable
     * with its current selection state, and copies the image's description.
     */
    protected void bindAccessibilityItemViewInfo(MediaItem item, ItemCoordinate coord, final CommonTimeBucketItemViewHolder viewHolder) {
        if (!AccessibilityUtils.isTouchExplorationEnabled(mActivity)) {
            return;
        }
        if (!mSelectionManager.inSelectionMode()) {
            viewHolder.simpleDraweeView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            viewHolder.itemView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            return;
        }
        if (mSelectionManager.inSingleMode()) {
            return;
        }
        boolean isSelect = false;
        if (item != null) {
            isSelect = mSelectionManager.isItemSelected(coord, item.getPath());
        }
        viewHolder.simpleDraweeView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        viewHolder.itemView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        addClickAnnounce(viewHolder.itemView, isSelect);
        viewHolder.itemView.setContentDescription(viewHolder.simpleDraweeView.getContentDescription());
    }

    /**
     * Replaces any earlier delegate on the view. The checked state is the one captured at bind
     * time, so the view must be rebound for a selection change to be reported.
     */
    private void addClickAnnounce(View itemView, final boolean isSelect) {
        itemView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                if (info == null) {
                    return;
                }
                info.setCheckable(true);
                info.setChecked(isSelect);
            }
        });
    }

    /**
     * Does nothing while a delete is in progress or the host has no activity. runOnUiThread runs
     * at once on the main thread and posts otherwise, so the loader may call this from any thread.
     */
    public final void onDataSetChanged() {
        if (!isDeleteFinished()) {
            return;
        }
        Activity activity = mFragment.getActivity();
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Moves accessibility focus back to the group checkbox after it toggles a group, because the
     * full rebind that follows may drop the focus.
     */
    final void setCheckBoxAccessibilityFocus(CheckBox checkBox) {
        if (!AccessibilityUtils.isTouchExplorationEnabled(mActivity)) {
            return;
        }
        checkBox.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
    }

    /**
     * Moves the loader window only when position leaves the inner range [mLastStart + slide,
     * mLastEnd − slide). Example: with slide 64 and a last window of [0, 300), positions 64 to 235
     * return at once. The new window spans half the cache size on each side, clamped to [0, size].
     * Since both bounds start at 0, the first call always sets a window.
     */
    public void updateSlidingWindow(int position) {
        if (position < 0) {
            return;
        }
        int activeWindowSlide = getActiveWindowSlide();
        int activeWindowStart = mLastStart + activeWindowSlide;
        int activeWindowEnd = mLastEnd - activeWindowSlide;
        if (activeWindowStart < activeWindowEnd && position >= activeWindowStart && position < activeWindowEnd) {
            return;
        }
        int startWindow = position - ConstantUtils.DATA_LOADER_CACHE_SIZE / HALF_DATA_SIZE;
        if (startWindow <= 0) {
            startWindow = 0;
        }
        int endWindow = position + ConstantUtils.DATA_LOADER_CACHE_SIZE / HALF_DATA_SIZE;
        if (endWindow >= getDataLoaderSize()) {
            endWindow = getDataLoaderSize();
        }
        mDataLoader.setActiveWindow(startWindow, endWindow);
        mLastStart = startWindow;
        mLastEnd = endWindow;
    }

    private int getDataLoaderSize() {
        return mDataLoader.size();
    }

    /**
     * Height of the slideshow area in the first header, supplied by the host. It is also returned
     * as the header height for the fast scroller.
     */
    public int getSlideShowHeight() {
        return mFragment.getSlideShowHeight();
    }

    /**
     * Section 0 reuses one cached header view and re-runs the host's slideshow setup on it each
     * time. Photo-share headers use their own layout without a title-height fix. All other headers
     * inflate the plain header layout and get their title height fixed.
     */
    @Override
    protected HeaderViewHolder onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_FIRST_HEADER || viewType == TYPE_PEOPLE_DETAIL_FIRST_HEADER) {
            view = mHeaderView;
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_grid_album_item_header_first, parent, false);
                mHeaderView = view;
            }
            mFragment.initSlideshowView(view);
            fixTitleLayoutHeight(view, TimeBucketTitle.getInstance().getTitleHeight(
                    view.findViewById(R.id.time_bucket_title_layout), R.layout.layout_grid_album_item_header));
        } else if (viewType == TYPE_PHOTO_SHARR_HEADER) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_photoshare_timebucket_item_header, parent,
                    false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_grid_album_item_header, parent, false);
            fixTitleLayoutHeight(view, TimeBucketTitle.getInstance().getTitleHeight(view, R.layout.layout_grid_album_item_header));
        }
        View timeTitleLayout = view.findViewById(R.id.time_bucket_title_layout);
        ProductFeature.setViewPadding(timeTitleLayout, mActivity);
        return new HeaderViewHolder(view, viewType);
    }

    /**
     * Sets the checkbox end margin to the title's start margin plus the left side width. It
     * applies only to LinearLayout parameters and needs an activity for the dimension lookup.
     */
    private void fixCheckBoxMargin(View checkBox) {
        if (checkBox == null) {
            return;
        }
        ViewGroup.LayoutParams checkBoxParams = checkBox.getLayoutParams();
        if (checkBoxParams instanceof LinearLayout.LayoutParams && mActivity != null) {
            int checkBoxMarginEnd = mActivity.getResources().getDimensionPixelSize(R.dimen.timeline_title_margin_start);
            checkBoxMarginEnd += ProductFeature.getLeftSideWidth();
            ((LinearLayout.LayoutParams) checkBoxParams).setMarginEnd(checkBoxMarginEnd);
        }
    }

    /**
     * Changes the height only when the title container sits in a RelativeLayout; with any other
     * parent its height is left unchanged.
     */
    protected void fixTitleLayoutHeight(View itemView, int height) {
        if (itemView == null) {
            GalleryLog.error(TAG, "error itemView is null");
            return;
        }
        LinearLayout titleContainer = (LinearLayout) itemView.findViewById(R.id.time_bucket_title_layout);
        if (titleContainer.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleContainer.getLayoutParams();
            params.height = height;
            titleContainer.setLayoutParams(params);
        }
    }

    /**
     * One section per group in the loader; 0 when there is no loader.
     */
    @Override
    protected int getSectionCount() {
        if (mDataLoader == null) {
            return 0;
        }
        return mDataLoader.getGroupDatas().size();
    }

    /**
     * Returns 0 when the loader, its group list or that group is missing.
     */
    @Override
    protected int getItemCountForSection(int section) {
        if (mDataLoader == null) {
            return 0;
        }

        if (mDataLoader.getGroupDatas() == null || mDataLoader.getGroupDatas().get(section) == null) {
            return 0;
        }

        return mDataLoader.getGroupDatas().get(section).getCount();
    }

    /**
     * Section 0 gets TYPE_FIRST_HEADER and every other section gets −1.
     * onCreateSectionHeaderViewHolder inflates the plain header layout for −1.
     */
    @Override
    protected int getSectionHeaderViewType(int section) {
        if (section == 0) {
            return TYPE_FIRST_HEADER;
        }

        return -1;
    }

    /**
     * Only types 0, −1 and TYPE_PHOTO_SHARR_HEADER are treated as headers by this check; the other
     * header constants defined here are not.
     */
    @Override
    protected boolean isSectionHeaderViewType(int type) {
        return type == TYPE_FIRST_HEADER || type == -1 || type == TYPE_PHOTO_SHARR_HEADER;
    }

    /**
     * Changes for a single item are ignored while a delete is running. Otherwise the flat index is
     * mapped to its layout position and only that row is rebound.
     */
    @Override
    public void onContentChanged(int index) {
        if (!isDeleteFinished()) {
            return;
        }
        int position = getIndexInRecyclerView(index, mDataLoader.getGroupDatas());
        GalleryLog.info(TAG, "onContentChanged index:" + index + ",notifyItemChanged position:" + position);
        notifyItemChanged(position);
    }

    @Override
    public void onDataContentRangeChanged(int startIndex, int endIndex) {
    }

    @Override
    public void onSelectionChange(Path path, boolean selected) {
    }

    @Override
    public void onSelectionLimitExceed(boolean flag) {
    }

    /**
     * Adds one header slot per group until the shifted index falls inside the running total of
     * slots. With groups [3, 2], index 4: after group 0 the total is 4 and pos is 5; after group 1
     * the total is 7 and pos is 6 < 7, so the layout position is 6. If the list is null, the index
     * is returned unchanged.
     */
    public int getIndexInRecyclerView(int index, ArrayList<AbsGroupData> groupData) {
        if (groupData == null) {
            GalleryLog.error(TAG, "error groupData is null");
            return index;
        }
        int pos = index;
        int total = 0;
        for (AbsGroupData group : groupData) {
            total += group.getCount() + 1;
            pos++;
            if (pos < total) {
                break;
            }
        }
        return pos;
    }

    /**
     * mSize is stored even during a delete, but the cache reset and rebind wait until the delete
     * has finished.
     */
    @Override
    public void onSizeChanged(int size, ArrayList<AbsGroupData> groups, TimeBucketPageViewMode mode) {
        mSize = size;

        if (!isDeleteFinished()) {
            return;
        }
        // Cached addresses are keyed by section index and may belong to other groups after the
        // size change.
        mAddressMap.clear();
        onDataSetChanged();
    }

    /**
     * Same as the grouped overload, for loaders that report only a count.
     */
    @Override
    public void onSizeChanged(int size) {
        mSize = size;
        if (!isDeleteFinished()) {
            return;
        }
        mAddressMap.clear();
        onDataSetChanged();
    }

    @Override
    public void onScrolling() {
    }

    /**
     * When the loader finishes the visible range, image jobs for the rows in view are queued
     * again.
     */
    @Override
    public void onVisibleRangeLoadFinished() {
        reloadImageJob();
    }

    /**
     * Ends a touch gesture. It stops auto scroll, forgets which positions this drag toggled, and
     * restores scrolling. The release animation plays on the pressed holder only after a plain tap
     * outside selection mode.
     */
    public void onUp(int position) {
        stopAutoScroll();
        mAdapterHelper.clearNeedUpdateItemSet();
        backToInitialState();
        if (!mIsOnLongPressed) {
            if (!mSelectionManager.inSelectionMode()) {
                RecyclerView.ViewHolder viewHolder = gridPhotoView.findViewHolderForAdapterPosition(mCurrentPosition);
                if (viewHolder != null && viewHolder instanceof CommonViewHolderBase) {
                    mItemScaleAnimation.onUpAnimation(viewHolder.itemView);
                }
            }
        }
    }

    /**
     * Restores scrolling and drag state without stopping auto scroll or playing the release
     * animation.
     */
    @Override
    public void onCancel() {
        backToInitialState();
    }

    /**
     * disableScrollVertical(false) enables scrolling again; its own guards still apply, so this
     * only acts in selection mode and when no overscroll is in progress.
     */
    private void backToInitialState() {
        disableScrollVertical(false);
        mAdapterHelper.backToInitialState();
    }

    /**
     * Records the pressed position and plays the press animation, but only outside selection mode
     * and when the list is not scrolling. Otherwise the positions from the earlier gesture are
     * kept.
     */
    public void onDown(int position) {
        if (!mSelectionManager.inSelectionMode() && gridPhotoView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
            mIsOnLongPressed = false;
            mCurrentPosition = position;
            mStartPosition = position;
            RecyclerView.ViewHolder vh = gridPhotoView.findViewHolderForAdapterPosition(position);
            if (vh != null && vh instanceof CommonViewHolderBase) {
                mItemScaleAnimation.onDownAnimation(vh.itemView);
            }
        }
    }

    /**
     * A drag endpoint is valid only inside the header-and-item range, in selection mode, after
     * AdapterHelper has decided that this drag selects.
     */
    private boolean canMove(int position) {
        if (position < 0 || position >= mSize + getSectionCount()) {
            GalleryLog.debug(TAG, "invalid position! " + position);
            return false;
        }
        if (!mSelectionManager.inSelectionMode()) {
            GalleryLog.debug(TAG, "not selection mode");
            return false;
        }
        if (!mAdapterHelper.isCanbeSelect()) {
            GalleryLog.debug(TAG, "Canbe not Select");
            return false;
        }
        return true;
    }

    /**
     * Walks the inclusive range in either direction, so 7 to 4 visits 7, 6, 5 and 4. The result
     * maps each layout position whose state should flip to its flat index.
     */
    private HashMap<Integer, Integer> getNeedUpdatePositionMap(int startPosition, int endPosition, AdapterHelper.UpdateStyle style) {
        GalleryLog.debug(TAG, "onMove getNeedUpdatePositionMap start: " + startPosition + "  end:" + endPosition);
        int count = startPosition;
        HashMap<Integer, Integer> map = new HashMap<>(16);
        if (startPosition <= endPosition) {
            while (count <= endPosition) {
                setNeedUpdateMap(map, count, style);
                count++;
            }
        } else {
            while (count >= endPosition) {
                setNeedUpdateMap(map, count, style);
                count--;
            }
        }
        return map;
    }

    /**
     * Skips rows of other view types and items that are not loaded. A position is added only when
     * AdapterHelper decides, from its current selection state and the style, that the selection
     * manager needs updating.
     */
    private void setNeedUpdateMap(HashMap<Integer, Integer> map, int position, AdapterHelper.UpdateStyle style) {
        // only media item positions are updated
        if (getItemViewType(position) != -3) {
            return;
        }
        int index = getRealIndex(position);
        MediaItem item = mDataLoader.get(index).orElse(null);
        if (item == null) {
            return;
        }
        ItemCoordinate coord = getItemCoordinateByAbsIndex(index);
        boolean itemSelected = mSelectionManager.isItemSelected(coord, item.getPath());
        if (mAdapterHelper.needUpdateSelectionManager(position, itemSelected, style)) {
            map.put(position, index);
            GalleryLog.debug(TAG, "onMove map put position: " + position);
        }
    }

    /**
     * Both ends must pass canMove. Each position to flip is reported as a flat index to the item
     * click listener, and then the visible rows are refreshed. HashMap order is not layout order,
     * so toggles may arrive in any order.
     */
    public void onMove(int startPosition, int endPosition) {
        if (!canMove(startPosition) || !canMove(endPosition)) {
            return;
        }
        HashMap<Integer, Integer> needUpdatePositionMap = getNeedUpdatePositionMap(startPosition, endPosition,
                AdapterHelper.UpdateStyle.FIRST_REVERSE);
        for (Map.Entry<Integer, Integer> entry : needUpdatePositionMap.entrySet()) {
            if (mGridAlbumItemClickListener != null) {
                mGridAlbumItemClickListener.onSingleSelect(entry.getValue());
            }
        }
        changeTargetItemSelectStatus(needUpdatePositionMap);
    }

    /**
     * Only children currently attached are refreshed; rows off screen pick up their state when
     * they are next bound. Header rows in view re-check their group checkbox, since toggling items
     * can change whether a whole group is selected.
     */
    private void changeTargetItemSelectStatus(HashMap<Integer, Integer> needUpdateMap) {
        int childCount = gridPhotoView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = gridPhotoView.getChildAt(i);
            int position = gridPhotoView.getChildAdapterPosition(child);
            if (position < 0) {
                continue;
            }
            if (needUpdateMap.containsKey(position)) {
                int index = getRealIndex(position);
                ItemCoordinate coord = getItemCoordinateByAbsIndex(index);
                RecyclerView.ViewHolder holder = gridPhotoView.getChildViewHolder(child);
                if (holder instanceof CommonTimeBucketItemViewHolder) {
                    MediaItem item = mDataLoader.get(index).orElse(null);
                    ((CommonTimeBucketItemViewHolder) holder).enterSelectionMode(coord, item, mIsShouldGone, isDeleteFinished());
                }
            } else if (getItemViewType(position) != -3) {
                int index = getRealIndex(position);
                ItemCoordinate coord = getItemCoordinateByAbsIndex(index);
                RecyclerView.ViewHolder holder = gridPhotoView.getChildViewHolder(child);
                if (holder instanceof HeaderViewHolder) {
                    GalleryLog.debug(TAG, "onMove toggle title: " + position);
                    ((HeaderViewHolder) holder).enterTitleSelectionMode(coord.group,
                            ((HeaderViewHolder) holder).checkBox);
                }
            } else {
                GalleryLog.debug(TAG, "do nothing");
            }
        }
    }

    /**
     * The first scroll of a gesture in selection mode decides, once, whether the drag selects
     * (with vertical scrolling locked) or scrolls. Later calls are ignored until AdapterHelper's
     * check state is cleared.
     */
    public void onScroll(boolean canBeSelect) {
        if (!mSelectionManager.inSelectionMode()) {
            return;
        }
        if (!mAdapterHelper.hasCheckSelectState()) {
            disableScrollVertical(canBeSelect);
            mAdapterHelper.setCanbeSelect(canBeSelect);
            mAdapterHelper.setCheckSelectState(true);
        }
    }

    /**
     * A fling cancels any running press or long-press scale animation.
     */
    public void onFling() {
        if (mItemScaleAnimation != null) {
            mItemScaleAnimation.cancelAnimation();
        }
    }

    /**
     * Does nothing without a list, outside selection mode, or during an overscroll. The lock goes
     * to the ArtLayoutManger if there is one, else to the fragment's layout manager except on home
     * vision. While selecting, the overscroll decor is detached; otherwise a new one is attached.
     */
    public void disableScrollVertical(boolean canBeSelect) {
        if (gridPhotoView == null || !mSelectionManager.inSelectionMode() || mOverScrollOffset != 0) {
            return;
        }
        if (mArtLayoutManager == null) {
            if (!ProductShape.isHomeVision()) {
                mFragment.getLayloutManager().disableScrollVertical(canBeSelect);
            }
        } else {
            mArtLayoutManager.disableScrollVertical(canBeSelect);
        }
        if (mOverScrollDecor == null) {
            return;
        }
        if (canBeSelect) {
            ListAlbumUtil.detachOverScrollDecor(mOverScrollDecor);
        } else {
            mOverScrollDecor = ListAlbumUtil.getIOverScrollDecor(gridPhotoView);
            mOverScrollDecor.setOverScrollUpdateListener(new IOverScrollUpdateListener() {
                @Override
                public void onOverScrollUpdate(IOverScrollDecor decor, int state, float offset) {
                    mOverScrollOffset = offset;
                }
            });
        }
    }

    /**
     * The long-press flag is set before any check, so onUp skips the release animation even for
     * rejected positions. Only view types −3 and −7 are handled. The press animation targets the
     * holder from onDown, not necessarily this position. mGridAlbumItemClickListener must be set
     * when an item here gets selected.
     */
    public void onLongPress(int position) {
        mIsOnLongPressed = true;
        if (position < 0 || position >= mSize + getSectionCount()) {
            return;
        }
        if (getItemViewType(position) != -3 && getItemViewType(position) != -7) {
            return;
        }
        if (!mSelectionManager.inSelectionMode()) {
            RecyclerView.ViewHolder viewHolder = gridPhotoView.findViewHolderForAdapterPosition(mCurrentPosition);
            if (viewHolder != null && viewHolder instanceof CommonViewHolderBase) {
                mItemScaleAnimation.onLongPressAnimation(viewHolder.itemView,
                        ((CommonViewHolderBase) viewHolder).topFrame);
            }
        }

        MediaItem item = mDataLoader.get(getRealIndex(position)).orElse(null);
        if (item == null) {
            return;
        }
        boolean itemSelected = mSelectionManager.isItemSelected(getItemCoordinateByAbsIndex(getRealIndex(position)), item.getPath());
        // Records this position as already handled in the gesture, so a drag that starts here does
        // not toggle it a second time.
        mAdapterHelper.needUpdateSelectionManager(position, itemSelected, AdapterHelper.UpdateStyle.FIRST_REVERSE);
        boolean needSelect = true;
        // When dragging is supported, a long press only selects an unselected item and leaves a
        // selected one as it is; otherwise it always toggles.
        if (DragViewManager.isSupportDrag()) {
            int index = getRealIndex(position);
            needSelect = !mSelectionManager.isItemSelected(getItemCoordinateByAbsIndex(index), item.getPath());
            GalleryLog.debug(TAG, "needSelect:" + needSelect);
        }
        if (needSelect) {
            mGridAlbumItemClickListener.onSingleSelect(getRealIndex(position));
            HashMap<Integer, Integer> map = new HashMap<>();
            map.put(position, getRealIndex(position));
            changeTargetItemSelectStatus(map);
            onItemViewLongPressAccessibility(position, !itemSelected);
        }
        // A long press settles the drag mode at once: the drag selects and vertical scrolling is
        // locked.
        if (!mAdapterHelper.hasCheckSelectState()) {
            disableScrollVertical(true);
            mAdapterHelper.setCheckSelectState(true);
            mAdapterHelper.setCanbeSelect(true);
        }
    }

    /**
     * After 500 ms the row found at this layout position gets focus, and 100 ms later its state,
     * description and action hint are announced. The delays give the row time to rebind with the
     * new state first.
     */
    private void onItemViewLongPressAccessibility(int position, boolean isSelect) {
        if (!AccessibilityUtils.isTouchExplorationEnabled(mActivity)) {
            return;
        }
        Optional.ofNullable(gridPhotoView).ifPresent(
                (recyclerView) -> recyclerView.postDelayed(() -> {
                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(position);
                    if (!(holder instanceof CommonTimeBucketItemViewHolder)) {
                        return;
                    }
                    CommonTimeBucketItemViewHolder itemHolder = (CommonTimeBucketItemViewHolder) holder;
                    String checkState = isSelect ? mActivity.getString(R.string.item_is_checked)
                            : mActivity.getString(R.string.item_is_unchecked);
                    String description = isSelect ? mActivity.getString(R.string.image_selected_state_to_unselected)
                            : mActivity.getString(R.string.image_selected_state_to_selected);
                    StringBuilder builder = new StringBuilder();
                    builder.append(checkState).append(' ').append(itemHolder.getItemView().getContentDescription()).append(",")
                            .append(description);
                    holder.itemView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                    holder.itemView.postDelayed(() -> {
                        holder.itemView.announceForAccessibility(builder);
                    }, 100);
                }, 500));
    }

    /**
     * Stops scrolling when the finger is back in the middle band; with a 2000 px list that is
     * between y = 500 and y = 1500. While scrolling, the loader window follows the finger's flat
     * index; otherwise a scroll is started if the finger is near an edge in the matching
     * direction.
     */
    public void autoScroll(int position, float moveY, int upOrDown) {
        if (!isCanAutoScroll(position)) {
            return;
        }
        int maxMoveY = (int) (gridPhotoView.getHeight() * SHOULD_SCROLL_DOWN_HEIGHT);
        int minMoveY = (int) (gridPhotoView.getHeight() * SHOULD_SCROLL_UP_HEIGHT);
        // update auto scroll speed
        updateAutoScrollSpeed(moveY, upOrDown);
        // if finger reset position stop the scroll
        if (minMoveY < moveY && maxMoveY > moveY) {
            stopAutoScroll();
        }
        int startPosition = getRealIndex(position);
        if (mIsAutoScrolling) {
            updateSlidingWindow(startPosition);
        } else {
            startAutoScroll(getScrollDirection(moveY, upOrDown));
        }
    }

    /**
     * Same flow as onMove with the CANCEL style, but without the canMove checks on the endpoints.
     */
    @Override
    public void cancelSelectedItem(int startPosition, int endPosition) {
        HashMap<Integer, Integer> needUpdatePositionMap = getNeedUpdatePositionMap(startPosition, endPosition, AdapterHelper.UpdateStyle.CANCEL);
        for (Map.Entry<Integer, Integer> entry : needUpdatePositionMap.entrySet()) {
            if (mGridAlbumItemClickListener != null) {
                mGridAlbumItemClickListener.onSingleSelect(entry.getValue());
            }
        }
        changeTargetItemSelectStatus(needUpdatePositionMap);
    }

    /**
     * Only a change of band (or the sentinel) reaches the layout manager. During auto scroll the
     * scroll is restarted so the new band takes effect. Example: y = 1550 in a 2000 px list is
     * band 15.
     */
    private void updateAutoScrollSpeed(float moveY, int upOrDown) {
        int moveLocation = (int) (moveY / gridPhotoView.getHeight() * TOTAL_LOCATION);
        if (mTouchYLocation != moveLocation || mTouchYLocation == INVALID_LOCATION) {
            RecyclerView.LayoutManager layoutManager = gridPhotoView.getLayoutManager();
            if (layoutManager instanceof ArtLayoutManger) {
                ArtLayoutManger manger = (ArtLayoutManger) layoutManager;
                manger.setMoveLocation(moveLocation);
            }
            if (layoutManager instanceof StoryGridLayoutManager) {
                StoryGridLayoutManager manger = (StoryGridLayoutManager) layoutManager;
                manger.setMoveLocation(moveLocation);
            }
            mTouchYLocation = moveLocation;
            if (mIsAutoScrolling) {
                startAutoScroll(getScrollDirection(moveY, upOrDown));
            }
        }
    }

    /**
     * Auto scroll needs selection mode, a selecting drag, an item row under the finger, a valid
     * press position from onDown, and a loaded item at the finger's flat index.
     */
    private boolean isCanAutoScroll(int position) {
        if (!mSelectionManager.inSelectionMode() || !mAdapterHelper.isCanbeSelect() || gridPhotoView == null) {
            return false;
        }
        if (getItemViewType(position) != -3) {
            return false;
        }
        if (isInvalidPosition(mStartPosition)) {
            return false;
        }
        int startPosition = getRealIndex(position);
        if (startPosition < 0 || startPosition >= mDataLoader.size()) {
            return false;
        }
        return mDataLoader.get(startPosition).orElse(null) != null;
    }

    private boolean isInvalidPosition(int position) {
        return position < 0 || position >= getItemCount();
    }

    /**
     * The edge and the finger's direction must agree. With 2000 px: y = 1600 moving down gives
     * DIRECTION_DOWN, y = 300 moving up gives DIRECTION_UP, and y = 1600 moving up gives 0.
     */
    private int getScrollDirection(float moveY, int upOrDown) {
        int maxMoveY = (int) (gridPhotoView.getHeight() * SHOULD_SCROLL_DOWN_HEIGHT);
        int minMoveY = (int) (gridPhotoView.getHeight() * SHOULD_SCROLL_UP_HEIGHT);
        if (maxMoveY < moveY && upOrDown == DIRECTION_DOWN) {
            return DIRECTION_DOWN;
        } else if (minMoveY > moveY && upOrDown == DIRECTION_UP) {
            return DIRECTION_UP;
        }
        // invalid direction
        return 0;
    }

    /**
     * Direction 0 leaves both the scroll and mIsAutoScrolling unchanged.
     */
    private void startAutoScroll(int scrollDirection) {
        if (gridPhotoView == null) {
            return;
        }
        switch (scrollDirection) {
            case DIRECTION_DOWN:
                mIsAutoScrolling = true;
                // Smooth-scrolls toward the end of the list; the scroll keeps going until
                // stopAutoScroll or the end is reached.
                gridPhotoView.smoothScrollToPosition(getItemCount());
                break;
            case DIRECTION_UP:
                mIsAutoScrolling = true;
                gridPhotoView.smoothScrollToPosition(0);
                break;
            default:
                break;
        }
    }

    /**
     * Called when the screen pauses, so no auto scroll runs in the background.
     */
    public void pause() {
        stopAutoScroll();
    }

    /**
     * mIsAutoScrolling is cleared even when there is no list to stop.
     */
    private void stopAutoScroll() {
        if (gridPhotoView != null) {
            gridPhotoView.stopScroll();
        }
        mIsAutoScrolling = false;
    }

    /**
     * The flag is stored even without a list, and is forwarded to either supported layout manager
     * type.
     */
    public void onMoveSelectModeChange(boolean isMoveSelectMode) {
        mIsOnMoveSelectMode = mSelectionManager.inSelectionMode() && isMoveSelectMode;
        if (gridPhotoView == null) {
            return;
        }
        RecyclerView.LayoutManager manager = gridPhotoView.getLayoutManager();
        if (manager instanceof ArtLayoutManger) {
            ArtLayoutManger magicLayoutManger = (ArtLayoutManger) manager;
            magicLayoutManger.setIsOnMoveSelectMod(mIsOnMoveSelectMode);
        }
        if (manager instanceof StoryGridLayoutManager) {
            StoryGridLayoutManager grideLayoutManger = (StoryGridLayoutManager) manager;
            grideLayoutManger.setIsOnMoveSelectMode(mIsOnMoveSelectMode);
        }
    }

    /**
     * Needs system drag-and-drop or DragViewManager drag support and a loaded item. The listener
     * gets the layout position in its status argument and 0 as the view type.
     */
    @Override
    public void onDragViewTouchEvent(MotionEvent event, int position) {
        if (!SystemPropertiesManager.getInstance().isSupportDragDrop() && !DragViewManager.isSupportDrag()) {
            return;
        }
        MediaItem item = mDataLoader.get(getRealIndex(position)).orElse(null);
        if (item == null) {
            return;
        }
        Optional.ofNullable(mItemDragListener).ifPresent((listener) -> {
            listener.onItemDragDrop(gridPhotoView, event, item, position, 0);
        });
    }

    public boolean isOnMoveSelectMode() {
        return mIsOnMoveSelectMode;
    }

    @Override
    public ArrayList<AbsGroupData> getGroupDatas() {
        return mDataLoader.getGroupDatas();
    }

    @Override
    public int getHeaderHeight() {
        return getSlideShowHeight();
    }

    /**
     * This adapter always reports the day view mode to the fast scroller.
     */
    @Override
    public TimeBucketPageViewMode getCurrentMode() {
        return TimeBucketPageViewMode.DAY;
    }

    /**
     * The fast scroller gives a layout position; it is turned into a data position before moving
     * the loader window.
     */
    @Override
    public void onFastScrollTo(int postion) {
        updateSlidingWindow(getDataPosition(postion));
    }

    public void setGridAlbumItemClickListener(GridAlbumItemClickListener gridAlbumItemClickListener) {
        mGridAlbumItemClickListener = gridAlbumItemClickListener;
    }

    /**
     * Counts groups while adding up header-plus-item slots; i ends at the number of headers up to
     * and including this position, and subtracting it gives the flat index. With groups [3, 2],
     * position 5 stops at group 1 with i = 2 and gives 3. The header at 4 also gives 3, and
     * position 0 gives −1.
     */
    public int getRealIndex(int position) {
        int section;
        int total = 0;
        int realIndex;
        int i;
        for (i = 1, section = i - 1; section < mDataLoader.getGroupDatas().size(); i++, section++) {
            AbsGroupData group = mDataLoader.getGroupDatas().get(section);
            total += group.getCount() + 1;
            if (position <= total) {
                break;
            }
        }
        realIndex = position - i;
        return realIndex;
    }

    /**
     * With an ArtLayoutManger no overscroll decor is created here, so mOverScrollDecor stays null
     * until a fast scroll ends.
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        gridPhotoView = recyclerView;
        if (mArtLayoutManager != null) {
            return;
        }
        mOverScrollDecor = ListAlbumUtil.getIOverScrollDecor(recyclerView);
        mOverScrollDecor.setOverScrollUpdateListener(new IOverScrollUpdateListener() {
            @Override
            public void onOverScrollUpdate(IOverScrollDecor decor, int state, float offset) {
                mOverScrollOffset = offset;
            }
        });
    }

    /**
     * A cached address is shown at once. A missing entry or the marker hides the address and
     * submits a lookup. Entries holding the marker are looked up again on each bind.
     */
    public void bindAddress(HeaderViewHolder holder, int section) {
        String address = mAddressMap.get(section);
        if (address == null || "HAS_LOCATION_ITEM".equals(address)) {
            holder.headerAddress.setText(null);
            holder.headerAddress.setVisibility(View.GONE);
            if (!mGroupAddressExecutor.isShutdown()) {
                mGroupAddressExecutor.submit(new GroupAddressRunnable(holder, section));
            }
        } else {
            setAddress(holder, section, address);
        }

    }

    /**
     * shutdownNow also interrupts running lookups; after this bindAddress never submits again.
     */
    public void clear() {
        if (mGroupAddressExecutor != null) {
            GalleryLog.debug(TAG, "mGroupAddressExecutor shutdown");
            mGroupAddressExecutor.shutdownNow();
        }
    }

    /**
     * On IS_TAIWAN_VERSION builds the address stays hidden. Otherwise both the title and the
     * address open the map for this section when clicked.
     */
    final void setAddress(HeaderViewHolder holder, int section, String address) {
        if (GalleryUtils.IS_TAIWAN_VERSION) {
            holder.headerAddress.setVisibility(View.GONE);
        } else {
            holder.headerAddress.setVisibility(View.VISIBLE);
            holder.headerAddress.setText(address);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    jumpToMap(section);
                }
            };
            holder.headerTitle.setOnClickListener(listener);
            holder.headerAddress.setOnClickListener(listener);
        }
    }

    /**
     * The map is opened only when the loader can supply an area for the group's date range. The
     * bundle carries that area, the range as "start-end" of the date-taken values, the map path
     * and the globe flag.
     */
    protected void jumpToMap(int section) {
        if (section < 0 || section >= mDataLoader.getGroupDatas().size()) {
            GalleryLog.error(TAG, "section is invalid ! section=" + section + " listsize = " + mDataLoader.getGroupDatas().size());
            return;
        }
        AbsGroupData group = mDataLoader.getGroupDatas().get(section);
        long startDate = group.getStartDateTaken();
        long endDate = group.getEndDateTaken();
        String periodTime = startDate + "-" + endDate;
        RectF rectF = null;
        Bundle bundle = new Bundle();
        if (mDataLoader instanceof AddressAcquire) {
            rectF = ((AddressAcquire) mDataLoader).getAddressRect(startDate, endDate).orElse(null);
        }
        if (rectF == null) {
            GalleryLog.warning(TAG, "can't find address rect for group");
            return;
        }
        bundle.putParcelable("KEY_INIT_VISIBLE_MAP_RECT", rectF);
        bundle.putString("KEY_START_TO_END_DATE", periodTime);
        bundle.putString("KEY_INIT_VISIBLE_MAP_FOR_PATH", getMapPath());
        bundle.putBoolean("KEY_SUPPORT_GLOBEL", isSupportGlobelMap());
        MapsBundleFeatureWrapper wrapper = MapsBundleFeatureWrapper.getInstanceInAppProcess(mActivity.getApplicationContext());
        if (mActivity instanceof Activity) {
            wrapper.startMapAlbumActivity(mActivity, bundle);
        }
    }

    // Discriminates support for globel map
    protected boolean isSupportGlobelMap() {
        // Always true here; the value goes into the map bundle.
        return true;
    }

    /**
     * Layout position to flat index to (group, child).
     */
    public ItemCoordinate getIndexInGroup(int position) {
        int index = getRealIndex(position);
        return getItemCoordinateByAbsIndex(index);
    }

    @Override
    public boolean isSupportMoveRange() {
        return true;
    }

    @Override
    public boolean isSupportIrregularMode() {
        return false;
    }

    /**
     * Takes the first visible layout position from either supported layout manager and converts
     * the next slide-many positions to flat indexes. Items the loader already holds have their
     * image jobs queued again through mJobBulk.
     */
    private void reloadImageJob() {
        if (gridPhotoView == null) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = gridPhotoView.getLayoutManager();
        int startPosition;
        if (layoutManager instanceof GridAlbumGridLayoutManager) {
            GridAlbumGridLayoutManager gridAlbumGridLayoutManager = (GridAlbumGridLayoutManager) layoutManager;
            startPosition = gridAlbumGridLayoutManager.findFirstVisibleItemPosition();
        } else if (layoutManager instanceof ArtLayoutManger) {
            ArtLayoutManger magicGridLayoutManger = (ArtLayoutManger) layoutManager;
            startPosition = magicGridLayoutManger.findFirstVisibleItemPosition();
        } else {
            return;
        }
        int activeWindowSlide = getActiveWindowSlide();
        List<MediaItem> items = new ArrayList<>(activeWindowSlide);
        for (int position = startPosition; position < startPosition + activeWindowSlide; position++) {
            int realIndex = getRealIndex(position);
            MediaItem item = mDataLoader.get(realIndex).orElse(null);
            if (item != null) {
                items.add(item);
            }
        }
        GalleryLog.info(TAG, "reloadImageJob layout start:" + startPosition + ", count:" + items.size());
        mJobBulk.reloadImageJob(items);
    }

    /**
     * Returns 1.0 when there is no scale animation.
     */
    public float getCurrentScale() {
        if (mItemScaleAnimation != null) {
            return mItemScaleAnimation.getCurrentScale();
        }
        return 1.0f;
    }

    public String getCoverPathCached() {
        return "";
    }

    public boolean isHeadView(View view) {
        return mHeaderView != null && view != null
                && view == mHeaderView;
    }

    public String getMapPath() {
        return "";
    }

    /**
     * mDeleteItemCallback comes from the base class; with none set, deletion counts as finished.
     */
    protected boolean isDeleteFinished() {
        if (mDeleteItemCallback != null) {
            return mDeleteItemCallback.isDeleteFinished();
        }
        return true;
    }

    /**
     * The overscroll decor is removed while the fast scroller is dragged.
     */
    @Override
    public void onFastScrollBegin() {
        ListAlbumUtil.detachOverScrollDecor(mOverScrollDecor);
    }

    /**
     * Builds a new decor after fast scrolling, even when an ArtLayoutManger is used.
     */
    @Override
    public void onFastScrollEnd() {
        mOverScrollDecor = ListAlbumUtil.getIOverScrollDecor(gridPhotoView);
        mOverScrollDecor.setOverScrollUpdateListener(new IOverScrollUpdateListener() {
            @Override
            public void onOverScrollUpdate(IOverScrollDecor decor, int state, float offset) {
                mOverScrollOffset = offset;
            }
        });
    }

    /**
     * Clears the delta history so the next scroll's speed is measured from zero, then restores the
     * slow ratio and queues images for the rows now in view.
     */
    public void onScrollEnd() {
        GalleryLog.debug(TAG, "onScrollEnd");

        Arrays.fill(mConsumedY, 0);

        setExtraLayoutSpace(SLIDE_EXTRA_LAYOUT_RATIO);
        reloadImageJob();
    }

    /**
     * Writes the delta into the five-slot ring and sets the extra layout ratio from the size of
     * the value Utils.averageConsumedY returns: below 100 uses 0.5, otherwise 0.7.
     */
    @Override
    public void onScrolled(int distanceX, int distanceY) {
        // Wraps the write index back to slot 0 after slot 4.
        if (mIndexdY > 4) {
            mIndexdY = 0;
        }
        mConsumedY[mIndexdY++] = distanceY;

        float averageConsumedY = Math.abs(Utils.averageConsumedY(mConsumedY));

        if (averageConsumedY < 100) {
            setExtraLayoutSpace(SLIDE_EXTRA_LAYOUT_RATIO);
        } else {
            setExtraLayoutSpace(FAST_SLIDE_EXTRA_LAYOUT_RATIO);
        }
    }

    /**
     * Only GridAlbumGridLayoutManager takes a ratio; other managers are left unchanged.
     */
    private void setExtraLayoutSpace(float ratio) {
        RecyclerView.LayoutManager layoutManager = gridPhotoView.getLayoutManager();

        if (layoutManager instanceof GridAlbumGridLayoutManager) {
            GridAlbumGridLayoutManager gridAlbumGridLayoutManager = (GridAlbumGridLayoutManager) layoutManager;
            gridAlbumGridLayoutManager.setExtraLayoutRatio(ratio);
        }
    }

    /**
     * Acts only once the first header view exists.
     */
    public void showHeaderTips(boolean visible) {
        if (mHeaderView == null) {
            return;
        }

        View albumTips = mHeaderView.findViewById(R.id.albumset_info);
        if (albumTips != null) {
            albumTips.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Once a footer is set it stays set; nothing here clears the flag.
     */
    public void setFooterView(View view) {
        mIsNeedFootView = true;
        mFooterView = view;
    }

    /**
     * Adds one position for the footer.
     */
    public int getItemCount() {
        return super.getItemCount() + (mIsNeedFootView ? 1 : 0);
    }

    /**
     * The footer check runs first, so the last position is type −5 whatever the base class would
     * return.
     */
    @Override
    public int getItemViewType(int position) {
        if (judgeFooterPosition(position)) {
            return -5;
        } else {
            return super.getItemViewType(position);
        }
    }

    /**
     * Every footer holder wraps the same footer view.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == -5 && mFooterView != null) {
            return new FooterViewHolder(mFooterView);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    /**
     * The footer is never bound. For every other position the bind listener is told before the
     * base class dispatches to the header or item bind.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (judgeFooterPosition(position)) {
            return;
        }
        if (mBindViewHolderListener != null) {
            mBindViewHolderListener.onBindViewHolderStart();
        }
        super.onBindViewHolder(holder, position);
    }

    /**
     * The footer is always the last layout position.
     */
    protected boolean judgeFooterPosition(int position) {
        return mIsNeedFootView && position == getItemCount() - 1;
    }

    /**
     * Drops the first header, then steps through groups (the first without its header) to count
     * headers before layoutPos. With groups [3, 2], layoutPos 5 passes group 0, stops in group 1,
     * and gives 5 − 2 = 3. Position 0 maps to 1, and out-of-range positions map to −1.
     */
    public int getDataPosition(int layoutPos) {
        if (layoutPos < 0 || layoutPos >= getItemCount()) {
            GalleryLog.debug(TAG, "getDataPosition invalid layoutPos:" + layoutPos);
            return -1;
        }
        if (layoutPos == 0) {
            return 1;
        }
        // subtract the first header
        int posBeforeEachHeader = layoutPos - 1;
        List<AbsGroupData> groupDatas = mDataLoader.getGroupDatas();
        int groupSize = groupDatas.size();
        int groupIndex = 0;
        int posEachGroup;
        for (int i = 0; i < groupSize; i++) {
            if (i == 0) {
                posEachGroup = groupDatas.get(i).getCount();
            } else {
                posEachGroup = groupDatas.get(i).getCount() + 1;
            }
            if (posBeforeEachHeader < posEachGroup) {
                break;
            }
            groupIndex++;
            posBeforeEachHeader -= posEachGroup;
        }
        groupIndex += 1; // +1 is to restore the subtraction at first
        return layoutPos - groupIndex;
    }

    /**
     * Full-display devices outside multi-window use the wider margin.
     */
    private int getActiveWindowSlide() {
        if (ProductShape.isFullDisplay() && !MultiWindowStatusHolder.isInMultiWindowMode()) {
            return TAHITI_FOLDER_ACTIVE_WINDOW_SLIDE;
        }
        return ACTIVE_WINDOW_SLIDE;
    }

    /**
     * Delegates the data-to-layout mapping to HiLinkPrintUtils using the current group list.
     */
    @Override
    public int convertDataPositionToLayoutPosition(int position) {
        return HiLinkPrintUtils.getIndexForGroupData(position, getGroupDatas());
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(int position);
    }

    /**
     * Receives the clicked image view and its (group, child) coordinate, which is worked out at
     * click time.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, ItemCoordinate coordinate);
    }

    /**
     * onDragViewTouchEvent passes the layout position as status.
     */
    public interface OnItemDragListener {
        void onItemDragDrop(RecyclerView recyclerView, MotionEvent event, MediaItem item, int status,
                int ItemViewType);
    }

    /**
     * Called before each header or item bind, but not for the footer.
     */
    public interface BindViewHolderListener {
        void onBindViewHolderStart();
    }

    /**
     * An inner class so it can reach the adapter's activity, selection manager and delete state.
     * Fields not found for its type stay null.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView headerTitle;

        public TextView headerAddress;

        public TextView photoShareTitle;

        public CheckBox checkBox;

        public TextView photoShareTitleTips;

        public LinearLayout albumInfoRoot;

        public TextView albumName;

        public TextView albumTips;

        public TextView albumPictureNum;

        public TextView headerDate;

        public RecyclerView recyclerview;

        public ImageView playButton;

        public View splitLine;

        protected LinearLayout checkSimilarLayout;

        protected SimpleDraweeView albumCoverImage;

        protected TextView similarTips;

        protected TextView checkIsSimilar;

        protected ImageView ivCancelCheck;

        /**
         * Looks up only the title, address and checkbox views.
         */
        public HeaderViewHolder(View itemView) {
            super(itemView);
            headerTitle = itemView.findViewById(R.id.item_header_title);
            headerAddress = itemView.findViewById(R.id.item_header_address);
            checkBox = itemView.findViewById(R.id.id_checkbox);
        }

        /**
         * The checkbox is looked up for every type. Photo-share headers return early with only
         * their two title views, so their headerTitle and headerAddress stay null. The
         * people-detail types also get the checkbox margin fix.
         */
        public HeaderViewHolder(View itemView, int type) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.id_checkbox);
            if (type == TYPE_PEOPLE_DETAIL_HEADER || type == TYPE_PEOPLE_DETAIL_FIRST_HEADER) {
                fixCheckBoxMargin(checkBox);
            }
            if (type == TYPE_PHOTO_SHARR_HEADER) {
                photoShareTitle = itemView.findViewById(R.id.album_name);
                photoShareTitleTips = itemView.findViewById(R.id.album_tips);
                return;
            }
            if (type == TYPE_FIRST_HEADER || type == TYPE_PEOPLE_DETAIL_FIRST_HEADER) {
                albumInfoRoot = itemView.findViewById(R.id.albumset_info);
                albumName = itemView.findViewById(R.id.album_name);
                albumTips = itemView.findViewById(R.id.album_tips);
                ProductFeature.setViewPadding(albumInfoRoot, mActivity);
                albumPictureNum = itemView.findViewById(R.id.album_picture_nums);
                recyclerview = itemView.findViewById(R.id.portrait_image_view);
                playButton = itemView.findViewById(R.id.play_button);
                splitLine = itemView.findViewById(R.id.split_line);
                checkSimilarLayout = itemView.findViewById(R.id.check_similar_layout);
                albumCoverImage = itemView.findViewById(R.id.album_cover_image);
                similarTips = itemView.findViewById(R.id.similar_tips);
                checkIsSimilar = itemView.findViewById(R.id.check_is_similar);
                ivCancelCheck = itemView.findViewById(R.id.iv_cancel_check);
            }
            if (type == TYPE_ART_STORY_FIRST_HEADER) {
                albumName = itemView.findViewById(R.id.album_name);
                playButton = itemView.findViewById(R.id.play_button);
                headerDate = itemView.findViewById(R.id.item_header_title_date);
            }
            if (type == TYPE_ART_STORY_SECOND_HEADER || type == TYPE_ART_STORY_THIRD_HEADER) {
                headerDate = itemView.findViewById(R.id.item_header_title_date);
            }
            if (type == TYPE_ART_STORY_SUMMARY_HEADER) {
                albumName = itemView.findViewById(R.id.album_name);
                playButton = itemView.findViewById(R.id.play_button);
            }
            headerTitle = itemView.findViewById(R.id.item_header_title);
            headerAddress = itemView.findViewById(R.id.item_header_address);
        }

        /**
         * Shows the checkbox only after deletion has finished and in selection mode. It is checked
         * when the selection manager reports the whole group as selected; otherwise it is hidden
         * and cleared.
         */
        public void enterTitleSelectionMode(final int index, CheckBox checkBox) {
            if (checkBox == null) {
                return;
            }
            if (isDeleteFinished() && mSelectionManager.inSelectionMode()) {
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setTag(index);
                if (checkBox.getTag() instanceof Integer && (Integer) checkBox.getTag() == index) {
                    checkBox.setChecked(mSelectionManager.inSelectAllGroupMode(index));
                }
            } else {
                checkBox.setVisibility(View.GONE);
                checkBox.setChecked(false);
            }
        }

        /**
         * Like enterTitleSelectionMode, but also sets the click handler, which toggles the whole
         * group with child index −1, rebinds every row, and moves accessibility focus back to the
         * checkbox.
         */
        public void updateCheckBox(int section, CheckBox checkBox) {
            if (checkBox == null) {
                GalleryLog.error(TAG, "checkbox is null");
                return;
            }
            if (isDeleteFinished() && mSelectionManager.inSelectionMode()) {
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setTag(section);
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ItemCoordinate coord = new ItemCoordinate(section, DEFAULT_VALUE);
                        mSelectionManager.toggleGroup(coord);
                        notifyDataSetChanged();
                        setCheckBoxAccessibilityFocus(checkBox);
                    }
                });
                if (checkBox.getTag() instanceof Integer && (Integer) checkBox.getTag() == section) {
                    checkBox.setChecked(mSelectionManager.inSelectAllGroupMode(section));
                }
            } else {
                checkBox.setVisibility(View.GONE);
                checkBox.setChecked(false);
            }
        }
    }

    /**
     * Receives the flat index of the item to toggle.
     */
    public interface GridAlbumItemClickListener {
        void onSingleSelect(int position);
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Looks up one section's address off the main thread; the holder and section are captured when
     * it is submitted.
     */
    public class GroupAddressRunnable implements Runnable {
        HeaderViewHolder mViewHolder;

        int mSection;

        public GroupAddressRunnable(HeaderViewHolder viewHolder, int section) {

            mViewHolder = viewHolder;

            mSection = section;
        }

        /**
         * Runs only for TimeBucketItemsDataLoader. An out-of-range section or a missing group
         * leaves the address null. A null, empty or marker result is cached as the marker, and the
         * main-thread update then hides the address.
         */
        @Override
        public void run() {
            TraceControllerUtils.beginSection("getAddressString");
            if (!(mDataLoader instanceof TimeBucketItemsDataLoader)) {
                return;
            }
            String addressValue = null;
            final String addr;
            List<AbsGroupData> groupDatas = mDataLoader.getGroupDatas();
            boolean indexOutOfRange = ListUtil.indexOutOfRange(groupDatas, mSection);
            if (mDataLoader instanceof AddressAcquire && !indexOutOfRange) {
                AbsGroupData group = groupDatas.get(mSection);
                if (group != null) {
                    addressValue = ((AddressAcquire) mDataLoader).getAddressString(group.getStartDateTaken(),
                            group.getEndDateTaken());
                }
            }
            TraceControllerUtils.endSection();
            if (!"HAS_LOCATION_ITEM".equals(addressValue)) {
                addr = addressValue;
            } else {
                addr = null;
            }
            if (!TextUtils.isEmpty(addr)) {
                mAddressMap.put(mSection, addr);
            } else {
                mAddressMap.put(mSection, "HAS_LOCATION_ITEM");
            }
            // Posted to the main looper because views may only be touched there.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The holder may have been rebound to another section during the lookup, so
                    // the result is applied only if the address view's tag still equals this
                    // section.
                    if (mViewHolder.headerAddress.getTag() != null
                            && (Integer) mViewHolder.headerAddress.getTag() == mSection) {
                        if (!TextUtils.isEmpty(addr)) {
                            setAddress(mViewHolder, mSection, addr);
                        } else {
                            mViewHolder.headerAddress.setText(null);
                            mViewHolder.headerAddress.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
    }
}
