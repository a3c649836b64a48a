package com.huawei.distributed.data.client;

/**
 * FileType, the file type allowed
 */
public interface FileType {
    /**
     * META_DATA type
     */
    int META_DATA = 0;

    /**
     * MICRO_THUBMNAIL type
     */
    int MICRO_THUBMNAIL = 1;

    /**
     * LCD_THUBMNAIL type
     */
    int LCD_THUBMNAIL = 2;
}
