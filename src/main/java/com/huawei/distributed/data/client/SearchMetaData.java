package com.huawei.distributed.data.client;

/**
 * SearchMetaData
 *
 * The definition of search management.
 */
public class SearchMetaData extends MetaData {
    /**
     * The key of the search type among the metadata values.
     */
    public static final String SEARCH_TYPE = "search_type";

    /**
     * Do not use full-text indexing.
     */
    public static final int NO_INDEX = 0;

    /**
     * Enable full-text indexing.
     */
    public static final int NEED_INDEX = 1;
}
