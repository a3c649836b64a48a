/*
 * Wraps the platform file with an extra java.io.File held in mExImpl, created only on devices
 * newer than API level Q. Every override checks mExImpl: when it is set, the call goes to the
 * plain java.io.File; otherwise it goes to the ExternalStorageFile superclass. Methods that return
 * files rebuild them as this class from their path, so results follow the same routing but carry
 * no GalleryApp. renameTo adds a fallback that copies the bytes and, for user-directory sources,
 * deletes the source, with cancellation taken from the GalleryApp's per-thread job context.
 */
package com.huawei.gallery.util;

import android.os.Build;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ThreadPool;
import com.huawei.gallery.recycle.utils.RecycleUtils;
import com.huawei.gallery.util.logutils.LogUtils;
import com.huawei.libcore.io.ExternalStorageFile;
import com.huawei.util.GalleryFileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Optional;

/**
 * Wrapper class for java.io.File.
 *
 */
public class File extends ExternalStorageFile {
    /**
     * Fixed once per process; it decides in every constructor whether mExImpl is created.
     */
    private static final boolean IS_SUPPORT_EX = Build.VERSION.SDK_INT > Build.VERSION_CODES.Q;
    private static final String TAG = LogTags.getAppTag(File.class.getSimpleName());
    /**
     * Copy buffer size for renameFile, 1,048,576 bytes.
     */
    private static final int SIZE_OF_1M = 1024 * 1024;

    /**
     * Null at or below the SDK threshold; when present it routes every override to java.io.File.
     */
    private java.io.File mExImpl;

    /**
     * Set only by the (String, GalleryApp) constructor; renameFile needs it to find a job context.
     */
    private GalleryApp mGalleryApp;

    public File(String path) {
        super(format(path));
        if (IS_SUPPORT_EX) {
            mExImpl = new java.io.File(format(path));
        }
    }

    public File(String parent, String child) {
        super(format(parent), child);
        if (IS_SUPPORT_EX) {
            mExImpl = new java.io.File(format(parent), child);
        }
    }

    public File(java.io.File parent, String child) {
        super(parent, child);
        if (IS_SUPPORT_EX) {
            mExImpl = new java.io.File(parent, child);
        }
    }

    /**
     * Unlike the other String constructors, this one passes the path without format; since format
     * returns its input, the result is the same.
     */
    public File(String path, GalleryApp galleryApp) {
        super(path);
        mGalleryApp = galleryApp;
        if (IS_SUPPORT_EX) {
            mExImpl = new java.io.File(path);
        }
    }

    @Override
    public File getParentFile() {
        // The parent is rebuilt from its path, so it has no GalleryApp.
        java.io.File parentFile = mExImpl == null ? super.getParentFile() : mExImpl.getParentFile();
        if (parentFile == null) {
            return null;
        }
        return new File(parentFile.getPath());
    }

    @Override
    public File getAbsoluteFile() {
        java.io.File absoluteFile = mExImpl == null ? super.getAbsoluteFile() : mExImpl.getAbsoluteFile();
        if (absoluteFile == null) {
            return null;
        }
        return new File(absoluteFile.getPath());
    }

    @Override
    public File[] listFiles(FilenameFilter filter) {
        // A null filter returns an empty array without touching the disk, while an empty or failed
        // listing below returns null.
        if (filter == null) {
            return new File[0];
        }
        java.io.File[] files = mExImpl == null ? super.listFiles(filter) : mExImpl.listFiles(filter);
        return getFiles(files).orElse(null);
    }

    @Override
    public File[] listFiles(FileFilter filter) {
        if (filter == null) {
            return new File[0];
        }
        java.io.File[] files = mExImpl == null ? super.listFiles(filter) : mExImpl.listFiles(filter);
        return getFiles(files).orElse(null);
    }

    @Override
    public File[] listFiles() {
        java.io.File[] files = mExImpl == null ? super.listFiles() : mExImpl.listFiles();
        return getFiles(files).orElse(null);
    }

    /**
     * Copies each entry into this class by path. A null or zero-length listing gives empty, so
     * listFiles returns null for an empty directory as well as for a failed listing.
     */
    private Optional<File[]> getFiles(java.io.File[] files) {
        if (files == null) {
            return Optional.empty();
        }

        int len = files.length;
        if (len > 0) {
            File[] results = new File[len];
            for (int i = 0; i < len; i++) {
                results[i] = new File(files[i].getPath());
            }
            return Optional.of(results);
        }

        return Optional.empty();
    }

    @Override
    public File getCanonicalFile() throws IOException {
        // Canonicalisation may throw IOException, which passes to the caller.
        java.io.File file = mExImpl == null ? super.getCanonicalFile() : mExImpl.getCanonicalFile();
        return new File(file.getPath());
    }

    @Override
    public File getInternalFile() {
        // With mExImpl the wrapped file itself is the internal file; otherwise the superclass
        // decides and may return null.
        java.io.File file = mExImpl == null ? super.getInternalFile() : mExImpl;
        if (file != null) {
            return new File(file.getPath());
        }

        return null;
    }

    @Override
    public boolean renameTo(java.io.File file) {
        // The copy fallback runs only for regular files, so a failed directory rename returns
        // false directly.
        boolean result = mExImpl == null ? super.renameTo(file) : mExImpl.renameTo(file);
        if (!result && isFile()) {
            return renameFile(file);
        }
        return result;
    }

    private boolean renameFile(java.io.File dest) {
        // Logged before copying, so each fallback leaves a trace even when the copy then succeeds.
        GalleryLog.infoToDfs("FILE_OPERATION", TAG, "renameFile:rename to failed: src "
            + LogUtils.garbleFilePath(getPath()) + ", dest = " + LogUtils.garbleFilePath(dest.getPath()),
            "renameFile:rename to failed");
        // The job context is looked up by the current thread id; without a GalleryApp or a
        // registered job the copy cannot be cancelled.
        ThreadPool.JobContext jobContext = mGalleryApp == null ? null
            : (ThreadPool.JobContext) mGalleryApp.getJobContextMap().get(Thread.currentThread().getId());
        BufferedInputStream input = null;
        BufferedOutputStream output = null;
        try {
            input = new BufferedInputStream(new FileInputStream(this));
            output = new BufferedOutputStream(new FileOutputStream(dest));
            // With a 1MB buffer a 5MB file takes five full reads plus the final read that returns
            // -1.
            byte[] byteRead = new byte[SIZE_OF_1M];
            int len;
            while ((len = input.read(byteRead)) != -1) {
                // Cancellation is checked before each chunk is written.
                if (jobContext != null && jobContext.isCancelled()) {
                    // if cancel job ,dest file must be delete.
                    if (dest.exists()) {
                        boolean isDelted = dest.delete();
                        GalleryLog.debug(TAG, "dest file delete is " + isDelted);
                    }
                    return false;
                }
                output.write(byteRead, 0, len);
            }
            // Closing here flushes the buffered bytes before the source is deleted; the finally
            // block closes the stream again quietly.
            output.close();
            // Only sources in the user directory are deleted, which turns the rename into a move;
            // elsewhere the source stays and the call still returns true, leaving two copies.
            if (RecycleUtils.isUserDirectory(getPath())) {
                // delete() follows the same mExImpl routing as the other calls.
                if (!delete() && dest.exists()) {
                    // 源文件删除失败时删除目标文件，避免重复
                    boolean isDeletedSrc = dest.delete();
                    GalleryLog.debug(TAG, "file delete is " + isDeletedSrc);
                    return false;
                }
            } else {
                GalleryLog.debugToDfs("FILE_OPERATION", TAG, "src file is not in UserDirectory");
            }
            return true;
        } catch (FileNotFoundException e) {
            GalleryFileUtils.printFileNotFountMessage(TAG, "renameFile", getPath());
        } catch (IOException e) {
            GalleryLog.error(TAG, "renameFile for " + getPath() + " failed. IO error.");
        } finally {
            Utils.closeSilently(input);
            Utils.closeSilently(output);
        }
        return false;
    }

    @Override
    public long getUsableSpace() {
        long size = mExImpl == null ? super.getUsableSpace() : mExImpl.getUsableSpace();
        // A zero result from either route falls back to GalleryUtils.getAvailableSpace, and the
        // fallback is logged.
        if (size == 0) {
            size = GalleryUtils.getAvailableSpace(getPath());
            GalleryLog.warning(TAG, "getUsableSpace for " + getPath() + ", size = " + size);
        }

        return size;
    }

    @Override
    public String getParent() {
        return mExImpl == null ? super.getParent() : mExImpl.getParent();
    }

    @Override
    public boolean canRead() {
        return mExImpl == null ? super.canRead() : mExImpl.canRead();
    }

    @Override
    public boolean canWrite() {
        return mExImpl == null ? super.canWrite() : mExImpl.canWrite();
    }

    @Override
    public boolean exists() {
        return mExImpl == null ? super.exists() : mExImpl.exists();
    }

    @Override
    public boolean isDirectory() {
        return mExImpl == null ? super.isDirectory() : mExImpl.isDirectory();
    }

    @Override
    public boolean isFile() {
        return mExImpl == null ? super.isFile() : mExImpl.isFile();
    }

    @Override
    public boolean isHidden() {
        return mExImpl == null ? super.isHidden() : mExImpl.isHidden();
    }

    @Override
    public long lastModified() {
        return mExImpl == null ? super.lastModified() : mExImpl.lastModified();
    }

    @Override
    public long length() {
        return mExImpl == null ? super.length() : mExImpl.length();
    }

    @Override
    public boolean createNewFile() throws IOException {
        return mExImpl == null ? super.createNewFile() : mExImpl.createNewFile();
    }

    @Override
    public boolean delete() {
        return mExImpl == null ? super.delete() : mExImpl.delete();
    }

    @Override
    public void deleteOnExit() {
        if (mExImpl == null) {
            super.deleteOnExit();
        } else {
            mExImpl.deleteOnExit();
        }
    }

    @Override
    public String[] list() {
        return mExImpl == null ? super.list() : mExImpl.list();
    }

    @Override
    public boolean mkdir() {
        return mExImpl == null ? super.mkdir() : mExImpl.mkdir();
    }

    @Override
    public boolean setLastModified(long time) {
        return mExImpl == null ? super.setLastModified(time) : mExImpl.setLastModified(time);
    }

    @Override
    public boolean setReadOnly() {
        return mExImpl == null ? super.setReadOnly() : mExImpl.setReadOnly();
    }

    @Override
    public boolean setWritable(boolean writable, boolean ownerOnly) {
        return mExImpl == null ? super.setWritable(writable, ownerOnly) : mExImpl.setWritable(writable, ownerOnly);
    }

    @Override
    public boolean setReadable(boolean readable, boolean ownerOnly) {
        return mExImpl == null ? super.setReadable(readable, ownerOnly) : mExImpl.setReadable(readable, ownerOnly);
    }

    @Override
    public boolean setExecutable(boolean executable, boolean ownerOnly) {
        return mExImpl == null
            ? super.setExecutable(executable, ownerOnly)
            : mExImpl.setExecutable(executable, ownerOnly);
    }

    @Override
    public boolean canExecute() {
        return mExImpl == null ? super.canExecute() : mExImpl.canExecute();
    }

    @Override
    public long getTotalSpace() {
        return mExImpl == null ? super.getTotalSpace() : mExImpl.getTotalSpace();
    }

    @Override
    public long getFreeSpace() {
        return mExImpl == null ? super.getFreeSpace() : mExImpl.getFreeSpace();
    }

    @Override
    public boolean equals(Object obj) {
        // Equality and hashing use the same object as the other calls, so both follow mExImpl when
        // it exists.
        return mExImpl == null ? super.equals(obj) : mExImpl.equals(obj);
    }

    @Override
    public int hashCode() {
        return mExImpl == null ? super.hashCode() : mExImpl.hashCode();
    }

    /**
     * Returns the path unchanged; the String-path constructors other than the GalleryApp one pass
     * their paths through it.
     */
    public static String format(String path) {
        return path;
    }

    @Override
    public void acquireSelfRefreshSDCardFSCache() {
        // 使用mExImpl时跳过父类实现
        if (mExImpl != null) {
            return;
        }

        super.acquireSelfRefreshSDCardFSCache();
    }

    @Override
    public void releaseSelfRefreshSDCardFSCache() {
        // 使用mExImpl时跳过父类实现
        if (mExImpl != null) {
            return;
        }

        super.releaseSelfRefreshSDCardFSCache();
    }
}
