/*
 * Converts between a vertical pixel offset and a flat item index over a list of groups, and gives
 * the left and top of an index by asking the group that holds it. updateGroupData must run first,
 * since every method walks the stored list.
 */
package com.huawei.gallery.app.timebucket;

import com.huawei.gallery.data.AbsGroupData;

import java.util.List;

public class TimeBucketLayoutHelper {
    private List<AbsGroupData> mGroupDataList;

    public void updateGroupData(List<AbsGroupData> input) {
        this.mGroupDataList = input;
    }

    public int getIndex(int y, int widthSize) {
        int index = 0;
        // Whole groups are skipped while y passes them, adding each group's sub-data size. With
        // widthSize 100, a first group of ratio 3 with 5 entries, and y 420, the loop leaves y 120
        // and index 5. The result is then ((120-100)/100)*4+6 = 6.
        for (AbsGroupData group : this.mGroupDataList) {
            int height = group.getTotalHeightRatio() * widthSize;
            if (y < height) {
                break;
            }
            y -= height;
            index += group.getSubDataSize();
        }
        // The first widthSize band maps to the reached index; each later band adds four.
        if (y < widthSize) {
            return index;
        }
        return ((y - widthSize) / widthSize) * 4 + (index + 1);
    }

    public int getLeft(int index) {
        int restIndex = index;
        for (AbsGroupData group : this.mGroupDataList) {
            int dataSize = group.getSubDataSize();
            if (restIndex < dataSize) {
                return group.getLeft(restIndex);
            }
            restIndex -= dataSize;
        }
        return 0;
    }

    public int getTop(int index) {
        int top = 0;
        int restIndex = index;
        for (AbsGroupData group : this.mGroupDataList) {
            int dataSize = group.getSubDataSize();
            // Tops add up in raw ratio units, not scaled by a width. An index past all groups
            // returns the summed height.
            int height = group.getTotalHeightRatio();
            if (restIndex < dataSize) {
                return top + group.getHeightRatio(restIndex);
            }
            restIndex -= dataSize;
            top += height;
        }
        return top;
    }
}
