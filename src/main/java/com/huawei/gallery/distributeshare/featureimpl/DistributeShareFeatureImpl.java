/*
 * Implements the distributed-share feature interface as a thin facade: most methods hand their
 * arguments to singletons or static helpers (the SDK helper, the sync helper, the device factory,
 * the photo-kit helper, the interface trigger, the auth session and the connect helper) and return
 * their results unchanged. A few methods decide behaviour by checking which distributed MediaSet
 * or MediaItem subclass they are given, and map anything else to an empty string, false or 0. The
 * class keeps no instance state; shared state lives in those helpers and in shared preferences,
 * where the local device id is cached. Listener and adapter registrations come in add and remove
 * pairs that callers must balance.
 */
package com.huawei.gallery.distributeshare.featureimpl;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.DeviceModel;
import com.android.gallery3d.data.DistributeDevice;
import com.android.gallery3d.data.DistributeShareAlbum;
import com.android.gallery3d.data.DistributeShareAlbumSet;
import com.android.gallery3d.data.DistributeShareItem;
import com.android.gallery3d.data.DistributeShareMediaSource;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.MediaSource;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.ThumbDownloadNotifier;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ThreadPool;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.distributeshare.DistributeSharePhotoKitHelper;
import com.huawei.gallery.distributeshare.DistributedDataApAccelerateHelper;
import com.huawei.gallery.distributeshare.DistributedDataBatchQueryHelper;
import com.huawei.gallery.distributeshare.DistributedDataPackage;
import com.huawei.gallery.distributeshare.DistributedDataSdkHelper;
import com.huawei.gallery.distributeshare.DistributedDataSyncHelper;
import com.huawei.gallery.distributeshare.DistributedDataSyncService;
import com.huawei.gallery.distributeshare.DistributedInterfaceTrigger;
import com.huawei.gallery.distributeshare.DistributedInterfaceTrigger.PackageInfoType;
import com.huawei.gallery.distributeshare.DistributedInterfaceTrigger.TriggerType;
import com.huawei.gallery.distributeshare.DistributedThumbAutoDownloadUtils;
import com.huawei.gallery.distributeshare.PackageInfo;
import com.huawei.gallery.distributeshare.alldevices.AllDevicesManager;
import com.huawei.gallery.distributeshare.alldevices.DeviceAlbumSetJumper;
import com.huawei.gallery.distributeshare.alldevices.DeviceConnectHelper;
import com.huawei.gallery.distributeshare.alldevices.view.DistributeConnectAdapter;
import com.huawei.gallery.distributeshare.auth.AuthManager;
import com.huawei.gallery.distributeshare.auth.AuthSession;
import com.huawei.gallery.distributeshare.device.DistributedDeviceFactory;
import com.huawei.gallery.distributeshare.device.DistributedDeviceInfo;
import com.huawei.gallery.distributeshare.utils.ActivityDeviceWatcher;
import com.huawei.gallery.distributeshare.utils.DistributeShareConstantUtils;
import com.huawei.gallery.distributeshare.utils.DistributedShareSwitchUtils;
import com.huawei.gallery.distributeshare.utils.SharedPreferenceUtils;
import com.huawei.gallery.feature.distributeshare.Destroyable;
import com.huawei.gallery.feature.distributeshare.DistributeSharePolicy;
import com.huawei.gallery.feature.distributeshare.InterfaceAuthManager;
import com.huawei.gallery.feature.distributeshare.InterfaceDistributeShareFeature;
import com.huawei.gallery.feature.distributeshare.OnDeviceChangeListener;
import com.huawei.gallery.feature.distributeshare.alldevices.AllDevicesContract;
import com.huawei.gallery.feature.distributeshare.alldevices.AnimatorUpdateListener;
import com.huawei.gallery.feature.distributeshare.alldevices.DeviceAnimatorUpdater;
import com.huawei.gallery.feature.search.DistributedDeviceMonitorListener;
import com.huawei.gallery.feature.search.DistributedGroupListener;
import com.huawei.gallery.media.DistributedMetaConverter;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.util.logutils.MyPrinter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * With only static fields, every instance of this class behaves the same, since calls reach the
 * same shared helpers.
 */
public class DistributeShareFeatureImpl implements InterfaceDistributeShareFeature {

    /**
     * Preference key for the cached local device id; only getPersistLocalDevice reads and writes
     * it here.
     */
    private static final String KEY_LOCAL_DEVICE_ID = "local_device_id";
    /**
     * Logger tagged with the distribute-share tag plus this class's simple name; the connection
     * and icon checks use it when given an unsuitable target.
     */
    private static final MyPrinter LOG = new MyPrinter(LogTags.getDistributeSharedTag(
            DistributeShareFeatureImpl.class.getSimpleName()));

    @Override
    public AllDevicesContract createAllDeviceManager(Activity activity) {
        // Each call builds a new manager bound to the given activity; nothing here keeps or reuses
        // it.
        return new AllDevicesManager(activity);
    }

    @Override
    public MediaSource createDistributeMediaSource(GalleryApp application) {
        return new DistributeShareMediaSource(application);
    }

    @Override
    public InterfaceAuthManager createAuthManager(Context context) {
        return new AuthManager(context);
    }

    @Override
    public Optional<Destroyable> createActivityDeviceWatcher(Activity activity, MediaSet targetSet) {
        // When the policy reports no support, no watcher is made even for a distributed album, so
        // callers must handle an empty Optional.
        if (!DistributeSharePolicy.isSupportDistributeShare()) {
            return Optional.empty();
        }
        // Only a DistributeShareAlbum yields a watcher, keyed by that album's device id; album
        // sets, device entries and local sets all end up empty.
        if (targetSet instanceof DistributeShareAlbum) {
            return Optional.of(new ActivityDeviceWatcher(activity,
                    ((DistributeShareAlbum) targetSet).getDeviceId()));
        }
        return Optional.empty();
    }

    @Override
    public void setDistributedGroupIdListener(DistributedGroupListener listener) {
        // The listener goes to the SDK helper's listener holder; removeDistributedGroupIdListener
        // clears it through the same holder and takes no argument.
        DistributedDataSdkHelper.getsInstance().getSdkListenerHolder().setGroupReceivedListener(listener);
    }

    @Override
    public void removeDistributedGroupIdListener() {
        DistributedDataSdkHelper.getsInstance().getSdkListenerHolder().clearGroupReceivedListener();
    }

    @Override
    public void addDistributedDeviceMonitorCallback(DistributedDeviceMonitorListener listener) {
        // The trace section brackets only the registration call, so its cost appears under this
        // label in system traces.
        TraceControllerUtils.beginSection("addDistributedDeviceMonitorCallback");
        DistributedDataSdkHelper.getsInstance().addDistributedMonitorListener(listener);
        TraceControllerUtils.endSection();
    }

    @Override
    public void removeDistributedDeviceMonitorCallback(DistributedDeviceMonitorListener listener) {
        DistributedDataSdkHelper.getsInstance().removeDistributedMonitorListener(listener);
    }

    @Override
    public byte[] getThumb(Context context, ContentValues cv, int type) {
        // Uses the helper's getThumb, while getThumbNonBlock below calls a different helper
        // method, getThumbData, with the same arguments.
        return DistributeSharePhotoKitHelper.getInstance(context).getThumb(cv, type);
    }

    @Override
    public byte[] getThumbNonBlock(Context context, ContentValues cv, int type) {
        return DistributeSharePhotoKitHelper.getInstance(context).getThumbData(cv, type);
    }

    @Override
    public Boolean isSupportDistributedAbility(Context context) {
        // The context goes both to the singleton getter and to the query itself; the result is a
        // boxed Boolean.
        return DistributedDataSdkHelper.getsInstance(context).isSupportDistributedData(context);
    }

    @Override
    public void addDeviceStateChangeListener(OnDeviceChangeListener listener) {
        // Pairs with removeDeviceStateChangeListener; both act on the same listener holder of the
        // SDK helper.
        DistributedDataSdkHelper.getsInstance().getSdkListenerHolder().addListener(listener);
    }

    @Override
    public void removeDeviceStateChangeListener(OnDeviceChangeListener listener) {
        DistributedDataSdkHelper.getsInstance().getSdkListenerHolder().removeListener(listener);
    }

    @Override
    public String getGroupId() {
        return DistributedDataSdkHelper.getsInstance().getGroupId();
    }

    @Override
    public List<String> getOtherDeviceId() {
        // Ids of the group's other devices as the sync helper lists them, whether or not they are
        // connected; the next method narrows this to connected ones.
        return DistributedDataSyncHelper.getDeviceIdList();
    }

    @Override
    public List<String> getOtherConnectedDeviceId() {
        return DistributedDataSyncHelper.getConnectedDeviceIdList();
    }

    @Override
    public List<String> getOtherConnectedDeviceNameList() {
        // Connected devices only; getOtherDeviceNameList below gives the names of all devices.
        return DistributedDataSyncHelper.getConnectedDeviceNameList();
    }

    /**
     * The names of all other devices of the group, connected or not.
     */
    @Override
    public List<String> getOtherDeviceNameList() {
        // Builds a fresh list holding one name per device info, in the order the device factory
        // returns them; with no devices it stays empty.
        List<String> names = new ArrayList<>();
        for (DistributedDeviceInfo info : DistributedDeviceFactory.getInstance().getDeviceList()) {
            names.add(info.getDeviceName());
        }
        return names;
    }

    @Override
    public String getLocalDeviceName() {
        return DistributedDeviceFactory.getInstance().getLocalDeviceName();
    }

    /**
     * The id of this device, kept once known, so that it stays the same while the device service is
     * not reachable; empty until it was first known.
     */
    @Override
    public String getPersistLocalDevice() {
        // Reads the cached id first, so the device factory is asked only while nothing is stored.
        String deviceId = SharedPreferenceUtils.getPreferenceStringValue(KEY_LOCAL_DEVICE_ID);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = DistributedDeviceFactory.getInstance().getLocalDeviceId();
            // Only a non-empty id is stored, so an empty answer is never cached and the next call
            // asks the factory again. For example, if the cache is empty and the factory returns
            // "A", then "A" is stored and returned, and later calls return "A" from preferences
            // without asking the factory.
            if (!TextUtils.isEmpty(deviceId)) {
                SharedPreferenceUtils.setPreferenceValue(KEY_LOCAL_DEVICE_ID, deviceId);
            }
        }
        // When nothing was cached, this is whatever the factory returned, which may be empty.
        return deviceId;
    }

    @Override
    public void startDistributedSyncService(Context context) {
        // Single-argument form; the overload below also passes an index.
        DistributedDataSyncService.startDistributedSyncService(context);
    }

    @Override
    public boolean isSupportP2pFeature(Context context) {
        return DistributedDataSdkHelper.getsInstance().isSupportDistributedP2pFeature(context);
    }

    @Override
    public void startDistributedSyncService(Context context,
            int enumIndex) {
        DistributedDataSyncService.startDistributedSyncService(context, enumIndex);
    }

    @Override
    public void startDistributedSyncServiceByChargeIn(Context context) {
        // Uses the indexed overload with the fixed value 2 instead of a caller-given index.
        DistributedDataSyncService.startDistributedSyncService(context, 2);
    }

    @Override
    public void checkConnection() {
        // This and the next three methods only fire requests through the interface trigger
        // singleton and return nothing.
        DistributedInterfaceTrigger.getsInstance().triggerConnection();
    }

    @Override
    public void disconnectDataService() {
        DistributedInterfaceTrigger.getsInstance().triggerDisconnectDataService();
    }

    @Override
    public void startDiscovery() {
        DistributedInterfaceTrigger.getsInstance().triggerDiscovery();
    }

    @Override
    public void pullSharedData() {
        DistributedInterfaceTrigger.getsInstance().triggerPullData();
    }

    @Override
    public void insertDistributedData(SQLiteDatabase db, Context context, ContentValues cv,
            long id, boolean isVideo) {
        // The insert, update and delete methods below forward to static methods of the sync
        // helper; the database, where clause and selection arguments pass through unchanged.
        DistributedDataSyncHelper.insertDistributedData(db, context, cv, id, isVideo);
    }

    @Override
    public void bulkInsertDistributedData(Context context, String where) {
        DistributedDataSyncHelper.bulkInsertDistributedData(context, where);
    }

    @Override
    public void updateDistributedData(SQLiteDatabase db, ContentValues cv, String where,
            String[] subname) {
        DistributedDataSyncHelper.updateDistributedData(db, cv, where, subname);
    }

    @Override
    public void updateDistributedData(Context context, String id, int version) {
        // This overload takes an id and a version instead of a database and a where clause.
        DistributedDataSyncHelper.updateDistributedData(context, id, version);
    }

    @Override
    public int deleteDistributedData(SQLiteDatabase db, Context context, String where, String[] subname) {
        // Returns the helper's count, unlike the Context overload below, which returns nothing.
        return DistributedDataSyncHelper.deleteDistributedData(db, context, where, subname);
    }

    @Override
    public void deleteDistributedData(Context context, String filePath, int fileType) {
        DistributedDataSyncHelper.deleteDistributedData(context, filePath, fileType);
    }

    @Override
    public void updateDistributedAlbum(SQLiteDatabase db, Context context, String where, String[] subname) {
        DistributedDataSyncHelper.updateDistributedAlbum(db, context, where, subname);
    }

    @Override
    public void insertAlbumRecord(Context context, String id) {
        DistributedDataSyncHelper.insertAlbumRecord(context, id);
    }

    @Override
    public void updateAlbumRecord(Context context, String id) {
        DistributedDataSyncHelper.updateAlbumRecord(context, id);
    }

    @Override
    public void deleteAlbumRecord(Context context, String id) {
        DistributedDataSyncHelper.deleteAlbumRecord(context, id);
    }

    @Override
    public void correctAlbumInfoToDistributed(SQLiteDatabase db) {
        DistributedDataSyncHelper.correctAlbumInfoToDistributed(db);
    }

    @Override
    public void clearDistributedData() {
        DistributedDataSyncHelper.clearDistributedData();
    }

    @Override
    public void resetDistributedData() {
        DistributedDataSyncHelper.resetDistributedData();
    }

    @Override
    public void rebuildDistributedIndex() {
        // Index rebuild goes through the SDK helper rather than the sync helper used by the data
        // methods above.
        DistributedDataSdkHelper.getsInstance().rebuildDistributeIndex();
    }

    @Override
    public Map<String, Pair<Integer, String>> getIdMap(SQLiteDatabase db, String tableName, String beginRow,
            String[] endRow) {
        // The map comes straight from the sync helper; each key maps to an Integer and String pair
        // read from the named table.
        return DistributedDataSyncHelper.getIdMap(db, tableName, beginRow, endRow);
    }

    @Override
    public ContentValues updateDistributedValues(ContentValues cv, String docIdName,
            String path, long id) {
        return DistributedMetaConverter.updateDistributedValues(cv, docIdName, path, id);
    }

    @Override
    public String getOriginFilePath(Context context, String gsDocId, String deviceId, String filePath) {
        // The helper takes its arguments in a different order (deviceId, gsDocId, filePath), so
        // this call reorders them.
        return DistributeSharePhotoKitHelper.getInstance(context).createMediaDistributedPath(
                deviceId, gsDocId, filePath);
    }

    @Override
    public List<String> getOriginFilePaths(Context context, ThreadPool.JobContext jc,
            String deviceId, Map<String, String> gsDocIdPathMap) {
        // Again reordered: the helper takes the job context, the doc-id-to-path map, then the
        // device id.
        return DistributeSharePhotoKitHelper.getInstance(context).createMediaDistributedPaths(
                jc, gsDocIdPathMap, deviceId);
    }

    @Override
    public void checkAndDownloadDistributedThumb(List<Path> mediaItemSet, int type) {
        // Uses the application context from PhotoShareUtils because this method has no context
        // parameter.
        DistributeSharePhotoKitHelper.getInstance(PhotoShareUtils.getAppContext()).downloadDistributedThumb(
                mediaItemSet, type);
    }

    @Override
    public void addThumbnailObserver(MediaSet set) {
        // Registers the set with ThumbDownloadNotifier; the two isThumbnailDirty overloads query
        // the same notifier.
        ThumbDownloadNotifier.addObserver(set);
    }

    @Override
    public boolean isThumbnailDirty(MediaSet mediaSet) {
        return ThumbDownloadNotifier.isDirty(mediaSet);
    }

    @Override
    public boolean isThumbnailDirty(String deviceId, String path) {
        return ThumbDownloadNotifier.isDirty(deviceId, path);
    }

    @Override
    public void flushAllDevices() {
        DistributedInterfaceTrigger.getsInstance().triggerFlushDevice();
    }

    @Override
    public void downloadAllDeviceAlbumCover(GalleryApp application) {
        DistributedThumbAutoDownloadUtils.downloadAllDeviceAlbumCover(application);
    }

    @Override
    public void downloadAllAlbumFirstScreenThumb(GalleryApp application, String currentDevicePath) {
        DistributedThumbAutoDownloadUtils.downloadAllAlbumFirstScreenThumb(application, currentDevicePath);
    }

    @Override
    public void downloadAllAlbumFirstFiveScreenThumb(GalleryApp application, String deviceId,
            String currentDevicePath) {
        DistributedThumbAutoDownloadUtils.downloadAllAlbumFirstFiveScreenThumb(application, deviceId, currentDevicePath);
    }

    @Override
    public Boolean isDistributedMediaSet(MediaSet mediaSet) {
        // Only a DistributeShareAlbum counts here, whereas getDeviceId also accepts album sets and
        // device entries.
        return mediaSet instanceof DistributeShareAlbum;
    }

    @Override
    public void registerDistributedSwitchObserver(Context context) {
        DistributedShareSwitchUtils.registerDistributedSwitchObserver(context);
    }

    @Override
    public String getDeviceName(MediaSet targetSet) {
        // Any set that is not a distributed type gives an empty id, so an empty name is returned
        // without asking DeviceModel.
        String deviceId = getDeviceId(targetSet);
        if (TextUtils.isEmpty(deviceId)) {
            return "";
        }
        return DeviceModel.getInstance().getDeviceName(deviceId);
    }

    @Override
    public String getDeviceNameById(String deviceId) {
        // An empty or null id returns an empty name before DeviceModel is consulted.
        if (TextUtils.isEmpty(deviceId)) {
            return "";
        }
        return DeviceModel.getInstance().getDeviceName(deviceId);
    }

    @Override
    public String getDeviceId(MediaSet targetSet) {
        // Starts at null so that a set of none of the three distributed types falls through to the
        // empty-string return.
        String deviceId = null;
        if (targetSet instanceof DistributeShareAlbum) {
            deviceId = ((DistributeShareAlbum) targetSet).getDeviceId();
        } else if (targetSet instanceof DistributeShareAlbumSet) {
            deviceId = ((DistributeShareAlbumSet) targetSet).getDeviceId();
        } else if (targetSet instanceof DistributeDevice) {
            deviceId = ((DistributeDevice) targetSet).getDeviceId();
        }

        // An empty string instead of null, also when a matched subclass itself returns null, so
        // callers can use TextUtils.isEmpty or compare directly.
        return deviceId == null ? "" : deviceId;
    }

    @Override
    public boolean isDistributeShareDevice(MediaSet targetSet) {
        return targetSet instanceof DistributeDevice;
    }

    @Override
    public boolean isDistributeShareAlbumSet(MediaSet targetSet) {
        return targetSet instanceof DistributeShareAlbumSet;
    }

    @Override
    public boolean isDistributeShareItem(MediaItem item) {
        return item instanceof DistributeShareItem;
    }

    @Override
    public boolean isConnectedDevice(MediaSet targetSet) {
        // Only a device entry is checked; an album belonging to a connected device still returns
        // false and logs a warning.
        if (targetSet instanceof DistributeDevice) {
            return DistributedDeviceFactory.getInstance().isDeviceConnected(
                    ((DistributeDevice) targetSet).getDeviceId());
        }
        LOG.w("not Distributed device : " + targetSet);
        return false;
    }

    @Override
    public boolean isConnectedDevice(String deviceId) {
        // An empty or null id is logged and reported as not connected, without asking the factory.
        if (!TextUtils.isEmpty(deviceId)) {
            return DistributedDeviceFactory.getInstance().isDeviceConnected(deviceId);
        }
        LOG.w("invalid Distributed device : " + deviceId);
        return false;
    }

    @Override
    public int getDeviceIcon(MediaSet targetSet) {
        if (targetSet instanceof DistributeDevice) {
            // The icon is looked up from the device entry's type through the same mapping as the
            // String overload below.
            return DistributeShareConstantUtils.getIcon(((DistributeDevice) targetSet).getType());
        }
        LOG.w("targetSet is not a Distributed device : " + targetSet);
        // Non-device sets get 0 instead of an icon id.
        return 0;
    }

    @Override
    public int getDeviceIcon(String deviceType) {
        return DistributeShareConstantUtils.getIcon(deviceType);
    }

    @Override
    public void jumpToDistributeShareDevice(Activity context, MediaSet targetSet) {
        if (targetSet instanceof DistributeDevice) {
            DistributeDevice target = (DistributeDevice) targetSet;
            // Passes both the device id and the entry's name to the jumper; any other set type
            // only logs a warning and does not navigate.
            DeviceAlbumSetJumper.jumpToDeviceAlbumSet(context, target.getDeviceId(), target.getName());
        } else {
            GalleryLog.warning("DistributeShareFeature", "not DistributeShareAlbumSet, can't jump");
        }
    }

    @Override
    public void jumpToAuthActivity(Activity activity, MediaSet targetSet) {
        if (targetSet instanceof DistributeDevice) {
            // Needs only the device id; any other set type logs the same warning as above and does
            // not navigate.
            DeviceAlbumSetJumper.jumpToAuthActivity(activity, ((DistributeDevice) targetSet).getDeviceId());
        } else {
            GalleryLog.warning("DistributeShareFeature", "not DistributeShareAlbumSet, can't jump");
        }
    }

    @Override
    public void sendOnStartActivity(Activity activity) {
        // These four lifecycle calls forward the activity to the auth session singleton; callers
        // are expected to send them as the activity moves through start, resume, pause and stop.
        AuthSession.getInstance().sendOnStartActivity(activity);
    }

    @Override
    public void sendOnResumeActivity(Activity activity) {
        AuthSession.getInstance().sendOnResumeActivity(activity);
    }

    @Override
    public void sendOnPauseActivity(Activity activity) {
        AuthSession.getInstance().sendOnPauseActivity(activity);
    }

    @Override
    public void sendOnStopActivity(Activity activity) {
        AuthSession.getInstance().sendOnStopActivity(activity);
        // The window-leak check on the batch query helper runs only on stop, after the auth
        // session has been told.
        DistributedDataBatchQueryHelper.getInstance().checkWindowLeak();
    }

    @Override
    public boolean getIsAuthorized(String deviceId) {
        return AuthSession.getInstance().getIsAuthorized(deviceId);
    }

    @Override
    public boolean isHomeDevice(String deviceId) {
        return DistributedDeviceFactory.getInstance().isHomeDevice(deviceId);
    }

    @Override
    public void updateRecordForPhotoChanged(Context context, MediaItem mediaItem, String sourceId,
            int version, String description) {
        // A null context or item skips every step, so no record is deleted or inserted.
        if (context == null || mediaItem == null) {
            return;
        }

        // sourceId and version fill the helper's filePath and fileType parameters; the old record
        // is deleted before the bulk insert, which receives description as its where argument.
        DistributedDataSyncHelper.deleteDistributedData(context, sourceId, version);
        DistributedDataSyncHelper.bulkInsertDistributedData(context, description);

        // The item's file path is wrapped in a single-element list for the helper, which takes a
        // list of paths to clear.
        List<String> list = Collections.singletonList(mediaItem.getFilePath());
        DistributeSharePhotoKitHelper.getInstance(context).deleteLocalMediaDistributedPaths(list);
    }

    @Override
    public void clearDownloadedLcdCache(Context context) {
        DistributeSharePhotoKitHelper.getInstance(context).clearDownloadedLcdCache();
    }

    @Override
    public void updateAppVisibleState(boolean isVisible) {
        // Visibility is passed to the trigger singleton, like the pull and discovery requests
        // above.
        DistributedInterfaceTrigger.getsInstance().triggerUpdateVisibleState(isVisible);
    }

    @Override
    public void handlePullDataCommand(String command) {
        // Pull commands and updated info are handed as raw strings to the AP accelerate helper,
        // which handles their parsing.
        DistributedDataApAccelerateHelper.getsInstance().handlePullDataCommand(command);
    }

    @Override
    public void handleUpdatedInfo(String info) {
        DistributedDataApAccelerateHelper.getsInstance().handleUpdatedInfo(info);
    }

    @Override
    public void apAcceleratePullData(DistributedDataPackage dataPackage) {
        // The overload below also passes a trigger type; this one leaves it to the trigger's own
        // default.
        DistributedInterfaceTrigger.getsInstance().triggerApAcceleratePullData(dataPackage);
    }

    @Override
    public void apAcceleratePullData(DistributedDataPackage dataPackage, TriggerType type) {
        DistributedInterfaceTrigger.getsInstance().triggerApAcceleratePullData(dataPackage, type);
    }

    @Override
    public void apAcceleratePullDataPackage(PackageInfo packageInfo) {
        DistributedInterfaceTrigger.getsInstance().triggerApAcceleratePullDataPackage(packageInfo);
    }

    @Override
    public void apAcceleratePrefetchMediaData(MediaSet mediaSet) {
        // Prefetch is requested for the whole set; the trigger decides what is fetched.
        DistributedInterfaceTrigger.getsInstance().triggerApAcceleratePrefetchMediaSharedData(mediaSet);
    }

    @Override
    public void apAcceleratePullAllFileData() {
        // Empty strings for the first two fields plus the FILE type and NONE trigger request a
        // pull of file data without naming a single target.
        PackageInfo packageInfo = new PackageInfo("", "", PackageInfoType.FILE, TriggerType.NONE);
        apAcceleratePullDataPackage(packageInfo);
    }

    @Override
    public DeviceAnimatorUpdater createConnectAdapter(AnimatorUpdateListener listener, Context context) {
        // The adapter is registered with the connect helper before being returned; callers must
        // pass it to removeAnimatorUpdater to unregister it.
        DistributeConnectAdapter adapter = new DistributeConnectAdapter(context);
        adapter.setListener(listener);
        DeviceConnectHelper.getInstance().addConnectChangeListener(adapter);
        return adapter;
    }

    @Override
    public void removeAnimatorUpdater(DeviceAnimatorUpdater updater) {
        // Updaters of any other implementation are ignored, since only DistributeConnectAdapter
        // instances were registered by createConnectAdapter.
        if (updater instanceof DistributeConnectAdapter) {
            DistributeConnectAdapter adapter = (DistributeConnectAdapter) updater;
            DeviceConnectHelper.getInstance().removeConnectChangeListener(adapter);
        }
    }

    @Override
    public void apAcceleratePullDeviceDataAsync() {
        // Goes through the policy's feature instance instead of this object, so the request
        // reaches whichever implementation the policy holds; DEVICE type with trigger NONE.
        DistributeSharePolicy.getDistributeShareFeatureInstance().apAcceleratePullDataPackage(
                new PackageInfo(PackageInfoType.DEVICE, TriggerType.NONE));
    }

    @Override
    public void apAcceleratePullDeviceDataAsyncSkipNew() {
        // Same as the method above except that the trigger type is SKIP_NEW.
        DistributeSharePolicy.getDistributeShareFeatureInstance().apAcceleratePullDataPackage(
                new PackageInfo(PackageInfoType.DEVICE, TriggerType.SKIP_NEW));
    }

    @Override
    public void reconnectP2p(DeviceAnimatorUpdater updater) {
        // The updater is handed to the connect helper for the reconnection.
        DeviceConnectHelper.getInstance().triggerDeviceReConnection(updater);
    }

    @Override
    public void setCloseConnectionEnable(boolean lock) {
        // Stores the flag in the device factory; isAbleToCloseConnection reads back the factory's
        // state.
        DistributedDeviceFactory.getInstance().setCloseConnectionEnable(lock);
    }

    @Override
    public boolean isAbleToCloseConnection() {
        return DistributedDeviceFactory.getInstance().isAbleToCloseConnection();
    }

    @Override
    public int getDeviceType(String id) {
        // The type code comes straight from the device factory for the given id.
        return DistributedDeviceFactory.getInstance().getDeviceType(id);
    }

    @Override
    public boolean isDistributeSwitchOn() {
        // Reads the switch state kept by the share switch utils, the same class that registers the
        // switch observer above.
        return DistributedShareSwitchUtils.isSwitchOn();
    }

    @Override
    public void closeP2pConnection() {
        // Requests a close through the connect helper; cancelCloseP2pConnection below asks the
        // same helper to cancel it.
        DeviceConnectHelper.getInstance().triggerCloseP2pConnection();
    }

    @Override
    public void cancelCloseP2pConnection() {
        DeviceConnectHelper.getInstance().cancelCloseP2pConnection();
    }

    @Override
    public String getAllDevicePath() {
        // Fixed path for the all-devices entry; it is not built from any device id.
        return "/distribute/all/device";
    }

    @Override
    public String getMetaKey() {
        // Fixed key names returned as-is; the meta key and the mini-thumb key differ only by the
        // prefix on the second.
        return "key";
    }

    @Override
    public String getMiniThumbKey() {
        return "mini_key";
    }
}
