/*
 * Computes the cell layout of one group in an irregular grid, where some high-scoring items are
 * drawn larger than one cell. searchBigItems scans the group's items and records blocks, each a
 * run of rows built around one big item, and it runs again whenever the data or the span size
 * changes. The layout manager calls getLayoutOrder with an adapter position and a direction: a
 * position inside a block gets the whole block's placement, and any other position gets one plain
 * row. The offset methods convert between real item indices and layout positions, which drift
 * apart after each block by its big item's increased count; mBeforeCounts turns group indices into
 * adapter positions.
 */
package com.huawei.gallery.app.timebucket.irregular;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.ui.IrregularItemInfo;
import com.huawei.gallery.view.ui.recyclerview.GridLayoutProvider;
import com.huawei.gallery.view.ui.recyclerview.IrregularLayoutManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;

public class GroupLayoutKeyInfo {

    private static final String TAG = LogTags.getAppTag(GroupLayoutKeyInfo.class.getSimpleName());

    /**
     * Shift that packs the row above the column in a sort key, so keys order by row and then by
     * column; this holds only while columns stay below 16.
     */
    private static final int OFFSET = 4;

    private static final int INIT_VALUE = -1;

    private static final int INIT_CAPACITY = 2;

    /**
     * A null argument compares as equal. Subtraction cannot overflow here because keys are small
     * non-negative packed values.
     */
    private static final Comparator<ItemPositionInfo> ASCENDING_COMPARATOR = (firstItem, secondItem) -> {
        if (firstItem != null && secondItem != null) {
            return firstItem.getOrder() - secondItem.getOrder();
        }
        return 0;
    };

    private static final Comparator<ItemPositionInfo> DESCENDING_COMPARATOR = (firstItem, secondItem) -> {
        if (firstItem != null && secondItem != null) {
            return secondItem.getOrder() - firstItem.getOrder();
        }
        return 0;
    };

    private final GridLayoutProvider mProvider;

    /**
     * Count of adapter positions before this group; it is added to group indices to form adapter
     * positions and subtracted in getLayoutOrder.
     */
    int mBeforeCounts;

    int mSlotGap;

    int mSpanSize;

    ArrayList<IrregularItemInfo> mIrregularItemInfos;

    int mGroupId;

    private int mDefaultSize;

    /**
     * Filled by searchBigItems in ascending index order, which lets the scans below stop at the
     * first block past a position.
     */
    ArrayList<BlockIndex> mBlockIndices;

    public GroupLayoutKeyInfo(
            int beforeCounts, int slotGap, int spanSize, int groupId, GridLayoutProvider provider) {
        mBlockIndices = new ArrayList<>();
        this.mBeforeCounts = beforeCounts;
        this.mSlotGap = slotGap;
        this.mSpanSize = spanSize;
        this.mGroupId = groupId;
        this.mProvider = provider;
    }

    public void setBeforeCounts(int beforeCounts) {
        this.mBeforeCounts = beforeCounts;
    }

    public void setSpanSize(int spanSize) {
        this.mSpanSize = spanSize;
        // Block geometry depends on the column count, so the blocks are rebuilt here; setSlotGap
        // does not rebuild them because the gap plays no part in the search.
        searchBigItems();
    }

    public void setSlotGap(int slotGap) {
        this.mSlotGap = slotGap;
    }

    public boolean setSubData(ArrayList<IrregularItemInfo> glideModels) {
        if (glideModels == null) {
            GalleryLog.debug(TAG, "setSubData subData null");
            return false;
        }
        // Data has already been updated
        if (mIrregularItemInfos != null && mIrregularItemInfos.size() == glideModels.size()) {
            return false;
        }
        mIrregularItemInfos = glideModels;
        searchBigItems();
        return true;
    }

    public void setDefaultSize(int size) {
        mDefaultSize = size;
    }

    protected int getGroupSize() {
        if (mIrregularItemInfos == null || mIrregularItemInfos.size() == 0) {
            // Used until item data arrives, so rows can still be laid out without any blocks.
            return mDefaultSize;
        } else {
            return mIrregularItemInfos.size();
        }
    }

    /**
     * Get the extra positions added by big items.
     * @param position the position
     * @return offset integer
     */
    public int getGroupExtraCounts(int position) {
        TraceControllerUtils.beginSection("getGroupSize");
        int size = getGroupSize();
        // Extra positions are reported only for the position equal to the group size, just past
        // the last item; every other position gets 0.
        if (position != size) {
            TraceControllerUtils.endSection();
            return 0;
        }
        TraceControllerUtils.endSection();
        TraceControllerUtils.beginSection("mBlockIndices");
        int result = 0;
        Iterator<BlockIndex> iterator = mBlockIndices.iterator();
        while (iterator.hasNext()) {
            result += iterator.next().bigMediaItem.getIncreasedCount();
        }
        TraceControllerUtils.endSection();
        return result;
    }

    public int offsetLayoutPositionToRealIndex(int asbPosition) {
        int ans = 0;
        Iterator<BlockIndex> iterator = mBlockIndices.iterator();
        while (iterator.hasNext()) {
            BlockIndex index = iterator.next();
            int currentOffset = index.bigMediaItem.getIncreasedCount();
            int fakeStart = index.startIndex + ans;
            int fakeEnd = index.endIndex + ans + currentOffset;
            GalleryLog.debug("offsetLayoutPositionToRealIndex","currentOffset" + currentOffset + " fakeEnd " + fakeEnd + " asbPosition " + asbPosition + " fakeStart " + fakeStart);
            // Stops at the first block whose shifted range contains the position, or that starts
            // after it. The range runs from the block's start to its end plus its own count. Only
            // blocks passed in full add their count to the amount subtracted.
            if ((asbPosition <= fakeEnd && asbPosition >= fakeStart) || asbPosition < fakeStart) {
                break;
            }
            ans += currentOffset;
        }
        GalleryLog.debug("offsetLayoutPositionToRealIndex", "offsetHappenedBefore" + ans);
        return asbPosition - ans;
    }

    /**
     * Get offset.
     *
     * @param starIndex the starIndex
     * @param index     the index
     * @param w         the w
     * @param h         the h
     * @return the offset
     */
    private int getOffsetInBlock(int starIndex, int index, int w, int h) {
        // Both indices are relative to the block start. Row i's small items begin at starIndex + i
        // * (spanSize - w), and the last row whose start lies before index sets how many cells the
        // big item covers ahead of it. Example with span 4, w 2, h 2, starIndex 1: the starts are
        // 1 and 3, index 2 falls in row 0 for offset 1, and index 4 falls in row 1 for offset 3.
        int result = 0;
        int[] startPositions = new int[h];
        for (int i = 0; i < h; i++) {
            startPositions[i] = starIndex + i * (mSpanSize - w);
        }
        int index_i = INIT_VALUE;
        for (int i = h - 1; i >= 0; i--) {
            if (startPositions[i] < index) {
                index_i = i;
                break;
            }
        }
        if (index_i == 0) {
            result = result + w - 1;
        } else if (index_i > 0) {
            result = result + w * index_i + w - 1;
        } else {
            // Reached when index is at or before the big item's column in the first row; the
            // offset stays 0.
            GalleryLog.error(TAG, "offsetIndex invalid " + index_i);
        }
        return result;
    }

    public int offsetRealPositionToLayoutPosition(int realIndex) {
        int offset = 0;
        Iterator<BlockIndex> iterator = mBlockIndices.iterator();
        while (iterator.hasNext()) {
            BlockIndex index = iterator.next();
            int startIndex = index.startIndex;
            int currentCount = index.bigMediaItem.getIncreasedCount();
            if (realIndex <= index.endIndex && realIndex >= startIndex) {
                // Inside a block, the in-block shift adds to the counts of earlier blocks.
                // Example: a block starting at 4 with the numbers above maps real index 8 to 8 + 3
                // = 11, plus earlier counts, which is the last cell of the block's second row.
                offset += getOffsetInBlock(index.bigIndex - index.startIndex,
                        realIndex - index.startIndex,
                        index.bigMediaItem.getShowWidth(),
                        index.bigMediaItem.getShowHeight());
                return realIndex + offset;
            }
            if (realIndex < startIndex) {
                return realIndex + offset;
            }
            offset = offset + currentCount;
        }
        return realIndex + offset;
    }

    protected void searchBigItems() {
        mBlockIndices.clear();
        if (mIrregularItemInfos == null || mIrregularItemInfos.size() == 0) {
            return;
        }
        final int len = mIrregularItemInfos.size();
        int preIndex = INIT_VALUE;
        int preOffset = INIT_VALUE;
        for (int i = 0; i < len; i++) {
            IrregularItemInfo info = mIrregularItemInfos.get(i);
            // Only items wider than one cell that score at or above the preferred threshold can
            // become big items.
            if (info.getShowWidth() == 1
                    || info.getScore() < GalleryUtils.getPicturePreferredThreshold()) {
                continue;
            }
            // Column of item i, counted from the first item after the previous block, which always
            // starts at column 0.
            int curOffset = (i - (preIndex + 1)) % mSpanSize;
            // Skipped when the big item would not fit in the columns left in its row.
            if (mSpanSize - curOffset < info.getShowWidth()) {
                continue;
            }
            int startIndex = i - curOffset;
            // The block holds the big item plus (span - width) small items in each of its height
            // rows. Example: span 4 and a 2x2 big item at index 5 with no earlier block give
            // offset 1, start 4 and end 8, so the block covers items 4 to 8.
            int endIndex = startIndex + (mSpanSize - info.getShowWidth()) * info.getShowHeight();
            // A block is kept only if its big item sits in a different column from the previous
            // block's and at least one full row of items follows it.
            if (preOffset != curOffset) {
                int nextIndex = endIndex + mSpanSize;
                if (nextIndex < len) {
                    mBlockIndices.add(new BlockIndex(startIndex, endIndex, i, info));
                    preOffset = curOffset;
                    preIndex = endIndex;
                    // Jumps over one full row after the block, and the loop increment moves one
                    // more, so the next candidate is at least a row away.
                    i = nextIndex;
                }
            }
        }
    }

    private IrregularLayoutManager.LayoutControlInfo getNormalLayoutOrder(
            int preIndex, int index, int len, int direction) {
        // Finds the plain row holding index by counting columns from the item after the last
        // preceding block; the group's final row may hold fewer than spanSize items.
        int curOffset = (index - (preIndex + 1)) % mSpanSize;
        int spanSize = mSpanSize;
        int startIndex = index - curOffset;
        if (startIndex + mSpanSize > len) {
            spanSize = len - startIndex;
        }
        // Layout starts at the row's first item when moving down and at its last item when moving
        // up, then walks across the row in that direction.
        int titlePosition = direction > 0 ? startIndex : (startIndex + spanSize - 1);
        ArrayList<IrregularLayoutManager.LayoutOrder> layoutList = new ArrayList<>();
        // The first row of the group gets no gap above it.
        int offset = (startIndex == 0) ? 0 : mSlotGap;
        int itemSize = getItemSize();
        for (int i = 0; i < spanSize; i++) {
            int targetIndex = direction * i + titlePosition;
            layoutList.add(new IrregularLayoutManager.LayoutOrder(targetIndex + mBeforeCounts,
                    1,
                    new IrregularLayoutManager.ItemLayoutInfo(itemSize, itemSize, offset, (targetIndex - startIndex) * (mSlotGap + itemSize))));
        }
        int titleHeight = 0;
        int headerHeight = offset + itemSize;
        // The title height is 0, and the header height is the row's top gap plus the item size.
        int[] extras = {titleHeight, headerHeight};
        return new IrregularLayoutManager.LayoutControlInfo(titlePosition + mBeforeCounts, mGroupId, extras, layoutList);
    }

    public IrregularLayoutManager.LayoutControlInfo getLayoutOrder(int pos, int direction) {
        int index = pos - mBeforeCounts;
        int preIndex = INIT_VALUE;
        for (BlockIndex item : mBlockIndices) {
            int startIndex = item.startIndex;
            int endIndex = item.endIndex;
            // Blocks are checked in ascending order; preIndex keeps the end of the last block
            // before index so getNormalLayoutOrder can align rows after it.
            if (index >= startIndex && index <= endIndex) {
                return item.getLayoutInfo(direction);
            }
            if (index < startIndex) {
                break;
            }
            preIndex = endIndex;
        }
        return getNormalLayoutOrder(preIndex, index, getGroupSize(), direction);
    }

    private int getItemSize() {
        return mProvider.getItemHeight();
    }

    /**
     * A block of items laid out around one big item.
     */
    class BlockIndex {

        private int bigIndex;

        private int startIndex;

        private int endIndex;

        private IrregularItemInfo bigMediaItem;

        BlockIndex(int startIndex, int endIndex, int bigIndex, IrregularItemInfo bigMediaItem) {
            this.startIndex = startIndex;
            this.endIndex = endIndex;
            this.bigIndex = bigIndex;
            this.bigMediaItem = bigMediaItem;
        }

        private void refreshLayoutInfo(ArrayList<ItemPositionInfo> itemInfos, int direction,
                                       int heightValue, int widthValue, int[] starPos) {
            // Every block except one starting at the group's first item is pushed down by one gap.
            int headerHeight = (startIndex == 0) ? 0 : mSlotGap;
            for (int i = startIndex; i <= endIndex; i++) {
                int column;
                int row;
                int itemWidth;
                int itemHeight;
                // The big item takes its own column in the block's first row and spans its full
                // width and height.
                if (bigIndex == i) {
                    column = bigIndex - startIndex;
                    row = 0;
                    itemWidth = widthValue;
                    itemHeight = heightValue;
                } else {
                    // Small items use the same row search as getOffsetInBlock, here with absolute
                    // indices, to find their cell past the big item's covered cells; row and
                    // column follow from that cell.
                    int index_i = INIT_VALUE;
                    for (int j = heightValue - 1; j >= 0; j--) {
                        if (starPos[j] < i) {
                            index_i = j;
                            break;
                        }
                    }
                    int offsetIndex = i;
                    if (index_i == 0) {
                        offsetIndex += widthValue - 1;
                    }
                    if (index_i > 0) {
                        offsetIndex += index_i * widthValue + widthValue - 1;
                    }
                    row = (offsetIndex - startIndex) / mSpanSize;
                    column = (offsetIndex - startIndex) % mSpanSize;
                    itemWidth = 1;
                    itemHeight = 1;
                }
                int itemSize = getItemSize();
                int width = itemHeight * itemSize + (itemHeight - 1) * mSlotGap;
                int height = itemWidth * itemSize + (itemWidth - 1) * mSlotGap;
                int top = (row == 0) ? headerHeight : ((itemSize + mSlotGap) * row) + headerHeight;
                int left = (column == 0) ? 0 : (mSlotGap + itemSize) * column;
                IrregularLayoutManager.ItemLayoutInfo layoutInfo = new IrregularLayoutManager.ItemLayoutInfo(
                        new int[] {width, height, top, left, itemWidth, itemHeight});
                if (direction > 0) {
                    // The packed key sorts items top to bottom and then left to right.
                    itemInfos.add(new ItemPositionInfo(i, (row << OFFSET) + column, row + 1, layoutInfo));
                } else {
                    // Laying out upwards orders items by their bottom row
                    int bottomRow = row + itemHeight;
                    itemInfos.add(new ItemPositionInfo(i, (bottomRow << OFFSET) + column, bottomRow, layoutInfo));
                }
            }
        }

        /**
         * Iterate over positions and
         * get LayoutInfo.
         * @param direction , direction
         * @return LayoutInfo
         */
        public IrregularLayoutManager.LayoutControlInfo getLayoutInfo(int direction) {
            final int heightValue = bigMediaItem.getShowHeight();
            final int widthValue = bigMediaItem.getShowWidth();
            int[] starPos = new int[heightValue];
            // extras[0] stays 0, and extras[i + 1] is the height of i + 1 rows, less one gap when
            // the block starts at the group's first item.
            int[] extras = new int[heightValue + 1];
            int headerHeight = (startIndex == 0) ? mSlotGap : 0;
            final int itemSize = getItemSize();
            for (int i = 0; i < heightValue; i++) {
                extras[i + 1] = (mSlotGap + itemSize) * (i + 1) - headerHeight;
                starPos[i] = bigIndex + i * (mSpanSize - widthValue);
            }
            ArrayList<ItemPositionInfo> itemInfos = new ArrayList<>();
            refreshLayoutInfo(itemInfos, direction, heightValue, widthValue, starPos);
            // Sorting by the packed key puts the list in the order of the layout direction.
            itemInfos.sort(direction > 0 ? ASCENDING_COMPARATOR : DESCENDING_COMPARATOR);
            ArrayList<IrregularLayoutManager.LayoutOrder> layoutList = new ArrayList<>();
            for (ItemPositionInfo item : itemInfos) {
                GalleryLog.debug("getLayoutOrder",
                        "item.position is "
                                + item.position
                                +
                                " item.order is "
                                + ((item.order & 0xf0) >> OFFSET));
                layoutList.add(new IrregularLayoutManager.LayoutOrder(item.position + mBeforeCounts, item.getRowIndex(), item.info));
            }
            // The block is anchored at its first item when laying out downward and at its last
            // item when laying out upward.
            return new IrregularLayoutManager.LayoutControlInfo((direction > 0 ? startIndex : endIndex) + mBeforeCounts, mGroupId, extras, layoutList);
        }
    }

    /**
     * Position, order and layout of one item in a block.
     */
    static class ItemPositionInfo {

        private int position;

        /**
         * Packed row and column key, used only for sorting.
         */
        private Integer order;

        /**
         * Row value passed to the layout order: row + 1 when moving down, the bottom row when
         * moving up.
         */
        private Integer rowIndex;

        private IrregularLayoutManager.ItemLayoutInfo info;

        ItemPositionInfo(int pos, int order, int rowIndex, IrregularLayoutManager.ItemLayoutInfo info) {
            this.position = pos;
            this.order = order;
            this.rowIndex = rowIndex;
            this.info = info;
        }

        Integer getRowIndex() {
            return rowIndex;
        }

        public int getPosition() {
            return position;
        }

        public int getOrder() {
            return order;
        }
    }
}
