/*
 * Bundles the four parts of a content query (projection, selection, selection arguments, sort
 * order) into an immutable value assembled through Builder. Each Builder setter returns the
 * builder for chaining, and build() copies the current fields into a new QueryParams.
 */
package com.huawei.gallery.media;

import com.huawei.gallery.util.commonutils.ListUtil;

import java.util.Arrays;

public class QueryParams {
    public final String[] projection;
    public final String selection;
    public final String[] selectionArgs;
    public final String sortOrder;

    /**
     * Takes the builder's array references as they are, so instances built from one builder share
     * the same cloned arrays.
     */
    private QueryParams(Builder builder) {
        projection = builder.mProjection;
        selection = builder.mSelection;
        selectionArgs = builder.mSelectionArgs;
        sortOrder = builder.mSortOrder;
    }

    @Override
    public String toString() {
        // Arrays.toString prints null arrays as "null", so unset parts still appear.
        return "QueryParams{ "
                + "projection= " + Arrays.toString(projection)
                + ", selection= " + selection
                + ", selectionArgs= " + Arrays.toString(selectionArgs)
                + ", sortOrder= " + sortOrder
                + "}";
    }

    public static class Builder {
        /**
         * Every part defaults to null, so any setter left uncalled yields a null field.
         */
        private String[] mProjection = null;
        private String mSelection = null;
        private String[] mSelectionArgs = null;
        private String mSortOrder = null;

        /**
         * When ListUtil.isEmpty reports the array empty, the call changes nothing and the earlier
         * value stays; otherwise a clone is stored, so later edits to the caller's array do not
         * reach the params.
         */
        public Builder withProjection(String[] projection) {
            if (!ListUtil.isEmpty(projection)) {
                mProjection = projection.clone();
            }
            return this;
        }

        public Builder withSelection(String selection) {
            mSelection = selection;
            return this;
        }

        public Builder withSelectionArgs(String[] selectionArgs) {
            if (!ListUtil.isEmpty(selectionArgs)) {
                mSelectionArgs = selectionArgs.clone();
            }
            return this;
        }

        public Builder withSortOrder(String sortOrder) {
            mSortOrder = sortOrder;
            return this;
        }

        public QueryParams build() {
            return new QueryParams(this);
        }
    }
}
