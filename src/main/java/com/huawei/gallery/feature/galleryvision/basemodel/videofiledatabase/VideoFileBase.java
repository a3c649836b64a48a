package com.huawei.gallery.feature.galleryvision.basemodel.videofiledatabase;

import android.content.Context;
import android.text.TextUtils;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;

/**
 * class VideoFileBase has some public const variables.
 */

public class VideoFileBase {

    /**
     * Record tags in the file database, read in this order: cover_timestamps, tracks,
     * joined_tracks, aesthetic_score, video_summary.
     */
    protected static final String COVER_TIMESTAMP = "cover_timestamps";
    protected static final String JOINED_TRACKS = "joined_tracks";
    protected static final String TRACKS = "tracks";
    protected static final String AESTHETICSCORE = "aesthetic_score";
    protected static final String VIDEO_SUMMARY = "video_summary";
    protected static final String CHARSET_NAME = "UTF-8";
    /**
     * Positions within the "hash_groupId" text after splitting on "_".
     */
    public static final int HASH_INDEX = 0;
    public static final int GROUPID_INDEX = 1;
    private static final int HASH_GROUPID_COUNT = 2;
    public static final int INVALID_GROUP_ID = -1;
    protected static final String FILES_DATABASE_DIR_NAME = "video_file_db";
    protected static final String VIDEO_FILE_DATABASE_PREFIX = "VFDB";
    /**
     * The version is part of the file name, and getHashGroupidText matches only names ending in
     * "_100".
     */
    protected static final String VIDEO_FILE_DATABASE_VERSION = "100";
    private static final String TAG = LogTags.getAppTag(VideoFileBase.class.getSimpleName());

    /**
     * get video file database dir path.
     * @param context the context, or null to use the gallery context.
     * @return the video_file_db directory under the app files dir.
     */
    public static String getVideoFileDatabaseDirPath(Context context) {
        // A null context falls back to the gallery context.
        Context c = (context == null ? GalleryUtils.getContext() : context);
        return c.getFilesDir().getAbsolutePath() + "/" + FILES_DATABASE_DIR_NAME;
    }

    /**
     * get video file database file path.
     * @param context the context, or null to use the gallery context.
     * @return the path ending in VFDB_hash_groupId_100.
     */
    public static String getVideoFileDatabaseFilePath(Context context, String hash, int groupId) {
        return getVideoFileDatabaseDirPath(context) + "/" + VIDEO_FILE_DATABASE_PREFIX + "_"
                    + hash + "_" + groupId + "_" + VIDEO_FILE_DATABASE_VERSION;
    }

    /**
     * get VFDB_hash_groupId_100 --> hash_groupId.
     * @param filePath file name like VFDB_hash_groupId_100.
     * @return hash_groupId, or empty if the name does not match.
     */
    public static String getHashGroupidText(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            GalleryLog.info(TAG, "getHashGroupidText failed, filePath invalid.");
            return "";
        }

        String hashGroupId = "";
        if (filePath.startsWith(VIDEO_FILE_DATABASE_PREFIX + "_") && filePath.endsWith("_" + VIDEO_FILE_DATABASE_VERSION)) {
            // Strips the prefix plus "_" and "_" plus the version. For example, "VFDB_abc_7_100"
            // (length 14) gives substring(5, 10), which is "abc_7".
            hashGroupId = filePath.substring(VIDEO_FILE_DATABASE_PREFIX.length() + 1,
                    filePath.length() - VIDEO_FILE_DATABASE_VERSION.length() - 1);
            GalleryLog.info(TAG, "getHashGroupidText hashGroupId:"+hashGroupId);
        }

        return hashGroupId;
    }

    /**
     * get VFDB_hash_groupId_100 --> hash or groupId.
     * @param filePath file name like VFDB_hash_groupId_100, index: 0 or 1.
     * @return hash or groupId.
     */
    public static String getHashOrGroupid(String filePath, int index) {
        String hashGroupId = getHashGroupidText(filePath);
        if (TextUtils.isEmpty(hashGroupId)) {
            GalleryLog.info(TAG, "getHash failed, hashGroupId empty");
            return "";
        }

        // hashGroupId: hash_groupId
        String hashIds[] = hashGroupId.split("_");
        if (hashIds.length == HASH_GROUPID_COUNT) {
            return hashIds[index];
        }

        return null;
    }

    /**
     * The base class never reports a valid file; subclasses override this.
     */
    protected boolean isFileValid(){
        return false;
    }

}
