/*
 * Mutable value object tying a local batch id to the owner and share it belongs to. The
 * constructor sets all three fields, and each setter replaces one.
 */
package com.huawei.android.hicloud.album.sdk.vo;

public class CreateBatchData {
    private String ownerId;
    private String shareId;
    /**
     * A long, unlike the two string ids, returned unchanged by getLocalbatchId.
     */
    private long localbatchId;

    public CreateBatchData(String ownerId, String shareId, long localbatchId) {
        this.ownerId = ownerId;
        this.shareId = shareId;
        this.localbatchId = localbatchId;
    }

    public String getOwnerId() {
        return this.ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getShareId() {
        return this.shareId;
    }

    public void setShareId(String shareId) {
        this.shareId = shareId;
    }

    public long getLocalbatchId() {
        return this.localbatchId;
    }

    public void setLocalbatchId(long localbatchId) {
        this.localbatchId = localbatchId;
    }
}
