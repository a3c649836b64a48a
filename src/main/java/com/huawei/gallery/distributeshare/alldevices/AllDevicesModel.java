/*
 * Keeps a list of connected distributed devices, each with an item count and a cover thumbnail,
 * and tells the presenter when that list changes. The device-change and data-change listeners
 * added in resume call updateDeviceList, which runs reloadDeviceInfo on a background task;
 * TaskStatus folds overlapping requests into at most one running loop plus one queued pass. Each
 * reload rebuilds the entries from a device window and reuses cached EntryInfo objects keyed by
 * device id. Album info is filled from a stored sync record or by querying the remote album and
 * file windows. When anything changed, the presenter's updateDeviceInfo is posted to the main
 * thread, and it reads the published list through loadDeviceInfo under mLock.
 */
package com.huawei.gallery.distributeshare.alldevices;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.gallery3d.common.BitmapUtils;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.DistributeAlbumWindow;
import com.android.gallery3d.data.DistributeDeviceWindow;
import com.android.gallery3d.data.DistributeFileWindow;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.distributed.data.client.SharedData;
import com.huawei.gallery.distributeshare.DistributeSharePhotoKitHelper;
import com.huawei.gallery.distributeshare.DistributeShareUtils;
import com.huawei.gallery.distributeshare.DistributedDataPackage;
import com.huawei.gallery.distributeshare.DistributedDataSdkHelper;
import com.huawei.gallery.distributeshare.DistributedDataSyncHelper;
import com.huawei.gallery.distributeshare.DistributedInterfaceTrigger;
import com.huawei.gallery.distributeshare.OnDataChangedListener;
import com.huawei.gallery.distributeshare.PackageInfo;
import com.huawei.gallery.distributeshare.device.DistributedDeviceFactory;
import com.huawei.gallery.distributeshare.device.DistributedDeviceInfo;
import com.huawei.gallery.distributeshare.utils.ReporterUtils;
import com.huawei.gallery.feature.distributeshare.DistributeSharePolicy;
import com.huawei.gallery.feature.distributeshare.OnDeviceChangeListener;
import com.huawei.gallery.feature.distributeshare.alldevices.AllDevicesContract;
import com.huawei.gallery.feature.distributeshare.alldevices.DeviceEntry;
import com.huawei.gallery.media.DistributedDevice;
import com.huawei.gallery.media.GalleryAlbum;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.util.logutils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.locks.LockSupport;

public class AllDevicesModel implements AllDevicesContract.InterfaceModel {
    private static final String TAG = LogTags.getDistributeSharedTag("AllDevicesModel");

    /**
     * Shortest time in milliseconds that a reload pass may take. A pass that finishes sooner parks
     * until start plus this value, so a burst of events yields about one reload per second.
     */
    private static final int TASK_INTERVAL = 1000;

    /**
     * Both flags are read and written only while holding this object's monitor in
     * updateDeviceList.
     */
    private static class TaskStatus {
        /// is a task running
        private boolean isRunning;

        /// next task will run
        private boolean isNextExists;

        /**
         * Moves on to the queued pass: the loop keeps going only if a request arrived during the
         * last pass, and clearing the flag consumes that request. Example: running with a request
         * pending returns true and clears the flag; running with none pending sets isRunning to
         * false, so the next updateDeviceList call starts a new task.
         */
        boolean next() {
            isRunning = isNextExists;
            isNextExists = false;
            return isRunning;
        }
    }

    private Context mContext;

    private Handler mMainHandler;

    /**
     * Device-set changes force a reload; isForce only reaches the album window.
     */
    private OnDeviceChangeListener mListener = () -> {
        updateDeviceList();
    };

    /**
     * Data changes reload without forcing; the callback arguments are ignored.
     */
    private OnDataChangedListener mDataListener = (uri, deviceId, info) -> {
        updateDeviceList(false);
    };

    /**
     * Guards only the publishing and reading of mDeviceList; the cache map is locked on its own
     * monitor.
     */
    private final Object mLock = new Object();

    /**
     * Null until the first reload finishes, and replaced as a whole list on each pass.
     */
    private List<DeviceEntry> mDeviceList;

    /**
     * Cached entries survive between passes, so thumbnails carry over; ids a pass no longer
     * reports are removed at the end of that pass.
     */
    private final Map<String, EntryInfo> mDeviceCacheMap = new HashMap<>();

    // thumb helper
    private DistributeSharePhotoKitHelper mThumbHelper;

    private final TaskStatus mReloadTaskStatus = new TaskStatus();

    private AllDevicesContract.InterfacePresenter mPresenter;

    private DistributedDataSdkHelper mDistributedDataSdkHelper = DistributedDataSdkHelper.getsInstance();

    /**
     * Makes sure the device count is reported only once per model instance.
     */
    private boolean mIsReportBigData = false;

    public AllDevicesModel(Context context) {
        mContext = context;
        mMainHandler = new Handler(Looper.getMainLooper());
        mThumbHelper = DistributeSharePhotoKitHelper.getInstance(mContext);
    }

    public void setPresenter(AllDevicesContract.InterfacePresenter presenter) {
        mPresenter = presenter;
    }

    private void updateDeviceList() {
        updateDeviceList(true);
    }

    /**
     * If a task is already running, this only marks a pending pass. That pass reuses the isForce
     * value captured by the running task, so a forced request that arrives during an unforced run
     * is carried out unforced.
     */
    private void updateDeviceList(boolean isForce) {
        synchronized (mReloadTaskStatus) {
            if (mReloadTaskStatus.isRunning) {
                mReloadTaskStatus.isNextExists = true;
                return;
            }
            mReloadTaskStatus.isRunning = true;
        }
        DistributeShareUtils.runAsync(() -> {
            while (true) {
                GalleryLog.debug(TAG, "reload device info");
                // When the data service is not bound, the pass is skipped without waiting, but the
                // pending flag is still checked below.
                if (DistributedDataSdkHelper.getsInstance().checkConnection()) {
                    long start = System.currentTimeMillis();
                    TraceControllerUtils.beginSection("AllDeviceModel.reloadDeviceInfo");
                    boolean changed = reloadDeviceInfo(isForce);
                    TraceControllerUtils.endSection();
                    if (changed) {
                        // Posted to the main looper because the presenter passes the list straight
                        // on to the view.
                        mMainHandler.post(() -> mPresenter.updateDeviceInfo());
                    }
                    long now = System.currentTimeMillis();
                    // Example: a pass that took 300 ms parks about 700 ms more; one that took 1500
                    // ms does not park.
                    if (now - start < TASK_INTERVAL) {
                        LockSupport.parkUntil(start + TASK_INTERVAL);
                    }
                } else {
                    GalleryLog.info(TAG, "skip reload device info by data service not bind");
                }
                // Checked under the same monitor that updateDeviceList uses. A new request
                // therefore either sets isNextExists before this check or sees isRunning false and
                // starts its own task, so no request is dropped.
                synchronized (mReloadTaskStatus) {
                    if (!mReloadTaskStatus.next()) {
                        break;
                    }
                }
            }
        });
    }

    /**
     * Returns true when either list is missing, when the device count differs from the previous
     * list, or when any entry's album info changed.
     */
    private boolean reloadDeviceInfo(boolean isForce) {
        List<DeviceEntry> deviceEntryList = new ArrayList<>();
        DistributeDeviceWindow deviceWindow = new DistributeDeviceWindow();
        List<DistributedDeviceInfo> deviceInfoList = deviceWindow.getAllDevices();
        boolean needNotify = this.mDeviceList == null || deviceInfoList == null;
        if (!needNotify) {
            needNotify = this.mDeviceList.size() != deviceInfoList.size();
        }

        synchronized (mDeviceCacheMap) {
            // Starts with every cached id; each reported device removes its own id, which leaves
            // only the stale ones.
            Set<String> needRemoved = new HashSet<>(mDeviceCacheMap.keySet());
            if (deviceInfoList != null) {
                for (DistributedDeviceInfo deviceInfo : deviceInfoList) {
                    needRemoved.remove(deviceInfo.getDeviceId());
                    EntryInfo deviceEntry = mDeviceCacheMap.get(deviceInfo.getDeviceId());
                    String deviceId = deviceInfo.getDeviceId();
                    // A fresh entry replaces the cached one, and its thumbnail, when the device is
                    // new, when the factory flagged a name or connection change, or when the
                    // network type differs.
                    if (deviceEntry == null
                            || DistributedDeviceFactory.getInstance().isDeviceNameChanged(deviceId)
                            || DistributedDeviceFactory.getInstance().isDeviceConnectionChanged(deviceId)
                            || !TextUtils.equals(deviceInfo.getNetworkType(), deviceEntry.getDeviceEntry().networkType)) {
                        // Clears the factory flags so the same change does not rebuild the entry
                        // again on the next pass.
                        DistributedDeviceFactory.getInstance().removeNameChangedDevice(deviceId);
                        DistributedDeviceFactory.getInstance().removeConnectionChangedDevice(deviceId);
                        DistributeSharePolicy.getDistributeShareFeatureInstance().apAcceleratePullData(
                                DistributedDataPackage.getAlbumPackage(deviceId),
                                DistributedInterfaceTrigger.TriggerType.SKIP_NEW);
                        GalleryLog.debug(TAG, "prefetchSharedData albumSharedData from device: " + deviceId);
                        deviceEntry = new EntryInfo(deviceInfo.getDeviceId(),
                                deviceInfo.getDeviceType(), deviceInfo.getDeviceName(), deviceInfo.getNetworkType());
                        mDeviceCacheMap.put(deviceInfo.getDeviceId(), deviceEntry);
                    }
                    TraceControllerUtils.beginSection("AllDeviceMode.fillAlbumInfo");
                    // Album info is refreshed for every reported device, whether its entry is
                    // cached or new.
                    if (fillAlbumInfo(deviceEntry, deviceInfo, isForce)) {
                        needNotify = true;
                    }
                    TraceControllerUtils.endSection();
                    deviceEntryList.add(deviceEntry.getDeviceEntry());
                }
            }
            // The local device's connection-change flag is cleared on every pass, whether or not
            // it is in the list.
            DistributedDeviceFactory.getInstance().removeConnectionChangedDevice(
                    DistributedDeviceFactory.getInstance().getLocalDeviceId());
            for (String removeId : needRemoved) {
                mDeviceCacheMap.remove(removeId);
            }
        }
        synchronized (mLock) {
            // The new list is published whole, so readers never see it half built.
            mDeviceList = deviceEntryList;
        }

        reportBigData(deviceEntryList.size());
        Utils.closeSilently(deviceWindow);

        return needNotify;
    }

    /**
     * Prefers a stored sync record for the device and falls back to querying the remote windows.
     */
    private boolean fillAlbumInfo(EntryInfo deviceInfo, DistributedDeviceInfo deviceInfoDetail, boolean isForce) {
        Optional<DistributedDevice> deviceOptional = DistributedDevice.queryDistributedDevice(
                deviceInfoDetail.getDeviceId());
        if (deviceOptional.isPresent()) {
            return fillAlbumInfoBySyncRecord(deviceInfoDetail, deviceInfo, deviceOptional.get());
        } else {
            return fillAlbumInfoByQuery(deviceInfoDetail, deviceInfo, isForce);
        }
    }

    /**
     * With an item count of zero or less, no cover is set and the result depends only on the
     * entry's own change state.
     */
    private boolean fillAlbumInfoBySyncRecord(DistributedDeviceInfo deviceInfoDetail, EntryInfo deviceInfo,
            DistributedDevice distributedDevice) {
        GalleryLog.debug(TAG, "fillAlbumInfoBySyncRecord");
        int itemCount = distributedDevice.getFileCount();
        deviceInfo.setItemCount(itemCount);
        if (itemCount <= 0) {
            return deviceInfo.isChanged();
        }

        ContentValues values = distributedDevice.getValues();
        return updateAlbumInfo(deviceInfoDetail, deviceInfo, values);
    }

    /**
     * Counts every file of the device, then takes the first file of the cover album as the cover.
     */
    private boolean fillAlbumInfoByQuery(DistributedDeviceInfo deviceInfoDetail, EntryInfo deviceInfo, boolean isForce) {
        String deviceId = deviceInfoDetail.getDeviceId();
        int itemCount = queryFileCount(deviceId);
        deviceInfo.setItemCount(itemCount);
        if (itemCount <= 0) {
            return deviceInfo.isChanged();
        }

        // query first file
        TraceControllerUtils.beginSection(TAG + ".queryFileRecord");
        // Can be an empty string when no sync record or album is found.
        String firstAlbumId = getCoverAlbumId(deviceId, isForce);
        GalleryLog.debug(TAG, "first album id is " + firstAlbumId);

        List<GalleryMedia> files = getAlbumCoverFile(deviceId, firstAlbumId);
        // With no cover file, the result depends only on the entry's change state, for example the
        // new item count.
        if (DistributeShareUtils.isNulOrEmpty(files)) {
            GalleryLog.debug(TAG, "can't find file for device " + deviceInfoDetail.getDeviceName());
            return deviceInfo.isChanged();
        }

        GalleryMedia firstItem = files.get(0);
        ContentValues values = firstItem.getDistributedValues();
        return updateAlbumInfo(deviceInfoDetail, deviceInfo, values);
    }

    ///
    /// Get first media item from album
    ///
    public List<GalleryMedia> getAlbumCoverFile(String deviceId, String firstAlbumId) {
        List<GalleryMedia> files;
        // The trace section ended in the finally block is the one begun in fillAlbumInfoByQuery
        // before getCoverAlbumId, so the begin/end pair spans both methods.
        try (DistributeFileWindow fileWindow = new DistributeFileWindow(deviceId, firstAlbumId)) {
            // Reads at most one item, starting at index 0.
            files = fileWindow.getItems(0, 1);
        } finally {
            TraceControllerUtils.endSection();
        }
        return files;
    }

    /**
     * Copies media type, orientation and path into the entry, and decodes a thumbnail only when
     * the entry changed or has none yet.
     */
    private boolean updateAlbumInfo(DistributedDeviceInfo deviceInfoDetail, EntryInfo deviceInfo, ContentValues values) {
        String filePath = values.getAsString("path");
        int orientation = values.getAsInteger("orientation");
        deviceInfo.setMediaType(values.getAsInteger("media_type"));
        deviceInfo.setOrientation(orientation);
        deviceInfo.setPath(filePath);

        GalleryLog.debug(TAG, "first file is " + LogUtils.garbleFilePath(filePath));
        boolean needNotify = deviceInfo.isChanged();
        // An unchanged entry that already has a thumbnail skips decoding and reports no change.
        if (!needNotify && deviceInfo.hasThumb()) {
            return false;
        }

        String deviceId = deviceInfoDetail.getDeviceId();
        Optional<Bitmap> thumb = mThumbHelper.decodeBitmap(deviceId, values, 2);
        final Bitmap source = thumb.orElse(null);
        if (source != null) {
            // Crops a centred square whose side is the shorter edge, then rotates it by the file's
            // orientation. Example: a 400x300 source becomes a 300x300 centre crop.
            int size = Math.min(source.getWidth(), source.getHeight());
            final Optional<Bitmap> crop = BitmapUtils.resizeAndCropCenter(source, size, true);
            deviceInfo.setThumb(BitmapUtils.rotateBitmap(crop.orElse(null), orientation, true));
        } else {
            GalleryLog.debug(TAG, "can't get thumb for " + deviceInfoDetail.getDeviceName() +
                    ", " + LogUtils.garbleFilePath(filePath));
            // No thumbnail is set, so a later pass retries the decode while the entry still
            // reports none.
            downloadThumb(deviceId, values);
        }
        // True if the entry changed before decoding or became changed by setting the thumbnail.
        return needNotify || deviceInfo.isChanged();
    }

    private int queryFileCount(String deviceId) {
        int itemCount;
        // An empty album id is used here to count the whole device rather than one album.
        try (DistributeFileWindow metaWindow = new DistributeFileWindow(deviceId, "")) {
            itemCount = metaWindow.getCount();
        }
        return itemCount;
    }

    ///
    /// Get id of cover album
    ///
    private String getCoverAlbumId(String deviceId, boolean isForce) {
        TraceControllerUtils.beginSection(TAG + ".getCoverAlbumId");
        try {
            // A sync record's relative_bucket_id wins; otherwise the first album of the album
            // window is used, and an empty string is returned when there is none.
            Optional<DistributedDevice> deviceOptional = DistributedDevice.queryDistributedDevice(deviceId);
            if (deviceOptional.isPresent()) {
                DistributedDevice distributedDevice = deviceOptional.get();
                ContentValues values = distributedDevice.getValues();
                return values.getAsString("relative_bucket_id");
            }
            try (DistributeAlbumWindow albumWindow = new DistributeAlbumWindow(deviceId, isForce)) {
                if (albumWindow.getCount() != 0) {
                    List<GalleryAlbum> albumSets = albumWindow.getItems(0, 1);
                    if (!DistributeShareUtils.isNulOrEmpty(albumSets)) {
                        GalleryAlbum firstAlbum = albumSets.get(0);
                        GalleryLog.debug(TAG, "device" + deviceId + "first album name is " + firstAlbum.getAlbumName());
                        return firstAlbum.getRelativeBucketId();
                    }
                }
            }
            return "";
        } finally {
            TraceControllerUtils.endSection();
        }
    }

    private void downloadThumb(String deviceId, ContentValues values) {
        // request the thumb file from the remote device
        SharedData sharedData = DistributedDataSyncHelper.getSharedData(values);
        // Tags the request with the remote device id; the pull is issued for the local device id
        // with a one-item task list.
        sharedData.put("device_id", deviceId);
        List<SharedData> thumbTaskList = new ArrayList<>(1);
        thumbTaskList.add(sharedData);
        DistributedDataSdkHelper.getsInstance().pullFiles(
                DistributedDeviceFactory.getInstance().getLocalDeviceId(),
                1,
                thumbTaskList);
    }

    //-------------------------
    // inherit
    //-------------------------

    @Override
    public void resume() {
        // flush device
        DistributedInterfaceTrigger.getsInstance().triggerFlushDevice();

        // resume update device info
        updateDeviceList();

        // pull device data
        PackageInfo packageInfo = new PackageInfo(
                DistributedInterfaceTrigger.PackageInfoType.DEVICE,
                DistributedInterfaceTrigger.TriggerType.SKIP_NEW);
        // Listeners are added after the first reload has been started; pause removes the same
        // listener instances.
        DistributeSharePolicy.getDistributeShareFeatureInstance().apAcceleratePullDataPackage(packageInfo);

        mDistributedDataSdkHelper.getSdkListenerHolder().addListener(mListener);
        mDistributedDataSdkHelper.getSdkListenerHolder().addListener(mDataListener);
    }

    @Override
    public void pause() {
        mDistributedDataSdkHelper.getSdkListenerHolder().removeListener(mListener);
        mDistributedDataSdkHelper.getSdkListenerHolder().removeListener(mDataListener);
    }

    @Override
    public void stop() {
    }

    /**
     * Returns the shared list itself, which is null before the first reload finishes.
     */
    @Override
    public List<DeviceEntry> loadDeviceInfo() {
        synchronized (mLock) {
            return mDeviceList;
        }
    }

    private void reportBigData(int deviceSize) {
        if (!mIsReportBigData) {
            ReporterUtils.reportDeviceCount(deviceSize);
            mIsReportBigData = true;
        }
    }
}
