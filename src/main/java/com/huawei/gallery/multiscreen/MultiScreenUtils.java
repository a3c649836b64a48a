package com.huawei.gallery.multiscreen;

import android.content.Context;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Rules of the push to a TV: when the menu shows, what can be pushed, which formats a screen plays.
 */
public final class MultiScreenUtils {
    private static final Set<String> SUPPORTED_FORMATS = new HashSet<>(Arrays.asList(
            "jpg", "jpeg", "png", "bmp", "gif", "mp4", "3gp", "mkv"));

    private MultiScreenUtils() {
    }

    public static boolean isMenuVisible(Context context) {
        return MultiScreen.isSupportMultiScreenFeature(context);
    }

    /**
     * Pushing goes on by itself once the user has allowed it.
     */
    public static boolean isAutoPushEnabled(Context context) {
        return MultiScreenManager.getInstance().isGrabAllowed();
    }

    /**
     * Photos and videos can be pushed.
     */
    public static boolean isPushable(MediaItem item) {
        if (item == null) {
            return false;
        }
        int type = item.getMediaType();
        return type == MediaObject.MEDIA_TYPE_IMAGE || type == MediaObject.MEDIA_TYPE_VIDEO;
    }

    /**
     * Whether a screen plays the file, from its extension.
     */
    public static boolean isSupportedFormat(String displayName) {
        if (displayName == null) {
            return false;
        }
        int dot = displayName.lastIndexOf('.');
        return dot >= 0 && SUPPORTED_FORMATS.contains(displayName.substring(dot + 1).toLowerCase(Locale.ROOT));
    }
}
