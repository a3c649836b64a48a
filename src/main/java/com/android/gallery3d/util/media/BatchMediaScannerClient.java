/*
 * Scans one file at a time into the media store through a MediaScannerConnection, turning the
 * asynchronous connect and scan callbacks into blocking waits. Callers set the file and item, then
 * call scannerScanFile. That call connects if needed, waits up to 1 second for the connection and
 * then up to 10 seconds for the scan. Once the scan completes for that path, a refocus photo
 * without a valid location gets its datetaken column rewritten from the item's date.
 */
package com.android.gallery3d.util.media;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.util.File;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class BatchMediaScannerClient implements MediaScannerConnection.MediaScannerConnectionClient {
    private static final int LATCH_TIME_OUT = 1;
    private static final int LAT_LONG_LENGTH = 2;
    private static final int SCAN_LATCH_TIME_OUT = 10;
    private static final String TAG = LogTags.getAppTag(BatchMediaScannerClient.class.getSimpleName());
    private MediaScannerConnection mBatchScannerConnection = null;
    private long mDateInMs;
    private File mFile = null;
    private boolean mIsNeedDisconnect = false;
    private CountDownLatch mLatch = null;
    private MediaItem mItem;
    private Context mContext;
    private CountDownLatch mScanLatch = null;

    public BatchMediaScannerClient(Context context) {
        mContext = context;
    }

    /**
     * The item's date is captured here for the later datetaken update; a null item leaves the
     * previous date in place.
     */
    public void setFileAndItem(File file, MediaItem item) {
        mFile = file;
        mItem = item;
        if (item != null) {
            mDateInMs = item.getDateInMs();
        }
    }

    /**
     * A fresh latch is made for each connect, and onMediaScannerConnected releases it.
     */
    public void connect() {
        mLatch = new CountDownLatch(1);
        mBatchScannerConnection = new MediaScannerConnection(mContext, this);
        mBatchScannerConnection.connect();
    }

    public void disconnect() {
        if (mBatchScannerConnection == null) {
            return;
        }
        mBatchScannerConnection.disconnect();
        mBatchScannerConnection = null;
    }

    public boolean waitForConnected() {
        if (mLatch == null) {
            return false;
        }
        try {
            return mLatch.await((long) LATCH_TIME_OUT, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            GalleryLog.info(TAG, "interruptedException " + e.getMessage());
            return false;
        }
    }

    public void scannerScanFile() {
        if (mFile == null) {
            return;
        }
        // The flag is cleared before connecting, so only a connection made during this call sets
        // it and is closed again after the scan. A connection that is already open is kept.
        mIsNeedDisconnect = false;
        if (mBatchScannerConnection == null) {
            connect();
            waitForConnected();
        }
        // If the 1-second wait timed out, the connection may still be down, and the scan is
        // skipped.
        if (mBatchScannerConnection.isConnected()) {
            mScanLatch = new CountDownLatch(1);
            if (mItem != null) {
                mBatchScannerConnection.scanFile(mFile.getAbsolutePath(), mItem.getMimeType());
            } else {
                mBatchScannerConnection.scanFile(mFile.getAbsolutePath(), null);
            }
            // Returns after onScanCompleted or after 10 seconds, whichever comes first.
            waitForScanCompleted();
        }
        if (mIsNeedDisconnect) {
            disconnect();
        }
    }

    private boolean waitForScanCompleted() {
        if (mScanLatch == null) {
            return false;
        }
        try {
            return mScanLatch.await((long) SCAN_LATCH_TIME_OUT, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            GalleryLog.info(TAG, "scan interruptedException " + e.getMessage());
            return false;
        }
    }

    @Override
    public void onMediaScannerConnected() {
        if (mLatch != null) {
            mLatch.countDown();
        }
        mIsNeedDisconnect = true;
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        boolean shouldUpdateDb = false;
        // The fields are read once into locals so the rest of the method works on one file, item
        // and date.
        File file = mFile;
        MediaItem item = mItem;
        long dateInMs = mDateInMs;
        // The latch is released before any checks, so the waiting scan call resumes even when the
        // scan produced no uri.
        if (mScanLatch != null) {
            mScanLatch.countDown();
        }
        if (uri == null || file == null) {
            return;
        }
        if (path != null) {
            if (path.equalsIgnoreCase(file.getAbsolutePath())) {
                ContentValues values = new ContentValues();
                if (item != null) {
                    double[] latLng = new double[LAT_LONG_LENGTH];
                    item.getLatLong(latLng);
                    // Only a refocus photo whose stored latitude and longitude fail the location
                    // check gets datetaken reset to the item's date in milliseconds.
                    if (item.isRefocusPhoto() && !GalleryUtils.isValidLocation(latLng[0], latLng[1])) {
                        GalleryLog.debug(TAG, "update allfocusphoto datetaken " + dateInMs);
                        values.put("datetaken", Long.valueOf(dateInMs));
                        shouldUpdateDb = true;
                    }
                }
                GalleryLog.debug(TAG, "shouldUpdateDB ? " + shouldUpdateDb + ", uri " + uri);
                if (shouldUpdateDb) {
                    GalleryDatabaseUtils.update(mContext.getContentResolver(), uri, values, null, null);
                }
            }
        }
    }
}
