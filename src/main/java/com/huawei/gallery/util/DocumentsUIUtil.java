/*
 * Resolves a document Uri to a file-system path by branching on its authority. External-storage
 * ids are split into volume and relative path, downloads documents are opened and their
 * descriptor's link target is read, and media documents are looked up by row id in MediaStore's
 * "_data" column. Bad arguments give Optional of "", while an unknown authority or a failed lookup
 * leaves the result null and so gives an empty Optional.
 */
package com.huawei.gallery.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.system.ErrnoException;
import android.system.Os;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.util.GalleryFileUtils;

import java.io.FileNotFoundException;
import java.util.Optional;

public class DocumentsUIUtil {
    private static final String DOWNLOADS_DOCUMENTS_AUTHORITY = "com.android.providers.downloads.documents";
    private static final String EXTERNAL_STORAGE_DOCUMENTS_AUTHORITY = "com.android.externalstorage.documents";

    private static final String MEDIA_DOCUMENTS_AUTHORITY = "com.android.providers.media.documents";
    private static final String TAG = LogTags.getAppTag(DocumentsUIUtil.class.getSimpleName());

    private DocumentsUIUtil() {
    }

    /**
     * A document id such as "primary:DCIM/a.jpg" splits into ["primary", "DCIM/a.jpg"] and becomes
     * the external storage directory plus "/DCIM/a.jpg". An id without a colon, or any volume
     * other than "primary", returns "".
     */
    private static String getPathByExternalStorageDocument(Uri uri) {
        final String docId = DocumentsContract.getDocumentId(uri);
        final String[] split = docId.split(":");
        if (split.length <= 1) {
            return "";
        }
        String result = "";
        final String type = split[0];
        if ("primary".equalsIgnoreCase(type)) {
            result = Environment.getExternalStorageDirectory() + "/" + split[1];
        } else {
            GalleryLog.error(TAG, "type is not primary.");
        }
        return result;
    }

    /**
     * get file path base on a uri.
     * @param context  application context to get content resolver
     * @param uri  file uri
     * @return  file path
     */
    public static Optional<String> getPahtByDocumentUri(final Context context, final Uri uri) {
        // Stays null when no branch sets it, so the final ofNullable turns it into
        // Optional.empty() rather than Optional of "".
        String result = null;
        if (context == null || uri == null) {
            GalleryLog.debug(TAG, "getPahtByDocumentUri input args invalid.");
            return Optional.ofNullable("");
        }

        if (isExternalStorageDocument(uri)) {
            result = getPathByExternalStorageDocument(uri);
        } else if (isDownloadsDocument(uri)) {
            ParcelFileDescriptor pfd = null;
            try {
                pfd = context.getContentResolver().openFileDescriptor(uri, "r");
                if (pfd != null) {
                    // Reading the /proc/self/fd link gives the path the kernel holds for this open
                    // descriptor. It has to run before the finally block closes pfd, or the link
                    // no longer exists.
                    result = Os.readlink("/proc/self/fd/" + pfd.getFd());
                }
            } catch (FileNotFoundException e) {
                GalleryFileUtils.printFileNotFountMessage(TAG, "getPahtByDocumentUri", uri.getPath());
            } catch (IllegalStateException e) {
                GalleryLog.error(TAG, "illegal fd state.");
            } catch (ErrnoException e) {
                GalleryLog.error(TAG, "failed to readlink from fd.");
            } finally {
                // Runs on the success path and after each caught exception, so the descriptor is
                // released whichever way the read ends.
                Utils.closeSilently(pfd);
            }
        } else if (isMediaDocument(uri)) {
            final String docId = DocumentsContract.getDocumentId(uri);
            final String[] split = docId.split(":");
            if (split.length <= 1) {
                // A media id with no colon has no row id to query, so it returns "" like the other
                // invalid inputs.
                return Optional.ofNullable("");
            }
            final String type = split[0];
            final Uri contentUri = getUriByType(type);
            if (contentUri == null) {
                return Optional.empty();
            }
            // The part after the colon is used as the MediaStore row id and bound to the "_id=?"
            // selection. No matching row yields null here.
            result = getDataColumn(context, contentUri, "_id=?", new String[]{split[1]}).orElse(null);
        } else {
            GalleryLog.doNothing();
        }
        return Optional.ofNullable(result);
    }

    /**
     * Only "image" and "video" map to a content Uri. "audio" and any other type return null, which
     * makes the caller return an empty Optional.
     */
    private static Uri getUriByType(String type) {
        Uri contentUri;
        if ("image".equals(type)) {
            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else if ("video".equals(type)) {
            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else if ("audio".equals(type)) {
            contentUri = null;
        } else {
            contentUri = null;
            GalleryLog.doNothing();
        }
        return contentUri;
    }

    /**
     * Reads the "_data" value of the first matching row only. The finally block closes the cursor
     * even when the return inside the try is taken. getColumnIndexOrThrow throws
     * IllegalArgumentException if the column is absent.
     */
    private static Optional<String> getDataColumn(Context context, Uri uri, String selection,
            String[] selectionArgs) {
        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {column};

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                final int columnIndex = cursor.getColumnIndexOrThrow(column);
                return Optional.ofNullable(cursor.getString(columnIndex));
            }
        } finally {
            Utils.closeSilently(cursor);
        }
        return Optional.empty();
    }

    /**
     * Compares the Uri authority exactly, and the two checks below work the same way. A null
     * authority never matches.
     */
    private static boolean isExternalStorageDocument(Uri uri) {
        return EXTERNAL_STORAGE_DOCUMENTS_AUTHORITY.equals(uri.getAuthority());
    }

    private static boolean isDownloadsDocument(Uri uri) {
        return DOWNLOADS_DOCUMENTS_AUTHORITY.equals(uri.getAuthority());
    }

    private static boolean isMediaDocument(Uri uri) {
        return MEDIA_DOCUMENTS_AUTHORITY.equals(uri.getAuthority());
    }
}
