/*
 * Acts as the peer-to-peer data layer of distributed gallery sharing, both as a client that pulls
 * data from other devices and as a server that answers their pull requests. On the client side,
 * pullData picks target devices that are both hm2.0 devices and listed as AP accelerated. It sends
 * each a PhotoDataInfo carrying the package as JSON, choosing pullData or pullMetaData per device.
 * On the server side, handlePullDataCommand parses that JSON and calls pushDataAndFiles. That
 * method pushes the KV entries and cover or first-screen files, or queues a cut-in sync task whose
 * done listener pushes the files later. Update notices go through handleUpdatedInfo, which
 * re-pulls only the slide being watched.
 */
package com.huawei.gallery.distributeshare;

import android.content.Context;
import android.text.TextUtils;

import com.android.gallery3d.data.DistributeAlbumWindow;
import com.android.gallery3d.data.DistributeFileWindow;
import com.android.gallery3d.data.DistributeShareAlbum;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.LogTags;
import com.huawei.distributed.data.client.DistributedDataProxy;
import com.huawei.distributed.data.client.DistributedDataStatus;
import com.huawei.distributed.data.client.OperationType;
import com.huawei.distributed.data.client.PhotoDataInfo;
import com.huawei.distributed.data.client.QueryParameters;
import com.huawei.distributed.data.client.SharedData;
import com.huawei.gallery.distributeshare.device.DistributedDeviceFactory;
import com.huawei.gallery.distributeshare.device.DistributedDeviceInfo;
import com.huawei.gallery.distributeshare.devicealbum.DeviceAlbumDataAdapter;
import com.huawei.gallery.distributeshare.dft.HiTraceWrapper;
import com.huawei.gallery.distributeshare.utils.AppVisibleStateUtils;
import com.huawei.gallery.distributeshare.utils.DistributedGalleryWatchingUtils;
import com.huawei.gallery.distributeshare.utils.SharedDataUtils;
import com.huawei.gallery.feature.distributeshare.DistributeSharePolicy;
import com.huawei.gallery.media.DistributedDevice;
import com.huawei.gallery.media.DistributedMedia;
import com.huawei.gallery.media.GalleryAlbum;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.util.commonutils.ListUtil;
import com.huawei.gallery.util.logutils.MyPrinter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * Process-wide singleton subclass of DistributedDataSdkHelper; it shares its proxy with the base
 * helper and keeps its own per-device state for choosing pull methods.
 */
public class DistributedDataApAccelerateHelper extends DistributedDataSdkHelper {
    private static final MyPrinter LOG =
            new MyPrinter(LogTags.getDistributeSharedTag("Data_ApAccelerateHelper"));

    /**
     * Selector values that pullDataByMethodName compares against to choose the proxy call; they
     * are also printed in its log line.
     */
    private static final String PULL_DATA = "pullData";
    private static final String PULL_METADATA = "pullMetadata";

    /**
     * Created lazily by getsInstance and never replaced, so the context passed on the first call
     * is the one the instance keeps.
     */
    private static DistributedDataApAccelerateHelper sInstance = null;

    /**
     * Caps mPullDataQuestList; once it holds this many keys, the oldest one is dropped before each
     * new check.
     */
    private static final int MAX_CACHE_SIZE = 100;
    /**
     * Guards every read and write of mPullDataQuestList inside isCheckPullData.
     */
    private static final Object IS_PULL_DATA_LIST_LOCK = new Object();

    /**
     * Device ids that answered NOT_SUPPORT to pullMetaData; in this class entries are only added,
     * so such a device gets plain pullData for the rest of the instance's life.
     */
    private Set<String> mDeviceIdset = new HashSet<>();

    /**
     * FIFO of keys built as target device id followed by assembled prefix, used by isCheckPullData
     * to spot a request that was already sent.
     */
    private LinkedList<String> mPullDataQuestList = new LinkedList<>();

    protected DistributedDataApAccelerateHelper(Context context) {
        super(context);
    }

    /**
     * Synchronized on the class, so concurrent first calls still build one instance; later calls
     * ignore the context argument.
     */
    public static synchronized DistributedDataApAccelerateHelper getsInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DistributedDataApAccelerateHelper(context);
        }
        return sInstance;
    }

    /**
     * If this is the first call, the singleton is built with a null context and keeps it.
     */
    public static synchronized DistributedDataApAccelerateHelper getsInstance() {
        return getsInstance(null);
    }

    /**
     * Delegates to the base helper singleton, so every proxy call in this class goes through the
     * same proxy instance as the rest of the shared-data code.
     */
    @Override
    public synchronized DistributedDataProxy getDistributedDataProxy() {
        // share the proxy held by the common DistributedDataSdkHelper
        return DistributedDataSdkHelper.getsInstance().getDistributedDataProxy();
    }

    /**
     * get hm2.0 and online device.
     */
    public List<String> getApAcceleratedDeviceIds() {
        // first filter to get all hm2.0 device
        List<DistributedDeviceInfo> hm2List = DistributedDeviceFactory
                .getInstance().getHM20DeviceList();
        // Result is the intersection of the two lists, kept in the order of the AP accelerated
        // list; for example, hm2.0 ids [A, B] and AP ids [C, B] give [B]. A duplicate in the AP
        // list would appear twice.
        List<String> globalList = new ArrayList<>();
        // transfer DistributedDeviceInfo to string type
        for (DistributedDeviceInfo item : hm2List) {
            globalList.add(item.getDeviceId());
        }

        List<String> accelerateList = new ArrayList<>();
        // make sure those ap and binder double connected device can be add to accelerateList
        for (String deviceId : AppVisibleStateUtils.getInstance().getApAcceleratedDeviceList()) {
            if (globalList.contains(deviceId)) {
                accelerateList.add(deviceId);
            }
        }

        return accelerateList;
    }

    /**
     * get mediaCount of a device.
     */
    public int getMediaCount(String deviceId, String albumId) {
        // Stays -1 when no album entry is found or the entry lacks the hm2.0 cover fields;
        // otherwise it is whatever safeGetAsInteger reads from PhotoNum.
        int mediaCount = -1;

        Optional<SharedData> tempAlbumSharedData = getAlbumSharedData(deviceId, albumId);
        if (tempAlbumSharedData.isPresent()) {
            SharedData albumSharedData = tempAlbumSharedData.get();
            // prevent to use in hm1 device
            if (isHm20AlbumSharedData(albumSharedData)) {
                mediaCount = SharedDataUtils.safeGetAsInteger
                        (albumSharedData, "PhotoNum");
            }
        } else {
            LOG.e("getMediaCount() fail, got no album sharedData");
        }
        return mediaCount;
    }

    /**
     * Builds the KV key "album_" + albumId and asks the base helper for matching entries on the
     * given device; only the first returned entry is used, and a null or empty result becomes
     * Optional.empty().
     */
    public Optional<SharedData> getAlbumSharedData(String deviceId, String albumId) {
        String dataPrefixKey = "album_" + albumId;

        List<SharedData> albumSharedDataList = DistributedDataSdkHelper
                .getsInstance().querySharedData(deviceId, dataPrefixKey);
        if (ListUtil.isEmpty(albumSharedDataList)) {
            return Optional.empty();
        } else {
            return Optional.of(albumSharedDataList.get(0));
        }
    }

    /**
     * Push shared data to specified target device.
     */
    public void pushSpecifiedSharedData(String targetId, boolean isCriticalJob,
            DistributedDataPackage distributedDataPackage) {
        // Returns silently when there is no group id, no target or the SDK is not initialised;
        // nothing is logged in these cases.
        if (TextUtils.isEmpty(getGroupId())
                || TextUtils.isEmpty(targetId) || !isInited()) {
            return;
        }
        // Critical jobs skip the network-ready check and are pushed even when the distributed
        // network is not reported ready.
        if (!isCriticalJob && !isDistributedNetworkReady()) {
            return;
        }
        if (distributedDataPackage == null) {
            return;
        }
        // Starts at -1 so that, if the proxy returns null, the finally block still sees a
        // non-success code and logs it.
        int result = -1;
        DistributedDataStatus status = null;
        try {
            // Paired with traceEnd in the finally block, so the trace span is closed even when the
            // push throws.
            HiTraceWrapper.getInstance().traceBegin("pushSpecifiedSharedData");
            long beforeTime = System.currentTimeMillis();
            List<String> destDeviceList = new ArrayList<>();
            destDeviceList.add(targetId);
            // The package's assembled prefix and query count decide which KV entries the proxy
            // pushes to the single target.
            QueryParameters queryParameters = new QueryParameters(distributedDataPackage
                    .getAssembledPrefix(), distributedDataPackage.getQueryCount());
            status = getDistributedDataProxy().pushSpecifiedSharedData
                    (getGroupId(), destDeviceList, queryParameters);
            if (status != null) {
                result = status.getErrorCode();
            }
            LOG.i("pushSpecifiedSharedData groupId:" + getGroupId() + ", cost "
                    + (System.currentTimeMillis() - beforeTime) + " status: " + status);
        } catch (SecurityException e) {
            // Local error codes chosen for the two exception paths; they are only logged in the
            // finally block.
            result = 1000;
            LOG.e("pushSpecifiedSharedData SecurityException");
        } catch (Exception e) {
            result = 1002;
            LOG.e("pushSpecifiedSharedData exception");
        } finally {
            // Failures are logged for every code except success and SERVICE_NOT_CONNECT, so a
            // missing service connection passes without an error line.
            if (result != DistributedDataStatus.SUCCESS.getErrorCode()
                    && result != DistributedDataStatus.SERVICE_NOT_CONNECT.getErrorCode()) {
                LOG.e("pushSpecifiedSharedData() fail errorCode: " + result);
            }
            HiTraceWrapper.getInstance().traceEnd("pushSpecifiedSharedData");
        }
    }

    /**
     * Push data and files to specified target device.
     */
    public void pushDataAndFiles(final DistributedDataPackage distributedDataPackage) {
        if (distributedDataPackage == null) {
            LOG.e("pushDataAndFiles() distributedDataPackage is null");
            return;
        }
        // Also keeps a null prefix out of the string switch below, where it would throw.
        if (TextUtils.isEmpty(distributedDataPackage.getPrefix())) {
            LOG.e("pushDataAndFiles() distributedDataPackage is invalid");
            return;
        }

        List<SharedData> fileSharedDataList = null;
        // a place to make sure the data produce and push.
        // if the data are all get, no action will create
        // if miss data, data producing action will create
        String prefix = distributedDataPackage.getPrefix();
        // Each branch first gathers local files for the prefix; if none are found, the matching
        // insurance method queues a cut-in sync task to produce the data, and this call then stops
        // at the empty-list check.
        switch (prefix) {
            case "device_":
                LOG.i("doingSyncJob get local device cover sharedData");
                fileSharedDataList = getDeviceCoverFile();
                deviceDataInsurance(fileSharedDataList, distributedDataPackage);
                break;
            case "album_":
                LOG.i("doingSyncJob get local album cover sharedData");
                fileSharedDataList = getAlbumCoverFile();
                albumDataInsurance(fileSharedDataList, distributedDataPackage);
                break;
            case "file_":
                LOG.i("doingSyncJob get local first slide sharedData "
                        + distributedDataPackage.getAlbumId());
                fileSharedDataList = getFileFirstScreenFile(distributedDataPackage.getAlbumId());
                mediaDataInsurance(fileSharedDataList, distributedDataPackage);
                break;
            // An unknown prefix leaves the list null, so the empty check below ends the call
            // without pushing anything.
            default:
                break;
        }

        if (ListUtil.isEmpty(fileSharedDataList)) {
            LOG.i("doingSyncJob fileSharedDataList empty");
            return;
        }

        LOG.i("doingSyncJob start push count: " + fileSharedDataList.size());
        // here common task
        String tempTargetId = distributedDataPackage.getTargetId();
        // File category 1 is the value passed to pushFiles by every push in this class.
        int fileCategory = 1;
        // The KV entries are pushed before the files, and the files are pushed even if that KV
        // push failed, since pushSpecifiedSharedData only logs errors.
        pushSpecifiedSharedData(tempTargetId, false, distributedDataPackage);
        DistributedDataStatus dataStatus = getDistributedDataProxy().pushFiles
                (getGroupId(), tempTargetId, fileCategory, fileSharedDataList);
        LOG.i("push files to target: "
                + tempTargetId + " "
                + dataStatus.getErrorMsg());
    }

    // here cut in task
    private void mediaDataInsurance(List<SharedData> fileSharedDataList,
            DistributedDataPackage distributedDataPackage) {
        // Does nothing when files were found; otherwise builds a file sync task stamped with the
        // current time and carrying the package, so the done listener knows the album and target.
        if (ListUtil.isEmpty(fileSharedDataList)) {
            // lose fileSharedDataList, need kv package first
            LOG.i("doingSyncJob mediaDataInsurance start");
            DistributedDBSyncTask syncTask = DistributedDBSyncTask
                    .fileSyncTask(System.currentTimeMillis(), OperationType.INSERT);
            syncTask.setDistributedDataPackage(distributedDataPackage);
            syncTask.setCutIn(true);

            // The job writes the first-screen media entries of the package's album; once it
            // finishes, mediaCutInTaskDoneListener reads the files again and pushes them.
            syncTask.getJob((t, s) -> {
                insertFirstScreenMedia(t, s);
            });
            syncTask.registerJobDoneListener(a -> {
                mediaCutInTaskDoneListener(a);
            });
            // The task is flagged as cut-in and handed to the pool through cutIn rather than
            // queued by any other route in this class.
            DistributedDBSyncTaskPool.cutIn(syncTask);
        }
    }

    // here cut in task
    private void albumDataInsurance(List<SharedData> fileSharedDataList,
            DistributedDataPackage distributedDataPackage) {
        // Same pattern as mediaDataInsurance, but the job re-syncs the album KV entries through
        // DistributedDataSyncService with a null second argument.
        if (ListUtil.isEmpty(fileSharedDataList)) {
            // lose fileSharedDataList, need kv package first
            LOG.i("doingSyncJob albumDataInsurance start");
            DistributedDBSyncTask syncTask = DistributedDBSyncTask
                    .albumSyncTask(System.currentTimeMillis(), OperationType.INSERT);
            syncTask.setDistributedDataPackage(distributedDataPackage);
            syncTask.setCutIn(true);

            syncTask.getJob((t, s) -> {
                DistributedDataSyncService.getInstance().syncKvAlbum(OperationType.INSERT, null);
            });
            syncTask.registerJobDoneListener(a -> {
                // After the album sync, albumCutInTaskDoneListener rebuilds the cover list and
                // pushes it to the package's target.
                albumCutInTaskDoneListener(a);
            });
            DistributedDBSyncTaskPool.cutIn(syncTask);
        }
    }

    // here cut in task
    private void deviceDataInsurance(List<SharedData> fileSharedDataList,
            DistributedDataPackage distributedDataPackage) {
        // Same pattern for the device slide; the sync service is started both now and again when
        // the job runs.
        if (ListUtil.isEmpty(fileSharedDataList)) {
            // lose fileSharedDataList, need kv package first
            LOG.i("doingSyncJob deviceDataInsurance start");
            DistributedDataSyncService.startDistributedSyncService(getContext());
            DistributedDBSyncTask syncTask = DistributedDBSyncTask
                    .deviceSyncTask(System.currentTimeMillis());
            syncTask.setDistributedDataPackage(distributedDataPackage);
            syncTask.setCutIn(true);

            syncTask.getJob((t, s) -> {
                DistributedDataSyncService.startDistributedSyncService(getContext());
            });
            syncTask.registerJobDoneListener(a -> {
                deviceCutInTaskDoneListener(a);
            });
            DistributedDBSyncTaskPool.cutIn(syncTask);
        }
    }

    /**
     * Finds the local device record, reads its relativeBucketId and takes at most one media item
     * from that bucket as the device cover. The list is empty when the record is missing or the
     * bucket has no media.
     */
    private List<SharedData> getDeviceCoverFile() {
        List<SharedData> fileSharedDataList = new ArrayList<>();
        Optional<DistributedDevice> distributedDevice =
                DistributedDevice.queryDistributedDevice
                        (DistributedDeviceFactory.getInstance().getLocalDeviceId());
        if (distributedDevice.isPresent()) {
            String localBucketId = distributedDevice.get().getValues().getAsString
                    ("relativeBucketId");
            int fileCount = 1;
            List<GalleryMedia> mediaList = getGalleryMedia(localBucketId, fileCount);
            if (!ListUtil.isEmpty(mediaList)) {
                GalleryMedia media = mediaList.get(0);
                if (media != null) {
                    SharedData fileSharedData = DistributedDataSyncHelper
                            .getSharedData(media.getDistributedValues());
                    fileSharedDataList.add(fileSharedData);
                }
            }
        }

        return fileSharedDataList;
    }

    /**
     * Called when the device cut-in task is done; pushes whatever cover files exist by then, which
     * may be an empty list.
     */
    private void deviceCutInTaskDoneListener(DistributedDBSyncTask syncTask) {
        List<SharedData> fileSharedDataList = getDeviceCoverFile();

        String tempTargetId = syncTask.getDistributedDataPackage().getTargetId();
        LOG.i("doingSyncJob device push count: " + fileSharedDataList.size());
        int fileCategory = 1;
        DistributedDataStatus dataStatus = getDistributedDataProxy().pushFiles
                (getGroupId(), tempTargetId, fileCategory, fileSharedDataList);
        LOG.i("deviceCutInTaskDoneListener() device push status: "
                + dataStatus.getErrorMsg());
    }

    /**
     * Opens the local album window in try-with-resources, so it is closed on every return path,
     * including the early return when there are no albums.
     */
    private List<SharedData> getAlbumCoverFile() {
        List<SharedData> fileSharedDataList = new ArrayList<>();
        String deviceId = DistributedDeviceFactory.getInstance().getLocalDeviceId();

        // first media of each local album serves as its cover
        try (DistributeAlbumWindow distributeAlbumWindow =
                new DistributeAlbumWindow(deviceId, false)) {
            int count = distributeAlbumWindow.getCount();
            if (0 == count) {
                return fileSharedDataList;
            }

            // Reads all albums at once and collects one cover per album; albums whose bucket
            // yields no media add nothing, so the result can be shorter than the album count.
            List<GalleryAlbum> galleryAlbums = distributeAlbumWindow.getItems(0, count);
            for (GalleryAlbum galleryAlbum : galleryAlbums) {
                String localBucketId = galleryAlbum.getRelativeBucketId();
                int fileCount = 1;
                List<GalleryMedia> mediaList = getGalleryMedia(localBucketId, fileCount);
                if (!ListUtil.isEmpty(mediaList)) {
                    GalleryMedia media = mediaList.get(0);
                    if (media != null) {
                        SharedData fileSharedData = DistributedDataSyncHelper
                                .getSharedData(media.getDistributedValues());
                        fileSharedDataList.add(fileSharedData);
                    }
                }
            } // for
        }

        return fileSharedDataList;
    }

    /**
     * Called when the album cut-in task is done; pushes the album covers collected after the KV
     * album sync.
     */
    private void albumCutInTaskDoneListener(DistributedDBSyncTask syncTask) {
        List<SharedData> fileSharedDataList = getAlbumCoverFile();

        String tempTargetId = syncTask.getDistributedDataPackage().getTargetId();
        LOG.i("doingSyncJob album push count: " + fileSharedDataList.size());
        int fileCategory = 1;
        DistributedDataStatus dataStatus = getDistributedDataProxy().pushFiles
                (getGroupId(), tempTargetId, fileCategory, fileSharedDataList);
        LOG.i("albumCutInTaskDoneListener() device push status: "
                + dataStatus.getErrorMsg());
    }

    /**
     * Collects up to getActiveWindowSlide() media of the album, the first screen the peer will
     * show, and converts each one to SharedData. The result is empty if the window returns no
     * media.
     */
    private List<SharedData> getFileFirstScreenFile(String albumId) {
        List<SharedData> fileSharedDataList = new ArrayList<>();
        List<GalleryMedia> mediaList = getGalleryMedia(albumId,
                DeviceAlbumDataAdapter.getActiveWindowSlide());
        if (!ListUtil.isEmpty(mediaList)) {
            for (GalleryMedia galleryMedia : mediaList) {
                SharedData fileSharedData = DistributedDataSyncHelper
                        .getSharedData(galleryMedia.getDistributedValues());
                fileSharedDataList.add(fileSharedData);
            } // for
        }

        return fileSharedDataList;
    }

    /**
     * Run as the cut-in job for the file prefix; it writes KV entries for the album's first screen
     * so the done listener can find files to push.
     */
    private void insertFirstScreenMedia
            (OperationType operationType, DistributedDataPackage distributedDataPackage) {
        List<DistributedMedia> distributedMediaList =
                DistributedMedia.getDistributedMediaList
                        (distributedDataPackage.getAlbumId());
        int PRELOAD_ITEM_COUNT = DeviceAlbumDataAdapter.getActiveWindowSlide();
        // subList returns a view capped at the slide size; for example, 30 media with a slide of
        // 12 keep indexes 0 to 11, while 5 media stay at 5.
        distributedMediaList = distributedMediaList.subList(0,
                Math.min(distributedMediaList.size(), PRELOAD_ITEM_COUNT));
        List<SharedData> sharedDataList = DistributedDataSyncHelper
                .getDistributedMediaShareData(getContext(),
                        distributedMediaList, OperationType.INSERT);
        // Entries are always written as INSERT, whatever operation the task passes in.
        updateSharedData(sharedDataList, OperationType.INSERT);
    }

    /**
     * Runs after insertFirstScreenMedia; it reads the first-screen files again and pushes them to
     * the requesting device.
     */
    private void mediaCutInTaskDoneListener(DistributedDBSyncTask syncTask) {
        DistributedDataPackage distributedDataPackage =
                syncTask.getDistributedDataPackage();
        List<SharedData> fileSharedDataList = getFileFirstScreenFile
                (distributedDataPackage.getAlbumId());
        String tempTargetId = distributedDataPackage.getTargetId();
        LOG.i("doingSyncJob file push count: " + fileSharedDataList.size());
        int fileCategory = 1;
        DistributedDataStatus dataStatus = getDistributedDataProxy().pushFiles
                (getGroupId(), tempTargetId, fileCategory, fileSharedDataList);
        LOG.i("mediaCutInTaskDoneListener() device push status: "
                + dataStatus.getErrorMsg());
    }

    /**
     * Reads items 0 to count-1 from the local device's file window for the bucket. The window is
     * closed before the list is returned, so callers only see the materialised list.
     */
    private List<GalleryMedia> getGalleryMedia(String localBucketId, int count) {
        List<GalleryMedia> mediaList;
        String deviceId = DistributedDeviceFactory.getInstance().getLocalDeviceId();
        try (DistributeFileWindow distributeFileWindow =
                new DistributeFileWindow(deviceId, localBucketId)) {
            mediaList = distributeFileWindow.getItems(0, count);
        }

        return mediaList;
    }

    /**
     * Judge peer device if it support the pullData method.
     */
    public boolean isSupportPullData(String targetId) {
        // Probe request: a "peerAbility" query of one item with method name "checkPeerAbility" and
        // operation 0. It is sent through pullData and only the returned status is inspected.
        QueryParameters queryParameters = new QueryParameters
                ("peerAbility", 1);
        PhotoDataInfo dataInfo = new PhotoDataInfo(0,
                queryParameters, "checkPeerAbility", "");
        long start = System.currentTimeMillis();
        DistributedDataStatus status = getDistributedDataProxy().
                pullData(getGroupId(), targetId, dataInfo);

        LOG.i(targetId + " - isSupportPullData : " + (status == null ? 
                null : status.getErrorCode()) + ", cost : " + (System.currentTimeMillis() - start));
        // A null status or any code other than SUCCESS, including a timeout-style failure from the
        // proxy, counts as unsupported.
        return (status != null
                && status.getErrorCode() == DistributedDataStatus.SUCCESS.getErrorCode());
    }
    /**
     * pullData() or pullMetadata will only be called in this function.
     * when a pullData() is called, make sure it will do the following:
     * get a list of all capable hm2.0 server -> judge the ap double connected status of servers
     * -> check the target in distributedDataPackage -> push require to servers
     * server use handlePullDataCommand() to handle the require
     */
    public void pullData(DistributedDataPackage distributedDataPackage) {
        // if there is a appointed target, add only this one
        String serverId = (distributedDataPackage != null)
                ? distributedDataPackage.getServerId() : "";
        // A null package gives an empty server id, so every AP accelerated device is chosen; the
        // list overload then returns without sending because the package is null.
        List<String> apAccelerateServerDeviceList = getApAcceleratedDeviceIds();
        List<String> destinationDeviceList = new ArrayList<>();

        if (TextUtils.isEmpty(serverId)) {
            // if there is no target id, then do all of them
            LOG.i("serverId empty, call all hm2.0 devices");
            destinationDeviceList.addAll(apAccelerateServerDeviceList);
        } else {
            // A named server is only used if it is in the AP accelerated list; otherwise the
            // destination list stays empty and nothing is sent.
            if (apAccelerateServerDeviceList.contains(serverId)) {
                LOG.i("serverId: " + serverId);
                destinationDeviceList.add(serverId);
            } else {
                LOG.i("serverId: " + serverId + " not match");
            }
        }

        LOG.i("first layer pullData() have "
                + destinationDeviceList.size() + " servers");
        // push pull require
        pullData(destinationDeviceList, distributedDataPackage);
    }

    /**
     * used to pullData in batch for some server
     * note: a appointed server use the same interface too
     */
    public Optional<DistributedDataStatus> pullData
            (List<String> destinationDeviceList,
             DistributedDataPackage distributedDataPackage) {
        // Holds only the status of the last device attempted, so the returned Optional reports
        // that device alone and is empty when no device was tried.
        DistributedDataStatus status = null;
        try {
            if (!ListUtil.isEmpty(destinationDeviceList)
                    && distributedDataPackage != null) {
                // The query count is capped at twice the active window slide; for example, a query
                // count of 50 with a slide of 12 asks for 24, while a query count of 10 stays 10.
                String prefix = distributedDataPackage.getPrefix();
                // 1 calculate queryCount
                int realPrefetchCount = Math.min(distributedDataPackage.getQueryCount(),
                        DeviceAlbumDataAdapter.getActiveWindowSlide() * 2);
                // 2 build queryParameters
                QueryParameters queryParameters = new QueryParameters
                        (distributedDataPackage.getAssembledPrefix(), realPrefetchCount,
                                distributedDataPackage.getPrefetchCount());
                // 3 build pushParameter
                int transferOperation = 1;
                // slide command
                String methodName = "pullDataCommand";
                // distributedDataPackage
                String arg = distributedDataPackage.convertToJson();
                // One PhotoDataInfo is built and reused for every device in the loop; it carries
                // the whole package as JSON for handlePullDataCommand on the peer.
                PhotoDataInfo photoDataInfo = new PhotoDataInfo
                        (transferOperation, queryParameters, methodName, arg);
                // 4 check the request
                String deviceIdPrefixKey = distributedDataPackage.getAssembledPrefix();
                // Only the device, album and file prefixes take part in the repeat check; other
                // prefixes, such as status packages, always use plain pullData.
                boolean needCheckPullData = "file_".equals(prefix)
                        || "album_".equals(prefix)
                        || "device_".equals(prefix);
                // 5 start push
                for (String targetDevice : destinationDeviceList) {
                    // Disconnected devices are skipped one by one; the rest of the list is still
                    // processed.
                    if (!DistributedDeviceFactory.getInstance().isDeviceConnected(targetDevice)) {
                        LOG.i("ignore pullData from "
                                + targetDevice + " cause device is not connected");
                        continue;
                    }

                    // Order matters: isCheckPullData records the key as a side effect, and
                    // short-circuiting means it only runs for checked prefixes on devices not
                    // known to lack pullMetaData. The first request for a device and prefix
                    // therefore goes out as pullData, and a repeat of the same pair goes out as
                    // pullMetaData.
                    if (needCheckPullData
                            && !mDeviceIdset.contains(targetDevice)
                            && isCheckPullData(targetDevice, deviceIdPrefixKey)) {
                        status = pullDataByMethodName
                                (targetDevice, photoDataInfo, PULL_METADATA, distributedDataPackage);
                    } else {
                        status = pullDataByMethodName
                                (targetDevice, photoDataInfo, PULL_DATA, distributedDataPackage);
                    }
                } // for
            }
        } catch (SecurityException e) {
            // An exception here stops the loop, so devices after the failing one get no request in
            // this call.
            LOG.e("pullData SecurityException " + e.getMessage());
        } catch (Exception e) {
            LOG.e("pullData exception " + e.getClass().getName());
        }

        // The base helper's error printer sees the last status, which is null when nothing was
        // sent.
        printErrorInfo("pullData", status);
        return Optional.ofNullable(status);
    }

    private DistributedDataStatus pullDataByMethodName(String targetDevice,
            PhotoDataInfo photoDataInfo, String methodName,
            DistributedDataPackage distributedDataPackage) {
        DistributedDataStatus status = null;
        try {
            // Unknown method names fall through to the else branch, which only logs, so the caller
            // gets null.
            if (PULL_DATA.equals(methodName)) {
                status = getDistributedDataProxy().pullData
                        (getGroupId(), targetDevice, photoDataInfo);
            } else if (PULL_METADATA.equals(methodName)) {
                status = getDistributedDataProxy().pullMetaData
                        (getGroupId(), targetDevice, photoDataInfo);
                // A NOT_SUPPORT answer marks the device in mDeviceIdset, so later calls skip the
                // metadata path for it, and the same request is retried at once with pullData.
                if (status.getErrorCode() == DistributedDataStatus.NOT_SUPPORT.getErrorCode()) {
                    LOG.i("not support pullMetadata deviceId:" + targetDevice);
                    mDeviceIdset.add(targetDevice);
                    status = getDistributedDataProxy().pullData
                            (getGroupId(), targetDevice, photoDataInfo);
                    // Reassigned only so the log line below names the call that actually produced
                    // the status.
                    methodName = PULL_DATA;
                }
            } else {
                LOG.i("tempMethodName: " + methodName);
            }

            LOG.i(methodName + " from "
                    + targetDevice + " finish, arg: "
                    + distributedDataPackage.convertToJson() + " status: " + status);
        } catch (SecurityException e) {
            LOG.e("pullData SecurityException " + e.getMessage());
        } catch (Exception e) {
            LOG.e("pullData exception " + e.getClass().getName());
        }
        return status;
    }

    /**
     * Returns true if the same request was already recorded, otherwise records it.
     */
    private boolean isCheckPullData(String targetDevice, String deviceIdPrefixKey) {
        // Runs under the lock because the list is shared across calls. Eviction happens before the
        // lookup; for example, with 100 keys held, the oldest is removed first, so a repeat of
        // that oldest key is reported as new and added again.
        synchronized (IS_PULL_DATA_LIST_LOCK) {
            if (mPullDataQuestList.size() >= MAX_CACHE_SIZE) {
                mPullDataQuestList.remove();
            }
            boolean result = false;
            if (mPullDataQuestList.contains(targetDevice + deviceIdPrefixKey)) {
                result = true;
            } else {
                mPullDataQuestList.addLast(targetDevice + deviceIdPrefixKey);
            }
            return result;
        }
    }

    /**
     * Listen on data change from other device.
     * when a pullDataCommand is heard, make sure it will do the following:
     * get distributedDataPackage -> check it -> push data and files
     * think as a server who is receiving a pull a require
     */
    public void handlePullDataCommand(String commandArg) {
        // Server side of pullData: the argument is the JSON that the requesting device put into
        // PhotoDataInfo.
        LOG.d(commandArg);
        if (TextUtils.isEmpty(commandArg)) {
            LOG.e("illegal commandArg");
            return;
        }

        // 1 get distributedDataPackage
        DistributedDataPackage distributedDataPackage =
                DistributedDataPackage.convertToPackage(commandArg);
        // convertToPackage returning null means the JSON could not be turned into a package;
        // nothing is pushed.
        if (distributedDataPackage == null) {
            LOG.e("empty distributedDataPackage");
            return;
        }
        if (distributedDataPackage.isInvalid()) {
            LOG.e("invalid distributedDataPackage");
            return;
        }
        // 2 get targetId
        String targetId = distributedDataPackage.getTargetId();
        LOG.i("pullDataCommand from device: " + targetId);
        // An empty prefix is only logged here; pushDataAndFiles checks the prefix again and
        // returns without pushing.
        if (TextUtils.isEmpty(distributedDataPackage.getPrefix())) {
            LOG.e("empty prefix");
        }
        // 3 get related kv/files
        pushDataAndFiles(distributedDataPackage);
    }

    /**
     * Handle an update notification from another device.
     */
    public void handleUpdatedInfo(String arg) {
        // Both ids start empty, so an empty or unparseable argument gives an empty prefix, which
        // matches no case in updateWatchingSlide and changes nothing.
        LOG.i("handleUpdatedInfo() " + arg);
        // 1 get distributedDataPackage
        String deviceId = "";
        String prefixKey = "";
        DistributedDataPackage distributedDataPackage = !TextUtils.isEmpty(arg)
                ? DistributedDataPackage.convertToPackage(arg) : null;
        if (distributedDataPackage != null) {
            deviceId = distributedDataPackage.getTargetId();
            prefixKey = distributedDataPackage.getPrefix();
            // Status updates are handled even when the user is not watching the distributed
            // gallery; every other prefix needs a watched slide.
            if ("allStatus".equals(prefixKey)) {
                updateDistributedGalleryStatus(deviceId);
                return;
            }
        }
        if (!DistributedGalleryWatchingUtils.getInstance().isWatchingDistributedGallery()) {
            LOG.d("no watching DistributedGallery now, ignore notifyUpdate");
            return;
        }

        updateWatchingSlide(prefixKey, deviceId);
    }

    /**
     * Compares the updated prefix with the slide type being watched, and for album and file slides
     * also with the watched device, before asking the feature policy to pull again.
     */
    private void updateWatchingSlide(String prefixKey, String incomingDeviceId) {
        // only refresh the slide currently watched when its kv prefix was updated
        DistributedGalleryWatchingUtils.WatchingSlide watchingSlide =
                DistributedGalleryWatchingUtils.getInstance().getWatchingSlide();
        String currentDeviceId;
        String currentAlbumId;
        switch (watchingSlide) {
            // For the device slide only the device package is pulled again; the incoming device id
            // is not checked.
            case DEVICE:
                if ("device_".equals(prefixKey)) {
                    DistributedDataPackage pairDevice =
                            DistributedDataPackage.getDevicePackage();
                    DistributeSharePolicy.getDistributeShareFeatureInstance()
                            .apAcceleratePullData(pairDevice);
                    LOG.i("updateWatchingSlide() watching device slide, update device");
                }
                break;
            case ALBUM:
                if ("album_".equals(prefixKey)) {
                    currentDeviceId = DistributedGalleryWatchingUtils.getInstance().getWatchingDeviceId();
                    // Updates from any device other than the one whose albums are shown are
                    // ignored.
                    if (!currentDeviceId.equals(incomingDeviceId)) {
                        return;
                    }

                    DistributedDataPackage pairAlbum = DistributedDataPackage.getAlbumPackage(currentDeviceId);
                    DistributeSharePolicy.getDistributeShareFeatureInstance().apAcceleratePullData(pairAlbum);
                    // After the album list, the device list is pulled too with KEEP_OLD, since the
                    // album update can change what the device slide shows.
                    DistributedDataPackage pairDevice = DistributedDataPackage.getDevicePackage();
                    DistributeSharePolicy.getDistributeShareFeatureInstance()
                            .apAcceleratePullData(pairDevice, DistributedInterfaceTrigger.TriggerType.KEEP_OLD);
                    LOG.i("updateWatchingSlide() watching album slide, update album"
                            + ", deviceId: " + currentDeviceId);
                }
                break;
            case FILE:
                if ("file_".equals(prefixKey)) {
                    currentDeviceId = DistributedGalleryWatchingUtils.getInstance()
                            .getWatchingDeviceId();
                    // When no watched device id is set, the update is accepted whatever device
                    // sent it.
                    if (!TextUtils.isEmpty(currentDeviceId)
                            && !currentDeviceId.equals(incomingDeviceId)) {
                        return;
                    }

                    currentAlbumId = DistributedGalleryWatchingUtils.getInstance()
                            .getWatchingAlbumId();
                    DistributedDataPackage pairFile =
                            DistributedDataPackage.getFilePackage
                                    (currentDeviceId, currentAlbumId);
                    DistributeSharePolicy.getDistributeShareFeatureInstance()
                            .apAcceleratePullData(pairFile);
                    // After the file list, the album list of the same device is pulled too with
                    // KEEP_OLD.
                    DistributedDataPackage pairAlbum =
                            DistributedDataPackage.getAlbumPackage(currentDeviceId);
                    DistributeSharePolicy.getDistributeShareFeatureInstance()
                            .apAcceleratePullData(pairAlbum,
                                    DistributedInterfaceTrigger.TriggerType.KEEP_OLD);
                    LOG.i("updateWatchingSlide() watching file slide, update file"
                            + ", deviceId: " + currentDeviceId + " albumId: " + currentAlbumId);
                }
                break;
            default:
                LOG.i("updateWatchingSlide() not watching distributed gallery, skip");
                break;
        }
    }

    /**
     * Pull the visible state and distributed gallery support state of the given device.
     */
    public void updateDistributedGalleryStatus(String deviceId) {
        // Two separate pulls are sent, one for the visible state key and one for the gallery
        // support key, both with SKIP_NEW, so each can complete or fail on its own.
        DistributedDataPackage pairStatus =
                DistributedDataPackage.getStatusPackage
                        (deviceId, "visibleState");
        DistributeSharePolicy.getDistributeShareFeatureInstance()
                .apAcceleratePullData(pairStatus,
                        DistributedInterfaceTrigger.TriggerType.SKIP_NEW);
        DistributedDataPackage supportPairStatus =
                DistributedDataPackage.getStatusPackage
                        (deviceId, "support_distributed_gallery");
        DistributeSharePolicy.getDistributeShareFeatureInstance()
                .apAcceleratePullData(supportPairStatus,
                        DistributedInterfaceTrigger.TriggerType.SKIP_NEW);
    }

    /**
     * True only when both coverKey and coverPath are present as keys and their values are
     * non-empty; a null entry or a missing key gives false.
     */
    public boolean isHm20AlbumSharedData(SharedData albumSharedData) {
        if (albumSharedData == null) {
            LOG.e("isHm20AlbumSharedData() albumSharedData is null");
            return false;
        }
        String coverKey = "";
        String coverPath = "";
        Set<String> valueSet = albumSharedData.getValues().keySet();
        if (valueSet.contains("coverKey")
                && valueSet.contains("coverPath")) {
            coverKey = albumSharedData.getAsString("coverKey");
            coverPath = albumSharedData.getAsString
                    ("coverPath");
        }

        return !TextUtils.isEmpty(coverKey) && !TextUtils.isEmpty(coverPath);
    }

    /**
     * Builds "/distribute/item/" + device_id + "/" + coverKey; for example, device "d1" and cover
     * key "k7" give /distribute/item/d1/k7. A null entry gives the path parsed from an empty
     * string.
     */
    public Path getAlbumCoverPath(SharedData albumSharedData) {
        if (albumSharedData == null) {
            return Path.fromString("");
        }
        String fileKey =
                albumSharedData.getAsString
                        ("coverKey");
        String deviceId = albumSharedData.getAsString("device_id");
        String path = "/distribute/item/"
                + deviceId + "/" + fileKey;
        return Path.fromString(path);
    }

    /**
     * Returns true only when both entries hold a non-empty, equal value for the key. A key that is
     * missing or empty in both entries still returns false.
     */
    public boolean sharedDataKVPairMatch
            (SharedData data1, SharedData data2, String key) {
        boolean result;
        if (data1 == null) {
            LOG.e("data1 is null");
            return false;
        }
        if (data2 == null) {
            LOG.e("data2 is null");
            return false;
        }
        if (TextUtils.isEmpty(key)) {
            LOG.e("invalid key");
            return false;
        }
        String value1 = data1.getAsString(key);
        String value2 = data2.getAsString(key);
        if (TextUtils.isEmpty(value1)) {
            LOG.e("value1 is empty");
            return false;
        }
        if (TextUtils.isEmpty(value2)) {
            LOG.e("value2 is empty");
            return false;
        }
        result = value1.equals(value2) ? true : false;
        return result;
    }

    /**
     * Inputs that fail the hm2.0 check report no change. With |=, all four keys are compared every
     * time, and any key that differs, or is empty in either entry, makes the result true; for
     * example, matching covers with PhotoNum 10 and 12 gives true.
     */
    public boolean albumInfoChanged(SharedData data1, SharedData data2) {
        if (isHm20AlbumSharedData(data1) && isHm20AlbumSharedData(data2)) {
            boolean result = false;
            result |= !sharedDataKVPairMatch
                    (data1, data2, "coverKey");
            result |= !sharedDataKVPairMatch
                    (data1, data2, "coverPath");
            result |= !sharedDataKVPairMatch
                    (data1, data2, "orientation");
            result |= !sharedDataKVPairMatch
                    (data1, data2, "PhotoNum");
            return result;
        } else {
            LOG.e("input is not hm2.0 album sharedData");
            return false;
        }
    }

    /**
     * Prefetch media metadata of an empty distributed album from its device.
     */
    public void prefetchMediaMetaData(final MediaSet mediaSet) {
        // Only empty DistributeShareAlbum sets that have not been marked as prefetched trigger a
        // pull; every other input just logs and returns.
        if (mediaSet == null) {
            LOG.i("prefetchMediaMetaData() null mediaSet");
            return;
        }
        if (!(mediaSet instanceof DistributeShareAlbum)) {
            LOG.i("prefetchMediaMetaData() mediaSet is not DistributeShareAlbum");
            return;
        }

        DistributeShareAlbum distributeShareAlbum = (DistributeShareAlbum) mediaSet;
        if (distributeShareAlbum.getRealItemCount() != 0) {
            LOG.i("prefetchMediaMetaData() mediaSet "
                    + distributeShareAlbum.getAlbumId() + "already have contents");
            return;
        }
        if (distributeShareAlbum.isPrefetchFinish()) {
            LOG.i("prefetchMediaMetaData() mediaSet "
                    + distributeShareAlbum.getAlbumId() + " just tried prefetch in 10 sec");
            return;
        }

        String albumId = distributeShareAlbum.getAlbumId();
        String deviceId = distributeShareAlbum.getDeviceId();
        int mediaItemCount = mediaSet.getMediaItemCount();
        // The prefetch is capped at five window slides; for example, 40 items with a slide of 6
        // gives min(40, 30) = 30, and 8 items gives 8.
        int PREFETCH_COUNT = 5;
        int realPrefetchCount = Math.min(mediaItemCount,
                DeviceAlbumDataAdapter.getActiveWindowSlide() * PREFETCH_COUNT);
        DistributedDataPackage mediaSharedData =
                DistributedDataPackage.getFilePackage(deviceId, albumId);
        LOG.i("prefetchMediaMetaData() mediaSharedData deviceId: "
                + deviceId + " albumId: " + albumId);
        // The prefetch count is set on the file package so that pullData passes it into
        // QueryParameters as the third argument.
        mediaSharedData.setPrefetchCount(realPrefetchCount);

        DistributeSharePolicy.getDistributeShareFeatureInstance()
                .apAcceleratePullData(mediaSharedData,
                        DistributedInterfaceTrigger.TriggerType.KEEP_OLD);
        // The flag is set right after the request is issued, not when data arrives, so repeat
        // calls return early for as long as it stays set.
        distributeShareAlbum.setPrefetchFinish(true);
    }

}
