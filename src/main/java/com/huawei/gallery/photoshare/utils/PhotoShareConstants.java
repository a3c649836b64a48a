package com.huawei.gallery.photoshare.utils;

import android.content.Context;
import android.net.Uri;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.android.gallery3d.util.GalleryUtils;
import com.huawei.gallery.provider.GalleryProvider;
import com.huawei.photos.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Constants of the cloud album part: the gallery provider queries for people and shared albums,
 * the names of the sync triggers, and the albums that have a fixed cloud album id.
 */
public class PhotoShareConstants {
    public static final Uri QUERY_FACESET_URI = queryUri("query_faceSet");
    public static final Uri QUERY_FACESET_CACHE_URI = queryUri("query_faceSet_cache");
    public static final Uri QUERY_CLOUD_PEOPLE_COUNT_URI = queryUri("query_cloud_people_count");
    public static final Uri QUERY_CLOUDLOCAL_FACE_URI = queryUri("query_cloudLocal_face");
    public static final Uri QUERY_CLOUDLOCAL_TAG_URI = queryUri("query_cloudLocal_TAG");
    public static final Uri QUERY_FACECOUNT_URI = queryUri("face_count");
    public static final Uri QUERY_FACETAG_URI = queryUri("query_faceTag");
    public static final Uri QUERY_GROUPPHOTO_URI = queryUri("query_groupphotos");
    public static final Uri QUERY_BATCH_GROUP_URI = queryUri("query_batch_group");
    public static final Uri QUERY_SHARE_FILE_URI = queryUri("query_share_file");
    public static final Uri QUERY_SAME_TAGNAME_URI = queryUri("query_same_tagname");

    /**
     * Albums of these relative bucket ids get the cloud album id "<value>-<user id>". The camera
     * and screenshot albums are left out: their ids are "default-album-1" and "default-album-2".
     */
    public static final SparseArray<String> ALBUM_BUCKET_ID_NAME_ARRAY = new SparseArray<>();

    /**
     * Readable name of each sync trigger, for the logs. A trigger without a name reads as null.
     */
    public static final SparseArray<String> SYNC_TRIGGER_STRING = new SparseArray<>();

    private static final int TRIGGER_RECYCLE_ALBUM = 5;
    private static final int TRIGGER_SWITCH_ON = 8;
    private static final int TRIGGER_LOCAL_CLEAN = 16;
    private static final int TRIGGER_SHARE_ALBUM_PAGE = 25;
    private static final int TRIGGER_SHARE_ALBUM_OPEN = 29;
    private static final int TRIGGER_HDC_RETRY = 32;
    private static final int TRIGGER_HIDDEN_ALBUM = 42;
    private static final int TRIGGER_SHARE_SWITCH_ON = 44;
    private static final int TRIGGER_LOW_BATTERY_AGREED = 45;
    private static final int TRIGGER_FOREGROUND = 54;
    private static final int TRIGGER_HDC_ALBUM_CHANGED = 55;

    /**
     * The triggers that come from something the user did in the gallery, not from a data change
     * or a system event.
     */
    private static final int[] USER_TRIGGERS = {
        TRIGGER_RECYCLE_ALBUM, TRIGGER_SWITCH_ON, TRIGGER_LOCAL_CLEAN, TRIGGER_SHARE_ALBUM_PAGE,
        TRIGGER_SHARE_ALBUM_OPEN, TRIGGER_HDC_RETRY, TRIGGER_HIDDEN_ALBUM, TRIGGER_SHARE_SWITCH_ON,
        TRIGGER_LOW_BATTERY_AGREED, TRIGGER_FOREGROUND, TRIGGER_HDC_ALBUM_CHANGED
    };

    static {
        ALBUM_BUCKET_ID_NAME_ARRAY.put(PhotoShareUtils.BLUETOOTH_SHARE_RELATIVE_BUCKET_ID, "default-album-101");
        ALBUM_BUCKET_ID_NAME_ARRAY.put(PhotoShareUtils.HUAWEI_SHARE_RELATIVE_BUCKET_ID, "default-album-102");
        ALBUM_BUCKET_ID_NAME_ARRAY.put(PhotoShareUtils.WLAN_DIRECT_RELATIVE_BUCKET_ID, "default-album-103");

        SYNC_TRIGGER_STRING.put(0, "retry");
        SYNC_TRIGGER_STRING.put(2, "hdc data check");
        SYNC_TRIGGER_STRING.put(TRIGGER_RECYCLE_ALBUM, "recycle album");
        SYNC_TRIGGER_STRING.put(7, "cloud state changed");
        SYNC_TRIGGER_STRING.put(TRIGGER_SWITCH_ON, "switch on");
        SYNC_TRIGGER_STRING.put(10, "hdc media changed");
        SYNC_TRIGGER_STRING.put(12, "album changed");
        SYNC_TRIGGER_STRING.put(14, "media changed");
        SYNC_TRIGGER_STRING.put(TRIGGER_LOCAL_CLEAN, "local clean");
        SYNC_TRIGGER_STRING.put(18, "invalid token retry");
        SYNC_TRIGGER_STRING.put(19, "hash calculated");
        SYNC_TRIGGER_STRING.put(20, "share file added");
        SYNC_TRIGGER_STRING.put(21, "share album deleted");
        SYNC_TRIGGER_STRING.put(22, "share file deleted");
        SYNC_TRIGGER_STRING.put(23, "tv share album");
        SYNC_TRIGGER_STRING.put(TRIGGER_SHARE_ALBUM_PAGE, "share album page");
        SYNC_TRIGGER_STRING.put(26, "share invitation accepted");
        SYNC_TRIGGER_STRING.put(27, "share album sync");
        SYNC_TRIGGER_STRING.put(28, "share group changed");
        SYNC_TRIGGER_STRING.put(TRIGGER_SHARE_ALBUM_OPEN, "share album opened");
        SYNC_TRIGGER_STRING.put(TRIGGER_HDC_RETRY, "hdc retry");
        SYNC_TRIGGER_STRING.put(33, "power resume");
        SYNC_TRIGGER_STRING.put(34, "network restored");
        SYNC_TRIGGER_STRING.put(40, "classify data transfer");
        SYNC_TRIGGER_STRING.put(TRIGGER_HIDDEN_ALBUM, "hidden album");
        SYNC_TRIGGER_STRING.put(43, "cloud disable state");
        SYNC_TRIGGER_STRING.put(TRIGGER_SHARE_SWITCH_ON, "share switch on");
        SYNC_TRIGGER_STRING.put(TRIGGER_LOW_BATTERY_AGREED, "low battery sync agreed");
        SYNC_TRIGGER_STRING.put(53, "services resumed");
        SYNC_TRIGGER_STRING.put(TRIGGER_FOREGROUND, "foreground");
        SYNC_TRIGGER_STRING.put(TRIGGER_HDC_ALBUM_CHANGED, "hdc upload albums changed");
        SYNC_TRIGGER_STRING.put(101, "service reconnected");
    }

    private PhotoShareConstants() {
    }

    private static Uri queryUri(String path) {
        return GalleryProvider.BASE_URI.buildUpon().appendPath(path).build();
    }

    public static boolean isSyncUserTrigger(int trigger) {
        for (int userTrigger : USER_TRIGGERS) {
            if (userTrigger == trigger) {
                return true;
            }
        }
        return false;
    }

    /**
     * Names of the cloud albums with a fixed id, in the language of the device. Without a context
     * the map is empty.
     */
    public static Map<String, String> getCloudNameMaps() {
        Map<String, String> names = new HashMap<>();
        Context context = GalleryUtils.getContext();
        if (context != null) {
            names.put("default-album-1", context.getString(R.string.camera));
            names.put("default-album-2", context.getString(R.string.screenshots));
        }
        return names;
    }

    /**
     * The string resource that names the album of a relative bucket id, where the gallery gives
     * the album a name of its own.
     */
    public static SparseIntArray getAlbumNameResIds() {
        SparseIntArray resIds = new SparseIntArray();
        resIds.put(PhotoShareUtils.CAMERA_RELATIVE_BUCKET_ID, R.string.camera);
        resIds.put(PhotoShareUtils.SCREEN_SHOT_RELATIVE_BUCKET_ID, R.string.screenshots);
        return resIds;
    }

    /**
     * A failed result never reads as success: a business code of 0 on a failed transport becomes
     * 151, the general SDK failure. Other codes are kept.
     */
    public static int getCodeByHttpError(int code) {
        return code == 0 ? 151 : code;
    }
}
