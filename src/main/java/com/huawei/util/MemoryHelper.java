/*
 * Lazily creates one shared instance that reads the device RAM figure once, through a SystemInfo
 * class found by reflection, and reports whether it is low. Every failure while reading leaves the
 * figure at 0, which isLowMemory treats as not low.
 */
package com.huawei.util;

import com.android.gallery3d.util.GalleryLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MemoryHelper {

    private static final int LOW_MEMORY = 3;

    private static final String TAG = "MemoryHelper";

    private static final int UNIT_KB = 1024;

    private static MemoryHelper sMemoryHelper;

    private long mHuaweiRam;

    private MemoryHelper() {
        this.mHuaweiRam = getHuaweiRam();
    }

    /**
     * Both the method and the inner block lock on the class, so only one instance is ever created.
     */
    public static synchronized MemoryHelper getInstance() {
        MemoryHelper memoryHelper;
        synchronized (MemoryHelper.class) {
            if (sMemoryHelper != null) {
                memoryHelper = sMemoryHelper;
            } else {
                sMemoryHelper = new MemoryHelper();
                memoryHelper = sMemoryHelper;
            }
        }
        return memoryHelper;
    }

    /**
     * Integer division by 1048576 truncates the reported figure. A missing class or method, a
     * non-String result or an unparsable one all end at 0, because a non-String result is parsed
     * as "" and throws NumberFormatException.
     */
    private long getHuaweiRam() {
        long tempSize = 0;
        try {
            Method systemInfoMethod = Class.forName("com.huawei.android.util.SystemInfo").getMethod("getDeviceRam", new Class[0]);
            Object object = systemInfoMethod.invoke(null, new Object[0]);
            tempSize = Long.parseLong(object instanceof String ? (String) object : "");
        } catch (ClassNotFoundException e) {
            GalleryLog.warning(TAG, "ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            GalleryLog.warning(TAG, "NoSuchMethodException");
        } catch (IllegalAccessException e) {
            GalleryLog.warning(TAG, "IllegalAccessException");
        } catch (InvocationTargetException e) {
            GalleryLog.warning(TAG, "InvocationTargetException");
        } catch (NumberFormatException e) {
            GalleryLog.warning(TAG, "NumberFormatException");
        }
        return tempSize / 1048576;
    }

    public boolean isLowMemory() {
        // Low means a figure from 1 to 3 after the division; 0, meaning the lookup failed, is not
        // low.
        return this.mHuaweiRam > 0 && this.mHuaweiRam <= LOW_MEMORY;
    }
}
