package com.android.gallery3d.util.media;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;

import java.io.File;

/**
 * Asks the media scanner to (re)scan one file as soon as it is made: connects, scans, and
 * disconnects once the scan is done. With the item the file belongs to, the scan takes its mime
 * type, and a refocus photo without a valid location keeps the item's date taken (as the batch
 * client does).
 */
public class MediaScannerClient implements MediaScannerConnection.MediaScannerConnectionClient {
    private static final String TAG = LogTags.getAppTag(MediaScannerClient.class.getSimpleName());

    private final Context mContext;

    private final MediaScannerConnection mConnection;

    private final File mFile;

    private final MediaItem mItem;

    private final long mDateInMs;

    public MediaScannerClient(Context context, File file, MediaItem item) {
        mFile = file;
        mItem = item;
        mDateInMs = item == null ? 0 : item.getDateInMs();
        if (context == null || file == null) {
            GalleryLog.warning(TAG, "nothing to scan");
            mContext = null;
            mConnection = null;
            return;
        }
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mConnection = new MediaScannerConnection(mContext, this);
        mConnection.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        mConnection.scanFile(mFile.getAbsolutePath(), mItem == null ? null : mItem.getMimeType());
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        GalleryLog.debug(TAG, "scan completed, uri " + uri);
        mConnection.disconnect();
        if (uri == null || mItem == null || !mItem.isRefocusPhoto()) {
            return;
        }
        double[] latLong = new double[2];
        mItem.getLatLong(latLong);
        if (GalleryUtils.isValidLocation(latLong[0], latLong[1])) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("datetaken", mDateInMs);
        try {
            mContext.getContentResolver().update(uri, values, null, null);
        } catch (SecurityException e) {
            GalleryLog.noPermissionForMediaProviderLog(TAG);
        }
    }
}
