/*
 * Declares the entry contract for the distributed sharing feature. It covers background data
 * syncing, device and connection queries, distributed media records in SQLite, thumbnail fetching,
 * prefetch pulls, album records, connection animations, authorisation and listener registration.
 * It extends the generic feature interface and the policy's auth-session interface, so an
 * implementation must satisfy both contracts too. Many methods are overloads that differ by taking
 * a database handle, a context, a device id or a media set. Listener methods come in add/remove or
 * set/remove pairs.
 */
package com.huawei.gallery.feature.distributeshare;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.MediaSource;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.ThreadPool;
import com.huawei.gallery.distributeshare.DistributedDataPackage;
import com.huawei.gallery.distributeshare.DistributedInterfaceTrigger;
import com.huawei.gallery.distributeshare.PackageInfo;
import com.huawei.gallery.feature.IFeature;
import com.huawei.gallery.feature.distributeshare.alldevices.AllDevicesContract;
import com.huawei.gallery.feature.distributeshare.alldevices.AnimatorUpdateListener;
import com.huawei.gallery.feature.distributeshare.alldevices.DeviceAnimatorUpdater;
import com.huawei.gallery.feature.search.DistributedDeviceMonitorListener;
import com.huawei.gallery.feature.search.DistributedGroupListener;

import java.util.List;
import java.util.Map;
import java.util.Optional;

public interface InterfaceDistributeShareFeature extends IFeature, DistributeSharePolicy.InterfaceAuthSession {
    /**
     * Fully qualified implementation class names kept as plain strings, so moving or renaming
     * those classes is not checked by the compiler and requires updating these values.
     */
    public static final String CLASS_PATH = "com.huawei.gallery.distributeshare.featureimpl.DistributeShareFeatureImpl";
    public static final String FEATURE_ENTRY_CLASS_PATH = "com.huawei.gallery.distributeshare.featureimpl.DistributeShareFeatureEntry";

    // share data service
    public void startDistributedSyncService(Context context, int delay);

    /**
     * Overload without the delay argument of the method above.
     */
    public void startDistributedSyncService(Context context);

    public void startDistributedSyncServiceByChargeIn(Context context);

    public void clearDistributedData();

    public void rebuildDistributedIndex();

    public void disconnectDataService();

    public void registerDistributedSwitchObserver(Context context);

    /**
     * Both handlers take raw strings, so any message format is interpreted by the implementation.
     */
    public void handlePullDataCommand(String message);

    public void handleUpdatedInfo(String media);

    // share album utils
    public boolean isDistributeSwitchOn();

    public String getMetaKey();

    public String getMiniThumbKey();

    public boolean isDistributeShareItem(MediaItem item);

    public boolean isDistributeShareDevice(MediaSet set);

    public boolean isDistributeShareAlbumSet(MediaSet set);

    public boolean isConnectedDevice(MediaSet set);

    /**
     * Overloaded to test either a media set or a raw device id string.
     */
    public boolean isConnectedDevice(String deviceId);

    public boolean isHomeDevice(String deviceId);

    public int getDeviceType(String deviceId);

    public String getDeviceName(MediaSet set);

    public String getDeviceNameById(String deviceId);

    public List<String> getOtherConnectedDeviceNameList();

    /**
     * Icons come back as int values, looked up either by device id or by media set.
     */
    public int getDeviceIcon(String deviceId);

    public int getDeviceIcon(MediaSet mediaSet);

    public String getDeviceId(MediaSet set);

    public String getGroupId();

    public List<String> getOtherConnectedDeviceId();

    public List<String> getOtherDeviceId();

    public List<String> getOtherDeviceNameList();

    public String getLocalDeviceName();

    public String getPersistLocalDevice();

    public boolean isSupportP2pFeature(Context context);

    /**
     * Returns a boxed Boolean, so unboxing it directly in a condition throws NullPointerException
     * if an implementation returns null.
     */
    public Boolean isSupportDistributedAbility(Context context);

    public String getAllDevicePath();

    public MediaSource createDistributeMediaSource(GalleryApp application);

    // share media set utils
    public Boolean isDistributedMediaSet(MediaSet mediaSet);

    public String getOriginFilePath(Context context, String deviceId, String path, String path_m);

    /**
     * Takes one device id, a string-to-string map and the running ThreadPool job context, and
     * returns a list of strings.
     */
    public List<String> getOriginFilePaths(Context context, ThreadPool.JobContext job, String deviceId, Map<String, String> map);

    public ContentValues updateDistributedValues(ContentValues values, String originPath, String lcdPath, long size);

    // share media utils
    public Map<String, Pair<Integer, String>> getIdMap(SQLiteDatabase db, String whereClause, String column, String[] selectionArgs);

    /**
     * Overloaded to check either a pair of paths or a whole media set.
     */
    public boolean isThumbnailDirty(String originPath, String lcdPath);

    public boolean isThumbnailDirty(MediaSet mediaSet);

    public void clearDownloadedLcdCache(Context context);

    /**
     * actionType is a plain int, here and in the update and delete methods that take one.
     */
    public void checkAndDownloadDistributedThumb(List<Path> itemList, int actionType);

    public void correctAlbumInfoToDistributed(SQLiteDatabase db);

    public void updateRecordForPhotoChanged(Context context, MediaItem item, String originPath, int actionType, String lcdPath);

    public void updateDistributedAlbum(SQLiteDatabase db, Context context, String where, String[] selectionArgs);

    public void updateDistributedData(Context context, String where, int actionType);

    public void insertDistributedData(SQLiteDatabase db, Context context, ContentValues values, long size, boolean isDirty);

    /**
     * This overload works on an explicit SQLiteDatabase with values and bound where arguments,
     * unlike the context-based overload above that takes an action type.
     */
    public void updateDistributedData(SQLiteDatabase db, ContentValues values, String whereClause, String[] whereArgs);

    /**
     * Unlike the context-based overload below, this form returns an int.
     */
    public int deleteDistributedData(SQLiteDatabase db, Context context, String where, String[] selectionArgs);

    public void deleteDistributedData(Context context, String where, int actionType);

    /**
     * Same parameters and byte-array result as getThumbNonBlock below.
     */
    public byte[] getThumb(Context context, ContentValues cv, int type);

    public byte[] getThumbNonBlock(Context activity, ContentValues cv, int type);

    public void addThumbnailObserver(MediaSet mediaSet);

    public void resetDistributedData();

    // share device utils
    public boolean isAbleToCloseConnection();

    public void cancelCloseP2pConnection();

    public void closeP2pConnection();

    public void setCloseConnectionEnable(boolean enable);

    public void updateAppVisibleState(boolean visibleState);

    public void bulkInsertDistributedData(Context context, String localSource);

    public void startDiscovery();

    public void checkConnection();

    public void downloadAllDeviceAlbumCover(GalleryApp mApplication);

    public void pullSharedData();

    public void flushAllDevices();

    public void downloadAllAlbumFirstScreenThumb(GalleryApp mApplication, String devieId);

    public void downloadAllAlbumFirstFiveScreenThumb(GalleryApp mApplication, String devieId, String albumName);

    // ap accelerate
    public void apAcceleratePullAllFileData();

    public void apAcceleratePullDeviceDataAsync();

    public void apAcceleratePullDeviceDataAsyncSkipNew();

    public void apAcceleratePullData(DistributedDataPackage pkg);

    /**
     * Second form also takes a trigger type from DistributedInterfaceTrigger.
     */
    public void apAcceleratePullData(DistributedDataPackage pkg, DistributedInterfaceTrigger.TriggerType type);

    public void apAcceleratePullDataPackage(PackageInfo pkgInfo);

    public void apAcceleratePrefetchMediaData(MediaSet set);

    // album utils
    public void insertAlbumRecord(Context context, String path);

    public void deleteAlbumRecord(Context context, String path);

    public void updateAlbumRecord(Context context, String path);

    // animation adapter
    public DeviceAnimatorUpdater createConnectAdapter(AnimatorUpdateListener listener, Context context);

    /**
     * Takes the DeviceAnimatorUpdater type that createConnectAdapter returns.
     */
    public void removeAnimatorUpdater(DeviceAnimatorUpdater updater);

    public void reconnectP2p(DeviceAnimatorUpdater updater);

    public InterfaceAuthManager createAuthManager(Context context);

    /**
     * Returns an Optional, so callers must handle the empty case where no watcher is produced.
     */
    public Optional<Destroyable> createActivityDeviceWatcher(Activity activity, MediaSet startSet);

    public void jumpToDistributeShareDevice(Activity activity, MediaSet startSet);

    public void jumpToAuthActivity(Activity activity, MediaSet startSet);

    /**
     * Paired with an argument-free remove, unlike the add/remove pairs below that pass the
     * listener back.
     */
    public void setDistributedGroupIdListener(DistributedGroupListener distributedGroupListener);

    public void removeDistributedGroupIdListener();

    /**
     * Callers should hand the same listener instance to the matching remove method.
     */
    public void addDistributedDeviceMonitorCallback(DistributedDeviceMonitorListener listener);

    public void removeDistributedDeviceMonitorCallback(DistributedDeviceMonitorListener listener);

    /**
     * Pair with removeDeviceStateChangeListener, passing the same instance.
     */
    public void addDeviceStateChangeListener(OnDeviceChangeListener l);

    public void removeDeviceStateChangeListener(OnDeviceChangeListener l);

    public AllDevicesContract createAllDeviceManager(Activity activity);
}
