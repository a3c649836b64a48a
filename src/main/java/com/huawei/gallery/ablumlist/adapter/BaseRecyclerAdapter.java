/*
 * Adapts album data for a RecyclerView, placing optional header views before the data rows and
 * footer views after them, and mapping between adapter positions and data positions. Each bind of
 * a data row first moves the data loader's UI range and its cache window around the rows on
 * screen, then passes the data position to the subclass's binding method. The image helpers load
 * thumbnails and album covers through ImageLoader and Fresco. They tag each view with a key for
 * its current content so that binding the same item again skips the reload. They also submit
 * high-priority jobs to the app thread pool that prepare thumbnail downloads for the shown paths.
 * The data loader calls back into the adapter when its content or size changes, and the adapter
 * turns those calls into RecyclerView notifications.
 */
package com.huawei.gallery.ablumlist.adapter;

import android.animation.AnimatorInflater;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.collection.SparseArrayCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.video.IVideo;
import com.android.gallery3d.util.AlbumListUtils;
import com.android.gallery3d.util.BaseJob;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ThreadPool;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.huawei.gallery.ablumlist.dataloader.GridAlbumSetDataLoader;
import com.huawei.gallery.ablumlist.util.ListAlbumUtil;
import com.huawei.gallery.ablumlist.widget.FocusLinearLayout;
import com.huawei.gallery.ablumlist.widget.MultiImageView;
import com.huawei.gallery.fresco.FrescoUtils;
import com.huawei.gallery.fresco.ImageLoader;
import com.huawei.gallery.fresco.RotateAndBlurProcessor;
import com.huawei.gallery.photoshare.utils.JobBulk;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.util.VibratorHelper;
import com.huawei.photos.R;
import com.huawei.util.ProductShape;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;

/**
 * Registers itself as the loader's data listener in the constructor. Subclasses supply the layout
 * id, the data count and the binding for each data row.
 */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<ViewHolder>
        implements GridAlbumSetDataLoader.DataListener {
    /**
     * Margin in items around the visible rows. The grid path of setActiveWindow adds half of it
     * (9) on each side, and the fallback path adds all 18 on each side.
     */
    protected static final int ACTIVE_WINDOW_SLIDE = 18;

    /**
     * A header's view type is this base plus its index among the headers, so onCreateViewHolder
     * can tell a header type apart by looking it up in mHeaderViews.
     */
    private static final int BASE_ITEM_TYPE_HEADER = 1000000;

    /**
     * A footer's view type is this base plus its index among the footers, kept apart from the
     * header range.
     */
    private static final int BASE_ITEM_TYPE_FOOTER = 2000000;

    private static final int DEFAULT_POSITION_VALUE = -1;

    /**
     * Thumbnail size on home-vision products, and the starting value of mThumbnailSize.
     */
    private static final int DEF_IMAGELOADER_SIZE = 512;

    /**
     * Tag value for a view that shows the empty placeholder. The missing-file branch also appends
     * it to the thumbnail path.
     */
    protected static final String EMPTY_TAG = "-1";

    private static final int HALF_DIVIDED = 2;

    /**
     * Load size for grid covers when the product is not home-vision.
     */
    private static final int IMAGELOADER_SIZE = 256;

    private static final int INVALID_POS = -1;

    protected static final int LOAD_FAILED_DEFAULT_ROTATION = -1;

    /**
     * MultiImageView shows at most this many covers. Cells past the bound count are cleared.
     */
    private static final int MAX_ALBUM_COVER_SIZE = 4;

    /**
     * Tag value for a view that shows another fixed resource, set by setOtherImageResource.
     */
    protected static final String OTHER_TAG = "-3";

    /**
     * Tag value for a view that shows the recycle resource, set by setRecycleImageResource.
     */
    protected static final String RECYCLE_TAG = "-2";

    static final String TAG = LogTags.getListAlbumSet(BaseRecyclerAdapter.class.getSimpleName());

    protected RecyclerView mAlbumSetList;

    /**
     * Length of the content window that setActiveWindow(int, int) sends to the loader, capped at
     * the loader's size.
     */
    protected int mCacheSize;

    protected GridAlbumSetDataLoader mAlbumSetDataLoader;

    protected OnDragListener mOnDragListener;

    protected OnItemClickListener mOnItemClickListener;

    protected OnItemLongClickListener mOnItemLongClickListener;

    protected OnTouchListener mOnTouchListener;

    protected Context mContext;

    protected MediaSet mMediaSet;

    protected int mThumbRoundRadius;

    protected int mElementSize = 0;

    // paging info <begin>
    protected int mActiveStart = DEFAULT_POSITION_VALUE;

    /**
     * Active range last handed to the loader's setUIRange. A start of -1 is stored as 0.
     */
    protected int mActiveEnd = DEFAULT_POSITION_VALUE;

    /**
     * Content window last sent to the loader. setContentWindow compares against these two fields
     * to skip repeated calls.
     */
    protected int mContentStart = 0;

    protected int mContentEnd = 0;

    // paging info <end>

    public SparseArrayCompat<View> mHeaderViews = new SparseArrayCompat<>();

    /**
     * Footer views keyed by their view type. Positions after the data rows map to these in key
     * order.
     */
    public SparseArrayCompat<View> mFootViews = new SparseArrayCompat<>();

    /**
     * Bulk 1 from PhotoShareUtils. Every thumbnail reload job runs through it.
     */
    private JobBulk mJobBulk;

    /**
     * Load size for single thumbnails, set once in init().
     */
    private int mThumbnailSize = DEF_IMAGELOADER_SIZE;

    /**
     * Bulk 2 from PhotoShareUtils. It is used only when a reload is requested with type 2.
     */
    private JobBulk mLcdJobBulk;

    /**
     * The context must be non-null, because the corner radius is read from its resources right
     * away. A null loader is allowed here, but setGridImage and the fallback window path use it
     * without a check.
     */
    public BaseRecyclerAdapter(GridAlbumSetDataLoader albumSetDataLoader, MediaSet mediaSet, int cacheSize,
            Context context) {
        mAlbumSetDataLoader = albumSetDataLoader;
        if (mAlbumSetDataLoader != null) {
            mAlbumSetDataLoader.setModelListener(this);
        }
        mContext = context;
        mMediaSet = mediaSet;
        mCacheSize = cacheSize;
        mThumbRoundRadius = mContext.getResources()
                .getDimensionPixelOffset(R.dimen.emui_corner_radius_small);
        mJobBulk = PhotoShareUtils.getBulk(1);
        mLcdJobBulk = PhotoShareUtils.getBulk(2);
        init();
    }

    private void init() {
        if (ProductShape.isHomeVision()) {
            mThumbnailSize = DEF_IMAGELOADER_SIZE;
        } else {
            // Rounds the target size up to a power of two and halves it. For example, a target of
            // 640 becomes 1024 and then 512.
            mThumbnailSize = Utils.nextPowerOf2(MediaItem.getTargetSize(2, true))
                    / HALF_DIVIDED;
        }
        GalleryLog.debug(TAG, "getResquestOptions: mThumbnailSize is " + mThumbnailSize);
    }

    /**
     * Without this list, setActiveWindow(int) cannot read the visible rows and uses only the bound
     * position. A drag over the list itself reports INVALID_POS because no row is involved.
     */
    public void setAlbumSetList(RecyclerView albumSetList) {
        mAlbumSetList = albumSetList;
        albumSetList.setOnDragListener((view, dragEvent) -> {
            if (mOnDragListener != null) {
                return mOnDragListener.onDrag(view, dragEvent, INVALID_POS);
            }
            return false;
        });
    }

    /**
     * Header and footer types reuse the stored view itself. Only data rows get this adapter's
     * click, touch and drag listeners, so header and footer views keep whatever handlers they
     * already have.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder;
        if (mHeaderViews.get(viewType) != null) {
            holder = ViewHolder.createViewHolder(mHeaderViews.get(viewType));
        } else if (mFootViews.get(viewType) != null) {
            holder = ViewHolder.createViewHolder(mFootViews.get(viewType));
        } else {
            // For data rows the view type is the value returned by getLayoutId.
            holder = ViewHolder.createViewHolder(parent, viewType);
            onBindViewHolderClick(holder, holder.itemView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (isHeaderViewPos(position)) {
            return;
        }
        if (isFooterViewPos(position)) {
            return;
        }
        // The map is built from the adapter position before it is converted. It goes unchanged to
        // the subclass's bind.
        HashMap<String, Object> params = convertPosToDataIndex(position);
        // Shifts the loader windows as rows bind while scrolling, so data near the bound row gets
        // loaded.
        setActiveWindow(position - getHeadersCount());
        // Converts the adapter position to a data position. For example, with 2 headers, adapter
        // position 5 becomes data row 3.
        onBindViewHolder(holder, getRealItemPosition(position), params);
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderViewPos(position)) {
            // Headers fill the first positions, and their keys run base plus 0, 1, 2 in ascending
            // order, so keyAt(position) gives the matching header type.
            return mHeaderViews.keyAt(position);
        }
        if (isFooterViewPos(position)) {
            // For example, with 1 header and 10 data rows, position 11 maps to footer index 0.
            return mFootViews.keyAt(position - getHeadersCount() - getRealItemCount());
        }
        int realPosition = position - getHeadersCount();
        return getLayoutId(realPosition);
    }

    @Override
    public int getItemCount() {
        // With no data rows, the headers and footers are hidden as well.
        if (getRealItemCount() == 0) {
            return 0;
        }
        return getHeadersCount() + getFootersCount() + getRealItemCount();
    }

    @Override
    public void onContentChanged(int index) {
        // Converts the loader's data index to an adapter position, by default by adding the header
        // count, before notifying.
        int position = getListSizeByReal(index);
        notifyItemChanged(position);
    }

    @Override
    public void onSizeChanged(int size) {
        GalleryLog.debug(TAG, "onSizeChanged size = " + size);
        // Any size change rebinds every row, because positions past the change may have moved.
        notifyDataSetChanged();
    }

    /**
     * The click listener is set only when the view has none, so a view that arrives with its own
     * click handler keeps it. The long-click, touch and drag listeners are always replaced. Each
     * handler reads holder.getLayoutPosition() at event time, which counts header rows.
     */
    private void initTouchListeners(ViewHolder holder, View itemView) {
        if (!itemView.hasOnClickListeners()) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(holder, holder.getLayoutPosition());
                    } else {
                        GalleryLog.debug(TAG, "mOnItemClickListener is null");
                    }
                }
            });
        }

        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The haptic call runs before the listener check, whether or not a long-click
                // listener is set.
                VibratorHelper.getInstance()
                        .executeOldVibrateFeedbackIfNeed(view, "haptic.gallery.albums_long_press");
                if (mOnItemLongClickListener != null) {
                    return mOnItemLongClickListener.onItemLongClick(holder, holder.getLayoutPosition());
                }
                return false;
            }
        });

        itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (mOnTouchListener != null) {
                    return mOnTouchListener.onTouch(view, motionEvent, holder.getLayoutPosition());
                }
                return false;
            }
        });
        itemView.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View view, DragEvent dragEvent) {
                if (mOnDragListener != null) {
                    return mOnDragListener.onDrag(view, dragEvent, holder.getLayoutPosition());
                }
                return false;
            }
        });
    }

    /**
     * Rows built on FocusLinearLayout also animate on focus changes and get a state-list animator
     * for the focus look.
     */
    private void onBindViewHolderClick(ViewHolder holder, View itemView) {
        initTouchListeners(holder, itemView);
        if (itemView instanceof FocusLinearLayout) {
            FocusLinearLayout gridItem = ((FocusLinearLayout) itemView);
            gridItem.setOnFocusChangeListener(
                    (view, hasFocus) -> gridItem.focusAnimation(hasFocus));
            itemView.setStateListAnimator(AnimatorInflater.loadStateListAnimator(mContext,
                    R.animator.item_focus_animator));
        }
    }

    /**
     * The loader must be non-null here. The count and name are always written. Returning early
     * when no cover items exist leaves the cover views as they were.
     */
    protected void setGridImage(ViewHolder holder, MediaSet mediaSet, boolean isEditMode, int index) {
        if (holder == null || mediaSet == null) {
            return;
        }

        ImageView imageView = holder.getImageView(R.id.album_icon_image);
        int totalCount = mAlbumSetDataLoader.getTotalCount(index);

        holder.setText(R.id.text_album_count, GalleryUtils.getValueFormat(totalCount));
        holder.setText(R.id.text_album_name, mediaSet.getName());
        imageView.setBackground(null);
        imageView.setPadding(0, 0, 0, 0);

        MediaItem[] items = mAlbumSetDataLoader.getCoverItem(index);
        if (items == null) {
            return;
        }

        // A cover array longer than the album is cut to the album size. For example, 4 covers for
        // an album of 2 items gives 2 cells.
        int actualCount = Math.min(items.length, totalCount);

        // Resets the tag so that checks on this view don't see a value left over from a recycled
        // holder.
        setViewTag(imageView, "");
        if (actualCount == 0) {
            setEmptyAlbumGridImage(holder, imageView, isEditMode);
            return;
        } else {
            holder.setVisible(R.id.item_big_picture, true);
            // INVISIBLE hides the single cover but keeps its layout space.
            holder.setVisible(R.id.album_cover_image, View.INVISIBLE);
            setMultiImageView(holder, isEditMode, actualCount, items);
        }
    }

    /**
     * In edit mode only the alpha hook runs, and the existing cells stay. Otherwise up to 4 cells
     * are filled. A cell with no local thumbnail gets the small empty drawable, and a null item
     * leaves its cell as it was.
     */
    private void setMultiImageView(ViewHolder holder, boolean isEditMode,
            int onBindCoverNumber, MediaItem[] items) {
        MultiImageView multiImageView = (MultiImageView) holder.getView(R.id.item_big_picture);
        if (!isEditMode) {
            holder.setVisible(R.id.checkBox, View.INVISIBLE);
            holder.setVisible(R.id.frame_overlay_mask, View.INVISIBLE);
            multiImageView.switchTo(MultiImageView.Mode.GRID);
            ImageLoader.Builder imageLoaderBuilder = new ImageLoader.Builder(multiImageView, mContext)
                    .setRoundRadius(mThumbRoundRadius)
                    .setSize(ProductShape.isHomeVision() ? DEF_IMAGELOADER_SIZE : IMAGELOADER_SIZE);
            ImageLoader imageLoader = imageLoaderBuilder.build();

            int size = Math.min(MAX_ALBUM_COVER_SIZE, onBindCoverNumber);
            List<Path> jobBulkPaths = new ArrayList<>(size);
            for (int location = 0; location < size; location++) {
                MediaItem item = items[location];
                if (item != null) {
                    jobBulkPaths.add(item.getPath());
                    String completePath = FrescoUtils.getThumbnailPath(item);
                    if (isNotExistFile(completePath)) {
                        multiImageView.setGridDrawable(R.drawable.ic_public_album_empty_mini, 0,
                                location);
                    } else {
                        imageLoader.loadMultiImage(completePath, item, location,
                                GalleryUtils.isHeifImage(item.getMimeType()));
                    }
                }
            }
            // Clears the unused cells so that a recycled holder doesn't show another album's
            // covers.
            for (int location = size; location < MAX_ALBUM_COVER_SIZE; location++) {
                multiImageView.setGridDrawable(null, 0, location);
            }
            // Queues download preparation with cancel flag 1, only for the paths of non-null
            // items.
            reloadImageJob(jobBulkPaths, 1);
        }
        setGridCoverImageViewAndInfoViewAlpha(multiImageView,
                holder.getView(R.id.albumset_info));
    }

    /**
     * Empty-album hook. It does nothing by default, so in that case the subclass decides what the
     * cover shows.
     */
    protected void setEmptyAlbumGridImage(ViewHolder holder, ImageView coverImage, boolean isEditMode) {}

    protected void setGridCoverImageViewAndInfoViewAlpha(ImageView coverImageView, View infoView) {}

    /**
     * Returns -1 for header and footer positions. For example, with 2 headers and 10 rows,
     * position 1 gives -1, position 2 gives 0 and position 12 gives -1.
     */
    public int getRealItemPosition(int position) {
        if (position < getHeadersCount()) {
            return DEFAULT_POSITION_VALUE;
        }
        if (position < getHeadersCount() + getRealItemCount()) {
            return position - getHeadersCount();
        }
        return DEFAULT_POSITION_VALUE;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        mOnItemLongClickListener = onItemLongClickListener;
    }

    public void setOnTouchListener(OnTouchListener onTouchListener) {
        mOnTouchListener = onTouchListener;
    }

    public void setOnDragListener(OnDragListener onDragListener) {
        mOnDragListener = onDragListener;
    }

    // if the real data position would not match the list position,
    // rewrite this function.
    protected int getListSizeByReal(int position) {
        return getHeadersCount() + position;
    }

    /**
     * Receives the data position. The result is used as the view type, so it must not be a key
     * held in mHeaderViews or mFootViews.
     */
    public abstract int getLayoutId(int position);

    /**
     * Drives getItemCount, footer detection and getRealItemPosition. A value of 0 empties the
     * whole list.
     */
    public abstract int getRealItemCount();

    /**
     * Binds the data at the given data position to the holder.
     *
     * @param holder UI
     * @param realPosition position in data
     */
    public abstract void onBindViewHolder(ViewHolder holder, int realPosition,
            HashMap<String, Object> params);

    /**
     * Despite the parameter name, it receives the adapter position from onBindViewHolder. The
     * default map is empty.
     */
    public HashMap<String, Object> convertPosToDataIndex(int realPosition) {
        return new HashMap<>(1);
    }

    public int getHeadersCount() {
        return mHeaderViews.size();
    }

    public int getFootersCount() {
        return mFootViews.size();
    }

    private boolean isHeaderViewPos(int position) {
        return position < getHeadersCount();
    }

    private boolean isFooterViewPos(int position) {
        return position >= getHeadersCount() + getRealItemCount();
    }

    /**
     * Keys stay contiguous from the base, so getItemViewType's keyAt lookup matches the header's
     * position.
     */
    public void addHeaderView(View view) {
        mHeaderViews.put(mHeaderViews.size() + BASE_ITEM_TYPE_HEADER, view);
        notifyDataSetChanged();
    }

    /**
     * Unlike addHeaderView, this adds the footer without notifying the adapter, so the new footer
     * shows after the next notify. The same holds for both clear methods below.
     */
    public void addFootView(View view) {
        mFootViews.put(mFootViews.size() + BASE_ITEM_TYPE_FOOTER, view);
    }

    public void removeHeaderView() {
        mHeaderViews.clear();
    }

    /**
     * Compares views by reference and renumbers the rest. For example, header keys 1000000,
     * 1000001 and 1000002 with the middle one removed become 1000000 and 1000001, which keeps
     * keyAt lookups in step with positions.
     */
    public void removeHeadView(View headView) {
        SparseArrayCompat<View> sparseArrayCompat = mHeaderViews.clone();
        mHeaderViews.clear();
        for (int i = 0; i < sparseArrayCompat.size(); i++) {
            View v = sparseArrayCompat.valueAt(i);
            if (v != headView) {
                mHeaderViews.put(mHeaderViews.size() + BASE_ITEM_TYPE_HEADER, v);
            }
        }
        notifyDataSetChanged();
    }

    public void removeFootView() {
        mFootViews.clear();
    }

    /**
     * Default span hook for grid layouts. It returns 0 unless overridden.
     */
    public int getItemSpanSize(int position) {
        return 0;
    }

    /**
     * set data loader active window, include ui and data.
     *
     * @param realPosition position in data
     */
    protected void setActiveWindow(int realPosition) {
        int lastVisibleItem = INVALID_POS;
        int firstVisibleItem = INVALID_POS;
        if (mAlbumSetList != null) {
            RecyclerView.LayoutManager layoutManager = mAlbumSetList.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();
                firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition();
            }
            // Grid path example: with visible rows 20 to 35 and bound row 36, the window becomes
            // start 20-9=11 and end max(35,37)+9=46, then the end is capped at the loader size.
            // The start never goes below 0.
            if (firstVisibleItem != INVALID_POS && lastVisibleItem != INVALID_POS) {
                firstVisibleItem = Math.max(0, firstVisibleItem - (getActiveWindowSlide() / HALF_DIVIDED));
                lastVisibleItem = Math.max(lastVisibleItem, realPosition + 1)
                        + (getActiveWindowSlide() / HALF_DIVIDED);
                setActiveWindow(firstVisibleItem,
                        Math.min(lastVisibleItem, (mAlbumSetDataLoader != null) ? mAlbumSetDataLoader.size() : 0));
                return;
            }
        }
        // Fallback path, used with no list, a layout that is not a grid, or nothing visible: 18
        // rows on each side of the bound row. For example, row 5 with 100 items gives 0 to 23.
        // Negative positions change nothing.
        if (realPosition >= 0) {
            firstVisibleItem = Math.max(0, realPosition - getActiveWindowSlide());
            lastVisibleItem = Math.min(realPosition + getActiveWindowSlide(),
                    mAlbumSetDataLoader.size());
            setActiveWindow(firstVisibleItem, lastVisibleItem);
        }
    }

    public void setActiveWindow(int start, int end) {
        GalleryLog.debug(TAG, "start is:" + start + " end is :" + end);
        // Compares the raw start with the stored start, which may hold the 0 substituted for -1.
        if (start == mActiveStart  && end == mActiveEnd) {
            return;
        }
        mActiveStart = (start == -1) ? 0 : start;
        mActiveEnd = end;

        int count = (mAlbumSetDataLoader == null) ? 0 : mAlbumSetDataLoader.size();
        int cacheSize = mCacheSize;
        if (count <= cacheSize) {
            cacheSize = count;
        }

        // Centers the cache on the middle of the active range, then clamps it so it stays inside
        // the data. For example, 200 items, cache 64 and range 40 to 70 give a start of 55-32=23
        // and an end of 87. With 50 items the cache shrinks to 50, and the window is 0 to 50.
        int contentStart = Utils.clamp((start + mActiveEnd) / 2 - cacheSize / 2, 0,
                Math.max(0, count - cacheSize));
        int contentEnd = Math.min(contentStart + cacheSize, count);
        if (mAlbumSetDataLoader != null) {
            // The UI range is pushed on every change of the active range. The content window is
            // pushed only when it moved.
            mAlbumSetDataLoader.setUIRange(mActiveStart, mActiveEnd);
        }
        setContentWindow(contentStart, contentEnd);
    }

    /**
     * Skips the loader call when the window is unchanged.
     */
    private void setContentWindow(int contentStart, int contentEnd) {
        if (contentStart == mContentStart && contentEnd == mContentEnd) {
            return;
        }
        if (mAlbumSetDataLoader != null) {
            mAlbumSetDataLoader.setActiveWindow(contentStart, contentEnd);
        }
        mContentStart = contentStart;
        mContentEnd = contentEnd;
    }

    /**
     * The two views always get opposite visibility. Passing true shows the placeholder (thumbView)
     * and hides the image.
     */
    protected void setImageVisibility(ImageView imageView, ImageView thumbView, boolean isVisibility) {
        if (thumbView != null) {
            thumbView.setVisibility(isVisibility ? View.VISIBLE : View.INVISIBLE);
        }
        if (imageView != null) {
            imageView.setVisibility(isVisibility ? View.INVISIBLE : View.VISIBLE);
        } else {
            GalleryLog.error(TAG, " setImageVisibility failed for null icon or thumb");
        }
    }

    protected void setViewAlpha(View view, float alpha) {

        if (view != null) {
            view.setAlpha(alpha);
        } else {
            GalleryLog.error(TAG, "setViewAlpha failed for null view");
        }
    }

    public boolean hasBeenSetEmptyAlbum(View imageView) {
        if (EMPTY_TAG.equalsIgnoreCase(getViewTag(imageView))) {
            return true;
        }
        return false;
    }

    /**
     * Uses the thumbnail size and thumb type 1, so the reload goes only through mJobBulk.
     */
    protected boolean setImageResourceByFresco(SimpleDraweeView draweeView, ImageView emptyImage,
            MediaItem mediaItem, Context context) {
        ImageResourceParams imageResourceParams = new ImageResourceParams(getThumbnailSize(), 1);

        return setImageResourceByFresco(draweeView, emptyImage, mediaItem, context, imageResourceParams);
    }

    /**
     * Returns true only when it starts a new load. Bad input clears the drawee and returns false.
     * The reload job is queued before the file and tag checks, so download preparation runs even
     * when nothing is loaded.
     */
    protected boolean setImageResourceByFresco(SimpleDraweeView draweeView, ImageView emptyImage,
            MediaItem mediaItem, Context context, ImageResourceParams imageResourceParams) {
        if ((context == null) || (draweeView == null) || (mediaItem == null)
                || (imageResourceParams == null)) {
            if (draweeView != null) {
                draweeView.setImageURI((Uri) null);
            }
            return false;
        }
        reloadImageJob(mediaItem.getPath(), 1, imageResourceParams.thumbType);
        String curTag = getTagByMediaItem(mediaItem);
        String completePath = FrescoUtils.getThumbnailPath(mediaItem);
        // With no local thumbnail, the placeholder is shown and tagged so that a later bind
        // doesn't mistake this view for a loaded one.
        if (isNotExistFile(completePath)) {
            setImageVisibility(draweeView, emptyImage, true);
            setImageResource(emptyImage, getNotExistFileDrawableId());
            setViewTag(draweeView, completePath + EMPTY_TAG);
            return false;
        }
        String orgTag = getViewTag(draweeView);
        // Skips the reload when the view already shows this item, unless its tag marks the empty
        // placeholder.
        if (TextUtils.equals(orgTag, curTag) && !EMPTY_TAG.equalsIgnoreCase(orgTag)) {
            return false;
        }
        setViewTag(draweeView, curTag);

        setFailureImage(mediaItem, draweeView);
        ImageLoader.Builder builder = new ImageLoader.Builder(draweeView, mediaItem, completePath)
                .setSize(imageResourceParams.size)
                .setSmall(true);
        if (isNeedSetRoundRadius()) {
            builder.setRoundRadius(getThumbRoundRadius());
        }
        if (getIsShouldCheckAuth(mediaItem)) {
            // Adds a rotate-and-blur processor for items under an authorization check. The negated
            // flag means a device that isn't authorized gets the processed image.
            builder.setProcessor(new RotateAndBlurProcessor(mContext, mediaItem, !getIsDeviceAuthorized()));
        }
        builder.build().loadImage();
        return true;
    }

    /**
     * The failure image depends on whether the item is a video, and it is stretched to fill the
     * view.
     */
    private void setFailureImage(MediaItem mediaItem, SimpleDraweeView simpleDraweeView) {
        if (simpleDraweeView == null) {
            GalleryLog.debug(TAG, "setFailureImage : simpleDraweeView is null");
            return;
        }
        simpleDraweeView.getHierarchy().setFailureImage(
                mContext.getDrawable(getFailureImageDrawableId(mediaItem instanceof IVideo)),
                ScalingUtils.ScaleType.FIT_XY);
    }

    /**
     * Adds the authorization flag to the tag when an item needs the check, so a change in
     * authorization changes the tag and forces a reload.
     */
    String getTagByMediaItem(MediaItem mediaItem) {
        if (mediaItem == null) {
            return "";
        }
        String tag =  ListAlbumUtil.getNewTag(mediaItem, FrescoUtils.getThumbnailPath(mediaItem));
        if (getIsShouldCheckAuth(mediaItem)) {
            tag = tag + getIsDeviceAuthorized();
        }
        return tag;
    }

    protected boolean isNeedSetRoundRadius() {
        return true;
    }

    protected int getFailureImageDrawableId(boolean isVideo) {
        return AlbumListUtils.getFailureResourceId(isVideo);
    }

    /**
     * Loads a cover from a URI, always rounded and at the thumbnail size. It sets no tag.
     */
    protected void setImageResource(SimpleDraweeView draweeView, Uri uri) {
        new ImageLoader.Builder(draweeView, uri)
                .setSize(getThumbnailSize())
                .setRoundRadius(mThumbRoundRadius)
                .setSmall(true)
                .build().loadCoverImage();
    }

    /**
     * Marking the view with EMPTY_TAG lets hasBeenSetEmptyAlbum and the tag check in
     * setImageResourceByFresco recognize the placeholder.
     */
    protected void setImageResource(ImageView image, int resourceId) {
        if (image == null) {
            GalleryLog.error(TAG, " setImageResourec failed for null imageView");
            return;
        }
        image.setImageResource(resourceId);
        setViewTag(image, EMPTY_TAG);
    }

    protected void setRecycleImageResource(ImageView image, int resourceId) {
        if (image == null) {
            GalleryLog.error(TAG, " setRecycleImageResource failed for null imageView");
            return;
        }
        image.setImageResource(resourceId);
        setViewTag(image, RECYCLE_TAG);
    }

    protected void setOtherImageResource(ImageView image, int resourceId) {
        if (image == null) {
            GalleryLog.error(TAG, " setOtherImageResource failed for null imageView");
            return;
        }
        image.setImageResource(resourceId);
        setViewTag(image, OTHER_TAG);
    }

    protected void setViewTag(View imageView, String tag) {
        if (imageView == null) {
            GalleryLog.error(TAG, " setViewTag failed for null view");
            return;
        }
        imageView.setTag(R.id.id_tag_key, tag);
    }

    /**
     * Returns "" for a null view or a tag that is not a string, so callers can compare it without
     * a null check.
     */
    protected String getViewTag(View imageView) {
        if (imageView == null) {
            return "";
        }
        Object object = imageView.getTag(R.id.id_tag_key);
        if (object instanceof String) {
            return (String) object;
        } else {
            return "";
        }
    }

    /**
     * Checks the loader for null before asking for the count, and treats missing covers, a null
     * loader or a zero count as empty.
     */
    protected boolean isEmptyAlbumSet(int index, MediaItem[] coverItems) {
        return ((coverItems == null || coverItems.length == 0) || mAlbumSetDataLoader == null
                || mAlbumSetDataLoader.getTotalCount(index) == 0);
    }

    /**
     * An empty path or one starting with "cloud-" counts as having no local thumbnail file.
     */
    protected boolean isNotExistFile(String completePath) {
        return TextUtils.isEmpty(completePath) || completePath.startsWith("cloud-");
    }

    /**
     * Reloads with type 1, so only the regular bulk is used.
     */
    protected void reloadImageJob(Path path, int cancelJob) {
        reloadImageJob(path, cancelJob, 1);
    }

    protected void reloadImageJob(Path path, int cancelJob, int type) {
        List<Path> bulkPaths = new ArrayList<>(1);
        bulkPaths.add(path);
        reloadImageJob(bulkPaths, cancelJob, type);
    }

    protected void reloadImageJob(List<Path> bulkPaths, int cancelJob) {
        reloadImageJob(bulkPaths, cancelJob, 1);
    }

    // type 2 additionally reloads through the LCD job bulk
    protected void reloadImageJob(List<Path> bulkPaths, int cancelJob, int type) {
        // Submits nothing unless the application context is a GalleryApp.
        Context context = mContext.getApplicationContext();
        if (context instanceof GalleryApp) {
            ThreadPool threadPool = ((GalleryApp) context).getThreadPool();

            if (type == 2) {
                // Type 2 queues two jobs with the same paths, one on each bulk. Any other type
                // queues only the regular one.
                threadPool.submit(new DownloadThumbPrepareJob(bulkPaths, cancelJob, mLcdJobBulk));
            }

            threadPool.submit(new DownloadThumbPrepareJob(bulkPaths, cancelJob, mJobBulk));
        }
    }

    protected int getThumbnailSize() {
        return mThumbnailSize;
    }

    protected int getThumbRoundRadius() {
        return mThumbRoundRadius;
    }

    protected int getNotExistFileDrawableId() {
        return R.drawable.ic_public_album_empty;
    }

    /**
     * Subclasses may widen or narrow the window. The grid path of setActiveWindow uses half of
     * this value on each side.
     */
    protected int getActiveWindowSlide() {
        return ACTIVE_WINDOW_SLIDE;
    }

    /**
     * Hook that is false by default. It matters only when getIsShouldCheckAuth returns true.
     */
    public boolean getIsDeviceAuthorized() {
        return false;
    }

    /**
     * False by default, which means no blur processor and no authorization suffix in tags.
     */
    public boolean getIsShouldCheckAuth(MediaItem mediaItem) {
        return false;
    }

    /**
     * Keeps the given path list without copying it. On a null or cancelled context the job does
     * nothing, and it always returns an empty Optional.
     */
    private static class DownloadThumbPrepareJob extends BaseJob<Optional<Void>> {
        private List<Path> mPaths;
        private int mCancelPreJobFlag;
        private JobBulk mJobBulk;

        DownloadThumbPrepareJob(List<Path> paths, int cancelPreJobFlag, JobBulk jobBulk) {
            mPaths = paths;
            mCancelPreJobFlag = cancelPreJobFlag;
            mJobBulk = jobBulk;
        }

        @Override
        public Optional<Void> run(ThreadPool.JobContext jc) {
            if (jc != null && !jc.isCancelled()) {
                // The cancel flag goes to the bulk as a job parameter with these paths.
                mJobBulk.reloadImagePathJob(mPaths, new JobBulk.JobParameter(mCancelPreJobFlag));
            }
            return Optional.empty();
        }

        @Override
        public boolean needHighPriority() {
            return true;
        }

        @Override
        public String workContent() {
            return "DownloadThumbPrepareJob";
        }
    }

    /**
     * The position is the holder's layout position, counting header rows, or -1 for drags over the
     * list itself.
     */
    public interface OnDragListener {
        boolean onDrag(View view, DragEvent dragEvent, int position);
    }

    /**
     * Although the parameter is named realPosition, it receives holder.getLayoutPosition(), which
     * counts header rows.
     */
    public interface OnItemClickListener {
        void onItemClick(ViewHolder holder, int realPosition);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(ViewHolder holder, int realPosition);
    }

    public interface OnTouchListener {
        boolean onTouch(View view, MotionEvent motionEvent, int position);
    }

    /**
     * Carries the load size for ImageLoader and the thumb type used as the reload type, where 2
     * also runs the job through the LCD bulk.
     */
    public static class ImageResourceParams {
        int size;
        int thumbType;
        ImageResourceParams(int size, int thumbType) {
            this.size = size;
            this.thumbType = thumbType;
        }
    }
}
