/*
 * Wraps java.io file operations so that null paths and I/O errors become false or null results
 * instead of exceptions. copyFile and getJsonFromFile share one loop pattern: read into an 8 KB
 * buffer until read() reports the end, and close the streams through CloseUtils in finally.
 * Failures are logged through Logger.
 */
package com.huawei.hvi.ability.util;

import android.content.Context;

import com.huawei.hvi.ability.component.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * File checks, copies and reads.
 */
public final class FileUtils {
    private static final String TAG = "FileUtils";

    /**
     * Size of the chunk that each copy or read loop moves per call.
     */
    private static final int BUFFER_SIZE = 8192;

    private FileUtils() {
    }

    /**
     * isFile() is false for directories, so a folder path gives false here.
     */
    public static boolean isFileExists(String path) {
        return path != null && new File(path).isFile();
    }

    public static boolean isFolderExists(String path) {
        return path != null && new File(path).isDirectory();
    }

    /**
     * The canonical path, or null when the file is null or it can not be resolved.
     */
    public static String getCanonicalPath(File file) {
        // Null stays null, so callers need only one null check.
        if (file == null) {
            return null;
        }
        try {
            return file.getCanonicalPath();
        } catch (IOException e) {
            Logger.w(TAG, "getCanonicalPath failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * Returns false when the file is null, does not exist, or delete() refuses, for example on a
     * non-empty directory.
     */
    public static boolean deleteFile(File file) {
        return file != null && file.exists() && file.delete();
    }

    public static boolean deleteFile(String path) {
        return path != null && deleteFile(new File(path));
    }

    /**
     * Copies the file; false when the source is missing or the copy fails.
     */
    public static boolean copyFile(String srcPath, String destPath) {
        // The source must be an existing regular file; without this check a missing source would
        // reach the FileInputStream constructor and throw.
        if (!isFileExists(srcPath) || destPath == null) {
            return false;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(srcPath);
            // FileOutputStream creates the destination or truncates an existing file. A failure
            // partway through returns false but leaves whatever bytes were already written.
            out = new FileOutputStream(destPath);
            byte[] buffer = new byte[BUFFER_SIZE];
            int count;
            // read() returns -1 at end of stream. With a non-empty buffer it does not return 0, so
            // "> 0" ends the loop only at the end of the file.
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            return true;
        } catch (IOException e) {
            Logger.e(TAG, "copyFile failed: " + e.getMessage());
            return false;
        } finally {
            // Either stream may still be null when opening failed; CloseUtils.close ignores null.
            CloseUtils.close(in);
            CloseUtils.close(out);
        }
    }

    /**
     * The text of an asset file, or null when it can not be read.
     */
    public static String getJsonFromFile(Context context, String assetName) {
        // Missing arguments return null before the asset manager is touched.
        if (context == null || assetName == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = context.getAssets().open(assetName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            int count;
            // The whole asset is collected in memory before decoding, so a multi-byte UTF-8
            // character split across two reads is still decoded correctly.
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Logger.w(TAG, "getJsonFromFile " + assetName + " failed: " + e.getMessage());
            return null;
        } finally {
            // The ByteArrayOutputStream holds no system resource, so only the asset stream is
            // closed.
            CloseUtils.close(in);
        }
    }
}
