package com.huawei.gallery.media.database;

/**
 * The list of special media list.
 */
public enum SpecialFileList {
    /**
     * The codes are set explicitly, so reordering the constants leaves the getListType values
     * unchanged.
     */
    DEFAULT(0), BLACK_LIST(1), WHITE_LIST(2);

    private final int listType;

    SpecialFileList(int index) {
        this.listType = index;
    }

    /**
     * Get list type id.
     * @return id of SpecialFileList in the same order
     */
    public int getListType() {
        return listType;
    }
}
