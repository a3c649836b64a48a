/*
 * Tracks irregular layout state for each group of a time-bucketed grid, keyed by the group's end
 * date taken, and answers layout-order and position-mapping queries for it. Per-item infos arrive
 * through updateIrregularItemInfoToCache and wait in a cache. getLayoutOrder builds or reuses one
 * GroupLayoutKeyInfo per group and feeds it either those infos or just the group size. It then
 * pushes any change in the group's extra count to the group and the adapter. processSizeChanged
 * prunes both maps when groups vanish or change count, and configurationChanged pushes a new span
 * size and gap into every key info.
 */
package com.huawei.gallery.app.timebucket.irregular;

import android.app.Activity;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.app.TimeBucketItemsDataLoader;
import com.huawei.gallery.app.timebucket.normal.TimeBucketAdapter;
import com.huawei.gallery.app.timeline.view.DaySlotSpec;
import com.huawei.gallery.data.AbsGroupData;
import com.huawei.gallery.ui.IrregularItemInfo;
import com.huawei.gallery.ui.ItemCoordinate;
import com.huawei.gallery.view.config.SlotSpec;
import com.huawei.gallery.view.ui.recyclerview.IrregularLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class IrregularLayoutHelper implements
        GroupIrregularLayoutInfoLookup, IrregularLayoutManager.BlockInfoLookup {

    private static final String TAG = LogTags.getAppTag("IrregularLayoutHelper");
    private static final int INIT_VALUE = -1;

    IrregularLayoutManager mIrregularLayoutManager;
    int mSpanSize;

    List<AbsGroupData> mGroupDataList;
    /**
     * One GroupLayoutKeyInfo per group, keyed by end date taken; created lazily by getLayoutOrder
     * and dropped by processSizeChanged together with the cache entry.
     */
    Map<Long, GroupLayoutKeyInfo> mGroupKeyInfos = new HashMap<>();

    private final SlotSpec mSpec;
    /**
     * Per-item infos per group, same key; a list is applied only when its size equals the group's
     * current count, otherwise the group falls back to its default size.
     */
    HashMap<Long, ArrayList<IrregularItemInfo>> mIrregularInfoCaches = new HashMap<>();
    private final Object mLock = new Object();

    int mSlotGap;
    private final Activity mContext;
    TimeBucketAdapter mAdapter;

    /**
     * Span size and gap are read once from DaySlotSpec and refreshed only by configurationChanged;
     * only with isSupport is this helper registered with the loader.
     */
    public IrregularLayoutHelper(Builder builder) {
        mIrregularLayoutManager = builder.irregularLayoutManager;
        mGroupDataList = builder.groupDataList;
        mContext = builder.context;
        if (builder.isSupport) {
            builder.irregularLayoutInfoLook.setIrregularInfo(this);
        }
        mSpec = DaySlotSpec.getInstance(builder.context);
        mSpanSize = mSpec.getSlotCount(mContext);
        mSlotGap = mSpec.getSlotGap();
        mAdapter = builder.adapter;
    }

    /**
     * Key infos are updated before the group loop so that getGroupExtraCounts runs after the new
     * span size and gap are set; groups without a key info keep their previous increase.
     */
    public void configurationChanged() {
        mSpanSize = mSpec.getSlotCount(mContext);
        mSlotGap = mSpec.getSlotGap();
        for (Map.Entry<Long, GroupLayoutKeyInfo> entry : mGroupKeyInfos.entrySet()) {
            GroupLayoutKeyInfo groupLayoutKeyInfo = entry.getValue();
            groupLayoutKeyInfo.setSlotGap(mSlotGap);
            groupLayoutKeyInfo.setSpanSize(mSpanSize);
        }

        if (mGroupDataList == null) {
            GalleryLog.error(TAG, " configurationChanged groupDataList is null ");
            return;
        }
        for (AbsGroupData group : mGroupDataList) {
            long key = group.getEndDateTaken();
            GroupLayoutKeyInfo keyInfo = mGroupKeyInfos.get(key);
            if (keyInfo != null) {
                GalleryLog.info(TAG, "IrrLayoutHelper key found " + key);
                group.setIncreasedByIrregular(keyInfo.getGroupExtraCounts(group.getCount()));
            }
        }
    }

    public void processSizeChanged(List<AbsGroupData> groupDataList) {
        // Every cached key is first marked for deletion. Keys are unmarked only when their group
        // is still present and its count equals the cached list size. Keys of groups that were
        // removed or resized are deleted. The lock is held throughout, so that infos the data
        // loader stores meanwhile are neither missed nor deleted unchecked.
        synchronized (mLock) {
            Iterator<Long> iterator = mIrregularInfoCaches.keySet().iterator();
            HashSet<Long> deleteItemKey = new HashSet<>();

            while (iterator.hasNext()) {
                Long value = iterator.next();
                GalleryLog.debug(TAG, "IrreLayoutHelper index is " + value);
                deleteItemKey.add(value);
            }
            // With a null list the method returns inside the lock: nothing is deleted and
            // mGroupDataList keeps its old value.
            if (groupDataList == null) {
                GalleryLog.error(TAG, " processSizeChanged groupDataList is null ");
                return;
            }
            for (AbsGroupData group : groupDataList) {
                group.getSubDataSize();
                long key = group.getEndDateTaken();
                ArrayList<IrregularItemInfo> irregularLayoutKeyInfo = mIrregularInfoCaches.get(key);
                if (irregularLayoutKeyInfo == null) {
                    continue;
                }
                // Example: 12 cached infos and a group now counting 13 leave the key marked, so
                // both entries go and the next getLayoutOrder falls back to the default size until
                // a list of 13 is stored.
                if (group.getCount() == irregularLayoutKeyInfo.size()) {
                    GalleryLog.debug(TAG, "IrreLayoutHelper key found " + key);
                    deleteItemKey.remove(key);
                }
            }

            for (Long key : deleteItemKey) {
                GalleryLog.debug(TAG, "IrreLayoutHelper Remove deleteItemKey " + key);
                mIrregularInfoCaches.remove(key);
                mGroupKeyInfos.remove(key);
            }
        }
        mGroupDataList = groupDataList;
    }

    /**
     * Positions 0 and 1, a missing group list, titles and group -1 get a plain LayoutControlInfo
     * for the position itself; any other item has its group's key info refreshed, and that key
     * info decides the order.
     */
    @Override
    public IrregularLayoutManager.LayoutControlInfo getLayoutOrder(
            int layoutPosition, int direction) {
        if (layoutPosition == 0 || layoutPosition == 1) {
            return new IrregularLayoutManager.LayoutControlInfo(layoutPosition);
        }
        if (mGroupDataList == null) {
            return new IrregularLayoutManager.LayoutControlInfo(layoutPosition);
        }
        TraceControllerUtils.beginSection(
                "getLayoutOrder step0" + layoutPosition + " direction " + direction);
        ItemCoordinate item = mAdapter.getItemCoordinate(layoutPosition);
        int groupId = item.group;
        if (item.isTitle() || groupId == INIT_VALUE) {
            TraceControllerUtils.endSection();
            return new IrregularLayoutManager.LayoutControlInfo(layoutPosition);
        }

        // Index of the group's title row; the first item follows it, so a title at 5 gives
        // beforeCounts 6.
        int timeGroupStartPos = mAdapter.getPositionHelper().getGroupTitleIndex(groupId);
        long key = mGroupDataList.get(groupId).getEndDateTaken();
        GroupLayoutKeyInfo groupLayoutKeyInfo = mGroupKeyInfos.get(key);
        ArrayList<IrregularItemInfo> irregularLayoutKeyInfo = mIrregularInfoCaches.get(key);

        if (groupLayoutKeyInfo == null) {
            groupLayoutKeyInfo = new GroupLayoutKeyInfo(timeGroupStartPos + 1, mSlotGap, mSpanSize,
                    groupId, mIrregularLayoutManager);
        }
        // Set on every call, not only at creation, so a reused key info takes the title index the
        // adapter reports now.
        groupLayoutKeyInfo.setBeforeCounts(timeGroupStartPos + 1);
        int groupSize = mGroupDataList.get(groupId).getCount();
        // Cached infos are applied only when the manager does not report the group loaded and a
        // cached list matches the group count; every other case uses only the group size.
        if (mIrregularLayoutManager.isGroupDataLoaded(groupId)
                || irregularLayoutKeyInfo == null
                || irregularLayoutKeyInfo.size() != groupSize) {
            groupLayoutKeyInfo.setDefaultSize(groupSize);
        } else {
            // When setSubData returns true the extra count is re-read and passed to
            // updateDataInfo, which resizes the adapter range if it changed.
            if (groupLayoutKeyInfo.setSubData(irregularLayoutKeyInfo)) {
                updateDataInfo(mGroupDataList.get(groupId),
                        groupLayoutKeyInfo.getGroupExtraCounts(groupSize));
            }
        }
        mGroupKeyInfos.put(key, groupLayoutKeyInfo);
        TraceControllerUtils.endSection();
        TraceControllerUtils.beginSection("getLayoutOrder step1 ");
        IrregularLayoutManager.LayoutControlInfo layoutControlInfo = groupLayoutKeyInfo
                .getLayoutOrder(layoutPosition, direction);
        TraceControllerUtils.endSection();
        return layoutControlInfo;
    }

    /**
     * Example: count 20, stored increase 2, undeduced 3 gives 22 against 23, so the adapter range
     * goes from 22 to 23 and time labels are refreshed; the new increase is stored even when
     * unchanged. A null group is ignored.
     */
    protected void updateDataInfo(AbsGroupData group, int undeduced) {
        if (group != null) {
            int oldSize = group.getCount() + group.getIncreasedByIrregulayOut();
            int newSize = group.getCount() + undeduced;
            if (oldSize != newSize) {
                mAdapter.updateRange(oldSize, newSize);
                mAdapter.updateTimeLabelsBySendMessage();
            }
            group.setIncreasedByIrregular(undeduced);
        }
    }

    /**
     * Returns 0 for a key with no key info, i.e. before getLayoutOrder reached that group or after
     * processSizeChanged dropped it.
     */
    public int getGroupExtraCounts(int defaultGroupCount, long key) {
        TraceControllerUtils.beginSection("keyInfo");
        GroupLayoutKeyInfo keyInfo = mGroupKeyInfos.get(key);
        TraceControllerUtils.endSection();
        if (keyInfo == null) {
            GalleryLog.error(TAG, "keyInfo null key is " + key + " expectedSize is " + defaultGroupCount);
            return 0;
        }
        return keyInfo.getGroupExtraCounts(defaultGroupCount);
    }

    /**
     * Maps a layout position inside the keyed group to its real index; without a key info the
     * position comes back unchanged, as in the reverse mapping below.
     */
    public int mapLayoutPosToRealPos(long key, int layoutPosition) {
        GroupLayoutKeyInfo keyInfo = mGroupKeyInfos.get(key);
        if (keyInfo == null) {
            GalleryLog.error(TAG, "keyInfo should never null since getGroupExtraCounts is not 0 " + key
                    + " position is " + layoutPosition);
            return layoutPosition;
        }
        return keyInfo.offsetLayoutPositionToRealIndex(layoutPosition);
    }

    @Override
    public int offsetRealPositionToLayoutPosition(long key, int position) {
        GroupLayoutKeyInfo keyInfo = mGroupKeyInfos.get(key);
        if (keyInfo == null) {
            GalleryLog.error(TAG, "keyInfo should never null since getGroupExtraCounts is not 0 " + key
                    + " position is " + position);
            return position;
        }
        return keyInfo.offsetRealPositionToLayoutPosition(position);
    }

    @Override
    public void updateIrregularItemInfoToCache(long key, ArrayList<IrregularItemInfo> irregularItemInfo) {
        synchronized (mLock) {
            if (irregularItemInfo == null) {
                GalleryLog.info(TAG, "updateIrregularItemInfoToCache null");
                return;
            }
            if (irregularItemInfo.size() == 0) {
                GalleryLog.info(TAG, "updateIrregularItemInfoToCache error size 0");
            }
            mIrregularInfoCaches.put(key, irregularItemInfo);
        }
    }

    @Override
    public boolean isIrregularItemInfoCached(long key, int size) {
        ArrayList<IrregularItemInfo> arrayList = mIrregularInfoCaches.get(key);
        return arrayList != null && arrayList.size() == size;
    }

    public void destoryAdapter() {
        mAdapter = null;
    }

    /**
     * Unset fields stay null or false; since the setters return this type, build() dispatches on
     * the runtime class, letting a subclass builder return its own helper.
     */
    public static class Builder {
        Activity context;
        TimeBucketItemsDataLoader irregularLayoutInfoLook;
        List<AbsGroupData> groupDataList;
        IrregularLayoutManager irregularLayoutManager;
        TimeBucketAdapter adapter;
        boolean isSupport;

        public Builder withContext(Activity context) {
            this.context = context;
            return this;
        }

        public Builder withData(List<AbsGroupData> data) {
            groupDataList = data;
            return this;
        }

        public Builder withInfoLookup(TimeBucketItemsDataLoader inforLook) {
            irregularLayoutInfoLook = inforLook;
            return this;
        }

        public Builder withAdapter(TimeBucketAdapter adapter) {
            this.adapter = adapter;
            return this;
        }

        public Builder withLayoutManager(IrregularLayoutManager manager) {
            irregularLayoutManager = manager;
            return this;
        }

        public Builder isSupport(boolean isSupport) {
            this.isSupport = isSupport;
            return this;
        }

        public IrregularLayoutHelper build() {
            return new IrregularLayoutHelper(this);
        }
    }
}
