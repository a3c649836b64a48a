/*
 * Mutable snapshot of sync state: whether file transfer is complete, a temporary version string,
 * an offset and cursor, and a separate recycle offset and recycle cursor. The six-argument
 * constructor is the only one, so every instance starts with all fields set, and each setter
 * replaces one field.
 */
package com.huawei.android.hicloud.album.sdk.vo;

public class SyncPrecondition {
    private boolean fileTransferComplete;
    private String tempVersion;
    /**
     * The offset and cursor are independent of recycleOffset and recycleCursor, so updating one
     * pair leaves the other untouched.
     */
    private int offset;
    private int recycleOffset;
    private String cursor;
    private String recycleCursor;

    public boolean isFileTransferComplete() {
        return this.fileTransferComplete;
    }

    public void setFileTransferComplete(boolean fileTransferComplete) {
        this.fileTransferComplete = fileTransferComplete;
    }

    public String getTempVersion() {
        return this.tempVersion;
    }

    public void setTempVersion(String tempVersion) {
        this.tempVersion = tempVersion;
    }

    public int getOffset() {
        return this.offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getRecycleOffset() {
        return this.recycleOffset;
    }

    public void setRecycleOffset(int recycleOffset) {
        this.recycleOffset = recycleOffset;
    }

    public String getCursor() {
        return this.cursor;
    }

    public void setCursor(String cursor) {
        this.cursor = cursor;
    }

    public String getRecycleCursor() {
        return this.recycleCursor;
    }

    public void setRecycleCursor(String recycleCursor) {
        this.recycleCursor = recycleCursor;
    }

    /**
     * Arguments follow the field order. The two ints and the two cursor Strings sit side by side,
     * so a swapped pair still compiles.
     */
    public SyncPrecondition(boolean fileTransferComplete, String tempVersion, int offset, int recycleOffset,
                            String cursor, String recycleCursor) {
        this.fileTransferComplete = fileTransferComplete;
        this.tempVersion = tempVersion;
        this.offset = offset;
        this.recycleOffset = recycleOffset;
        this.cursor = cursor;
        this.recycleCursor = recycleCursor;
    }
}
