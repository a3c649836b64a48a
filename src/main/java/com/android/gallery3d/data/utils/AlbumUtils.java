/*
 * Resolves display names for albums from a bucket id, from a string resource id, or from a
 * nickname keyed by relative path and bucket name. The last of these falls back to the resource-id
 * lookup when no nickname exists.
 */
package com.android.gallery3d.data.utils;

import android.content.Context;
import android.text.TextUtils;

import com.android.gallery3d.R;
import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.util.MediaSetUtils;
import com.huawei.android.hwalbumfilter.GarbageAlbum;

public class AlbumUtils {
    /**
     * Zero gives an empty string. A nonzero id that maps to a resource gives the localized string,
     * but only when a context is supplied. Otherwise the nickname is looked up by the id's decimal
     * text.
     */
    public static String getAlbumName(Context context, int relativeBucketId) {
        if (relativeBucketId == 0) {
            return "";
        }

        int resourceId = MediaSetUtils.relativeBucketId2ResourceId(relativeBucketId);
        if (resourceId != 0 && context != null) {
            return context.getResources().getString(resourceId);
        }

        return GarbageAlbum.getInstance().getNickName(String.valueOf(relativeBucketId));
    }

    public static String getAlbumNameByResId(GalleryApp application, int resId) {
        String name = "";
        if (application != null) {
            if (resId != 0) {
                name = application.getResources().getString(resId);
                // This resource is read again through the formatting overload with an empty
                // argument, and that read replaces the plain one.
                if (R.string.external_storage_multi_root_directory == resId) {
                    name = application.getResources().getString(resId, "");
                }
                if (!TextUtils.isEmpty(name)) {
                    name = name.trim();
                }
            }
        }
        return name;
    }

    public static String getAlbumNickName(final int albumNameResId, final String bucketDisplayName, final String relativePath,
                                          final GalleryApp application) {
        String keyString = GarbageAlbum.getInstance().getNickName(relativePath, bucketDisplayName);
        if (!TextUtils.isEmpty(keyString)) {
            return keyString.trim();
        }
        // The resource name is skipped when both path and bucket name are non-empty and the path
        // does not end with the bucket name. For example, path "a/b" with name "c" skips it.
        boolean isTestPhone = false;
        if (!TextUtils.isEmpty(relativePath) && !TextUtils.isEmpty(bucketDisplayName) && !relativePath.endsWith(bucketDisplayName)) {
            isTestPhone = true;
        }
        if (albumNameResId != 0 && !isTestPhone) {
            return getAlbumNameByResId(application, albumNameResId);
        }

        // Here keyString is null or empty, because any non-empty nickname already returned above.
        return keyString;
    }
}
