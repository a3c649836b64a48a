package com.huawei.himovie.fastpreviewframe.impl.utils;

import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;

import com.huawei.himovie.fastpreviewframe.abilityutils.AppContext;
import com.huawei.himovie.fastpreviewframe.abilityutils.LoggerEx;
import com.huawei.himovie.fastpreviewframe.abilityutils.StringUtils;

public final class MetaDataRetrieverUtils {
    private static final String TAG = "<PREVIEW>MetaDataRetrieverUtils";

    private static final String SCHEME_CONTENT_URL = "content://";

    private MetaDataRetrieverUtils() {
    }

    /**
     * help showMetadata
     *
     * @param path path
     * @param metadataKey metadataKey
     * @return String
     */
    public static String extractMetadata(String path, int metadataKey) {
        if (StringUtils.isEmpty(path)) {
            LoggerEx.e(TAG, "extractMetadata, path is null");
            return "";
        }
        LoggerEx.d(TAG, "do extractMetadata by path");
        String extractedMetadata = "";
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // If setDataSource or extraction throws, the empty default is returned.
            retriever.setDataSource(path);
            // The retriever returns null for a key the source lacks, so callers can get null as
            // well as "".
            extractedMetadata = retriever.extractMetadata(metadataKey);
            LoggerEx.d(TAG, "extractMetadata metadataKey-" + metadataKey + " = " + extractedMetadata);
        } catch (IllegalArgumentException e) {
            LoggerEx.w(TAG, "extractMetadata()/ Catch IllegalArgumentException.");
        } catch (IllegalStateException e) {
            LoggerEx.w(TAG, "extractMetadata()/ Catch IllegalStateException.");
        } catch (Exception exception) {
            LoggerEx.e(TAG, "extractMetadata failed", exception);
        } finally {
            releaseQuietly(retriever);
        }
        return extractedMetadata;
    }

    /**
     * extractMetadataEx
     *
     * @param uri url
     * @param metadataKey key
     * @return metadata value
     */
    public static String extractMetadataEx(Uri uri, int metadataKey) {
        if (uri == null) {
            LoggerEx.e(TAG, "extractMetadata, uri is null");
            return "";
        }
        LoggerEx.i(TAG, "do extractMetadata by uri");
        String extractedMetadata = "";
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            String scheme = uri.getScheme();
            // File URIs are opened by their path string; if that throws, the catch blocks apply
            // and no fallback is tried.
            if ("file".equals(scheme)) {
                retriever.setDataSource(uri.getPath());
            } else if ("content".equals(scheme)) {
                // A content URI is first treated as a default ringtone URI and resolved to the
                // concrete ringtone it currently points to.
                int ringtoneType = RingtoneManager.getDefaultType(uri);
                Uri cacheUri =
                    RingtoneManager.getActualDefaultRingtoneUri(AppContext.getContext(), ringtoneType);
                LoggerEx.d(TAG, "do extractMetadata, actualUri = " + cacheUri);
                // If the resolved URI is null or cannot be opened, it falls back to the original
                // URI through the context, then to the original URI string with no headers.
                if (attemptDataSource(retriever, cacheUri)) {
                    LoggerEx.i(TAG, "do extractMetadata, use cacheUri or actualUri");
                } else if (attemptDataSource(retriever, uri)) {
                    LoggerEx.i(TAG, "do extractMetadata, use original uri");
                } else {
                    // Last resort opens the URI string with a null header map; if this throws, the
                    // outer catch blocks log it and "" is returned.
                    retriever.setDataSource(uri.toString(), null);
                }
            } else if (attemptDataSource(retriever, uri)) {
                LoggerEx.i(TAG, "do extractMetadata, use first ");
            } else {
                retriever.setDataSource(uri.toString(), null);
            }
            extractedMetadata = retriever.extractMetadata(metadataKey);
            LoggerEx.d(TAG, "extractMetadataEx metadataKey-" + metadataKey + " = " + extractedMetadata);
        } catch (IllegalArgumentException e) {
            LoggerEx.w(TAG, "extractMetadataEx()/ Catch IllegalArgumentException.");
        } catch (IllegalStateException e) {
            LoggerEx.w(TAG, "extractMetadataEx()/ Catch IllegalStateException.");
        } catch (Exception exception) {
            LoggerEx.e(TAG, "extractMetadataEx failed", exception);
        } finally {
            releaseQuietly(retriever);
        }
        return extractedMetadata;
    }

    /**
     * Reports whether context-based opening worked, logging and swallowing any exception so the
     * caller can move on to the next source.
     */
    private static boolean attemptDataSource(MediaMetadataRetriever retriever, Uri sourceUri) {
        try {
            retriever.setDataSource(AppContext.getContext(), sourceUri);
            return true;
        } catch (Exception exception) {
            LoggerEx.e(TAG, "attemptDataSource failed", exception);
            return false;
        }
    }

    /**
     * getExtractMetadata
     *
     * @param path path value
     * @param metadataKey key
     * @return metadata value
     */
    public static String getExtractMetadata(String path, int metadataKey) {
        if (StringUtils.isEmpty(path)) {
            LoggerEx.e(TAG, "getExtractMetadata, path is null");
            return "";
        }
        LoggerEx.i(TAG, "do getExtractMetadata");
        LoggerEx.d(TAG, "getExtractMetadata, path = " + path);
        if (path.startsWith(SCHEME_CONTENT_URL)) {
            return extractMetadataEx(Uri.parse(path), metadataKey);
        }
        return extractMetadata(path, metadataKey);
    }

    private static void releaseQuietly(MediaMetadataRetriever retriever) {
        try {
            // release declares IOException; catching it here keeps the finally blocks from
            // throwing over a result already computed.
            retriever.release();
        } catch (java.io.IOException e) {
            LoggerEx.w(TAG, "release failed");
        }
    }
}
