/*
 * Stand-in for the device search service client (com.huawei.nb.searchmanager): the description
 * of one field of an index (its schema entry).
 */

package com.huawei.nb.searchmanager.client.model;

/**
 * One field of the index schema: its name, whether it is the primary key, how it is indexed and
 * whether it is searched and stored.
 */
public class IndexForm {
    private final String mIndexFieldName;
    private boolean mIsPrimaryKey;
    private String mIndexType;
    private boolean mIsSearch = true;
    private boolean mIsStore = true;

    public IndexForm(String indexFieldName) {
        mIndexFieldName = indexFieldName;
    }

    public String getIndexFieldName() {
        return mIndexFieldName;
    }

    public void setPrimaryKey(boolean isPrimaryKey) {
        mIsPrimaryKey = isPrimaryKey;
    }

    public boolean isPrimaryKey() {
        return mIsPrimaryKey;
    }

    public void setIndexType(String indexType) {
        mIndexType = indexType;
    }

    public void setSearch(boolean isSearch) {
        mIsSearch = isSearch;
    }

    public void setStore(boolean isStore) {
        mIsStore = isStore;
    }
}
