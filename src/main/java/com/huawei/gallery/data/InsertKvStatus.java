package com.huawei.gallery.data;

import java.util.Optional;

/**
 * Whether a photo's thumbnails are written to the key-value store, kept in the is_hw_privacy
 * column of gallery_media. Rows at TODO or below still need a write: TODO has never been tried,
 * FAIL1 to FAIL3 failed that many times. After the third failure a row is ABANDONED, and DONE rows
 * are written; both lie above TODO and are not picked up again.
 */
public enum InsertKvStatus {
    DONE(1),
    ABANDONED(2),
    TODO(0),
    FAIL1(-1),
    FAIL2(-2),
    FAIL3(-3);

    private final int mStatus;

    InsertKvStatus(int status) {
        mStatus = status;
    }

    public int getStatus() {
        return mStatus;
    }

    /**
     * The status to record when the write from this status fails again.
     */
    public int getNextFailStatus() {
        switch (this) {
            case TODO:
                return FAIL1.mStatus;
            case FAIL1:
                return FAIL2.mStatus;
            case FAIL2:
                return FAIL3.mStatus;
            default:
                return ABANDONED.mStatus;
        }
    }

    public static Optional<InsertKvStatus> getTargetStatus(int status) {
        for (InsertKvStatus value : values()) {
            if (value.mStatus == status) {
                return Optional.of(value);
            }
        }
        return Optional.empty();
    }
}
