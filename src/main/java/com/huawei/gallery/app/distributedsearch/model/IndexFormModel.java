package com.huawei.gallery.app.distributedsearch.model;

import com.android.gallery3d.util.LogTags;

/**
 * Index settings for one field. There are no setters, so the values are fixed once build() fills
 * them in.
 */
public final class IndexFormModel {
    private static final String TAG = LogTags.getAppTag("IndexFormModel");
    private boolean mIsModelPrimaryKey;
    private String mModelIndexType;
    private boolean mIsModelSearch;
    private boolean mIsModelStore;

    /**
     * Defaults: not a primary key, index type "analyzed", searchable and stored. Search and store
     * have no setters, so built models always report true for both.
     */
    public static class Builder {
        private boolean mIsPrimaryKey = false;
        private String mIndexType = "analyzed";
        private boolean mIsSearch = true;
        private boolean mIsStore = true;

        public Builder setPrimaryKey(boolean primaryKey) {
            mIsPrimaryKey = primaryKey;
            return this;
        }

        /**
         * Sets the type of index you need
         *
         * @param indexType index type
         * @return Instance of the current Builder class, used to select the next parameter
         */
        public Builder setIndexType(String indexType) {
            mIndexType = indexType;
            return this;
        }

        /**
         * Builds the IndexFormModel from the values set on this Builder.
         *
         * @return the new IndexFormModel
         */
        public IndexFormModel build() {
            // Each call returns a new model, so one Builder can produce several models with
            // different settings.
            IndexFormModel indexFormModel = new IndexFormModel();
            indexFormModel.mModelIndexType = mIndexType;
            indexFormModel.mIsModelPrimaryKey = mIsPrimaryKey;
            indexFormModel.mIsModelSearch = mIsSearch;
            indexFormModel.mIsModelStore = mIsStore;
            return indexFormModel;
        }

    }

    /**
     * Checking this field is primary key
     *
     * @return Boolean value(true:the field is primary key)
     */
    public boolean isPrimaryKey() {
        return mIsModelPrimaryKey;
    }

    /**
     * Checking this field index type
     *
     * @return index type of this field
     */
    public String getIndexType() {
        return mModelIndexType;
    }

    /**
     * Checking this field is search
     *
     * @return This field is searchable, the default value is true.
     */
    public boolean isSearch() {
        return mIsModelSearch;
    }

    /**
     * Checking this field is stored
     *
     * @return This field is stored, the default value is true.
     */
    public boolean isStore() {
        return mIsModelStore;
    }

}
