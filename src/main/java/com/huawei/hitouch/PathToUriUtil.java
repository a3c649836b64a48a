/*
 * Copies a file into a named folder under the app's files directory, emptying that folder first.
 * It then returns a FileProvider content URI for the copy, with read permission granted to a
 * target package. deleteChildFile prepares the folder, the copy runs through a 1024-byte buffer,
 * and the URI is built only if the copied file then exists. A missing source, a folder that cannot
 * be prepared or a copy error each give an empty Optional.
 */
package com.huawei.hitouch;

import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.util.File;
import com.huawei.gallery.util.FileInputStream;
import com.huawei.gallery.util.FileOutputStream;
import com.huawei.gallery.util.logutils.LogUtils;

import java.io.IOException;
import java.util.Optional;

public class PathToUriUtil {
    private static final String TAG = LogTags.getHiTouchTag(PathToUriUtil.class.getSimpleName());
    private static final int BUFFER_SIZE = 1024;

    public Optional<Uri> getFileUriFromProvider(String filePath, String cacheDir, String targetPackage) {
        File oldFile = new File(filePath);
        // E.g. cacheDir "share" and filePath "/x/a.jpg" place the copy at <filesDir>/share/a.jpg.
        File newFileDir = new File(GalleryUtils.getContext().getFilesDir(), cacheDir);
        Uri contentUri;
        if (oldFile.exists()) {
            // A false result from clearing aborts before anything is written.
            if (!deleteChildFile(newFileDir)) {
                return Optional.empty();
            }
            FileInputStream fis = null;
            FileOutputStream fos = null;
            try {
                fis = new FileInputStream(oldFile);
                fos = new FileOutputStream(newFileDir.toString() + "/" + oldFile.getName());
                int byteCount;
                byte[] buffer = new byte[BUFFER_SIZE];
                while ((byteCount = fis.read(buffer)) != -1) {
                    fos.write(buffer, 0, byteCount);
                }
            } catch (IOException e) {
                // A copy error is logged and no URI is returned.
                GalleryLog.error(TAG, "copy file fail. IOException");
                return Optional.empty();
            } finally {
                // Output is closed before input, and closeSilently keeps a close failure from
                // changing the result.
                Utils.closeSilently(fos);
                Utils.closeSilently(fis);
            }
            File newFile = new File(newFileDir.toString() + "/" + oldFile.getName());
            if (newFile.exists()) {
                // FileProvider maps only paths configured for the provider under this authority;
                // for any other folder getUriForFile throws IllegalArgumentException.
                contentUri = FileProvider.getUriForFile(GalleryUtils.getContext(),
                        "com.android.gallery3d.provider", newFile);
                // Grants read-only access on this one URI to targetPackage so that package can
                // open it.
                GalleryUtils.getContext().grantUriPermission(targetPackage, contentUri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION);
                GalleryLog.info(TAG, "getFileuriFromProvider contentUri "
                        + LogUtils.garbleFilePath(String.valueOf(contentUri)));
                return Optional.ofNullable(contentUri);
            }
        }
        return Optional.empty();
    }

    /**
     * Returns false when the folder cannot be created, and true when it is or already was empty;
     * otherwise it returns the result of deleting the last listed entry.
     */
    private boolean deleteChildFile(File file) {
        boolean isDelete = false;
        boolean isDir = true;
        if (!file.exists()) {
            // mkdir creates only the last path element, so the parent files directory must already
            // exist.
            isDir = file.mkdir();
        }
        if (!isDir) {
            return isDelete;
        }
        // A path that exists as a plain file skips this block and returns false.
        if (file.isDirectory()) {
            File[] fileList = file.listFiles();
            if (fileList == null || fileList.length == 0) {
                return true;
            }
            for (File item : fileList) {
                isDelete = item.delete();
            }
        }
        GalleryLog.info(TAG, "getFileuriFromProvider isDelete " + isDelete);
        return isDelete;
    }
}
