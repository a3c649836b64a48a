package com.android.gallery3d.util.media;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;

import java.io.File;

/**
 * Asks the media scanner to (re)scan one file as soon as it is made: connects, scans, and
 * disconnects once the scan is done; the optional listener hears the result.
 */
public class MediaScannerClient implements MediaScannerConnection.MediaScannerConnectionClient {
    private static final String TAG = LogTags.getAppTag(MediaScannerClient.class.getSimpleName());

    private final MediaScannerConnection mConnection;

    private final File mFile;

    private final MediaScannerConnection.OnScanCompletedListener mListener;

    public MediaScannerClient(Context context, File file, MediaScannerConnection.OnScanCompletedListener listener) {
        mFile = file;
        mListener = listener;
        if (context == null || file == null) {
            GalleryLog.warning(TAG, "nothing to scan");
            mConnection = null;
            return;
        }
        mConnection = new MediaScannerConnection(context.getApplicationContext() != null
                ? context.getApplicationContext() : context, this);
        mConnection.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        mConnection.scanFile(mFile.getAbsolutePath(), null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        GalleryLog.debug(TAG, "scan completed, uri " + uri);
        mConnection.disconnect();
        if (mListener != null) {
            mListener.onScanCompleted(path, uri);
        }
    }
}
