package com.huawei.gallery.app.picker.utils;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.GalleryMediaSetBase;
import com.android.gallery3d.data.GallerySource;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.album.GalleryCommonEntityAlbum;
import com.android.gallery3d.data.album.GalleryCommonVirtualAlbum;
import com.android.gallery3d.data.album.GalleryEntityAlbum;
import com.android.gallery3d.data.utils.CoverCacheUtils;
import com.android.gallery3d.util.ContextedUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.util.commonutils.BundleUtils;
import com.huawei.photos.R;
import com.huawei.util.ProductShape;

public class AlbumCoverUtils {
    private static final String TAG = LogTags.getAppTag("AlbumCoverUtils");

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

    /**
     * Makes the item the cover the user set for the album whose cover path is colValue, from the
     * viewer's "Set as album cover" or the album's cover picker: the album's relative bucket id maps
     * to the item's id (cover type 3 for media type 4, 1 for everything else), the album reloads and
     * the user is told.
     */
    public static void updateAlbumCover(Activity activity, DataManager dataManager, String colValue,
                                        MediaItem cover) {
        String coverId = cover.getPath().getSuffix();
        GalleryLog.debug(TAG, "change album coverId " + coverId);
        CoverCacheUtils.updateCache("relative_bucket_id", colValue, coverId, cover.getMediaType() == 4 ? 3 : 1, true);
        MediaSet mediaSet = dataManager.getMediaSet(colValue).orElse(null);
        if (mediaSet != null) {
            mediaSet.reset();
            mediaSet.notifyContentChanged();
        }
        ContextedUtils.showToastQuickly(activity,
                activity.getString(R.string.replace_album_cover_done),
                Toast.LENGTH_SHORT);
    }
}
