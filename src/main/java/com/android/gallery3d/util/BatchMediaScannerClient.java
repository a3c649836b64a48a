/*
 * Scans one file at a time through a media scanner connection and, once the scan completes, may
 * rewrite the date taken for that file's media store entry. setFileAndItem records the target file
 * and item; scannerScanFile connects on demand, blocks up to one second on a latch that
 * onMediaScannerConnected releases, then requests the scan. onScanCompleted arrives separately and
 * acts only when the reported path matches the current file, ignoring case. The connection, latch,
 * file, item and date are shared fields, so setFileAndItem should precede each scan.
 */
package com.android.gallery3d.util;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.android.gallery3d.data.MediaItem;
import com.huawei.gallery.util.File;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class BatchMediaScannerClient implements MediaScannerConnection.MediaScannerConnectionClient {
    private static final String TAG = LogTags.getAppTag("BatchMediaScannerClient");
    private MediaScannerConnection mBatchScannerConnection = null;
    private CountDownLatch mLatch = null;
    private Context mContext = null;
    private File mFile = null;
    private MediaItem mItem;
    private boolean mIsNeedDisconnect = false;

    private long mDateInMs;

    public BatchMediaScannerClient(Context context) {
        mContext = context;
    }

    /**
     * Sets the file and item that need to be scanned.
     */
    public void setFileAndItem(File file, MediaItem item) {
        mFile = file;
        mItem = item;
        if (mItem != null) {
            // Captured here so onScanCompleted writes this item's date; when item is null the
            // previous value stays, but it is then not used.
            mDateInMs = mItem.getDateInMs();
        }
    }

    /**
     * Connect to the MediaScanner service.
     */
    public void connect() {
        // A fresh one-count latch per connect, which waitForConnected waits on and
        // onMediaScannerConnected releases.
        mLatch = new CountDownLatch(1);
        mBatchScannerConnection = new MediaScannerConnection(mContext, this);
        mBatchScannerConnection.connect();
    }

    /**
     * Disconnect from the MediaScanner service. Null references to the service.
     */
    public void disconnect() {
        if (mBatchScannerConnection == null) {
            return;
        }
        mBatchScannerConnection.disconnect();
        mBatchScannerConnection = null;
    }

    /**
     * Wait until the service is connected.
     */
    public boolean waitForConnected() {
        if (mLatch == null) {
            return false;
        }
        try {
            // Returns false if the connected callback has not fired within one second.
            return mLatch.await(1, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            GalleryLog.i(TAG, "interruptedException " + e.getMessage());
        }
        return false;
    }

    /**
     * Handle the scanner should scan current file. The current file is set by
     * {@code BatchMediaScannerClient#setFileAndItem}.
     */
    public void scannerScanFile() {
        if (mFile == null) {
            return;
        }
        // Cleared first so that only a connection made during this call triggers the disconnect
        // below.
        mIsNeedDisconnect = false;
        if (mBatchScannerConnection == null) {
            connect();
            waitForConnected();
        }
        // If the connection did not come up in time, no scan is requested for this file.
        if (mBatchScannerConnection.isConnected()) {
            if (mItem != null) {
                mBatchScannerConnection.scanFile(mFile.getAbsolutePath(), mItem.getMimeType());
            } else {
                mBatchScannerConnection.scanFile(mFile.getAbsolutePath(), null);
            }
        }
        // Disconnect after the scan if the connection was established during this call.
        if (mIsNeedDisconnect) {
            disconnect();
        }
    }

    @Override
    public void onMediaScannerConnected() {
        if (mLatch != null) {
            // Releases a thread blocked in waitForConnected.
            mLatch.countDown();
        }
        // When connected to the service once, need to disconnect later.
        mIsNeedDisconnect = true;
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        if (uri == null || mFile == null) {
            return;
        }
        // Completions for paths other than the current file, for example from an earlier scan, are
        // ignored.
        if (path == null || !(path.equalsIgnoreCase(mFile.getAbsolutePath()))) {
            return;
        }
        ContentValues cv = new ContentValues();
        boolean isNeedUpdate = false;
        if (mItem != null) {
            double[] latLong = new double[2];
            mItem.getLatLong(latLong);
            // The date is written only for a refocus photo whose location is invalid; a refocus
            // photo with a valid location, or any other photo, leaves the entry untouched.
            if (!mItem.isRefocusPhoto()
                    || GalleryUtils.isValidLocation(latLong[0], latLong[1])) {
                isNeedUpdate = false;
            } else {
                GalleryLog.d(TAG, "update allfocusphoto datetaken " + mDateInMs);
                cv.put("datetaken", mDateInMs);
                isNeedUpdate = true;
            }
        }
        try {
            GalleryLog.d(TAG, "shouldUpdateDB ? " + isNeedUpdate + ", uri " + uri);
            if (isNeedUpdate) {
                // A missing media provider permission surfaces as SecurityException and is only
                // logged.
                mContext.getContentResolver().update(uri, cv, null, null);
            }
        } catch (SecurityException e) {
            GalleryLog.noPermissionForMediaProviderLog(TAG);
        }
    }
}
