/*
 * Maps between stored integer sort types and the sort dialog's (list row, arrow direction)
 * selection, and reads and writes each album's sort type in a shared-preferences file keyed by
 * album path. The SortType enum is the one table for that mapping: each list row 0 to 3 has a
 * descending entry with DOWN_ARROW and an ascending entry with UP_ARROW. getCurrentSortType turns
 * a dialog click into a sort type, and updateSortState refreshes a RecyclerView after a sort
 * change.
 */
package com.huawei.gallery.app.photosort.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.google.gson.JsonObject;
import com.huawei.gallery.app.photosort.view.SortInfoView;

public class PhotoSortUtils {
    public static final String SORT_TYPE_PRE_FILE_NAME = "photoSortType_pre";

    public static final int SHOOT_TIME_SORT_NEW_TO_OLD = 0;
    public static final int SHOOT_TIME_SORT_OLD_TO_NEW = 1;
    public static final int UPDATE_TIME_SORT_NEW_TO_OLD = 2;
    public static final int UPDATE_TIME_SORT_OLD_TO_NEW = 3;
    public static final int NAME_SORT_Z_TO_A = 4;
    public static final int NAME_SORT_A_TO_Z = 5;
    public static final int SIZE_SORT_LARGE_TO_SMALL = 6;
    public static final int SIZE_SORT_SMALL_TO_LARGE = 7;

    public static final int UP_ARROW = 1;
    public static final int DOWN_ARROW = 0;

    private static final String TAG = LogTags.getAppTag(PhotoSortUtils.class.getSimpleName());

    private static final int DIALOG_LISTVIEW_INDEX_ZERO = 0;
    private static final int DIALOG_LISTVIEW_INDEX_ONE = 1;
    private static final int DIALOG_LISTVIEW_INDEX_TWO = 2;
    private static final int DIALOG_LISTVIEW_INDEX_THREE = 3;

    private PhotoSortUtils() {
    }

    /**
     * Returns defaultSortType without reading preferences when context is null or the path is
     * empty.
     */
    public static int getAlbumSortType(Context context, String albumPath, int defaultSortType) {
        if (context == null || TextUtils.isEmpty(albumPath)) {
            GalleryLog.error(TAG, "getAlbumSortType: context is null; albumPath = " + albumPath);
            return defaultSortType;
        }
        return SharePreferenceUtils.getInt(context, SORT_TYPE_PRE_FILE_NAME, albumPath, defaultSortType);
    }

    /**
     * With a null context or an empty path, nothing is stored and the call only logs.
     */
    public static void setAlbumSortType(Context context, String albumPath, int sortType) {
        if (context == null || TextUtils.isEmpty(albumPath)) {
            GalleryLog.error(TAG, "setAlbumSortType: context is null; albumPath = " + albumPath);
            return;
        }
        SharePreferenceUtils.putInt(context, SORT_TYPE_PRE_FILE_NAME, albumPath, sortType);
    }

    // Selecting the already selected down-arrow item switches it to the up arrow.
    public static int getCurrentSortType(Pair<Integer, Integer> lastSelectedInfo, int selectedIndex) {
        // A repeat click on the same row flips the arrow. A last selection of (2, DOWN_ARROW) with
        // index 2 gives arrow 1, which is NAME_SORT_A_TO_Z, and a last selection of (2, UP_ARROW)
        // with index 2 gives arrow 0, which is NAME_SORT_Z_TO_A. Any other row starts at
        // DOWN_ARROW, so index 1 gives UPDATE_TIME_SORT_NEW_TO_OLD.
        boolean isSortDesc = lastSelectedInfo.first == selectedIndex && lastSelectedInfo.second == DOWN_ARROW;
        return PhotoSortUtils.SortType.getSortType(selectedIndex, isSortDesc ? 1 : 0);
    }

    /**
     * Sends event 604 with the sort type as a JSON payload, such as {"SortType":5}.
     */
    public static void reportSortType(int sortType) {
        JsonObject object = new JsonObject();
        object.addProperty("SortType", sortType);
        ReportToBigDataUtils.report(604, object.toString());
    }

    /**
     * Items outside the visible range are marked changed, while visible holders that implement
     * SortInfoView are updated in place instead of being notified.
     */
    public static void updateSortState(RecyclerView recyclerView) {
        if (recyclerView == null) {
            GalleryLog.error(TAG, "recyclerView is null");
            return;
        }
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (adapter == null || !(layoutManager instanceof LinearLayoutManager)) {
            GalleryLog.error(TAG, "adapter is null or layoutManager is not instanceof");
            return;
        }

        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
        int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
        int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

        // With 20 items and positions 5 to 9 visible, this notifies 0..4 (count 5), and the next
        // line notifies 10..19 (count 20 - 9 - 1 = 10).
        adapter.notifyItemRangeChanged(0, firstVisibleItem);
        adapter.notifyItemRangeChanged(lastVisibleItem + 1, adapter.getItemCount() - lastVisibleItem - 1);
        // A visible position whose holder is not laid out, or is not a SortInfoView, is skipped.
        for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForLayoutPosition(i);
            if (viewHolder instanceof SortInfoView) {
                ((SortInfoView) viewHolder).updateSortInfoView();
            }
        }
    }

    /**
     * Each constant is (sort type, list row, arrow). The three lookups scan values() and return
     * the first match, so each sort type and each (row, arrow) pair appears once to keep them
     * unambiguous.
     */
    public enum SortType {
        SHOOT_TIME_SORT_DESC(SHOOT_TIME_SORT_NEW_TO_OLD, DIALOG_LISTVIEW_INDEX_ZERO, DOWN_ARROW),
        SHOOT_TIME_SORT_ASC(SHOOT_TIME_SORT_OLD_TO_NEW, DIALOG_LISTVIEW_INDEX_ZERO, UP_ARROW),
        UPDATE_TIME_SORT_DESC(UPDATE_TIME_SORT_NEW_TO_OLD, DIALOG_LISTVIEW_INDEX_ONE, DOWN_ARROW),
        UPDATE_TIME_SORT_ASC(UPDATE_TIME_SORT_OLD_TO_NEW, DIALOG_LISTVIEW_INDEX_ONE, UP_ARROW),
        NAME_SORT_DESC(NAME_SORT_Z_TO_A, DIALOG_LISTVIEW_INDEX_TWO, DOWN_ARROW),
        NAME_SORT_ASC(NAME_SORT_A_TO_Z, DIALOG_LISTVIEW_INDEX_TWO, UP_ARROW),
        SIZE_SORT_DESC(SIZE_SORT_LARGE_TO_SMALL, DIALOG_LISTVIEW_INDEX_THREE, DOWN_ARROW),
        SIZE_SORT_ASC(SIZE_SORT_SMALL_TO_LARGE, DIALOG_LISTVIEW_INDEX_THREE, UP_ARROW);

        private final int mSortType;
        private final int mArrowDirection;
        private final int mListIndex;

        SortType(int type, int listIndex, int arrowDirection) {
            this.mSortType = type;
            this.mListIndex = listIndex;
            this.mArrowDirection = arrowDirection;
        }

        /**
         * Unknown sort types log an error and map to row 0.
         */
        public static int getListIndex(int sortType) {
            for (SortType sortTypeValue : SortType.values()) {
                if (sortTypeValue.mSortType == sortType) {
                    return sortTypeValue.mListIndex;
                }
            }
            GalleryLog.error(SortType.class.getSimpleName(), "getListIndex error");
            return DIALOG_LISTVIEW_INDEX_ZERO;
        }

        /**
         * Unknown sort types map to DOWN_ARROW.
         */
        public static int getArrowDirection(int sortType) {
            for (SortType sortTypeValue : SortType.values()) {
                if (sortTypeValue.mSortType == sortType) {
                    return sortTypeValue.mArrowDirection;
                }
            }
            GalleryLog.error(SortType.class.getSimpleName(), "getArrowDirection error");
            return DOWN_ARROW;
        }

        /**
         * A pair outside the table, such as row 4, yields SHOOT_TIME_SORT_NEW_TO_OLD.
         */
        public static int getSortType(int listIndex, int arrowDirection) {
            for (SortType sortTypeValue : SortType.values()) {
                if (sortTypeValue.mListIndex == listIndex && sortTypeValue.mArrowDirection == arrowDirection) {
                    return sortTypeValue.mSortType;
                }
            }
            GalleryLog.error(SortType.class.getSimpleName(), "getSortType error");
            return SHOOT_TIME_SORT_NEW_TO_OLD;
        }
    }
}
