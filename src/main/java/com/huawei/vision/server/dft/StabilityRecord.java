package com.huawei.vision.server.dft;

/**
 * Gallery Dft Stability Record.
 *
 */
public class StabilityRecord {
    /**
     * This must equal the key StabilityUploader reads for STABILITY_ALGO, because records default
     * to this category.
     */
    private static final String STABILITY_ALGO_KEY = "stability-algo";

    private String mCategory = STABILITY_ALGO_KEY;
    private int mSubType = 0;
    private String mReason = null;
    private long mCount = 0;

    public StabilityRecord() {
    }

    /**
     * constructor.
     *
     * @param category algo/policy
     * @param subType algo type/policy type
     * @param mReason error reason
     * @param count count
     */
    public StabilityRecord(String category, int subType, String mReason, long count) {
        this.mCategory = category;
        this.mSubType = subType;
        this.mReason = mReason;
        // The cap keeps the stored count within int range for the int parse done on upload.
        this.mCount = count > Integer.MAX_VALUE ? Integer.MAX_VALUE : count;
    }

    /**
     * get category.
     *
     * @return mCategory
     */
    public String getCategory() {
        return mCategory;
    }

    public int getSubType() {
        return mSubType;
    }

    /**
     * set algorithm type.
     *
     * @param subType algorithm type
     */
    public void setSubType(int subType) {
        this.mSubType = subType;
    }

    /**
     * get error reason.
     *
     * @return mReason
     */
    public String getReason() {
        return mReason;
    }

    /**
     * set error reason.
     *
     * @param reason error reason
     */
    public void setReason(String reason) {
        this.mReason = reason;
    }

    /**
     * get error count.
     *
     * @return mCount
     */
    public long getCount() {
        return mCount;
    }

    /**
     * set error count, capped at Integer.MAX_VALUE.
     *
     * @param count error count
     */
    public void setCount(long count) {
        this.mCount = (count > Integer.MAX_VALUE) ? Integer.MAX_VALUE : count;
    }

    @Override
    public String toString() {
        // This is the stored item format. StabilityCollector and StabilityUploader split it on ':'
        // and read the first three fields, in this order.
        return mSubType + ":" + mReason + ":" + mCount;
    }
}
