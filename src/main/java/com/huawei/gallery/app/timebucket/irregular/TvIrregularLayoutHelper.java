/*
 * Helper variant whose getLayoutOrder applies only info lists matching the group's size: if the
 * cache lacks one, a default list of TvIrregularItemInfo, one per position, is built and cached
 * first. Groups get TvGroupLayoutKeyInfo instead of the base key info. The list is applied to
 * group 0 always and to other groups only while the layout manager does not report them loaded.
 * Its Builder returns this class from build().
 */
package com.huawei.gallery.app.timebucket.irregular;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.ui.IrregularItemInfo;
import com.huawei.gallery.ui.ItemCoordinate;
import com.huawei.gallery.ui.TvIrregularItemInfo;
import com.huawei.gallery.view.ui.recyclerview.IrregularLayoutManager;

import java.util.ArrayList;

/**
 * TV版本不规则布局辅助类
 */
public class TvIrregularLayoutHelper extends IrregularLayoutHelper {

    private static final int INVALID_VALUE = -1;
    private static final String TAG = LogTags.getAppTag(TvIrregularLayoutHelper.class.getSimpleName());

    public TvIrregularLayoutHelper(Builder builder) {
        super(builder);
    }

    /**
     * Unlike the base class, a null coordinate is tolerated and treated like a title.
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
        TraceControllerUtils
                .beginSection("getLayoutOrder step0" + layoutPosition + " direction " + direction);
        ItemCoordinate item = mAdapter.getItemCoordinate(layoutPosition);
        // 标题或无效组 返回默认布局
        if (item == null || item.isTitle() || item.group == INVALID_VALUE) {
            GalleryLog.debug(TAG, item == null ? "item is null"
                    : "title groupId: " + item.group + ", layoutPosition: " + layoutPosition);
            TraceControllerUtils.endSection();
            return new IrregularLayoutManager.LayoutControlInfo(layoutPosition);
        }

        int groupId = item.group;
        int timeGroupStartPos = mAdapter.getPositionHelper().getGroupTitleIndex(groupId);
        int groupSize = mGroupDataList.get(groupId).getCount();
        long key = mGroupDataList.get(groupId).getEndDateTaken();
        // Fetched before the key info is looked up, so even a group that ends up on its default
        // size gets a default list cached under its key.
        ArrayList<IrregularItemInfo> groupInfoList = getGroupInfoList(key, groupSize);
        GroupLayoutKeyInfo groupLayoutKeyInfo = mGroupKeyInfos.get(key);
        if (groupLayoutKeyInfo == null) {
            // Created once per key; later calls reuse it until processSizeChanged removes it.
            groupLayoutKeyInfo = new TvGroupLayoutKeyInfo(timeGroupStartPos + 1,
                    mSlotGap, mSpanSize, groupId, mIrregularLayoutManager);
        }
        groupLayoutKeyInfo.setBeforeCounts(timeGroupStartPos + 1);
        GalleryLog.debug(TAG, "isGroupDataLoaded: " + mIrregularLayoutManager.isGroupDataLoaded(groupId));
        // Group 0 takes the info list even when reported loaded; other groups use it only while
        // not loaded, the reverse of the base class's loaded check.
        if (groupId == 0 || !mIrregularLayoutManager.isGroupDataLoaded(groupId)) {
            GalleryLog.debug(TAG, "setsubData.");
            if (groupLayoutKeyInfo.setSubData(groupInfoList)) {
                updateDataInfo(mGroupDataList.get(groupId),
                        groupLayoutKeyInfo.getGroupExtraCounts(groupSize));
            }
        } else {
            groupLayoutKeyInfo.setDefaultSize(groupSize);
        }
        mGroupKeyInfos.put(key, groupLayoutKeyInfo);
        TraceControllerUtils.endSection();
        TraceControllerUtils.beginSection("getLayoutOrder step1 ");
        IrregularLayoutManager.LayoutControlInfo layoutControlInfo =
                groupLayoutKeyInfo.getLayoutOrder(layoutPosition, direction);
        TraceControllerUtils.endSection();
        return layoutControlInfo;
    }

    /**
     * 获取组的布局信息
     *
     * @param groupKey 组的时间戳
     * @param groupSize 组的大小
     * @return arrayList
     */
    private ArrayList<IrregularItemInfo> getGroupInfoList(long groupKey, int groupSize) {
        ArrayList<IrregularItemInfo> groupInfoList = mIrregularInfoCaches.get(groupKey);
        if (groupInfoList != null && groupInfoList.size() == groupSize) {
            GalleryLog.debug(TAG, "groupInfoList size: " + groupInfoList.size() + ", groupSize: " + groupSize);
            return groupInfoList;
        }
        // 默认布局信息
        GalleryLog.debug(TAG, "groupInfoList is null or size is invalid.");
        // Example: group size 3 with a cached list of 2 builds items for positions 0, 1 and 2 and
        // replaces the cached list.
        groupInfoList = new ArrayList<>();
        for (int position = 0; position < groupSize; position++) {
            IrregularItemInfo itemInfo = new TvIrregularItemInfo(position);
            groupInfoList.add(itemInfo);
        }
        // Cached so later calls at the same size reuse this list rather than building another.
        mIrregularInfoCaches.put(groupKey, groupInfoList);
        return groupInfoList;
    }

    /**
     * Inherits every with* setter; only build() differs, returning this subclass.
     */
    public static class Builder extends IrregularLayoutHelper.Builder {

        @Override
        public IrregularLayoutHelper build() {
            return new TvIrregularLayoutHelper(this);
        }
    }
}
