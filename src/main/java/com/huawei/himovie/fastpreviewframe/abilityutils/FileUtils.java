package com.huawei.himovie.fastpreviewframe.abilityutils;

import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;

import com.huawei.himovie.fastpreviewframe.impl.utils.ImageCacheManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Locale;

/**
 * a tools class about file or dir operation
 *
 */
public final class FileUtils {
    private static final String TAG = "FileUtils";

    private FileUtils() {
    }

    /**
     * to check readable file or not
     *
     * @param filePathName the file should to be checked
     * @return check result
     */
    public static boolean isFileExists(String filePathName) {
        // A null or empty path is treated as absent and returns false without touching the file
        // system.
        if (TextUtils.isEmpty(filePathName)) {
            return false;
        }

        try {
            File file = new File(filePathName);
            // A file of zero length counts as absent, so a freshly created empty file yields false
            // here.
            return (file.exists() && file.length() > 0);
        } catch (Exception e) {
            LoggerEx.e(TAG, "isFileExists:", e);
            return false;
        }
    }

    /**
     * to check folder whether has children files
     *
     * @param folderPathName the folder should to be checked
     * @return check result
     */
    @Deprecated
    public static boolean isFolderExists(String folderPathName) {
        if (TextUtils.isEmpty(folderPathName)) {
            return false;
        }
        try {
            File folder = new File(folderPathName);
            if (!(folder.exists() && folder.isDirectory())) {
                return false;
            }
            String[] filePathNameArr = folder.list();
            // True only for an existing directory with at least one entry. A null result from
            // list() counts as no entries.
            return (filePathNameArr != null && filePathNameArr.length > 0);
        } catch (SecurityException e) {
            LoggerEx.e(TAG, "isFolderExists", e);
            return false;
        } catch (Exception e) {
            LoggerEx.e(TAG, "isFolderExists:", e);
            return false;
        }
    }

    /**
     * there is not file in the folder or the folder is not exist will return true.
     *
     * @param folderPath the folder path to be checked.
     * @return the check result.
     */
    public static boolean isFolderEmpty(String folderPath) {
        // A missing path, a plain file, or a listing that fails all count as an empty folder.
        if (!isDirectoryExists(folderPath)) {
            return true;
        }
        try {
            File folder = new File(folderPath);
            String[] filePathNameArr = folder.list();
            return ArrayUtils.isEmpty(filePathNameArr);
        } catch (SecurityException e) {
            LoggerEx.e(TAG, "isFolderEmpty", e);
            return true;
        } catch (Exception e) {
            LoggerEx.e(TAG, "isFolderEmpty:", e);
            return true;
        }
    }

    /**
     * to check the directory whether exists
     *
     * @param dirPathName The directory should to be checked
     * @return check result
     */
    public static boolean isDirectoryExists(String dirPathName) {
        if (TextUtils.isEmpty(dirPathName)) {
            return false;
        }
        try {
            File file = new File(dirPathName);
            return (file.exists() && file.isDirectory());
        } catch (SecurityException e) {
            LoggerEx.e(TAG, "isDirectoryExists", e);
            return false;
        } catch (Exception e) {
            LoggerEx.e(TAG, "isDirectoryExists:", e);
            return false;
        }
    }

    /**
     * delete the file
     *
     * @param filePathName the file to be deleted
     * @return result
     */
    public static boolean deleteFile(String filePathName) {
        if (TextUtils.isEmpty(filePathName)) {
            return false;
        }
        // This overload returns false for a path that does not exist, while deleteFile(File)
        // returns true for a missing file.
        File delFile = new File(filePathName);
        if (delFile.exists()) {
            boolean ret = delFile.delete();
            if (!ret) {
                LoggerEx.w(TAG, "delete file failed, file path=" + filePathName);
            }
            return ret;
        }
        return false;
    }

    /**
     * delete the file
     *
     * @param file the file to be deleted
     * @return result
     */
    public static boolean deleteFile(File file) {
        // A null file is treated as nothing to delete and reports success.
        if (file == null) {
            return true;
        }
        if (file.exists()) {
            if (file.isFile()) {
                boolean result = file.delete();
                if (!result) {
                    String fullPath = getCanonicalPath(file);
                    LoggerEx.w(TAG, "delete file failed, file path=" + fullPath);
                }
                return result;
            } else {
                // A directory is emptied first because File.delete() fails on a directory that
                // still has entries.
                File[] files = file.listFiles();
                if (files != null && files.length > 0) {
                    ImageCacheManager icm = ImageCacheManager.getInstance();
                    long startSize = icm.getCacheSize();
                    long needChangeSize = startSize;
                    for (File child : files) {
                        // The size is rounded to kilobytes with a 500-byte threshold. For example,
                        // 523 bytes gives 1023 / 1024 = 0, 524 bytes gives 1, and 1548 bytes gives
                        // 2048 / 1024 = 2.
                        long childFileSize = (child.length() + 500) / 1024;
                        LoggerEx.d(TAG, "iterator.hasNext, deleteSize: " + childFileSize);
                        needChangeSize -= childFileSize;
                        LoggerEx.d(TAG, "file path: " + child.getPath() + ", delete size: " + childFileSize
                                + ", now size: " + needChangeSize);
                        // The recursive call removes nested directories depth-first before this
                        // level's delete.
                        deleteFile(child);
                    }
                    // The image cache size is written once after the loop and reduced by the sum
                    // of the rounded child sizes.
                    icm.setCacheSize(icm.getCacheSize() - (startSize - needChangeSize));
                }
                // The result reflects only the directory itself. Failures on children show up only
                // as a false here when entries remain.
                return file.delete();
            }
        }
        return true;
    }


    /**
     * get the extension of the file path
     *
     * @param fullName the full path or simple name
     * @return the file extension
     */
    public static String extension(final String fullName) {
        if (TextUtils.isEmpty(fullName)) {
            return "";
        }

        // The dot must come after the last slash and must not be the final character. For example,
        // "a/b.mp4" gives "mp4", "x.y/file" gives "", and "name." gives "".
        int splitIndex = fullName.lastIndexOf("/");
        int extIndex = fullName.lastIndexOf(".");

        return (extIndex > splitIndex && extIndex < fullName.length() - 1) ? StringUtils.cutString(fullName,
                extIndex + 1, fullName.length()) : "";
    }

    /**
     * get mime type by path
     *
     * @param filePath full path
     * @return the value of the MIME
     */
    public static String mimeType(String filePath) {
        String extension = extension(filePath);
        MimeTypeMap map = MimeTypeMap.getSingleton();
        String type = map.getMimeTypeFromExtension(extension);
        if (type == null) {
            // An unknown or empty extension falls back to "*/*" and never to null.
            type = "*/*";
        }
        return type;
    }

    /**
     * rename file
     *
     * @param newFilePathName new full filename
     * @param oldFilePathName old full path name
     * @return true succeed
     */
    public static boolean renameFile(String newFilePathName, String oldFilePathName) {
        // The new name comes first. Swapping the arguments renames in the wrong direction.
        if (TextUtils.isEmpty(newFilePathName) || TextUtils.isEmpty(oldFilePathName)) {
            return false;
        }
        File file = new File(oldFilePathName);
        LoggerEx.d(TAG, "renameFile:" + oldFilePathName + " to " + newFilePathName);
        // renameTo reports failure through its return value, for example when the target is on
        // another file system or already exists.
        return file.renameTo(new File(newFilePathName));
    }

    /**
     * copy a file
     *
     * @param srcFileName source file
     * @param dstFileName destination file
     * @return true if succeed
     */
    public static boolean copyFile(String srcFileName, String dstFileName) {
        if (TextUtils.isEmpty(srcFileName) || TextUtils.isEmpty(dstFileName)) {
            // With an empty argument nothing is copied. The result then only tells whether the
            // destination already exists with content.
            return isFileExists(dstFileName);
        }

        File srcFile = new File(srcFileName);
        File dstFile = new File(dstFileName);
        LoggerEx.d(TAG, "copyFile:" + srcFileName + " to " + dstFileName);
        if (!srcFile.exists()) {
            LoggerEx.w(TAG, "copyFile from File isnot exists!");
            return false;
        }
        FileInputStream fiStream;
        FileOutputStream foStream;
        FileChannel inFc = null;
        FileChannel outFc = null;
        try {
            fiStream = new FileInputStream(srcFile);
            inFc = fiStream.getChannel();
            foStream = new FileOutputStream(dstFile);
            outFc = foStream.getChannel();
            // The whole source length is requested in one transferFrom call starting at offset 0
            // of the destination.
            outFc.transferFrom(inFc, 0, inFc.size());
        } catch (FileNotFoundException foe) {
            LoggerEx.e(TAG, foe);
            return false;
        } catch (IOException ie) {
            LoggerEx.e(TAG, ie);
            return false;
        } finally {
            // Closing a channel obtained from getChannel also closes the stream it came from, so
            // the streams are not closed separately.
            CloseUtils.close(inFc);
            CloseUtils.close(outFc);
        }
        // Success is judged by the destination existing with nonzero length, so copying a
        // zero-byte source reports false.
        return isFileExists(dstFileName);
    }

    /**
     * Returns the canonical pathname string of this given file.
     *
     * <p>This will use the absolute path if any exception is thrown during obtaining the canonical pathname. May not be
     * a perfect solution
     *
     * @param file The file object
     * @return Canonical pathname string of this file object
     */
    public static String getCanonicalPath(File file) {
        if (file == null) {
            return null;
        }
        try {
            return file.getCanonicalPath();
        } catch (IOException e) {
            // may not be a perfect solution, the absolute path will be used when obtaining the canonical pathname fails
            LoggerEx.w(TAG, "CanonicalPath is not avaliable.");
            // The absolute path is returned unresolved, so it may still contain "..", "." or
            // symbolic links.
            return file.getAbsolutePath();
        }
    }

    /**
     * deleteFileInDataFileDir
     *
     * @param fileName name of the file in the app's private files directory
     * @return boolean
     */
    public static boolean deleteFileInDataFileDir(String fileName) {
        // Context.deleteFile resolves the name inside the app's private files directory. The name
        // must be a bare file name without path separators.
        boolean result = AppContext.getContext().deleteFile(fileName);
        return result;
    }

    /**
     * add mirror descriptor "\u200F" in front of each splitor in the file path under a right-to-left locale, to keep
     * its logical direction
     */
    public static String mirrorDirection(String path, String splitor) {
        int layoutDir = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault());
        if (layoutDir == View.LAYOUT_DIRECTION_RTL) {
            return path.replaceAll(splitor, "\u200F" + splitor);
        } else {
            return path;
        }
    }

    /**
     * Make sure the specific directory exists. If it doesn't exist, create it. If it cannot make, print the log.
     *
     * @param dir directory that should exist
     */
    public static void makeSureFullDirExist(File dir) {
        if (dir.exists()) {
            return;
        }
        // A failure is only logged. Callers must check the directory themselves before writing
        // into it.
        if (!dir.mkdirs()) {
            LoggerEx.i(TAG, "Create dir failed: " + getCanonicalPath(dir));
        }
    }

}
