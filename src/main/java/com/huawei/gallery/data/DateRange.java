package com.huawei.gallery.data;

/**
 * A span of time in milliseconds, from a start to an end date. Ranges are built open-ended with
 * create(start) and closed with end(end) once the next range is known.
 */
public class DateRange {
    private final long mStartDate;
    private long mEndDate;

    public DateRange(long startDate, long endDate) {
        mStartDate = startDate;
        mEndDate = endDate;
    }

    /**
     * A range that starts and, until end is called, also ends at start.
     */
    public static DateRange create(long start) {
        return new DateRange(start, start);
    }

    public DateRange end(long end) {
        mEndDate = end;
        return this;
    }

    public long getStartDate() {
        return mStartDate;
    }

    public long getEndDate() {
        return mEndDate;
    }

    @Override
    public String toString() {
        return "DateRange{" + mStartDate + " - " + mEndDate + "}";
    }
}
