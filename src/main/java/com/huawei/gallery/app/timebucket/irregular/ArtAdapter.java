/*
 * Feeds a RecyclerView a flat sequence in which each group adds one title slot followed by its
 * items. Each adapter position goes through mapLayoutPositionToDataPosition, which supplies both
 * the view type and the index used at bind time: a group index for titles and a loader index for
 * items. onSizeChanged installs the group list that this mapping reads, so it must run before
 * positions are queried. It then updates irregular layout info before redrawing everything.
 */
package com.huawei.gallery.app.timebucket.irregular;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.data.TimeBucketPageViewMode;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.fyusion.sdk.R;
import com.huawei.gallery.app.IrregularLayoutDataAdapter;
import com.huawei.gallery.app.MediaItemsDataLoader;
import com.huawei.gallery.app.TimeBucketItemsDataLoader;
import com.huawei.gallery.app.timebucket.TimeBucketPositionType;
import com.huawei.gallery.data.AbsGroupData;

import java.util.ArrayList;
import java.util.List;

public class ArtAdapter extends RecyclerView.Adapter<ArtViewHolders> implements MediaItemsDataLoader.DataListener {
    private static final String TAG = LogTags.getAppTag("ArtAdapter");
    private ArtLayoutManager mArtLayoutManager;
    /**
     * Running total of bind calls, used only for logging.
     */
    private int mBindCount;
    private List<AbsGroupData> mGroupDataList;
    private IrregularLayoutDataAdapter mIrregularLayoutDataAdapter;
    private boolean mIsSupportIrregularMode;
    private LayoutInflater mLayoutInflater;
    private TimeBucketItemsDataLoader mTimeBucketItemsDataLoader;

    public int getItemViewType(int position) {
        TimeBucketPositionType positionType = mapLayoutPositionToDataPosition(position);
        GalleryLog.d(TAG, "getItemViewType position:" + position + " itemType:" + positionType.getType());
        return positionType.getType();
    }

    public ArtViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        if (parent == null) {
            GalleryLog.e(TAG, "parent is null");
            return null;
        }
        // The inflater is made once from the first parent's context and reused for every later
        // holder.
        if (this.mLayoutInflater == null) {
            this.mLayoutInflater = LayoutInflater.from(parent.getContext());
        }
        return new ArtViewHolders(this.mLayoutInflater.inflate(R.layout.time_bucket_item_view, parent, false), viewType);
    }

    public void onBindViewHolder(ArtViewHolders holder, int position) {
        if (holder == null) {
            GalleryLog.e(TAG, "holder is null");
            return;
        }
        Log.d("ArtAdapter", " onBindViewHolder" + position);
        this.mBindCount++;
        Log.d("ArtAdapterBind", "bind count:" + this.mBindCount);
        TimeBucketPositionType positionType = mapLayoutPositionToDataPosition(position);
        // Type 1 slots bind media from the loader. Type 0 slots bind the group's title with an
        // empty second text.
        if (positionType.getType() == 1) {
            holder.bindItemData(this.mTimeBucketItemsDataLoader.get(positionType.getPosition()).orElse(null));
        } else if (positionType.getType() == 0) {
            holder.bindTitleData(this.mGroupDataList.get(positionType.getPosition()).getTitle(), "");
        } else {
            GalleryLog.w(TAG, "go to else branch");
        }
    }

    public int getItemCount() {
        if (this.mTimeBucketItemsDataLoader == null) {
            GalleryLog.d(TAG, "getItemCount, mTimeBucketItemsDataLoader is null.");
        } else {
            GalleryLog.d(TAG, "getItemCount, dataSize:" + this.mTimeBucketItemsDataLoader.size() + " cacheSize:" + this.mTimeBucketItemsDataLoader.getDataCacheSize());
        }
        // Zero when no loader is set. Otherwise the loader's cache size, not its data size, bounds
        // the positions.
        return this.mTimeBucketItemsDataLoader == null ? 0 : this.mTimeBucketItemsDataLoader.getDataCacheSize();
    }

    public void onContentChanged(int index) {
        GalleryLog.d(TAG, "onContentChanged:" + index);
    }

    public void onSizeChanged(int size, ArrayList<AbsGroupData> data, TimeBucketPageViewMode mode) {
        // A null list is ignored: the previous groups stay and no refresh is posted.
        if (data == null) {
            GalleryLog.d(TAG, "onSizeChanged.");
            return;
        }
        GalleryLog.d(TAG, "groupDataSize:" + data.size() + " mode:" + mode);
        this.mGroupDataList = data;
        // This runs before notifyDataSetChanged, so the layout manager already holds the new group
        // info when rebinding starts.
        updateIrregularItemsInfoIfNeed(mode, true, data);
        notifyDataSetChanged();
    }

    public void onVisibleRangeLoadFinished() {
        GalleryLog.d(TAG, "onVisibleRangeLoadFinished.");
    }

    public void onDataContentRangeChanged(int contentStart, int contentEnd) {
        GalleryLog.d(TAG, "onDataContentRangeChanged contentStart:" + contentStart + " contentEnd:" + contentEnd);
    }

    public boolean isSupportIrregularMode() {
        GalleryLog.d(TAG, "isSupportIrregularMode.");
        return this.mIsSupportIrregularMode;
    }

    public TimeBucketPositionType mapLayoutPositionToDataPosition(int position) {
        // The loop subtracts each group's count plus one title slot. adapterPos ends as the number
        // of title slots up to and including the current group. With group counts 3 and 2,
        // position 0 is group 0's title and position 4 is group 1's title (adapterPos-1 = 1).
        // Position 5 is an item at data index 5-2 = 3, the first item of group 1.
        int adapterPos = 1;
        int groupIndex = 0;
        int groupAdapterPos = position;
        int len = this.mGroupDataList.size();
        // Each group occupies one title slot followed by its items.
        while (groupIndex < len) {
            int groupCount = this.mGroupDataList.get(groupIndex).getCount() + 1;
            if (groupAdapterPos < groupCount) {
                break;
            }
            adapterPos++;
            groupAdapterPos -= groupCount;
            groupIndex++;
        }
        // Offset 0 inside a group is its title slot. An item's data index drops the title slots
        // counted in adapterPos.
        if (groupAdapterPos == 0) {
            return new TimeBucketPositionType(groupIndex, -1, adapterPos - 1, 0);
        }
        return new TimeBucketPositionType(groupIndex, -1, position - adapterPos, 1);
    }

    private boolean updateIrregularItemsInfoIfNeed(TimeBucketPageViewMode mode, boolean isRefreshData, ArrayList<AbsGroupData> groupDataArray) {
        // With irregular mode on, a refresh first clears saved layout data. Only DAY mode then
        // recomputes active group changes and the layout manager's big-item info, and returns
        // true.
        if (this.mIsSupportIrregularMode) {
            if (isRefreshData) {
                GalleryLog.d(TAG, "updateIrregularItemsInfoIfNeed clear data.");
                this.mIrregularLayoutDataAdapter.clearSavedData();
            }
            if (mode != TimeBucketPageViewMode.DAY) {
                return false;
            }
            this.mIrregularLayoutDataAdapter.findActiveGroupDataChanged(groupDataArray);
            GalleryLog.d(TAG, "Day mode, and active group changed, need update big item info.");
            this.mArtLayoutManager.updateIrregularItemsInfo(groupDataArray);
            return true;
        }
        GalleryLog.d(TAG, "not support irregular mode.");
        return false;
    }
}
