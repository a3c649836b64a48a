/*
 * Process-wide singleton that records cloud sync failures for albums, files, shares and
 * thumbnail/LCD downloads, and turns them into comma-separated, single-quoted value lists or
 * AND-chained clauses for SQL selections. Album, file and share operations append escaped ids or
 * hashes to StringBuffers; callers read these back and reset them with the clear methods. A
 * download failure with HTTP 400 or 500 is first counted per file, and a file that fails
 * MAX_RETRY_TIME times joins a failed-file buffer saved to shared preferences. Other download
 * failures go into capped in-memory lists, which the get*FailString methods merge with that
 * buffer. Separate counters track thumbnail, LCD and upload failures, and state is guarded partly
 * by the instance monitor and partly by dedicated static lock objects.
 */
package com.huawei.gallery.photoshare.cloudsdk;

import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.huawei.android.hicloud.album.service.vo.FileData;
import com.huawei.gallery.util.logutils.MyPrinter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class CloudSyncErrorManager {
    private static final MyPrinter LOG = new MyPrinter(LogTags.getCloudTag("CloudSyncErrorManager"));

    /**
     * Any non-empty list built by the get*FailString methods is longer than this, because each
     * entry adds at least a comma and two quotes (",''" is 3 characters), so a length of 2 or less
     * means nothing was collected.
     */
    private static final int FAIL_ONE_LENGTH_MIN = 2;
    private static final int MAX_FAILED_FILE_COUNT = 100;
    private static final int MAX_SHARE_FILE_COUNT = 20;
    private static final int MAX_UPLOAD_FAIL_COUNT = 100;
    private static final String SPLIT_STR = ",";
    private static final String DOWNLOAD_FAILED_FILES = "download_failed_files";
    private static final String FAILED_FILES_KEY = "failed_files_key";
    private static final String FAILED_SHARE_FILES_KEY = "failed_share_files_key";
    /**
     * Matches a whole entry made of characters from the bracket class wrapped in single quotes,
     * such as 'abc123'; setFailFiles drops stored entries that do not have this shape.
     */
    private static final String FORMAT_PATTERN = "'([a-zA-z0-9]+)'";
    /**
     * Wraps an escaped hash in single quotes to form the key used in the failed-file maps and
     * buffers, for example ab becomes 'ab'.
     */
    private static final String FORMAT = "'%s'";

    private static final Object THUMB_FAIL_COUNT_LOCK = new Object();
    private static final Object LCD_FAIL_COUNT_LOCK = new Object();

    /**
     * Returned by getStringByFailedBuf when neither the in-memory list nor the persistent buffer
     * holds anything.
     */
    private static final String DEFAULT_SELECTION = "1=1";
    private static final int MAX_DOWNLOAD_FAIL_COUNT = 100;
    private static final int MAX_FAIL_DOWNLOAD_LIMIT = 20;
    /**
     * 15 minutes in milliseconds (15 * 60 * 1000 = 900000); clearThumbAndLCDFailedBuffer does
     * nothing if called again within this interval.
     */
    private static final int MAX_INTERVAL_TIME = 15 * 60 * 1000;
    /**
     * Number of HTTP-error failures after which a file enters the persistent failed-file buffer;
     * entries loaded from preferences start at this count.
     */
    private static final int MAX_RETRY_TIME = 3;

    private static final int FILE_CAPACITY = 128;
    /**
     * These are initial HashMap/ArrayList capacities (32 and 8), not limits; the limits are the
     * MAX_* constants.
     */
    private static final int SHARE_FILE_CAPACITY = FILE_CAPACITY / 4;
    private static final int UPLOAD_FILE_FAIL_CAPACITY = FILE_CAPACITY / 16;

    private static final Object DOWNLOAD_LOCK = new Object();
    private static final Object THUMB_LOCK = new Object();
    private static final Object LCD_LOCK = new Object();
    private static final Object SHARE_THUMB_LOCK = new Object();
    private static final Object SHARE_LCD_LOCK = new Object();
    /**
     * Time of the last real clear in clearThumbAndLCDFailedBuffer; starting at 0 means the first
     * call always clears.
     */
    private long mLastClearTime = 0;
    private static final Object UPLOAD_FAIL_LOCK = new Object();
    private static final Object UPLOAD_FILE_FAIL_WITH_SERVER_ERROR_COUNT_LOCK = new Object();
    private static final Object UPLOAD_FILE_FAIL_WITH_ATTACHMENT_TOO_LARGE_ERROR_LOCK = new Object();

    // album
    private StringBuffer mCreateAlbumFailBuffer = new StringBuffer();
    private StringBuffer mModifyAlbumFailBuffer = new StringBuffer();
    private StringBuffer mDeleteAlbumFailBuffer = new StringBuffer();

    // file
    private List<Long> mUploadFailList = new ArrayList<Long>();
    private StringBuffer mModifyFileFailBuffer = new StringBuffer();
    private StringBuffer mDeleteFileFailBuffer = new StringBuffer();
    private StringBuffer mCopyFileFailBuffer = new StringBuffer();
    private int mDownloadThumbFailCount = 0;
    private int mDownloadLcdThumbFailCount = 0;

    // share
    private StringBuffer mModifiedShareIdFailBuffer = new StringBuffer();
    private StringBuffer mDeletedShareIdFailBuffer = new StringBuffer();
    private StringBuffer mDeletedShareFileFailBuffer = new StringBuffer();
    private StringBuffer mCreatedShareFileFailBuffer = new StringBuffer();

    // download
    private List<String> mDownloadThumbFailList = new ArrayList<String>();
    private List<String> mDownloadLCDFailList = new ArrayList<String>();
    private List<String> mShareThumbFailList = new ArrayList<String>(SHARE_FILE_CAPACITY);
    private List<String> mShareLCDFailList = new ArrayList<String>(SHARE_FILE_CAPACITY);

    private StringBuffer mDownLoadFileFailBuffer = new StringBuffer();
    private StringBuffer mShareFileFailBuffer = new StringBuffer();
    /**
     * Maps a quoted hash key to its count of HTTP-error download failures, up to MAX_RETRY_TIME
     * and at most MAX_FAILED_FILE_COUNT keys; mDownLoadFileFailBuffer holds the keys that reached
     * the limit, comma-joined, and is what gets persisted.
     */
    private Map<String, Integer> mDownLoadFileFailMap = new HashMap<String, Integer>(FILE_CAPACITY);
    /**
     * Share counterpart of the download map, capped at MAX_SHARE_FILE_COUNT keys and persisted
     * through mShareFileFailBuffer.
     */
    private Map<String, Integer> mShareFileFailMap = new HashMap<String, Integer>(SHARE_FILE_CAPACITY);

    /**
     * Per-hash count of uploads that failed because the attachment was too large;
     * mUploadFileFailWithAttachmentTooLargeErrorFailCount counts all such failures since the last
     * clean.
     */
    private Map<String, Integer> mUploadFileFailWithAttachmentTooLargeErrorMap = new HashMap<String, Integer>(UPLOAD_FILE_FAIL_CAPACITY);

    private int mUploadFileFailWithServerErrorFailCount = 0;
    private int mUploadFileFailWithAttachmentTooLargeErrorFailCount = 0;

    private CloudSyncErrorManager() {
    }

    public static CloudSyncErrorManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Holder idiom: the instance is created when Holder is first initialized, on the first
     * getInstance call, and JVM class initialization ensures it is created once.
     */
    private static class Holder {
        private static final CloudSyncErrorManager INSTANCE = new CloudSyncErrorManager();
    }

    // album

    public synchronized void addCreateAlbumFailBuffer(String albumName) {
        // A separator is added only between entries, so the buffer reads 'a','b' with no leading
        // comma, and the escaped name cannot break out of its quotes.
        if (mCreateAlbumFailBuffer.length() > 0) {
            mCreateAlbumFailBuffer.append(SPLIT_STR);
        }
        mCreateAlbumFailBuffer.append("'").append(escapeSqlValue(albumName)).append("'");
    }

    public synchronized StringBuffer getCreateAlbumFailBuffer() {
        return mCreateAlbumFailBuffer;
    }

    public synchronized void addModifyAlbumFailBuffer(String albumName) {
        if (mModifyAlbumFailBuffer.length() > 0) {
            mModifyAlbumFailBuffer.append(SPLIT_STR);
        }
        mModifyAlbumFailBuffer.append("'").append(escapeSqlValue(albumName)).append("'");
    }

    public synchronized StringBuffer getModifyAlbumFailBuffer() {
        return mModifyAlbumFailBuffer;
    }

    public synchronized void addDeleteAlbumFailBuffer(String albumName) {
        if (mDeleteAlbumFailBuffer.length() > 0) {
            mDeleteAlbumFailBuffer.append(SPLIT_STR);
        }
        mDeleteAlbumFailBuffer.append("'").append(escapeSqlValue(albumName)).append("'");
    }

    /**
     * Appends the text as given, without quoting or escaping, so the caller supplies it already in
     * the quoted, comma-separated form the other adders produce.
     */
    public synchronized void addDeleteAlbumListFailBuffer(String albums) {
        if (mDeleteAlbumFailBuffer.length() > 0) {
            mDeleteAlbumFailBuffer.append(SPLIT_STR);
        }
        mDeleteAlbumFailBuffer.append(albums);
    }

    /**
     * Returns the live buffer rather than a copy, so later appends and clearAlbumFailBuffer change
     * what the caller holds.
     */
    public synchronized StringBuffer getDeleteAlbumFailBuffer() {
        return mDeleteAlbumFailBuffer;
    }

    public synchronized void clearAlbumFailBuffer() {
        mCreateAlbumFailBuffer.setLength(0);
        mModifyAlbumFailBuffer.setLength(0);
        mDeleteAlbumFailBuffer.setLength(0);
    }

    // file
    public void addUploadFailList(String id) {
        long fileId = Utils.parseLongSafely(id, 0L);
        if (fileId == 0) {
            return;
        }

        addUploadFailList(fileId);
    }

    public void addUploadFailList(long id) {
        synchronized (UPLOAD_FAIL_LOCK) {
            // Once the list holds MAX_UPLOAD_FAIL_COUNT ids, further calls return before the
            // remove, so even an id already present is not moved.
            if (mUploadFailList.size() >= MAX_UPLOAD_FAIL_COUNT) {
                return;
            }
            // The cast selects List.remove(Object) instead of remove(int index); removing and then
            // adding moves a repeated id to the end and keeps ids unique.
            mUploadFailList.remove((Long) id);
            mUploadFailList.add(id);
        }
    }

    public boolean isUploadFailListFull() {
        synchronized (UPLOAD_FAIL_LOCK) {
            return mUploadFailList.size() >= MAX_UPLOAD_FAIL_COUNT;
        }
    }

    public void removeUploadFailList(String id) {
        long fileId = Utils.parseLongSafely(id, 0L);
        if (fileId == 0) {
            return;
        }

        synchronized (UPLOAD_FAIL_LOCK) {
            mUploadFailList.remove((Long) fileId);
        }
    }

    /**
     * Each id is written with a leading comma, which is stripped at the end; ids 5 and 7 give
     * ",'5','7'" and then "'5','7'", while an empty list returns "". Ids are numbers, so no
     * escaping is needed.
     */
    public String getUploadFailString() {
        StringBuffer fail = new StringBuffer();
        synchronized (UPLOAD_FAIL_LOCK) {
            for (int i = 0, num = mUploadFailList.size(); i < num; i++) {
                fail.append(SPLIT_STR).append("'").append(mUploadFailList.get(i)).append("'");
            }
        }
        if (fail.length() <= FAIL_ONE_LENGTH_MIN) {
            return "";
        }

        LOG.i("fail string local key = " + fail.substring(1));

        return fail.substring(1);
    }

    public synchronized void addModifyFileFailBuffer(String id) {
        if (mModifyFileFailBuffer.length() > 0) {
            mModifyFileFailBuffer.append(SPLIT_STR);
        }
        mModifyFileFailBuffer.append("'").append(escapeSqlValue(id)).append("'");
    }

    public synchronized StringBuffer getModifyFileFailBuffer() {
        return mModifyFileFailBuffer;
    }

    public synchronized void addDeleteFileFailBuffer(String hash) {
        if (mDeleteFileFailBuffer.length() > 0) {
            mDeleteFileFailBuffer.append(SPLIT_STR);
        }
        mDeleteFileFailBuffer.append("'").append(escapeSqlValue(hash)).append("'");
    }

    public synchronized StringBuffer getDeleteFileFailBuffer() {
        return mDeleteFileFailBuffer;
    }

    public synchronized void addCopyFileFailBuffer(String hash) {
        if (mCopyFileFailBuffer.length() > 0) {
            mCopyFileFailBuffer.append(SPLIT_STR);
        }
        mCopyFileFailBuffer.append("'").append(escapeSqlValue(hash)).append("'");
    }

    public synchronized StringBuffer getCopyFileFailBuffer() {
        return mCopyFileFailBuffer;
    }

    /**
     * Takes UPLOAD_FAIL_LOCK inside the instance monitor, because the upload list is guarded by
     * that lock rather than by this.
     */
    public synchronized void clearFileFailBuffer() {
        synchronized (UPLOAD_FAIL_LOCK) {
            mUploadFailList.clear();
        }
        mModifyFileFailBuffer.setLength(0);
        mDeleteFileFailBuffer.setLength(0);
        mCopyFileFailBuffer.setLength(0);
    }

    // share

    public StringBuffer getModifiedShareIdFailBuffer() {
        return mModifiedShareIdFailBuffer;
    }

    public void updateModifiedShareIdFailBuffer(String hash) {
        if (mModifiedShareIdFailBuffer.length() > 0) {
            mModifiedShareIdFailBuffer.append(SPLIT_STR);
        }
        mModifiedShareIdFailBuffer.append("'").append(escapeSqlValue(hash)).append("'");
    }

    public StringBuffer getDeletedShareIdFailBuffer() {
        return mDeletedShareIdFailBuffer;
    }

    public void updateDeletedShareIdFailBuffer(String shareId) {
        if (mDeletedShareIdFailBuffer.length() > 0) {
            mDeletedShareIdFailBuffer.append(SPLIT_STR);
        }
        mDeletedShareIdFailBuffer.append("'").append(escapeSqlValue(shareId)).append("'");
    }

    public StringBuffer getDeletedShareFileFailBuffer() {
        return mDeletedShareFileFailBuffer;
    }

    /**
     * Each call appends a complete " AND (hash!='h' OR shareId!='s')" clause, which excludes only
     * rows matching both values; clauses chain without separators, for example h1/s1 gives " AND
     * (hash!='h1' OR shareId!='s1')".
     */
    public void updateDeletedShareFileFailBuffer(String hash, String shareId) {
        mDeletedShareFileFailBuffer.append(
                " AND (").append("hash").append("!='").append(escapeSqlValue(hash))
                .append("' OR ").append("shareId").append("!='")
                .append(escapeSqlValue(shareId)).append("')");
    }

    public StringBuffer getCreatedShareFileFailBuffer() {
        return mCreatedShareFileFailBuffer;
    }

    public void updateCreatedShareFileFailBuffer(String hash, String shareId) {
        mCreatedShareFileFailBuffer.append(" AND (").append("hash")
                .append("!='").append(escapeSqlValue(hash)).append("' OR ")
                .append("shareId").append("!='").append(escapeSqlValue(shareId))
                .append("')");
    }

    public void clearShareFailBuffer() {
        mModifiedShareIdFailBuffer.setLength(0);
        mDeletedShareIdFailBuffer.setLength(0);
        mDeletedShareFileFailBuffer.setLength(0);
        mCreatedShareFileFailBuffer.setLength(0);
    }

    // download

    public void addDownloadThumbFailList(String hash, int errorCode) {
        // An HTTP 400/500 failure counted by addFailedFile returns early; the file goes into the
        // in-memory list only for other error codes, an empty hash, or when the failure map is
        // full.
        if (isHttpError(errorCode) && addFailedFile(hash)) {
            return;
        }
        synchronized (THUMB_LOCK) {
            // New hashes are dropped once the list holds more than MAX_DOWNLOAD_FAIL_COUNT
            // entries; remove then add keeps each hash once and moves a repeated one to the end.
            if (mDownloadThumbFailList.size() > MAX_DOWNLOAD_FAIL_COUNT) {
                return;
            }
            mDownloadThumbFailList.remove(hash);
            mDownloadThumbFailList.add(hash);
        }
    }

    public String getDownloadThumbFailString() {
        StringBuffer fail = new StringBuffer();
        synchronized (THUMB_LOCK) {
            for (int i = 0, num = mDownloadThumbFailList.size(); i < num; i++) {
                fail.append(SPLIT_STR).append("'").append(escapeSqlValue(mDownloadThumbFailList.get(i))).append("'");
            }
        }
        LOG.i("getDownloadThumbFailString");
        // Merges this list with the persistent download failed-file buffer, or returns
        // DEFAULT_SELECTION when both are empty.
        return getStringByFailedBuf(fail, getDownloadFailedFiles());
    }

    private void clearDownloadThumbFileFailBuffer() {
        synchronized (THUMB_LOCK) {
            mDownloadThumbFailList.clear();
        }
    }

    /**
     * Same flow as addDownloadThumbFailList, but the method also holds the instance monitor and
     * adds only while the size is at most MAX_DOWNLOAD_FAIL_COUNT.
     */
    public synchronized void addDownloadLCDFailList(String hash, int errorCode) {
        if (isHttpError(errorCode) && addFailedFile(hash)) {
            return;
        }

        synchronized (LCD_LOCK) {
            if (mDownloadLCDFailList.size() <= MAX_DOWNLOAD_FAIL_COUNT) {
                mDownloadLCDFailList.remove(hash);
                mDownloadLCDFailList.add(hash);
            }
        }
    }

    public synchronized String getDownloadLCDFailString() {
        StringBuffer fail = new StringBuffer();
        synchronized (LCD_LOCK) {
            for (int i = 0, num = mDownloadLCDFailList.size(); i < num; i++) {
                fail.append(SPLIT_STR).append("'").append(escapeSqlValue(mDownloadLCDFailList.get(i))).append("'");
            }
        }

        LOG.i("getDownloadLCDFailString");
        return getStringByFailedBuf(fail, getDownloadFailedFiles());
    }

    private synchronized void clearDownloadLCDFileFailBuffer() {
        synchronized (LCD_LOCK) {
            mDownloadLCDFailList.clear();
        }
    }

    public void addShareThumbFailList(String hash, int errorCode) {
        // Share downloads use the separate share failure map, whose key limit is
        // MAX_SHARE_FILE_COUNT.
        if (isHttpError(errorCode) && addShareFailedFile(hash)) {
            return;
        }
        synchronized (SHARE_THUMB_LOCK) {
            if (mShareThumbFailList.size() > MAX_DOWNLOAD_FAIL_COUNT) {
                return;
            }
            mShareThumbFailList.remove(hash);
            mShareThumbFailList.add(hash);
        }
    }

    public String getShareThumbFailString() {
        StringBuffer fail = new StringBuffer();
        synchronized (SHARE_THUMB_LOCK) {
            for (int i = 0, num = mShareThumbFailList.size(); i < num; i++) {
                fail.append(SPLIT_STR).append("'").append(escapeSqlValue(mShareThumbFailList.get(i))).append("'");
            }
        }
        return getStringByFailedBuf(fail, getShareFailedFiles());
    }

    private void clearShareThumbFailBuffer() {
        synchronized (SHARE_THUMB_LOCK) {
            mShareThumbFailList.clear();
        }
    }

    public void addShareLCDFailList(String hash, int errorCode) {
        if (isHttpError(errorCode) && addShareFailedFile(hash)) {
            return;
        }

        synchronized (SHARE_LCD_LOCK) {
            if (mShareLCDFailList.size() > MAX_DOWNLOAD_FAIL_COUNT) {
                return;
            }
            mShareLCDFailList.remove(hash);
            mShareLCDFailList.add(hash);
        }
    }

    public String getShareLCDFailString() {
        StringBuffer fail = new StringBuffer();
        synchronized (SHARE_LCD_LOCK) {
            for (int i = 0, num = mShareLCDFailList.size(); i < num; i++) {
                fail.append(SPLIT_STR).append("'").append(escapeSqlValue(mShareLCDFailList.get(i))).append("'");
            }
        }
        return getStringByFailedBuf(fail, getShareFailedFiles());
    }

    private void clearShareLCDFileFailBuffer() {
        synchronized (SHARE_LCD_LOCK) {
            mShareLCDFailList.clear();
        }
    }

    /**
     * faile1 is a caller-built buffer with a leading comma; faile2 is a shared persistent buffer
     * without one. Copying faile2 under DOWNLOAD_LOCK means a concurrent addFailedFile cannot
     * change it mid-read, and the later append touches only the copy. Example: faile1 ",'a','b'"
     * and faile2 "'c'" give ",'a','b','c'", returned as "'a','b','c'".
     */
    private String getStringByFailedBuf(StringBuffer faile1, StringBuffer faile2) {
        String ret;
        synchronized (DOWNLOAD_LOCK) {
            faile2 = new StringBuffer(faile2);
        }
        if (faile1.length() <= FAIL_ONE_LENGTH_MIN && faile2.length() == 0) {
            return DEFAULT_SELECTION;
        }
        if (faile1.length() <= FAIL_ONE_LENGTH_MIN && faile2.length() > 0) {
            ret = faile2.toString();
        } else if (faile1.length() > FAIL_ONE_LENGTH_MIN && faile2.length() == 0) {
            ret = faile1.substring(1);
        } else if (!(faile1.length() > FAIL_ONE_LENGTH_MIN && faile2.length() > 0)) {
            GalleryLog.doNothing();
            ret = DEFAULT_SELECTION;
        } else {
            ret = faile1.append(SPLIT_STR).append(faile2).substring(1);
        }
        // Logs only when something was collected, which keeps the log quiet for the usual empty
        // result.
        if (!TextUtils.equals(DEFAULT_SELECTION, ret)) {
            LOG.i("input faile1=" + faile1 + " faile2=" + faile2);
            LOG.i("getStringByFailedBuf fail uniqueId = " + ret);
        }
        return ret;
    }

    /**
     * Clears only the four in-memory download lists, at most once per MAX_INTERVAL_TIME; the
     * persistent failed-file maps and buffers are left alone (clearFailedList handles those).
     */
    public void clearThumbAndLCDFailedBuffer() {
        long time = System.currentTimeMillis();
        if (time - mLastClearTime < MAX_INTERVAL_TIME) {
            LOG.i("clear Failed buffer too often");
            return;
        }

        clearDownloadThumbFileFailBuffer();
        clearDownloadLCDFileFailBuffer();

        clearShareThumbFailBuffer();
        clearShareLCDFileFailBuffer();

        mLastClearTime = time;
    }

    /**
     * Rebuilds both failed-file maps and buffers from preferences under DOWNLOAD_LOCK; when
     * setFailFiles reports a duplicate entry, the deduplicated buffer is written back.
     */
    public void loadFailedListFromPreference() {
        synchronized (DOWNLOAD_LOCK) {
            if (setFailFiles(
                    SharePreferenceUtils.getString(null,
                            DOWNLOAD_FAILED_FILES, FAILED_FILES_KEY, null), mDownLoadFileFailMap,
                    mDownLoadFileFailBuffer)) {
                saveFailedListToPreference();
            }
            LOG.i("loadFailedList,size=" + mDownLoadFileFailMap.size());

            if (setFailFiles(SharePreferenceUtils.getString(null,
                    DOWNLOAD_FAILED_FILES, FAILED_SHARE_FILES_KEY, null), mShareFileFailMap, mShareFileFailBuffer)) {
                saveShareFileToPreference();
            }
            LOG.i("loadShareFailedList,size=" + mShareFileFailMap.size());
        }
    }

    /**
     * Splits the stored comma string, skips entries not matching FORMAT_PATTERN, gives each kept
     * entry the count MAX_RETRY_TIME and stops at 100 keys. The buffer is then rebuilt from the
     * map keys in HashMap order, which may differ from the stored order. It returns true only when
     * some entry appeared more than once.
     */
    private boolean setFailFiles(String fileStr, Map<String, Integer> map, StringBuffer buffer) {
        boolean hasChanged = false;
        // The map is cleared even when the stored string is empty, so a missing preference leaves
        // an empty map; the buffer is only reset further down.
        map.clear();
        if (TextUtils.isEmpty(fileStr)) {
            return hasChanged;
        }
        String[] fileArray = fileStr.split(",");
        for (String file : fileArray) {
            if (inValidateUniqueFormatId(file)) {
                continue;
            }
            if (map.containsKey(file)) {
                hasChanged = true;
            }
            map.put(file, MAX_RETRY_TIME);
            LOG.i("setFailFiles:" + file);
            if (map.size() >= 100) {
                break;
            }
        }
        buffer.setLength(0);
        for (String key : map.keySet()) {
            if (buffer.length() > 0) {
                buffer.append(",");
            }
            buffer.append(key);
        }
        LOG.i("setFailFiles failBuffer=" + buffer);

        return hasChanged;
    }

    private boolean inValidateUniqueFormatId(String uniqueId) {
        return TextUtils.isEmpty(uniqueId) || !Pattern.matches(FORMAT_PATTERN, uniqueId);
    }

    /**
     * Resets both persistent failure maps and buffers and clears the whole preference file, under
     * DOWNLOAD_LOCK so a concurrent addFailedFile cannot re-add a key midway.
     */
    public void clearFailedList() {
        LOG.i("clearFailedList");
        // clear memory list
        synchronized (DOWNLOAD_LOCK) {
            mDownLoadFileFailBuffer.setLength(0);
            mDownLoadFileFailMap.clear();
            mShareFileFailBuffer.setLength(0);
            mShareFileFailMap.clear();
            // clear the preference
            SharePreferenceUtils.clear(null, DOWNLOAD_FAILED_FILES);
        }
    }

    private void saveFailedListToPreference() {
        SharePreferenceUtils.putString(null,
                DOWNLOAD_FAILED_FILES, FAILED_FILES_KEY, mDownLoadFileFailBuffer.toString());
    }

    /**
     * Returns true when the failure was counted, which tells callers not to add the hash to their
     * in-memory list. A first failure stores 1 and a second stores 2. On the third, the count
     * reaches MAX_RETRY_TIME, so the key is appended to the buffer and persisted. Later failures
     * leave the count at 3, and the indexOf check keeps the key from being appended twice. It
     * returns false for an empty hash or when a new key would exceed MAX_FAILED_FILE_COUNT.
     */
    private boolean addFailedFile(String hash) {
        if (TextUtils.isEmpty(hash)) {
            return  false;
        }
        // The key is built with the same escaping and quoting as the in-memory list entries, so
        // the two can be joined into one value list.
        String key = String.format(Locale.ROOT, FORMAT, escapeSqlValue(hash));
        synchronized (DOWNLOAD_LOCK) {
            if (mDownLoadFileFailMap.containsKey(key)) {
                int currentTry = mDownLoadFileFailMap.get(key) + 1;
                if (currentTry == MAX_RETRY_TIME && mDownLoadFileFailBuffer.indexOf(key) < 0) {
                    if (mDownLoadFileFailBuffer.length() > 0) {
                        mDownLoadFileFailBuffer.append(SPLIT_STR);
                    }
                    mDownLoadFileFailBuffer.append(key);
                    saveFailedListToPreference();
                }
                if (currentTry <= MAX_RETRY_TIME) {
                    mDownLoadFileFailMap.put(key, currentTry);
                }
            } else {
                if (mDownLoadFileFailMap.size() >= MAX_FAILED_FILE_COUNT) {
                    LOG.e("addFailedFile exceed 100 failed files.");
                    return false;
                }
                mDownLoadFileFailMap.put(key, 1);
            }
        }
        return true;
    }

    private StringBuffer getDownloadFailedFiles() {
        return mDownLoadFileFailBuffer;
    }

    private void saveShareFileToPreference() {
        SharePreferenceUtils.putString(null,
                DOWNLOAD_FAILED_FILES, FAILED_SHARE_FILES_KEY, mShareFileFailBuffer.toString());
    }

    /**
     * Same counting as addFailedFile, applied to the share map and buffer, with a new-key limit of
     * MAX_SHARE_FILE_COUNT.
     */
    private boolean addShareFailedFile(String hash) {
        if (TextUtils.isEmpty(hash)) {
            return  false;
        }
        String key = String.format(Locale.ROOT, FORMAT, escapeSqlValue(hash));
        synchronized (DOWNLOAD_LOCK) {
            if (mShareFileFailMap.containsKey(key)) {
                int currentTry = mShareFileFailMap.get(key) + 1;
                if (currentTry == MAX_RETRY_TIME && mShareFileFailBuffer.indexOf(key) < 0) {
                    if (mShareFileFailBuffer.length() > 0) {
                        mShareFileFailBuffer.append(SPLIT_STR);
                    }
                    mShareFileFailBuffer.append(key);
                    saveShareFileToPreference();
                }
                if (currentTry <= MAX_RETRY_TIME) {
                    mShareFileFailMap.put(key, currentTry);
                }
            } else {
                if (mShareFileFailMap.size() >= MAX_SHARE_FILE_COUNT) {
                    LOG.e("addFailedFile exceed 100 failed files.");
                    return false;
                }
                mShareFileFailMap.put(key, 1);
            }
        }
        return true;
    }

    private StringBuffer getShareFailedFiles() {
        return mShareFileFailBuffer;
    }

    /**
     * Treats the argument as a bit mask: bit value 2 resets the thumbnail counter and bit value 1
     * resets the LCD counter, so 3 resets both.
     */
    public void clearDownloadThumbFailCount(int isLocalLCD) {
        if ((isLocalLCD & 2) != 0) { // 10
            synchronized (THUMB_FAIL_COUNT_LOCK) {
                mDownloadThumbFailCount = 0;
            }
        }
        if ((isLocalLCD & 1) != 0) { // 01
            synchronized (LCD_FAIL_COUNT_LOCK) {
                mDownloadLcdThumbFailCount = 0;
            }
        }
    }

    /**
     * Unlike the clear method, this compares for equality, so only 2 (thumbnail) or 1 (LCD) are
     * checked and any other value, including 3, gives false. The limit is exceeded on the 21st
     * counted failure, since the check is count > 20.
     */
    public boolean isDownloadThumbFailCountOverLimit(int isLocalLCD) {
        if (isLocalLCD == 2) {
            synchronized (THUMB_FAIL_COUNT_LOCK) {
                return mDownloadThumbFailCount > MAX_FAIL_DOWNLOAD_LIMIT;
            }
        } else if (isLocalLCD == 1) {
            synchronized (LCD_FAIL_COUNT_LOCK) {
                return mDownloadLcdThumbFailCount > MAX_FAIL_DOWNLOAD_LIMIT;
            }
        } else {
            return false;
        }
    }

    /**
     * Only the values 2 and 1 increment a counter; other values, including 3, change nothing.
     */
    public void increaseDownloadThumbFailCount(int isLocalLCD) {
        if (isLocalLCD == 2) { // local thumb hit
            synchronized (THUMB_FAIL_COUNT_LOCK) {
                mDownloadThumbFailCount++;
            }
        } else if (isLocalLCD == 1) { // local lcd hit
            synchronized (LCD_FAIL_COUNT_LOCK) {
                mDownloadLcdThumbFailCount++;
            }
        } else {
            GalleryLog.doNothing();
        }
    }

    /**
     * True once any server-error upload failure has been counted since the last
     * cleanUploadFileFailWithServerErrorCount.
     */
    public boolean isUploadFileFailWithServerError() {
        synchronized (UPLOAD_FILE_FAIL_WITH_SERVER_ERROR_COUNT_LOCK) {
            return mUploadFileFailWithServerErrorFailCount > 0;
        }
    }

    public void cleanUploadFileFailWithServerErrorCount() {
        synchronized (UPLOAD_FILE_FAIL_WITH_SERVER_ERROR_COUNT_LOCK) {
            mUploadFileFailWithServerErrorFailCount = 0;
        }
    }

    public void increaseUploadFileFailWithServerErrorCount() {
        synchronized (UPLOAD_FILE_FAIL_WITH_SERVER_ERROR_COUNT_LOCK) {
            mUploadFileFailWithServerErrorFailCount++;
        }
    }

    /**
     * A null file or a null hash is logged and ignored. Otherwise the per-hash count goes up by
     * one (for example X goes 1, 2, 3 on repeated failures), and the total failure count rises
     * with it.
     */
    public void increaseUploadFileFailWithAttachmentTooLargeCount(FileData file) {
        if (file == null) {
            LOG.e("add upload fail by attachmentt too large fileData not exist.");
            return;
        }

        String hash = file.getHash();
        if (hash == null) {
            LOG.e("add upload fail by attachmentt too large hash not exist.");
            return;
        }

        LOG.e("add upload fail by attachmentt too large file " + hash);
        synchronized (UPLOAD_FILE_FAIL_WITH_ATTACHMENT_TOO_LARGE_ERROR_LOCK) {
            if (mUploadFileFailWithAttachmentTooLargeErrorMap.containsKey(hash)) {
                int count = mUploadFileFailWithAttachmentTooLargeErrorMap.get(hash);
                count++;
                mUploadFileFailWithAttachmentTooLargeErrorMap.put(hash, count);
            } else {
                mUploadFileFailWithAttachmentTooLargeErrorMap.put(hash, 1);
            }

            mUploadFileFailWithAttachmentTooLargeErrorFailCount++;
        }
    }

    /**
     * A null hash, or a hash never counted, returns 0.
     */
    public int getUploadFileFailWithAttachmentTooLargeCount(String hash) {
        if (hash == null) {
            return 0;
        }

        synchronized (UPLOAD_FILE_FAIL_WITH_ATTACHMENT_TOO_LARGE_ERROR_LOCK) {
            if (mUploadFileFailWithAttachmentTooLargeErrorMap.containsKey(hash)) {
                return mUploadFileFailWithAttachmentTooLargeErrorMap.get(hash);
            }
        }

        return 0;
    }

    /**
     * The per-hash map is cleared only when no failure was counted since the previous clean.
     * Example: two failures of X set X=2 and the total to 2, the first clean resets the total but
     * keeps X=2, and a second clean with no new failure clears the map.
     */
    public void cleanUploadFileFailWithAttachmentTooLargeErrorCount() {
        synchronized (UPLOAD_FILE_FAIL_WITH_ATTACHMENT_TOO_LARGE_ERROR_LOCK) {
            if (mUploadFileFailWithAttachmentTooLargeErrorFailCount <= 0) {
                mUploadFileFailWithAttachmentTooLargeErrorMap.clear();
            }
            mUploadFileFailWithAttachmentTooLargeErrorFailCount = 0;
        }
    }

    /**
     * Only HTTP 500 and 400 go through the per-file retry counting in addFailedFile and
     * addShareFailedFile.
     */
    private boolean isHttpError(int errorCode) {
        return errorCode == 500 || errorCode == 400;
    }

    /**
     * Doubles each single quote so the value can sit inside a single-quoted SQL literal; O'Neil
     * becomes O''Neil, written as 'O''Neil'. Null passes through as null.
     */
    private static String escapeSqlValue(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
