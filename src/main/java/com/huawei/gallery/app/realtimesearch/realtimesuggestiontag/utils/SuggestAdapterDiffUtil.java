/*
 * Supplies DiffUtil with the adapter's old and new snapshots so RecyclerView can animate list
 * changes. Positions are grouped against each list's tag count into tag rows below count-1, the
 * row at count-1, the row at count, and everything after it. Rows of the same group in both lists
 * are treated as the same item. Only tag rows below count-1 compare contents via
 * SuggestTagData.equals. The adapter must expose both snapshots before the diff is calculated.
 */
package com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.utils;

import androidx.recyclerview.widget.DiffUtil;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.RealTimeGroupTagSlotAdapter;
import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.model.SuggestTagData;

import java.util.List;

public class SuggestAdapterDiffUtil extends DiffUtil.Callback {
    private static final String TAG = LogTags.getAppTag("SuggestAdapterDiffUtil");
    /**
     * Source of both snapshots; when it is null, both list sizes report zero.
     */
    private RealTimeGroupTagSlotAdapter mAdapter;

    public SuggestAdapterDiffUtil(RealTimeGroupTagSlotAdapter adapter) {
        super();
        mAdapter = adapter;
    }

    @Override
    public Object getChangePayload(int removePosition, int addPosition) {
        // Delegates to the default, which returns null, so changed rows are rebound in full
        // instead of receiving a partial payload.
        return super.getChangePayload(removePosition, addPosition);
    }

    @Override
    public int getOldListSize() {
        return mAdapter == null ? 0 : mAdapter.getOldTotalCount();
    }

    @Override
    public int getNewListSize() {
        return mAdapter == null ? 0 : mAdapter.getNewTotalCount();
    }

    @Override
    public boolean areItemsTheSame(int removePosition, int addPosition) {
        int oldTagCount = mAdapter.getOldTagCount();
        int newTagCount = mAdapter.getNewTagCount();
        // Example with old tag count 5 and new tag count 3: old 2 and new 1 match here, old 4 and
        // new 2 match below, old 5 and new 3 match, and old 7 and new 6 match. Mixed groups, such
        // as old 4 against new 1, do not match.
        if (removePosition < oldTagCount - 1 && addPosition < newTagCount - 1) {
            return true;
        }
        if (removePosition == oldTagCount - 1 && addPosition == newTagCount - 1) {
            return true;
        }
        if (removePosition == oldTagCount && addPosition == newTagCount) {
            return true;
        }
        if (removePosition > oldTagCount && addPosition > newTagCount) {
            return true;
        }

        return false;
    }

    @Override
    public boolean areContentsTheSame(int removePosition, int addPosition) {
        if (mAdapter == null) {
            GalleryLog.d(TAG, "areContentsTheSame invalid adapter.");
            return true;
        }
        int oldTagCount = mAdapter.getOldTagCount();
        int newTagCount = mAdapter.getNewTagCount();
        // Rows at the tag count and after it always report unchanged content, so they are not
        // rebound by the diff.
        if (removePosition == oldTagCount && addPosition == newTagCount) {
            return true;
        }
        if (removePosition > oldTagCount && addPosition > newTagCount) {
            return true;
        }

        List<SuggestTagData> oldTagDataList = mAdapter.getOldTagDataList();
        List<SuggestTagData> newTagDataList = mAdapter.getNewTagDataList();
        // The row at count-1 always reports changed content, so it is rebound on every diff even
        // when its data is equal.
        if (removePosition == oldTagCount - 1 && addPosition == newTagCount - 1) {
            return false;
        }
        if (removePosition < oldTagCount - 1 && addPosition < newTagCount - 1) {
            SuggestTagData removeTagData = oldTagDataList.get(removePosition);
            SuggestTagData addTagData = newTagDataList.get(addPosition);

            // A null old entry counts as changed; a null new entry makes equals return false.
            if (removeTagData == null) {
                return false;
            }
            return removeTagData.equals(addTagData);
        }

        // Reached only for pairs from different position groups.
        return false;
    }
}
