package com.android.gallery3d.util;

import android.content.Context;
import android.os.Environment;

import com.android.gallery3d.R;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The albums the gallery knows by folder: the preferential (system) albums shown first (camera,
 * screenshots, received files) with their order and localised names, and the media store bucket ids
 * of well-known folders on the primary storage.
 */
public final class MediaSetUtils {
    private static final String STORAGE_ROOT = Environment.getExternalStorageDirectory().toString();

    public static final int MAGAZINE_UNLOCK_BUCKET_ID = GalleryUtils.getBucketId(
            STORAGE_ROOT + "/" + BucketNames.MAGAZINE_UNLOCK);

    public static final int PRELOAD_PICTURES_BUCKET_ID = GalleryUtils.getBucketId(
            STORAGE_ROOT + "/" + BucketNames.HUAWEI_PRESET);

    public static final int HWTHEME_WALLPAPER_BUCKET_ID = GalleryUtils.getBucketId(
            STORAGE_ROOT + "/" + BucketNames.HWTHEME_WALLPAPER);

    public static final int SCREENSHOTS_BUCKET_ID = GalleryUtils.getBucketId(
            STORAGE_ROOT + ConstantUtils.SCREENSHOTS_PATH);

    private static final int CAMERA_BUCKET_ID = GalleryUtils.getBucketId(STORAGE_ROOT + ConstantUtils.CAMERA_PATH);

    /**
     * Relative folder of each preferential album and its name, in display order.
     */
    private static final Map<String, Integer> PREFERENTIAL_ALBUMS = new LinkedHashMap<>();

    /**
     * Relative bucket id of every folder with a localised name, and that name.
     */
    private static final Map<Integer, Integer> NAMED_FOLDERS = new LinkedHashMap<>();

    static {
        PREFERENTIAL_ALBUMS.put(ConstantUtils.CAMERA_PATH, R.string.camera);
        PREFERENTIAL_ALBUMS.put(ConstantUtils.SCREENSHOTS_PATH, R.string.screenshots);
        PREFERENTIAL_ALBUMS.put("/bluetooth", R.string.folder_bluetooth);
        PREFERENTIAL_ALBUMS.put(ConstantUtils.HUAWEI_SHARE, R.string.folder_huawei_share);
        PREFERENTIAL_ALBUMS.put("/WLAN Direct", R.string.folder_wlan_direct);
        PREFERENTIAL_ALBUMS.put("/beam", R.string.folder_beam);
        for (Map.Entry<String, Integer> entry : PREFERENTIAL_ALBUMS.entrySet()) {
            NAMED_FOLDERS.put(GalleryUtils.getBucketId(entry.getKey()), entry.getValue());
        }
        NAMED_FOLDERS.put(GalleryUtils.getBucketId("/" + BucketNames.DOCUMENT_RECTIFY), R.string.folder_doc_rectify);
        NAMED_FOLDERS.put(GalleryUtils.getBucketId("/" + BucketNames.VIDEO), R.string.folder_video);
        NAMED_FOLDERS.put(GalleryUtils.getBucketId("/"), R.string.external_storage_multi_root_directory);
    }

    /**
     * The relative bucket ids of the preferential albums, comma separated (for SQL "IN (...)").
     */
    public static final String PREFERENTIAL_ALBUM_IDS = buildPreferentialAlbumIds();

    private MediaSetUtils() {
    }

    private static String buildPreferentialAlbumIds() {
        StringBuilder builder = new StringBuilder();
        for (String relativePath : PREFERENTIAL_ALBUMS.keySet()) {
            if (builder.length() > 0) {
                builder.append(',');
            }
            builder.append(GalleryUtils.getBucketId(relativePath));
        }
        return builder.toString();
    }

    /**
     * Whether the relative bucket id (as text) belongs to a preferential album.
     */
    public static boolean isPreferentialAlbum(String relativeBucketId) {
        return getPreferentialAlbumIndex(relativeBucketId) > 0;
    }

    /**
     * The sort weight of a preferential album: the first album has the largest; 0 for any other.
     */
    public static int getPreferentialAlbumIndex(String relativeBucketId) {
        int bucketId = com.android.gallery3d.common.Utils.parseIntSafely(relativeBucketId, 0);
        int weight = PREFERENTIAL_ALBUMS.size();
        for (String relativePath : PREFERENTIAL_ALBUMS.keySet()) {
            if (GalleryUtils.getBucketId(relativePath) == bucketId) {
                return weight;
            }
            weight--;
        }
        return 0;
    }

    /**
     * The name resource of a preferential album; 0 for any other.
     */
    public static int getPreferentialAlbumName(String relativeBucketId) {
        if (!isPreferentialAlbum(relativeBucketId)) {
            return 0;
        }
        return relativeBucketId2ResourceId(com.android.gallery3d.common.Utils.parseIntSafely(relativeBucketId, 0));
    }

    /**
     * The localised name resource of a folder by its relative bucket id; 0 when it has none.
     */
    public static int relativeBucketId2ResourceId(int relativeBucketId) {
        Integer resId = NAMED_FOLDERS.get(relativeBucketId);
        return resId == null ? 0 : resId;
    }

    /**
     * The localised name resource of a folder by its bucket id on any mounted storage.
     */
    public static int bucketId2ResourceId(int bucketId, Context context) {
        for (Map.Entry<String, Integer> entry : PREFERENTIAL_ALBUMS.entrySet()) {
            List<String> paths = GalleryUtils.getAllStoragePathByRelativePath(entry.getKey());
            for (String path : paths) {
                if (GalleryUtils.getBucketId(path) == bucketId) {
                    return entry.getValue();
                }
            }
        }
        return 0;
    }

    /**
     * The bucket id of the camera folder on the primary storage.
     */
    public static int getCameraBucketId() {
        return CAMERA_BUCKET_ID;
    }

    public static int getScreenshotsBucketId() {
        return SCREENSHOTS_BUCKET_ID;
    }

    public static int getCameraAlbumStringId() {
        return R.string.camera;
    }

    public static int getScreenshotsAlbumStringId() {
        return R.string.screenshots;
    }

    public static File getCameraDir() {
        return new File(STORAGE_ROOT + ConstantUtils.CAMERA_PATH);
    }
}
