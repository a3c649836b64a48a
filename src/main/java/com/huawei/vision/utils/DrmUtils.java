/*
 * Decides whether a path names a DRM-protected file, using a system property read once at class
 * load, and flags bitmap decode options for DRM decoding. It does this through reflection because
 * neither the property nor the option field is reached by direct calls. The property result is
 * fixed for the life of the process, and the option field lookup is cached after first use.
 */
package com.huawei.vision.utils;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.android.gallery3d.util.GalleryLog;

import java.lang.reflect.Field;

public class DrmUtils {
    private static final String TAG = "DrmUtils";
    /**
     * False when the property read throws, so a reflection failure turns all DRM checks off.
     */
    private static final boolean IS_DRM_ENABLED;
    private static volatile Field sInDrmField;

    static {
        boolean enabled = false;
        try {
            // The second argument is the default, so a device without the property reports DRM as
            // enabled.
            enabled = (Boolean) Reflect.on("android.os.SystemProperties").call("getBoolean", new Object[]{"ro.huawei.cust.oma_drm", Boolean.valueOf(true)}).get();
        } catch(ReflectException e) {
            GalleryLog.error(TAG, "=====Get Property 'ro.huawei.cust.oma_drm' error :" + e.getMessage());
        }
        IS_DRM_ENABLED = enabled;
        GalleryLog.info(TAG, "=====Get Property 'ro.huawei.cust.oma_drm' value :" + enabled);
    }

    private DrmUtils() {
    }

    public static boolean isDrmFile(String filePath) {
        // Needs a non-empty path, DRM enabled and one of three suffixes; for example "a.dcf"
        // matches, while "a.DCF" does not because the suffix check is case-sensitive.
        return !TextUtils.isEmpty(filePath) && IS_DRM_ENABLED && (filePath.endsWith(".fl") || filePath.endsWith(".dm") || filePath.endsWith(".dcf"));
    }

    public static BitmapFactory.Options inDrmMode(BitmapFactory.Options options) {
        try {
            if (sInDrmField == null) {
                // A missing field is logged and options come back unchanged.
                sInDrmField = BitmapFactory.Options.class.getField("inDrmMode");
            }
            // With null options the field is still looked up and null is returned.
            if (options != null) {
                sInDrmField.set(options, Boolean.valueOf(true));
            }
        } catch (NoSuchFieldException e) {
            GalleryLog.error(TAG, "inDrmMode NoSuchFieldException");
        } catch(IllegalAccessException e) {
            GalleryLog.error(TAG, "inDrmMode IllegalAccessException");
        }
        return options;
    }
}
