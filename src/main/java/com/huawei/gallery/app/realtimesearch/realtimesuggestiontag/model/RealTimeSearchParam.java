package com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.model;

import com.android.gallery3d.util.LogTags;

import org.apache.lucene.search.Query;

/**
 * model param of realTime suggestion tag search
 */
public class RealTimeSearchParam {
    private static final String TAG = LogTags.getAppTag("RealTimeSearchParam");
    private int mGroupLimitCount;
    private Query mAppendQuery;
    private String mSearchText;
    private boolean mIsAiSearch;

    /**
     * Values are copied from the builder when build() runs, so later builder calls do not change
     * an instance already built.
     */
    public RealTimeSearchParam(Builder builder) {
        this.mSearchText = builder.mBuilderSearchText;
        this.mAppendQuery = builder.mBuilderAppendQuery;
        this.mGroupLimitCount = builder.mBuilderGroupLimitCount;
        this.mIsAiSearch = builder.mIsAiSearch;
    }

    public String getSearchText() {
        return mSearchText;
    }

    public Query getAppendQuery() {
        return mAppendQuery;
    }

    public boolean isAiSearch() {
        return mIsAiSearch;
    }

    /**
     * Buider_for_param.
     */
    public static final class Builder {
        private String mBuilderSearchText;
        private Query mBuilderAppendQuery;
        private int mBuilderGroupLimitCount;
        private boolean mIsAiSearch;

        /**
         *  if search text.
         *
         * @param searchText search text.
         * @return builder data.
         */
        public Builder searchText(String searchText) {
            this.mBuilderSearchText = searchText;
            return this;
        }

        /**
         * Build append query for param.
         *
         * @param appendQuery appendQuery.
         * @return ins.
         */
        public Builder appendQuery(Query appendQuery) {
            // The local loader combines this query with the parsed words through
            // SearchTools.getQueryParseAll.
            this.mBuilderAppendQuery = appendQuery;
            return this;
        }

        /**
         * Build GroupCount to the limit count value.
         *
         * @param count Group number.
         * @return Builder.
         */
        public Builder groupLimitCount(int count) {
            this.mBuilderGroupLimitCount = count;
            return this;
        }

        /**
         * Build aiSearch.
         *
         * @param isAiSearch result data.
         * @return info data.
         */
        public Builder aiSearch(boolean isAiSearch) {
            // When true, RealTimeLocalTagLoader returns an empty tag list without opening the
            // index.
            this.mIsAiSearch = isAiSearch;
            return this;
        }

        /**
         * build ins.
         *
         * @return ins.
         */
        public RealTimeSearchParam build() {
            return new RealTimeSearchParam(this);
        }
    }
}
