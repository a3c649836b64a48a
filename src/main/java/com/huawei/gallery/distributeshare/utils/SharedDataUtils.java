/*
 * Reads typed values from a SharedData record without ever returning null. A null record, an empty
 * key or a missing value is logged and becomes -1 in the requested type. The four getters share
 * this shape and differ only in the SharedData accessor they call.
 */
package com.huawei.gallery.distributeshare.utils;

import android.text.TextUtils;

import com.android.gallery3d.util.LogTags;
import com.huawei.distributed.data.client.SharedData;
import com.huawei.gallery.util.logutils.MyPrinter;

public class SharedDataUtils {
    private static final String TAG = LogTags.getMapTag("SharedDataUtils");
    private static final MyPrinter LOG = new MyPrinter(TAG);
    /**
     * A stored value of -1 is indistinguishable from a failure, so callers that need to tell them
     * apart must check the record themselves.
     */
    private static final int DEFAULT_ERROR_RETURN_NUM = -1;

    private SharedDataUtils() {}

    public static long safeGetAsLong(SharedData sharedData, String key) {
        if (sharedData == null) {
            LOG.e("safeGetAsLong() sharedData is null");
            return DEFAULT_ERROR_RETURN_NUM;
        }
        if (TextUtils.isEmpty(key)) {
            LOG.e("safeGetAsLong() key is empty");
            return DEFAULT_ERROR_RETURN_NUM;
        }
        // The accessor returns a boxed value that may be null, so unboxing happens only after the
        // null check.
        Long value = sharedData.getAsLong(key);
        if (value == null) {
            LOG.e("get long fail, value is null, return -1");
            return DEFAULT_ERROR_RETURN_NUM;
        }
        return value;
    }

    public static int safeGetAsInteger(SharedData sharedData, String key) {
        if (sharedData == null) {
            LOG.e("safeGetAsInteger() sharedData is null");
            return DEFAULT_ERROR_RETURN_NUM;
        }
        if (TextUtils.isEmpty(key)) {
            LOG.e("safeGetAsInteger() key is empty");
            return DEFAULT_ERROR_RETURN_NUM;
        }
        Integer value = sharedData.getAsInteger(key);
        if (value == null) {
            LOG.e("get integer fail, value is null, return -1");
            return DEFAULT_ERROR_RETURN_NUM;
        }
        return value;
    }

    /**
     * The int constant widens to -1.0 for the double and float getters.
     */
    public static double safeGetAsDouble(SharedData sharedData, String key) {
        if (sharedData == null) {
            LOG.e("safeGetAsDouble() sharedData is null");
            return DEFAULT_ERROR_RETURN_NUM;
        }
        if (TextUtils.isEmpty(key)) {
            LOG.e("safeGetAsDouble() key is empty");
            return DEFAULT_ERROR_RETURN_NUM;
        }
        Double value = sharedData.getAsDouble(key);
        if (value == null) {
            LOG.e("get double fail, value is null, return -1");
            return DEFAULT_ERROR_RETURN_NUM;
        }
        return value;
    }

    public static float safeGetAsFloat(SharedData sharedData, String key) {
        if (sharedData == null) {
            LOG.e("safeGetAsFloat() sharedData is null");
            return DEFAULT_ERROR_RETURN_NUM;
        }
        if (TextUtils.isEmpty(key)) {
            LOG.e("safeGetAsFloat() key is empty");
            return DEFAULT_ERROR_RETURN_NUM;
        }
        Float sharedValue = sharedData.getAsFloat(key);
        if (sharedValue == null) {
            LOG.e("get float fail, value is null, return -1");
            return DEFAULT_ERROR_RETURN_NUM;
        }
        return sharedValue;
    }
}
