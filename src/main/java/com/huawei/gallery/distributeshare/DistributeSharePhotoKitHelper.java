/*
 * Creates and caches distributed soft links for media shared between devices, and serves thumbnail
 * and LCD image bytes from a PhotoKitHelper store, pulling files through the distributed data SDK
 * when the store lacks them. A single process-wide instance is created lazily and registers itself
 * as a data-changed listener at construction, so onDataChanged can release threads that
 * downloadLcd blocks while a pull runs. Several caches are shared across threads: soft links keyed
 * by the caller's key together with a path hash, a bounded record of LCD pulls, a map of pending
 * thumb prefetches that downloadPrefetchDistributedThumb flushes, and a bounded list of thumbs
 * already requested. Most of these caches are guarded by a dedicated lock object. resetCache,
 * deleteCache and clearDownloadedLcdCache drop records so that later calls create or pull again.
 */
package com.huawei.gallery.distributeshare;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.android.gallery3d.common.BitmapUtils;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.SafeKVDatabase;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ThreadPool;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.distributed.data.client.PhotoKitHelper;
import com.huawei.distributed.data.client.SharedData;
import com.huawei.gallery.data.RemoteMedia;
import com.huawei.gallery.distributeshare.device.DistributedDeviceFactory;
import com.huawei.gallery.distributeshare.devicealbum.DeviceAlbumDataAdapter;
import com.huawei.gallery.distributeshare.dft.CreateSoftLinkError;
import com.huawei.gallery.distributeshare.dft.CreateSoftLinkStatics;
import com.huawei.gallery.distributeshare.dft.DftUtils;
import com.huawei.gallery.distributeshare.dft.HiTraceWrapper;
import com.huawei.gallery.media.DistributedMedia;
import com.huawei.gallery.media.services.StorageService;
import com.huawei.gallery.util.commonutils.ListUtil;
import com.huawei.gallery.util.commonutils.ReflectUtils;
import com.huawei.gallery.util.logutils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Implements OnDataChangedListener so the SDK listener holder, which the constructor registers it
 * with, can report finished pulls to onDataChanged.
 */
public class DistributeSharePhotoKitHelper implements OnDataChangedListener {
    private static final String TAG = LogTags.getDistributeSharedTag("DistributeSharePhotoKitHelper");
    /**
     * Created once under LOCK by getInstance, and stays null until a call passes a non-null
     * context.
     */
    private static DistributeSharePhotoKitHelper sInstance;
    private static final Object LOCK = new Object();
    /**
     * Separate locks let soft-link creation, local link creation, the LCD record, the prefetch map
     * and the downloaded-thumb list each be serialized without blocking the others.
     */
    private static final Object MEDIA_DISTRIBUTED_PATH_LOCK = new Object();
    private static final Object LOCAL_MEDIA_DISTRIBUTED_PATH_LOCK = new Object();
    private static final Object LCD_CACHE_LOCK = new Object();
    private static final Object PREFETCH_THUMB_LOCK = new Object();
    private static final Object DOWNLOAD_THUMB_LOCK = new Object();
    private static final String COMMA = ",";
    private static final int PAD_ACTIVE_WINDOW_SLIDE = 54;
    private static final int TAHITI_FOLDER_ACTIVE_WINDOW_SLIDE = 64;
    private static final int TV_ACTIVE_WINDOW_SLIDE = 18;
    private static final int ACTIVE_WINDOW_SLIDE = 32;
    /**
     * Multiplier on the active window slide that caps mDownloadedThumbKey; if the slide is 32, the
     * list holds at most 96 keys.
     */
    private static final int DOWNLOADED_CACHE_MULTI_VALUE = 3;
    /**
     * Cap on mDownloadedLcdCache; once an 11th distinct key is added, the oldest inserted entry is
     * evicted.
     */
    private static final int MAX_CACHE_SIZE = 10;
    /**
     * Milliseconds that downloadLcd waits on a pull latch; printEmptyKey also reports it for LCD
     * misses.
     */
    private static final int WAIT_TIMEOUT = 10000;
    public static final long PREFETCH_WAIT_TIME = 500;
    /**
     * Paths per PhotoKitHelper call in batchCreateSoftLinks; 450 paths are sent as the ranges
     * 0-200, 200-400 and 400-450.
     */
    private static final int BATCH_SIZE = 200;
    /**
     * Maps a caller key to its soft link and the hash of the path it was built from; a cached link
     * is reused only when both the key and the lowercased path hash match.
     */
    private Map<String, SoftLinkItem> mCreatedSoftLinks = new ConcurrentHashMap<>(0);
    /**
     * LinkedHashMap keeps insertion order, so the first entry from its iterator is the oldest one;
     * the map is not thread-safe and is only touched under LCD_CACHE_LOCK.
     */
    private Map<String, Integer> mDownloadedLcdCache = new LinkedHashMap<>(0);
    // K: Key
    // V: SharedData
    private Map<String, SharedData> mPrefetchThumbMap = new ConcurrentHashMap<>(0);
    /**
     * FIFO list of thumb keys already sent for download, guarded by DOWNLOAD_THUMB_LOCK; index 0
     * is the oldest.
     */
    private List<String> mDownloadedThumbKey = new ArrayList<>(0);
    // K: deviceId, path, type
    private ConcurrentHashMap<String, CountDownLatch> mPullFileJobs = new ConcurrentHashMap<>(0);
    private Application mApp;
    private PhotoKitHelper mPhotoKitHelper;

    /**
     * Registering the listener here ties onDataChanged to every pull this instance starts; app is
     * null when the application context cannot be cast.
     */
    private DistributeSharePhotoKitHelper(Application app) {
        mApp = app;
        mPhotoKitHelper = new PhotoKitHelper(mApp);
        DistributedDataSdkHelper.getsInstance().getSdkListenerHolder().addListener(this);
    }

    /**
     * Returns null if no instance exists yet and context is null; castSafe yields an Optional, so
     * a failed cast passes null to the constructor.
     */
    public static DistributeSharePhotoKitHelper getInstance(Context context) {
        synchronized (LOCK) {
            if (sInstance == null && context != null) {
                sInstance = new DistributeSharePhotoKitHelper(ReflectUtils.castSafe(
                        context.getApplicationContext(), Application.class).orElse(null));
            }
            return sInstance;
        }
    }

    public Optional<Bitmap> decodeBitmap(String deviceId, ContentValues values, int type) {
        // Works on a copy so that adding device_id leaves the caller's ContentValues unchanged.
        values = new ContentValues(values);
        values.put("device_id", deviceId);
        return decodeBitmap(values, type);
    }

    /**
     * Uses the non-waiting path, so on a store miss it returns empty at once and the fetch runs in
     * the background; bytes the decoder cannot read also give an empty Optional.
     */
    public Optional<Bitmap> decodeBitmap(ContentValues values, int type) {
        byte[] bytes = getThumbData(values, type);
        if (bytes == null || bytes.length == 0) {
            return Optional.empty();
        }
        BitmapFactory.Options options = BitmapUtils.getDefaultOptions();
        options.outHeight = 101102;
        return Optional.ofNullable(BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options));
    }

    /**
     * Returns "" when the helper is null, the key is null, or creation fails; the whole
     * lookup-and-create sequence runs under MEDIA_DISTRIBUTED_PATH_LOCK, so concurrent calls with
     * the same key create the link once.
     */
    public String createMediaDistributedPath(String path, String targetDeviceId, String key) {
        if (mPhotoKitHelper == null) {
            GalleryLog.error(TAG, "createMediaDistributedPath with error input");
            return "";
        }
        synchronized (MEDIA_DISTRIBUTED_PATH_LOCK) {
            String printPath = LogUtils.garbleFilePath(path);
            if (key == null) {
                GalleryLog.error(TAG, "createMediaDistributedPath get null key , path: " + printPath);
                return "";
            }
            GalleryLog.debug(TAG, "createMediaDistributedPath" + " groupId:" + DistributedDataSdkHelper
                    .getsInstance().getGroupId() + ", targetPath:" + printPath + ", targetDeviceId:" + targetDeviceId);
            long startMs = System.currentTimeMillis();
            int pathHash = generatePathHash(path);
            // A key that is already cached but now maps to a different path (a different hash) is
            // rebuilt rather than reused.
            if (!mCreatedSoftLinks.containsKey(key) || pathHash != mCreatedSoftLinks.get(key).getHash()) {
                long createSoftLinkStartMs = System.currentTimeMillis();
                HiTraceWrapper.getInstance().traceBegin("createMediaDistributedPath");
                String softLink = mPhotoKitHelper.createMediaDistributedPath(DistributedDataSdkHelper.getsInstance()
                        .getGroupId(), path, targetDeviceId);
                // Reports one created link with the elapsed time and the local and target device
                // types.
                DftUtils.getInstance().reportStatics(new CreateSoftLinkStatics(1, (int)
                        (System.currentTimeMillis() - createSoftLinkStartMs), DistributedDeviceFactory.getInstance()
                        .getLocalDeviceType(), DistributedDeviceFactory.getInstance().getDeviceType(targetDeviceId)));
                if (!TextUtils.isEmpty(softLink)) {
                    updateSoftLinksCache(key, softLink, pathHash);
                } else {
                    // Dropping the entry on failure keeps a link built for an earlier path from
                    // being returned for the new one.
                    if (mCreatedSoftLinks.containsKey(key)) {
                        mCreatedSoftLinks.remove(key);
                    }
                    GalleryLog.debug(TAG, "Failed to create soft link: " + printPath);
                    CreateSoftLinkError errorReport = new CreateSoftLinkError(950013011, 1006, 0, 1);
                    DftUtils.getInstance().reportFileDownloadError(errorReport);
                }
                HiTraceWrapper.getInstance().traceEnd("createMediaDistributedPath");
            }
            GalleryLog.debug(TAG, "createMediaDistributedPath costs " + (System.currentTimeMillis() - startMs) + "ms");
            // Reads back from the cache, so both a cache hit and a fresh creation return the
            // stored link.
            SoftLinkItem softLinkItem = mCreatedSoftLinks.get(key);
            return softLinkItem == null ? "" : softLinkItem.getSoftLink();
        }
    }

    /**
     * Empty keys are never cached; an existing item is updated in place instead of being replaced.
     */
    private void updateSoftLinksCache(String key, String softLink, int pathHash) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (mCreatedSoftLinks.containsKey(key)) {
            mCreatedSoftLinks.get(key).update(pathHash, softLink);
        } else {
            mCreatedSoftLinks.put(key, new SoftLinkItem(pathHash, softLink));
        }
    }

    /**
     * Mutable pair of a path hash and the soft link built for that path, updated in place when the
     * path for a key changes.
     */
    private static class SoftLinkItem {
        private int mPathHash;
        private String mSoftLink;

        SoftLinkItem(int pathHash, String softLink) {
            mPathHash = pathHash;
            mSoftLink = softLink;
        }

        public int getHash() {
            return mPathHash;
        }

        public String getSoftLink() {
            return mSoftLink;
        }

        public void update(int pathHash, String softLink) {
            mPathHash = pathHash;
            mSoftLink = softLink;
        }
    }

    /**
     * Null or empty paths hash as "", which is 0; lowercasing with Locale.ROOT makes "/DCIM/a.jpg"
     * and "/dcim/A.JPG" share one hash, so a case-only change keeps the cached link.
     */
    private int generatePathHash(String path) {
        if (TextUtils.isEmpty(path)) {
            path = "";
        }
        return path.toLowerCase(Locale.ROOT).hashCode();
    }

    /**
     * Create local soft link
     *
     * @param localPaths    local path
     * @param localDeviceId local deviceId
     */
    public void createLocalMediaDistributedPath(List<String> localPaths, String localDeviceId) {
        // Invalid input is only logged, so callers get no signal that nothing was created.
        if (mPhotoKitHelper == null
                || localPaths == null || localPaths.isEmpty() || TextUtils.isEmpty(localDeviceId)) {
            GalleryLog.error(TAG, "createLocalMediaDistributedPath with error input");
            return;
        }
        synchronized (LOCAL_MEDIA_DISTRIBUTED_PATH_LOCK) {
            GalleryLog.debug(TAG, "createLocalMediaDistributedPath" + " groupId:" + DistributedDataSdkHelper
                    .getsInstance().getGroupId() + ", targetPath:" + localPaths.size() + ", localDeviceId:"
                    + localDeviceId);
            long startMs = System.currentTimeMillis();
            HiTraceWrapper.getInstance().traceBegin("createLocalMediaDistributedPath");
            // SecurityException is caught before the general Exception; each is logged and
            // reported with a different error code and the number of paths, and none propagates to
            // the caller.
            try {
                mPhotoKitHelper.createLocalMediaDistributedPath(DistributedDataSdkHelper
                        .getsInstance().getGroupId(), localPaths, localDeviceId);
            } catch (java.lang.SecurityException securityException) {
                GalleryLog.error(TAG, "createLocalMediaDistributedPath SecurityException");
                DftUtils.getInstance().reportFileDownloadError(new CreateSoftLinkError(950013011,
                        1000, 0, localPaths.size()));
            } catch (Exception exception) {
                GalleryLog.error(TAG, "createLocalMediaDistributedPath Exception");
                DftUtils.getInstance().reportFileDownloadError(new CreateSoftLinkError(950013011,
                        1002, 0, localPaths.size()));
            } finally {
                // The trace section ends even when creation throws.
                HiTraceWrapper.getInstance().traceEnd("createLocalMediaDistributedPath");
            }
            long endMs = System.currentTimeMillis();
            GalleryLog.debug(TAG, "createLocalMediaDistributedPath costs " + (endMs - startMs));
        }
    }

    /**
     * Delete local soft link
     *
     * @param localPath 本地理解引用路径
     */
    public void deleteLocalMediaDistributedPath(String localPath) {
        // Runs without a lock and does not touch the LCD or thumb caches.
        if (mPhotoKitHelper == null || TextUtils.isEmpty(localPath)) {
            GalleryLog.error(TAG, "deleteLocalMediaDistributedPath with error input");
            return;
        }
        try {
            HiTraceWrapper.getInstance().traceBegin("deleteLocalMediaDistributedPath");
            mPhotoKitHelper.deleteLocalMediaDistributedPath(DistributedDataSdkHelper
                    .getsInstance().getGroupId(), localPath);
            // Reached only when the delete call does not throw; it clears every cached soft link,
            // not just the one for this path, so later createMediaDistributedPath calls rebuild
            // them.
            mCreatedSoftLinks.clear();
        } catch (java.lang.SecurityException securityException) {
            GalleryLog.error(TAG, "deleteLocalMediaDistributedPath SecurityException");
            DftUtils.getInstance().reportFileDownloadError(new CreateSoftLinkError(950013011, 1000, 1, 0));
        } catch (Exception exception) {
            GalleryLog.error(TAG, "deleteLocalMediaDistributedPath Exception");
            DftUtils.getInstance().reportFileDownloadError(new CreateSoftLinkError(950013011, 1002, 1, 0));
        } finally {
            HiTraceWrapper.getInstance().traceEnd("deleteLocalMediaDistributedPath");
        }
    }

    /**
     * Delete local soft link
     *
     * @param localPaths 本地理解引用路径
     */
    public void deleteLocalMediaDistributedPaths(List<String> localPaths) {
        // Unlike the single-path variant, this leaves mCreatedSoftLinks untouched and only logs
        // failures, without tracing or an error report.
        if (mPhotoKitHelper == null || ListUtil.isEmpty(localPaths)) {
            GalleryLog.error(TAG, "deleteLocalMediaDistributedPaths with error input");
            return;
        }
        try {
            mPhotoKitHelper.deleteLocalMediaDistributedPath(DistributedDataSdkHelper
                            .getsInstance().getGroupId(), localPaths,
                    DistributedDeviceFactory.getInstance().getLocalDeviceId());
        } catch (java.lang.SecurityException securityException) {
            GalleryLog.error(TAG, "deleteLocalMediaDistributedPaths SecurityException");
        } catch (Exception exception) {
            GalleryLog.error(TAG, "deleteLocalMediaDistributedPaths Exception");
        }
    }

    /**
     * Synchronous interface for getting multiple soft links
     * in a string array format, with the same identifiers.
     *
     * @param jc job context, used to check for cancellation
     * @param distributedFileUriList Global network disk soft connection uri array
     * @param deviceId Device id 该设备分享给目标deviceid的文件
     */
    public List<String> createMediaDistributedPaths(ThreadPool.JobContext jc,
            Map<String, String> distributedFileUriList, String deviceId) {
        // A null map or empty device id gives an immutable empty list.
        if (mPhotoKitHelper == null
                || distributedFileUriList == null || TextUtils.isEmpty(deviceId)) {
            GalleryLog.error(TAG, "createMediaDistributedPaths with error input");
            return Collections.emptyList();
        }
        GalleryLog.debug(TAG, "createMediaDistributedPaths" + " groupId:"
                + DistributedDataSdkHelper.getsInstance().getGroupId() + ", targetPaths:"
                + distributedFileUriList.size() + ", targetDeviceId:" + deviceId);
        long startMs = System.currentTimeMillis();

        // checking cache, if hit, directly load distributed soft link,
        // else record soft link path
        List<String> pathsToCreateSoftLink = new ArrayList<>();
        List<String> pathsToCreateKey = new ArrayList<>();
        List<Integer> pathAtIndex = new ArrayList<>();
        // no need to load if index+path is equal, so make a dummy result array for reuse
        List<String> resultPaths = new ArrayList<>();
        // Counts only entries with a non-null key, so the result is aligned with the map's
        // iteration order minus any null-key entries.
        int index = 0;
        for (Map.Entry<String, String> uri : distributedFileUriList.entrySet()) {
            String key = uri.getKey();
            String path = uri.getValue();

            if (key == null) {
                GalleryLog.error(TAG, "empty key for : " + LogUtils.garbleFilePath(path));
                continue;
            }
            int pathHash = generatePathHash(path);
            // A miss appends "" as a placeholder so the slot can be overwritten by its batch
            // result.
            if (mCreatedSoftLinks.containsKey(key) && pathHash == mCreatedSoftLinks.get(key).getHash()) {
                resultPaths.add(mCreatedSoftLinks.get(key).getSoftLink());
            } else {
                pathsToCreateSoftLink.add(path);
                pathsToCreateKey.add(key);
                pathAtIndex.add(index);
                resultPaths.add("");
            }
            index++;
        }
        // Returns one entry per path to create, or an empty list when the job was cancelled.
        List<String> softLinks = batchCreateSoftLinks(jc, pathsToCreateSoftLink, pathsToCreateKey, deviceId);
        // Cancellation returns an empty list rather than the partial results.
        if (jc != null && jc.isCancelled()) {
            return new ArrayList<>();
        }

        // When not cancelled, softLinks has as many entries as pathAtIndex, because failed batches
        // are padded with "".
        int softLinkSize = softLinks.size();
        for (index = 0; index < softLinkSize; index++) {
            resultPaths.set(pathAtIndex.get(index), softLinks.get(index));
        }
        long endMs = System.currentTimeMillis();
        GalleryLog.debug(TAG, "createMediaDistributedPaths costs " + (endMs - startMs) + "ms");
        return resultPaths;
    }

    /**
     * Synchronous interface for getting multiple soft links
     * in a string array format, with different identifiers.
     *
     * @param jc job context, used to check for cancellation
     * @param pathToCreateSoftLink 需要创建soft link的路径列表
     * @param keyToCreateSoftLink keys of the paths to create soft links for
     * @param deviceId Device id 该设备分享给目标deviceid的文件
     */
    private List<String> batchCreateSoftLinks(ThreadPool.JobContext jc, List<String> pathToCreateSoftLink,
            List<String> keyToCreateSoftLink, String deviceId) {
        // Paths and keys are parallel lists; a link's position in the result matches its path's
        // position in the input.
        int softLinkCount = pathToCreateSoftLink.size();

        List<String> softLinks = new ArrayList<>();
        HiTraceWrapper.getInstance().traceBegin("batchCreateSoftLinks");
        // create soft link with multiple batches
        for (int start = 0; start < softLinkCount; start += BATCH_SIZE) {
            // The last batch is clamped, so 450 paths end with the range 400-450.
            int end = start + BATCH_SIZE;
            if (end > softLinkCount) {
                end = softLinkCount;
            }
            long createSoftLinkStartMs = System.currentTimeMillis();
            // subList gives a view of the current range, so no copy is made per batch.
            List<String> batchResult = mPhotoKitHelper.createMediaDistributedPath(DistributedDataSdkHelper.
                    getsInstance().getGroupId(), pathToCreateSoftLink.subList(start, end), deviceId);

            // Statistics are reported per batch, with the batch size as the count.
            DftUtils.getInstance().reportStatics(new CreateSoftLinkStatics(
                    end - start, (int) (System.currentTimeMillis() - createSoftLinkStartMs),
                    DistributedDeviceFactory.getInstance().getLocalDeviceType(),
                    DistributedDeviceFactory.getInstance().getDeviceType(deviceId)));

            // Cancellation is checked after each batch call, so at most the batch in flight
            // finishes before an empty list is returned.
            if (jc != null && jc.isCancelled()) {
                HiTraceWrapper.getInstance().traceEnd("batchCreateSoftLinks");
                return new ArrayList<>();
            }

            // A batch result is accepted only if it has exactly one link per path; otherwise, for
            // example 199 links back for 200 paths, all 200 slots are filled with "" so later
            // positions stay aligned.
            if (batchResult != null && batchResult.size() == end - start) {
                softLinks.addAll(batchResult);
            } else {
                for (int j = 0; j < end - start; j++) {
                    softLinks.add("");
                }
                GalleryLog.debug(TAG, "failed to create batch " + start + "-" + end + ", " + batchResult);
                DftUtils.getInstance().reportFileDownloadError(new CreateSoftLinkError(950013011, -1, 0,
                        end - start));
            }
        }
        HiTraceWrapper.getInstance().traceEnd("batchCreateSoftLinks");
        // The cache is updated only after all batches finish, and only for non-empty links, so
        // failed paths are retried on the next call.
        for (int index = 0; index < softLinkCount; index++) {
            if (!TextUtils.isEmpty(softLinks.get(index))) {
                String key = keyToCreateSoftLink.get(index);
                int pathHash = generatePathHash(pathToCreateSoftLink.get(index));
                updateSoftLinksCache(key, softLinks.get(index), pathHash);
            }
        }
        return softLinks;
    }

    /**
     * Builds the same key as downloadLcd: type 4 appends 1, type 8 appends 2, and any other type
     * appends 0, so type 8 for device "d1" and path "/p" gives "d1,/p,2". Removing the latch
     * before counting it down releases the waiter once; an unknown key is ignored.
     */
    @Override
    public void onDataChanged(int type, String deviceId, String path) {
        String key = deviceId + COMMA + path + COMMA;
        switch (type) {
            case 4:
                key = key + 1;
                break;
            case 8:
                key = key + 2;
                break;
            default:
                key = key + 0;
                break;
        }
        CountDownLatch countDownLatch = mPullFileJobs.remove(key);
        if (countDownLatch != null) {
            GalleryLog.debug(TAG, "job finished: " + key);
            countDownLatch.countDown();
        }
    }

    /**
     * Non-waiting variant: an LCD miss is pulled in the background and the current, possibly
     * empty, store contents are returned.
     */
    public byte[] getThumbData(ContentValues values, int type) {
        return getThumb(values, type, false);
    }

    /**
     * Waiting variant: an LCD miss blocks in downloadLcd for up to WAIT_TIMEOUT before the store
     * is read.
     */
    public byte[] getThumb(ContentValues values, int type) {
        return getThumb(values, type, true);
    }

    public byte[] getThumb(ContentValues values, int type, boolean needWaitDone) {
        // Both path and device_id are needed to build the store key; without them an empty array
        // is returned and nothing is fetched.
        if (values == null || !values.containsKey("path") || !values.containsKey("device_id")) {
            return new byte[0];
        }
        int fileType = mediaThumbTypeToFileType(type);
        SharedData sharedData = DistributedDataSyncHelper.getSharedData(values);
        sharedData.put("path", values.getAsString("path"));
        sharedData.put("device_id", values.getAsString("device_id"));
        String key = PhotoKitHelper.generateKey(sharedData, 2);
        // a thumb request reuses the lcd when it is already stored
        if (fileType != 1 || !mPhotoKitHelper.hasKey(key)) {
            // LCD requests, and thumb requests whose LCD is absent, use the key for their own file
            // type.
            key = PhotoKitHelper.generateKey(sharedData, fileType);
        }
        long getDataStartMs = System.currentTimeMillis();
        // On a miss, a thumb is only queued for prefetch and returns at once, while an LCD is
        // pulled through downloadLcd; the store is read again afterwards and may still be empty.
        if (!mPhotoKitHelper.hasKey(key)) {
            if (fileType == 1) {
                prefetchThumb(sharedData, values, key);
            } else if (fileType == 2) {
                downloadLcd(needWaitDone, sharedData, values, fileType);
            } else {
                GalleryLog.warning(TAG, "wrong distributed thumb type");
            }
        }
        byte[] data = mPhotoKitHelper.get(key);
        GalleryLog.info(TAG, "getThumbData cost: " + (System.currentTimeMillis() - getDataStartMs));
        // get may yield null or an empty array; printEmptyKey logs both, and the value is returned
        // unchanged.
        printEmptyKey(data, key, fileType, values.getAsString("path"), needWaitDone);
        return data;
    }

    /**
     * With needWaitDone, the first caller for a key registers a latch, starts the pull and waits
     * up to WAIT_TIMEOUT for onDataChanged; later callers with the same key wait on that latch
     * instead of pulling again. A timeout is not an error, since the caller then reads the store
     * as it is.
     */
    private void downloadLcd(boolean needWaitDone, SharedData sharedData, ContentValues values, int fileType) {
        if (needWaitDone) {
            // key contain: deviceId, path and fileType
            String deviceId = sharedData.getAsString("device_id");
            String path = sharedData.getAsString("path");
            String key = deviceId + COMMA + path + COMMA + fileType;
            CountDownLatch runningJob = mPullFileJobs.get(key);
            if (runningJob != null) {
                // waiting for last thread finish
                try {
                    // Waits on the other thread's latch; an interrupt is only logged.
                    runningJob.await(WAIT_TIMEOUT, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    GalleryLog.debug(TAG, e.getMessage());
                }
            } else {
                CountDownLatch countDownLatch = new CountDownLatch(1);
                // add count down latch to wait
                mPullFileJobs.put(key, countDownLatch);
                try {
                    pullFiles(sharedData, values, fileType);
                    countDownLatch.await(WAIT_TIMEOUT, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    GalleryLog.debug(TAG, e.getMessage());
                } finally {
                    // The two-argument remove deletes the entry only if it still maps to this
                    // latch, so a newer latch under the same key is left in place.
                    mPullFileJobs.remove(key, countDownLatch);
                }
            }
        } else {
            // Without waiting, pulls go through pullLcdFiles, which skips keys and paths already
            // requested.
            pullLcdFiles(sharedData, values, fileType);
        }
        StorageService.checkStorageSpace(4);
    }

    /**
     * Skips the pull when the same key was already requested for the same path hash; a key with a
     * new path gets the new hash but keeps its old eviction position, because reinsertion does not
     * reorder a LinkedHashMap.
     */
    private void pullLcdFiles(SharedData sharedData, ContentValues values, int fileType) {
        String key = sharedData.getAsString("key");
        synchronized (LCD_CACHE_LOCK) {
            String path = sharedData.getAsString("path");
            Integer pathHashCode = generatePathHash(path);
            if (mDownloadedLcdCache.containsKey(key) && pathHashCode.equals(mDownloadedLcdCache.get(key))) {
                GalleryLog.debug(TAG, "Pull LcdFiles Cache Matched : " + LogUtils.garbleFilePath(path));
                return;
            }
            // The entry is recorded before the pull, so a pull that fails is not retried until the
            // entry is evicted or the cache is cleared.
            mDownloadedLcdCache.put(key, pathHashCode);
            // Evicts one oldest entry per insertion past MAX_CACHE_SIZE, keeping the size at 10.
            if (mDownloadedLcdCache.size() > MAX_CACHE_SIZE) {
                Iterator<Map.Entry<String, Integer>> iterator = mDownloadedLcdCache.entrySet().iterator();
                if (iterator.hasNext()) {
                    iterator.next();
                    iterator.remove();
                }
            }
        }
        pullFiles(sharedData, values, fileType);
    }

    /**
     * Logs only when no data was returned; LCD misses in waiting mode also report the wait time.
     */
    private void printEmptyKey(byte[] data, String key, int fileType, String path, boolean needWaitDone) {
        if (data == null || data.length == 0) {
            String printMsg = "thumb bitmap empty key:" + key + ", path:" + LogUtils.garbleFilePath(path);
            if (fileType == 2) {
                printMsg += needWaitDone ? String.format(Locale.ROOT, " after %dms", WAIT_TIMEOUT) : "";
            }
            GalleryLog.debug(TAG, printMsg);
        }
    }

    /**
     * Fills in the key fields before the pull; the SharedData is wrapped in a one-element list and
     * sent with the local device id and the file type.
     */
    private void pullFiles(SharedData sharedData, ContentValues values, int fileType) {
        generateSharedData(sharedData, values);
        GalleryLog.debug(TAG, "try to pullFiles: " + (DistributedConstant.IS_DEBUG ? sharedData.toJson() : ""));
        List<SharedData> sharedDatas = new ArrayList<>(0);
        sharedDatas.add(sharedData);
        DistributedDataSdkHelper.getsInstance().pullFiles(
                DistributedDeviceFactory.getInstance().getLocalDeviceId(), fileType, sharedDatas);
    }

    // ensure all fields are set when regenerate
    private void generateSharedData(SharedData sharedData, ContentValues values) {
        // Keys already present in values take precedence over generated ones; media_type and
        // local_media_id are copied only when present.
        sharedData.put("key",
                values.containsKey("key") ? values.getAsString("key") : DistributedMedia.generateDistributedKey(values));
        sharedData.put("mini_key", values.containsKey("mini_key") ? values.getAsLong("mini_key") :
                DistributedMedia.generateThumbnailKey(values));

        if (values.containsKey("media_type")) {
            sharedData.put("media_type", values.getAsLong("media_type"));
        }
        if (values.containsKey("local_media_id")) {
            sharedData.put("local_media_id", values.getAsString("local_media_id"));
        }
    }

    /**
     * A null RemoteMedia gives an empty SharedData; an empty file key or a mini thumbnail key of
     * -1 is replaced by a generated key.
     */
    private SharedData generateSharedData(RemoteMedia remoteMedia, int fileType) {
        SharedData data = new SharedData();
        if (remoteMedia == null) {
            return data;
        }
        data.put("device_id", remoteMedia.getDeviceId());
        data.put("path", remoteMedia.getRemotePath());
        if (TextUtils.isEmpty(remoteMedia.getFileKey())) {
            data.put("key", generateDistributedKey(remoteMedia));
        } else {
            data.put("key", remoteMedia.getFileKey());
        }
        if (remoteMedia.getMiniThumbnailKey() == -1) {
            data.put("mini_key", generateThumbnailKey(remoteMedia, fileType));
        } else {
            data.put("mini_key", remoteMedia.getMiniThumbnailKey());
        }
        data.put("media_type", remoteMedia.getDbMediaType());
        return data;
    }

    /**
     * Builds the fields DistributedMedia.generateDistributedKey reads from RemoteMedia;
     * showDateToken is used when it is not -1, otherwise datetaken.
     */
    private static String generateDistributedKey(RemoteMedia remoteMedia) {
        if (remoteMedia == null) {
            return "";
        }
        ContentValues values = new ContentValues();
        values.put("relative_bucket_id", remoteMedia.getRelativeBucketId());
        if (remoteMedia.getShowDateToken() != -1) {
            values.put("showDateToken", remoteMedia.getShowDateToken());
        } else {
            values.put("datetaken", remoteMedia.getDateTaken());
        }
        values.put("_display_name", remoteMedia.getDisplayName());
        values.put("_size", remoteMedia.getSize());
        values.put("orientation", remoteMedia.getRotation());
        return DistributedMedia.generateDistributedKey(values);
    }

    private static long generateThumbnailKey(RemoteMedia remoteMedia, int mediaType) {
        if (remoteMedia == null) {
            return 0;
        }
        // lcd file type maps to 1, the others to 2
        if (mediaType == 2) {
            // For example, file type 1 (thumb) is passed to SafeKVDatabase.generateKey as 2.
            mediaType = 1;
        } else {
            mediaType = 2;
        }
        return SafeKVDatabase.generateKey(remoteMedia.getLocalMediaId(),
                remoteMedia.getDateModified(), remoteMedia.getDbMediaType(), mediaType);
    }

    /**
     * Types 1, 16 and 17 map to file type 2 and every other type maps to 1; types 2, 8, 20, 24 and
     * 32 through 34 map silently, so 33 gives 1 without a log, while 5 also gives 1 but is logged.
     */
    public static int mediaThumbTypeToFileType(int thumbnailType) {
        // LCD file type
        int fileType = 2;
        if (thumbnailType != 1 && thumbnailType != 16 && thumbnailType != 17) {
            // thumb file type
            fileType = 1;
            if (thumbnailType != 2 && thumbnailType != 8 && thumbnailType != 20 && thumbnailType != 24
                    && (thumbnailType < 32 || thumbnailType > 34)) {
                GalleryLog.debug(TAG, "unknown thumb type: " + thumbnailType);
            }
        }
        return fileType;
    }

    /**
     * Only media types 2 and 1 are handled, mapping to file types 1 and 2; any other type returns
     * before tracing begins.
     */
    public void downloadDistributedThumb(List<Path> paths, int mediaType) {
        if (paths == null || paths.size() == 0) {
            return;
        }
        List<SharedData> sharedDatas = new ArrayList<>(0);
        int fileType = 1;
        switch (mediaType) {
            case 2:
                fileType = 1;
                break;
            case 1:
                fileType = 2;
                break;
            default:
                return;
        }
        TraceControllerUtils.beginSection("downloadDistributedThumb");
        for (Path path : paths) {
            String pathStr = path.toString();
            if (TextUtils.isEmpty(pathStr)) {
                continue;
            }
            // Drops the last path segment, so "/a/b/c" becomes "/a/b"; when there is no slash (-1)
            // or only a leading one (0), the whole string is kept.
            int fileIndex = pathStr.lastIndexOf("/");
            if (fileIndex <= 0) {
                fileIndex = pathStr.length();
            }
            String mediaPath = pathStr.substring(0, fileIndex);
            MediaObject object = Path.fromString(mediaPath).getObject();
            // Only RemoteMedia objects are considered, and files already in the store are skipped;
            // all remaining items are pulled in a single request.
            if (object instanceof RemoteMedia) {
                SharedData sharedData = generateSharedData((RemoteMedia) object, fileType);
                String fileKey = PhotoKitHelper.generateKey(sharedData, fileType);
                if (!mPhotoKitHelper.hasKey(fileKey)) {
                    sharedDatas.add(sharedData);
                }
            }
        }
        if (sharedDatas.size() > 0) {
            DistributedDataSdkHelper.getsInstance().pullFiles(
                DistributedDeviceFactory.getInstance().getLocalDeviceId(), fileType, sharedDatas);
        }
        TraceControllerUtils.endSection();
    }

    /**
     * Delete thumbnail
     *
     * @param deviceId source device id
     * @param path file path
     * @return result
     */
    public boolean deleteLcdThumb(String deviceId, String path) {
        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(path)) {
            return false;
        }
        SharedData sharedData = new SharedData();
        sharedData.put("device_id", deviceId);
        sharedData.put("path", path);
        String key = PhotoKitHelper.generateKey(sharedData, 2);
        return deleteThumb(key);
    }

    /**
     * Returns false for an empty key, and also when remove throws; exceptions are only logged.
     */
    private boolean deleteThumb(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        try {
            return mPhotoKitHelper.remove(key);
        } catch (IllegalArgumentException illegalArgumentException) {
            GalleryLog.error(TAG, "removeThumb IllegalArgumentException");
        } catch (Exception exception) {
            GalleryLog.error(TAG, "removeThumb Exception");
        }
        return false;
    }

    /**
     * The SharedData fields are filled in before queueing so the later batch pull has complete
     * data; each key is queued once until the map is flushed.
     */
    private void prefetchThumb(SharedData sharedData, ContentValues values, String key) {
        generateSharedData(sharedData, values);
        if (TextUtils.isEmpty(key)) {
            GalleryLog.debug(TAG, "prefetchThumb fileKey is null");
            return;
        }
        int count;
        synchronized (PREFETCH_THUMB_LOCK) {
            if (mPrefetchThumbMap.containsKey(key)) {
                return;
            }
            mPrefetchThumbMap.put(key, sharedData);
            count = mPrefetchThumbMap.size();
        }
        // Once the queue reaches the active window slide, for example its 32nd entry with a slide
        // of 32, download is triggered at once; otherwise it is deferred.
        if (count >= DeviceAlbumDataAdapter.getActiveWindowSlide()) {
            DistributedInterfaceTrigger.getsInstance().triggerThumbDownloadNow();
        } else {
            DistributedInterfaceTrigger.getsInstance().triggerThumbDownloadLater();
        }
    }

    public void downloadPrefetchDistributedThumb() {
        // here is the copy of mPrefetchThumbMap
        Map<String, SharedData> copyOfPrefetchData;
        // The map is copied and cleared under the lock, so prefetches that arrive during the
        // download go into the emptied map for the next flush.
        synchronized (PREFETCH_THUMB_LOCK) {
            copyOfPrefetchData = new HashMap<>(mPrefetchThumbMap);
            mPrefetchThumbMap.clear();
        }
        downloadThumb(copyOfPrefetchData, 1);
    }

    /**
     * Keys already recorded as downloaded are skipped, and each new key is recorded before the
     * pull so later flushes do not request it again.
     */
    private void downloadThumb(Map<String, SharedData> prefetchData, int fileType) {
        if (prefetchData == null || prefetchData.size() == 0) {
            return;
        }
        List<SharedData> sharedDatas = new ArrayList<>(0);
        for (Map.Entry<String, SharedData> entry : prefetchData.entrySet()) {
            if (!isThumbDownloaded(entry.getKey(), fileType)) {
                addDownloadedThumbKey(entry.getKey(), fileType);
                sharedDatas.add(entry.getValue());
            }
        }
        DistributedDataSdkHelper.getsInstance().pullFiles(
                DistributedDeviceFactory.getInstance().getLocalDeviceId(), fileType, sharedDatas);
    }

    /**
     * Only thumb keys (file type 1) are recorded; with a slide of 32 the cap is 96, and the 97th
     * add drops the oldest key.
     */
    private void addDownloadedThumbKey(String fileKey, int fileType) {
        synchronized (DOWNLOAD_THUMB_LOCK) {
            if (fileType != 1) {
                return;
            }
            mDownloadedThumbKey.add(fileKey);
            int maxSize = DeviceAlbumDataAdapter.getActiveWindowSlide() * DOWNLOADED_CACHE_MULTI_VALUE;
            if (mDownloadedThumbKey.size() > maxSize) {
                mDownloadedThumbKey.remove(0);
            }
        }
    }

    /**
     * Non-thumb types always report not downloaded, so they are never filtered out; contains scans
     * the whole list.
     */
    private boolean isThumbDownloaded(String fileKey, int fileType) {
        synchronized (DOWNLOAD_THUMB_LOCK) {
            if (fileType != 1) {
                return false;
            }
            return mDownloadedThumbKey.contains(fileKey);
        }
    }

    /**
     * Each cache is cleared under its own lock; the soft-link map is cleared directly as a
     * ConcurrentHashMap.
     */
    public void resetCache() {
        synchronized (PREFETCH_THUMB_LOCK) {
            mPrefetchThumbMap.clear();
        }
        synchronized (DOWNLOAD_THUMB_LOCK) {
            mDownloadedThumbKey.clear();
        }
        synchronized (LCD_CACHE_LOCK) {
            mDownloadedLcdCache.clear();
        }
        mCreatedSoftLinks.clear();
    }

    /**
     * Removes the SharedData's "key" value from both the LCD record and the soft-link cache, so
     * the next request pulls and creates again.
     */
    public void deleteCache(SharedData sharedData) {
        if (sharedData == null) {
            return;
        }
        String key = sharedData.getAsString("key");
        synchronized (LCD_CACHE_LOCK) {
            mDownloadedLcdCache.remove(key);
        }
        mCreatedSoftLinks.remove(key);
    }

    /**
     * Clears only the LCD record, letting pullLcdFiles request every LCD again.
     */
    public void clearDownloadedLcdCache() {
        synchronized (LCD_CACHE_LOCK) {
            mDownloadedLcdCache.clear();
        }
    }
}
