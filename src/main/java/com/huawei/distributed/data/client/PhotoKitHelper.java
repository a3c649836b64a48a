/*
 * Manages a thumbnail cache and media path links shared between devices. Thumbnails live in one
 * key-value database that every instance shares; access to it is serialized on the class monitor,
 * and the database is created lazily on first use. On a cache miss, a pull request goes through a
 * distributed data proxy, and the result arrives later through a registered change listener that
 * forwards to a ThumbChangeCallback. Media path lookups first reuse paths that already exist, then
 * ask a remote control proxy and poll until the file appears. Link create and delete work goes
 * onto a bounded queue that one background thread drains.
 */
package com.huawei.distributed.data.client;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.distributed.data.utils.log.RSLog;
import com.huawei.hwddmp.RObject;
import com.huawei.kvdb.KVDatabase;
import com.huawei.kvdb.KVFullException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

/**
 * PhotoKit init util.
 */
public class PhotoKitHelper {
    private static final String TAG = "PhotoKitHelper";

    /**
     * Caps how many 50 ms polls waitFileSyncComplete makes, about 500 ms in all. It also caps how
     * many failed syncs parseResultLinks tolerates before it gives up.
     */
    private static final int WAIT_SYNC_LIMIT = 10;

    private static final int SYSTEM_R_VERSION = 11;

    private static final String TV_PRODUCT = "tv";

    /**
     * Read once during class initialization. isUseHosDbPath relies on it, so it must stay declared
     * before DIR_ANDROID.
     */
    private static final boolean IS_TV_RPODUCT = TV_PRODUCT.equals(SystemPropertiesEx.get("ro.build.characteristics",
            "default"));

    private static final String EMUI_VERSION = SystemPropertiesEx.get("ro.build.version.emui");

    private static final int BYTE_PER_CHAR = 2;

    /**
     * Upper bound, in characters, on the estimated size of a batch path request: 64 * 1024 =
     * 65536.
     */
    private static final int BATCH_STRING_LIMIT = 64 * 1024;

    /**
     * Evaluated during class initialization, after IS_TV_RPODUCT and EMUI_VERSION have been set,
     * because isUseHosDbPath reads both of them.
     */
    private static final String DIR_ANDROID = isUseHosDbPath() ? "Harmony" : "Android";

    /**
     * Per-path allowance added to each local path length when estimating batch size. For example,
     * 600 paths of 30 characters count as 600 * 110 = 66000, which is over the limit.
     */
    private static final int MEDIA_DISTRIBUTED_PATH_PREFIX_LEN = 80;

    private static final String DISTRIBUTED_MOUNT_POINT = "/mnt/mdfs/groups";

    /**
     * Capacity of fileHandleQueue. The list-based create and delete calls also reject any single
     * list longer than this.
     */
    private static final int PHOTO_FILE_HANDLE_QUEUE_LIMIT = 1000;

    private static final Object LOCK = new Object();

    /**
     * True unless /proc/mounts lists an hmdfs mount. When true, returned distributed paths are not
     * rewritten to their merge_view form.
     */
    private static final boolean LEGACY_MODE = getLegacyMode();

    private static final int CRC_TABLE_LENGTH = 256;

    private static final int BITS_PER_BYTE = 8;

    /**
     * Reflected polynomial that the static initializer uses to fill sCrcTable.
     */
    private static final long POLY_64_REV = -7661587058870466123L;

    private static final long INIT_IAL_CRC = 0xffffffffffffffffL;

    /**
     * Lookup table with one entry per byte value, used by crc64Long. The static initializer fills
     * it before any key is hashed.
     */
    private static long[] sCrcTable = new long[CRC_TABLE_LENGTH];

    /**
     * Shared by all instances. It is null until the first ensureCreateKvDatabase call and again
     * after closeAllKvConnections. Read or write it only while holding the PhotoKitHelper.class
     * monitor.
     */
    private static KVDatabase kvDatabase = null;

    /**
     * Producer side of the background link worker. Callers offer handlers without blocking, and
     * the thread started in the static block takes them one by one.
     */
    private static ArrayBlockingQueue<PhotoFileHandler> fileHandleQueue = new ArrayBlockingQueue<>(
            PHOTO_FILE_HANDLE_QUEUE_LIMIT);

    private static String LOCAL_THUMB_DB;

    // data change listeners by listen key
    Map<String, IDataChangeListener> listeners = new HashMap<>();

    private Context context;

    private DistributedDataProxy distributedDataProxy;

    /**
     * Target for service availability changes and pulled-thumbnail notifications. disconnect sets
     * it to null, and the listener lambda then drops later events.
     */
    ThumbChangeCallback thumbChangeCallback;

    static {
        // Stays 0 when the release property is not a plain integer, so such devices take the
        // external-storage branch below.
        int sysRVersion = 0;
        try {
            sysRVersion = Integer.parseInt(SystemPropertiesEx.get("ro.build.version.release"));
        } catch (NumberFormatException e) {
            RSLog.e(TAG, e.getMessage());
        }
        if (sysRVersion >= SYSTEM_R_VERSION) {
            // Android R and above use the sdcard0 path
            LOCAL_THUMB_DB = "/storage/sdcard0/com.huawei.hwddmp/thumbnail_cache/thumbnail.db";
        } else {
            // Builds the path under external storage, using DIR_ANDROID as the top directory. It
            // is used when the release property parses below 11.
            LOCAL_THUMB_DB = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + DIR_ANDROID
                    + "/data/com.huawei.hwddmp/thumbnail_cache/thumbnail.db";
        }
        // For each byte value i, shifts eight times, folding in POLY_64_REV whenever the low bit
        // is set. The result is table entry i.
        for (int i = 0; i < CRC_TABLE_LENGTH; ++i) {
            long part = i;
            for (int j = 0; j < BITS_PER_BYTE; ++j) {
                long value = ((part & 1) != 0) ? POLY_64_REV : 0;
                part = (part >> 1) ^ value;
            }
            sCrcTable[i] = part;
        }
        // Runs last, so the queue and table are ready before the worker thread can take its first
        // handler.
        startHandlePhotoFileThread();
    }

    /**
     * PhotoKit construct.
     *
     * @param context       context
     */
    public PhotoKitHelper(Context context) {
        this.context = context;
        initializeKvDatabase();
    }

    /**
     * PhotoKit construct.
     *
     * @param context       context
     * @param callback      callback
     */
    public PhotoKitHelper(Context context, ThumbChangeCallback callback) {
        this.context = context;
        initializeKvDatabase();
        // sccallback is an instance field initializer, so it is already set when the constructor
        // body passes it to connect.
        this.distributedDataProxy = new DistributedDataProxy(context);
        RSLog.w(TAG, "proxy connect ret:" + distributedDataProxy.connect(sccallback));
        this.thumbChangeCallback = callback;
    }

    /**
     * Scans /proc/mounts line by line and stops at the first line containing hmdfs. If reading
     * fails, the default of true is kept.
     */
    static boolean getLegacyMode() {
        boolean ret = true;
        try (BufferedReader bufferedReader = new BufferedReader(new FileReader("/proc/mounts"))) {
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                if (line.contains("hmdfs")) {
                    ret = false;
                    break;
                }
            }
        } catch (IOException e) {
            RSLog.e(TAG, e.getMessage());
        }
        RSLog.i(TAG, "LEGACY_MODE is " + (ret ? "true" : "false"));
        return ret;
    }

    /**
     * getDdmpDbPath.
     *
     * @return db path
     */
    public static String getDdmpDbPath() {
        return LOCAL_THUMB_DB;
    }

    /**
     * deleteAndroidPathIfNeeded.
     */
    public static void deleteAndroidPathIfNeeded() {
        // Removes the old-style data directory only on devices where the alternate directory is in
        // use. On other devices it returns without touching anything.
        RSLog.i(TAG, "deleteAndroidPathIfNeeded");
        if (!isUseHosDbPath()) {
            RSLog.i(TAG, "deleteAndroidPathIfNeeded not needed");
            return;
        }

        String androidDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "Android/data/com.huawei.hwddmp";
        File androidFileDir = new File(androidDir);
        if (androidFileDir.exists() && androidFileDir.isDirectory()) {
            RSLog.i(TAG, "Delete DB path result " + deleteDir(androidFileDir));
        } else {
            RSLog.i(TAG, "No DB path to delete: exists == " + androidFileDir.exists());
        }
    }

    /**
     * Deletes depth first, because File.delete fails on a non-empty directory. The results of the
     * child deletions are ignored; only the top directory's result is returned.
     */
    private static boolean deleteDir(File dir) {
        if (dir == null) {
            return false;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteDir(file);
            }
        }
        return dir.delete();
    }

    /**
     * One thread loops forever, taking handlers and passing them to
     * PhotoFileHandler.addHandleTask. shutdown only stops new submissions, so the running loop
     * keeps going. An interrupt is logged, and the loop then waits again.
     */
    private static void startHandlePhotoFileThread() {
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.submit(() -> {
            while (true) {
                try {
                    PhotoFileHandler handler = fileHandleQueue.take();
                    PhotoFileHandler.addHandleTask(handler);
                } catch (InterruptedException e) {
                    RSLog.e(TAG, "take file handle exception " + e.getMessage());
                }
            }
        });
        executorService.shutdown();
    }

    /**
     * Initialize KVDatabase.
     */
    private void initializeKvDatabase() {
        synchronized (PhotoKitHelper.class) {
            ensureCreateKvDatabase();
        }
    }

    /**
     * Callers must already hold the PhotoKitHelper.class monitor. It recreates the database with
     * this instance's context after closeAllKvConnections has cleared it, and it returns false
     * only when the path is empty.
     */
    private boolean ensureCreateKvDatabase() {
        if (kvDatabase == null) {
            String path = LOCAL_THUMB_DB;
            if (path.isEmpty()) {
                RSLog.e(TAG, "DDMP_DB_PATH is empty");
                return false;
            }
            RSLog.i(TAG, "Create DB");
            kvDatabase = new KVDatabase(context, path);
        }
        return true;
    }

    /**
     * Forwards connection state to thumbChangeCallback. On disconnect it also empties listeners,
     * so the next get registers a fresh listener once the proxy is connected again.
     */
    private ServiceConnectCallback sccallback = new ServiceConnectCallback() {
        @Override
        public void onConnect() {
            RSLog.w(TAG, "PhotoKitHelper onConnect.");
            if (Objects.isNull(thumbChangeCallback)) {
                RSLog.w(TAG, "PhotoKitHelper callback is null.");
                return;
            }
            thumbChangeCallback.onServiceAvailable(true);
        }

        @Override
        public void onDisconnect() {
            RSLog.w(TAG, "PhotoKitHelper onDisconnect.");
            listeners.clear();
            if (Objects.isNull(thumbChangeCallback)) {
                RSLog.w(TAG, "PhotoKitHelper onDisconnect callback is null.");
                return;
            }
            thumbChangeCallback.onServiceAvailable(false);
        }
    };

    /**
     * Callers implement this to learn when the proxy connects or disconnects, and when a requested
     * thumbnail has arrived for a device and uri.
     */
    public static interface ThumbChangeCallback {
        public void onServiceAvailable(boolean isEnable);

        public void onComplete(String deviceId, String uri, int changeId);
    }

    /**
     * Enhance version of thumbCache get
     *
     * @param listenKey unique id for each registered listener.
     * @param deviceId  deviceId.
     * @param fileUri   fileUri.
     * @param localBit  is local thumb.
     * @param flag      flag.
     * @return the value to found or null if isn't found.
     */
    public byte[] get(String listenKey, String deviceId, String fileUri, int localBit, int flag) {
        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(fileUri)) {
            return null;
        }
        // Tries the local cache first, using the same key scheme as get(deviceId, fileUri,
        // isLocal).
        byte[] data = get(deviceId, fileUri, localBit);
        if (data != null) {
            return data;
        }
        if (distributedDataProxy == null) {
            RSLog.w(TAG, "distributedDataProxy is null");
            return null;
        }
        // Registration happens only if the proxy is already connected. When it is not, the connect
        // attempt below lets a later call register.
        checkAndRegDataListener(listenKey);

        SharedData sData = new SharedData();
        sData.put("device_id", deviceId);
        sData.put("path", fileUri);
        sData.put("key", "default");
        // The pull request carries a single item. Its device_id and path come back in the
        // listener's changed data and are passed to onComplete.
        sData.put("media_type", flag);

        List<SharedData> list = new ArrayList<SharedData>();
        list.add(sData);
        if (!distributedDataProxy.hasConnected()) {
            RSLog.w(TAG, "distributedDataProxy is not connected, ret:" + distributedDataProxy.connect(sccallback));
            return null;
        }
        // The pull is asynchronous. On a miss this method returns null whether or not the request
        // succeeded, and the thumbnail is reported later through thumbChangeCallback.onComplete.
        DistributedDataStatus ret =
                distributedDataProxy.pullFiles(listenKey, "", localBit, list, DistributedDataProxy.TransPriority.HIGH);
        if (ret != DistributedDataStatus.SUCCESS) {
            RSLog.w(TAG, "pull failed");
        }
        return null;
    }

    /**
     * Enhance version of thumbCache get
     *
     * @param deviceId deviceId.
     * @param fileUri  fileUri.
     * @param isLocal  is local thumb.
     * @return the value to found or null if isn't found.
     */
    public byte[] get(String deviceId, String fileUri, int isLocal) {
        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(fileUri)) {
            return null;
        }
        String key;
        synchronized (PhotoKitHelper.class) {
            if (!ensureCreateKvDatabase()) {
                return null;
            }
            // The key is the decimal string of crc64Long over the concatenation. For example,
            // deviceId "d1", fileUri "/a.jpg" and isLocal 1 hash "d1/a.jpg1". generateKey produces
            // the same key when storeTypeInt equals isLocal.
            key = deviceId + fileUri + isLocal;
            key = String.valueOf(crc64Long(getBytes(key)));
            return kvDatabase.get(key);
        }
    }

    /**
     * disconnect photokit proxy.
     *
     * @return true if disconnect OK, otherwise false.
     */
    public boolean disconnect() {
        RSLog.w(TAG, "photokit disconnect " + this + ", callback:" + thumbChangeCallback);
        // Unregisters every listener key added by checkAndRegDataListener before clearing the map.
        // Clearing thumbChangeCallback then silences any events still in flight.
        for (String key : listeners.keySet()) {
            if (key == null) {
                continue;
            }
            distributedDataProxy.unRegisterDataChangeListener(key);
        }
        listeners.clear();
        thumbChangeCallback = null;
        // Returns false when the helper was built without a callback, because such an instance has
        // no proxy.
        return distributedDataProxy != null && distributedDataProxy.disconnect();
    }

    /**
     * Registers at most one listener per appKey, guarded by LOCK. The map entry is added only when
     * the proxy reports SUCCESS, so a failed registration is retried on the next get.
     */
    private void checkAndRegDataListener(String appKey) {
        synchronized (LOCK) {
            IDataChangeListener listener = listeners.get(appKey);
            if (Objects.isNull(listener)) {
                if (distributedDataProxy.hasConnected()) {
                    RSLog.i(TAG, "registerDataChangeListener start");
                    listener = (changeId, changedData, changeType, result) -> {
                        if (changedData == null) {
                            RSLog.w(TAG, "changedData pull");
                            return;
                        }
                        List<SharedData> dataList = changedData.getInsertedItems();
                        // Inserted items take priority. Updated items are used only when nothing
                        // was inserted. If both are empty, dataList stays the empty inserted list
                        // and nothing is reported.
                        if ((dataList == null) || dataList.size() <= 0) {
                            List<SharedData> updatedItems = changedData.getUpdatedItems();
                            if ((updatedItems != null) && updatedItems.size() > 0) {
                                dataList = updatedItems;
                            } else {
                                RSLog.w(TAG, "updatedItems null");
                            }
                        }
                        if (dataList == null) {
                            RSLog.w(TAG, "dataList null");
                            return;
                        }
                        dataList.forEach(datum -> {
                            // Checked per item, because disconnect may clear the callback while a
                            // list is still being delivered.
                            if (Objects.isNull(thumbChangeCallback) || Objects.isNull(datum)) {
                                RSLog.w(TAG, "thumbChangeCallback has been closed.");
                                return;
                            }
                            String deviceId = datum.getAsString("device_id");
                            String fileId = datum.getAsString("path");
                            thumbChangeCallback.onComplete(deviceId, fileId, changeId);
                        });
                    };
                    DistributedDataStatus ret =
                            distributedDataProxy.registerDataChangeListener(appKey, SubscribeMode.OBSERVER_CHANGES_ALL,
                                    listener);
                    if (ret != DistributedDataStatus.SUCCESS) {
                        RSLog.w(TAG, "registerDataChangeListener fail, status:" + ret);
                    } else {
                        listeners.putIfAbsent(appKey, listener);
                    }
                }
            }
        }
    }

    /**
     * get thumbnails from KVdb.
     *
     * @param key Designated the key of thumbnails that want to get.
     * @return the value to found or null if isn't found.
     */
    public byte[] get(String key) {
        // The key is used as given, so it must already be in the hashed form that generateKey
        // produces.
        synchronized (PhotoKitHelper.class) {
            if (!ensureCreateKvDatabase()) {
                return null;
            }
            return kvDatabase.get(key);
        }
    }

    /**
     * has key in kvStore.
     *
     * @param key Designated the key of thumbnails that want to check.
     * @return true if key exist, otherwise false.
     */
    public boolean hasKey(String key) {
        synchronized (PhotoKitHelper.class) {
            if (!ensureCreateKvDatabase()) {
                return false;
            }
            return kvDatabase.hasKey(key);
        }
    }

    /**
     * remove thumbnails from KVDatabase.
     *
     * @param key Designated the key of  thumbnails that want to remove.
     * @return operate result. If thumbnail found and remove success, return true, otherwise return false.
     */
    public boolean remove(String key) {
        synchronized (PhotoKitHelper.class) {
            if (!ensureCreateKvDatabase()) {
                return false;
            }
            try {
                // A KVFullException is reported as false rather than propagated. put and putBatch
                // below do the same.
                return kvDatabase.remove(key);
            } catch (KVFullException e) {
                RSLog.e(TAG, "removeThumbnails failed " + e.getMessage());
                return false;
            }
        }
    }

    /**
     * put thumbnails to kvdb.
     *
     * @param key       Thumbnail key.
     * @param value     Thumbnail value.
     * @param policy    put policy.
     * @return operate status. If put success, return true; otherwise return false.
     */
    public boolean put(String key, byte[] value, int policy) {
        synchronized (PhotoKitHelper.class) {
            if (!ensureCreateKvDatabase()) {
                return false;
            }
            try {
                return kvDatabase.put(key, value, policy);
            } catch (KVFullException e) {
                RSLog.e(TAG, "put failed " + e.getMessage());
                return false;
            }
        }
    }

    /**
     * put thumbnail into kvdb in batch.
     *
     * @param batches thumbnail info batches.
     * @return operate result. If put thumbnails success, return true; otherwise return false.
     */
    public boolean putBatch(Map<String, byte[]> batches) {
        synchronized (PhotoKitHelper.class) {
            if (!ensureCreateKvDatabase()) {
                return false;
            }
            try {
                return kvDatabase.putBatch(batches);
            } catch (KVFullException e) {
                RSLog.e(TAG, "put batch failed " + e.getMessage());
                return false;
            }
        }
    }

    /**
     * Returns null when the data has no device_id or path. Otherwise it returns the same CRC key
     * that get(deviceId, fileUri, isLocal) looks up.
     */
    public static String generateKey(SharedData sharedData, int storeTypeInt) {
        String deviceId = sharedData.getAsString("device_id");
        String fileId = sharedData.getAsString("path");
        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(fileId)) {
            return null;
        }
        String key = String.valueOf(crc64Long(getBytes(deviceId + fileId + storeTypeInt)));
        return key;
    }

    /**
     * Table-driven hash over the buffer. It starts from all ones, and for each byte it indexes the
     * table with the low eight bits of crc XOR byte, then XORs that entry with crc shifted right
     * by eight. No final XOR is applied.
     */
    private static long crc64Long(byte[] buffer) {
        long crc = INIT_IAL_CRC;
        for (int k = 0, n = buffer.length; k < n; ++k) {
            crc = sCrcTable[(((int) crc) ^ buffer[k]) & 0xff] ^ (crc >> 8);
        }
        return crc;
    }

    /**
     * Encodes each char as two bytes, low byte first. For example, "A" (0x41) becomes 0x41, 0x00,
     * so the output is always twice the string length.
     */
    private static byte[] getBytes(String key) {
        char[] chars = key.toCharArray();
        // char default is 2 bytes
        byte[] bytes = new byte[chars.length * BYTE_PER_CHAR];
        int j = 0;
        for (char c : chars) {
            bytes[j++] = (byte) (c & 0xFF);
            bytes[j++] = (byte) (c >> 8);
        }
        return bytes;
    }

    /**
     * Only checks that the mount point is an existing directory and logs if it is not. Callers
     * continue either way.
     */
    private static void wakeupDistributedFileService() {
        File file = new File(DISTRIBUTED_MOUNT_POINT);
        if (!file.exists() || !file.isDirectory()) {
            RSLog.i(TAG, "Failed to get distributed file service, it is not running");
        }
    }

    /**
     * Returns at once if the file already exists. Otherwise it rechecks after each 50 ms sleep, up
     * to WAIT_SYNC_LIMIT times. An interrupt ends the wait with false.
     */
    private static boolean waitFileSyncComplete(String path) {
        File file = new File(path);
        if (file.exists()) {
            return true;
        }
        int cnt = 0;
        while (cnt < WAIT_SYNC_LIMIT) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
            if (file.exists()) {
                return true;
            }
            cnt++;
        }
        RSLog.i(TAG, "Distributed file sync failed");
        return false;
    }

    /**
     * create media distributed path.
     *
     * @param userIdStr       userId
     * @param localMediaPath  localMediaPath
     * @param deviceId        deviceId
     * @return distributed path
     */
    public String createMediaDistributedPath(String userIdStr, String localMediaPath, String deviceId) {
        wakeupDistributedFileService();
        Optional<String> mediaPath =
                PhotoFileHandler.getMediaDistributedFullPath(userIdStr, deviceId, localMediaPath);
        // A path that already exists locally is returned without any remote call.
        if (mediaPath.isPresent() && (new File(mediaPath.get())).exists()) {
            RSLog.i(TAG, "createMediaDistributedPath  " + localMediaPath + " exists");
            return mediaPath.get();
        }
        mediaPath.ifPresent(path -> RSLog.i(TAG, "createMediaDistributedPath fail to find " + path));
        IPhotoControlProxy photoControlProxy =
                new IPhotoControlProxyImpl(context, deviceId, userIdStr);
        // The proxy is released right after this single call. An empty result means the remote
        // side did not create a path, and it is returned unchanged.
        String ret = photoControlProxy.createMediaDistributedPath(userIdStr, localMediaPath, deviceId);
        RSLog.i(TAG, "createMediaDistributedPath result: " + ret);
        RObject.release(photoControlProxy);
        if (ret.isEmpty()) {
            return ret;
        }

        if (!LEGACY_MODE) {
            // Rewrites only the first occurrence of "system". For example, "/x/system/y" becomes
            // "/x/merge_view/system/y".
            ret = ret.replaceFirst("system", "merge_view/system");
        }

        // Returns an empty string if the file has not appeared within the polling window, even
        // though the remote call succeeded.
        if (!waitFileSyncComplete(ret)) {
            return "";
        }
        return ret;
    }

    private int getTotalMediaDistributedPathLen(List<String> localMediaPathList) {
        int ret = 0;
        for (String localMediaPath : localMediaPathList) {
            ret += (localMediaPath.length() + MEDIA_DISTRIBUTED_PATH_PREFIX_LEN);
        }
        return ret;
    }

    /**
     * create media distributed path in batch mode.
     *
     * @param userId      userId
     * @param localPaths  localMediaPaths
     * @param deviceId    deviceId
     * @return distributedPaths
     */
    public List<String> createMediaDistributedPath(String userId, List<String> localPaths, String deviceId) {
        // An empty list returns an empty result with no remote call. Otherwise the result has one
        // entry per input path, in input order, with "" where no path was found.
        List<String> ret = new ArrayList<>();
        if (localPaths.isEmpty()) {
            return ret;
        }
        wakeupDistributedFileService();
        List<String> pathNeedCreate = new ArrayList<>();
        // find exist path
        ret = localPaths.stream().map(localMediaPath -> {
            Optional<String> mediaPath = PhotoFileHandler.getMediaDistributedFullPath(userId,
                    deviceId, localMediaPath);
            if (mediaPath.isPresent() && (new File(mediaPath.get())).exists()) {
                return mediaPath.get();
            }
            mediaPath.ifPresent(path -> RSLog.i(TAG, "createMediaDistributedPath fail to find " + path));
            pathNeedCreate.add(localMediaPath);
            return "";
        }).collect(Collectors.toList());


        if (pathNeedCreate.isEmpty()) {
            RSLog.d(TAG, "createMediaDistributedPath find all paths");
            return ret;
        }

        int pathLen = getTotalMediaDistributedPathLen(pathNeedCreate);
        // When the estimate exceeds the limit, no remote call is made and only the paths that
        // already existed are returned.
        if (pathLen > BATCH_STRING_LIMIT) {
            RSLog.e(TAG, "createMediaDistributedPath fail, invalid paths total size is "
                            + pathLen + " limit is " + BATCH_STRING_LIMIT);
            return ret;
        }
        RSLog.d(TAG, "createMediaDistributedPath total path size is "
                + localPaths.size() + " need create " + pathNeedCreate.size());


        IPhotoControlProxy photoControlProxy =
                new IPhotoControlProxyImpl(context, deviceId, userId);
        RPhotoPathList list = photoControlProxy.createMediaDistributedPath(userId,
                new RPhotoPathList(pathNeedCreate), deviceId);
        RObject.release(photoControlProxy);
        if (list == null) {
            RSLog.e(TAG, "createMediaDistributedPath get null result");
            return ret;
        }
        List<String> afterCreateRet = list.getPathList();
        RSLog.i(TAG, "createMediaDistributedPath result size: " + afterCreateRet.size());
        // Fills the "" slots in ret in place, using the remote results in order.
        parseResultLinks(ret, afterCreateRet);
        return ret;
    }

    /**
     * Walks both lists together. li advances over every slot, but ri advances only for empty
     * slots, so the nth empty slot receives the nth returned path. For example, ["/a", "", ""]
     * with results [x, y] fills slot 1 with x and slot 2 with y.
     */
    private void parseResultLinks(List<String> localPaths, List<String> distributedPath) {
        int cnt = 0;
        int ri = 0;
        for (int li = 0; li < localPaths.size() && ri < distributedPath.size(); ++li) {
            // Once WAIT_SYNC_LIMIT returned paths have failed to sync, the remaining slots are
            // left as "". Each failure can take about 500 ms.
            if (cnt >= WAIT_SYNC_LIMIT) {
                RSLog.i(TAG, "parseResultLinks timeout");
                return;
            }
            // already has result
            if (!localPaths.get(li).isEmpty()) {
                continue;
            }
            // find result for files need create
            String path = distributedPath.get(ri++);
            if (!LEGACY_MODE) {
                path = path.replaceFirst("system", "merge_view/system");
                // Stores the rewritten path back into the result list at the position just
                // consumed.
                distributedPath.set(ri - 1, path);
            }

            // An empty returned path means the remote side made no link for this input, so its
            // slot stays "".
            if (path.isEmpty()) {
                continue;
            }
            if (!waitFileSyncComplete(path)) {
                RSLog.w(TAG, "parseResultLinks " + path + " sync fail");
                cnt += 1;
            } else {
                RSLog.i(TAG, "parseResultLinks " + path + " sync success");
                localPaths.set(li, path);
            }
        }
    }

    /**
     * create local media distributed path.
     *
     * @param userIdStr       userId
     * @param distributedPathList distributedPathList
     * @param deviceId        deviceId
     */
    public void createLocalMediaDistributedPath(String userIdStr, List<String> distributedPathList, String deviceId) {
        if (distributedPathList.size() > PHOTO_FILE_HANDLE_QUEUE_LIMIT) {
            RSLog.e(TAG, "createLocalMediaDistributedPath fail, target path exceed "
                    + distributedPathList.size());
            return;
        }
        distributedPathList.forEach(distributedPath -> {
            PhotoFileHandler handler = PhotoFileHandler.generateCreateLocalLinkHandler(userIdStr,
                    distributedPath, deviceId);
            // offer does not block. When the queue is full it returns false, and that handler is
            // not queued.
            fileHandleQueue.offer(handler);
        });
    }

    /**
     * delete local media distributed path.
     *
     * @param userIdStr       userId
     * @param distributedPathList distributedPathList
     * @param deviceId        deviceId
     */
    public void deleteLocalMediaDistributedPath(String userIdStr, List<String> distributedPathList, String deviceId) {
        if (distributedPathList.size() > PHOTO_FILE_HANDLE_QUEUE_LIMIT) {
            RSLog.e(TAG, "createLocalMediaDistributedPath fail, target path exceed "
                    + distributedPathList.size());
            return;
        }
        wakeupDistributedFileService();
        distributedPathList.forEach(distributedPath -> {
            PhotoFileHandler handler = PhotoFileHandler.generateDeleteLinkHandler(userIdStr,
                    distributedPath, deviceId);
            fileHandleQueue.offer(handler);
        });
    }

    /**
     * delete local media distributed path.
     *
     * @param userIdStr       userId
     * @param deviceId        deviceId
     */
    public void deleteLocalMediaDistributedPath(String userIdStr, String deviceId) {
        wakeupDistributedFileService();
        RSLog.i(TAG, "deleteLocalMediaDistributedPath delete local device all links");
        // Passes "all" in place of a single distributed path, for one handler that covers every
        // link of the device.
        PhotoFileHandler handler = PhotoFileHandler.generateDeleteLinkHandler(userIdStr,
                "all", deviceId);
        fileHandleQueue.offer(handler);
    }

    /**
     * close kv connection.
     */
    public static void closeAllKvConnections() {
        synchronized (PhotoKitHelper.class) {
            if (kvDatabase != null) {
                kvDatabase.closeAllConnections();
                // Setting the field to null lets any later access recreate the database through
                // ensureCreateKvDatabase.
                kvDatabase = null;
            }
        }
    }

    /**
     * True only on a tv device whose version property has the expected ten-character prefix
     * followed by a two-digit number of at least 11. For example, a suffix of 11.0.0 parses to 11
     * and passes, while 10.1.0 parses to 10 and falls back.
     */
    private static boolean isUseHosDbPath() {
        if (!IS_TV_RPODUCT) {
            RSLog.i(TAG, "Not TV product, use default DB path.");
            return false;
        }

        if ((EMUI_VERSION == null) || EMUI_VERSION.isEmpty() || !EMUI_VERSION.startsWith("EmotionUI_")
                || EMUI_VERSION.length() < 12) {
            RSLog.e(TAG, "No valid EMUI version found, use default DB path.");
            return false;
        }

        int emuiVersion;
        try {
            // Characters 10 and 11 are the two digits right after the prefix checked above. The
            // length check of at least 12 keeps substring in range.
            emuiVersion = Integer.parseInt(EMUI_VERSION.substring(10, 12));
        } catch (NumberFormatException e) {
            RSLog.e(TAG, "NumberFormatException when parse emuiVersion, use default DB path.");
            return false;
        }
        if (emuiVersion < 11) {
            RSLog.i(TAG, "emuiVersion < 11, use default DB path. " + emuiVersion);
            return false;
        }

        RSLog.i(TAG, "Use HOS DB path. " + emuiVersion);
        return true;
    }
}
