package com.android.gallery3d.data;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ThreadPool;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Knows the buckets (folders) of local media and keeps the album list settings that the album
 * screens set for each other: which buckets are left out of a list, whether empty albums are
 * left out, whether the list is divided into areas with titles.
 */
public class BucketHelper {
    /**
     * Bucket paths of the albums that come with the device start with this prefix.
     */
    public static final String PRE_LOADED_PATH_PREFIX = "/preload";

    private static final String TAG = LogTags.getAppTag("BucketHelper");
    private static final Uri FILES_URI = MediaStore.Files.getContentUri("external");
    private static final String[] BUCKET_PROJECTION = {
        "bucket_id", "bucket_display_name", "_data", "media_type"
    };
    private static final int TYPE_IMAGE = 2;
    private static final int TYPE_VIDEO = 4;
    private static final int TYPE_MASK = 0xFF;
    private static final int INVALID_BUCKET_ID = -1;

    private static final Set<String> EXCLUDE_BUCKET_IDS = new HashSet<>();
    private static GalleryApp sGalleryApp;
    private static int sFocusExcludeEmptyAlbumCount = 0;
    private static boolean sIsDivideSideStatus = false;
    private static boolean sIsCommonAlbumTitle = true;
    private static boolean sIsDividedAreaAlbumList = true;
    private static int sPasteSourceBucketId = INVALID_BUCKET_ID;
    private static int sAddSourceBucketId = INVALID_BUCKET_ID;

    private BucketHelper() {
    }

    public static synchronized void setGalleryApp(GalleryApp app) {
        sGalleryApp = app;
    }

    /**
     * Leaves the buckets of the given relative paths (such as "/DCIM/Camera") out of album lists;
     * no path, or an empty one, clears the list.
     */
    public static synchronized void setExcludeBucketId(String... relativePaths) {
        EXCLUDE_BUCKET_IDS.clear();
        for (String relativePath : relativePaths) {
            if (!TextUtils.isEmpty(relativePath)) {
                EXCLUDE_BUCKET_IDS.add(String.valueOf(GalleryUtils.getBucketId(relativePath)));
            }
        }
    }

    public static synchronized boolean isExcludeBucketId(String bucketId) {
        return EXCLUDE_BUCKET_IDS.contains(bucketId);
    }

    public static synchronized int getPasteSourceBucketId() {
        return sPasteSourceBucketId;
    }

    public static synchronized int getAddSourceBucketId() {
        return sAddSourceBucketId;
    }

    /**
     * Starts leaving empty albums out of album lists; each call must be matched by a call of
     * releaseFocusExcludeEmptyAlbum.
     */
    public static synchronized void focusExcludeEmptyAlbum() {
        sFocusExcludeEmptyAlbumCount++;
    }

    public static synchronized void releaseFocusExcludeEmptyAlbum() {
        if (sFocusExcludeEmptyAlbumCount > 0) {
            sFocusExcludeEmptyAlbumCount--;
        }
    }

    public static synchronized boolean isFocusExclucdeEmptyAlbum() {
        return sFocusExcludeEmptyAlbumCount > 0;
    }

    public static synchronized void setDivideSideStatus(boolean isDivideSide) {
        sIsDivideSideStatus = isDivideSide;
    }

    public static synchronized boolean isDivideSideStatus() {
        return sIsDivideSideStatus;
    }

    public static synchronized void setCommonAlbumTitle(boolean isCommonAlbumTitle) {
        sIsCommonAlbumTitle = isCommonAlbumTitle;
    }

    public static synchronized boolean isCommonAlbumTitle() {
        return sIsCommonAlbumTitle;
    }

    public static synchronized boolean isDividedAreaAlbumList() {
        return sIsDividedAreaAlbumList;
    }

    /**
     * Returns the name of the bucket, or "" when no file of it is known.
     */
    public static String getBucketName(ContentResolver resolver, int bucketId) {
        Cursor cursor = null;
        try {
            cursor = resolver.query(FILES_URI, new String[] {"bucket_display_name"},
                    "bucket_id = ?", new String[] {String.valueOf(bucketId)}, null);
            if (cursor != null && cursor.moveToNext()) {
                String name = cursor.getString(0);
                return name == null ? "" : name;
            }
        } catch (SecurityException e) {
            GalleryLog.noPermissionForMediaProviderLog(TAG);
        } finally {
            Utils.closeSilently(cursor);
        }
        return "";
    }

    /**
     * Lists the buckets that hold media of the type (2 images, 4 videos, 6 both, in the low eight
     * bits of type), in the order their newest file was added. displayType is the kind of list
     * asking (23 an album list, 25 the list of partner apps' albums).
     */
    public static List<BucketEntry> loadBucketEntries(ThreadPool.JobContext jc,
            ContentResolver resolver, int type, int displayType) {
        LinkedHashMap<Integer, BucketEntry> buckets = new LinkedHashMap<>();
        int mediaType = type & TYPE_MASK;
        StringBuilder where = new StringBuilder();
        if ((mediaType & TYPE_IMAGE) != 0) {
            where.append("media_type = ").append(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        }
        if ((mediaType & TYPE_VIDEO) != 0) {
            where.append(where.length() > 0 ? " OR " : "")
                    .append("media_type = ").append(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
        }
        if (where.length() == 0) {
            return new ArrayList<>();
        }
        Cursor cursor = null;
        try {
            cursor = resolver.query(FILES_URI, BUCKET_PROJECTION, where.toString(), null,
                    "date_modified DESC");
            while (cursor != null && cursor.moveToNext()) {
                if (jc != null && jc.isCancelled()) {
                    return new ArrayList<>();
                }
                int bucketId = cursor.getInt(0);
                BucketEntry entry = buckets.get(bucketId);
                if (entry == null) {
                    String data = cursor.getString(2);
                    String parent = data == null ? "" : new File(data).getParent();
                    entry = new BucketEntry(bucketId, cursor.getString(1), parent);
                    buckets.put(bucketId, entry);
                }
                entry.mMediaCount++;
            }
        } catch (SecurityException e) {
            GalleryLog.noPermissionForMediaProviderLog(TAG);
        } finally {
            Utils.closeSilently(cursor);
        }
        GalleryLog.debug(TAG, "loadBucketEntries type " + type + " for list " + displayType
                + ": " + buckets.size());
        return new ArrayList<>(buckets.values());
    }

    /**
     * One bucket: its id, name, folder path and number of media files.
     */
    public static class BucketEntry {
        private final int mBucketId;
        private final String mBucketName;
        private final String mBucketPath;
        private int mMediaCount;

        public BucketEntry(int bucketId, String bucketName, String bucketPath) {
            mBucketId = bucketId;
            mBucketName = bucketName == null ? "" : bucketName;
            mBucketPath = bucketPath == null ? "" : bucketPath;
        }

        public int getBucketId() {
            return mBucketId;
        }

        public String getBucketName() {
            return mBucketName;
        }

        public String getBucketPath() {
            return mBucketPath;
        }

        public int getMediaCount() {
            return mMediaCount;
        }

        /**
         * A bucket whose folder name starts with a dot is hidden.
         */
        public boolean isHidden() {
            return mBucketName.toLowerCase(Locale.ROOT).startsWith(".");
        }
    }
}
