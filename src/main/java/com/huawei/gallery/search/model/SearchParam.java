/*
 * Carries the settings of one search: a lazily created SearchData that supplies the Lucene query,
 * a per-group document limit, a search step and grouping fields. toString prints these settings
 * for logs.
 */
package com.huawei.gallery.search.model;

import com.huawei.gallery.search.util.SearchData;

import org.apache.lucene.search.Query;

public class SearchParam {

    private String groupValue;
    private String queryField;
    /**
     * Defaults to 5 documents per group until setGroupDocsLimit changes it.
     */
    private int groupDocsLimit = 5;
    private int totalHit;
    private int mSearchStep;

    private SearchData mSearchData;

    public SearchParam() {
    }

    public SearchParam(SearchData searchData) {
        this.mSearchData = searchData;
    }

    public String getGroupValue() {
        return this.groupValue;
    }

    public String getQueryField() {
        return this.queryField;
    }

    public int getTotalHit() {
        return this.totalHit;
    }

    public int getGroupDocsLimit() {
        return this.groupDocsLimit;
    }

    public void setGroupDocsLimit(int groupDocsLimit) {
        this.groupDocsLimit = groupDocsLimit;
    }

    public int getSearchStep() {
        return mSearchStep;
    }

    public void setSearchStep(int searchStep) {
        this.mSearchStep = searchStep;
    }

    /**
     * With the no-argument constructor mSearchData starts null; the first call creates a default
     * SearchData and keeps it, so later calls and toString use the same instance.
     */
    public Query getQuery() {
        if (mSearchData == null) {
            mSearchData = new SearchData();
        }

        return mSearchData.getQuery();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("SearchParam").append('{');
        // Appends mSearchData's own toString, or the text null if getQuery has not yet been called
        // on a default-constructed instance.
        builder.append(mSearchData).append(", \n");
        builder.append("groupValue").append(" : ").append(this.getGroupValue()).append(", \n");
        builder.append("queryField").append(" : ").append(this.getQueryField()).append(", \n");
        builder.append("groupDocsLimit").append(" : ").append(this.getGroupDocsLimit());
        builder.append(", \n");
        builder.append("totalHit").append(" : ").append(this.getTotalHit()).append(", \n");
        return builder.toString();
    }
}
