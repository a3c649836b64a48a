package com.huawei.gallery.actionbar;

/**
 * Which copies of an album the merge card spinner shows: all, cloud only, phone only (on the
 * device and on the SD card, or either alone) or the smart storage. The values are the filter
 * numbers of MergeCardActionMode (its ALL, CLOUD, ... constants) that screens keep in their bundles.
 */
public enum AlbumFilterType {
    UNSPECIFIED(-1),
    ALL(0),
    CLOUD(1),
    LOCAL(2),
    LOCAL_ONLY_DEVICE(3),
    LOCAL_ONLY_SD_CARD(4),
    SMART_STORAGE(5);

    private final int mValue;

    AlbumFilterType(int value) {
        mValue = value;
    }

    /**
     * The type for a filter number; an unknown number gives UNSPECIFIED.
     */
    public static AlbumFilterType getAlbumFilterType(int value) {
        for (AlbumFilterType type : values()) {
            if (type.mValue == value) {
                return type;
            }
        }
        return UNSPECIFIED;
    }
}
