package com.huawei.gallery.app.picker.utils;

import android.os.Bundle;

import com.android.gallery3d.data.GalleryMediaSetBase;
import com.android.gallery3d.data.GallerySource;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.album.GalleryCommonEntityAlbum;
import com.android.gallery3d.data.album.GalleryCommonVirtualAlbum;
import com.android.gallery3d.data.album.GalleryEntityAlbum;
import com.huawei.gallery.util.commonutils.BundleUtils;
import com.huawei.util.ProductShape;

public class AlbumCoverUtils {
    private AlbumCoverUtils() {
        super();
    }

    /**
     * Only entity and common virtual albums qualify, and only when the caller set the bundle flag
     * and the device is not home vision.
     */
    public static boolean isSupportChangeAlbumCover(Bundle data, MediaSet mediaSet) {
        if (ProductShape.isHomeVision()) {
            // home vision does not support changing the album cover
            return false;
        }
        if (!BundleUtils.getBoolean(data, "change_album_cover_for_album_list", false)) {
            // caller did not enable changing the album cover
            return false;
        }
        if (mediaSet instanceof GalleryCommonVirtualAlbum) {
            // common object albumset support change album cover
            return true;
        }
        if (mediaSet instanceof GalleryEntityAlbum) {
            // gallery albumset support change album cover 
            return true;
        }
        return false;
    }

    /**
     * Sets that are not GalleryMediaSetBase, including null, fall back to defaultPath.
     */
    public static String getAlbumCoverPath(MediaSet mediaSet, String defaultPath) {
        if (mediaSet instanceof GalleryMediaSetBase) {
            return ((GalleryMediaSetBase) mediaSet).getAlbumCoverPath();
        }
        return defaultPath;
    }

    /**
     * A null album yields an empty string rather than a path.
     */
    public static String getAlbumCoverPickerPath(MediaSet mediaSet) {
        if (mediaSet == null) {
            return "";
        }
        // Common entity albums pass type 1; every other set passes the wildcard "*".
        String albumType = mediaSet instanceof GalleryCommonEntityAlbum
            ? String.valueOf(1)
            : "*";
        return GallerySource.decodeGalleryAlbumSortPath(
            mediaSet.getPath().toString(), albumType, String.valueOf(256));
    }
}
