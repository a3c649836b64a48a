package com.huawei.gallery.feature.distributeshare;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.MediaSource;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.ThreadPool;
import com.huawei.gallery.feature.IFeature;
import com.huawei.gallery.feature.distributeshare.alldevices.AllDevicesContract;
import com.huawei.gallery.feature.search.DistributedDeviceMonitorListener;
import com.huawei.gallery.feature.search.DistributedGroupListener;

import java.util.List;
import java.util.Optional;

/**
 * IDistributeShareFeature
 */
public interface IDistributeShareFeature extends IFeature, DistributeSharePolicy.InterfaceAuthSession {
    /**
     * setDistributedGroupIdListener
     *
     * @param listener DistributedGroupIdListener
     */
    void setDistributedGroupIdListener(DistributedGroupListener listener);

    /**
     * checkConnection
     */
    void checkConnection();

    /**
     * startDiscovery
     */
    void startDiscovery();

    /**
     * getLocalDeviceName
     *
     * @return {@link String}
     */
    String getLocalDeviceName();

    /**
     * pullSharedData
     */
    void pullSharedData();

    /**
     * jumpToDistributeShareDevice
     *
     * @param activity activity
     * @param deviceSet deviceSet
     * @param isAlbumSet isAlbumSet
     */
    void jumpToDistributeShareDevice(Activity activity, MediaSet deviceSet, boolean isAlbumSet);

    /**
     * 刷新所有的其他设备列表图
     */
    void flushAllDevices();

    /**
     * removeDistributedGroupIdListener
     */
    void removeDistributedGroupIdListener();

    /**
     * get all device path
     *
     * @return {@link String}
     */
    String getAllDevicePath();

    /**
     * 添加跨端观察者
     *
     * @param distributedDeviceSet {@link MediaSet}
     */
    void addThumbnailObserver(MediaSet distributedDeviceSet);

    /**
     * Supplies the contract that DistributeShareUIHelper.build() uses for hasDevice() and for
     * device-change callbacks.
     */
    AllDevicesContract createAllDeviceManager(Activity activity);

    /**
     * The returned manager has pause() and resume(), which callers drive from their own lifecycle.
     */
    IAuthManager createAuthManager(Context context);

    /**
     * get origin file paths
     *
     * @param context context
     * @param jobContext jobContext
     * @param ownId ownId
     * @param fileNames fileNames
     * @return {@link List < String >}
     */
    List<String> getOriginFilePaths(Context context, ThreadPool.JobContext jobContext,
                                           String ownId, List<String> fileNames);

    /**
     * 注册跨端设备上下线状态监听
     *
     * @param observer {@link OnDeviceChangeListener}
     */
    void addDeviceStateChangeListener(OnDeviceChangeListener observer);

    /**
     * 移除跨端设备上下线状态监听
     *
     * @param observer {@link OnDeviceChangeListener}
     */
    void removeDeviceStateChangeListener(OnDeviceChangeListener observer);

    /**
     * checkAndDownloadDistributedThumb
     *
     * @param itemUpdated item变化的分布式相册列表
     * @param version version
     */
    void checkAndDownloadDistributedThumb(List<Path> itemUpdated, int version);

    /**
     * get mini thumb key
     *
     * @return {@link  String}
     */
    String getMiniThumbKey();

    /**
     * get meta key
     *
     * @return {@link String}
     */
    String getMetaKey();

    void registerDistributedSwitchObserver(Context context);

    /**
     * The item, album set and device checks take the objects themselves, so callers need no path
     * lookup first.
     */
    boolean isDistributeShareItem(MediaItem mediaItem);

    boolean isDistributeShareAlbumSet(MediaSet albumSet);

    boolean isDistributeShareDevice(MediaSet deviceSet);

    /**
     * Takes a raw device id string, unlike the MediaSet-based checks above.
     */
    boolean isHomeDevice(String deviceId);

    /**
     * get Thumb
     *
     * @param context context
     * @param values values
     * @param type type
     * @return {@link byte[]}
     */
    byte[] getThumb(Context context, ContentValues values, int type);

    /**
     * getThumbNonBlock
     *
     * @param context context
     * @param values values
     * @param type type
     * @return {@link byte[]}
     */
    byte[] getThumbNonBlock(Context context, ContentValues values, int type);

    /**
     * get other device id
     *
     * @return {@link List<String>}
     */
    List<String> getOtherDeviceId();

    void resetDistributedData();

    String getGroupId();

    /**
     * startDistributedSyncService
     *
     * @param context Context
     */
    void startDistributedSyncService(Context context);

    /**
     * startDistributedSyncService
     *
     * @param context Context
     * @param needForced needForced
     */
    void startDistributedSyncService(Context context, boolean needForced);

    /**
     * getIdList
     *
     * @param db db
     * @param tableName tableName
     * @param whereClause whereClause
     * @param whereArgs whereArgs
     * @return list
     */
    List<String> getIdList(SQLiteDatabase db, String tableName,
            String whereClause, String[] whereArgs);

    /**
     * The boxed Boolean return type allows null, so callers that unbox it directly must be
     * prepared for a NullPointerException.
     */
    Boolean isSupportDistributedAbility(Context context);

    /**
     * bulkInsertDistributedData
     *
     * @param context
     *            context
     * @param deviceId
     *            deviceId
     */
    void bulkInsertDistributedData(Context context, String deviceId);

    /**
     * deleteDistributedData
     *
     * @param context
     *            context
     * @param deviceId
     *            deviceId
     */
    void deleteDistributedData(Context context, String deviceId);

    /**
     * deleteDistributedData
     *
     * @param context
     *            context
     * @param deviceId
     *            deviceId
     * @param type
     *            type
     */
    void deleteDistributedData(Context context, String deviceId, int type);

    /**
     * updateDistributedAlbum
     *
     * @param db
     *            db
     * @param context
     *            context
     * @param whereClause
     *            whereClause
     * @param whereArgs
     *            whereArgs
     */
    void updateDistributedAlbum(SQLiteDatabase db, Context context, String whereClause, String[] whereArgs);

    /**
     * 获取不同设备上的相册的名称
     *
     * @param albumSet
     *            albumSet
     * @return {@link String}
     */
    String getDeviceName(MediaSet albumSet);

    /**
     * 校验、矫正数据表中已存在的相册在分布式信息表中缺失的问题
     *
     * @param db
     *            {@link SQLiteDatabase}
     */
    void correctAlbumInfoToDistributed(SQLiteDatabase db);

    /**
     * 分布式库中插入图片
     *
     * @param db
     *            {@link SQLiteDatabase}
     * @param context
     *            {@link Context}
     * @param value
     *            {@link ContentValues}
     * @param itemId
     *            {@link Long}
     * @param thumbRequest
     *            {@link Boolean}
     *            thumbRequest
     */
    void insertDistributedData(SQLiteDatabase db, Context context, ContentValues value, long itemId,
            boolean thumbRequest);

    /**
     * IDistributeShareFeature
     *
     * @param db
     *            db
     * @param context
     *            context
     * @param where
     *            where
     * @param whereArgs
     *            whereArgs
     */
    void deleteDistributedData(SQLiteDatabase db, Context context, String where, String[] whereArgs);

    /**
     * 更新跨端数据的属性
     *
     * @param context
     *            context
     * @param deviceId
     *            deviceId
     * @param type
     *            type
     */
    void updateDistributedData(Context context, String deviceId, int type);

    /**
     * 更新跨端数据的属性
     *
     * @param origin
     *            {@link SQLiteDatabase}
     * @param tableName
     *            {@link String}
     * @param selection
     *            {@link String}
     * @param selectionArgs
     *            {@link String[]}
     * @param values
     *            {@link ContentValues}
     */
    void updateDistributedData(SQLiteDatabase origin, String tableName, String selection, String[] selectionArgs,
            ContentValues values);

    /**
     * 插入本端相册sha256信息到online分布式数据库
     *
     * @param context
     *            {@link Context}
     * @param hash
     *            {@link String}
     */
    void insertAlbumRecord(Context context, String hash);

    /**
     * 更新本端相册展示状态信息到online分布式数据库
     *
     * @param context
     *            {@link Context}
     * @param hash
     *            {@link String}
     */
    void updateAlbumRecord(Context context, String hash);

    /**
     * 删除本端相册sha256信息到online分布式数据库
     *
     * @param context
     *            {@link Context}
     * @param hash
     *            {@link String}
     */
    void deleteAlbumRecord(Context context, String hash);

    /**
     * 清除跨端数据库
     */
    void clearDistributedData();

    /**
     * updateDistributedValues
     *
     * @param values values
     * @param cloudAlbumId cloudAlbumId
     * @param sha256 sha256
     * @param id id
     * @return update
     */
    ContentValues updateDistributedValues(ContentValues values, String cloudAlbumId, String sha256, long id);

    /**
     * Callers should pass the same listener instance to removeDistributedDeviceMonitorCallback
     * that they registered here.
     */
    void addDistributedDeviceMonitorCallback(DistributedDeviceMonitorListener listener);

    void removeDistributedDeviceMonitorCallback(DistributedDeviceMonitorListener listener);

    void downloadAllDeviceAlbumCover();

    /**
     * An empty Optional means no watcher was created for this activity. A present value is a
     * Destroyable that the caller is responsible for tearing down.
     */
    Optional<Destroyable> createActivityDeviceWatcher(Activity activity, MediaSet deviceSet);

    /**
     * Boxed Boolean, as with the other checks that return Boolean: null is possible under this
     * signature.
     */
    Boolean isThumbnailDirty(MediaSet mediaSet);

    /**
     * Overload keyed by album id and key string instead of a MediaSet.
     */
    Boolean isThumbnailDirty(String cloudAlbumId, String key);

    /**
     * Returns a boxed Boolean, so the same null caution applies.
     */
    Boolean isDistributedMediaSet(MediaSet mediaSet);

    void rebuildDistributedIndex();

    String getPersistLocalDevice();

    List<String> getOtherDeviceNameList();

    /**
     * Single-file form that takes an album id and sha256. getOriginFilePaths resolves a list of
     * file names for an owner id instead.
     */
    String getOriginFilePath(Context context, String cloudAlbumId, String sha256);

    MediaSource createDistributeMediaSource(GalleryApp application);

    /**
     * Separate from getMiniThumbKey(); the two are declared as distinct methods and are not
     * interchangeable.
     */
    String getMiniThumbKeyName();
}
