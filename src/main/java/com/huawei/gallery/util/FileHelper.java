/*
 * Copies a list of downloadable files into the shared FromOtherDevices pictures folder on a
 * background thread and reports progress for each file and for the whole job. It also offers a few
 * static helpers for saving bitmaps, deleting files, building screenshot paths and starting media
 * scans. downloadFiles needs init to have supplied a thread pool first. It wraps the list in a
 * FileCopyJob, registers the caller's listener under that job's key in the shared listener map,
 * submits the job, and returns a FileDownloadTask that pauses, resumes or cancels it. The job
 * copies the files one by one, updating size lists by index and calling the listener through the
 * map until onFinish removes the entry.
 */
package com.huawei.gallery.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.BaseJob;
import com.android.gallery3d.util.Future;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ThreadPool;
import com.android.gallery3d.util.media.MediaScannerClient;
import com.huawei.gallery.data.Downloadable;
import com.huawei.gallery.distributeshare.device.DistributedDeviceFactory;
import com.huawei.gallery.distributeshare.dft.DftUtils;
import com.huawei.gallery.distributeshare.dft.FileDownloadError;
import com.huawei.gallery.distributeshare.dft.FileDownloadStatics;
import com.huawei.gallery.feature.distributeshare.DistributeSharePolicy;
import com.huawei.gallery.recycle.utils.RecycleUtils;
import com.huawei.gallery.util.logutils.LogUtils;
import com.huawei.util.GalleryFileUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Only one instance exists and it owns the listener map; the thread pool is static and set
 * separately through init.
 */
public class FileHelper {
    public static final String FROM_OTHER_DEVICES = "/Pictures/FromOtherDevices";
    /**
     * Destination folder for every copied file; getOutputFilePath rejects any name whose canonical
     * path ends up outside it.
     */
    public static final String DOWNLOAD_PATH = Environment.getExternalStorageDirectory() + FROM_OTHER_DEVICES;
    private static final String TAG = LogTags.getAppTag("FileHelper");
    private static final String SCREEN_SHOTS_FILE_DIR = Environment.getExternalStorageDirectory()
            + "/Pictures/Screenshots";
    private static final String SCREENSHOT_TIME_FORMAT = "yyyyMMdd_HHmmss";
    private static final int INITIAL_STRING_BUILDER_SIZE = 100;
    private static final String DOT = ".";
    private static final int BUFFER_SIZE_1M = 1024 * 1024;
    private static final int BUFFER_SIZE_4KB = 4 * 1024;
    /**
     * A file copied on its own uses the 4 KiB buffer below this size and the 1 MiB buffer at or
     * above it.
     */
    private static final int BUFFER_THRESHOLD = 10 * 1024 * 1024;
    /**
     * Size kept for a file until copyOneFile finds its source and records the real length.
     */
    private static final long INVALID_FILE_SIZE = -1;
    /**
     * Milliseconds a paused copy sleeps between checks of the pause and cancel flags.
     */
    private static final long PAUSE_STATE_QUERY_INTERVAL = 100;
    private static final String POSTFIX_JPG = ".jpg";
    /**
     * Set by init; while it is null, downloadFiles returns a task with no job and copies nothing.
     */
    private static ThreadPool sThreadPool;
    private static FileHelper sInstance = new FileHelper();
    private static final int QUALITY_COMPRESS = 100;
    /**
     * Listeners keyed by job key. The map is concurrent because the worker thread reads and
     * removes entries while callers add them.
     */
    private Map<String, Downloadable.DownloadProgressListener> mListeners =
            new ConcurrentHashMap<String, Downloadable.DownloadProgressListener>();

    private FileHelper() {
    }

    public static FileHelper getInstance() {
        return sInstance;
    }

    /**
     * A null argument is ignored, so a pool set earlier stays in use.
     */
    public static void init(ThreadPool threadPool) {
        if (threadPool != null) {
            sThreadPool = threadPool;
        }
    }

    /**
     * The first listener registered for a key is kept; later listeners for the same key and null
     * listeners are dropped.
     */
    public void addListener(String key, Downloadable.DownloadProgressListener listener) {
        if (!mListeners.containsKey(key) && listener != null) {
            mListeners.put(key, listener);
        }
    }

    /**
     * This and the dispatchers below do nothing once the key has been removed, as happens after
     * onFinish or after a cancel.
     */
    private void onProgress(String listenerKey, Downloadable.Progress progress) {
        if (!mListeners.containsKey(listenerKey)) {
            return;
        }
        Downloadable.DownloadProgressListener listener = mListeners.get(listenerKey);
        if (listener != null) {
            listener.onProgress(progress);
        }
    }

    private void onItemDownloadFail(String listenerKey, Downloadable downloadable) {
        if (!mListeners.containsKey(listenerKey)) {
            return;
        }
        Downloadable.DownloadProgressListener listener = mListeners.get(listenerKey);
        if (listener != null) {
            listener.onItemDownloadFail(downloadable);
        }
    }

    private void onItemDownloadSuccess(String listenerKey, Downloadable downloadable) {
        if (!mListeners.containsKey(listenerKey)) {
            return;
        }
        Downloadable.DownloadProgressListener listener = mListeners.get(listenerKey);
        if (listener != null) {
            listener.onItemDownloadSuccess(downloadable);
        }
    }

    /**
     * This is the last callback for a job, and the entry is removed afterward so finished jobs'
     * listeners are not kept in the map.
     */
    private void onFinish(String listenerKey, Downloadable.Progress progress) {
        if (!mListeners.containsKey(listenerKey)) {
            return;
        }
        Downloadable.DownloadProgressListener listener = mListeners.get(listenerKey);
        if (listener != null) {
            listener.onFinish(progress);
        }
        mListeners.remove(listenerKey);
    }

    /**
     * Returns at once while the copy runs on the pool. With no pool or a null list, the returned
     * task holds no job, so its pause, resume and cancel do nothing and no listener is ever
     * called.
     */
    public FileDownloadTask downloadFiles(List<Downloadable> files,
                                          Downloadable.DownloadProgressListener listener) {
        if (sThreadPool == null || files == null) {
            GalleryLog.debug(TAG, "invalid sThreadPool or files");
            return new FileDownloadTask();
        }
        FileCopyJob job = new FileCopyJob(files);
        addListener(job.getJobKey(), listener);
        Future<Boolean> future = sThreadPool.submit(job);
        return new FileDownloadTask(job, future);
    }

    /**
     * The directory is created first when it is missing, because the space check is made against
     * that path. Returns false for an empty path or when mkdirs fails.
     */
    public static boolean hasSpaceForSize(long mByteSize, String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File target = new File(path);
        if (!target.exists()) {
            // The path has not been created yet, create it here.
            if (GalleryUtils.mkdirs(target) == null) {
                GalleryLog.debug(TAG, "Failed to create given path");
                return false;
            }
        }
        return GalleryUtils.hasSpaceForSize(mByteSize, path);
    }

    /**
     * Creates the parent folder, then writes the bitmap as a JPEG at quality 100. Returns
     * compress's result, or false for null input or an IOException; the stream is closed in
     * finally either way.
     */
    public static boolean saveBmpToJpeg(Bitmap bmp, String filePath) {
        if (bmp == null || filePath == null) {
            return false;
        }
        createTargetDir(filePath);
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(filePath);
            return bmp.compress(Bitmap.CompressFormat.JPEG, QUALITY_COMPRESS, outputStream);
        } catch (IOException e) {
            GalleryLog.error(TAG, "saveBmpToJpeg throws exception: " + e);
            return false;
        } finally {
            Utils.closeSilently(outputStream);
        }
    }

    private static void createTargetDir(String filePath) {
        String dirPath = (new File(filePath)).getParent();
        File file = new File(dirPath);
        if (file.exists()) {
            return;
        }
        GalleryFileUtils.createEmptyDir(file);
    }

    /**
     * Returns true only when the path names an existing regular file that was then deleted; null
     * paths, missing paths and directories give false.
     */
    public static boolean deleteFile(String filePath) {
        if (filePath == null) {
            GalleryLog.error(TAG, "deleteFile failed, filePath is null.");
            return false;
        }
        File file = new File(filePath);
        if (!file.exists() || !file.isFile()) {
            GalleryLog.error(TAG, "deleteFile failed, file is not exit.");
            return false;
        } else if (file.delete()) {
            GalleryLog.debug(TAG, "deleteFile succeed, file: " + filePath);
            return true;
        } else {
            GalleryLog.error(TAG, "deleteFile failed.");
            return false;
        }
    }

    /**
     * Builds SCREEN_SHOTS_FILE_DIR/<prefix>_yyyyMMdd_HHmmss_<package name>.jpg from the current
     * time; the file itself is not created.
     */
    public static String getScreenShotFilePath(String filePrefix) {
        final String filePathPrefix = SCREEN_SHOTS_FILE_DIR;
        final String filePathPostfix = POSTFIX_JPG;
        StringBuilder sb = new StringBuilder(INITIAL_STRING_BUILDER_SIZE);
        sb.delete(0, sb.length());
        sb.append(filePathPrefix).append("/").append(filePrefix).append("_")
                .append(new SimpleDateFormat(SCREENSHOT_TIME_FORMAT).format(
                        new Date(System.currentTimeMillis()))).append("_")
                .append(GalleryUtils.getAppPackageName()).append(filePathPostfix);
        return sb.toString();
    }

    /**
     * Null arguments are ignored; otherwise the file is handed to a new MediaScannerClient with no
     * callback.
     */
    public static void scanMediaDatabase(Context context, String filePath) {
        if (context == null || filePath == null) {
            return;
        }
        File file = new File(filePath);
        new MediaScannerClient(context, file, null);
    }

    /**
     * One job is created per downloadFiles call. mFileSizes gets INVALID_FILE_SIZE for each file
     * at construction, and mDownloadedSizes gets zeros at the start of copyFiles, so both lists
     * can be updated by index as each file is copied.
     */
    private class FileCopyJob extends BaseJob<Boolean> {
        /**
         * Set from the caller's thread through FileDownloadTask and polled by the worker thread,
         * hence volatile.
         */
        private volatile boolean mIsPaused;
        private List<Downloadable> mFiles;
        private String mJobKey;
        private List<Long> mFileSizes = new ArrayList<>();
        private List<Long> mDownloadedSizes = new ArrayList<>();

        FileCopyJob(List<Downloadable> files) {
            mFiles = files;
            // The list's hash followed by the creation time in milliseconds, so two jobs over
            // equal lists still get different keys unless they are created in the same
            // millisecond.
            mJobKey = "" + mFiles.hashCode() + System.currentTimeMillis();
            files.forEach(downloadable -> mFileSizes.add(INVALID_FILE_SIZE));
        }

        String getJobKey() {
            return mJobKey;
        }

        void pauseJob() {
            mIsPaused = true;
        }

        void resume() {
            mIsPaused = false;
        }

        /**
         * Compares canonical paths so that ".." segments and symbolic links are resolved first.
         * Appending the separator stops a sibling such as FromOtherDevicesX from matching. Any
         * IOException counts as outside.
         */
        private boolean isInsideDownloadDir(String path) {
            try {
                String base = new java.io.File(DOWNLOAD_PATH).getCanonicalPath();
                String target = new java.io.File(path).getCanonicalPath();
                return target.startsWith(base + java.io.File.separator);
            } catch (IOException e) {
                return false;
            }
        }

        /**
         * Returns null when the name leads out of DOWNLOAD_PATH. When the target already exists, a
         * _yyyyMMddHHmmssSSS stamp is added before the last dot, so an existing photo.jpg becomes
         * photo_<stamp>.jpg; with no dot, the stamp goes at the end.
         */
        private String getOutputFilePath(final String fileName) {
            String desPath = DOWNLOAD_PATH + File.separator + fileName;
            if (!isInsideDownloadDir(desPath)) {
                return null;
            }
            if (new File(desPath).exists()) {
                SimpleDateFormat timeStampFormat = new SimpleDateFormat("_yyyyMMddHHmmssSSS", Locale.ROOT);
                //segment the format of path
                if (desPath.contains(DOT)) {
                    desPath = desPath.substring(0, desPath.lastIndexOf(DOT)) + timeStampFormat.format(new Date())
                            + desPath.substring(desPath.lastIndexOf(DOT));
                } else {
                    desPath = desPath + timeStampFormat.format(new Date());
                }
            }
            return desPath;
        }

        /**
         * Streams one source file into desPath and returns true only when the bytes written equal
         * the source length read after the loop. A missing source returns false with no error
         * report. A size mismatch or an exception deletes the partial output and sets 1004 or
         * 1001, which the finally block reports; -1 means nothing to report.
         */
        private boolean copyOneFile(ThreadPool.JobContext jc, Downloadable file, int fileIndex,
                                    String desPath, boolean isMultiFiles) {
            int errorCode = -1;
            long expectSize = 0;
            long finishedSize = 0;
            FileInputStream inputStream = null;
            FileOutputStream outputStream = null;
            long startTime = System.currentTimeMillis();
            try {
                File remoteFile = new File(String.valueOf(file.getDownloadPath()));
                if (remoteFile.exists()) {
                    // The real length is recorded now, so progress events from here on carry this
                    // file's size instead of INVALID_FILE_SIZE.
                    mFileSizes.set(fileIndex, remoteFile.length());
                    inputStream = new FileInputStream(String.valueOf(file.getDownloadPath()));
                    outputStream = new FileOutputStream(desPath);
                    int buffSize = getBufferSize(isMultiFiles, remoteFile.length());
                    byte[] buff = new byte[buffSize];
                    int length;
                    while ((length = inputStream.read(buff)) > 0) {
                        outputStream.write(buff, 0, length);
                        // Checked after every write: a cancelled job deletes its partial file and
                        // returns with errorCode still -1, so no error is reported.
                        if (jc.isCancelled()) {
                            RecycleUtils.deleteFile(desPath, false);
                            return false;
                        }
                        finishedSize += length;
                        mDownloadedSizes.set(fileIndex, finishedSize);
                        // Each chunk sends a Progress built over all files of the job, not just
                        // this one.
                        FileHelper.this.onProgress(mJobKey,
                                new Downloadable.Progress(mFiles, mFileSizes, mDownloadedSizes));
                        // While paused, the copy waits here between chunks, checking every
                        // PAUSE_STATE_QUERY_INTERVAL ms; a cancel also ends the wait.
                        while (mIsPaused && !jc.isCancelled()) {
                            Thread.sleep(PAUSE_STATE_QUERY_INTERVAL);
                        }
                    }
                    expectSize = remoteFile.length();
                    if (finishedSize == expectSize) {
                        handleCopySuccess(file, desPath, finishedSize, startTime);
                        return true;
                    } else {
                        errorCode = handleCopyErrorSize(file, desPath);
                    }
                } else {
                    GalleryLog.debug(TAG, "remoteFile does not exists: " + LogUtils.garbleFilePath(file.getDownloadPath()));
                }
                return false;
            } catch (IOException | InterruptedException ex) {
                errorCode = handleCopyException(file, desPath, ex);
                return false;
            } finally {
                closeStream(inputStream, outputStream);
                // Runs on every exit path, but reports only when a branch has set errorCode above
                // -1.
                reportFileDownloadError(errorCode, expectSize);
            }
        }

        private void handleCopySuccess(Downloadable file, String desPath, long fileSize, long startTime) {
            GalleryLog.debug(TAG, "finished to copy: " + LogUtils.garbleFileName(file.getFileName())
                    + ", copied size: " + fileSize);
            LabelUtils.setLabelWithHighLevel(GalleryUtils.getContext(), desPath);
            long costTime = System.currentTimeMillis() - startTime;
            reportFileDownloadStatics(fileSize, costTime);
        }

        private int handleCopyErrorSize(Downloadable file, String desPath) {
            GalleryLog.debug(TAG, "failed to copy: " + LogUtils.garbleFileName(file.getFileName()));
            RecycleUtils.deleteFile(desPath, false);
            return 1004;
        }

        private int handleCopyException(Downloadable file, String desPath, Exception ex) {
            GalleryLog.debug(TAG, "Failed to copy file:" + LogUtils.garbleFileName(file.getFileName())
                    + " " + ex.getMessage());
            RecycleUtils.deleteFile(desPath, false);
            return 1001;
        }

        private void closeStream(FileInputStream inputStream, FileOutputStream outputStream) {
            Utils.closeSilently(inputStream);
            Utils.closeSilently(outputStream);
        }

        /**
         * The size is sent in whole KiB by integer division, so 3000 bytes reports 2; both values
         * are narrowed to int.
         */
        private void reportFileDownloadStatics(long fileSize, long costTime) {
            FileDownloadStatics statics = new FileDownloadStatics((int) (fileSize / 1024), (int) costTime,
                    DistributedDeviceFactory.getInstance().getLocalDeviceType(),
                    128);
            DftUtils.getInstance().reportStatics(statics);
        }

        /**
         * fileSize is the source length, and it stays 0 when an exception came before the copy
         * loop finished.
         */
        private void reportFileDownloadError(int errorCode, long fileSize) {
            if (errorCode > -1) {
                FileDownloadError downloadError = new FileDownloadError(
                        950013012, errorCode, (int) (fileSize / 1024));
                DftUtils.getInstance().reportFileDownloadError(downloadError);
            }
        }

        /**
         * Closing distributed-share connections is turned off for the whole copy and turned back
         * on in finally, even if copyFiles throws.
         */
        @Override
        public Boolean run(final ThreadPool.JobContext jc) {
            try {
                //do not close connections during file downloading
                DistributeSharePolicy.getDistributeShareFeatureInstance().setCloseConnectionEnable(false);
                return copyFiles(jc);
            } finally {
                DistributeSharePolicy.getDistributeShareFeatureInstance().setCloseConnectionEnable(true);
            }
        }

        /**
         * Returns false for bad input or a cancel; otherwise returns true after onFinish, even
         * when some files failed. Null entries, entries without a download path and names rejected
         * by getOutputFilePath each get onItemDownloadFail and are skipped. A cancelled copy drops
         * the listener without calling onFinish.
         */
        private boolean copyFiles(ThreadPool.JobContext jc) {
            if (mFiles == null || jc == null) {
                return false;
            }
            int count = mFiles.size();
            for (int i = 0; i < count; i++) {
                mDownloadedSizes.add((long) 0);
            }
            GalleryLog.debug(TAG, "start to download all files: " + count);
            for (int i = 0; i < count; i++) {
                Downloadable remoteFile = mFiles.get(i);
                if (remoteFile == null || remoteFile.getDownloadPath() == null) {
                    GalleryLog.debug(TAG, "invalid downloadable: " + remoteFile);
                    onItemDownloadFail(mJobKey, mFiles.get(i));
                    continue;
                }
                GalleryLog.debug(TAG, "start to download file: "
                        + LogUtils.garbleFileName(remoteFile.getFileName()));
                String desPath = getOutputFilePath(remoteFile.getFileName());
                if (desPath == null) {
                    GalleryLog.debug(TAG, "invalid file name: " + LogUtils.garbleFileName(remoteFile.getFileName()));
                    onItemDownloadFail(mJobKey, remoteFile);
                    continue;
                }
                // The last argument selects the buffer size: in any job with more than one file,
                // every file is copied with 1 MiB buffers.
                if (copyOneFile(jc, remoteFile, i, desPath, count > 1)) {
                    // The new file is passed to the media scanner before the listener is told the
                    // copy succeeded.
                    new MediaScannerClient(GalleryUtils.getContext(), new File(desPath), null);
                    onItemDownloadSuccess(mJobKey, remoteFile);
                } else {
                    if (jc.isCancelled()) {
                        mListeners.remove(mJobKey);
                        return false;
                    }
                    onItemDownloadFail(mJobKey, mFiles.get(i));
                }
            }
            onFinish(mJobKey, new Downloadable.Progress(mFiles, mFileSizes, mDownloadedSizes));
            return true;
        }

        /**
         * Example: a single 5 MiB file gets a 4 KiB buffer, while a single 20 MiB file, or any
         * file in a job with several files, gets 1 MiB.
         */
        private int getBufferSize(boolean isMultiple, long fileSize) {
            if (isMultiple) {
                return BUFFER_SIZE_1M;
            } else if (fileSize < BUFFER_THRESHOLD) {
                return BUFFER_SIZE_4KB;
            } else {
                return BUFFER_SIZE_1M;
            }
        }

        @Override
        public String workContent() {
            return "copy file";
        }
    }

    /**
     * Handle returned to callers. The no-argument form, built for rejected requests, holds no job
     * and ignores every call.
     */
    public static class FileDownloadTask {
        private FileCopyJob mCopyJob;
        private Future<Boolean> mJobFuture;

        FileDownloadTask() {
        }

        FileDownloadTask(FileCopyJob job, Future<Boolean> future) {
            this.mCopyJob = job;
            this.mJobFuture = future;
        }

        public void pause() {
            if (mCopyJob != null) {
                mCopyJob.pauseJob();
            }
        }

        public void resume() {
            if (mCopyJob != null) {
                mCopyJob.resume();
            }
        }

        /**
         * Cancels through the Future. copyOneFile checks jc.isCancelled after each chunk, and
         * copyFiles then returns without calling onFinish.
         */
        public void cancel() {
            if (mJobFuture != null) {
                mJobFuture.cancel();
            }
        }

    }

}
