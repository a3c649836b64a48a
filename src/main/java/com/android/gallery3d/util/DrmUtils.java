package com.android.gallery3d.util;

import android.content.ContentValues;
import android.drm.DrmManagerClient;
import android.drm.DrmStore;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.Path;
import com.huawei.android.os.SystemPropertiesEx;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.function.Predicate;

/**
 * OMA DRM files (.fl, .dm, .dcf): how to tell them, whether their rights let them be shown or
 * passed on, and the decode options the platform's DRM decoder reads.
 */
public final class DrmUtils {
    private static final String TAG = "DrmUtils";

    private static final boolean IS_DRM_ENABLED = SystemPropertiesEx.getBoolean("ro.huawei.cust.oma_drm", true);

    private static final String[] DRM_SUFFIXES = {".fl", ".dm", ".dcf"};

    private DrmUtils() {
    }

    public static boolean isDrmFile(String filePath) {
        if (!IS_DRM_ENABLED || TextUtils.isEmpty(filePath)) {
            return false;
        }
        String path = filePath.toLowerCase(Locale.ROOT);
        for (String suffix : DRM_SUFFIXES) {
            if (path.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the file may be passed on (sent, shared): any file that is not DRM protected, or
     * one whose rights allow transfer.
     */
    public static boolean canForward(String filePath) {
        return checkRights(filePath, "canForward", client -> client.checkRightsStatus(filePath,
                DrmStore.Action.TRANSFER) == DrmStore.RightsStatus.RIGHTS_VALID);
    }

    /**
     * Whether the rights still allow the action (DrmStore.Action) on the file: always for a file
     * that is not DRM protected, else while the count limit has uses left.
     */
    public static boolean haveCountConstraints(String filePath, int action) {
        return checkRights(filePath, "haveCountConstraints", client -> {
            ContentValues constraints = client.getConstraints(filePath, action);
            if (constraints == null) {
                return false;
            }
            Object remaining = constraints.get(DrmStore.ConstraintsColumns.REMAINING_REPEAT_COUNT);
            return remaining == null || Long.parseLong(String.valueOf(remaining)) > 0;
        });
    }

    /**
     * True for a file that is not DRM protected; else what the check reads from its rights, and
     * false when there is no DRM client or the check fails (logged under the caller's name).
     */
    private static boolean checkRights(String filePath, String caller, Predicate<DrmManagerClient> check) {
        if (!isDrmFile(filePath)) {
            return true;
        }
        DrmManagerClient client = createClient();
        if (client == null) {
            return false;
        }
        try {
            return check.test(client);
        } catch (IllegalArgumentException e) {
            GalleryLog.warning(TAG, caller + ": " + e.getMessage());
            return false;
        } finally {
            client.close();
        }
    }

    /**
     * Whether the item's content may be handed to other apps.
     */
    public static boolean canBeGotContent(MediaItem item) {
        return item != null && canForward(item.getFilePath());
    }

    public static boolean canBeGotContent(DataManager manager, Path path) {
        if (manager == null || path == null) {
            return false;
        }
        MediaObject object = manager.getMediaObject(path).orElse(null);
        return !(object instanceof MediaItem) || canBeGotContent((MediaItem) object);
    }

    /**
     * Lets the platform decoder open a DRM file for display.
     */
    public static BitmapFactory.Options inDrmMode(BitmapFactory.Options options) {
        return setOption(options, "inDrmMode");
    }

    /**
     * Lets the platform decoder open a DRM file for a preview (no use is counted).
     */
    public static BitmapFactory.Options inPreviewMode(BitmapFactory.Options options) {
        return setOption(options, "inPreviewMode");
    }

    private static BitmapFactory.Options setOption(BitmapFactory.Options options, String fieldName) {
        if (options == null) {
            return null;
        }
        try {
            Field field = BitmapFactory.Options.class.getField(fieldName);
            field.setBoolean(options, true);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            GalleryLog.debug(TAG, "no decode option " + fieldName);
        }
        return options;
    }

    private static DrmManagerClient createClient() {
        android.content.Context context = GalleryUtils.getContext();
        return context == null ? null : new DrmManagerClient(context);
    }
}
