/*
 * Helpers for gallery files on disk: creating and removing directories and small marker files,
 * copying, renaming and deleting files, formatting sizes and titles, and logging missing files.
 * The marker-file methods pair each disk change with a change to the external files table through
 * the ContentResolver. The list forms pair every inner and outer storage root with every album
 * path and hand each joined path to createExtraFileAndInsertValues or
 * deleteExtraFileAndDeleteValues. Album paths are appended directly to the root path, so they must
 * begin with a separator. Every member is static and no state is kept.
 */
package com.huawei.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.ConstantUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.storage.GalleryStorage;
import com.huawei.gallery.storage.GalleryStorageManager;
import com.huawei.gallery.util.File;
import com.huawei.gallery.util.FileInputStream;
import com.huawei.gallery.util.FileOutputStream;
import com.huawei.gallery.util.LabelUtils;
import com.huawei.gallery.util.logutils.LogUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

public class GalleryFileUtils {
    private static final String DNG_FILE = ".dng";

    private static final String TAG = "GalleryFileUtils";

    private GalleryFileUtils() {
    }

    /**
     * Makes the directory and drops a .nomedia file into it, but only when the directory did not
     * exist yet; an existing directory comes back as is, without a marker. It returns empty only
     * when mkdirs yields null; a failed .nomedia creation is only logged and the directory is
     * still returned. A null argument gives Optional.empty through ofNullable.
     */
    public static Optional<File> createDirIfNeed(File file) {
        if (file != null && !file.exists()) {
            if (GalleryUtils.mkdirs(file) == null) {
                return Optional.empty();
            }
            try {
                if (!new File(file, ".nomedia").createNewFile()) {
                    GalleryLog.info(TAG, "createNewFile failure.");
                }
            } catch (IOException e) {
                GalleryLog.warning(TAG, "Unable to create .nomedia file");
            }
        }
        return Optional.ofNullable(file);
    }

    /**
     * Like createDirIfNeed but without the .nomedia marker. A null or existing file short-circuits
     * to ofNullable, so null gives empty and an existing path is returned unchanged; empty is also
     * returned when mkdirs yields null.
     */
    public static Optional<File> createEmptyDir(File file) {
        if (file == null || file.exists() || GalleryUtils.mkdirs(file) != null) {
            return Optional.ofNullable(file);
        }
        return Optional.empty();
    }

    /**
     * Binary units with one decimal and Locale.ROOT, so the decimal point never turns into a
     * comma: 512 gives "512 B", 1536 gives "1.5 KB", 1048575 gives "1024.0 KB" and 2097152 gives
     * "2.0 MB".
     */
    public static String getFileSizeString(long size) {
        if (size < 1024) {
            return String.format(Locale.ROOT, "%d B", new Object[]{Long.valueOf(size)});
        }
        if (size < 1048576) {
            return String.format(Locale.ROOT, "%.1f KB", new Object[]{Double.valueOf(((double) size) / 1024.0d)});
        }
        return String.format(Locale.ROOT, "%.1f MB", new Object[]{Double.valueOf(((double) size) / 1048576.0d)});
    }

    public static void createExtraFileAndInsertValues(ContentResolver cr, String albumPath, String fileName) {
        createExtraFileAndInsertValues(cr, albumPath, fileName, "");
    }

    /**
     * Writes content to albumPath/fileName and records the file as a media_type 0 row whose
     * bucket_id is derived from albumPath. A null resolver does nothing at all. A null content
     * writes nothing and skips the label but still inserts the row; an empty string writes zero
     * bytes. A row is inserted on every call that gets past the .nomedia check, whether or not the
     * file already existed. IOException is logged and swallowed, and the stream is closed in
     * finally on every path.
     */
    public static void createExtraFileAndInsertValues(ContentResolver cr, String albumPath, String fileName, String content) {
        if (cr != null) {
            FileOutputStream fileWrite = null;
            try {
                File file = new File(albumPath, fileName);
                if (file.exists()) {
                    // A non-empty .nomedia file is left untouched
                    if (".nomedia".equalsIgnoreCase(fileName) && file.length() > 0) {
                        Utils.closeSilently((Closeable) null);
                        return;
                    }
                    GalleryLog.doNothing();
                } else if (!file.createNewFile()) {
                    // A failed create is only logged; opening the output stream on the next step
                    // is what decides whether an IOException ends the call.
                    GalleryLog.info(TAG, "Extra file " + fileName + " create failed ...");
                }
                fileWrite = new FileOutputStream(file);
                if (content != null) {
                    fileWrite.write(content.getBytes("utf-8"));
                    LabelUtils.setLabelWithHighLevel(GalleryUtils.getContext(), file);
                }
                int bucketID = GalleryUtils.getBucketId(albumPath);
                ContentValues values = new ContentValues();
                values.put("_data", albumPath + File.separator + fileName);
                values.put("bucket_id", String.valueOf(bucketID));
                values.put("media_type", String.valueOf(0));
                values.put("title", fileName);
                long t = System.currentTimeMillis();
                GalleryDatabaseUtils.insert(cr, DataUtils.EXTERNAL_FILE_URI, values);
                GalleryLog.debug(TAG, "insert ExtraFile to mediaProvider cost  : " + (System.currentTimeMillis() - t));
            } catch (IOException e) {
                GalleryLog.info(TAG, "create file IOException:" + e.getMessage());
            } finally {
                Utils.closeSilently(fileWrite);
            }
        }
    }

    /**
     * Single-album convenience form; a null resolver is logged and nothing is created.
     */
    public static void createExtraFile(ContentResolver cr, String albumPath, String fileName) {
        if (cr != null) {
            createExtraFile(cr, albumPath, fileName, "");
        } else {
            GalleryLog.error(TAG, " createExtraFile failed for null ContentResolver");
        }
    }

    /**
     * Wraps the one album in a list so that it is still created under every storage root.
     */
    public static void createExtraFile(ContentResolver cr, String albumPath, String fileName, String content) {
        List<String> list = new ArrayList<>(1);
        list.add(albumPath);
        if (cr != null) {
            createExtraFile(cr, list, fileName, content);
        } else {
            GalleryLog.error(TAG, " createExtraFile failed for null ContentResolver");
        }
    }

    public static void createExtraFile(ContentResolver cr, List<String> albums, String fileName) {
        createExtraFile(cr, albums, fileName, "");
    }

    /**
     * Creates the file for each storage root times each album path, so 2 roots and 3 albums give 6
     * calls. Roots that are null or have no path are skipped, and a null album list does nothing.
     * The resolver is not checked here; the per-file method ignores a null one.
     */
    public static void createExtraFile(ContentResolver cr, List<String> albums, String fileName, String content) {
        if (albums != null) {
            List<GalleryStorage> dirs = GalleryStorageManager.getInstance().getInnerAndOuterStorage();
            int dirCount = dirs.size();
            for (int i = 0; i < dirCount; i++) {
                GalleryStorage dir = dirs.get(i);
                if (!(dir == null || dir.getPath() == null)) {
                    int arrayLength = albums.size();
                    for (int j = 0; j < arrayLength; j++) {
                        String currentAlbumPath = albums.get(j);
                        // .hidden is never created in the camera and screenshot albums
                        if (fileName == null || !".hidden".equalsIgnoreCase(fileName) || (!ConstantUtils.CAMERA_PATH.equalsIgnoreCase(currentAlbumPath) && !"/Pictures/Screenshots".equalsIgnoreCase(currentAlbumPath))) {
                            createExtraFileAndInsertValues(cr, dir.getPath() + albums.get(j), fileName, content);
                        }
                    }
                }
            }
        }
    }

    /**
     * Wraps one album in a list so that the files are removed from every storage root.
     */
    public static void deleteExtraFile(ContentResolver cr, String albumPath, String... fileNames) {
        List<String> list = new ArrayList<>(1);
        list.add(albumPath);
        deleteExtraFile(cr, list, fileNames);
    }

    /**
     * Visits every storage root and every album the same way as createExtraFile; a null album list
     * or a root with no path is skipped.
     */
    public static void deleteExtraFile(ContentResolver cr, List<String> albums, String... fileNames) {
        List<GalleryStorage> dirs = GalleryStorageManager.getInstance().getInnerAndOuterStorage();
        int dirCount = dirs.size();
        for (int i = 0; i < dirCount; i++) {
            GalleryStorage dir = dirs.get(i);
            if (!(dir == null || dir.getPath() == null || albums == null)) {
                int arrayLength = albums.size();
                for (int j = 0; j < arrayLength; j++) {
                    deleteExtraFileAndDeleteValues(cr, dir.getPath() + albums.get(j), fileNames);
                }
            }
        }
    }

    /**
     * For each name, removes the database row first and then the file; the row is removed even
     * when the file delete then fails, which is only logged. The case-sensitive ".nomedia" check
     * keeps its row untouched, although creation matches that name ignoring case. Null names or a
     * null resolver do nothing.
     */
    public static void deleteExtraFileAndDeleteValues(ContentResolver cr, String albumPath, String... fileNames) {
        if (fileNames != null && cr != null) {
            for (String fileName : fileNames) {
                File deleteFile = new File(albumPath, fileName);
                if (!".nomedia".equals(fileName)) {
                    GalleryDatabaseUtils.delete(cr, DataUtils.EXTERNAL_FILE_URI, "_data = ? ", new String[]{deleteFile.toString()});
                }
                if (!deleteFile.delete()) {
                    GalleryLog.info(TAG, fileName + " file delete failed ...");
                }
            }
        }
    }

    /**
     * Needs strictly more free space than asked: if 100 bytes are available and 100 are needed,
     * the result is false. A null path is false.
     */
    public static boolean checkDiskSpace(String path, long spaceNeedMore) {
        boolean hasSpace = false;
        if (path == null) {
            return false;
        }
        if (GalleryUtils.getAvailableSpace(path) > spaceNeedMore) {
            hasSpace = true;
        }
        return hasSpace;
    }

    /**
     * Takes the text after the last '/' (code 47) and cuts it at the last '.' (code 46):
     * "/a/b/photo.jpg" gives "photo". A leading dot is kept, so ".nomedia" comes back whole; with
     * a trailing slash the slash cut is skipped, so "a.b/" gives "a". oriPath must not be null.
     */
    public static String getFileTitle(String oriPath) {
        String temp = oriPath;
        int lastSlash = temp.lastIndexOf(47);
        if (lastSlash >= 0) {
            lastSlash++;
            if (lastSlash < temp.length()) {
                temp = temp.substring(lastSlash);
            }
        }
        int lastDot = temp.lastIndexOf(46);
        if (lastDot > 0) {
            return temp.substring(0, lastDot);
        }
        return temp;
    }

    /**
     * Depth-first delete that stops at the first child it cannot remove and returns false, leaving
     * the remaining siblings in place. A plain file is deleted directly; if the directory listing
     * fails, the directory is deleted without recursing. Null gives false.
     */
    public static boolean deleteDir(File dir) {
        boolean deleted = false;
        if (dir == null) {
            return false;
        }
        if (dir.isDirectory()) {
            String[] children = dir.list();
            if (children == null) {
                return dir.delete();
            }
            for (String file : children) {
                if (!deleteDir(new File(dir, file))) {
                    return false;
                }
            }
        }
        if (dir.delete()) {
            deleted = true;
        }
        return deleted;
    }

    /**
     * Logs a garbled file name, keeping only the part from the last slash on, slash included:
     * "/a/b.jpg" is logged as "/b.jpg". A slash at index 0 or none leaves the name whole; null or
     * empty names are passed on as they are.
     */
    public static void printFileNotFountMessage(String tag, String methodName, String fileName) {
        String currentFileName = fileName;
        if (!TextUtils.isEmpty(currentFileName)) {
            int index = currentFileName.lastIndexOf("/");
            if (index > 0) {
                currentFileName = currentFileName.substring(index, currentFileName.length());
            }
        }
        GalleryLog.error(tag, "invalid fileInfo, method: " + methodName + "fileName: " + LogUtils.garbleFileName(currentFileName));
    }

    /**
     * Passes only the file name, so the slash trimming above has nothing to cut.
     */
    public static void printFileNotFountMessage(String tag, String methodName, File file) {
        printFileNotFountMessage(tag, methodName, file == null ? null : file.getName());
    }

    public static void printFileNotFountMessage(String tag, String methodName, Uri uri) {
        printFileNotFountMessage(tag, methodName, uri == null ? null : uri.getPath());
    }

    /**
     * Renames only when the old file exists, then points the matching row's _data and title at the
     * new file. The row is updated even if the rename failed, which is only logged. The resolver
     * is not null-checked here.
     */
    public static void renameExtraFileAndUpdateValues(ContentResolver cr, String albumPath, String oldFileName, String newFileName) {
        File oldFile = new File(albumPath, oldFileName);
        File newFile = new File(albumPath, newFileName);
        if (oldFile.exists()) {
            if (!oldFile.renameTo(newFile)) {
                GalleryLog.info(TAG, " renamed extra file failed ...");
            }
            ContentValues values = new ContentValues();
            values.put("_data", newFile.getPath());
            values.put("title", newFile.getName());
            GalleryDatabaseUtils.update(cr, DataUtils.EXTERNAL_FILE_URI, values, "_data = ? ", new String[]{oldFile.getPath()});
        }
    }

    /**
     * Unlike deleteDir, a directory root is only emptied, not removed, and a failure on one entry
     * does not stop the others; the result is false if any entry failed. Each subdirectory is
     * emptied by the recursive call and then removed here. An empty or unlistable directory
     * returns true without deleting anything; a null or missing root returns false.
     */
    public static boolean deleteFile(File root) {
        if (root == null || !root.exists()) {
            return false;
        }
        if (root.isFile()) {
            if (root.delete()) {
                return true;
            }
            return false;
        } else {
            File[] files = root.listFiles();
            if (files == null || files.length == 0) {
                return true;
            }
            boolean deleteFlag = true;
            for (File item : files) {
                boolean isDirectory = item.isDirectory();
                boolean tempResult = deleteFile(item);
                if (isDirectory) {
                    tempResult = tempResult && item.delete();
                }
                if (!tempResult) {
                    GalleryLog.debug(TAG, "Delete file " + item + "failed");
                    deleteFlag = false;
                }
            }
            return deleteFlag;
        }
    }

    /**
     * Three-way result: 1 when the file was created, 0 when createNewFile returned false, and -1
     * for a null argument or an IOException.
     */
    public static int createNewFileWithCatch(File newFile) {
        int res = -1;
        if (newFile == null) {
            return -1;
        }
        try {
            return newFile.createNewFile() ? 1 : 0;
        } catch (IOException e) {
            GalleryLog.debug(TAG, "create new file failed " + newFile + "." + e.getMessage());
            return res;
        }
    }

    /**
     * Loops because skip may move fewer bytes than asked. It stops quietly when a call skips
     * nothing, such as at end of stream, so fewer than bytes may be skipped without an error. A
     * null stream or a count of zero or less does nothing.
     */
    public static void skip(InputStream inputStream, long bytes) throws IOException {
        if (inputStream != null) {
            long remaining = bytes;
            while (remaining > 0) {
                long skipped = inputStream.skip(remaining);
                if (skipped > 0) {
                    remaining -= skipped;
                } else {
                    return;
                }
            }
        }
    }

    /**
     * Copies in chunks of bufferSize, which must be positive. Any failure, including a missing
     * source or a bad size, is caught as Throwable and returns false, and a partly written newFile
     * may be left behind. Both streams are closed in finally with their close errors ignored.
     */
    public static boolean copyFileToNewFile(File oldFile, File newFile, int bufferSize) {
        boolean copied = true;
        GalleryLog.info(TAG, "start copy File To NewFile");
        OutputStream opt = null;
        BufferedInputStream ipt = null;
        try {
            ipt = new BufferedInputStream(new FileInputStream(oldFile));
            opt = new BufferedOutputStream(new FileOutputStream(newFile));
            byte[] byt = new byte[bufferSize];
            int len = ipt.read(byt);
            while (len != -1) {
                opt.write(byt, 0, len);
                len = ipt.read(byt);
            }
        } catch (IllegalArgumentException e) {
            GalleryLog.debug(TAG, "Exception: " + e.getMessage());
            copied = false;
        } catch (Throwable th) {
            GalleryLog.debug(TAG, "copy file fail." + th.getMessage());
            copied = false;
        } finally {
            Utils.closeSilently(ipt);
            Utils.closeSilently(opt);
            GalleryLog.info(TAG, "copy File To NewFile end.");
        }
        return copied;
    }

    /**
     * Copies until read returns -1 without flushing or closing either stream, so both stay owned
     * by the caller. A null stream on either side does nothing, and the buffer must not be empty.
     */
    public static void readDataUtilEndToWrite(InputStream in, OutputStream out, byte[] buffer) throws IOException {
        if (in != null && out != null) {
            int len = in.read(buffer);
            while (len != -1) {
                out.write(buffer, 0, len);
                len = in.read(buffer);
            }
        }
    }

    /**
     * True only when this call created the directory; a path that already exists returns false, as
     * do a failed mkdirs and any exception.
     */
    public static boolean createDirIfNotExist(String dirFileName) {
        boolean ret = false;
        File dirFile = new File(dirFileName);
        if (!dirFile.exists()) {
            try {
                ret = dirFile.mkdirs();
                if (!ret) {
                    GalleryLog.debug(TAG, "createFileIfNotExist createNewFile failed, fileName:" + dirFileName);
                }
            } catch (IllegalArgumentException e) {
                GalleryLog.debug(TAG, "Exception: " + e.getMessage());
                ret = false;
            } catch (Exception e) {
                GalleryLog.debug(TAG, "create dirFile:" + dirFileName + " exception:");
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Removes an existing target first, because the rename would not replace it; if that delete
     * fails it is only logged and the rename is still tried. Empty names or a missing source give
     * false without touching anything.
     */
    public static boolean renameTo(String oldName, String newName) {
        if (TextUtils.isEmpty(oldName) || TextUtils.isEmpty(newName)) {
            return false;
        }
        File oldFile = new File(oldName);
        if (!oldFile.exists()) {
            return false;
        }
        File newFile = new File(newName);
        if (newFile.exists() && !newFile.delete()) {
            GalleryLog.warning(TAG, "delete dst file is fail");
        }
        return oldFile.renameTo(newFile);
    }

    /**
     * The suffix match is case-sensitive, so "a.dng" is true while "A.DNG" is false; null or empty
     * names are false.
     */
    public static boolean isDngFile(String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        return name.endsWith(DNG_FILE);
    }
}
