/*
 * Appends formatted log lines to rotating files in a DfsLog folder under the app's files dir, off
 * the caller's thread. onEvent formats each line on the calling thread and hands it to a
 * single-worker pool, whose task runs writeToLogFile. That method batches text in memory and, once
 * the batch is old, large or forced, asks getLogFile for a target and appends under a file lock.
 * The target comes from the in-memory file, then the name saved in shared preferences, then a
 * pruned directory scan or a fresh timestamped name, with that last choice made under a lock on
 * log.lock. Callers share one lazily created instance from getInstance.
 */
package com.huawei.gallery.util.logutils;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.huawei.gallery.feature.galleryvision.utils.Utils;
import com.huawei.gallery.util.File;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DfsLogger {
    /**
     * Shared-preferences key holding the current log file's name, so after a restart appending
     * resumes in the same file instead of a new one.
     */
    private static final String KEY_DFS_LAST_LOG_FILE = "key-last-dfs-log-file";

    private static final String TAG = "DfsLogReporter";

    /**
     * log directory name under the app files dir
     */
    private static final String LOG_PATH = "DfsLog";

    public static final String LEVEL_DEBUG = "D";
    public static final String LEVEL_INFO = "I";
    public static final String LEVEL_WARN = "W";
    public static final String LEVEL_ERROR = "E";

    /**
     * Capacity of the pool's task queue; once 5000 writes are waiting, further onEvent calls are
     * dropped silently by the discard policy set in the constructor.
     */
    private static final int THREAD_QUEUE_LENGTH = 5000;

    /**
     * With no core threads and a maximum of one, the pool runs tasks one at a time in submission
     * order and lets its only thread exit after KEEP_ALIVE_TIME milliseconds idle; that single
     * worker keeps the unsynchronized batch fields consistent.
     */
    private static final int CORE_POOL_SIZE = 0;

    private static final long KEEP_ALIVE_TIME = 60 * 1000;

    private static final int MAX_POOL_SIZE = 1;

    /**
     * Flush threshold for the pending batch, compared against the String's char count rather than
     * its encoded byte count.
     */
    private static final int MAX_CACHE_BYTE_SIZE = 1024;

    /**
     * max single log file size
     */
    private static final int MAX_LOG_FILE_BYTE_SIZE = 1024 * 1024;

    /**
     * Directory entry count above which getNewLogFile prunes; the count includes log.lock, so
     * pruning starts at 11 entries, for example the lock plus 10 logs.
     */
    private static final int MAX_LOG_FILE_COUNT = 10;

    /**
     * 5s
     */
    private static final int MAX_CACHE_TIME = 1000 * 5;

    /**
     * Layout is time, pid, tid, level, tag, then ": " and the content, ending with the platform
     * line separator, for example "<time> 1200 1245 I DOWNLOAD: started".
     */
    private static final String LOG_LINE_FORMAT = "%s %d %d %s %s: %s" + System.lineSeparator();

    /**
     * log file name prefix
     */
    private static final String LOG_FILE_NAME_PREFIX = "photos_log_";

    /**
     * Marker file locked while a new log file is chosen; it is skipped when picking the oldest or
     * newest log.
     */
    private static final String LOG_LOCK_FILE = "log.lock";

    private static DfsLogger sInstance;

    /**
     * SimpleDateFormat is not thread-safe; this one is used only inside the synchronized
     * getLogContent.
     */
    private final SimpleDateFormat mLogTimeFormat =
        new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.getDefault());

    /**
     * Names made with this pattern resolve to whole seconds.
     */
    private final SimpleDateFormat mLogFileNameFormat =
        new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());

    private ThreadPoolExecutor mThreadPool;

    private File mLogFile;

    /**
     * Start of the current batching window; 0 means no batch has begun, and it is reset to now
     * after each successful write.
     */
    private long mLastWriteCacheTime = 0;

    /**
     * Lines waiting to be written; it keeps growing across failed writes and is cleared only after
     * a successful append.
     */
    private String mCacheLogContent = "";

    /**
     * Set on the first failure, so the fallback error log is written once per instance rather than
     * once per event.
     */
    boolean mHasPrintLogException = false;

    private DfsLogger() {
        mThreadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_TIME,
            TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(THREAD_QUEUE_LENGTH));
        // Rejected tasks are dropped without an exception, so a full queue never throws into
        // callers.
        mThreadPool.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardPolicy());
    }

    /**
     * Synchronized so concurrent first callers cannot create two instances, each with its own pool
     * and batch.
     */
    public static synchronized DfsLogger getInstance() {
        if (sInstance == null) {
            sInstance = new DfsLogger();
        }
        return sInstance;
    }

    public void onEvent(final String tag, final String level, final String content) {
        onEvent(tag, level, content, false);
    }

    /**
     * The line is formatted here on the caller's thread, so pid, tid and timestamp describe the
     * caller, not the worker; isForce makes the worker flush the batch right away.
     */
    public void onEvent(final String tag, final String level, final String content, final boolean isForce) {
        final String logContent = getLogContent(tag, level, content);
        mThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                // Every failure is swallowed so logging never disturbs the app; the batch stays in
                // memory and is retried on the next event.
                try {
                    writeToLogFile(logContent, isForce);
                } catch (FileNotFoundException e) {
                    if (!mHasPrintLogException) {
                        mHasPrintLogException = true;
                        GalleryLog.error(TAG, "onEvent file error");
                    }
                } catch (IOException e) {
                    if (!mHasPrintLogException) {
                        mHasPrintLogException = true;
                        GalleryLog.error(TAG, "onEvent io error");
                    }
                } catch (Throwable t) {
                    if (!mHasPrintLogException) {
                        mHasPrintLogException = true;
                        GalleryLog.error(TAG, "onEvent error");
                    }
                }
            }
        });
    }

    /**
     * Null content formats to an empty string, so this adds nothing to the batch but forces the
     * pending lines out.
     */
    public void onFlush() {
        onEvent("APP_CONTEXT", "I", null, true);
    }

    private synchronized String getLogContent(String tag, String level, String content){
        if (TextUtils.isEmpty(content)){
            return "";
        }
        return String.format(Locale.ENGLISH, LOG_LINE_FORMAT,
                mLogTimeFormat.format(System.currentTimeMillis()),
                Process.myPid(), Process.myTid(), level, tag, content);
    }

    /**
     * When reached through onEvent this runs only on the single worker. It writes once the window
     * is at least MAX_CACHE_TIME old, the batch reaches MAX_CACHE_BYTE_SIZE chars, or isForce is
     * set. For example, a 200-char line at t=0 is held, and a second line at t=6 s triggers the
     * write because 6000 >= 5000. There is no timer, so held lines wait for the next event.
     */
    final void writeToLogFile(String content, boolean isForce) throws IOException {
        if (mLastWriteCacheTime == 0) {
            mLastWriteCacheTime = System.currentTimeMillis();
        }
        mCacheLogContent += content;
        long lastTime = System.currentTimeMillis() - mLastWriteCacheTime;
        if (lastTime < MAX_CACHE_TIME && mCacheLogContent.length() < MAX_CACHE_BYTE_SIZE && !isForce) {
            return;
        }
        // With no usable file the batch stays in memory for the next attempt.
        Optional<File> file = getLogFile();
        if (!file.isPresent()) {
            return;
        }
        mLogFile = file.get();

        FileLock fileLock = null;
        RandomAccessFile randomAccessFile = null;
        FileChannel fileChannel = null;
        try {
            // Mode "rw" creates the file if it does not exist yet, which is how a fresh name from
            // getNewLogFile becomes a real file.
            randomAccessFile = new RandomAccessFile(mLogFile, "rw");
            fileChannel = randomAccessFile.getChannel();
            // Blocks until the whole-file lock is granted, so appends from processes that lock the
            // same file run one at a time.
            fileLock = fileChannel.lock();
            if (fileLock == null) {
                return;
            }
            // Seeking to the current length turns the write into an append, since the file opens
            // at position 0.
            randomAccessFile.seek(randomAccessFile.length());
            randomAccessFile.write(mCacheLogContent.getBytes(StandardCharsets.UTF_8));

            mCacheLogContent = "";
            mLastWriteCacheTime = System.currentTimeMillis();
        } finally {
            // The lock is released before its channel and file are closed, and this runs even when
            // the write threw.
            Utils.releaseSilently(fileLock);
            Utils.closeSilently(randomAccessFile);
            Utils.closeSilently(fileChannel);
        }
    }

    /**
     * Reuses the current or remembered file while it is at most MAX_LOG_FILE_BYTE_SIZE bytes.
     * Otherwise it picks a new one while holding the lock on log.lock, so processes sharing the
     * directory choose a file one at a time.
     */
    private Optional<File> getLogFile() throws IOException {
        Optional<File> file = getCacheLogFile();
        if (file.isPresent()) {
            File f = file.get();
            if (!isLogFileOverLimit(f)) {
                mLogFile = f;
                return Optional.ofNullable(f);
            }
        }

        Optional<File> dir = getLogDir();
        if (!dir.isPresent()) {
            return Optional.empty();
        }

        FileLock fileLock = null;
        RandomAccessFile randomAccessFile = null;
        FileChannel fileChannel = null;
        try {
            File lockFile = new File(dir.get(), LOG_LOCK_FILE);
            // The lock file is created on demand and rechecked, giving up if it could not be made.
            if (!lockFile.exists()) {
                lockFile.createNewFile();
            }
            if (!lockFile.exists()){
                return Optional.empty();
            }
            randomAccessFile = new RandomAccessFile(lockFile, "rw");
            fileChannel = randomAccessFile.getChannel();
            fileLock = fileChannel.lock();
            if (fileLock == null) {
                return Optional.empty();
            }
            return getNewLogFile();
        } finally {
            Utils.releaseSilently(fileLock);
            Utils.closeSilently(randomAccessFile);
            Utils.closeSilently(fileChannel);
        }
    }

    /**
     * Strictly greater, so a file of exactly 1048576 bytes is still reused; null counts as not
     * over.
     */
    private boolean isLogFileOverLimit(File file) {
        return file != null && file.length() > MAX_LOG_FILE_BYTE_SIZE;
    }

    /**
     * Prefers the in-memory file. After a restart it falls back to the name saved under
     * KEY_DFS_LAST_LOG_FILE, used only if that file still exists.
     */
    private Optional<File> getCacheLogFile() {
        if (mLogFile != null) {
            return Optional.ofNullable(mLogFile);
        }
        Context context = GalleryUtils.getContext();
        if (context == null) {
            return Optional.empty();
        }
        Optional<File> dir = getLogDir();
        if (!dir.isPresent()) {
            return Optional.empty();
        }
        String fileName = SharePreferenceUtils.getString(context, KEY_DFS_LAST_LOG_FILE, null);
        if (!TextUtils.isEmpty(fileName)) {
            File file = new File(dir.get(), fileName);
            if (file.exists()) {
                return Optional.ofNullable(file);
            }
        }
        return Optional.empty();
    }

    /**
     * Scans only when the directory has more than MAX_LOG_FILE_COUNT entries: it deletes the
     * regular file with the oldest modification time and reuses the newest if that is within the
     * size limit. With 10 or fewer entries, file stays null and a new name is always made.
     */
    private Optional<File> getNewLogFile() {
        Optional<File> dir = getLogDir();
        if (!dir.isPresent()) {
            return Optional.empty();
        }
        File[] logFiles = dir.get().listFiles();
        File file = null;
        if (logFiles != null && logFiles.length > MAX_LOG_FILE_COUNT) {
            // if exists more than MAX_LOG_FILE_COUNT, delete the earliest
            File earliest = null;
            File latest = null;
            for (int i = 0; i < logFiles.length; i++) {
                File f = logFiles[i];
                // Null entries, directories and log.lock are skipped, so they are neither deleted
                // nor reused.
                if (f == null || !f.isFile() || LOG_LOCK_FILE.equals(f.getName())){
                    continue;
                }
                if (earliest == null || f.lastModified() < earliest.lastModified()) {
                    earliest = f;
                }
                if (latest == null || f.lastModified() > latest.lastModified()) {
                    latest = f;
                }
            }
            if (earliest != null) {
                earliest.delete();
            }
            file = latest;
        }
        if (file != null && file.exists() && !isLogFileOverLimit(file)) {
            return Optional.ofNullable(file);
        }
        if (file != null && !isLogFileOverLimit(file)) {
            return Optional.ofNullable(file);
        }
        Context context = GalleryUtils.getContext();
        if (context == null) {
            return Optional.empty();
        }
        // The new name is the prefix plus the yyyyMMdd_HHmmss time, and it is saved to preferences
        // before the file exists; the file itself appears on the first write.
        String fileName =
            LOG_FILE_NAME_PREFIX + mLogFileNameFormat.format(System.currentTimeMillis());
        SharePreferenceUtils.putString(context, KEY_DFS_LAST_LOG_FILE, fileName);
        return Optional.ofNullable(new File(dir.get(), fileName));
    }

    /**
     * Resolves to a DfsLog folder inside the app's files dir, creating it when missing; empty when
     * there is no context or the folder cannot be created.
     */
    private Optional<File> getLogDir(){
        Context context = GalleryUtils.getContext();
        if (context == null){
            return Optional.empty();
        }
        java.io.File dir = context.getFilesDir();
        if (dir == null) {
            return Optional.empty();
        }
        File root = new File(dir, LOG_PATH);
        if (!root.exists() && !root.mkdirs()) {
            return Optional.empty();
        }
        return Optional.ofNullable(root);
    }
}
