package com.huawei.gallery.feature.galleryvision.basemodel.videodatabasemodel;

import android.database.Cursor;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;

import java.util.Arrays;

/**
 * Used for executing video query select statement info with all these columns:
 * hash, data, duration, showDateToken.
 *
 */
public class VideoFile {
    /**
     * the hash column index.
     */
    private static final int HASH_INDEX = 0;

    /**
     * the local path column index.
     */
    private static final int DATA_INDEX = 1;

    /**
     * the duration column index.
     */
    private static final int DURATION_INDEX = 2;

    /**
     * Log tag for this class.
     */
    private static final String TAG = LogTags.getAppTag(VideoFile.class.getSimpleName());

    /**
     * The show date token column index.
     */
    private static final int SHOWDATETOKEN_INDEX = 3;

    /**
     * The PROJECTIONS columns of hash, data, duration and show date token.
     */
    private static final String[] PROJECTIONS = {"hash", "_data",
            "duration", "showDateToken"};

    /**
     * The video file hash.
     */
    private String mHash;

    /**
     * The video local path.
     */
    private String mData;

    /**
     * The duration time.
     */
    private long mDuration;

    /**
     * The showDateToken time.
     */
    private long mShowDateToken;

    /**
     * Reads columns by position, so the cursor must follow getProjection() order: hash, _data,
     * duration, then showDateToken if present. It must already sit on a row. A null cursor leaves
     * every field at its default.
     */
    public VideoFile(Cursor cursor) {
        if (cursor == null) {
            GalleryLog.debug(TAG, "Constructor passed cursor is null");
            return;
        }
        this.mHash = cursor.getString(HASH_INDEX);
        this.mData = cursor.getString(DATA_INDEX);
        this.mDuration = cursor.getLong(DURATION_INDEX);
        // Only a four-column cursor carries showDateToken. A three-column one, like hash, _data,
        // duration, leaves it at 0.
        if (cursor.getColumnCount() == PROJECTIONS.length) {
            mShowDateToken = cursor.getLong(SHOWDATETOKEN_INDEX);
        }
        GalleryLog.debug(TAG, "query duration:" + mDuration);
    }

    public static String[] getProjection() {
        // Returns a copy so callers cannot change the shared projection array.
        return Arrays.copyOf(PROJECTIONS, PROJECTIONS.length);
    }

    @Override
    public String toString() {
        return "hash:" + mHash + " data:" + mData;
    }

    public String getHash() {
        return mHash;
    }

    public void setHash(String hash) {
        this.mHash = hash;
    }

    public String getPath() {
        return mData;
    }

    public void setPath(String path) {
        this.mData = path;
    }

    public long getDuration() {
        return mDuration;
    }

    public void setDuration(int duration) {
        this.mDuration = duration;
    }

    public long getShowDateToken() {
        return mShowDateToken;
    }

    public void setShowDateToken(long showDateToken) {
        this.mShowDateToken = showDateToken;
    }
}
