/*
 * Base RecyclerView adapter that links a grid of album items to a GridAlbumSetDataLoader.
 * Subclasses supply the item count and a layout id per position, and that id also serves as the
 * view type. Each bind works out an active window around the visible grid positions. It passes
 * that window, and a larger cache window of the configured page size, to the loader. The loader
 * reports back through content and size callbacks, which become single-item or full refreshes,
 * while clicks and drags on item views go to one optional listener.
 */
package com.huawei.gallery.photoshare.ui;

import android.content.Context;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.ablumlist.adapter.ViewHolder;
import com.huawei.gallery.ablumlist.dataloader.GridAlbumSetDataLoader;
import com.huawei.gallery.ablumlist.util.ListAlbumUtil;

import java.util.Locale;

public abstract class GridRecyclerViewAdapter extends RecyclerView.Adapter<ViewHolder> implements
        GridAlbumSetDataLoader.DataListener {
    private static final String TAG = LogTags.getListAlbumSet(GridRecyclerViewAdapter.class
            .getSimpleName());
    /**
     * -1 marks an unset position, the same value GridLayoutManager returns when no item is
     * visible.
     */
    private static final int DEFAULT_POSITION_VALUE = -1;
    /**
     * Margin size: half is added on each side of the visible range, and the full amount on each
     * side of a bound position when nothing is visible.
     */
    private static final int ACTIVE_WINDOW_SLIDE = 18;
    private static final int HALF_DIVIDED = 2;
    private int mActiveStart = DEFAULT_POSITION_VALUE;
    private int mActiveEnd = DEFAULT_POSITION_VALUE;
    private RecyclerView mAlbumSetList;
    protected Context mContext;
    protected GridAlbumSetDataLoader mAlbumSetDataLoader;
    OnItemClickListener mOnItemClickListener;
    /**
     * Number of items the loader keeps loaded; comes from the constructor's page size and is
     * capped by the loader's size.
     */
    private int mCacheSize;
    /**
     * Last cache window sent to the loader, kept so repeat calls can be skipped.
     */
    private int mContentStart;
    private int mContentEnd;

    public GridRecyclerViewAdapter(final GridAlbumSetDataLoader dataLoader, int defaultPageSize, Context ctx) {
        mAlbumSetDataLoader = dataLoader;
        // Registers this adapter as the loader's listener, so onContentChanged and onSizeChanged
        // arrive here.
        dataLoader.setModelListener(this);
        mContext = ctx;
        mCacheSize = defaultPageSize;
    }

    /**
     * Needed for the visible-range lookup in setActiveWindow; until it is set, windows are centred
     * on the bound position only.
     */
    public void setAlbumSetList(RecyclerView albumSetListView) {
        mAlbumSetList = albumSetListView;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = ViewHolder.createViewHolder(parent, viewType);
        // Listeners are attached once per created holder and read the layout position when fired,
        // so recycled holders report their current position.
        onBindViewHolderClick(holder, holder.itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Binding here only moves the load window; filling the holder's views is left to
        // subclasses that override this.
        setActiveWindow(position);
    }

    @Override
    public int getItemViewType(int position) {
        // The layout id doubles as the view type that onCreateViewHolder hands to
        // ViewHolder.createViewHolder.
        return getLayoutId(position);
    }

    @Override
    public int getItemCount() {
        return getRealItemCount();
    }

    @Override
    public void onContentChanged(int index) {
        index = getListSizeByReal(index);
        // Only indexes that ListAlbumUtil accepts for the list are refreshed; others are logged
        // and dropped.
        if (ListAlbumUtil.isDataRange(mAlbumSetList, index)) {
            notifyItemChanged(index);
        } else {
            GalleryLog.warning(TAG, String.format(Locale.ROOT,
                    "invalid update: %s is out of visible scope", index));
        }
    }

    @Override
    public void onSizeChanged(int size) {
        GalleryLog.debug(TAG, "onSizeChanged size = " + size);
        // A size change can shift every position, so the whole data set is rebound.
        notifyDataSetChanged();
    }

    public abstract int getLayoutId(int position);

    public abstract int getRealItemCount();

    /**
     * Maps a loader index to an adapter position; here the two are the same.
     */
    private int getListSizeByReal(int index) {
        return index;
    }

    public int getRealItemPosition(int position) {
        return position;
    }

    public int getItemSpanSize(int position) {
        return 0;
    }

    private void onBindViewHolderClick(final ViewHolder holder, final View view) {
        // A click listener already on the view is kept, but the drag listener is replaced every
        // time.
        if (!view.hasOnClickListeners()) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(holder, holder.getLayoutPosition());
                    }
                }
            });
        }
        view.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                if (mOnItemClickListener != null) {
                    return mOnItemClickListener.onDrag(v, event, holder.getLayoutPosition());
                }
                return false;
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(ViewHolder view, int position);

        boolean onDrag(View view, DragEvent event, int position);
    }

    // Active range spans the visible items plus a margin; without visible items it is centred on the bound position.
    protected void setActiveWindow(int position) {
        int endIndex = DEFAULT_POSITION_VALUE;
        int startIndex = DEFAULT_POSITION_VALUE;
        if (mAlbumSetList != null) {
            RecyclerView.LayoutManager layoutManager = mAlbumSetList.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                GridLayoutManager manager = (GridLayoutManager) layoutManager;
                endIndex = manager.findLastVisibleItemPosition();
                startIndex = manager.findFirstVisibleItemPosition();
            }
            if (startIndex != DEFAULT_POSITION_VALUE && endIndex != DEFAULT_POSITION_VALUE) {
                // Example: visible 20..35, binding 40 gives end = max(35, 41) + 9 = 50 and start =
                // 20 - 9 = 11, then clamped to 0 and the loader size.
                int end = Math.max(endIndex, position + 1) + ACTIVE_WINDOW_SLIDE / HALF_DIVIDED;
                int start = startIndex - ACTIVE_WINDOW_SLIDE / HALF_DIVIDED;
                setActiveWindow(Math.max(0, start), Math.min(end, mAlbumSetDataLoader.size()));
                return;
            }
        }
        if (position >= 0) {
            // Example: binding 5 with nothing visible gives 0..23 before capping to the loader
            // size.
            int activeStart = Math.max(0, position - ACTIVE_WINDOW_SLIDE);
            int activeEnd = position + ACTIVE_WINDOW_SLIDE;
            activeEnd = Math.min(activeEnd, mAlbumSetDataLoader.size());
            setActiveWindow(activeStart, activeEnd);
        }
    }

    public void setActiveWindow(int start, int end) {
        // Repeated binds that give the same range return here without touching the loader.
        if (start == mActiveStart && end == mActiveEnd) {
            return;
        }
        // An unset start is stored as 0.
        mActiveStart = start == DEFAULT_POSITION_VALUE ? 0 : start;
        mActiveEnd = end;
        int size = mAlbumSetDataLoader.size();
        int cacheSize = Math.min(mCacheSize, size);
        // Centres a cacheSize-wide window on the active midpoint and clamps it inside the data.
        // Example: size 200, page 60, active 100..130 gives midpoint 115, 115 - 30 = 85, clamped
        // to 0..140, so the window is 85..145.
        int cacheStart = Utils.clamp((start + end) / HALF_DIVIDED - cacheSize
                / HALF_DIVIDED, 0, Math.max(0, size - cacheSize));
        int cacheEnd = Math.min(cacheStart + cacheSize, size);
        // The UI range is sent on every change and before the cache window, which is only sent
        // when it moves.
        mAlbumSetDataLoader.setUIRange(mActiveStart, mActiveEnd);
        setContentWindow(cacheStart, cacheEnd);
    }

    private void setContentWindow(int contentStart, int contentEnd) {
        if (contentStart == mContentStart && contentEnd == mContentEnd) {
            return;
        }
        mAlbumSetDataLoader.setActiveWindow(contentStart, contentEnd);
        mContentStart = contentStart;
        mContentEnd = contentEnd;
    }
}
