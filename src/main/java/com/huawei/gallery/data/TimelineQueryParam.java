/*
 * Holds the selection pieces a timeline query needs; they are filled through the nested Builder
 * and read by the timeline helpers to build where clauses and positional argument lists. The
 * constructor copies each builder field by reference, so lists passed to the builder are shared.
 * Any field left unset stays null, or false for the thing-category flag. Each where string must
 * carry as many placeholders as its matching argument list supplies, because the helpers join
 * clauses and arguments by position.
 */
package com.huawei.gallery.data;

import java.util.List;

public class TimelineQueryParam {
    private String mWhereClause;
    private List<String> mWhereArgs;
    private String mOrderBy;
    private String mExtraWhere;
    private String mTimeColumnName;
    /**
     * Chooses the things-image loader over the general item loader when media items are built.
     */
    private boolean mIsThingCategory;
    private DateRange mDateRange;
    private List<String> mExtraWhereArgs;

    public TimelineQueryParam(Builder builder) {
        mWhereClause = builder.mWhereClause;
        mWhereArgs = builder.mWhereArgs;
        mOrderBy = builder.mOrderBy;
        mExtraWhere = builder.mExtraWhere;
        mDateRange = builder.mDateRange;
        mExtraWhereArgs = builder.mExtraWhereArgs;
        mTimeColumnName = builder.mTimeColumnName;
        mIsThingCategory = builder.mIsThingCategory;
    }

    public String getWhereClause() {
        return mWhereClause;
    }

    public List<String> getWhereArgs() {
        return mWhereArgs;
    }

    public String getOrderBy() {
        return mOrderBy;
    }

    public String getExtraWhere() {
        return mExtraWhere;
    }

    public List<String> getExtraWhereArgs() {
        return mExtraWhereArgs;
    }

    public DateRange getDateRange() {
        return mDateRange;
    }

    public String getTimeColumnName() {
        return mTimeColumnName;
    }

    public boolean isThingCategory() {
        return mIsThingCategory;
    }

    /**
     * Each build call makes a new param from the builder's current fields, so one builder can
     * yield several params that share the same list objects.
     */
    public static class Builder {
        private String mWhereClause;
        private List<String> mWhereArgs;
        private String mOrderBy;
        private String mExtraWhere;
        private String mTimeColumnName;
        private List<String> mExtraWhereArgs;
        private DateRange mDateRange;
        private boolean mIsThingCategory;

        public Builder setWhereClause(String whereClause) {
            mWhereClause = whereClause;
            return this;
        }

        public Builder setWhereArgs(List<String> whereArgs) {
            mWhereArgs = whereArgs;
            return this;
        }

        public Builder setOrderBy(String orderBy) {
            mOrderBy = orderBy;
            return this;
        }

        public Builder setExtraWhere(String extraWhere) {
            mExtraWhere = extraWhere;
            return this;
        }

        public Builder setExtraWhereArgs(List<String> extraWhereArgs) {
            mExtraWhereArgs = extraWhereArgs;
            return this;
        }

        public Builder setDateRange(DateRange dateRange) {
            mDateRange = dateRange;
            return this;
        }

        public Builder setTimeColumnName(String timeColumnName) {
            mTimeColumnName = timeColumnName;
            return this;
        }

        public Builder setIsThingCategory(boolean isThingCategory) {
            mIsThingCategory = isThingCategory;
            return this;
        }

        public TimelineQueryParam build() {
            return new TimelineQueryParam(this);
        }
    }
}
