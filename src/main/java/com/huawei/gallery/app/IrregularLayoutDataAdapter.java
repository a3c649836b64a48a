package com.huawei.gallery.app;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.data.AbsGroupData;
import com.huawei.gallery.ui.IrregularItemInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Chooses which photo groups overlap the loaded data window, then picks the items in those groups
 * that get an enlarged (irregular) cell type.
 */
public class IrregularLayoutDataAdapter {
    private static final boolean ISDEBUG = false;

    private static final String TAG = LogTags.getAppTag(IrregularLayoutDataAdapter.class.getSimpleName());

    private static final int STRAIGHT_ANGEL = 180;

    private static final float GENERALVIEW_WIDTH_HEIGHT_FLOAT = 0.6f;

    private static final float SAME_WIDTH_HEIGHT_FLOAT = 0.75f;

    /**
     * Static, so it is shared by all instances. Writes to it are made under UPDATE_GROUP_LOCK.
     */
    private static HashMap<Integer, AbsGroupData> sSavedActiveGroup = new HashMap<Integer, AbsGroupData>();

    private static final Object UPDATE_GROUP_LOCK = new Object();

    protected final MediaItemsDataLoader mSource;

    private final int mDataCacheSize;

    private int mDataContentStart;

    private boolean mIsFinding = false;

    public IrregularLayoutDataAdapter(MediaItemsDataLoader source, int dataCacheSize) {
        mSource = source;
        mDataCacheSize = dataCacheSize;
    }

    public static void updateIrregularItemShowWidthAndHeight(
            List<IrregularItemInfo> irregularInfos, int[] showWidthAndHeight) {
        if (irregularInfos == null) {
            return;
        }
        for (int index = 0, size = irregularInfos.size(); index < size; index++) {
            irregularInfos.get(index).setShowWidthAndHeight(showWidthAndHeight);
        }
    }

    public static void searchIrregularItems(
            HashMap<Integer, List<IrregularItemInfo>> activedInfos, int currentColumn,
            int[] showWidthAndHeight) {
        if (activedInfos == null || activedInfos.isEmpty()) {
            return;
        }
        // if threshold score is -1, need not search irregular items.
        if (-1 == GalleryUtils.getPicturePreferredThreshold()) {
            GalleryLog.debug(TAG,
                    "no threshold score, no need search irregular Items, clear IrregularItemInfo.");
            activedInfos.clear();
            return;
        }
        // The loop works on a snapshot. The shared map is replaced under the lock only after all
        // groups are processed.
        HashMap<Integer, AbsGroupData> tempGroups = (HashMap<Integer, AbsGroupData>) sSavedActiveGroup
               .clone();
        for (Map.Entry<Integer, AbsGroupData> groupDataEntry : tempGroups.entrySet()) {
            List<IrregularItemInfo> infos = activedInfos.get(groupDataEntry.getKey());
            ArrayList<IrregularItemInfo> groupListData = new ArrayList<IrregularItemInfo>();
            if (infos == null || infos.size() == 0) {
                continue;
            }
            // If the number of photos is not the same, update item's show width and height,
            // then continue
            if (infos.size() < groupDataEntry.getValue().getCount()) {
                updateIrregularItemShowWidthAndHeight(infos, showWidthAndHeight);
                continue;
            }
            int firstColumn = -1;
            int totalJumpCount = 0;
            for (int i = 0, numInfos = infos.size(); i < numInfos; i++) {
                IrregularItemInfo info = infos.get(i);
                // The grid column item i lands in, counting the extra cells taken by enlarged
                // items placed earlier.
                int col = (i + totalJumpCount) % currentColumn;
                Optional<IrregularItemInfo.IrregularItemType> typeOptional = checkItemInfo(
                        infos, col, firstColumn, i, currentColumn);
                if (!typeOptional.isPresent()) {
                    continue;
                } else if (true == typeOptional.isPresent()) {
                    info.setItemType(typeOptional.get().ordinal());
                    info.setShowWidthAndHeight(showWidthAndHeight);
                    groupListData.add(info);
                }
                totalJumpCount += typeOptional.get().getIncreasedCount();
                int increasedRow = Math.max(currentColumn - typeOptional.get().getCol(), 0);
                int jumpCountInCurrentRow = currentColumn - col;
                // Skips the items that the enlarged cell pushes down. Example: 4 columns, a type
                // of 2 cols by 2 rows at col 1 gives i += 2*2 + 3 = 7, so with the loop's ++ the
                // next item checked is 8 further on.
                i += increasedRow * typeOptional.get().getRow() + jumpCountInCurrentRow;
                // checkItemInfo rejects the next candidate if it falls in this same column.
                firstColumn = col;
            }
            // From here on the group's list holds only the items that received a type.
            activedInfos.put(groupDataEntry.getKey(), groupListData);
            groupDataEntry.getValue().setIrregularItems(groupListData);
        }
        synchronized(UPDATE_GROUP_LOCK) {
            sSavedActiveGroup.clear();
            sSavedActiveGroup.putAll(tempGroups);
        }
    }

    /**
     * judge one IrregularItemInfo can show as cover, and return IrregularItemType
     * @param infos
     *            items info list
     * @param targetCol
     *            the target column where this item will show
     * @param lastCol
     *            the last column where one irregularItem show
     * @param index
     *            the index to judge
     * @param currentColumn
     *            the current column to show
     * @return the suitable IrregularItemType (maybe isPresent = false)
     */
    private static Optional<IrregularItemInfo.IrregularItemType> checkItemInfo(
            List<IrregularItemInfo> infos, int targetCol, int lastCol, int index, int currentColumn) {
        // A candidate must score above the threshold and must not share a column with the previous
        // enlarged item. It also needs positive dimensions and enough following items to fill out
        // its rows.
        IrregularItemInfo info = infos.get(index);
        int totalSize = infos.size();
        // Similarity score is not above threshold score. return false
        if (info.getScore() <= GalleryUtils.getPicturePreferredThreshold()) {
            return Optional.empty();
        }

        // Keep the interval between two irregular layout mode more than or equal to 1 lines
        if (targetCol == lastCol) {
            return Optional.empty();
        }
        // Get the best irregular type
        Optional<IrregularItemInfo.IrregularItemType> idealTypeOptional = getOptimalType(
                info.getWidth(), info.getHeight(), info.getRotation());
        if (!idealTypeOptional.isPresent()) {
            return Optional.empty();
        }

        // Judge suitable irregular type, and return
        Optional<IrregularItemInfo.IrregularItemType> finalTypeOptional = getActualIrregularType(
                idealTypeOptional.get(), currentColumn, totalSize - index, targetCol, totalSize);
        if (!finalTypeOptional.isPresent()) {
            return Optional.empty();
        }
        return finalTypeOptional;
    }

    /**
     * to get IrregularType (maybe isPresent = false). //count the show requirement of idealType
     * NOTE:1 line left at least one empty col (for show as a irregular item) if have another line.
     * 2 if not meet show requirement, return false.
     * @param idealType
     *            ideal IrregularItemType
     * @param currentColumn
     *            which columns
     * @param surplusItemSize
     *            how many items left
     * @param targetCol
     *            the num1 item will show in the num2 column
     * @param totalSize
     *            totalItems size
     * @return IrregularItemType (maybe isPresent = false)
     *            the suitable IrregularItemType; if Optional<IrregularItemInfo.IrregularItemType>.isPresent() == false could not show.
     */
    private static Optional<IrregularItemInfo.IrregularItemType> getActualIrregularType(
            IrregularItemInfo.IrregularItemType idealType, int currentColumn, int surplusItemSize,
            int targetCol, int totalSize) {
        // If the ideal type does not fit, SQUARE_TYPE is tried. Empty means the item stays a
        // normal cell.
        if (isMeetShowRequirements(idealType, currentColumn, surplusItemSize, targetCol, totalSize)) {
            return Optional.ofNullable(idealType);
        }
        if (isMeetShowRequirements(IrregularItemInfo.IrregularItemType.SQUARE_TYPE,
                currentColumn, surplusItemSize, targetCol, totalSize)) {
            return Optional.ofNullable(IrregularItemInfo.IrregularItemType.SQUARE_TYPE);
        }
        return Optional.empty();
    }

    /**
     * judge whether IrregularItemType type is suitable to show which column col.
     * @param type
     *            IrregularItemType to judge
     * @param currentCol
     *            the col on first SceenColumn to show
     * @param surplusItemSize
     *            the surplusItemSize behind curent index
     * @param col
     *            which num1 item start to show
     * @param totalSize
     *            totalItems size
     * @return true, if the type can show in any col
     */
    private static boolean isMeetShowRequirements(
            IrregularItemInfo.IrregularItemType type, int currentCol, int surplusItemSize,
            int col, int totalSize) {
        // A type wider than the grid never fits.
        if (currentCol < type.getCol()) {
            return false;
        }

        int surplusColumn = Math.min(currentCol - type.getCol() - 1, col);
        int spacingLinesSize = (currentCol - type.getCol()) * (type.getRow() - 1);
        int surplusSpacingLines = (surplusColumn + 2) + spacingLinesSize;
        if (surplusSpacingLines < 0) {
            return false;
        }
        int totalSurplusNum = surplusItemSize + col;
        if (totalSurplusNum < surplusSpacingLines) {
            return false;
        }
        if (totalSurplusNum == surplusSpacingLines) {
            return true;
        }
        // surplus item size lager than surplusSpacingLines, check if contains current line.
        // if contains, check if will irregular item in last line.
        if (totalSurplusNum >= (surplusSpacingLines + currentCol)) {
            return true;
        } else {
            GalleryLog.debug(TAG, "surplusItemSizeContainCurrentLine else");
            // Example: with col 0 the same type gives maxCol 3 and needs 4 items. With 5 items
            // this gives (5-4)+3 = 4, which fits. With 6 items it gives 5, which is rejected
            // because it leaves a partial last row.
            int maxCol = Math.min(col + type.getCol() + 1, currentCol) % currentCol;
            // if will cause empty line, return false;
            if (maxCol > 0) {
                int realSurplusItemSize = (totalSurplusNum - surplusSpacingLines) + maxCol;
                return realSurplusItemSize <= currentCol;
            } else {
                return false;
            }
        }
    }

    /**
     * get matching IrregularItemType.
     * @param width
     *            irregularInfos width
     * @param height
     *            irregularInfos height
     * @param rotateAngle
     *            irregularInfos rotate Angle
     * @return Optional<IrregularItemInfo.IrregularItemType> maybe isPresent = false
     */
    private static Optional<IrregularItemInfo.IrregularItemType> getOptimalType(int width,
            int height, int rotateAngle) {
        // Non-positive width or height gives no type.
        if (width <= 0 || height <= 0) {
            return Optional.empty();
        }
        // caculation covers rotation
        boolean sameWidthHeight = false;
        int temp = 0;
        // Width and height are swapped only for rotations that are multiples of 180, including 0.
        // GENERAL_VIEW_TYPE is only possible in that case.
        if (rotateAngle % STRAIGHT_ANGEL == 0) {
            sameWidthHeight = true;
            temp = width;
            width = height;
            height = temp;
        }
        // Ratio of width to height
        if (sameWidthHeight && Float.valueOf(width * 1.0f / height) <= GENERALVIEW_WIDTH_HEIGHT_FLOAT) {
            return Optional.ofNullable(IrregularItemInfo.IrregularItemType.GENERAL_VIEW_TYPE);
        }
        float minMaxSideRatio = Float.valueOf(Math.min(height, width))
               / Math.max(height, width);
        // Example: 800x1000 gives 0.8, above 0.75, so SQUARE_TYPE.
        if (minMaxSideRatio > SAME_WIDTH_HEIGHT_FLOAT) {
            return Optional.ofNullable(IrregularItemInfo.IrregularItemType.SQUARE_TYPE);
        }
        if (height > width) {
            return Optional.ofNullable(IrregularItemInfo.IrregularItemType.LAND_TYPE);
        } else {
            return Optional.ofNullable(IrregularItemInfo.IrregularItemType.PORT_TYPE);
        }
    }

    public boolean findActiveGroupDataChanged(ArrayList<AbsGroupData> groupDatas) {
        // if threshold score is -1, need not find active group data.
        if(-1 == GalleryUtils.getPicturePreferredThreshold()) {
            GalleryLog.debug(TAG,
                    "no threshold score, no need find active group data");
            return false;
        }

        if (groupDatas == null) {
            GalleryLog.error(TAG, "groupDatas is null");
            return false;
        }

        // A call that arrives while another is still running on this instance returns false and
        // does no work.
        if(mIsFinding) {
            GalleryLog.debug(TAG, "Is finding active group, ignore this request.");
            return false;
        }
        mIsFinding = true;
        // The window spans mDataContentStart to mDataContentStart + mDataCacheSize. Example: start
        // 100 and cache 50 with group counts 80, 40, 60 marks groups 1 and 2 as active. Group 1
        // ends inside the window, and group 2 starts inside it and runs past the end.
        int beginRanges = mDataContentStart;
        int endRanges = mDataCacheSize + beginRanges;
        HashMap<Integer, AbsGroupData> activedGroupDatas = new HashMap<Integer, AbsGroupData>();
        int offset = 0;
        for (int i = 0, size = groupDatas.size(); i < size; i++) {
            AbsGroupData g = groupDatas.get(i);

            // This group alone covers the whole window.
            if (offset <= beginRanges && g.getCount() + offset >= endRanges) {
                activedGroupDatas.put(i, g);
                break;
            } else if (offset > beginRanges && offset < endRanges
                    && g.getCount() + offset > endRanges) {
                activedGroupDatas.put(i, g);
                break;
            }

            offset += g.getCount();

            if (offset > beginRanges && offset <= endRanges) {
                activedGroupDatas.put(i, g);
            }

            if (offset > endRanges) {
                break;
            }
        }

        boolean isChange = isActiveGroupsChanged(activedGroupDatas);

        if (isChange) {
            for (Map.Entry<Integer, AbsGroupData> mData : activedGroupDatas.entrySet()) {
                groupDatas.get(mData.getKey()).setIrregularItems(
                        mData.getValue().getIrregularItems());
            }
        }
        mIsFinding = false;
        return isChange;
    }

    /**
     * Compare with data previous saved, determine the status of group data.
     */
    private boolean isActiveGroupsChanged(HashMap<Integer, AbsGroupData> activedGroupDatas) {
        boolean isChange = false;
        synchronized(UPDATE_GROUP_LOCK) {
            for (Map.Entry<Integer, AbsGroupData> activedGroup : activedGroupDatas.entrySet()) {
                AbsGroupData groupData = sSavedActiveGroup.get(activedGroup.getKey());
                // not in cache or viewport changed
                mSource.getExtraInfo(activedGroup.getKey(),activedGroup.getValue());
                if (groupData == null || !groupData.equalsWithBigItems(activedGroup.getValue())) {
                    isChange = true;
                }
            }
            // The saved set becomes exactly the active set. A group that only leaves the window is
            // not counted as a change.
            sSavedActiveGroup.clear();
            sSavedActiveGroup.putAll(activedGroupDatas);
        }
        return isChange;
    }

    public void updateSourceRange(int start, int end) {
        // findActiveGroupDataChanged takes the window end as this start plus mDataCacheSize.
        mDataContentStart = start;
    }

    /**
     * After this, the next comparison reports a change for every active group.
     */
    public void clearSavedData() {
        synchronized(UPDATE_GROUP_LOCK) {
            sSavedActiveGroup.clear();
        }
    }

    private static class DataAdapterException extends RuntimeException {

        DataAdapterException(String string) {
            super(string);
        }
    }
}
