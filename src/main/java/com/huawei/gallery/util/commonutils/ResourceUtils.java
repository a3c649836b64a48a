package com.huawei.gallery.util.commonutils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaObject;
import com.huawei.photos.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Resource look-ups of the grid screens: drawables cached by id (the cache of
 * com.huawei.gallery.util.ResourceUtils), strings, and the small badges drawn on a thumbnail.
 */
public final class ResourceUtils {
    private ResourceUtils() {
    }

    /**
     * The drawable for this id, loaded once and kept while memory allows.
     */
    public static Drawable getDrawable(Resources resources, int resId) {
        return com.huawei.gallery.util.ResourceUtils.getDrawable(resources, resId);
    }

    /**
     * Puts a drawable into the cache under this id; false for null.
     */
    public static boolean setDrawable(Drawable drawable, int resId) {
        return com.huawei.gallery.util.ResourceUtils.setDrawable(drawable, resId);
    }

    public static String getString(Context context, int resId) {
        return com.huawei.gallery.util.ResourceUtils.getString(context, resId);
    }

    /**
     * Badges along the bottom of a thumbnail, telling what kind of file it is: video, burst,
     * and a lock for an item that may not be deleted.
     */
    public static List<Drawable> getStartModeBottomIcons(Context context, MediaItem item, boolean isForbidDelete) {
        List<Drawable> icons = new ArrayList<>();
        if (context == null || item == null) {
            return icons;
        }
        Resources resources = context.getResources();
        if (item.getMediaType() == MediaObject.MEDIA_TYPE_VIDEO) {
            icons.add(getDrawable(resources, R.drawable.ic_grid_badge_video));
        }
        if (item.isBurstCover()) {
            icons.add(getDrawable(resources, R.drawable.ic_grid_badge_burst));
        }
        if (isForbidDelete) {
            icons.add(getDrawable(resources, R.drawable.ic_grid_badge_lock));
        }
        return icons;
    }

    /**
     * Badges at the top of a thumbnail: favourite and, outside video albums (where every item is
     * one), the special photo kinds.
     */
    public static List<Drawable> getStartModeTopIcons(Context context, MediaItem item, boolean isVideoAlbum) {
        List<Drawable> icons = new ArrayList<>();
        if (context == null || item == null) {
            return icons;
        }
        Resources resources = context.getResources();
        if (item.isMyFavorite()) {
            icons.add(getDrawable(resources, R.drawable.ic_grid_badge_favorite));
        }
        if (!isVideoAlbum && (item.isRefocusPhoto() || item.isVoiceImage())) {
            icons.add(getDrawable(resources, R.drawable.ic_grid_badge_special));
        }
        return icons;
    }
}
