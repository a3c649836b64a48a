/*
 * Moves the contents of the old per-video record files under video_file_db into the gallery
 * provider tables, once per install. A shared-preference flag records that the move is done. Each
 * file is read with open, then readInfos, then close. readInfos expects five length-prefixed
 * records in a fixed order. Four of the values it reads are then inserted through the tracks,
 * joined-tracks, aesthetic and summary column helpers, keyed by the file name.
 */
package com.huawei.gallery.feature.galleryvision.basemodel.videofiledatabase;

import android.content.Context;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.huawei.android.util.NoExtAPIException;
import com.huawei.gallery.feature.galleryvision.basemodel.videodatabasemodel.VideoAiStoryAestheticColumn;
import com.huawei.gallery.feature.galleryvision.basemodel.videodatabasemodel.VideoAiStoryJoinedTracksColumn;
import com.huawei.gallery.feature.galleryvision.basemodel.videodatabasemodel.VideoAiStorySummaryColumn;
import com.huawei.gallery.feature.galleryvision.basemodel.videodatabasemodel.VideoAiStoryTracksColumn;
import com.huawei.gallery.util.File;
import com.huawei.gallery.util.FileInputStream;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;

/**
 * class VideoReadFileDatabase read, transfer video file database to galleryProvider database.
 */

public class VideoReadFileDatabase extends VideoFileBase {
    private static final String TAG = LogTags.getAppTag(VideoReadFileDatabase.class.getSimpleName());
    /**
     * Each length prefix is 4 bytes, converted to an int in little-endian order.
     */
    private static final int LEN_SIZE = 4;
    private static final String FILES_DB_MERGE_TO_DATABASE = "files_db_merge_to_database";
    private static final String KEY_ALREADY_MERGED = "key_already_merged";

    /**
     * Stays null when open fails, and every readOneRecord call then stores null for its key.
     */
    private FileInputStream mInput;
    private String mFilePath;
    private static final int DEFAULT_STRING_BUILDER_SIZE = 16;
    /**
     * class FileDatabaseReadData will get tracks/joinedTracks/aestheticScore/videoSummary.
     */
    public static class FileDatabaseReadData {
        private HashMap<String, String> mResult;

        public FileDatabaseReadData(HashMap<String, String> result) {
            mResult = result;
        }
        /**
         * These getters return "" only when no map was ever set. After readInfos has run, a key
         * that failed to read gives null instead.
         */
        public String getTracks() {
            return (mResult != null ? mResult.get(TRACKS) : "");
        }
        public String getJoinedTracks() {
            return (mResult != null ? mResult.get(JOINED_TRACKS) : "");
        }
        public String getAestheticScore() {
            return (mResult != null ? mResult.get(AESTHETICSCORE) : "");
        }
        public String getVideoSummary() {
            return (mResult != null ? mResult.get(VIDEO_SUMMARY) : "");
        }
    }

    private static boolean isFilesDbAlreadyMergeToDb(Context context) {
        return SharePreferenceUtils.getBoolean(context,
                FILES_DB_MERGE_TO_DATABASE, KEY_ALREADY_MERGED, false);
    }
    private static void setFilesAlreadyMerged(Context context, boolean b) {
        SharePreferenceUtils.putBoolean(context, FILES_DB_MERGE_TO_DATABASE, KEY_ALREADY_MERGED, b);
    }

    /**
     * transferDataToDatabase from files database to galleryProvider database.
     * transfer only once.
     */
    public static void transferDataToDatabase(Context context) {
        if (context == null) {
            GalleryLog.debug(TAG, "transferDataToDatabase failed, context is null");
            return;
        }
        // Once the flag is true, later calls return here without touching the files.
        if (isFilesDbAlreadyMergeToDb(context)) {
            GalleryLog.debug(TAG, "transferDataToDatabase not needed, is already merged.");
            return;
        }

        String dbDirPath = getVideoFileDatabaseDirPath(context);
        File dbDir = new File(dbDirPath);
        // A missing folder or an unlistable one still sets the flag, so nothing is retried on the
        // next call.
        if (!dbDir.exists()) {
            GalleryLog.debug(TAG, dbDirPath + " not exist");
            setFilesAlreadyMerged(context, true);
            return;
        }

        File files[] = null;
        try {
            files = dbDir.listFiles();
        } catch (NoExtAPIException e) {
            GalleryLog.error(TAG, "get file lists failed");
        } catch (Exception exception) {
            GalleryLog.error(TAG, "transferDataToDatabase listFile exception");
        }
        if (files == null) {
            GalleryLog.debug(TAG, "transferDataToDatabase listFiles empty");
            setFilesAlreadyMerged(context, true);
            return;
        }

        // Each entry in the folder is processed, including names that getHashGroupidText would not
        // match. A file that fails to open still leads to the four inserts, with null values.
        for (File file : files) {
            String fileName = file.getName();
            VideoReadFileDatabase readFile = new VideoReadFileDatabase(context, fileName);
            // Starts with a null map; readInfos always replaces it, even when every record fails.
            FileDatabaseReadData result = new FileDatabaseReadData(null);
            try {
                readFile.open().readInfos(result);
            } finally {
                readFile.close();
            }
            // save tracks, joinedTracks, aesthetic score and summary.
            VideoAiStoryTracksColumn.insertFileDataToDatabase(context, fileName, result.getTracks());
            VideoAiStoryJoinedTracksColumn.insertFileDataToDatabase(context, fileName, result.getJoinedTracks());
            VideoAiStoryAestheticColumn.insertFileDataToDatabase(context, fileName, result.getAestheticScore());
            VideoAiStorySummaryColumn.insertFileDataToDatabase(context, fileName, result.getVideoSummary());
        }

        // Set after the loop, whether or not each file read or insert succeeded.
        setFilesAlreadyMerged(context, true);
    }

    public VideoReadFileDatabase(Context context, String fileName) {
        mFilePath = getVideoFileDatabaseDirPath(context) + "/" + fileName;
    }

    /**
     * Returns this so the caller can chain readInfos. On failure only a log entry is written and
     * mInput stays null.
     */
    public VideoReadFileDatabase open() {
        try {
            mInput = new FileInputStream(mFilePath);
        } catch (FileNotFoundException exception) {
            GalleryLog.error(TAG, "open database failed for wrong fileInfo");
        } catch (Exception e) {
            GalleryLog.error(TAG, "open exception");
        }
        return this;
    }

    /**
     * Records are read one after another from the stream, so COVER_TIMESTAMP has to be consumed
     * first even though no getter returns it. Without it, the TRACKS read would start at the wrong
     * offset, and its key check would fail.
     */
    public VideoReadFileDatabase readInfos(FileDatabaseReadData result) {
        HashMap<String, String> hashMap = new HashMap<String, String> (DEFAULT_STRING_BUILDER_SIZE);
        readOneRecord(hashMap, COVER_TIMESTAMP);
        readOneRecord(hashMap, TRACKS);
        readOneRecord(hashMap, JOINED_TRACKS);
        readOneRecord(hashMap, AESTHETICSCORE);
        readOneRecord(hashMap, VIDEO_SUMMARY);
        result.mResult = hashMap;
        return this;
    }

    /**
     * Closes the stream only when open succeeded.
     */
    public void close() {
        if (mInput == null) {
            GalleryLog.debug(TAG, "have to open file before close file.");
            return;
        }
        Utils.closeSilently(mInput);
    }

    // Record layout: 4-byte little-endian key length, key bytes, 4-byte little-endian value length, value bytes.
    private void readOneRecord(HashMap<String, String> result, String key) {
        try {
            GalleryLog.debug(TAG, "begin readOneRecord key:" + key);
            byte[] lenBuff = new byte[LEN_SIZE];
            GalleryLog.debug(TAG, "begin read key's len bytes");
            if (mInput == null) {
                result.put(key, null);
                GalleryLog.debug(TAG, "mInput == null");
                return;
            }
            if (mInput.read(lenBuff) != LEN_SIZE) {
                GalleryLog.debug(TAG, "read LEN_SIZE error.");
                result.put(key, null);
                return;
            }

            // For the TRACKS key the prefix bytes 06 00 00 00 give 6, the UTF-8 length of
            // "tracks".
            int keyTagBytesLen = GalleryUtils.littleEdianByteArrayToInt(lenBuff, 0, LEN_SIZE);
            byte[] keyTagBytes = new byte[keyTagBytesLen];
            // The stored key bytes must equal the expected key in UTF-8. A record that is out of
            // order or has a different key makes this key null.
            if (keyTagBytesLen != mInput.read(keyTagBytes) ||
                    !Arrays.equals(keyTagBytes, key.getBytes(Charset.forName(CHARSET_NAME)))) {
                GalleryLog.debug(TAG, "read key tag failed");
                result.put(key, null);
                return;
            }
            if (mInput.read(lenBuff) != LEN_SIZE) {
                GalleryLog.debug(TAG, "read value LEN_SIZE not equals, error.");
                result.put(key, null);
                return;
            }
            int valueLen = GalleryUtils.littleEdianByteArrayToInt(lenBuff, 0, LEN_SIZE);
            byte[] valueBytes = new byte[valueLen];
            if (mInput.read(valueBytes) != valueLen) {
                GalleryLog.debug(TAG, "read value failed, size not equals");
                result.put(key, null);
            } else {
                result.put(key, new String(valueBytes, Charset.forName(CHARSET_NAME)));
            }
        } catch (IOException exception) {
            GalleryLog.error(TAG, "read one record failed");
        } catch (Exception e) {
            GalleryLog.error(TAG, "readOneRecord exception");
        }
    }

    /**
     * True only after a successful open; close does not reset mInput.
     */
    @Override
    protected boolean isFileValid(){
        return mInput != null;
    }
}
