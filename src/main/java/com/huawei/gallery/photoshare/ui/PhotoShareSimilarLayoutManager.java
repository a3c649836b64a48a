/*
 * Grid layout manager for the similar-album adapter. It works out scrollbar range and offset from
 * a row pitch, which is the first child's height plus twice the 8dp margin, and the adapter's
 * total count. While computing the offset it also passes the first visible position to the
 * adapter's setActiveWindow, so scrolling drives the loader's windows. An
 * IndexOutOfBoundsException from scrolling is caught and treated as no scroll.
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
public class PhotoShareSimilarLayoutManager extends GridLayoutManager
        implements GridLayoutProvider, RecyclerViewItemFinder {
    private static final String TAG = LogTags.getListAlbumSet("PhotoShareTagLayoutManager");

    private PhotoShareSimilarAlbumDataAdapter mDataAdapter;
    /**
     * Row pitch: first child height plus the slot gap. It is refreshed by measureItemHeight each
     * time the range or offset is computed.
     */
    private int mItemHeight;
    private Context mContext;

    public PhotoShareSimilarLayoutManager(Context context,
                                          int spanCount, PhotoShareSimilarAlbumDataAdapter dataAdapter) {
        super(context, spanCount);
        mContext = context;
        mDataAdapter = dataAdapter;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // If the superclass throws IndexOutOfBoundsException, the error is logged and 0 is
        // returned, meaning no distance was scrolled.
        try {
            return super.scrollVerticallyBy(dy, recycler, state);
        } catch (IndexOutOfBoundsException e) {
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
        return context.getResources().getDimensionPixelOffset(R.dimen.listalbum_item_margin_8dp) * 2;
    }

    @Override
    public int getItemHeight() {
        // Returns the bare height of the first child without the gap, unlike mItemHeight. It is 0
        // when no child is laid out.
        View child = getChildAt(0);
        if (child != null) {
            return child.getHeight();
        }
        return 0;
    }

    private boolean measureItemHeight() {
        View child = getChildAt(0);
        // Returns false when nothing is laid out yet, which makes both scroll computations return
        // 0.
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
        // Rows are rounded up; for example, 25 albums in 4 columns give ceil(6.25) = 7 rows. The
        // range is 7 × mItemHeight minus one 8dp margin.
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
        // Side effect: every scrollbar offset query updates the adapter's loading windows for the
        // current first visible position.
        mDataAdapter.setActiveWindow(firstPosition);
        View child = findViewByPosition(firstPosition);
        if (child == null) {
            return 0;
        }
        // The offset is how far the first visible child's decorated top sits above the top edge,
        // plus the full rows before it. For example, position 9 in 4 columns is row 2, so 2 ×
        // mItemHeight is added.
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
