/*
 * Constant cost values for image loading steps; all are fixed except the local file fetch cost.
 */
package com.huawei.gallery.fresco.utils;

import com.huawei.util.ProductShape;

public interface FrescoConstants {

    long DECODE_COST = 200;

    long DISTRIBUTE_READ_COST = 200;
    long DISTRIBUTE_READ_VIDEO_COST = 200;

    long KV_READ_COST = 50;
    long KV_READ_BITMAP_COST = 50;
    long KV_PUT_KEY_COST = 15;
    long KV_GET_KEY_COST = 15;
    /**
     * Chosen once when the interface is initialised: 300 when ProductShape reports a premium
     * mobile product, otherwise 600.
     */
    long LOCAL_FILE_FETCH_COST = ProductShape.isPremiumMobileProduct() ? 300 : 600;
    long HW_CAMERA_THUMBNAIL_COST = 200;
    long MTP_READ_COST = 2000;
    long LOCAL_EXIF_THUMBNAIL_COST = 200;
}
