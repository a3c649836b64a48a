/*
 * Decodes a thumbnail for one video file and stores its compressed bytes in the key-value store,
 * keyed by the file's URI with its modification time appended. run checks for cancellation and
 * builds the key. If bytes already exist under that key it stops; otherwise it decodes the
 * thumbnail, compresses it and queues an asynchronous insert. It returns true when the thumbnail
 * is already cached or has been queued, and false on cancellation, an unusable key or a failed
 * decode.
 */
package com.huawei.gallery.data;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.text.TextUtils;

import com.android.gallery3d.common.BitmapUtils;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.BaseJob;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ThreadPool;
import com.huawei.gallery.fresco.FrescoUtils;
import com.huawei.gallery.photoshare.kvdb.KvWrapper;
import com.huawei.gallery.util.File;

public class VideoThumbNailCacheJob extends BaseJob<Boolean> {
    private static final String JOB_CONTENT_DESC = "Decode and cache video thumbnail.";
    /**
     * Two seconds in milliseconds; going over it only writes a log line, and the decoded bitmap is
     * still used.
     */
    private static final long MAX_ALLOW_DECODE_TIME = 2000;

    private static final String TAG = LogTags.getAppTag("VideoThumbNailCacheJob");

    private String mFilePath;
    /**
     * Zero here makes generateKey return null, so run returns false without decoding.
     */
    private long mDateModifiedInSec;

    public VideoThumbNailCacheJob(String filePath, long dateModifiedInSec) {
        mFilePath = filePath;
        mDateModifiedInSec = dateModifiedInSec;
    }

    @Override
    public Boolean run(ThreadPool.JobContext jc) {
        // A null context is treated like a cancelled one; cancellation is checked only here, so a
        // cancel that arrives during decoding is not seen.
        if (jc == null || jc.isCancelled()) {
            GalleryLog.debug(TAG, "Job canceled");
            return false;
        }

        int thumbKind = calcThumbKind();
        String key = generateKey();

        if (key == null) {
            GalleryLog.debug(TAG, "key invalid");
            return false;
        }

        // A non-empty byte array under the key counts as already cached, so the slow decode is
        // skipped.
        if (KvWrapper.getInstance().tryGetAndMigrateBytes(key).length > 0) {
            return true;
        }

        final long startTime = System.currentTimeMillis();
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(mFilePath, thumbKind);
        long costTime = System.currentTimeMillis() - startTime;
        if (costTime > MAX_ALLOW_DECODE_TIME) {
            GalleryLog.debug(TAG, "createVideoThumbnail too slow, cost " + costTime);
        }

        if (bitmap == null) {
            GalleryLog.debug(TAG, "decode failed");
            return false;
        }

        byte[] data = BitmapUtils.compressToBytes(bitmap);
        // The insert is asynchronous, so a true result means the write was queued, not that it has
        // finished.
        KvWrapper.getInstance().insertAsyncKeyConverted(key, data);

        return true;
    }

    /**
     * Returns null when the path is empty, the time is zero or the file is missing. Because the
     * time is part of the key, the same path with a new modification time gets a new key.
     */
    private String generateKey() {
        if (!TextUtils.isEmpty(mFilePath) && mDateModifiedInSec != 0) {
            File file = new File(mFilePath);
            if (file.exists()) {
                return FrescoUtils.appendModifiedTime(Uri.fromFile(file), mDateModifiedInSec).toString();
            }
        }
        return null;
    }

    // Small target sizes use the smaller thumbnail kind.
    private int calcThumbKind() {
        // Worked example: a target size of 256 gives kind 1, while exactly 512 gives kind 2.
        return MediaItem.getTargetSize(2, true) < 512
                ? 1
                : 2;
    }

    public boolean needCacheVideoThumbNail() {
        return true;
    }

    @Override
    public String workContent() {
        return JOB_CONTENT_DESC;
    }
}
