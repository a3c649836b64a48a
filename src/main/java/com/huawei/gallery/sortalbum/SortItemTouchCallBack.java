/*
 * Drives drag reordering of album rows in an HwRecyclerView through the touch helper callback,
 * passing moves and drag start and end on to an OnItemTouchListener. Only drag-type rows can be
 * picked up, and swiping is never enabled. Each accepted move is first announced through the
 * optional accessibility callback, then forwarded as adapter positions. Starting a drag turns off
 * the recycler's over-scroll, and leaving the drag state turns it back on and asks the listener to
 * sort the albums.
 */
package com.huawei.gallery.sortalbum;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.uikit.hwrecyclerview.widget.HwItemTouchHelperEx;
import com.huawei.uikit.hwrecyclerview.widget.HwRecyclerView;

public class SortItemTouchCallBack extends HwItemTouchHelperEx.Callback {

    private static final String TAG = LogTags.getAppTag("SortItemTouchCallBack");

    /**
     * Receives moves and drag lifecycle events; onMove and onSelectedChanged call it without a
     * null check, so it must be non-null.
     */
    private OnItemTouchListener onItemTouchListener;

    /**
     * May be null, in which case move announcements are skipped.
     */
    private AccessibilitySortCallBack mAccessibilitySortCallBack;

    private HwRecyclerView mHwRecyclerView;

    public SortItemTouchCallBack(OnItemTouchListener onItemTouchListener,
            AccessibilitySortCallBack accessibilityCallBack, HwRecyclerView hwRecyclerView) {
        this.onItemTouchListener = onItemTouchListener;
        mAccessibilitySortCallBack = accessibilityCallBack;
        mHwRecyclerView = hwRecyclerView;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        GalleryLog.info(TAG, "getMovementFlags");
        if (viewHolder == null) {
            GalleryLog.info(TAG, "viewHolder is null.");
            return makeMovementFlags(0, 0);
        }
        // Drag only for the item normal form.
        if (viewHolder.getItemViewType() != SortAlbumUtils.DRAG_VIEW_TYPE) {
            GalleryLog.info(TAG, "ItemViewType = " + viewHolder.getItemViewType());
            return makeMovementFlags(0, 0);
        }
        // Grid layouts drag in all directions, other layouts only vertically.
        int dragFlags = 0;
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager
                || recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            dragFlags =
                    ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT
                            | ItemTouchHelper.RIGHT;
        } else {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        }
        // Swipe flags are 0, so the helper never starts a swipe on these rows.
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source,
            RecyclerView.ViewHolder target) {
        if (source == null || target == null) {
            GalleryLog.debug(TAG, "onMove : source = " + source + ", target = " + target);
            return false;
        }
        final int targetViewType = target.getItemViewType();
        // Title rows and any other type refuse the drop; returning false tells the helper that no
        // move happened.
        if (targetViewType != SortAlbumUtils.DRAG_VIEW_TYPE
                && targetViewType != SortAlbumUtils.CATEGORY_VIEW_TYPE
                && targetViewType != SortAlbumUtils.AUTO_SORT_VIEW_TYPE) {
            GalleryLog.info(TAG, "onMove : targetViewType = " + targetViewType);
            return false;
        }
        GalleryLog.info(TAG, "onMove");

        final int fromPosition = source.getAdapterPosition();
        final int toPosition = target.getAdapterPosition();
        if (mAccessibilitySortCallBack != null) {
            mAccessibilitySortCallBack.announceForSortAlbum(source, target);
        }
        onItemTouchListener.onMove(fromPosition, toPosition);
        // Returning true lets the helper treat the source as now sitting at the target position.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
        // Do not support this feature of swiping away the item.
        GalleryLog.info(TAG, "onSwiped");
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        GalleryLog.info(TAG, "onSelectedChanged");
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
            int position = viewHolder.getAdapterPosition();
            GalleryLog.info(TAG, "now in drag mode. position is " + position);
            // getAdapterPosition returns -1 (NO_POSITION) when the holder has no settled adapter
            // position; the drag start is then not reported and over-scroll stays on.
            if (position >= 0) {
                onItemTouchListener.startDragging(position);
                mHwRecyclerView.enableOverScroll(false);
            }
        }
        // Any state other than drag, including idle when a drag is released, re-enables
        // over-scroll and triggers the sort; this also runs when the state changes without a drag
        // before it.
        if (actionState != ItemTouchHelper.ACTION_STATE_DRAG) {
            GalleryLog.info(TAG, "now start Sort Albums After Drag End.");
            mHwRecyclerView.enableOverScroll(true);
            onItemTouchListener.startSortAlbumsAfterDragEnd();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        GalleryLog.info(TAG, "clearView");
        super.clearView(recyclerView, viewHolder);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // With long-press drag turned off, a long press does not begin a drag through this
        // callback.
        return false;
    }

    public interface OnItemTouchListener {

        void onMove(int fromPosition, int toPosition);

        void startSortAlbumsAfterDragEnd();

        void startDragging(int position);

        void onSwiped(int position);
    }
}
