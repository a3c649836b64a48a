package com.huawei.gallery.ui;

/**
 * Place of an item in a grouped (time line) list: the group and the index in the group. The
 * group's title has index -1. Two coordinates are equal when both parts are.
 */
public class ItemCoordinate {
    public final int group;
    public final int subIndex;

    public ItemCoordinate(int group, int subIndex) {
        this.group = group;
        this.subIndex = subIndex;
    }

    public boolean isTitle() {
        return subIndex == -1;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ItemCoordinate)) {
            return false;
        }
        ItemCoordinate coordinate = (ItemCoordinate) other;
        return group == coordinate.group && subIndex == coordinate.subIndex;
    }

    @Override
    public int hashCode() {
        return 31 * group + subIndex;
    }
}
