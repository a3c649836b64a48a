package com.huawei.wisevideo.util.common;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.huawei.wisevideo.util.log.Logger;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Turns file and content uris, such as those shared by other apps, into file paths or file
 * descriptors that a player engine can open.
 */
public class SharedUriConverter {
    private static final String TAG = "SharedUriConverter";

    /**
     * True for content uris.
     */
    public boolean isSharedUri(Uri uri) {
        return uri != null && "content".equals(uri.getScheme());
    }

    /**
     * True for content and file uris.
     */
    public boolean isConvertible(Uri uri) {
        return uri != null && ("file".equals(uri.getScheme()) || isSharedUri(uri));
    }

    /**
     * Same as convertToPath.
     */
    public String resolvePath(Context context, Uri uri, boolean mustExist) {
        return convertToPath(context, uri, mustExist);
    }

    /**
     * The file path of a file uri, or the data column of a content uri; "" when there is none,
     * or, with mustExist, when no such file exists. A refused content query throws
     * SecurityException.
     */
    public String convertToPath(Context context, Uri uri, boolean mustExist) {
        String path = null;
        if ("file".equals(uri.getScheme())) {
            path = uri.getPath();
        } else if (isSharedUri(uri) && context != null) {
            path = queryDataColumn(context, uri);
        } else {
            Logger.d(TAG, "not convertible: " + uri.getScheme());
        }
        if (path == null || (mustExist && !new File(path).exists())) {
            return "";
        }
        return path;
    }

    private String queryDataColumn(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[] {MediaStore.MediaColumns.DATA}, null,
                null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                return index >= 0 ? cursor.getString(index) : null;
            }
        } catch (IllegalArgumentException e) {
            Logger.w(TAG, "query data column failed: " + e.getMessage());
        } finally {
            CloseUtils2.closeQuietly(cursor);
        }
        return null;
    }

    /**
     * Opens the uri for reading.
     */
    public AssetFileDescriptor openFileDescriptor(Context context, Uri uri) throws FileNotFoundException {
        AssetFileDescriptor afd = context.getContentResolver().openAssetFileDescriptor(uri, "r");
        if (afd == null) {
            throw new FileNotFoundException("no descriptor for " + uri);
        }
        return afd;
    }
}
