/*
 * Chains date-range tests for yyyyMMdd strings in the order last week, last month, this year, last
 * year, then END. Each constant checks its range through SearchDateTimeUtils, names the range to
 * try next, and supplies an index and a string resource. END matches nothing, points to itself and
 * returns 0 for both values, so a walk along getNextStrategy stops there.
 */
package com.huawei.gallery.feature.search;

import com.huawei.photos.R;

public enum SearchDateTimeStrategy {
    /**
     * The ranges can overlap (a day in last week is often also in this year), so the order in
     * which getNextStrategy visits them decides which label a first-match walk yields.
     */
    LAST_WEEK {
        @Override
        public boolean isSatisfied(String time) {
            return SearchDateTimeUtils.isLastWeek(time);
        }

        @Override
        public SearchDateTimeStrategy getNextStrategy() {
            return LAST_MONTH;
        }

        @Override
        public int getId() {
            return LAST_WEEK_INDEX;
        }

        @Override
        public int getStringId() {
            return R.string.search_suggestion_timeitem_lastweek;
        }
    },
    LAST_MONTH {
        @Override
        public boolean isSatisfied(String time) {
            return SearchDateTimeUtils.isLastMonth(time);
        }

        @Override
        public SearchDateTimeStrategy getNextStrategy() {
            return THIS_YEAR;
        }

        @Override
        public int getId() {
            return LAST_MONTH_INDEX;
        }

        @Override
        public int getStringId() {
            return R.string.search_suggestion_timeitem_lastmonth;
        }
    },
    THIS_YEAR {
        @Override
        public boolean isSatisfied(String time) {
            return SearchDateTimeUtils.isThisYear(time);
        }

        @Override
        public SearchDateTimeStrategy getNextStrategy() {
            return LAST_YEAR;
        }

        @Override
        public int getId() {
            return THIS_YEAR_INDEX;
        }

        @Override
        public int getStringId() {
            return R.string.search_suggestion_timeitem_thisyear;
        }
    },
    LAST_YEAR {
        @Override
        public boolean isSatisfied(String time) {
            return SearchDateTimeUtils.isLastYear(time);
        }

        @Override
        public SearchDateTimeStrategy getNextStrategy() {
            return END;
        }

        @Override
        public int getId() {
            return LAST_YEAR_INDEX;
        }

        @Override
        public int getStringId() {
            return R.string.search_suggestion_timeitem_lastyear;
        }
    },
    END {
        @Override
        public boolean isSatisfied(String time) {
            return false;
        }

        @Override
        public SearchDateTimeStrategy getNextStrategy() {
            // Returning itself rather than null means repeated getNextStrategy calls from END
            // never fail; a loop must stop on END itself.
            return END;
        }

        @Override
        public int getId() {
            return 0;
        }

        @Override
        public int getStringId() {
            return 0;
        }
    };

    /**
     * Ids follow chain order: LAST_WEEK 0, LAST_MONTH 1, THIS_YEAR 2, LAST_YEAR 3. END also
     * returns 0, the same as LAST_WEEK, so getId alone cannot tell them apart.
     */
    private static final int LAST_MONTH_INDEX = 1;
    private static final int LAST_WEEK_INDEX = 0;
    private static final int LAST_YEAR_INDEX = 3;
    private static final int THIS_YEAR_INDEX = 2;

    public abstract int getId();

    public abstract SearchDateTimeStrategy getNextStrategy();

    public abstract int getStringId();

    /**
     * For null or empty input every constant returns false, either from the empty check in
     * SearchDateTimeUtils or, for END, unconditionally.
     */
    public abstract boolean isSatisfied(String time);
}
