/*
 * A mutable record for one grid row: its group, index within the group, data position, view type
 * (title, item, header or footer) and a start/end range.
 */
package com.huawei.gallery.app.timebucket;

import android.util.Pair;

public class TimeBucketPositionType {
    public static final int FOOTER_VIEW_TYPE = 3;
    public static final int HEADER_VIEW_TYPE = 2;
    public static final int ITEM_VIEW_TYPE = 1;
    public static final int TITLE_VIEW_TYPE = 0;
    private int mEnd;
    private int mGroup;
    private int mPosition;
    private int mStart;
    private int mSubIndex;
    private int mType;

    /**
     * The range defaults to (0, 0).
     */
    public TimeBucketPositionType(int group, int subIndex, int position, int type) {
        this(group, subIndex, position, type, new Pair<Integer, Integer>(0, 0));
    }

    public TimeBucketPositionType(int group, int subIndex, int position, int type, Pair<Integer, Integer> range) {
        this.mGroup = group;
        this.mSubIndex = subIndex;
        this.mPosition = position;
        this.mType = type;
        // The range and both of its values must be non-null, because they are unboxed here.
        this.mStart = range.first.intValue();
        this.mEnd = range.second.intValue();
    }

    public int getGroup() {
        return this.mGroup;
    }

    public void setGroup(int group) {
        this.mGroup = group;
    }

    public int getSubIndex() {
        return this.mSubIndex;
    }

    public void setSubIndex(int subIndex) {
        this.mSubIndex = subIndex;
    }

    public int getPosition() {
        return this.mPosition;
    }

    public void setPosition(int position) {
        this.mPosition = position;
    }

    public int getType() {
        return this.mType;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public int getStart() {
        return this.mStart;
    }

    public int getEnd() {
        return this.mEnd;
    }

    /**
     * Leaves out subIndex, start and end.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("group:");
        sb.append(this.mGroup);
        sb.append(" position:");
        sb.append(this.mPosition);
        sb.append(" type:");
        sb.append(this.mType);
        return sb.toString();
    }
}
