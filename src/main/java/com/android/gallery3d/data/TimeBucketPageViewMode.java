/*
 * Names the grouping modes for distributed data and maps each one to a normalized date-format
 * string. YEAR delegates to MONTH, so year and month modes return the same value, "month_mode".
 */
package com.android.gallery3d.data;

/**
 * distributed data grouping mode.
 */
public enum TimeBucketPageViewMode {

    /**
     * day mode.
     */
    DAY {
        @Override
        public String getNormalizedDateFormat() {
            return "day_mode";
        }
    },

    /**
     * month mode.
     */
    MONTH {
        @Override
        public String getNormalizedDateFormat() {
            return "month_mode";
        }
    },

    /**
     * year mode.
     */
    YEAR {
        @Override
        public String getNormalizedDateFormat() {
            return MONTH.getNormalizedDateFormat();
        }
    };

    public abstract String getNormalizedDateFormat();
}
