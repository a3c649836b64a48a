/*
 * Stand-in for the distributed data SDK's DataType (com.huawei.distributed.data.client): the kinds of
 * photo data that can be asked of another device, as the numbers the service takes (they match
 * FileType's).
 */

package com.huawei.distributed.data.client;

/**
 * Kinds of photo data, from meta data to the media file.
 */
public enum DataType {
    META_DATA(FileType.META_DATA),
    MICRO_THUMBNAIL(FileType.MICRO_THUBMNAIL),
    LCD_THUMBNAIL(FileType.LCD_THUBMNAIL),
    MEDIA_DATA(FileType.LCD_THUBMNAIL + 1);

    private final int mDataType;

    DataType(int dataType) {
        mDataType = dataType;
    }

    public int getDataType() {
        return mDataType;
    }
}
