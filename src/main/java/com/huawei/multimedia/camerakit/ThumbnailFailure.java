package com.huawei.multimedia.camerakit;

/**
 * A failed key of a thumbnail call, as the gallery's media library callers see it.
 */
public class ThumbnailFailure {
    private final ThumbnailResult result;

    ThumbnailFailure(ThumbnailResult result) {
        this.result = result;
    }

    public int getErrorCode() {
        return result.getErrorCode();
    }

    @Override
    public String toString() {
        return result.toString();
    }
}
