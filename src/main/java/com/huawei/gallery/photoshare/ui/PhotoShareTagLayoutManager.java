/*
 * Grid layout manager for the tag-album adapter. It works out scrollbar range and offset from a
 * row pitch, which is the first child's height plus twice the 8dp margin, and from the adapter's
 * total count. While computing the offset it passes the first visible position to the adapter's
 * setActiveWindow. IndexOutOfBoundsException from both layout and scrolling is caught and logged,
 * so a bad pass lays out nothing more or scrolls by 0 instead of crashing.
 */
package com.huawei.gallery.photoshare.ui;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.view.ui.recyclerview.GridLayoutProvider;
import com.huawei.gallery.view.ui.recyclerview.RecyclerViewItemFinder;
import com.huawei.photos.R;

/**
 * layout manager
 */
public class PhotoShareTagLayoutManager extends GridLayoutManager implements
        GridLayoutProvider, RecyclerViewItemFinder {
    private static final String TAG = LogTags.getListAlbumSet("PhotoShareTagLayoutManager");

    private PhotoShareTagAlbumDataAdapter mDataAdapter;
    /**
     * Row pitch in pixels, rewritten by measureItemHeight before every range or offset
     * computation. It stays 0 until a child has been laid out.
     */
    private int mItemHeight;
    private Context mContext;

    public PhotoShareTagLayoutManager(Context context, int spanCount, PhotoShareTagAlbumDataAdapter dataAdapter) {
        super(context, spanCount);
        mContext = context;
        mDataAdapter = dataAdapter;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // avoid the IndexOutOfBoundsException from RecyclerView
            GalleryLog.error(TAG, "capture error from onLayoutChildren.");
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            return super.scrollVerticallyBy(dy, recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // avoid the IndexOutOfBoundsException from RecyclerView
            GalleryLog.error(TAG, "capture error from scrollVerticallyBy.");
            return 0;
        }
    }

    @Override
    public int getSlotCount() {
        return getSpanCount();
    }

    @Override
    public int getSlotGap(Context context) {
        if (context == null) {
            return 0;
        }
        // The gap is twice the 8dp margin dimension in pixels, and 0 when no context is given.
        return context.getResources().getDimensionPixelOffset(R.dimen.listalbum_item_margin_8dp) * 2;
    }

    @Override
    public int getItemHeight() {
        // Height of the first attached child without the gap; 0 before any child exists.
        View child = getChildAt(0);
        if (child != null) {
            return child.getHeight();
        }
        return 0;
    }

    /**
     * Recomputes mItemHeight from the first attached child. Returns false when no child is
     * attached, so both scroll computations return 0.
     */
    private boolean measureItemHeight() {
        View child = getChildAt(0);
        if (child == null) {
            return false;
        }
        int bottomHeight = getSlotGap(mContext);
        mItemHeight = child.getHeight() + bottomHeight;
        return true;
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        if (mContext == null || mDataAdapter == null || !measureItemHeight()) {
            return 0;
        }
        int totalCount = mDataAdapter.getTotalCount();
        if (totalCount == 0) {
            return 0;
        }
        int columnsCount = getSpanCount();
        // Rows are rounded up, so a partly filled last row counts in full. For example, 10 albums
        // in 3 columns give 4 rows, and the range is 4 × mItemHeight minus one 8dp margin.
        int rowsCount = (int) Math.ceil(1.0d * totalCount / columnsCount);
        return mItemHeight * rowsCount
                - (mContext.getResources().getDimensionPixelOffset(R.dimen.listalbum_item_margin_8dp));
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        if (mContext == null || mDataAdapter == null || !measureItemHeight()) {
            return 0;
        }
        int firstPosition = findFirstVisibleItemPosition();
        // Every offset query also updates the adapter's active window from the first visible
        // position, so the scrollbar computation is also what drives loading.
        mDataAdapter.setActiveWindow(firstPosition);
        // A null view for the first visible position, such as -1 when nothing is laid out, gives
        // an offset of 0.
        View child = findViewByPosition(firstPosition);
        if (child == null) {
            return 0;
        }
        // Starts from how far the first visible child's top is scrolled above the edge, then adds
        // the full rows before it. For example, position 7 in 3 columns is row 2; with its top at
        // -40 the offset is 40 + 2 × mItemHeight.
        int offset = -getDecoratedTop(child);
        if (firstPosition == 0) {
            return offset;
        }
        int columnsCount = getSpanCount();
        int rowCount = firstPosition / columnsCount;
        offset += rowCount * mItemHeight;
        return offset;
    }
}
