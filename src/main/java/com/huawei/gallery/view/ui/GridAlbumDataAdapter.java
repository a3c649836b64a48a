/*
 * Feeds a RecyclerView grid of media thumbnails from a CommonAlbumDataLoader, with an optional
 * full-width sort header at position 0 that shifts data indices by one once it has been inflated.
 * Binding a cell moves the loader's active and UI windows around the bound position; the view
 * holder then refreshes its icons, check box and labels and asks the image loader for a small
 * square thumbnail. Loader callbacks return as notify calls, and deferred full refreshes go
 * through a main-looper handler that waits until the list is idle. Touch callbacks drive
 * press-scale animations, long-press selection, drag-to-select ranges and edge auto-scroll, all
 * gated on the SelectionManager's mode. Most touch, scroll and window methods read mRecyclerView,
 * so setRecyclerView is expected to run before them.
 */
package com.huawei.gallery.view.ui;

import android.animation.AnimatorInflater;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.Formatter;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.TimeBucketPageViewMode;
import com.android.gallery3d.data.UploadSyncStatus;
import com.android.gallery3d.ui.SelectionManager;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.ImageUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.MultiWindowStatusHolder;
import com.android.gallery3d.util.TraceControllerUtils;
import com.android.gallery3d.util.wrapper.WrapperUtils;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.ImageInfo;
import com.huawei.android.hicloud.album.service.vo.FileData;
import com.huawei.android.hicloud.album.service.vo.FileDownloadProgress;
import com.huawei.gallery.accessibility.AccessibilityUtils;
import com.huawei.gallery.anim.DeleteAnimationHelper;
import com.huawei.gallery.app.CommonAlbumDataLoader;
import com.huawei.gallery.app.DragViewManager;
import com.huawei.gallery.app.photosort.utils.PhotoSortUtils;
import com.huawei.gallery.app.photosort.view.SortInfoView;
import com.huawei.gallery.app.timebucket.utils.AutoLoader;
import com.huawei.gallery.data.AbsGroupData;
import com.huawei.gallery.data.RemoteMedia;
import com.huawei.gallery.fresco.ImageLoader;
import com.huawei.gallery.media.CloudLocalSyncService;
import com.huawei.gallery.photoshare.utils.DownloadUtils;
import com.huawei.gallery.photoshare.utils.JobBulk;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.servicemanager.CloudManager;
import com.huawei.gallery.util.FastCanScrollUtils;
import com.huawei.gallery.util.FontScaleUtils;
import com.huawei.gallery.util.UIUtils;
import com.huawei.gallery.util.commonutils.ResourceUtils;
import com.huawei.gallery.util.logutils.MyPrinter;
import com.huawei.gallery.view.app.singlephoto.PhotoBrowserViewModel;
import com.huawei.gallery.view.app.singlephoto.PositionIndexConverter;
import com.huawei.gallery.view.config.Config;
import com.huawei.gallery.view.ui.fastscroller.BaseFastScroller;
import com.huawei.gallery.view.ui.fastscroller.FastCanScrollLookUp;
import com.huawei.gallery.view.ui.fastscroller.FastScrollerInfoListener;
import com.huawei.huava.ui.playrv.PlayAdapter;
import com.huawei.huava.util.GalleryTypeUtil;
import com.huawei.nemo.sdk.vo.HdcFileData;
import com.huawei.photos.R;
import com.huawei.uikit.hwrecyclerview.widget.HwRecyclerView;
import com.huawei.util.ProductShape;
import com.huawei.util.SystemPropertiesManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Acts as the grid's data adapter and also as the listener for the loader, selection manager,
 * delete animation, downloads, item touches and the fast scroller, so one object holds the window,
 * selection-gesture and scroll state that all of those callbacks share.
 */
public class GridAlbumDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements SelectionManager.SelectionListener, DeleteAnimationHelper.DeleteAnimationListener,
        CommonAlbumDataLoader.DataListener, DownloadUtils.DownLoadProgressListener, PositionIndexConverter,
        GridAlbumOnItemTouchListener.OnItemTouchListener, IGridAlbumGridLayoutManagerAdapter, LayoutPositionConverter,
        BaseFastScroller.OnFastScrollListener, BaseFastScroller.ScrollStateListener, FastCanScrollLookUp,
        FastScrollerInfoListener, PlayAdapter {
    /**
     * 头部布局，样式风格为标题
     */
    public static final int TYPE_HEADER = 1;

    /**
     * 图片grid布局
     */
    public static final int TYPE_ITEM = 2;

    /**
     * 进入相机代理视图
     */
    public static final int TYPE_CAMERA_ITEM = 3;

    /**
     * 预加载批次大小
     **/
    protected static final int PRE_LOAD_BATCH_SIZE = 2;

    /**
     * 预加载容量
     **/
    protected static final int PRE_LOAD_COUNT = 30;

    /**
     * 预加载间隔，ms
     **/
    protected static final int PRE_LOAD_INTERVAL = 500;

    /**
     * Delay in milliseconds before MSG_UPDATE_LAST checks again whether the list has stopped
     * scrolling and a full refresh may run.
     */
    protected static final long MAX_LIMIT_TIME = 300;

    protected static final MyPrinter LOG = new MyPrinter(LogTags.getAppTag("GridAlbumDataAdapter"));

    static final String TAG = LogTags.getAppTag("GridAlbumDataAdapter");

    /**
     * Matches the -1 that the layout manager's find*VisibleItemPosition calls return when nothing
     * is laid out; getChooseRange passes it through unchanged so callers can detect it.
     */
    private static final int INVALID_POSITION = -1;

    /**
     * 活动滑动窗口大小
     */
    protected static final int ACTIVE_WINDOW_SLIDE = 36;

    /**
     * Window slide that getActiveWindowSlide uses on a full display outside multi-window mode; the
     * tablet value below is checked only after this case fails.
     */
    private static final int TAHITI_FOLDER_ACTIVE_WINDOW_SLIDE = 96;

    private static final int PAD_ACTIVE_WINDOW_SLIDE = 60;

    /**
     * 盒子连接电视时的活动滑动窗口大小
     */
    private static final int TV_ACTIVE_WINDOW_SLIDE = 24;

    /**
     * The only message onHandleMessage acts on; queued copies are removed before each send, so
     * bursts of change events collapse into one pending refresh.
     */
    protected static final int MSG_UPDATE_LAST = 1;

    /**
     * Span width for every non-header cell; only the header at position 0 takes the whole row.
     */
    private static final int DEFAULT_SPAN_SIZE = 1;

    /**
     * 视频时长标识距离右下角媒体文件开始偏移
     */
    private static final int VIDEO_DURATION_START_GAP = 4;

    /**
     * TV视频时长标识距离右下角媒体文件开始偏移
     */
    private static final int TV_VIDEO_DURATION_START_GAP = 8;

    private static final int VISIBLE_OFFSET_VALUE = 1;

    /**
     * 记录最近5次滑动的Y轴距离，用于确定额外布局空间
     */
    private static final int CONSUME_COUNT = 5;
    /**
     * Divisor used to centre the loader window on the bound position and to test whether an edge
     * row is at least half visible in getChooseRange.
     */
    private static final int POSITION_DIVISION = 2;
    private static final int ITEM_SELECTED = 1;

    private static final int ITEM_NO_SELECTED = 0;
    private static final int DEFAULT_SPAN_INDEX = 0;
    /**
     * Scroll direction codes: DIRECTION_UP smooth-scrolls toward position 0 and DIRECTION_DOWN
     * toward the end of the list; 0 means no auto-scroll.
     */
    private static final int DIRECTION_UP = 1;
    private static final int DIRECTION_DOWN = -1;

    /**
     * Fractions of the list height that bound the auto-scroll zones; with a 1000px list a finger
     * below 800 scrolls down, above 200 scrolls up, and anywhere between stops auto-scroll.
     */
    private static final float SHOULD_SCROLL_DOWN_HEIGHT = 0.8f;
    private static final float SHOULD_SCROLL_UP_HEIGHT = 0.2f;
    /**
     * Extra layout ratios handed to the layout manager: the smaller one while the recent average
     * scroll step is under 100px, the larger one for faster scrolling and after a scroll ends.
     */
    private static final float SLOW_SLIDE_EXTRA_LAYOUT_RATIO = 0.2f;
    private static final float SLIDE_EXTRA_LAYOUT_RATIO = 0.5f;

    /**
     * The list height is split into this many bands; the band under the finger is sent to the
     * layout manager as the move location, e.g. y=950 on a 1000px list gives band 19.
     */
    private static final int TOTAL_TOUCH_Y_LOCATION = 20;
    /**
     * Window in milliseconds after the last finished download during which isSyncing still reports
     * true, so the UI window stays active briefly after each download.
     */
    private static final long DOWNLOAD_OVER_LIMIT_TIME = 2 * 1000L;

    private static final int POSITION_OF_PEOPLE_COVER_END = 44;
    /**
     * Main-looper handler created in the constructor; every message goes to onHandleMessage.
     */
    protected final Handler mHandler;
    protected CommonAlbumDataLoader mDataLoader;
    /**
     * Built on the first onCreateViewHolder from the parent's context, using the preload count,
     * interval and batch size with a supplier that inflates the plain grid item layout.
     */
    protected AutoLoader<View> mGridLoader;
    protected RecyclerView mRecyclerView;
    protected Activity mContext;
    /**
     * Thumbnail target size handed to each bind: 512 on the home-vision shape, otherwise the
     * MediaItem target size for this album kind.
     */
    protected int mThumbSize;
    /**
     * Ring buffer of the last five vertical scroll deltas; mIndexdY is its write cursor and
     * onScrollEnd zeroes it.
     */
    protected int[] mConsumedY = new int[CONSUME_COUNT];
    protected boolean mIsVideoAlbum;
    /**
     * Set while a delete animation runs: skipDeleteNum shifts bound indices, deleteNum shrinks
     * getItemCount, and content and size callbacks are dropped until isDeleteFinished is true.
     */
    protected DeleteAnimationHelper.DeleteAnimationCallBack mDeleteItemCallback = null;
    /**
     * Media item count that getItemCount starts from; bindHeadView hides the header when it is 0.
     */
    int mSize;
    protected LayoutInflater mLayoutInflater;
    protected OnItemLongClickListener mItemOnLongClickListener;
    protected OnItemFocusChangeListener mItemFocusChangeListener;
    protected OnItemClickListener mItemClickListener;
    /**
     * Consulted for mode and per-path selection on almost every touch and bind path; the
     * constructor registers this adapter as its listener only when it is non-null.
     */
    protected SelectionManager mSelectionManager;

    /**
     * 非选择模式下是否隐藏选择框
     **/
    protected boolean mIsShouldGone = true;

    /**
     * 为true时绑定视图不再更新滑动窗口
     **/
    protected boolean mIsUpdateFromBindAlready = false;

    private boolean mIsSupportCloudIdentify = false;

    /**
     * Latest offset reported by the list's overscroll listener; disableScrollVertical does nothing
     * while it is non-zero.
     */
    float mOverScrollOffset;
    /**
     * Optional custom holder factory; when null, onCreateViewHolder falls back to
     * mDefaultViewHolderBuilder.
     */
    private ViewHolderBuilder mViewHolderBuilder;

    private BindViewHolderListener mBindViewHolderListener;

    private OnItemDragListener mItemDragListener;

    // 默认排序时是否隐藏头部视图
    private boolean mIsNeedHideHeadView = true;

    /**
     * Inflates the standard grid item into a CommonViewHolder, passing needInit as the
     * attach-to-root flag; onCreateViewHolder passes false because RecyclerView attaches item
     * views itself.
     */
    private ViewHolderBuilder mDefaultViewHolderBuilder = new ViewHolderBuilder() {
        @Override
        public GridAlbumViewHolder build(ViewHolderBuilderData data, boolean needInit) {
            return new CommonViewHolder(data.getmContext(), data.getmSelectionManager(), data.getmAdapter(),
                    LayoutInflater.from(data.getmContext())
                            .inflate(R.layout.layout_grid_album_item, data.getmRoot(), needInit));
        }
    };

    private ItemScaleAnimation mItemScaleAnimation;

    private GridAlbumItemClickListener mGridAlbumItemClickListener;

    /**
     * Holds the drag-select gesture state: whether selection is allowed, whether the first scroll
     * decision has been made, and which positions were already toggled in this gesture.
     */
    private AdapterHelper mAdapterHelper;

    /**
     * Last active window sent to the loader; updateSlidingWindow keeps it while the bound position
     * stays inside it shrunk by one slide at each end.
     */
    private int mLastStart = 0;

    private int mLastEnd = 0;

    /**
     * Set when the header holder is created; its presence, not isNeedHeadView, decides the
     * one-position shift in getMediaSetIndex, getLayoutPosition and getIndexWithoutHeader.
     */
    private View mHeader = null;

    /**
     * Set by onLongPress and cleared by an accepted onDown; while set, onUp skips the release
     * scale animation.
     */
    private boolean mIsOnLongPressed = false;
    /**
     * Gates the press-down scale animation in onDown.
     */
    private boolean mIsAnimationSupport = true;

    /**
     * True only while the selection manager is in selection mode and the touch listener reports
     * move-select; mirrored into the layout manager.
     */
    private boolean mIsOnMoveSelectMode = false;

    private boolean mIsCloudIconDisplay = false;

    /**
     * Position of the last accepted onDown; onUp and onLongPress animate the holder at this
     * position rather than the one they receive.
     */
    private int mCurrentPosition = 0;

    /**
     * Anchor of a drag gesture, recorded on every onDown even when the press is otherwise ignored;
     * isCanAutoScroll compares other positions' selection state against it.
     */
    private int mStartPosition = 0;

    /**
     * True between startAutoScroll and stopAutoScroll; while true, autoScroll only moves the
     * loader window and a speed change restarts the smooth scroll.
     */
    private boolean mIsAutoScrolling = false;

    /**
     * -10 is a sentinel for no band recorded yet, so the first updateAutoScrollSpeed call always
     * pushes a band to the layout manager.
     */
    private int mTouchYLocation = -10;

    /**
     * Direction of the running auto-scroll, reused when the speed band changes; reset to 0 by
     * stopAutoScroll.
     */
    private int mScrollDirection = 0;

    // 记录下载成功最后一张图片的时间。
    private long mLastDownloadSuccessTime = 0;

    /**
     * bindHeadView hides the header while the current sort type equals this default and
     * mIsNeedHideHeadView is set.
     */
    private int mDefaultSortType;

    private int mCurrentSortType;

    /**
     * Set by updateSortType when the caller reports a change, and cleared once
     * onVisibleRangeLoadFinished has told PhotoSortUtils to update the sort state.
     */
    private boolean mIsSortTypeChanging;

    private boolean mIsSupportSort;

    /**
     * While true, every bind moves the loader window even after clearBindUpdateBehave.
     */
    private boolean mIsFilterTypeChanged;

    /**
     * Image job bulk obtained once in the constructor and fed the visible window by
     * reloadImageJob.
     */
    private JobBulk mJobBulk;

    /**
     * Registered on this adapter in the constructor, so this adapter's own notify calls reach it.
     */
    private RecyclerView.AdapterDataObserver mDataObserver = new GridAlbumDataAdapterDataObserver(this);

    /**
     * True from onScrolling until onScrollEnd; onLongPress does nothing meanwhile.
     */
    private boolean mIsScrollOrFling;

    /**
     * While true, onBindViewHolder returns at once and sets mIsOnBindViewPending, so a later
     * setIsBackground(false) knows it has to rebind.
     */
    private boolean mIsBackground;

    // 标记是否有图片加载延迟到resume时刻
    private boolean mIsOnBindViewPending;

    /**
     * Read by withConsumeBuilder to decide whether memory-cache reads may be skipped during
     * scrolling.
     */
    private boolean mIsOptimizationMemoryLock;

    /**
     * Write cursor into mConsumedY; onScrolled wraps it to 0 after index 4.
     */
    private int mIndexdY = 0;

    /**
     * Builds an adapter for a non-video album without sort support, and therefore without a
     * header.
     */
    public GridAlbumDataAdapter(Activity context, SelectionManager selectionManager, CommonAlbumDataLoader loader) {
        this(context, selectionManager, loader, false, false);
    }

    /**
     * Registers this adapter as the loader's data listener, as a selection listener when a manager
     * is given, as its own data observer and as a download listener; destroy removes only the
     * download listener.
     */
    public GridAlbumDataAdapter(Activity context, SelectionManager selectionManager, CommonAlbumDataLoader loader,
            boolean isVideoAlbum, boolean isSupportSort) {
        mContext = context;
        mDataLoader = loader;
        mDataLoader.setDataListener(this);
        mSelectionManager = selectionManager;
        if (selectionManager != null) {
            mSelectionManager.addSelectionListener(this);
        }
        mItemScaleAnimation = new ItemScaleAnimation();
        mAdapterHelper = new AdapterHelper();
        mJobBulk = PhotoShareUtils.getBulk(1);
        mIsVideoAlbum = isVideoAlbum;
        mIsSupportSort = isSupportSort;
        // The thumbnail size is fixed here for the adapter's lifetime and passed to every bind.
        mThumbSize = ProductShape.isHomeVision() ? 512 : MediaItem.getTargetSize(2, mIsVideoAlbum);
        GalleryLog.debug(TAG, "mThumbSize " + mThumbSize);
        registerAdapterDataObserver(mDataObserver);
        DownloadUtils.addListener(this);
        // Messages are handled on the main looper, so onHandleMessage can call
        // notifyDataSetChanged directly.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                onHandleMessage(msg);
            }
        };
    }

    protected void removeMessages(int what) {
        if (mHandler == null) {
            return;
        }
        mHandler.removeMessages(what);
    }

    /**
     * Refreshes the whole grid only when the list is idle; otherwise it reposts itself after
     * MAX_LIMIT_TIME, so a refresh requested mid-fling keeps retrying every 300ms until scrolling
     * stops. mRecyclerView must already be set.
     */
    final void onHandleMessage(Message msg) {
        switch (msg.what) {
            case MSG_UPDATE_LAST: {
                removeMessages(MSG_UPDATE_LAST);
                if (mRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    notifyDataSetChanged();
                } else {
                    mHandler.sendEmptyMessageDelayed(MSG_UPDATE_LAST, MAX_LIMIT_TIME);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Only for mode value 2, and only with the grid's own layout manager, vertical scrolling is
     * unlocked again.
     */
    @Override
    public void onSelectionModeChange(int mode) {
        if (mode == 2 && mRecyclerView != null) {
            final RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
            if (layoutManager instanceof GridAlbumGridLayoutManager) {
                ((GridAlbumGridLayoutManager) layoutManager).disableScrollVertical(false);
            }
        }
    }

    /**
     * Positive directions ask FastCanScrollUtils whether this adapter is at its absolute last
     * position, any other direction whether the list is at its absolute first position; the result
     * is returned unchanged.
     */
    @Override
    public boolean canScrollVertically(int direction) {
        if (direction > 0) {
            return FastCanScrollUtils.isAbsoluteLastPosition(mRecyclerView, this);
        } else {
            return FastCanScrollUtils.isAbsoluteFirstPosition(mRecyclerView);
        }

    }

    /**
     * Records the state and, when returning to the foreground with binds skipped, rebinds: on the
     * home-vision shape the whole range at once; otherwise the first visible item now, with the
     * window slide as payload, and everything 150ms later, after telling PhotoBrowserViewModel it
     * is not in the foreground. mIsOnBindViewPending is not reset here; the next bind recomputes
     * it from mIsBackground.
     */
    public void setIsBackground(boolean isBackground) {
        mIsBackground = isBackground;
        GalleryLog.debug(TAG, "set background " + isBackground);
        if (isBackground || !mIsOnBindViewPending) {
            return;
        }
        GalleryLog.debug(TAG, "update onbinderviewholder. ");
        if (ProductShape.isHomeVision()) {
            notifyItemRangeChanged(0, getItemCount());
            return;
        }
        if (mRecyclerView == null) {
            return;
        }
        final RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        if (!(layoutManager instanceof GridAlbumGridLayoutManager)) {
            return;
        }
        int firstVisibleItemPosition = ((GridAlbumGridLayoutManager) layoutManager).findFirstVisibleItemPosition();
        // 先更新首个可见item；其余视图待150ms后统一刷新
        notifyItemChanged(firstVisibleItemPosition, getActiveWindowSlide());
        mRecyclerView.postDelayed(() -> {
            if (mContext instanceof ViewModelStoreOwner) {
                new ViewModelProvider(((ViewModelStoreOwner) mContext)).get(PhotoBrowserViewModel.class)
                        .setIsForeground(false);
            }
            notifyDataSetChanged();
        }, 150L);
    }

    public void setBindViewHolderListener(BindViewHolderListener bindViewHolderListener) {
        mBindViewHolderListener = bindViewHolderListener;
    }

    public void setmIsOptimizationMemoryLock(boolean isOptimizationMemoryLock) {
        mIsOptimizationMemoryLock = isOptimizationMemoryLock;
    }

    /**
     * Must run before touch handling: stores the list, records overscroll offsets, installs the
     * header span lookup and shrinks the list's private touch slop by reflection, to a quarter on
     * lite phones and a half for three GalleryUtils product flags, e.g. 24px becomes 6px or 12px.
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        // add overscrolllistener
        if (mRecyclerView instanceof HwRecyclerView) {
            ((HwRecyclerView) mRecyclerView).setOverScrollListener(new HwRecyclerView.OverScrollListener() {
                @Override
                public void onOverScrolled(View view, float offset) {
                    mOverScrollOffset = offset;
                }
            });
        }
        setSpanSizeLookup(mRecyclerView);

        int touchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();
        if (ProductShape.isLitePhoneProduct(mContext)) {
            touchSlop /= 4;
            WrapperUtils.setField(recyclerView, "mTouchSlop", touchSlop);
            GalleryLog.debug(TAG, "lite set recyclerView touchSlop " + touchSlop);
        } else if (GalleryUtils.IS_PRODUCT_ABR || GalleryUtils.IS_PRODUCT_CET_AL60 || GalleryUtils.IS_PRODUCT_TFH_AL60) {
            touchSlop /= 2;
            WrapperUtils.setField(recyclerView, "mTouchSlop", touchSlop);
            GalleryLog.debug(TAG, "amber set recyclerView touchSlop " + touchSlop);
        } else {
            GalleryLog.debug(TAG, "default set recyclerView touchSlop " + touchSlop);
        }
    }

    /**
     * Only a GridLayoutManager gets the lookup; other layout managers keep their own span sizes.
     */
    private void setSpanSizeLookup(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return;
        }
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager manager = (GridLayoutManager) layoutManager;
            manager.setSpanSizeLookup(new GridSpanSizeLookup(manager));
        }
    }

    public void setViewHolderBuilder(ViewHolderBuilder viewHolderBuilder) {
        mViewHolderBuilder = viewHolderBuilder;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return mItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mItemOnLongClickListener = listener;
    }

    public void setItemDragListener(OnItemDragListener onItemDragListener) {
        mItemDragListener = onItemDragListener;
    }

    public void setItemFocusChangeListene(OnItemFocusChangeListener itemFocusChangeListener) {
        mItemFocusChangeListener = itemFocusChangeListener;
    }

    /**
     * The first call lazily creates the inflater and preload loader from the parent's context. A
     * header gets a holder whose spinner reports position 0 to mItemClickListener, which must then
     * be set. Item holders get click and long-click handlers only if their image view has none yet
     * and the listeners were set before creation; the handlers read holder.position when fired, so
     * rebinding keeps them correct.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        if (mLayoutInflater == null) {
            mLayoutInflater = LayoutInflater.from(context);
            /* 更新预加载视图 */
            mGridLoader = new AutoLoader<>(context, PRE_LOAD_COUNT, PRE_LOAD_INTERVAL, PRE_LOAD_BATCH_SIZE,
                    () -> mLayoutInflater.inflate(R.layout.layout_grid_album_item, parent, false), false);
        }

        if (viewType == TYPE_HEADER) {
            mHeader = mLayoutInflater.inflate(R.layout.slot_album_header_view, parent, false);
            View view = mHeader.findViewById(R.id.slot_album_header_spinner);
            view.setOnClickListener(v -> mItemClickListener.onItemClick(view, 0));
            return new HeadViewHolder(mHeader);
        }

        TraceControllerUtils.beginSection("GridAlbumDataAdapter.createViewHolder");
        ViewHolderBuilder.ViewHolderBuilderData data = new ViewHolderBuilder.ViewHolderBuilderData(mContext,
                mSelectionManager, this, parent);
        GridAlbumViewHolder gridAlbumViewHolder = mViewHolderBuilder != null ? mViewHolderBuilder.build(data, false)
                : mDefaultViewHolderBuilder.build(data, false);

        if (!gridAlbumViewHolder.mSimpleDraweeView.hasOnClickListeners()) {
            if (mItemClickListener != null) {
                // On the home-vision shape the whole cell takes clicks; elsewhere only the image
                // view does.
                View itemView = ProductShape.isHomeVision() ? gridAlbumViewHolder.itemView
                        : gridAlbumViewHolder.mSimpleDraweeView;
                itemView
                        .setOnClickListener(v -> mItemClickListener.onItemClick(itemView, gridAlbumViewHolder.position));
            }
            if (mItemOnLongClickListener != null) {
                gridAlbumViewHolder.mSimpleDraweeView.setOnLongClickListener(
                        v -> mItemOnLongClickListener.onItemLongClick(gridAlbumViewHolder.position));
            }
        }

        TraceControllerUtils.endSection();
        return gridAlbumViewHolder;
    }

    /**
     * Maps the layout position to a data index, adds the deleted-item skip, bounds-checks, moves
     * the loader window, then binds. With a header, position 5 gives index 4; with skipNum 2 the
     * item at index 6 is loaded, while the holder keeps 4 as its position.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The pending flag is recomputed on every bind, so the first foreground bind clears it.
        mIsOnBindViewPending = mIsBackground;
        if (mIsOnBindViewPending) {
            GalleryLog.debug(TAG, "ignore onbindviewholder for background");
            return;
        }

        if (holder instanceof HeadViewHolder) {
            bindHeadView(holder);
            return;
        }

        int index = getMediaSetIndex(position);
        int skipNum = mDeleteItemCallback != null ? mDeleteItemCallback.skipDeleteNum(index) : 0;
        index += skipNum;
        if (index < 0 || index >= mDataLoader.size()) {
            return;
        }
        // Binds move the loader window until clearBindUpdateBehave is called; a filter change
        // keeps them moving regardless.
        if (!mIsUpdateFromBindAlready || mIsFilterTypeChanged) {
            GalleryLog.debug(TAG, "mUpdateFromBindAlready " + mIsUpdateFromBindAlready + ", mIsFilterTypeChanged "
                    + mIsFilterTypeChanged);
            updateSlidingWindow(position);
        }

        MediaItem mediaItem = mDataLoader.get(index).orElse(null);
        Optional<CommonAlbumDataLoader.AlbumEntry> entry = mDataLoader.getEntry(index);
        // 图片获取后，holder position应该与原有position一致，不与skipNum耦合
        position = index - skipNum;
        if (!(holder instanceof GridAlbumViewHolder)) {
            return;
        }
        GridAlbumViewHolder gridAlbumViewHolder = (GridAlbumViewHolder) holder;

        // 判断数据是否满足绘制条件
        if (entry.isPresent() && mediaItem != null) {
            if (mBindViewHolderListener != null) {
                mBindViewHolderListener.onBindViewHolderStart();
            }
            TraceControllerUtils.beginSection("GridAlbumDataAdapter.bindView");
            gridAlbumViewHolder.position = position;
            gridAlbumViewHolder.bind(entry.get(), mThumbSize, position);
            TraceControllerUtils.endSection();
            if (mBindViewHolderListener != null) {
                mBindViewHolderListener.onBindViewHolderFinished(position);
            }
        } else {
            // A missing entry or item blanks the recycled cell so it doesn't keep an earlier
            // thumbnail.
            gridAlbumViewHolder.clear();
            LOG.d("item is null (onBindView) " + position);
        }
    }

    /**
     * Chooses the header text from the current sort type's list index, hides the header for the
     * default sort (while mIsNeedHideHeadView is set) or an empty album, shows it otherwise, and
     * disables text and spinner during selection mode. An index outside the text array is logged
     * and the header is left as it was.
     */
    private void bindHeadView(RecyclerView.ViewHolder holder) {
        TraceControllerUtils.beginSection("bindHeadView");
        if (!mIsSupportSort) {
            return;
        }

        String[] headers = mContext.getResources().getStringArray(R.array.album_sort_head_view_text);
        TextView textView = (TextView) holder.itemView.findViewById(R.id.slot_album_header_view_text);
        View spinner = holder.itemView.findViewById(R.id.slot_album_header_spinner);
        int index = PhotoSortUtils.SortType.getListIndex(mCurrentSortType);
        if (index < 0 || index >= headers.length) {
            GalleryLog.error(TAG, "textView is null; index = " + index);
            TraceControllerUtils.endSection();
            return;
        }
        textView.setText(headers[index]);
        textView.setEnabled(true);
        spinner.setEnabled(true);
        if ((mIsNeedHideHeadView && mCurrentSortType == mDefaultSortType) || mSize == 0) {
            hideHeadView();
        } else {
            showHeadView();
            // 大字体场景下标记head view， 防止重复show/hide view
            mIsNeedHideHeadView = false;
        }
        if (mSelectionManager.inSelectionMode()) {
            spinner.setEnabled(false);
            textView.setEnabled(false);
        }
        TraceControllerUtils.endSection();
    }

    /**
     * Marks a sort change for onVisibleRangeLoadFinished when hasChange is true and re-arms header
     * hiding when the default type comes back; callers still have to rebind the header for it to
     * change.
     */
    public void updateSortType(int type, boolean hasChange) {
        if (hasChange) {
            mIsSortTypeChanging = true;
        }
        if (type == mDefaultSortType) {
            // 大字体场景下标记head view， 防止重复show/hide view
            mIsNeedHideHeadView = true;
        }
        mCurrentSortType = type;
        GalleryLog.info(TAG, "mCurrentSortType = " + mCurrentSortType);
    }

    public void setDefaultSortType(int defaultSortType) {
        mDefaultSortType = defaultSortType;
        GalleryLog.info(TAG, "mDefaultSortType = " + mDefaultSortType);
    }

    /**
     * 是否是按大小排序
     * 
     * @return boolean
     */
    private boolean isSizeSortMode() {
        // When true, the holders show a formatted file size in place of the video duration and
        // drop the bottom icons.
        boolean isSizeSortMode = mCurrentSortType == 6 || mCurrentSortType == 7;
        return mIsSupportSort && isSizeSortMode;
    }

    /**
     * Drives both the extra item in getItemCount and the header type at position 0, so the two
     * agree whenever sort is supported.
     */
    protected boolean isNeedHeadView() {
        return mIsSupportSort;
    }

    /**
     * Collapses the header to a height of 1 and GONE; does nothing before the header has been
     * inflated.
     */
    private void hideHeadView() {
        if (mHeader == null) {
            GalleryLog.error(TAG, "hideHeadView: mHeader is null");
            return;
        }
        mHeader.getLayoutParams().height = 1;
        mHeader.setVisibility(View.GONE);
    }

    /**
     * Restores the header height from grid_head_view_height, scaled by the font scale when
     * FontScaleUtils reports the limit is hit, e.g. 48px at scale 1.3 becomes 62px; a visible
     * header is left untouched.
     */
    private void showHeadView() {
        if (mHeader == null) {
            GalleryLog.error(TAG, "hideHeadView: mHeader is null");
            return;
        }
        if (mHeader.getVisibility() == View.VISIBLE) {
            return;
        }
        ViewGroup.LayoutParams params = mHeader.getLayoutParams();
        boolean isFontLimit = FontScaleUtils.isScaleHitLimit(mContext);
        int headHeight = mContext.getResources().getDimensionPixelSize(R.dimen.grid_head_view_height);
        params.height = isFontLimit ? (int) (headHeight * mContext.getResources().getConfiguration().fontScale)
                : headHeight;
        mHeader.setVisibility(View.VISIBLE);
    }

    /*
     * 点击抬起等清除绑定视图的刷新动作
     */
    @Override
    public void clearBindUpdateBehave() {
        // After this, binds stop moving the loader windows; only autoScroll and a filter change
        // still call updateSlidingWindow.
        mIsUpdateFromBindAlready = true;
    }

    /***
     * 设置Data Loader的滑动窗口区域
     */
    @Override
    public void updateSlidingWindow(int position) {
        // Negative positions are ignored; header and not-yet-laid-out positions can arrive here.
        if (position < 0) {
            return;
        }
        final boolean isSyncing = isSyncing();
        final int activeWindowSlide = getActiveWindowSlide();
        // Inner band of the previous window; starting from 0 and 0 it is empty (36 to -36 with the
        // default slide), so the first call always computes a window.
        int start = mLastStart + activeWindowSlide;
        int end = mLastEnd - activeWindowSlide;
        // While syncing, the UI window runs from one slide before the position to two slides after
        // it, e.g. position 100 with slide 36 gives 64 to 172; otherwise it is 0 to 0.
        int uiStart = isSyncing ? position - activeWindowSlide : 0;
        int uiEnd = isSyncing ? position + activeWindowSlide + activeWindowSlide : 0;
        mDataLoader.isSyncing(isSyncing);
        mDataLoader.setUiWindow(uiStart, uiEnd);
        // A window of DATA_CACHE_SIZE C is centred half a slide past the position: start = p + s/2
        // - C/2, clamped to 0; end = start + C, clamped to the loader size; if that leaves fewer
        // than C items, start is pulled back to end - C, again clamped to 0.
        if (start >= end || !(position >= start && position < end)) {
            int tmpStart = (position + activeWindowSlide + position) / POSITION_DIVISION
                    - CommonAlbumDataLoader.DATA_CACHE_SIZE / POSITION_DIVISION;
            start = tmpStart > 0 ? tmpStart : 0;
            end = start + CommonAlbumDataLoader.DATA_CACHE_SIZE;
            if (end >= getDataLoaderSize()) {
                end = getDataLoaderSize();
            }
            if (end - start < CommonAlbumDataLoader.DATA_CACHE_SIZE) {
                start = end - CommonAlbumDataLoader.DATA_CACHE_SIZE;
                start = start > 0 ? start : 0;
            }
            GalleryLog.debug(TAG, "ActiveStart:" + start + " ActiveEnd:" + end + " Position:" + position + "UiStart:"
                    + uiStart + " UiEnd:" + uiEnd);
            mDataLoader.setActiveWindow(start, end);
            mLastStart = start;
            mLastEnd = end;
        }
    }

    /**
     * Removes only the download listener; the loader, selection and observer registrations made in
     * the constructor remain.
     */
    public void destroy() {
        DownloadUtils.removeListener(this);
    }

    /**
     * Reports syncing while the sync service is working or within two seconds of the last finished
     * download, e.g. a download at t keeps this true at t+1500ms and false at t+2500ms.
     */
    private boolean isSyncing() {
        boolean isSyncing = CloudLocalSyncService.isSyncWorking(
                SystemPropertiesManager.getInstance().isSupportTimeBucketLog());
        if (isSyncing) {
            return true;
        }

        long currentTime = System.currentTimeMillis();
        if ((currentTime - mLastDownloadSuccessTime) > DOWNLOAD_OVER_LIMIT_TIME) {
            if (SystemPropertiesManager.getInstance().isSupportTimeBucketLog()) {
                GalleryLog.debug(TAG, "isSyncing false, lastDownloadSuccessTime:" + mLastDownloadSuccessTime
                        + " gapTime:" + (currentTime - mLastDownloadSuccessTime));
            }
            return false;
        }

        return true;
    }

    private int getDataLoaderSize() {
        return mDataLoader.size();
    }

    /**
     * Only the FileData variant records the time; the HdcFileData variant below does nothing.
     */
    @Override
    public void downloadFinish(FileData hdcFileData, int downloadType, int pageId) {
        mLastDownloadSuccessTime = System.currentTimeMillis();
    }

    /**
     * Count seen by RecyclerView: media items plus the header minus items still being animated
     * out, e.g. 100 items, a header and 3 deletions give 98.
     */
    @Override
    public int getItemCount() {
        int deletedNum = mDeleteItemCallback == null ? 0 : mDeleteItemCallback.deleteNum();
        return mSize + (isNeedHeadView() ? 1 : 0) - deletedNum;
    }

    /**
     * Turns relative indices into layout positions inside the mostly visible range: non-negative
     * values count from the first row starting at 1, negative values from the end with -1 as the
     * last. With range 10 to 40: 1 gives 10, 3 gives 12, -1 gives 40, -2 gives 39, and 0 gives 9,
     * which is dropped.
     */
    public List<Integer> calculateRealPosition(int[] positions) {
        List<Integer> realPositions = new ArrayList<>();
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return realPositions;
        }
        int lastVisiblePosition;
        int firstVisiblePosition;
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
        Pair<Integer, Integer> pair = getChooseRange(linearLayoutManager);
        firstVisiblePosition = pair.first;
        lastVisiblePosition = pair.second;
        if (firstVisiblePosition == -1 || lastVisiblePosition == -1) {
            GalleryLog.debug(TAG, "find Position error");
            return realPositions;
        }
        for (int position : positions) {
            int realPosition = (position >= 0) ? (position + firstVisiblePosition - 1)
                    : (position + lastVisiblePosition + 1);
            if (realPosition >= firstVisiblePosition && realPosition <= lastVisiblePosition) {
                realPositions.add(realPosition);
            } else {
                GalleryLog.debug(TAG, "get bad position " + realPosition);
            }
        }
        return realPositions;
    }

    /**
     * Narrows the visible range to rows that are at least half on screen. A first view scrolled
     * more than half off the top moves the start one row (span count) forward, capped at the last
     * position; a last view within half its height of the list bottom moves the end back before
     * its row, e.g. span 4 and last 43 give 43-1-3 = 39.
     */
    private Pair<Integer, Integer> getChooseRange(LinearLayoutManager layoutManager) {
        if (layoutManager == null) {
            return new Pair<>(-1, -1);
        }
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
        if (firstVisiblePosition == INVALID_POSITION || lastVisiblePosition == INVALID_POSITION) {
            return new Pair<>(firstVisiblePosition, lastVisiblePosition);
        }

        int spanCount = getSpanCount();
        View firstVisibleView = layoutManager.findViewByPosition(firstVisiblePosition);
        if (firstVisibleView != null
                && -layoutManager.getDecoratedTop(firstVisibleView) > (firstVisibleView.getHeight() / POSITION_DIVISION)) {
            firstVisiblePosition = Math.min(lastVisiblePosition, firstVisiblePosition + spanCount);
        }

        View lastView = layoutManager.findViewByPosition(lastVisiblePosition);
        if (lastView != null && (mRecyclerView.getBottom() - layoutManager.getDecoratedTop(lastView)) < (lastView
                .getHeight() / POSITION_DIVISION)) {
            lastVisiblePosition = Math.max(firstVisiblePosition, lastVisiblePosition - 1
                    - (lastVisiblePosition % spanCount));
        }
        return new Pair<>(firstVisiblePosition, lastVisiblePosition);
    }

    /**
     * The index is a data index, so it is shifted past the header before notifying; changes during
     * a delete animation are dropped.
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
     * The new size is only logged; any size change triggers a full refresh unless a delete
     * animation is still running.
     */
    @Override
    public void onSizeChanged(int size) {
        LOG.d("onSizeChanged " + size);
        if (mDeleteItemCallback != null && !mDeleteItemCallback.isDeleteFinished()) {
            return;
        }

        notifyDataSetChanged();
    }

    /**
     * Reloads images for the visible window, then finishes a pending sort change by letting
     * PhotoSortUtils update the list's sort state.
     */
    @Override
    public void onVisibleRangeLoadFinished() {
        LOG.d("onVisibleRangeLoadFinished");
        reloadImageJob();
        if (mIsSortTypeChanging && mIsSupportSort) {
            PhotoSortUtils.updateSortState(mRecyclerView);
            mIsSortTypeChanging = false;
        }
    }

    public void setGridAlbumItemClickListener(GridAlbumItemClickListener gridAlbumItemClickListener) {
        mGridAlbumItemClickListener = gridAlbumItemClickListener;
    }

    /**
     * The drag anchor is recorded first, even for headers, selection mode or a moving list; only
     * an idle, non-selection press on an item clears the long-press flag, remembers the position
     * and plays the press-down scale.
     */
    @Override
    public void onDown(int position) {
        mStartPosition = position;
        if (getItemViewType(position) != TYPE_ITEM || mSelectionManager.inSelectionMode()
                || mRecyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
            return;
        }

        mIsOnLongPressed = false;
        mCurrentPosition = position;
        RecyclerView.ViewHolder gridItemViewHolder = mRecyclerView.findViewHolderForAdapterPosition(position);
        if (gridItemViewHolder != null && mIsAnimationSupport) {
            mItemScaleAnimation.onDownAnimation(gridItemViewHolder.itemView);
        }
        GalleryLog.debug(TAG, "onDown: position = " + position);
    }

    /*
     * 更新智能滑动的速度
     */
    private void updateAutoScrollSpeed(float y, int position) {
        int currentLocation = (int) (y / mRecyclerView.getHeight() * TOTAL_TOUCH_Y_LOCATION);
        GalleryLog.debug(TAG, "AutoScrollSpeed  touchY:  " + y);
        if (mTouchYLocation != currentLocation || mTouchYLocation == -10) {
            final RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
            if (layoutManager instanceof GridAlbumGridLayoutManager) {
                ((GridAlbumGridLayoutManager) layoutManager).setMoveLocation(currentLocation);
                mTouchYLocation = currentLocation;
                if (mIsAutoScrolling) {
                    startAutoScroll(mScrollDirection);
                    GalleryLog.debug(TAG, "update AutoScrollSpeed: " + currentLocation);
                }
            }
        }
    }

    /**
     * Only runs when isCanAutoScroll agrees. Overscroll and fling are switched off here and
     * switched back on in onUp. The speed band is updated before the zone test, a finger in the
     * middle zone stops the scroll, and a running scroll only moves the loader window to the
     * position under the finger.
     */
    @Override
    public void autoScroll(int layoutPosition, float y, int position) {
        if (!isCanAutoScroll(layoutPosition)) {
            return;
        }

        int shouldScrollDown = (int) (mRecyclerView.getHeight() * SHOULD_SCROLL_DOWN_HEIGHT);
        int shouldScrollUp = (int) (mRecyclerView.getHeight() * SHOULD_SCROLL_UP_HEIGHT);

        if (mRecyclerView instanceof HwRecyclerView) {
            // 禁用滑动回弹和惯性滑动，防止冲突
            ((HwRecyclerView) mRecyclerView).enableOverScroll(false);
            ((HwRecyclerView) mRecyclerView).enablePhysicalFling(false);
        }
        // 更新当前智能滑动速度
        updateAutoScrollSpeed(y, position);

        if (y > shouldScrollUp && y < shouldScrollDown) {
            stopAutoScroll();
            return;

        }
        // 已开启智能滑动，只更新滑动窗口
        if (mIsAutoScrolling) {
            updateSlidingWindow(layoutPosition);
        } else {
            startAutoScroll(getScrollDirection(y, position));
        }
    }

    /**
     * The position argument is a direction hint compared with the DIRECTION codes: y=850 on a
     * 1000px list with hint -1 gives DIRECTION_DOWN, the same y with hint 1 gives 0, which
     * startAutoScroll ignores.
     */
    private int getScrollDirection(float y, int position) {
        int shouldScrollDown = (int) (mRecyclerView.getHeight() * SHOULD_SCROLL_DOWN_HEIGHT);
        int shouldScrollUp = (int) (mRecyclerView.getHeight() * SHOULD_SCROLL_UP_HEIGHT);
        if (shouldScrollDown < y && position == DIRECTION_DOWN) {
            return DIRECTION_DOWN;
        } else if (shouldScrollUp > y && position == DIRECTION_UP) {
            return DIRECTION_UP;
        }
        return 0;
    }

    /**
     * Tri-state result: -1 for an out-of-range position, a header or an unloaded item, 1 when the
     * item's path is selected, 0 otherwise.
     */
    private int isItemSelected(int layoutPosition) {
        if (isInvalidPosition(layoutPosition)) {
            return -1;
        }

        int index = getMediaSetIndex(layoutPosition);
        if (index < 0 || index >= mDataLoader.size()) {
            return -1;
        }
        MediaItem mediaItem = mDataLoader.get(index).orElse(null);
        if (mediaItem == null) {
            return -1;
        }
        if (mSelectionManager.isItemSelected(mediaItem.getPath())) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Requires selection mode, selection currently allowed and a list. When the anchor has no
     * item, any position with an item qualifies; otherwise the position must hold an item in the
     * anchor's selection state, and a mismatch also stops a running auto-scroll.
     */
    private boolean isCanAutoScroll(int layoutPosition) {
        boolean isTurnOK;
        if (!mSelectionManager.inSelectionMode() || !mAdapterHelper.isCanbeSelect() || mRecyclerView == null) {
            return false;
        }
        if (isInvalidPosition(mStartPosition)) {
            return false;
        }
        if (isItemSelected(mStartPosition) == -1) {
            return isItemSelected(layoutPosition) != -1;
        } else {
            if (isItemSelected(layoutPosition) == -1) {
                return false;
            }
            isTurnOK = getItemViewType(layoutPosition) != TYPE_ITEM
                    || (isItemSelected(layoutPosition) == isItemSelected(mStartPosition));
            if (!isTurnOK) {
                stopAutoScroll();
                return false;
            }
            isTurnOK = getItemViewType(layoutPosition) != TYPE_ITEM
                    || (isItemSelected(layoutPosition) == isItemSelected(mStartPosition));
            if (!isTurnOK) {
                stopAutoScroll();
                return false;
            }
            return true;
        }
    }

    private boolean isInvalidPosition(int layoutPosition) {
        return layoutPosition < 0 || layoutPosition >= getItemCount();
    }

    /**
     * Down smooth-scrolls toward getItemCount and up toward 0; updateAutoScrollSpeed sets the
     * speed through the layout manager's move location.
     */
    private void startAutoScroll(int position) {
        if (mRecyclerView == null || position == 0) {
            return;
        }
        switch (position) {
            case DIRECTION_DOWN:
                mIsAutoScrolling = true;
                mScrollDirection = DIRECTION_DOWN;
                mRecyclerView.smoothScrollToPosition(getItemCount());
                break;
            case DIRECTION_UP:
                mIsAutoScrolling = true;
                mScrollDirection = DIRECTION_UP;
                mRecyclerView.smoothScrollToPosition(0);
                break;
            default:
        }
    }

    /**
     * Stops any running auto-scroll.
     */
    public void pause() {
        stopAutoScroll();
    }

    /**
     * Clears both auto-scroll fields after stopping, so a later autoScroll starts a new scroll
     * instead of only moving the window.
     */
    private void stopAutoScroll() {
        if (mRecyclerView == null) {
            return;
        }
        mRecyclerView.stopScroll();
        mIsAutoScrolling = false;
        mScrollDirection = 0;
    }

    /**
     * 取消选择
     */
    @Override
    public void cancelSelectedItem(int start, int end) {
        // Walks from start to end in CANCEL style; each position AdapterHelper accepts has its
        // data index passed to onSingleSelect, then the visible cells are redrawn.
        if (!canMove(start)) {
            return;
        }

        HashMap<Integer, Integer> needUpdatePositionMap = getNeedUpdatePositionMap(start, end,
                AdapterHelper.UpdateStyle.CANCEL);
        for (Map.Entry<Integer, Integer> entry : needUpdatePositionMap.entrySet()) {
            if (mGridAlbumItemClickListener != null) {
                mGridAlbumItemClickListener.onSingleSelect(entry.getValue());
            }
        }

        changeTargetItemSelectStatus(needUpdatePositionMap);
    }

    /**
     * A drag range is only processed when its first position is a loaded item, multi-select is on
     * and the first scroll of the gesture allowed selection.
     */
    private boolean canMove(int position) {
        // 检查不在选择模式，直接返回
        if (!mSelectionManager.inSelectionMode()) {
            return false;
        }

        // position非法位置，直接返回
        if (getItemViewType(position) != TYPE_ITEM) {
            return false;
        }
        int index = getMediaSetIndex(position);
        if (index < 0 || index >= mDataLoader.size()) {
            return false;
        }

        // 当前不可选择，直接返回
        if (!mAdapterHelper.isCanbeSelect()) {
            return false;
        }
        return true;
    }

    /**
     * Walks the inclusive range in either direction, e.g. 12 down to 9 visits 12, 11, 10, 9; the
     * LinkedHashMap keeps that order, so onSingleSelect fires in drag order. Keys are layout
     * positions, values data indices.
     */
    private HashMap<Integer, Integer> getNeedUpdatePositionMap(int start, int end, AdapterHelper.UpdateStyle style) {
        GalleryLog.debug(TAG, "startPosition = " + start + ", endPosition = " + end);
        // 获取需要更新的position
        LinkedHashMap<Integer, Integer> needUpdatePositionMap = new LinkedHashMap<>();
        if (start <= end) {
            for (int i = start; i <= end; i++) {
                setNeedUpdateMap(needUpdatePositionMap, i, style);
            }
        } else {
            for (int i = start; i >= end; i--) {
                setNeedUpdateMap(needUpdatePositionMap, i, style);
            }
        }
        return needUpdatePositionMap;
    }

    /**
     * Positions without a loaded item are skipped; AdapterHelper decides from the current
     * selection and the style whether this position still needs toggling.
     */
    private void setNeedUpdateMap(HashMap<Integer, Integer> needUpdatePositionMap, int position,
            AdapterHelper.UpdateStyle style) {
        int index = getMediaSetIndex(position);
        if (index < 0 || index >= mDataLoader.size()) {
            return;
        }

        MediaItem mediaItem = mDataLoader.get(index).orElse(null);
        if (mediaItem == null) {
            GalleryLog.debug(TAG, "mediaItem is null.");
            return;
        }
        boolean itemIsSelected = mSelectionManager.isItemSelected(mediaItem.getPath());
        if (mAdapterHelper.needUpdateSelectionManager(position, itemIsSelected, style)) {
            needUpdatePositionMap.put(position, index);
        }

    }

    /**
     * 滑动选择
     * 
     * @param start 开始的位置
     * @param end 结束的位置
     */
    @Override
    public void onMove(int start, int end) {
        // Same flow as cancelSelectedItem but with the FIRST_REVERSE style, letting AdapterHelper
        // decide toggles relative to the gesture's first item.
        if (!canMove(start)) {
            return;
        }

        HashMap<Integer, Integer> needUpdatePositionMap = getNeedUpdatePositionMap(start, end,
                AdapterHelper.UpdateStyle.FIRST_REVERSE);
        for (Map.Entry<Integer, Integer> entry : needUpdatePositionMap.entrySet()) {
            if (mGridAlbumItemClickListener != null) {
                mGridAlbumItemClickListener.onSingleSelect(entry.getValue());
            }
        }
        changeTargetItemSelectStatus(needUpdatePositionMap);
    }

    /**
     * Only attached children are redrawn here; cells off screen pick up the new state when next
     * bound. Selection is read again after the listener's toggles, so each cell shows the
     * resulting state.
     */
    private void changeTargetItemSelectStatus(HashMap<Integer, Integer> needUpdatePositionMap) {
        int childCount = mRecyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View viewItem = mRecyclerView.getChildAt(i);
            int layoutPosition = mRecyclerView.getChildAdapterPosition(viewItem);
            TraceControllerUtils.beginSection("mapLayoutPositionToDataPosition");
            // 判断当前position是否需要改变状态
            if (isNeedUpdateSelectStatus(needUpdatePositionMap, layoutPosition)) {
                int mediaIndex = getMediaSetIndex(layoutPosition);
                if (mediaIndex < 0) {
                    GalleryLog.error(TAG, "mediaIndex = " + mediaIndex);
                    continue;
                }
                MediaItem mediaItem = mDataLoader.get(mediaIndex).orElse(null);
                if (mediaItem == null) {
                    GalleryLog.debug(TAG, "mediaItem is null.");
                    TraceControllerUtils.endSection();
                    continue;
                }
                boolean itemIsSelected = mSelectionManager.isItemSelected(mediaItem.getPath());
                RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForAdapterPosition(layoutPosition);
                if (viewHolder instanceof CommonViewHolder) {
                    CommonViewHolder commonViewHolder = (CommonViewHolder) viewHolder;
                    commonViewHolder.enterSelectionMode(mSelectionManager.inSelectionMode(), itemIsSelected);
                }
            }
            TraceControllerUtils.endSection();
        }
    }

    /**
     * Negative adapter positions (children with no current position) never match.
     */
    protected boolean isNeedUpdateSelectStatus(HashMap<Integer, Integer> needUpdatePositionMap, int layoutPosition) {
        if (needUpdatePositionMap == null) {
            GalleryLog.debug(TAG, "isNeedUpdateSelectStatus : needUpdatePositionMap is null");
            return false;
        }
        return layoutPosition >= 0 && needUpdatePositionMap.containsKey(layoutPosition);
    }

    @Override
    public void onMoveSelectModeChange(boolean isMoveSelectMode) {
        // Forced to false outside selection mode so the layout manager never stays in move-select
        // after selection ends.
        mIsOnMoveSelectMode = mSelectionManager.inSelectionMode() && isMoveSelectMode;
        if (mRecyclerView == null) {
            return;
        }
        final RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        if (layoutManager instanceof GridAlbumGridLayoutManager) {
            ((GridAlbumGridLayoutManager) layoutManager).setIsOnMoveSelectMode(mIsOnMoveSelectMode);
        }
    }

    @Override
    public boolean isSupportMoveRange() {
        // Range drag-select is offered only outside single-select mode.
        return !mSelectionManager.inSingleMode();
    }

    @Override
    public void onDragViewTouchEvent(MotionEvent ev, int position) {
        // Drag needs either the system drag-drop property or DragViewManager support, then a
        // loaded item; the listener gets face id 0 and may be null.
        if (!SystemPropertiesManager.getInstance().isSupportDragDrop() && !DragViewManager.isSupportDrag()) {
            return;
        }
        if (getItemViewType(position) != TYPE_ITEM) {
            return;
        }
        int index = getMediaSetIndex(position);
        if (index < 0 || index >= mDataLoader.size()) {
            return;
        }
        MediaItem mediaItem = mDataLoader.get(index).orElse(null);
        if (mediaItem == null) {
            GalleryLog.debug(TAG, "onLongPress mediaItem is null.");
            return;
        }
        Optional.ofNullable(mItemDragListener).ifPresent((listener) -> {
            listener.onItemDragDrop(mRecyclerView, ev, mediaItem, position, 0);
        });
    }

    public boolean isOnMoveSelectMode() {
        return mIsOnMoveSelectMode;
    }

    @Override
    public void onScroll(boolean canScroll) {
        // Acts once per gesture in multi-select mode: the first scroll decides both whether
        // vertical scrolling stays locked and whether dragging selects, then marks the state
        // checked so later scroll callbacks are ignored.
        if (!mSelectionManager.inSelectionMode() || mSelectionManager.inSingleMode()
                || mAdapterHelper.hasCheckSelectState()) {
            return;
        }
        disableScrollVertical(canScroll);
        mAdapterHelper.setCanbeSelect(canScroll);
        mAdapterHelper.setCheckSelectState(true);
    }

    @Override
    public void onFling() {
        cancelScaleAnimation();
    }

    @Override
    public void onUp(int position) {
        // Restores the overscroll and fling that autoScroll or fast scroll turned off, stops
        // auto-scroll, forgets the toggled positions and unlocks scrolling before the item check,
        // so a release on the header also ends the gesture.
        if (mRecyclerView instanceof HwRecyclerView) {
            ((HwRecyclerView) mRecyclerView).enableOverScroll(true);
            ((HwRecyclerView) mRecyclerView).enablePhysicalFling(true);
        }
        stopAutoScroll();
        mAdapterHelper.clearNeedUpdateItemSet();
        disableScrollVertical(false);

        if (getItemViewType(position) != TYPE_ITEM) {
            return;
        }

        // The release scale runs on the holder from onDown, and only when neither a long press nor
        // selection mode took the gesture.
        backToInitialState();

        if (mIsOnLongPressed || mSelectionManager.inSelectionMode()) {
            return;
        }

        RecyclerView.ViewHolder gridItemViewHolder = mRecyclerView.findViewHolderForAdapterPosition(mCurrentPosition);
        if (gridItemViewHolder instanceof CommonViewHolderBase) {
            mItemScaleAnimation.onUpAnimation(gridItemViewHolder.itemView);
        }
        GalleryLog.debug(TAG, "onUp: position = " + position);
    }

    @Override
    public void onCancel() {
        // A cancelled gesture only resets scroll locking and helper state; auto-scroll and the
        // toggled set are left to onUp.
        backToInitialState();
        GalleryLog.debug(TAG, "onCancel");
    }

    private void backToInitialState() {
        disableScrollVertical(false);
        mAdapterHelper.backToInitialState();
        GalleryLog.debug(TAG, "backToInitialState");
    }

    /**
     * 禁止垂直方向滑动，当进入多选时
     * 
     * @param isDisable boolean
     */
    @Override
    public void disableScrollVertical(boolean isDisable) {
        // Locking applies only in multi-select mode with no overscroll in progress, and never on
        // the home-vision shape.
        if (mRecyclerView == null || !mSelectionManager.inSelectionMode() || mSelectionManager.inSingleMode()
                || mOverScrollOffset != 0) {
            GalleryLog.debug(TAG, "error scene: mOverScrollOffset = " + mOverScrollOffset);
            return;
        }
        if (ProductShape.isHomeVision()) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        if (layoutManager instanceof GridAlbumGridLayoutManager) {
            ((GridAlbumGridLayoutManager) layoutManager).disableScrollVertical(isDisable);
        }
        GalleryLog.debug(TAG, "disableScrollVertical: isDisable" + isDisable);
    }

    @Override
    public void onLongPress(int position) {
        // The flag is set before any early return, so onUp skips the release animation even when
        // this press selects nothing.
        mIsOnLongPressed = true;
        if (getItemViewType(position) != TYPE_ITEM) {
            return;
        }

        if (!mSelectionManager.inSelectionMode()) {
            RecyclerView.ViewHolder gridItemViewHolder = mRecyclerView
                    .findViewHolderForAdapterPosition(mCurrentPosition);
            if (gridItemViewHolder instanceof CommonViewHolderBase) {
                mItemScaleAnimation.onLongPressAnimation(gridItemViewHolder.itemView,
                        ((CommonViewHolderBase) gridItemViewHolder).topFrame);
            }

        }
        // The press animation above still runs for unloaded items or a moving list; the selection
        // steps below do not.
        int index = getMediaSetIndex(position);
        if (index < 0 || index >= mDataLoader.size()) {
            return;
        }
        if (mIsScrollOrFling) {
            GalleryLog.debug(TAG, "The recyclerView is fling, ignore onLongPress.");
            return;
        }
        MediaItem mediaItem = mDataLoader.get(index).orElse(null);
        if (mediaItem == null) {
            GalleryLog.debug(TAG, "onLongPress mediaItem is null.");
            return;
        }
        boolean itemIsSelected = mSelectionManager.isItemSelected(mediaItem.getPath());
        // Registers the pressed item with AdapterHelper in FIRST_REVERSE style, so a drag that
        // follows starts from this item's state.
        mAdapterHelper.needUpdateSelectionManager(position, itemIsSelected, AdapterHelper.UpdateStyle.FIRST_REVERSE);

        // 默认可以长按选择
        boolean needSelect = true;
        if (DragViewManager.isSupportDrag()) {
            // 寻常多选时，如果当前被选中，则不再发长按事件
            needSelect = !itemIsSelected;
            GalleryLog.debug(TAG, "needSelect:" + needSelect);
        }
        // mGridAlbumItemClickListener must be set here: the toggle goes through it, then the one
        // cell is redrawn and an accessibility announcement is queued.
        if (needSelect) {
            // 如果当前未被选中，需要执行选择操作，不考虑大图选择
            mGridAlbumItemClickListener.onSingleSelect(index);
            HashMap<Integer, Integer> needUpdatePositionMap = new HashMap<>();
            needUpdatePositionMap.put(position, index);
            changeTargetItemSelectStatus(needUpdatePositionMap);
            onItemViewLongPressAccessibility(mediaItem.getPath(), index);
        }

        // The first long press of a gesture locks vertical scrolling and allows drag selection, so
        // onScroll won't decide again.
        if (!mAdapterHelper.hasCheckSelectState()) {
            disableScrollVertical(true);
            mAdapterHelper.setCheckSelectState(true);
            mAdapterHelper.setCanbeSelect(true);
            GalleryLog.debug(TAG, "onLongPress: hasCheckSelectState");
        }

        GalleryLog.debug(TAG, "onLongPress: position = " + index);
    }

    /**
     * Runs only with touch exploration on and outside single mode. After 500ms it finds the cell
     * for the data index (shifted past the header), builds "state description,action" from the
     * selection read at that time, focuses the cell and announces the text 100ms later.
     */
    private void onItemViewLongPressAccessibility(Path path, int position) {
        if (!AccessibilityUtils.isTouchExplorationEnabled(mContext)) {
            return;
        }
        if (mSelectionManager.inSingleMode()) {
            return;
        }
        Optional.ofNullable(mRecyclerView).ifPresent(r -> {
            r.postDelayed(() -> {
                int viewHolderPos = getLayoutPosition(position);
                RecyclerView.ViewHolder holder = r.findViewHolderForAdapterPosition(viewHolderPos);
                if (!(holder instanceof CommonViewHolder)) {
                    return;
                }
                int selectedViewId = 0;
                selectedViewId = mSelectionManager.isItemSelected(path) ? R.string.item_is_checked
                        : R.string.item_is_unchecked;
                String stateText = mContext.getString(selectedViewId);
                String actionText = "";
                actionText = mSelectionManager.isItemSelected(path)
                        ? mContext.getString(R.string.image_selected_state_to_unselected)
                        : mContext.getString(R.string.image_selected_state_to_selected);

                StringBuilder announceStringBuilder = new StringBuilder();
                announceStringBuilder.append(stateText);
                announceStringBuilder.append(' ');
                CharSequence desc = ((CommonViewHolder) holder).getItemView().getContentDescription();
                announceStringBuilder.append(desc);
                announceStringBuilder.append(",");
                announceStringBuilder.append(actionText);
                holder.itemView.setFocusable(true);
                holder.itemView.setFocusableInTouchMode(true);
                holder.itemView.requestFocus();
                holder.itemView.postDelayed(() -> {
                    holder.itemView.announceForAccessibility(announceStringBuilder);
                }, 100);
            }, 500);
        });
    }

    @Override
    public void onFastScrollBegin() {
        // Fast scroll turns off overscroll and fling here and onFastScrollEnd turns them back on.
        if (mRecyclerView instanceof HwRecyclerView) {
            ((HwRecyclerView) mRecyclerView).enableOverScroll(false);
            ((HwRecyclerView) mRecyclerView).enablePhysicalFling(false);
        }
    }

    @Override
    public void onFastScrollTo(int position) {
    }

    @Override
    public void onFastScrollEnd() {
        if (mRecyclerView instanceof HwRecyclerView) {
            ((HwRecyclerView) mRecyclerView).enableOverScroll(true);
            ((HwRecyclerView) mRecyclerView).enablePhysicalFling(true);
        }
    }

    @Override
    public void onScrolling() {
        mIsScrollOrFling = true;
        GalleryLog.debug(TAG, "onScrolling set mIsScrollOrFling true");
    }

    @Override
    public void onScrollEnd() {
        // When a scroll ends, images for the visible window are reloaded, the delta history is
        // cleared and the larger extra layout ratio is restored.
        mIsScrollOrFling = false;
        reloadImageJob();
        Arrays.fill(mConsumedY, 0);
        setExtraLayoutSpace(SLIDE_EXTRA_LAYOUT_RATIO);
        GalleryLog.debug(TAG, "onScrollEnd set mIsScrollOrFling false");
    }

    @Override
    public void onScrolled(int dx, int dy) {
        // Stores dy in the five-slot ring buffer; if the absolute value Utils.averageConsumedY
        // returns is under 100, the smaller layout ratio is used, e.g. deltas 20, 30, 40, 10, 50
        // average 30. The home-vision shape also reloads images on every scroll step.
        if (mIndexdY > CONSUME_COUNT - 1) {
            mIndexdY = 0;
        }
        mConsumedY[mIndexdY++] = dy;
        if (Math.abs(Utils.averageConsumedY(mConsumedY)) < 100) {
            setExtraLayoutSpace(SLOW_SLIDE_EXTRA_LAYOUT_RATIO);
        } else {
            setExtraLayoutSpace(SLIDE_EXTRA_LAYOUT_RATIO);
        }
        if (ProductShape.isHomeVision()) {
            reloadImageJob();
        }
    }

    /**
     * Only the grid's own layout manager accepts a ratio; others are left alone.
     */
    private void setExtraLayoutSpace(float ratio) {
        final RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        if (layoutManager instanceof GridAlbumGridLayoutManager) {
            ((GridAlbumGridLayoutManager) layoutManager).setExtraLayoutRatio(ratio);
        }
    }

    /**
     * The fast scroller gets no groups, day mode and zero header height from this adapter.
     */
    @Override
    public List<AbsGroupData> getGroupDatas() {
        return new ArrayList<>(0);
    }

    @Override
    public TimeBucketPageViewMode getCurrentMode() {
        return TimeBucketPageViewMode.DAY;
    }

    @Override
    public int getIndexWithoutHeader(int layoutIndex) {
        // Subtracts one only after the header has been inflated, consistent with getMediaSetIndex.
        return layoutIndex - (mHeader == null ? 0 : 1);
    }

    @Override
    public int getHeaderHeight() {
        return 0;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Installs the span lookup again on attach, covering a layout manager set after
        // setRecyclerView.
        setSpanSizeLookup(recyclerView);
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header whenever sort is supported, even before the header view exists.
        if (position == 0 && isNeedHeadView()) {
            return TYPE_HEADER;
        }
        return TYPE_ITEM;
    }

    /**
     * Layout position to data index and back; with a header, layout 5 maps to index 4 and index 4
     * to layout 5. Before the header is inflated both are identity.
     */
    protected int getMediaSetIndex(int layoutPosition) {
        return mHeader == null ? layoutPosition : layoutPosition - 1;
    }

    protected int getLayoutPosition(int mediaSetIndex) {
        return mHeader == null ? mediaSetIndex : mediaSetIndex + 1;
    }

    /**
     * 获取滑动窗口区域的大小
     * 
     * 1.电视连接盒子，接遥控器：固定窗口大小 2.折叠态，内外屏智能切换？3.pad平板 4.其它情况
     * 
     * @return int 大小
     */
    private int getActiveWindowSlide() {
        // Checked in order, so a full display outside multi-window gets the largest slide even on
        // a tablet: full display 96, tablet 60, home vision 24, otherwise 36.
        if (ProductShape.isFullDisplay() && !MultiWindowStatusHolder.isInMultiWindowMode()) {
            return TAHITI_FOLDER_ACTIVE_WINDOW_SLIDE;
        } else if (ProductShape.isTabletProduct(mContext)) {
            return PAD_ACTIVE_WINDOW_SLIDE;
        } else if (ProductShape.isHomeVision()) {
            return TV_ACTIVE_WINDOW_SLIDE;
        } else {
            return ACTIVE_WINDOW_SLIDE;
        }
    }

    /**
     * Columns per row from the common spec provider for this album kind; getChooseRange uses it to
     * step over rows.
     */
    private int getSpanCount() {
        return Config.getCommonSpecProvider(mContext, mIsVideoAlbum).getSlotCount(mContext);
    }

    @Override
    public void setDeleteItemCallback(DeleteAnimationHelper.DeleteAnimationCallBack deleteItemCallBack) {
        mDeleteItemCallback = deleteItemCallBack;
    }

    public float getCurrentScale() {
        // Falls back to 1.0, no scaling, when no animation object exists.
        return mItemScaleAnimation != null ? mItemScaleAnimation.getCurrentScale() : 1.0f;
    }

    /**
     * Whether a press scales the thumbnail; the screen turns it on once its enter animation ended.
     */
    public void setAnimationSupport(boolean isSupport) {
        mIsAnimationSupport = isSupport;
    }

    public void cancelScaleAnimation() {
        if (mItemScaleAnimation != null) {
            mItemScaleAnimation.cancelAnimation();
        }
    }

    /**
     * Collects up to one window slide of loaded items starting at the first visible layout
     * position, e.g. first visible 20 with a header and slide 36 covers data 19 to 54. The share
     * type becomes 1 when the first collected item is RemoteMedia, and the list goes to the job
     * bulk.
     */
    private void reloadImageJob() {
        if (mRecyclerView == null) {
            return;
        }
        final RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        if (!(layoutManager instanceof GridAlbumGridLayoutManager)) {
            return;
        }
        int layoutStartPosition = ((GridAlbumGridLayoutManager) layoutManager).findFirstVisibleItemPosition();
        int windowSize = getActiveWindowSlide();
        List<MediaItem> mediaItems = new ArrayList<>(windowSize);
        for (int layoutIndex = layoutStartPosition; layoutIndex < (layoutStartPosition + windowSize); layoutIndex++) {
            int startIndex = getMediaSetIndex(layoutIndex);
            MediaItem mediaItem = mDataLoader.get(startIndex).orElse(null);
            if (mediaItem != null) {
                mediaItems.add(mediaItem);
            }
        }
        GalleryLog.info(TAG, "GridAlbumDataAdapter reloadImageJob layout start:" + layoutStartPosition + ", count:"
                + mediaItems.size());
        int shareType = 0;
        if (!mediaItems.isEmpty() && mediaItems.get(0) instanceof RemoteMedia) {
            shareType = 1;
        }
        mJobBulk.reloadImageItemJob(mediaItems, new JobBulk.JobParameter(shareType, 0));
    }

    @Override
    public void setIsFilterTypeChanged(boolean isFilterTypeChanged) {
        mIsFilterTypeChanged = isFilterTypeChanged;
    }

    public DeleteAnimationHelper.DeleteAnimationCallBack getDeleteAnimationCallBack() {
        return mDeleteItemCallback;
    }

    @Override
    public boolean isInSelectionMode() {
        if (mSelectionManager == null) {
            return false;
        } else {
            return mSelectionManager.inSelectionMode();
        }
    }

    @Override
    public Optional<MediaItem> getMediaItem(int layoutPosition) {
        int startIndex = getMediaSetIndex(layoutPosition);
        return mDataLoader.get(startIndex);
    }

    /**
     * Memory-cache reads are skipped only when the memory lock is on, the sync prompt state is 902
     * and the list is moving. Every request enables key-value decode and disables animation;
     * sample-size optimization is added only on devices that are neither tablets nor full
     * displays.
     */
    public void withConsumeBuilder(ImageLoader.Builder builder) {
        boolean disableReadMemoryCache = false;
        // 开启内存优化且同步提示状态为902时，滑动过程中不读取内存缓存
        if (mIsOptimizationMemoryLock) {
            int memoryStatus = mContext instanceof Activity
                    ? CloudManager.getInstance(mContext.getApplication()).getSyncPromptState() : 0;
            if (memoryStatus == 902
                    && mRecyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                disableReadMemoryCache = true;
            }
        }

        builder.setOptimizeKvDecode(true)
                .disableReadMemoryCache(disableReadMemoryCache)
                .disableControllerReadCache(false)
                .disableMemoryCache(false)
                .disableAnimation(true);
        if (!ProductShape.isTabletProduct(mContext) && !ProductShape.isFullDisplay()) {
            builder.setOptimizeSampleSize(true);
        }
    }

    @Override
    public int dataIndexToPosition(int index) {
        return index;
    }

    @Override
    public int convertDataPositionToLayoutPosition(int dataPosition) {
        return getLayoutPosition(dataPosition);
    }

    @Override
    public void downloadFinish(HdcFileData hdcFileData, int downloadType, int pageId) {
    }

    @Override
    public void downloadProgress(FileDownloadProgress progress, boolean canceled) {
    }

    /**
     * Reports 1 whether or not a header is in use.
     */
    public int getHeadViewHolderCount() {
        return 1;
    }

    @Override
    public void onSelectionLimitExceed(boolean isExcludeSelf) {
    }

    @Override
    public void onSelectionChange(Path path, boolean selected) {
    }

    /**
     * Plain holder for the sort header; bindHeadView finds its children by id on each bind.
     */
    public static class HeadViewHolder extends RecyclerView.ViewHolder {
        HeadViewHolder(View headView) {
            super(headView);
        }
    }

    /**
     * needInit is used by the default builder as the attach-to-root flag when inflating.
     */
    public interface ViewHolderBuilder {
        GridAlbumViewHolder build(ViewHolderBuilderData data, boolean needInit);

        /**
         * Bundles what a builder needs to make a holder: context, selection manager, this adapter
         * and the parent view.
         */
        class ViewHolderBuilderData {
            Context mContext;

            SelectionManager mSelectionManager;

            GridAlbumDataAdapter mAdapter;

            ViewGroup mRoot;

            public ViewHolderBuilderData(Context context, SelectionManager selectionManager,
                    GridAlbumDataAdapter dataAdapter, ViewGroup root) {
                mContext = context;
                mSelectionManager = selectionManager;
                mAdapter = dataAdapter;
                mRoot = root;
            }

            public Context getmContext() {
                return mContext;
            }

            public SelectionManager getmSelectionManager() {
                return mSelectionManager;
            }

            public GridAlbumDataAdapter getmAdapter() {
                return mAdapter;
            }

            public ViewGroup getmRoot() {
                return mRoot;
            }

        }
    }

    /**
     * view点击事件
     */
    public interface OnItemClickListener {
        /**
         * 点击事件处理
         * 
         * @param v View
         * @param position int
         */
        void onItemClick(View v, int position);
    }

    /**
     * view长按事件
     */
    public interface OnItemLongClickListener {
        /**
         * 长按事件处理
         * 
         * @param position int
         * @return boolean 是否消费长按事件
         */
        boolean onItemLongClick(int position);
    }

    /**
     * view拖拽事件
     */
    public interface OnItemDragListener {
        /**
         * 拖动事件处理
         * 
         * @param recyclerView RecyclerView
         * @param ev MotionEvent
         * @param mediaItem MediaItem
         * @param position int
         * @param faceId int
         */
        void onItemDragDrop(RecyclerView recyclerView, MotionEvent ev, MediaItem mediaItem, int position, int faceId);
    }

    /**
     * Called by CommonViewHolder when a FocusGridItemView gains focus.
     */
    public interface OnItemFocusChangeListener {
        /**
         * item获取焦点回调
         */
        void onItemFocusGet();
    }

    /**
     * Brackets each bind that has data; the finished call receives the data index, not the layout
     * position.
     */
    public interface BindViewHolderListener {
        void onBindViewHolderStart();

        void onBindViewHolderFinished(int currentPosition);
    }

    /**
     * Receives the data index of each item to toggle; long press calls it without a null check, so
     * it must be set before selection gestures.
     */
    public interface GridAlbumItemClickListener {
        /**
         * 单个选择处理
         * 
         * @param index index
         */
        void onSingleSelect(int index);
    }

    /**
     * Each bind refreshes icons, selection state, accessibility and the duration or size label
     * from the adapter's shared state, then starts a thumbnail load unless it is the same cloud
     * thumbnail as before. clear blanks the cell and forgets the item.
     */
    public class CommonViewHolder extends GridAlbumViewHolder implements SortInfoView {
        protected View mPreviewBtn;
        protected ImageView mItemSelectionImgOn;
        protected ImageView mItemSelectionImgOff;
        /**
         * Half-transparent white drawn over selected cells on the home-vision shape; other shapes
         * show mItemSelectionBg.
         */
        private Drawable mOverlayImage;
        private ImageView mItemSelectionBg;
        private TextView mVideoDuration;

        /**
         * When the delivered image is an already closed CloseableImage and selection mode is off,
         * the cell is rebound at its current data index, shifted past the header, so the load is
         * retried.
         */
        private final ControllerListener<ImageInfo> mControllerListener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                if (imageInfo == null) {
                    return;
                }

                boolean dirty = false;
                if (imageInfo instanceof CloseableImage) {
                    boolean isClosed = ((CloseableImage) imageInfo).isClosed();
                    dirty = isClosed;
                    if (isClosed) {
                        GalleryLog.debug(TAG, "item closed, retry");
                    }
                }
                // 当不在选择模式时才需要直接刷新视图
                if (dirty && mSelectionManager != null && (!mSelectionManager.inSelectionMode())) {
                    notifyItemChanged(GridAlbumDataAdapter.this.getLayoutPosition(position));
                }
            }
        };

        protected CommonViewHolder(Context ctx, SelectionManager selectionManager, GridAlbumDataAdapter adapter,
                View view) {
            super(ctx, view, selectionManager, adapter);
            mPreviewBtn = view.findViewById(R.id.id_item_preview_btn);
            // 半透明白色遮罩
            mOverlayImage = new ColorDrawable(0x80FFFFFF);
            mItemSelectionBg = view.findViewById(R.id.id_item_selection_bg);
            mItemSelectionImgOn = view.findViewById(R.id.item_selection_on);
            mItemSelectionImgOff = view.findViewById(R.id.item_selection_off);
            if (mItemSelectionBg != null) {
                mItemSelectionBg.setImageDrawable(new ColorDrawable(0x80FFFFFF));
            }
            initDraweeHierarchy();
            // Focusable cells scale with focus, report focus to the adapter's listener and get the
            // focus state animator.
            if (view instanceof FocusGridItemView) {
                FocusGridItemView default_view = (FocusGridItemView) view;
                default_view.setOnFocusChangeListener((v, hasFocus) -> {
                    default_view.focusAnimation(hasFocus);
                    if (hasFocus && mItemFocusChangeListener != null) {
                        mItemFocusChangeListener.onItemFocusGet();
                    }
                });
                view.setStateListAnimator(AnimatorInflater.loadStateListAnimator(ctx, R.animator.item_focus_animator));
            }
        }

        /**
         * Runs once per holder, only when the font limit is hit: the duration view found for the
         * item has its text size multiplied by the font scale, e.g. 30px at 1.3 gives 39px, before
         * FontScaleUtils adjusts it.
         */
        private void setFontLimitInBigFont(MediaItem mediaItem) {
            if (!FontScaleUtils.isScaleHitLimit(mContext) || mVideoDuration != null) {
                return;
            }
            Utils.getDurationView(itemView, mediaItem, R.id.id_video_duration).ifPresent((durationView) -> {
                mVideoDuration = durationView;
                float fontScale = mContext.getResources().getConfiguration().fontScale;
                mVideoDuration.setTextSize(TypedValue.COMPLEX_UNIT_PX, mVideoDuration.getTextSize() * fontScale);
                FontScaleUtils.adjustFontSize(mContext, mVideoDuration);
            });
        }

        /**
         * With an enlarged duration label, the off check mark gives way: INVISIBLE when the
         * preview button and the on mark are both visible, GONE when the preview button is hidden.
         */
        protected void setMaxWidthInBigFont() {
            if (!FontScaleUtils.isScaleHitLimit(mContext) || mVideoDuration == null) {
                return;
            }
            if (mPreviewBtn.getVisibility() == View.VISIBLE) {
                if (mItemSelectionImgOn.getVisibility() == View.VISIBLE) {
                    mItemSelectionImgOff.setVisibility(View.INVISIBLE);
                }
            } else {
                mItemSelectionImgOff.setVisibility(View.GONE);
            }
        }

        protected Context getContext() {
            return mContext;
        }

        /**
         * Multi-select mode shows the on or off mark and the selected background; otherwise both
         * marks and the preview button are hidden. Both branches re-run the large-font layout
         * check.
         */
        public void enterSelectionMode(boolean inSelManager, boolean isItemSelected) {
            if (inSelManager && !mSelectionManager.inSingleMode()) {
                mDraweeHierarchy = mSimpleDraweeView.getHierarchy();
                setItemSelectionBgView(isItemSelected);
                if (isItemSelected) {
                    GalleryLog.debug(TAG, "Select position: " + position);
                    setViewVisible(mItemSelectionImgOn, View.VISIBLE);
                    setViewVisible(mItemSelectionImgOff, View.INVISIBLE);
                } else {
                    setViewVisible(mItemSelectionImgOn, View.INVISIBLE);
                    setViewVisible(mItemSelectionImgOff, View.VISIBLE);
                }
                setMaxWidthInBigFont();
                bindAccessibilityItemViewInfo(mMediaItem);
            } else {
                setViewVisible(mItemSelectionImgOn, View.INVISIBLE);
                setViewVisible(mItemSelectionImgOff, View.INVISIBLE);
                mPreviewBtn.setVisibility(View.INVISIBLE);
                setMaxWidthInBigFont();
            }
        }

        protected void setViewVisible(View view, int visible) {
            if (view != null) {
                view.setVisibility(visible);
            }
        }

        /**
         * 更新缩略图选择框背景
         *
         * @param isItemSelected item是否已选
         */
        protected void setItemSelectionBgView(boolean isItemSelected) {
            // The home-vision shape marks selection with a drawee overlay; other shapes toggle the
            // background view.
            if (ProductShape.isHomeVision()) {
                if (mSimpleDraweeView != null && mOverlayImage != null) {
                    mDraweeHierarchy = mSimpleDraweeView.getHierarchy();
                    mDraweeHierarchy.setOverlayImage(isItemSelected ? mOverlayImage : null);
                }
            } else if (mItemSelectionBg != null) {
                mItemSelectionBg.setVisibility(isItemSelected ? View.VISIBLE : View.INVISIBLE);
            }
        }

        /**
         * With no delete animation running, in multi-select mode, the marks and preview button are
         * tagged with the data index for onBtnClick and shown per selection state. Otherwise the
         * cell hides them when the shared mIsShouldGone flag is set, a deletion is running or the
         * shape is home vision; the tag check sets that flag when the mark belongs to another
         * index or selection mode is off.
         */
        protected void updateCheckBox(ImageView checkBox, View previewBtn, MediaItem mediaItem, int position) {
            boolean isDeleteFinished = true;

            if (mDeleteItemCallback != null) {
                isDeleteFinished = mDeleteItemCallback.isDeleteFinished();
            }

            if (mItemSelectionImgOff == null || mItemSelectionImgOn == null) {
                return;
            }

            if (isDeleteFinished && !mSelectionManager.inSingleMode() && mSelectionManager.inSelectionMode()) {
                topFrame.setAlpha(1.0f);
                mItemSelectionImgOn.setOnClickListener((v) -> onBtnClick(v));
                mItemSelectionImgOff.setOnClickListener((v) -> onBtnClick(v));
                mItemSelectionImgOn.setTag(Integer.valueOf(position));
                mItemSelectionImgOff.setTag(Integer.valueOf(position));

                // 大屏不需要预览按钮
                if (!ProductShape.isHomeVision()) {
                    previewBtn.setVisibility(View.VISIBLE);
                    previewBtn.setTag(Integer.valueOf(position));
                    if (!previewBtn.hasOnClickListeners()) {
                        previewBtn.setOnClickListener((v) -> onBtnClick(v));
                    }
                }

                if (mSelectionManager.isItemSelected(mediaItem.getPath())) {
                    mItemSelectionImgOn.setVisibility(View.VISIBLE);
                    mItemSelectionImgOff.setVisibility(View.INVISIBLE);
                } else {
                    mItemSelectionImgOn.setVisibility(View.INVISIBLE);
                    mItemSelectionImgOff.setVisibility(View.VISIBLE);
                }
            } else {
                if (mItemSelectionImgOn.getTag() instanceof Integer) {
                    Integer curPosition = (Integer) mItemSelectionImgOn.getTag();
                    if (curPosition == null || curPosition != position || !mSelectionManager.inSelectionMode()) {
                        mIsShouldGone = true;
                    }
                }
                if (mIsShouldGone || !isDeleteFinished || ProductShape.isHomeVision()) {
                    mItemSelectionImgOn.setVisibility(View.INVISIBLE);
                    mItemSelectionImgOff.setVisibility(View.INVISIBLE);
                    previewBtn.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void clear() {
            // Clearing mMediaItem also means the next bind can't take the
            // unchanged-cloud-thumbnail shortcut.
            mSimpleDraweeView.setImageURI((Uri) null);
            mPreviewBtn.setVisibility(View.GONE);
            setMaxWidthInBigFont();
            mDraweeHierarchy = mSimpleDraweeView.getHierarchy();
            mDraweeHierarchy.setFailureImage(null);
            mDraweeHierarchy.setPlaceholderImage(null);
            mMediaItem = null;
        }

        /**
         * Refreshes everything that depends on adapter state before deciding on the image load, so
         * sort, selection and accessibility changes take effect even when the thumbnail is reused.
         * The content description numbers cells from 1, so data index 0 is described as item 1.
         */
        @Override
        protected void bind(CommonAlbumDataLoader.AlbumEntry entry, int targetSize, int curPosition) {
            final MediaItem mediaItem = getValidItem(entry).orElse(null);
            if (mediaItem == null) {
                return;
            }
            setFontLimitInBigFont(mediaItem);
            initBottomBgColorImageView(mediaItem);
            initIcons(mediaItem);
            TraceControllerUtils.beginSection("submit decode job");
            mSimpleDraweeView.setAspectRatio(1.0f);
            if (AccessibilityUtils.isTouchExplorationEnabled(mContext)) {
                ImageUtils.setThumbContentDescription(mSimpleDraweeView, mediaItem, curPosition + 1, mContext,
                        mIsCloudIconDisplay);
            }
            setItemSelectionBgView(mSelectionManager.isItemSelected(mediaItem.getPath()));
            updateCheckBox(mCheckBox, mPreviewBtn, mediaItem, curPosition);
            setMaxWidthInBigFont();
            bindAccessibilityItemViewInfo(mediaItem);
            updateDurationViewAndSizeView(mediaItem);
            if (mIsVideoAlbum) {
                updatePeopleCover();
            }

            // Only the image request is skipped; the icons, check marks and labels above were
            // already refreshed.
            boolean isFilePathNotChanged = mediaItem == mMediaItem // has set ImageUri
                    && mMediaLoadedFilePath.startsWith(PhotoShareUtils.getPhotoSharePath()) // fresco display cloud thumbnails
                    && mediaItem.getThumbType() == 3 // cloud thumbnail
                    && mRotation == mediaItem.getRotation(); // rotation also effects
            if (isFilePathNotChanged) {
                GalleryLog.debug(TAG, "item view data is not changed, do nothing");
                TraceControllerUtils.endSection();
                return;
            }

            // Rotation, path and item are stored before loading so the next bind's comparison sees
            // this request.
            mRotation = mediaItem.getRotation();
            mMediaLoadedFilePath = mediaItem.getFilePath();
            mMediaItem = mediaItem;
            updateDraweeHierarchy();
            Map<String, Object> paramMap = new HashMap<>();
            // print image source fileSize
            paramMap.put("FileSize", mediaItem.getRealSize());
            // Requests a small image at the adapter's target size with the file size as a logged
            // parameter; withConsumeBuilder then adds the cache and decode flags.
            ImageLoader.Builder builder = new ImageLoader.Builder(mSimpleDraweeView, mediaItem)
                    .setControllerListener(mControllerListener)
                    .setSize(targetSize)
                    .setSmall(true)
                    .setParamMap(paramMap);
            GridAlbumDataAdapter.this.withConsumeBuilder(builder);
            builder.build().loadImage();
            TraceControllerUtils.endSection();
        }

        /**
         * Size sort shows the formatted file size and hides the duration; other modes hide the
         * size and let Utils show the duration.
         */
        private void updateDurationViewAndSizeView(MediaItem mediaItem) {
            if (!isSizeSortMode()) {
                hideSizeTextView();
                Utils.showDurationView(itemView, mediaItem, topFrame, R.id.id_video_duration);
            } else {
                hideDurationTextView();
                showSizeTextView(mediaItem);
            }
        }

        /**
         * On first use the size ViewStub is inflated and filled; later binds find the inflated
         * view by item_size and update it. A missing stub is logged and nothing is shown.
         */
        private void showSizeTextView(MediaItem mediaItem) {
            topFrame.setAlpha(1.0f);
            TextView textView = itemView.findViewById(R.id.item_size);
            if (textView == null) {
                View sizeStub = itemView.findViewById(R.id.id_size);
                if (!(sizeStub instanceof ViewStub)) {
                    GalleryLog.error(TAG, "sizeStub is not instanceof ViewStub");
                    return;
                }
                View view = ((ViewStub) sizeStub).inflate();
                if (!(view instanceof TextView)) {
                    return;
                }
                view.setVisibility(View.VISIBLE);
                ((TextView) view).setText(Formatter.formatFileSize(mContext, mediaItem.getRealSize()));
            } else {
                textView.setVisibility(View.VISIBLE);
                textView.setText(Formatter.formatFileSize(mContext, mediaItem.getRealSize()));
            }
        }

        private void hideSizeTextView() {
            View textView = itemView.findViewById(R.id.item_size);
            if (textView != null) {
                textView.setVisibility(View.GONE);
            }
        }

        private void hideDurationTextView() {
            View durationTextView = itemView.findViewById(R.id.item_video_duration);
            if (durationTextView != null) {
                durationTextView.setVisibility(View.GONE);
            }
        }

        /**
         * Lets a sort change update the cell's icons and labels without a full bind; does nothing
         * when sort is unsupported or before an item was bound.
         */
        @Override
        public void updateSortInfoView() {
            if (!mIsSupportSort) {
                return;
            }
            if (mMediaItem != null) {
                initIcons(mMediaItem);
                updateDurationViewAndSizeView(mMediaItem);
            }
            if (mIsVideoAlbum) {
                updatePeopleCover();
            }
        }

        /**
         * Only with touch exploration on: in multi-select mode the whole cell takes accessibility
         * focus with the image's description and a click announcement; in single mode nothing
         * changes; outside selection mode the image view takes focus.
         */
        protected void bindAccessibilityItemViewInfo(MediaItem mediaItem) {
            if (!AccessibilityUtils.isTouchExplorationEnabled(mContext)) {
                return;
            }
            if (mSelectionManager.inSelectionMode()) {
                if (mediaItem == null || mSelectionManager.inSingleMode()) {
                    return;
                }

                boolean isItemSelected = mSelectionManager.isItemSelected(mediaItem.getPath());
                mSimpleDraweeView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                itemView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                addClickAnnounce(itemView, isItemSelected);
                itemView.setContentDescription(mSimpleDraweeView.getContentDescription());
            } else {
                mSimpleDraweeView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                itemView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            }
        }

        /**
         * The selection state is captured when the delegate is set, so the text added to click
         * events reflects the state at the last bind.
         */
        private void addClickAnnounce(View v, boolean isItemSelected) {
            v.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                @Override
                public void onPopulateAccessibilityEvent(View itemView, AccessibilityEvent event) {
                    super.onPopulateAccessibilityEvent(itemView, event);
                    if (event.getEventType() != AccessibilityEvent.TYPE_VIEW_CLICKED) {
                        return;
                    }

                    String textAnnounce = isItemSelected ? mContext.getString(R.string.image_selected_state_to_selected)
                            : mContext.getString(R.string.image_selected_state_to_unselected);

                    event.getText().add(textAnnounce);
                }
            });
        }

        /**
         * Only SlotGridViewItemView cells draw icons. Upload status is suppressed in selection
         * mode, size sort drops the bottom icons, and the cloud identifier is drawn only when the
         * feature flag is on outside selection mode.
         */
        protected void initIcons(MediaItem mediaItem) {
            if (mediaItem == null) {
                return;
            }

            if (itemView instanceof SlotGridViewItemView) {
                SlotGridViewItemView itemView = (SlotGridViewItemView) this.itemView;
                UploadSyncStatus uploadSyncStatus = mSelectionManager.inSelectionMode() ? UploadSyncStatus.NONE
                        : mediaItem.getUploadSyncStatus();
                boolean isMagazine = GalleryUtils.isNewMagazine(mediaItem);
                boolean isCloudPlaceHolder = mediaItem.isCloudPlaceholder();
                if (isSizeSortMode()) {
                    itemView.setDrawData(Collections.emptyList(),
                            ResourceUtils.getStartModeTopIcons(mContext, mediaItem, mIsVideoAlbum), uploadSyncStatus,
                            isMagazine, isCloudPlaceHolder);
                } else {
                    itemView.setDrawData(ResourceUtils.getStartModeBottomIcons(mContext, mediaItem, false),
                            ResourceUtils.getStartModeTopIcons(mContext, mediaItem, mIsVideoAlbum), uploadSyncStatus,
                            isMagazine, isCloudPlaceHolder);
                }
                itemView.setCloudIdentify(
                        mIsSupportCloudIdentify && !mSelectionManager.inSelectionMode()
                                ? GalleryTypeUtil.getRemoteOnlyVideoIdentified(mediaItem)
                                : 0);
            }
        }

        /**
         * Sets the duration label's start margin to 4dp, or 8dp on the home-vision shape; skipped
         * in size sort, where that label is hidden.
         */
        private void updatePeopleCover() {
            if (isSizeSortMode()) {
                return;
            }
            int buttonTypeRound = ProductShape.isHomeVision() ? TV_VIDEO_DURATION_START_GAP
                    : VIDEO_DURATION_START_GAP;
            TextView videoDurationTextView = itemView.findViewById(R.id.item_video_duration);
            if (videoDurationTextView == null
                    || !(videoDurationTextView.getLayoutParams() instanceof RelativeLayout.LayoutParams)) {
                return;
            }
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoDurationTextView.getLayoutParams();
            params.setMarginStart(UIUtils.dp2Px(mContext, buttonTypeRound));
            videoDurationTextView.setLayoutParams(params);
        }
    }

    /**
     * Makes the header at position 0 span the full row whenever sort is supported; every other
     * position takes one span.
     */
    private class GridSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
        private GridLayoutManager mGridLayoutManager;

        GridSpanSizeLookup(GridLayoutManager gridLayoutManager) {
            mGridLayoutManager = gridLayoutManager;
        }

        @Override
        public int getSpanSize(int position) {
            if (position == 0 && isNeedHeadView()) {
                return mGridLayoutManager.getSpanCount();
            }
            return DEFAULT_SPAN_SIZE;
        }
    }

    private class DataObserver extends RecyclerView.AdapterDataObserver {
        @Override
        public void onChanged() {
            removeMessages(MSG_UPDATE_LAST);
            mHandler.sendEmptyMessage(MSG_UPDATE_LAST);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            if ((positionStart < mLastStart) || (positionStart > mLastEnd)) {
                if (itemCount > getSpanCount()) {
                    clearBindUpdateBehave();
                }
                return;
            }
            removeMessages(MSG_UPDATE_LAST);
            mHandler.sendEmptyMessage(MSG_UPDATE_LAST);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            removeMessages(MSG_UPDATE_LAST);
            mHandler.sendEmptyMessage(MSG_UPDATE_LAST);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            removeMessages(MSG_UPDATE_LAST);
            mHandler.sendEmptyMessage(MSG_UPDATE_LAST);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            removeMessages(MSG_UPDATE_LAST);
            mHandler.sendEmptyMessage(MSG_UPDATE_LAST);
        }
    }
}
