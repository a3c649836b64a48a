/*
 * Serves video records from the video-label content provider as a cursor-like source. prepare
 * loads every row into an in-memory list and resets the read position. Each readData call then
 * copies the next record's hash, path and duration into the caller's VideoFileInfo. The status
 * codes tell the caller why nothing was read: -5 before prepare or after release, -2 when the
 * query returned no rows, and -1 once the list has been fully consumed. release discards the list,
 * so prepare must run again before reading.
 */
package com.huawei.vision.server.classify.source;

import android.content.Context;
import android.database.Cursor;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.feature.galleryvision.basemodel.videodatabasemodel.VideoFile;
import com.huawei.gallery.feature.galleryvision.basemodel.videodatabasemodel.VideoLabelColumn;
import com.huawei.vision.server.common.VideoFileInfo;
import com.huawei.vision.server.common.source.DbSource;

import java.util.ArrayList;
import java.util.List;

public class VideoLabelSource extends DbSource<VideoFileInfo> {
    private static final String TAG = LogTags.getAppTag("VideoLabelSource");

    private List<VideoFile> mVideoList = new ArrayList<>();

    private int mCurrentIndex = 0;

    public VideoLabelSource(Context context) {
        super(context);
    }

    @Override
    public void prepare() {
        // Starts from a clean state. The query always returns a list, empty on failure, so after
        // this sequence readData sees either fresh rows or returns -2.
        release();
        getUnhandleVideo();
        mIsDataPrepared = true;
        mCurrentIndex = 0;
    }

    @Override
    public int readData(VideoFileInfo vFile) {
        GalleryLog.debug(TAG, "current video index : " + mCurrentIndex + " video list size : "
                + mVideoList.size());

        if (!mIsDataPrepared) {
            GalleryLog.debug(TAG, "readData but data is not prepared.");
            return -5;
        }

        if (mVideoList.isEmpty()) {
            GalleryLog.debug(TAG, "readData but no data left to read");
            return -2;
        }

        // The index advances even when buildVideoData skips a null entry, so each call moves past
        // one list slot. For example, with 3 videos the calls return 0, 0, 0, then -1 on every
        // call until prepare resets the index.
        if (mCurrentIndex < mVideoList.size()) {
            GalleryLog.debug(TAG, "readVideoData");
            buildVideoData(vFile);
            mCurrentIndex++;
            return 0;
        } else {
            GalleryLog.debug(TAG, "readData but no data left to read on this loop");
            return -1;
        }
    }

    @Override
    public void release() {
        mVideoList = new ArrayList<>();
        mIsDataPrepared = false;
        mCurrentIndex = 0;
    }

    private void getUnhandleVideo() {
        GalleryLog.debug(TAG, "mVideoCache invalid, now readDBData.");
        mVideoList = readVideoDataFromDb(mContext);
        GalleryLog.debug(TAG, "readVideoDataFromDb size : " + mVideoList.size());
    }

    /**
     * Static, so it can be used without an instance; a null context falls back to the gallery
     * context. Each cursor row becomes one VideoFile. Any exception is logged and the rows read so
     * far are returned, and the cursor is closed in every case.
     */
    public static List<VideoFile> readVideoDataFromDb(Context context) {
        GalleryLog.debug(TAG, "readVideoDataFromDb.");
        Context realContext = (context == null ? GalleryUtils.getContext() : context);
        List<VideoFile> videos = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = realContext.getContentResolver()
                    .query(VideoLabelColumn.LABEL_URI, null, null, null);
            if (cursor != null) {
                GalleryLog.debug(TAG, "queryVideosFromDb count = " + cursor.getCount());
                while (cursor.moveToNext()) {
                    VideoFile video = new VideoFile(cursor);
                    videos.add(video);
                }
            } else {
                GalleryLog.debug(TAG, "cursor is null");
            }
        } catch (Exception e) {
            GalleryLog.error(TAG, "queryImageData error :");
        } finally {
            Utils.closeSilently(cursor);
        }
        return videos;
    }

    /**
     * Copies the entry at mCurrentIndex into vFile, multiplying its duration by 1000, so a stored
     * 12 becomes 12000. It returns false and leaves vFile untouched when the index is out of range
     * or the entry is null.
     */
    private boolean buildVideoData(VideoFileInfo vFile) {
        if (mCurrentIndex < 0 || mCurrentIndex >= mVideoList.size()) {
            GalleryLog.debug(TAG, "mCurrentIndex out of range");
            return false;
        }
        VideoFile cacheVideoFile = mVideoList.get(mCurrentIndex);
        if (cacheVideoFile == null) {
            GalleryLog.debug(TAG, "cacheVideoFile is null.");
            return false;
        }
        vFile.setHash(cacheVideoFile.getHash());
        vFile.setPath(cacheVideoFile.getPath());
        // seconds to milliseconds
        vFile.setDuration(cacheVideoFile.getDuration() * 1000L);
        return true;
    }
}
