package com.huawei.multimedia.camerakit;

import ohos.media.medialibrary.thumbnail.operation.ret.BatchResult;

/**
 * ThumbnailResult
 */
public class ThumbnailResult {
    /**
     * Operation result code.
     */
    private int mErrorCode;

    /**
     * Operation result message.
     */
    private String errorMsg;

    /**
     * Cache key.
     */
    private String thumbnailKey;

    /**
     * construction method
     *
     * @param batchResult BatchResult
     */
    public ThumbnailResult(BatchResult batchResult) {
        // A null batchResult leaves the error code 0 and both strings null, which toString prints
        // as 'null'.
        if (batchResult != null) {
            mErrorCode = batchResult.getErrorCode();
            errorMsg = batchResult.getErrorMsg();
            thumbnailKey = batchResult.getThumbnailKey();
        }
    }

    /**
     * getErrorCode
     *
     * @return error code
     */
    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     * toString
     *
     * @return String
     */
    @Override
    public String toString() {
        // Field names here differ from the Java fields (mErrorMsg, mThumbnailKey), so log parsing
        // must use these labels.
        return "ThumbResult{mErrorCode=" + mErrorCode + ", mErrorMsg='" + errorMsg + "', mThumbnailKey='"
                + thumbnailKey + "'}";
    }
}
