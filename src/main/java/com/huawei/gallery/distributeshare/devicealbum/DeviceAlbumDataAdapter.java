/*
 * Presents the items of a device album as a RecyclerView grid fed by a CommonAlbumDataLoader, with
 * an optional header view at position 0. Adapter positions become loader indices by subtracting
 * the header and then adding the count of items a delete animation is skipping. Each bind moves
 * the loader's UI and active windows, and scroll, scroll-end and load-finished events submit a
 * batch thumbnail reload through JobBulk. Touch callbacks drive a press-scale animation and
 * drag-to-select; the first item touched in a gesture fixes whether the drag selects or unselects,
 * and onUp or onCancel resets that state. The touch and reload paths read the RecyclerView given
 * to setRecyclerView, and CommonViewHolder reads adapter fields such as mIsShouldGone and
 * mDeleteItemCallback directly.
 */
package com.huawei.gallery.distributeshare.devicealbum;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.DistributeShareAlbum;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.TimeBucketPageViewMode;
import com.android.gallery3d.data.UploadSyncStatus;
import com.android.gallery3d.data.video.IVideo;
import com.android.gallery3d.ui.SelectionManager;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.MultiWindowStatusHolder;
import com.android.gallery3d.util.TraceControllerUtils;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.huawei.gallery.ablumlist.util.ListAlbumUtil;
import com.huawei.gallery.anim.DeleteAnimationHelper;
import com.huawei.gallery.app.CommonAlbumDataLoader;
import com.huawei.gallery.app.DragViewManager;
import com.huawei.gallery.data.AbsGroupData;
import com.huawei.gallery.feature.distributeshare.DistributeSharePolicy;
import com.huawei.gallery.fresco.ImageLoader;
import com.huawei.gallery.photoshare.utils.JobBulk;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.util.commonutils.MathUtils;
import com.huawei.gallery.util.commonutils.ReflectUtils;
import com.huawei.gallery.util.commonutils.ResourceUtils;
import com.huawei.gallery.util.logutils.MyPrinter;
import com.huawei.gallery.view.app.singlephoto.AbsPhotoBrowser;
import com.huawei.gallery.view.ui.CommonViewHolderBase;
import com.huawei.gallery.view.ui.DrawBottomBgColorImageView;
import com.huawei.gallery.view.ui.GridAlbumGridLayoutManager;
import com.huawei.gallery.view.ui.GridAlbumOnItemTouchListener;
import com.huawei.gallery.view.ui.IGridAlbumGridLayoutManagerAdapter;
import com.huawei.gallery.view.ui.ItemScaleAnimation;
import com.huawei.gallery.view.ui.SlotGridViewItemView;
import com.huawei.gallery.view.ui.fastscroller.BaseFastScroller;
import com.huawei.gallery.view.ui.fastscroller.FastScrollerInfoListener;
import me.everything.android.ui.overscroll.IOverScrollDecor;
import me.everything.android.ui.overscroll.IOverScrollUpdateListener;
import com.huawei.photos.R;
import com.huawei.util.ProductShape;
import com.huawei.util.SystemPropertiesManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class DeviceAlbumDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements DeleteAnimationHelper.DeleteAnimationListener, CommonAlbumDataLoader.DataListener,
        GridAlbumOnItemTouchListener.OnItemTouchListener,
        IGridAlbumGridLayoutManagerAdapter, BaseFastScroller.OnFastScrollListener,
        BaseFastScroller.ScrollStateListener, FastScrollerInfoListener {
    /**
     * Default half-width of the loader windows and base of the reload count, returned by
     * getActiveWindowSlide when no product-shape check matches.
     */
    protected static final int ACTIVE_WINDOW_SLIDE = 32;

    /**
     * The header type spans a whole grid row through the span lookup; every other position is
     * TYPE_ITEM and takes one cell.
     */
    public static final int TYPE_HEADER = 1;

    public static final int TYPE_ITEM = 2;

    /**
     * Fallback when a checkbox tag is missing or not an Integer.
     */
    private static final int INVALID = -1;

    /**
     * Cap on the reload count for non-home devices: min(slide * 3, 100), so a slide of 32 gives 96
     * items while a slide of 60 is capped at 100.
     */
    private static final int MAX_DISTRIBUTED_THUMB_DOWNLOAD_NUM = 100;

    /**
     * Drag-select modes: NORMAL_MODE outside a gesture, SELECTING_MODE or UN_SELECT_MODE once the
     * first item of a drag or long press fixes the direction.
     */
    private static final int NORMAL_MODE = 2;

    private static final int PAD_ACTIVE_WINDOW_SLIDE = 60;

    /**
     * Slide used on full-display products outside multi-window mode; it takes precedence over the
     * tablet and TV values.
     */
    private static final int PKAD_FOLDER_ACTIVE_WINDOW_SLIDE = 96;

    /**
     * Divisor for halving window widths and centring the active window.
     */
    private static final int POSITION_DIVISION = 2;

    private static final int RELOAD_SCREEN_NUMBER = 3;

    private static final int SELECTING_MODE = 0;

    private static final int TV_ACTIVE_WINDOW_SLIDE = 24;

    private static final int UN_SELECT_MODE = 1;

    private static final int VISIBLE_OFFSET_VALUE = 1;

    protected static final MyPrinter LOG = new MyPrinter(
            LogTags.getDistributeSharedTag("DeviceAlbumDataAdapter"));

    private static final String TAG = LogTags.getAppTag("DeviceAlbumDataAdapter");

    protected Activity mContext;

    protected CommonAlbumDataLoader mDataLoader;

    RecyclerView mRecyclerView;

    protected int mThumbSize;

    private GridAlbumItemClickListener mGridAlbumItemClickListener;

    protected DeleteAnimationHelper.DeleteAnimationCallBack mDeleteItemCallback = null;

    /**
     * Active window last sent to the loader; both start at 0, so the band check in
     * updateSlidingWindow fails on the first call and a window is always computed then.
     */
    private int mLastStart = 0;

    private int mLastEnd = 0;

    /**
     * True once the current gesture has decided mIsCanbeSelect; cleared by backToInitialState.
     */
    private boolean mIsHasCheckedSelectState = false;

    /**
     * Whether onMove may change selection in this gesture; true after a long press or when the
     * first scroll reported isUpScrool.
     */
    private boolean mIsCanbeSelect = false;

    private int mCurrentSelectMode = NORMAL_MODE;

    /**
     * True once the first item of the gesture has fixed mCurrentSelectMode.
     */
    private boolean mIsHasFindFirstItemSelect = false;

    /**
     * When non-null, the header takes position 0 and shifts every item position by one.
     */
    private View mHeader = null;

    /**
     * Set by onLongPress so the following onUp skips the release animation.
     */
    private boolean mIsOnLongPressed = false;

    /**
     * Adapter position recorded by onDown; onUp and onLongPress look up the view holder here, not
     * at their own position argument.
     */
    private int mCurrentPosition = 0;

    /**
     * Set true by a full data change and false by a range change; while false, updateCheckBox
     * leaves checkboxes of unchanged holders as they are outside selection mode.
     */
    boolean mIsShouldGone = true;

    /**
     * Set by setDataSource; home devices reload only one window of thumbnails instead of the wider
     * capped range.
     */
    private boolean mIsHomeDeviceData = false;

    private boolean mIsUpdateFromBindAlready = false;

    private boolean mIsFilterTypeChanged = false;

    /**
     * Detached during fast scroll and drag selection, then re-created; each new decor needs its
     * update listener set again so mOverScrollOffset stays current.
     */
    private IOverScrollDecor mOverScrollDecor;

    private ItemScaleAnimation mItemScaleAnimation;

    private JobBulk mJobBulk;

    /**
     * Semi-transparent white (alpha 0x80) laid over the frame of selected thumbnails.
     */
    private Drawable mOverlayImage;

    protected OnItemClickListener mItemClickListener;

    private OnItemLongClickListener mItemOnLongClickListener;

    /**
     * True between onScrolling and onScrollEnd; long presses are ignored meanwhile.
     */
    private boolean mIsScrollOrFling;

    /**
     * Relies on mLayoutInflater, which onCreateViewHolder creates before calling build.
     */
    private ViewHolderBuilder mDefaultViewHolderBuilder = new ViewHolderBuilder() {
        @Override
        public CommonViewHolder build(Context context, SelectionManager selectionManager,
                                      DeviceAlbumDataAdapter dataAdapter, ViewGroup parent) {
            return new CommonViewHolder(context, selectionManager, dataAdapter,
                    mLayoutInflater.inflate(R.layout.layout_album_grid, parent, false));
        }
    };

    /**
     * Last over-scroll offset; while it is not 0, disableScrollVertical does nothing.
     */
    float mOverScrollOffset;

    protected SelectionManager mSelectionManager;

    protected LayoutInflater mLayoutInflater;

    private AbsPhotoBrowser mPhotoBrowser;

    /**
     * A full change hides stale checkboxes and drops the item animator, while a range change keeps
     * checkboxes so rebinding them does not flicker.
     */
    private RecyclerView.AdapterDataObserver mDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            mIsShouldGone = true;
            super.onChanged();
            if (mRecyclerView != null) {
                mRecyclerView.setItemAnimator(null);
            }
        }

        @Override
        public void onItemRangeChanged(int start, int count) {
            mIsShouldGone = false;
            super.onItemRangeChanged(start, count);
        }
    };

    /**
     * Registers itself as the loader's data listener, so loader callbacks arrive here from
     * construction on.
     */
    public DeviceAlbumDataAdapter(Activity context, SelectionManager selectionManager,
                                  CommonAlbumDataLoader dataLoader) {
        mContext = context;
        mDataLoader = dataLoader;
        mDataLoader.setDataListener(this);
        mSelectionManager = selectionManager;
        mItemScaleAnimation = new ItemScaleAnimation();
        mJobBulk = PhotoShareUtils.getBulk(1);
        mOverlayImage = new ColorDrawable(0x80FFFFFF);
        // Thumbnail size passed to every bind, computed once here.
        mThumbSize = MediaItem.getTargetSize(2, false);
        GalleryLog.debug(TAG, "mThumbSize " + mThumbSize);
        registerAdapterDataObserver(mDataObserver);
    }

    /**
     * Needed before touch and reload callbacks run, since they read mRecyclerView; also installs
     * the over-scroll decor and the header span lookup.
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        mOverScrollDecor = ListAlbumUtil.getIOverScrollDecor(mRecyclerView);
        mOverScrollDecor.setOverScrollUpdateListener((IOverScrollDecor overScrollDecor, int state, float offset) -> {
            mOverScrollOffset = offset;
        });
        setSpanSizeLookup(recyclerView);
    }

    /**
     * Header positions take the full span count, others one cell; with 4 columns and a header,
     * position 0 gets 4 and position 1 gets 1. Non-grid layout managers are left unchanged.
     */
    private void setSpanSizeLookup(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (!(layoutManager instanceof GridLayoutManager)) {
            return;
        }
        final GridLayoutManager manager = (GridLayoutManager) layoutManager;
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return getItemViewType(position) == TYPE_HEADER ? manager.getSpanCount() : 1;
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return mItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener itemOnLongClickListener) {
        mItemOnLongClickListener = itemOnLongClickListener;
    }

    /**
     * Header holders wrap the single mHeader view. Item click and long-click listeners are
     * captured when the holder is created, so only holders created after a listener is set receive
     * it.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new HeadViewHolder(mHeader);
        }
        if (mLayoutInflater == null) {
            mLayoutInflater = LayoutInflater.from(parent.getContext());
        }
        TraceControllerUtils.beginSection("DeviceAlbumDataAdapter.createViewHolder");
        final CommonViewHolder holder = mDefaultViewHolderBuilder
                .build(mContext, mSelectionManager, this, parent);
        // A freshly inflated view has no listeners, so this attaches them once per holder; the
        // lambdas read holder.position at click time, which the latest bind has set.
        if (!holder.mSimpleDraweeView.hasOnClickListeners()) {

            if (mItemClickListener != null) {
                holder.mSimpleDraweeView.setOnClickListener((v) -> {
                    mItemClickListener.onItemClick(holder.mSimpleDraweeView, holder.position);
                });
            }
            if (mItemOnLongClickListener != null) {
                holder.mSimpleDraweeView.setOnLongClickListener((v) -> {
                    return mItemOnLongClickListener.onItemLongClick(holder.position);
                });
            }
        }
        TraceControllerUtils.endSection();
        return holder;
    }

    /**
     * Maps the position to a loader index and skips items still being animated out. Example: with
     * a header, position 5 gives index 4; if skipDeleteNum(4) returns 2 the loader item 6 is
     * shown, while the holder keeps bindPosition 4.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof HeadViewHolder) {
            // this item is header
            return;
        }
        int dataIndex = getMediaSetIndex(position);
        int deleteNum = 0;

        if (mDeleteItemCallback != null) {
            deleteNum = mDeleteItemCallback.skipDeleteNum(dataIndex);
        }
        dataIndex = dataIndex + deleteNum;

        // Out-of-range indices return without clearing the holder.
        if (dataIndex < 0 || dataIndex >= mDataLoader.size()) {
            return;
        }
        // The window update runs before the entry is read so the loader keeps loading around the
        // positions being shown.
        updateSlidingWindow(position);
        MediaItem media = mDataLoader.get(dataIndex).orElse(null);
        Optional<CommonAlbumDataLoader.AlbumEntry> entry = mDataLoader.getEntry(dataIndex);
        int bindPosition = dataIndex - deleteNum;
        if (entry.isPresent() && media != null) {
            TraceControllerUtils
                    .beginSection("DeviceAlbumDataAdapter.bindView " + bindPosition
                            + ", name:" + media.getDisplayName());
            CommonViewHolder viewHolder = (CommonViewHolder) holder;
            viewHolder.position = bindPosition;
            viewHolder.bind(entry.get(), mThumbSize, bindPosition);

            TraceControllerUtils.endSection();
        } else {
            ((CommonViewHolder) holder).clear();
            LOG.d("item is null (onBindView) " + bindPosition);
        }
    }

    @Override
    public void clearBindUpdateBehave() {
        mIsUpdateFromBindAlready = true;
    }

    /**
     * The UI window is always [position - slide, position + 2 * slide]. The active window is
     * recomputed only when position leaves [mLastStart + slide, mLastEnd - slide), centred near
     * position + slide / 2 and DATA_CACHE_SIZE wide, clamped to [0, size) and shifted back when
     * clamping at the end shortens it. Example: slide 32 and position 100 give UI window 68..164
     * and activeStart 116 - DATA_CACHE_SIZE / 2.
     */
    @Override
    public void updateSlidingWindow(int position) {
        if (position < 0) {
            return;
        }
        int activeWindowSlide = getActiveWindowSlide();
        int start = mLastStart + activeWindowSlide;
        int end = mLastEnd - activeWindowSlide;
        int activeStartIndex = position + activeWindowSlide;
        int uiStart = position - activeWindowSlide;
        int uiEnd = activeStartIndex + activeWindowSlide;
        mDataLoader.setUiWindow(uiStart, uiEnd);

        if (SystemPropertiesManager.getInstance().isSupportTimeBucketLog()) {
            GalleryLog.debug(TAG, "UiStart:" + uiStart + " UiEnd:" + uiEnd);
        }
        if (position >= start && position < end) {
            return;
        }
        int activeStart = (activeStartIndex + position) / POSITION_DIVISION
                - CommonAlbumDataLoader.DATA_CACHE_SIZE / POSITION_DIVISION;
        activeStart = activeStart <= 0 ? 0 : activeStart;
        int activeEnd = activeStart + CommonAlbumDataLoader.DATA_CACHE_SIZE;
        activeEnd =
                activeEnd >= getDataLoaderSize() ? getDataLoaderSize()
                        : activeEnd;
        // Near the end of the data the window is slid back so it still covers DATA_CACHE_SIZE
        // items when the data has that many.
        if (activeEnd - activeStart < CommonAlbumDataLoader.DATA_CACHE_SIZE) {
            activeStart = activeEnd - CommonAlbumDataLoader.DATA_CACHE_SIZE;
            activeStart = activeStart > 0 ? activeStart : 0;
        }
        GalleryLog.debug(TAG, "ActiveStart:" + activeStart + " ActiveEnd:" + activeEnd
                + " Position:" + position);
        mDataLoader.setActiveWindow(activeStart, activeEnd);
        mLastStart = activeStart;
        mLastEnd = activeEnd;
    }

    private int getDataLoaderSize() {
        return mDataLoader.size();
    }

    /**
     * Loader size plus the header, minus items hidden by a running delete animation; 50 items with
     * a header and 3 deleting give 48.
     */
    @Override
    public int getItemCount() {
        int deleteNum = 0;
        if (mDeleteItemCallback != null) {
            deleteNum = mDeleteItemCallback.deleteNum();
        }
        return mDataLoader.size() + (mHeader != null ? 1 : 0) - deleteNum;
    }

    /**
     * Raw loader size, without the header or delete adjustments.
     */
    public int size() {
        return mDataLoader.size();
    }

    /**
     * Ignored while a delete animation is running; the loader index is shifted past the header
     * before notifying.
     */
    @Override
    public void onContentChanged(int index) {
        LOG.d("onContentChanged " + index);
        if (mDeleteItemCallback != null && !mDeleteItemCallback.isDeleteFinished()) {
            return;
        }
        notifyItemChanged(getLayoutPosition(index));
    }

    /**
     * Also ignored during a delete animation; otherwise the full refresh goes through
     * mDataObserver.onChanged.
     */
    @Override
    public void onSizeChanged(int size) {
        LOG.d("onSizeChanged " + size);
        if (mDeleteItemCallback != null && !mDeleteItemCallback.isDeleteFinished()) {
            return;
        }
        notifyDataSetChanged();
    }

    @Override
    public void onVisibleRangeLoadFinished() {
        LOG.d("onVisibleRangeLoadFinished");
        reloadImageJob();
    }

    public void setGridAlbumItemClickListener(
            GridAlbumItemClickListener gridAlbumItemClickListener) {
        mGridAlbumItemClickListener = gridAlbumItemClickListener;
    }

    /**
     * Starts the press animation only for an idle list outside selection mode and on a real item;
     * otherwise nothing is recorded. Clearing mIsOnLongPressed here starts each gesture fresh.
     */
    @Override
    public void onDown(int position) {
        if (mSelectionManager.inSelectionMode() ||
                mRecyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE ||
                position < 0 || getMediaSetIndex(position) >= mDataLoader.size() ||
                getItemViewType(position) != TYPE_ITEM) {
            return;
        }
        mIsOnLongPressed = false;
        mCurrentPosition = position;
        RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForAdapterPosition(mCurrentPosition);
        if (viewHolder != null) {
            mItemScaleAnimation.onDownAnimation(viewHolder.itemView);
        }
    }

    /**
     * In selection mode only the first scroll of a gesture counts: when isUpScrool is true,
     * vertical scrolling is locked and the drag selects; otherwise the list scrolls and onMove
     * does nothing until the state is reset.
     */
    @Override
    public void onScroll(boolean isUpScrool) {
        if (!mSelectionManager.inSelectionMode()) {
            return;
        }
        if (!mIsHasCheckedSelectState) {
            mIsCanbeSelect = isUpScrool;
            disableScrollVertical(isUpScrool);
            mIsHasCheckedSelectState = true;
        }
    }

    @Override
    public void onFling() {
        if (mItemScaleAnimation != null) {
            mItemScaleAnimation.cancelAnimation();
        }
    }

    /**
     * The state reset runs first so scroll is unlocked even when the release animation is skipped
     * after a long press or in selection mode.
     */
    @Override
    public void onUp(int position) {
        backToInitialState();
        if (mIsOnLongPressed || mSelectionManager.inSelectionMode()) {
            return;
        }
        RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForAdapterPosition(mCurrentPosition);
        if ((viewHolder instanceof CommonViewHolderBase)) {
            mItemScaleAnimation.onUpAnimation(viewHolder.itemView);
        }
    }

    @Override
    public void onCancel() {
        backToInitialState();
    }

    /**
     * Unlocks vertical scrolling and clears all per-gesture drag-select state; called on up and on
     * cancel.
     */
    private void backToInitialState() {
        disableScrollVertical(false);
        mCurrentSelectMode = NORMAL_MODE;
        mIsHasCheckedSelectState = false;
        mIsCanbeSelect = false;
        mIsHasFindFirstItemSelect = false;
    }

    /**
     * Does nothing outside selection mode or while over-scrolled. Locking also detaches the
     * over-scroll decor so a drag does not bounce the list; unlocking creates a new decor with its
     * offset listener.
     */
    @Override
    public void disableScrollVertical(boolean flag) {
        if (mRecyclerView == null ||
                !mSelectionManager.inSelectionMode() || mOverScrollOffset != 0) {
            return;
        }

        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        if (!(layoutManager instanceof GridAlbumGridLayoutManager)) {
            return;
        }
        ((GridAlbumGridLayoutManager) layoutManager).disableScrollVertical(flag);

        if (mOverScrollDecor == null) {
            return;
        }
        if (flag) {
            ListAlbumUtil.detachOverScrollDecor(mOverScrollDecor);
        } else {
            mOverScrollDecor = ListAlbumUtil.getIOverScrollDecor(mRecyclerView);
            mOverScrollDecor.setOverScrollUpdateListener(new IOverScrollUpdateListener() {
                @Override
                public void onOverScrollUpdate(IOverScrollDecor overScrollDecor, int state, float offset) {
                    mOverScrollOffset = offset;
                }
            });
        }
    }

    /**
     * The flag is set before any early return so onUp always skips the release animation after a
     * long press. The scale animation uses mCurrentPosition from onDown, and selection is skipped
     * while the list is scrolling or flinging.
     */
    @Override
    public void onLongPress(int position) {
        mIsOnLongPressed = true;

        if (getItemViewType(position) != TYPE_ITEM) {
            return;
        }
        if (!mSelectionManager.inSelectionMode()) {
            RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForAdapterPosition(mCurrentPosition);
            if ((viewHolder instanceof CommonViewHolderBase)) {
                mItemScaleAnimation.onLongPressAnimation(viewHolder.itemView,
                        ((CommonViewHolderBase) viewHolder).topFrame);
            }
        }

        int mediaSetIndex = getMediaSetIndex(position);
        if (mediaSetIndex < 0 || mediaSetIndex >= mDataLoader.size()) {
            return;
        }
        if (mIsScrollOrFling) {
            GalleryLog.debug(TAG, "The recyclerView is fling, ignore onLongPress.");
            return;
        }
        MediaItem mediaItem = mDataLoader.get(mediaSetIndex).orElse(null);
        if (mediaItem == null) {
            GalleryLog.debug(TAG, "onLongPress mediaItem is null.");
            return;
        }
        performLongClickInner(mediaSetIndex, mediaItem);
    }

    /**
     * The first item reached fixes the mode: a selected item starts UN_SELECT_MODE, an unselected
     * one SELECTING_MODE. Later items go to onSingleSelect only when their state differs from that
     * goal. With drag support in multi-window mode, already selected items are never passed on, so
     * a drag there cannot unselect.
     */
    private void onMove(int position) {
        if (!mSelectionManager.inSelectionMode()) {
            return;
        }
        if (getItemViewType(position) != TYPE_ITEM) {
            LOG.d("Moved view not item " + position);
            return;
        }
        int mediaSetIndex = getMediaSetIndex(position);
        if (mediaSetIndex < 0 || mediaSetIndex >= mDataLoader.size()) {
            LOG.d("move position invalid " + mediaSetIndex);
            return;
        }
        if (!mIsCanbeSelect) {
            LOG.d("can't select when move " + mediaSetIndex);
            return;
        }
        MediaItem mediaItem = mDataLoader.get(mediaSetIndex).orElse(null);
        if (mediaItem == null) {
            GalleryLog.debug(TAG, "mediaItem is null " + mediaSetIndex);
            return;
        }
        boolean isSelected = mSelectionManager.isItemSelected(mediaItem.getPath());
        if (!mIsHasFindFirstItemSelect) {
            if (isSelected) {
                mCurrentSelectMode = UN_SELECT_MODE;
            } else {
                mCurrentSelectMode = SELECTING_MODE;
            }
            mIsHasFindFirstItemSelect = true;
        }
        boolean needSelect = true;
        if (mCurrentSelectMode == SELECTING_MODE) {
            needSelect = !isSelected;
        } else if (mCurrentSelectMode == UN_SELECT_MODE) {
            needSelect = isSelected;
        } else {
            GalleryLog.debug(TAG, "onMove in normal mode " + mediaSetIndex);
        }
        if (ProductShape.isSupportDrag() && MultiWindowStatusHolder.isInMultiWindowMode()
                && needSelect && isSelected) {
            needSelect = false;
        }
        if (needSelect) {
            mGridAlbumItemClickListener.onSingleSelect(mediaSetIndex);
        }
    }

    /**
     * Visits every position from begin to end inclusive, in drag order, which matters because the
     * first item visited fixes the select mode.
     */
    @Override
    public void onMove(int begin, int end) {
        if (begin <= end) {
            for (int i = begin; i <= end; i++) {
                onMove(i);
            }
        } else {
            for (int i = begin; i >= end; i--) {
                onMove(i);
            }
        }
    }

    /**
     * Fixes the mode from the pressed item if not yet set. Normally the item always goes to
     * onSingleSelect; in drag-capable multi-window or cast mode only an unselected item does. Then
     * enables drag selection and locks vertical scroll for the rest of the gesture.
     */
    private void performLongClickInner(int mediaSetIndex, MediaItem mediaItem) {
        if (!mIsHasFindFirstItemSelect) {
            if (mSelectionManager.isItemSelected(mediaItem.getPath())) {
                mCurrentSelectMode = UN_SELECT_MODE;
            } else {
                mCurrentSelectMode = SELECTING_MODE;
            }
            mIsHasFindFirstItemSelect = true;
        }
        boolean needSelect = true;
        if ((ProductShape.isSupportDrag() && MultiWindowStatusHolder.isInMultiWindowMode())
                || DragViewManager.isInCastMode()) {
            needSelect = !mSelectionManager.isItemSelected(mediaItem.getPath());
            GalleryLog.debug(TAG, "needSelect:" + needSelect);
        }
        if (needSelect) {
            mGridAlbumItemClickListener.onSingleSelect(mediaSetIndex);
        }
        if (!mIsHasCheckedSelectState) {
            mIsCanbeSelect = true;
            disableScrollVertical(true);
            mIsHasCheckedSelectState = true;
        }
    }

    /**
     * Over-scroll is detached for the length of a fast scroll; onFastScrollEnd creates a new
     * decor.
     */
    @Override
    public void onFastScrollBegin() {
        TraceControllerUtils.beginSection("DeviceAlbumDataAdapter.onFastScrollBegin");
        ListAlbumUtil.detachOverScrollDecor(mOverScrollDecor);
        TraceControllerUtils.endSection();
    }

    @Override
    public void onFastScrollEnd() {
        TraceControllerUtils.beginSection("DeviceAlbumDataAdapter.onFastScrollEnd");
        // A new decor is created rather than the detached one reused, so its listener has to be
        // set again.
        mOverScrollDecor = ListAlbumUtil.getIOverScrollDecor(mRecyclerView);
        mOverScrollDecor.setOverScrollUpdateListener((IOverScrollDecor overScrollDecor, int state, float offset) -> {
            mOverScrollOffset = offset;
        });
        TraceControllerUtils.endSection();
    }

    @Override
    public void onScrolling() {
        mIsScrollOrFling = true;
        GalleryLog.debug(TAG, "onScrolling set mIsScrollOrFling true");
    }

    /**
     * Thumbnails are reloaded once scrolling settles around the new first visible item.
     */
    @Override
    public void onScrollEnd() {
        mIsScrollOrFling = false;
        reloadImageJob();
        GalleryLog.debug(TAG, "onScrollEnd set mIsScrollOrFling false");
    }

    /**
     * Runs a reload on every scroll step as well, not only at scroll end.
     */
    @Override
    public void onScrolled(int dx, int dy) {
        reloadImageJob();
    }

    /**
     * This grid has no groups, so group data is always empty and the view mode is always DAY.
     */
    @Override
    public List<AbsGroupData> getGroupDatas() {
        return new ArrayList<>(0);
    }

    @Override
    public TimeBucketPageViewMode getCurrentMode() {
        return TimeBucketPageViewMode.DAY;
    }

    public void addHeader(View header) {
        mHeader = header;
    }

    /**
     * Subtracts one when a header is present; e.g. index 3 gives 2.
     */
    @Override
    public int getIndexWithoutHeader(int index) {
        return index - (mHeader == null ? 0 : 1);
    }

    /**
     * Reapplies the header span lookup whenever the adapter is attached, since setSpanSizeLookup
     * has no effect unless a GridLayoutManager is already installed.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        setSpanSizeLookup(recyclerView);
    }

    @Override
    public int getItemViewType(int position) {
        if (mHeader != null && position == 0) {
            return TYPE_HEADER;
        } else {
            return TYPE_ITEM;
        }
    }

    private int getMediaSetIndex(int position) {
        return mHeader != null ? position - 1 : position;
    }

    private int getLayoutPosition(int index) {
        return mHeader != null ? index + 1 : index;
    }

    @Override
    public void setDeleteItemCallback(DeleteAnimationHelper.DeleteAnimationCallBack callback) {
        mDeleteItemCallback = callback;
    }

    @Override
    public void autoScroll(int direction, float sensityScale, int scrollOffset) {
    }

    /**
     * Returns 1, meaning unscaled, when there is no scale animation.
     */
    public float getCurrentScale() {

        return mItemScaleAnimation != null ? mItemScaleAnimation.getCurrentScale() : 1;
    }

    public void destroy() {
    }

    @Override
    public int getHeaderHeight() {
        return 0;
    }

    @Override
    public boolean isSupportMoveRange() {
        return false;
    }

    @Override
    public void onMoveSelectModeChange(boolean isMoveSelectMode) {
    }

    @Override
    public void cancelSelectedItem(int start, int end) {
    }

    @Override
    public void onDragViewTouchEvent(MotionEvent phoneEvent, int touchViewPosition) {
    }

    @Override
    public void onFastScrollTo(int uiposition) {
    }

    /**
     * Skipped while the photo browser is active. Home devices reload one window from the first
     * visible item; others reload min(slide * 3, 100) items, with the extra split evenly before
     * and after. Example: slide 32 and first visible 100 give positions 68..163; if the first
     * visible is 10 the start clamps to 0 and the end stays 74.
     */
    private void reloadImageJob() {
        if (mRecyclerView == null) {
            return;
        }
        if (mPhotoBrowser != null && mPhotoBrowser.isActive()) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        if (!(layoutManager instanceof GridAlbumGridLayoutManager)) {
            return;
        }
        int last = ((GridAlbumGridLayoutManager) layoutManager).findFirstVisibleItemPosition();
        int activeWindowSlide = getActiveWindowSlide();
        int reloadCount = !mIsHomeDeviceData ?
                MathUtils.min(activeWindowSlide * RELOAD_SCREEN_NUMBER,
                        MAX_DISTRIBUTED_THUMB_DOWNLOAD_NUM) : activeWindowSlide;
        List<MediaItem> itemList = new ArrayList<>(reloadCount);
        int sumWindow = reloadCount - activeWindowSlide;
        int startPosition = last > (sumWindow / POSITION_DIVISION) ?
                last - (sumWindow / POSITION_DIVISION) : 0;
        int endPosition = last + activeWindowSlide + (sumWindow / POSITION_DIVISION);
        // Positions are mapped past the header and empty loader results are skipped, so the list
        // can hold fewer than reloadCount items.
        for (int position = startPosition; position < endPosition; position++) {
            int index = getMediaSetIndex(position);
            MediaItem mediaItem = mDataLoader.get(index).orElse(null);
            if (mediaItem == null) {
                continue;
            }
            itemList.add(mediaItem);
        }
        GalleryLog.info(TAG, "DeviceAlbumDataAdapter reloadImageJob layout start:" + startPosition
                + ", count:" + itemList.size());
        mJobBulk.reloadImageItemJob(itemList,
                new JobBulk.JobParameter(1, 0));
    }

    /**
     * Checks in order: full display outside multi-window, tablet, TV-type product, else the
     * default of 32.
     */
    public static int getActiveWindowSlide() {
        if (ProductShape.isFullDisplay() && !MultiWindowStatusHolder.isInMultiWindowMode()) {
            return PKAD_FOLDER_ACTIVE_WINDOW_SLIDE;
        }
        if (ProductShape.isTabletProduct(GalleryUtils.getContext())) {
            return PAD_ACTIVE_WINDOW_SLIDE;
        }
        if (ProductShape.isHomeVision()) {
            return TV_ACTIVE_WINDOW_SLIDE;
        }
        return ACTIVE_WINDOW_SLIDE;
    }

    @Override
    public void setIsFilterTypeChanged(boolean isFilterTypeChanged) {
        mIsFilterTypeChanged = isFilterTypeChanged;
    }

    /**
     * Only a DistributeShareAlbum changes mIsHomeDeviceData; other sets leave the previous value.
     */
    public void setDataSource(MediaSet mediaSet) {
        if (mediaSet instanceof DistributeShareAlbum) {
            String deviceId = ((DistributeShareAlbum) mediaSet).getDeviceId();
            mIsHomeDeviceData = DistributeSharePolicy.getDistributeShareFeatureInstance()
                    .isHomeDevice(deviceId);
        }
    }

    public void setPhotoBrowser(AbsPhotoBrowser browser) {
        mPhotoBrowser = browser;
    }

    /**
     * Receives a loader index (header already removed) for each item that a long press or drag
     * selects or unselects.
     */
    public interface GridAlbumItemClickListener {

        void onSingleSelect(int position);
    }

    public interface ViewHolderBuilder {
        CommonViewHolder build(Context context, SelectionManager selectionManager,
                               DeviceAlbumDataAdapter adapter, ViewGroup parent);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(int position);
    }

    protected static class HeadViewHolder extends RecyclerView.ViewHolder {
        HeadViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Inner class, so it reads the adapter's mDeleteItemCallback, mIsShouldGone and mOverlayImage
     * directly; button clicks go through the weak adapter reference instead.
     */
    public class CommonViewHolder extends CommonViewHolderBase {

        protected SelectionManager mSelectionManager;

        protected ImageView mCheckBox;
        private ImageView mPeopleCover;
        private Context mContext;
        private SimpleDraweeView mSimpleDraweeView;
        private DrawBottomBgColorImageView drawBottomBgColorImageView;
        private View mFrameOverlay;
        private WeakReference<DeviceAlbumDataAdapter> mAdapter;
        /**
         * Together with mRotation and mMediaItem, records what the drawee last loaded so bind can
         * skip a reload; clear() resets mMediaItem so the next bind always loads.
         */
        private String mMediaLoadedFilePath;
        private int mRotation;
        private MediaItem mMediaItem;

        private View mPreviewBtn;

        CommonViewHolder(Context context, SelectionManager selectionManager, DeviceAlbumDataAdapter adapter,
                         View contentView) {
            super(contentView);
            mSelectionManager = selectionManager;
            mSimpleDraweeView = (SimpleDraweeView) contentView.findViewById(R.id.iv_thumbnail);
            mCheckBox = (ImageView) contentView.findViewById(R.id.id_recycle_checkbox);
            mPreviewBtn = contentView.findViewById(R.id.id_item_preview_btn);
            drawBottomBgColorImageView = (DrawBottomBgColorImageView) contentView.
                    findViewById(R.id.id_drawbottom_cover);
            mFrameOverlay = contentView.findViewById(R.id.top_frame);
            mAdapter = new WeakReference<>(adapter);
            mContext = context;
        }

        protected Context getContext() {
            return mContext;
        }

        public SimpleDraweeView getItemView() {
            return mSimpleDraweeView;
        }

        /**
         * Shows checkbox and preview button only in multi-select mode once no delete animation is
         * running, tagging both with the index read by onBtnClick. Otherwise they are hidden when
         * mIsShouldGone is set or a delete is running; a holder whose tag differs from the new
         * index (e.g. 4 rebound as 7) sets the adapter-wide mIsShouldGone.
         */
        private void updateCheckBox(ImageView checkBox, View previewBtn, MediaItem mediaItem, int index) {
            boolean deleteFinished = true;
            if (mDeleteItemCallback != null) {
                deleteFinished = mDeleteItemCallback.isDeleteFinished();
            }
            if (deleteFinished && !mSelectionManager.inSingleMode() && mSelectionManager.inSelectionMode()) {
                topFrame.setAlpha(1);
                checkBox.setVisibility(View.VISIBLE);
                previewBtn.setVisibility(View.VISIBLE);
                checkBox.setTag(index);
                previewBtn.setTag(index);
                if (!checkBox.hasOnClickListeners()) {
                    checkBox.setOnClickListener(this::onBtnClick);
                }
                if (!previewBtn.hasOnClickListeners()) {
                    previewBtn.setOnClickListener(this::onBtnClick);
                }
                if (mSelectionManager.isItemSelected(mediaItem.getPath())) {
                    checkBox.setImageResource(R.drawable.hwcheckbox_vector_on_normal);
                    checkBox.setContentDescription(mContext.getResources().getString(
                            R.string.has_selected));
                } else {
                    checkBox.setImageResource(R.drawable.ic_checkbox_off_normal);
                    checkBox.setContentDescription(mContext.getResources().getString(
                            R.string.no_selected));
                }
            } else {
                int oldIndex = ReflectUtils.castSafe(checkBox.getTag(), Integer.class).orElse(INVALID);
                if (oldIndex != INVALID && oldIndex != index) {
                    mIsShouldGone = true;
                }
                if (mIsShouldGone || !deleteFinished) {
                    checkBox.setImageResource(R.drawable.ic_checkbox_off_normal);
                    checkBox.setVisibility(View.GONE);
                    previewBtn.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Forwards the button view and its tagged index to the item click listener; a missing tag
         * yields -1.
         */
        private void onBtnClick(View view) {
            DeviceAlbumDataAdapter dataAdapter = mAdapter.get();
            if (dataAdapter != null && dataAdapter.getOnItemClickListener() != null) {
                int index = ReflectUtils.castSafe(view.getTag(), Integer.class).orElse(-1);
                dataAdapter.getOnItemClickListener().onItemClick(view, index);
            }
        }

        /**
         * Upload sync status is shown only outside selection mode; in selection mode NONE is
         * drawn.
         */
        protected void initGridViewItem(MediaItem mediaItem) {
            if (mediaItem == null) {
                GalleryLog.error(TAG, "error MediaItem is null");
                return;
            }
            if (itemView instanceof SlotGridViewItemView) {
                SlotGridViewItemView slotGridViewItemView = (SlotGridViewItemView) itemView;
                UploadSyncStatus syncStatus = UploadSyncStatus.NONE;
                if (!mSelectionManager.inSelectionMode()) {
                    syncStatus = mediaItem.getUploadSyncStatus();
                }
                boolean hasNoNewFlag = GalleryUtils.isNewMagazine(mediaItem);
                boolean isCloudPlaceholder = mediaItem.isCloudPlaceholder();
                boolean needdrawBottomBackgroundColor =
                        GalleryUtils.needdrawBottomBackgroundColor(mediaItem, mSelectionManager);
                if (drawBottomBgColorImageView != null) {
                    drawBottomBgColorImageView.setVisibility(
                            needdrawBottomBackgroundColor ? View.VISIBLE : View.INVISIBLE);
                }
                slotGridViewItemView.setDrawData(
                        ResourceUtils.getStartModeBottomIcons(mContext, mediaItem, false),
                        ResourceUtils.getStartModeTopIcons(mContext, mediaItem, false), syncStatus,
                        hasNoNewFlag, isCloudPlaceholder);
            }
        }

        /**
         * Also removes the failure image so a cleared cell shows neither a thumbnail nor a damage
         * icon.
         */
        @Override
        public void clear() {
            mSimpleDraweeView.setImageURI((Uri) null);
            mSimpleDraweeView.getHierarchy().setFailureImage(null);
            mMediaItem = null;
            mCheckBox.setVisibility(View.GONE);
            mPreviewBtn.setVisibility(View.GONE);
        }

        /**
         * Overlay, checkbox and duration are refreshed on every bind, while the image reload is
         * skipped for the same item instance whose path lies under the photo share path, has thumb
         * type 3 and keeps its rotation. A null entry, item or file path clears the cell.
         */
        protected void bind(CommonAlbumDataLoader.AlbumEntry entry, int targetSize, int index) {
            if (entry == null) {
                clear();
                GalleryLog.debug(TAG, "entry is null.");
                return;
            }
            MediaItem mediaItem = entry.getItem();
            if (returnWhenParameterInvalid(mediaItem)) {
                return;
            }
            initGridViewItem(mediaItem);
            TraceControllerUtils.beginSection("submit decode job");

            mSimpleDraweeView.setContentDescription(mediaItem.getDisplayName());
            if (mSelectionManager.isItemSelected(mediaItem.getPath())) {
                mFrameOverlay.setBackground(mOverlayImage);
            } else {
                mFrameOverlay.setBackground(null);
            }

            updateCheckBox(mCheckBox, mPreviewBtn, mediaItem, index);
            Utils.showDurationView(itemView, mediaItem, topFrame, R.id.id_video_duration);

            // check if needs to reload
            if (mediaItem == mMediaItem && mMediaLoadedFilePath.startsWith(PhotoShareUtils.getPhotoSharePath())
                    && mediaItem.getThumbType() == 3
                    && mRotation == mediaItem.getRotation()) {
                TraceControllerUtils.endSection();
                return;
            }
            // The tracking fields are updated before setPlaceHolder because it checks mMediaItem
            // to pick the video failure image.
            mRotation = mediaItem.getRotation();
            mMediaLoadedFilePath = mediaItem.getFilePath();
            mMediaItem = mediaItem;

            setPlaceHolder(mediaItem);

            new ImageLoader.Builder(mSimpleDraweeView, mediaItem)
                    .setSize(targetSize).setSmall(true).build().loadImage();

            TraceControllerUtils.endSection();
        }

        /**
         * Returns true after clearing the cell when the item or its file path is null.
         */
        private boolean returnWhenParameterInvalid(MediaItem mediaItem) {
            if (mediaItem == null) {
                clear();
                GalleryLog.debug(TAG, "bind item is null.");
                return true;
            }
            String path = mediaItem.getFilePath();
            if (path == null) {
                clear();
                LOG.d("file path is null");
                return true;
            }
            return false;
        }

        /**
         * Cloud placeholders show the empty-day image while loading and no failure image; other
         * items show no placeholder and a failure image that depends on whether the item is a
         * video.
         */
        private void setPlaceHolder(MediaItem media) {
            GenericDraweeHierarchy hierarchy = mSimpleDraweeView.getHierarchy();
            if (media.isCloudPlaceholder()) {
                hierarchy.setFailureImage(null);
                hierarchy.setPlaceholderImage(ResourceUtils.getDrawable(mContext.getResources(),
                        R.drawable.pic_gallery_album_fresco_empty_day), ScalingUtils.ScaleType.CENTER);
            } else {
                if (mMediaItem instanceof IVideo) {
                    hierarchy.setFailureImage(ResourceUtils.getDrawable(mContext.getResources(),
                            R.drawable.ic_gallery_list_damage_video), ScalingUtils.ScaleType.CENTER);
                } else {
                    hierarchy.setFailureImage(ResourceUtils.getDrawable(mContext.getResources(),
                            R.drawable.pic_gallery_album_fresco_empty_day), ScalingUtils.ScaleType.CENTER);
                }
                hierarchy.setPlaceholderImage(null);
            }
        }
    }
}
