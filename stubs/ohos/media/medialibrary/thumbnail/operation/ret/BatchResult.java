/*
 * Stand-in for the media library's per-key result (ohos.media.medialibrary.thumbnail.operation.ret
 * .BatchResult).
 */

package ohos.media.medialibrary.thumbnail.operation.ret;

/**
 * A failed key of a batch call and why it failed.
 */
public class BatchResult {
    private final int errorCode;

    private final String errorMsg;

    private final String thumbnailKey;

    public BatchResult(int errorCode, String errorMsg, String thumbnailKey) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        this.thumbnailKey = thumbnailKey;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getThumbnailKey() {
        return thumbnailKey;
    }
}
