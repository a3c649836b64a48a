/*
 * Client-side proxy that turns app requests into calls on the distributed-data service held in the
 * inherited remote field. The requests cover shared-data updates, pushes, pulls, paged queries,
 * result windows, file transfer, device lookup, change callbacks and P2P connections. Most methods
 * follow one path: validate arguments, make sure remote is non-null, optionally require a minimum
 * service API version through checkApiVersion, call the matching service method with the inherited
 * pkgName added, then map the returned integer through DistributedDataStatus.getStatus. Each
 * method that calls remote catches RemoteException and turns it into IPC_ERROR, a thrown
 * DistributedDataException, an empty list, null or false. hasSupportP2PFeature is the one method
 * that reads a content provider through the stored Context instead.
 */
package com.huawei.distributed.data.client;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import com.huawei.distributed.data.callback.CorruptionCallbackBinderImpl;
import com.huawei.distributed.data.callback.DataChangeCallback;
import com.huawei.distributed.data.callback.DataSyncCallback;
import com.huawei.distributed.data.callback.DeviceChangeCallbackBinderImpl;
import com.huawei.distributed.data.callback.P2PConnectionCallbackBinderImpl;
import com.huawei.distributed.data.exception.DistributedDataException;
import com.huawei.distributed.data.exception.DistributedDataNotSupportException;
import com.huawei.distributed.data.kvstore.common.DeviceChangeCallback;
import com.huawei.distributed.data.kvstore.common.DeviceFilterStrategy;
import com.huawei.distributed.data.kvstore.common.DeviceInfo;
import com.huawei.distributed.data.kvstore.common.KvStoreException;
import com.huawei.distributed.data.service.IDistributedDataService;
import com.huawei.distributed.data.service.ISharedDataWindow;
import com.huawei.distributed.data.utils.Utils;
import com.huawei.distributed.data.utils.log.RSLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Failures reach callers in three styles, and each method keeps its own. Most methods return a
 * DistributedDataStatus. updateSharedData, getConnectedDevicesInfo,
 * getConnectedDevicesInfoByDeviceId and getLocalDeviceInfo throw instead. The query methods,
 * createSharedDataWindow and getP2pDevices return an empty list or null. When adding a method,
 * keep the order of checks consistent with its neighbours, because that order decides which status
 * a caller sees when several problems hold at once.
 */
public class DistributedDataProxy extends BaseProxy {

    private static final String TAG = "DistributedDataProxy";

    /**
     * Read only by hasSupportP2PFeature, which needs a ContentResolver; every other method reaches
     * the service through remote instead.
     */
    private final Context context;

    /**
     * The superclass receives the same context first; this class keeps its own reference only for
     * the content-provider query.
     */
    public DistributedDataProxy(Context context) {
        super(context);
        this.context = context;
        RSLog.i(TAG, "Constructor");
    }

    /**
     * 在本地更新共享数据
     *
     * @param id 保证唯一性的标识
     * @param sharedDataList 共享数据List
     * @param operationType {@link OperationType}，表示添加或更新、删除操作
     * @return 每条数据存储的结果；HashMap的key为 SharedData，value为一个DistributedDataStatus，表示存储的成功或失败、失败的原因
     * @throws DistributedDataException 共享数据错误
     */
    public Map<SharedData, DistributedDataStatus> updateSharedData(String id, List<SharedData> sharedDataList,
                                                                   OperationType operationType)
        throws DistributedDataException {
        // Timestamps are logged only while Utils.isPerformanceTestOpen() is true. The begin and
        // end lines bracket the IPC round trip, but the end line is written only on the successful
        // return path, so a failed call logs a begin without an end.
        if (Utils.isPerformanceTestOpen()) {
            RSLog.i(TAG, "update shared data begin time: " + System.currentTimeMillis());
        }
        // Checks run in the order remote, operationType, list, so a disconnected service is
        // reported as SERVICE_NOT_CONNECT even when the arguments are also bad. Every failure here
        // is thrown as a DistributedDataException carrying the status, rather than returned.
        if (null == remote) {
            RSLog.e(TAG, "updateSharedData remote is null");
            throw new DistributedDataException(DistributedDataStatus.SERVICE_NOT_CONNECT,
                "updateSharedData remote is null.");
        }
        if (null == operationType) {
            RSLog.e(TAG, "updateSharedData operation is null");
            throw new DistributedDataException(DistributedDataStatus.INVALID_ARGUMENT,
                "updateSharedData operation is null.");
        }
        if (null == sharedDataList || 0 == sharedDataList.size()) {
            RSLog.e(TAG, "updateSharedData sharedDataList is null or empty");
            throw new DistributedDataException(DistributedDataStatus.INVALID_ARGUMENT,
                "updateSharedData sharedDataList is null or empty");
        }
        // Batch size is checked before any IPC. A list of 128 items passes, while 129 is rejected
        // with INVALID_ARGUMENT, so larger updates have to be split by the caller.
        if (sharedDataList.size() > 128) {
            RSLog.e(TAG, "updateSharedData sharedDataList is larger than 128");
            throw new DistributedDataException(DistributedDataStatus.INVALID_ARGUMENT,
                "updateSharedData sharedDataList is larger than 128");
        }

        // 该条数据是否存储成功的HashMap
        Map<SharedData, DistributedDataStatus> failMap = new HashMap<SharedData, DistributedDataStatus>();

        // The operation enum crosses the process boundary as its integer code from
        // getOperationType. The service answers with a map from each SharedData to an integer
        // result code.
        try {
            Map<SharedData, Integer> result =
                remote.updateSharedData(id, pkgName, sharedDataList, operationType.getOperationType());
            // A null map from the service is turned into a thrown DB_BUSY, so callers never
            // receive null from this method. An empty map is passed back as an empty result.
            if (null != result) {
                // Each integer code becomes a DistributedDataStatus. The returned map holds
                // exactly the keys the service reported on, so an item missing from the service's
                // answer is also missing here.
                for (Map.Entry<SharedData, Integer> entry : result.entrySet()) {
                    failMap.put(entry.getKey(), DistributedDataStatus.getStatus(entry.getValue()));
                }
            } else {
                RSLog.e(TAG, "updateSharedData failMap is null");
                throw new DistributedDataException(DistributedDataStatus.DB_BUSY, "updateSharedData failMap is null.");
            }

            RSLog.e(TAG, "updateSharedData failMap size: " + failMap.size());
            if (Utils.isPerformanceTestOpen()) {
                RSLog.i(TAG, "update shared data end time: " + System.currentTimeMillis());
            }
            return failMap;
        } catch (RemoteException exception) {
            RSLog.e(TAG, "updateSharedData RemoteException: " + exception.getMessage());
            throw new DistributedDataException(DistributedDataStatus.IPC_ERROR, "remote exception occur.");
        }
    }

    /**
     * 从远程设备上pull指定keyList的数值
     *
     * @param deviceId 设备ID
     * @param keyList 需要拉取的数据对应的key列表
     * @return 拉取操作的结果
     */
    public DistributedDataStatus pullSharedData(String deviceId, List<String> keyList) {
        // Pulls the listed keys from one device. keyList and deviceId are forwarded without
        // validation, so null or empty values are left to the service to judge. Results:
        // SERVICE_NOT_CONNECT without a connection, IPC_ERROR on RemoteException, otherwise the
        // service's code converted to a status.
        if (Utils.isPerformanceTestOpen()) {
            RSLog.i(TAG, "pull shared data1 start time: " + System.currentTimeMillis());
        }
        if (null == remote) {
            RSLog.e(TAG, "pullSharedData remote is null");
            return DistributedDataStatus.SERVICE_NOT_CONNECT;
        }
        try {
            int result = remote.pullSharedData(deviceId, keyList, pkgName);
            return DistributedDataStatus.getStatus(result);
        } catch (RemoteException exception) {
            RSLog.e(TAG, "pullSharedData RemoteException: " + exception.getMessage());
            return DistributedDataStatus.IPC_ERROR;
        }
    }

    /**
     * 从远程设备上拉取全部数值
     *
     * @param deviceId 设备ID
     * @return 拉取操作的结果
     */
    public DistributedDataStatus pullSharedData(String deviceId) {
        // Pull-all overload: the same flow as the key-list version, but it calls pullAllSharedData
        // and sends no key list.
        if (Utils.isPerformanceTestOpen()) {
            RSLog.i(TAG, "pull shared data2 start time: " + System.currentTimeMillis());
        }
        if (null == remote) {
            RSLog.e(TAG, "pullAllSharedData remote is null");
            return DistributedDataStatus.SERVICE_NOT_CONNECT;
        }

        try {
            int result = remote.pullAllSharedData(deviceId, pkgName);
            return DistributedDataStatus.getStatus(result);
        } catch (RemoteException exception) {
            RSLog.e(TAG, "pullAllSharedData RemoteException: " + exception.getMessage());
            return DistributedDataStatus.IPC_ERROR;
        }
    }

    /**
     * 向远程设备推送指定keyList的数值
     *
     * @param deviceId 设备ID
     * @param keyList 需要推送的数据对应的key列表
     * @return 推送操作的结果
     */
    public DistributedDataStatus pushSharedData(String deviceId, List<String> keyList) {
        // Push counterpart of pullSharedData with keys. There is no performance logging and no
        // argument validation; only the connection is checked before the IPC.
        if (null == remote) {
            RSLog.e(TAG, "pushSharedData remote is null");
            return DistributedDataStatus.SERVICE_NOT_CONNECT;
        }

        try {
            int result = remote.pushSharedData(deviceId, keyList, pkgName);
            return DistributedDataStatus.getStatus(result);
        } catch (RemoteException exception) {
            RSLog.e(TAG, "pushSharedData RemoteException: " + exception.getMessage());
            return DistributedDataStatus.IPC_ERROR;
        }
    }

    /**
     * 向远程设备推送指定范围的数值
     *
     * @param deviceId 设备ID
     * @param keyList 需要推送的数据对应的key列表
     * @param params 需要推送的数据类型范围
     * @return 推送操作的结果
     */
    public DistributedDataStatus pushSpecifiedSharedData(String deviceId, List<String> keyList,
                                                         QueryParameters params) {
        // The connection is checked before the version. With no service, a caller sees
        // SERVICE_NOT_CONNECT rather than NOT_SUPPORT.
        if (null == remote) {
            RSLog.e(TAG, "pushSharedData remote is null");
            return DistributedDataStatus.SERVICE_NOT_CONNECT;
        }
        // Requires service API 37: a service reporting 36 gives NOT_SUPPORT and 37 proceeds.
        // Because checkApiVersion also returns false when the version cannot be read, that case
        // becomes NOT_SUPPORT as well.
        if (!checkApiVersion(37)) {
            RSLog.e(TAG, "pushSpecifiedSharedData not support");
            return DistributedDataStatus.NOT_SUPPORT;
        }
        try {
            int result = remote.pushSpecifiedSharedData(deviceId, keyList, pkgName, params);
            return DistributedDataStatus.getStatus(result);
        } catch (RemoteException exception) {
            RSLog.e(TAG, "pushSharedData RemoteException: " + exception.getMessage());
            return DistributedDataStatus.IPC_ERROR;
        }
    }

    /**
     * 向远程设备推送全部数值
     *
     * @param deviceId 设备ID
     * @return 推送操作的结果
     */
    public DistributedDataStatus pushSharedData(String deviceId) {
        // Push-all overload; calls pushAllSharedData with only the device ID and package name.
        if (null == remote) {
            RSLog.e(TAG, "pushAllSharedData remote is null");
            return DistributedDataStatus.SERVICE_NOT_CONNECT;
        }
        try {
            int result = remote.pushAllSharedData(deviceId, pkgName);
            return DistributedDataStatus.getStatus(result);
        } catch (RemoteException exception) {
            RSLog.e(TAG, "pushAllSharedData RemoteException: " + exception.getMessage());
            return DistributedDataStatus.IPC_ERROR;
        }
    }

    /**
     * 注册指定deviceId和subscribeMode的监听
     *
     * @param deviceId 设备ID
     * @param subscribeMode 订阅模式
     * @param dataChangeListener 注册的数据监听类
     * @return 注册操作的结果
     */
    public DistributedDataStatus registerDataChangeListener(String deviceId, SubscribeMode subscribeMode,
                                                            IDataChangeListener dataChangeListener) {
        // Checks run as connection, subscribeMode, listener. deviceId is not checked and goes into
        // the ObserverInfo as given.
        if (null == remote) {
            RSLog.e(TAG, "registerDataChangeListener remote is null");
            return DistributedDataStatus.SERVICE_NOT_CONNECT;
        }
        if (null == subscribeMode) {
            RSLog.e(TAG, "registerDataChangeListener subscribeMode is null");
            return DistributedDataStatus.INVALID_ARGUMENT;
        }
        if (null == dataChangeListener) {
            RSLog.e(TAG, "registerDataChangeListener dataChangeListener is null");
            return DistributedDataStatus.INVALID_ARGUMENT;
        }
        // The subscription is identified by the pair of device ID and this package name.
        // unRegisterDataChangeListener rebuilds the same pair from deviceId and sends no listener,
        // so removal is keyed on that pair alone.
        ObserverInfo observerInfo = new ObserverInfo(deviceId, pkgName);
        DataChangeCallback callback;
        try {
            // Each call wraps the listener in a new DataChangeCallback. Registering the same
            // listener twice therefore hands the service two different callback objects.
            // subscribeMode crosses as its integer from getSubscribeMode.
            callback = new DataChangeCallback(dataChangeListener);
            int result = remote.registerDataChangeListener(observerInfo, subscribeMode.getSubscribeMode(), callback);
            return DistributedDataStatus.getStatus(result);
        } catch (RemoteException exception) {
            RSLog.e(TAG, "registerDataChangeListener RemoteException: " + exception.getMessage());
            return DistributedDataStatus.IPC_ERROR;
        }
    }

    /**
     * 注销指定deviceId的监听
     *
     * @param deviceId 设备ID
     * @return 注销操作的结果
     */
    public DistributedDataStatus unRegisterDataChangeListener(String deviceId) {
        // No listener is needed to unregister. Only the device ID plus package name pair is sent.
        if (null == remote) {
            RSLog.e(TAG, "unRegisterDataChangeListener remote is null");
            return DistributedDataStatus.SERVICE_NOT_CONNECT;
        }

        ObserverInfo observerInfo = new ObserverInfo(deviceId, pkgName);
        try {
            int result = remote.unRegisterDataChangeListener(observerInfo);
            return DistributedDataStatus.getStatus(result);
        } catch (RemoteException exception) {
            RSLog.e(TAG, "unRegisterDataChangeListener RemoteException: " + exception.getMessage());
            return DistributedDataStatus.IPC_ERROR;
        }
    }

    /**
     * 注册指定deviceId的同步监听
     *
     * @param deviceId 设备ID
     * @param dataSyncListener 注册的数据同步监听类
     * @return 注册操作的结果
     */
    public DistributedDataStatus registerDataSyncListener(String deviceId, IDataSyncListener dataSyncListener) {
        // Same shape as registerDataChangeListener, without a subscribe mode. A null listener is
        // rejected with INVALID_ARGUMENT after the connection check.
        if (null == remote) {
            RSLog.e(TAG, "registerDataSyncListener remote is null");
            return DistributedDataStatus.SERVICE_NOT_CONNECT;
        }
        if (null == dataSyncListener) {
            RSLog.e(TAG, "registerDataSyncListener dataSyncListener is null");
            return DistributedDataStatus.INVALID_ARGUMENT;
        }

        ObserverInfo observerInfo = new ObserverInfo(deviceId, pkgName);
        DataSyncCallback callback;
        try {
            // A fresh DataSyncCallback wrapper is built for every registration. The service sees
            // only the wrapper, never the listener itself.
            callback = new DataSyncCallback(dataSyncListener);
            int result = remote.registerDataSyncListener(observerInfo, callback);
            return DistributedDataStatus.getStatus(result);
        } catch (RemoteException exception) {
            RSLog.e(TAG, "registerDataSyncListener RemoteException: " + exception.getMessage());
            return DistributedDataStatus.IPC_ERROR;
        }
    }

    /**
     * 注销指定deviceId的同步监听
     *
     * @param deviceId 设备ID
     * @return 注销操作的结果
     */
    public DistributedDataStatus unRegisterDataSyncListener(String deviceId) {
        // Removes the sync listener keyed by device ID and package name. It mirrors
        // unRegisterDataChangeListener but calls the sync-specific service method.
        if (null == remote) {
            RSLog.e(TAG, "unRegisterDataSyncListener remote is null");
            return DistributedDataStatus.SERVICE_NOT_CONNECT;
        }

        ObserverInfo observerInfo = new ObserverInfo(deviceId, pkgName);
        try {
            int result = remote.unRegisterDataSyncListener(observerInfo);
            return DistributedDataStatus.getStatus(result);
        } catch (RemoteException exception) {
            RSLog.e(TAG, "unRegisterDataSyncListener RemoteException: " + exception.getMessage());
            return DistributedDataStatus.IPC_ERROR;
        }
    }

    /**
     * 查询指定key所在设备上满足特定template的数据
     *
     * @param deviceId 设备ID
     * @param key 数据对应key
     * @param template 查询条件
     * @return 查询到的数据
     */
    public List<SharedData> querySharedData(String deviceId, String key, String template) {
        // Collects every page of a templated query into one list. The same Token goes to each call
        // of querySharedDataInner, and pages are appended until the token reports finished or a
        // page comes back null or empty. A disconnected service yields an empty list, the same as
        // a query with no matches.
        List<SharedData> finalResult = new ArrayList<SharedData>();
        if (null == remote) {
            RSLog.e(TAG, "querySharedData remote is null");
            return finalResult;
        }
        Token token = new Token();
        List<SharedData> result;
        while (!token.isFinish()) {
            result = querySharedDataInner(deviceId, key, template, pkgName, token);
            // A null page ends the loop and returns what was gathered so far. For example, pages
            // of 50 and 50 followed by null return 100 items and no error.
            if (null == result) {
                token.setFinish(true);
                RSLog.e(TAG, "querySharedData partialRet is null");
                return finalResult;
            }
            // An empty page also ends the loop. This is how a RemoteException in
            // querySharedDataInner stops the paging: the inner method marks the token finished and
            // returns its initial empty list.
            if (result.size() == 0) {
                token.setFinish(true);
                RSLog.e(TAG, "queryAllSharedData partialRet is empty");
                return finalResult;
            }

            finalResult.addAll(result);
        }
        RSLog.i(TAG, "querySharedData end result size: " + finalResult.size());
        return finalResult;
    }

    /**
     * 查询指定key所在设备上满足特定template的数据
     *
     * @param deviceId 设备ID
     * @param key 数据对应key
     * @param template 查询条件
     * @param token 查询数据往返标识
     * @return 查询到的数据
     */
    private List<SharedData> querySharedDataInner(String deviceId, String key, String template, String pkgName,
                                                  Token token) {
        // Starts with an empty list so both failure paths return empty rather than null. When the
        // remote call throws, the assignment never completes and result still refers to this list.
        // Marking the token finished on both failure paths keeps the caller's loop from spinning.
        List<SharedData> result = new ArrayList<SharedData>();
        if (null == remote) {
            token.setFinish(true);
            return result;
        }
        try {
            // The pkgName parameter shadows the inherited field. The caller passes that field, so
            // the value sent is the same.
            result = remote.querySharedData(deviceId, key, template, pkgName, token);
            return result;
        } catch (RemoteException exception) {
            token.setFinish(true);
            RSLog.e(TAG, "querySharedDataInner RemoteException: " + exception.getMessage());
        }
        return result;
    }

    /**
     * 查询指定key所在设备上的全部数据
     *
     * @param deviceId 设备ID
     * @param key 数据对应key
     * @return 查询到的数据
     */
    public List<SharedData> querySharedData(String deviceId, String key) {
        // Two-argument overload of the paged query. It runs the same accumulate-until-finished
        // loop without a template and fetches pages through queryAllSharedDataInner.
        List<SharedData> finalResult = new ArrayList<SharedData>();
        if (null == remote) {
            RSLog.e(TAG, "queryAllSharedData remote is null");
            return finalResult;
        }
        Token token = new Token();
        List<SharedData> result;
        while (!token.isFinish()) {
            result = queryAllSharedDataInner(deviceId, key, pkgName, token);
            if (null == result) {
                token.setFinish(true);
                RSLog.e(TAG, "queryAllSharedData partialRet is null");
                return finalResult;
            }
            if (result.size() == 0) {
                token.setFinish(true);
                RSLog.e(TAG, "queryAllSharedData partialRet is empty");
                return finalResult;
            }

            finalResult.addAll(result);
        }
        RSLog.i(TAG, "queryAllSharedData end result size: " + finalResult.size());
        return finalResult;
    }

    /**
     * 查询指定key所在设备上的全部数据
     *
     * @param deviceId 设备ID
     * @param key 数据对应key
     * @param token 查询数据往返标识
     * @return 查询到的数据
     */
    private List<SharedData> queryAllSharedDataInner(String deviceId, String key, String pkgName, Token token) {
        // Mirror of querySharedDataInner for the untemplated query. It returns the initial empty
        // list and marks the token finished when there is no connection or the IPC throws.
        List<SharedData> result = new ArrayList<SharedData>();
        if (null == remote) {
            token.setFinish(true);
            return result;
        }
        try {
            result = remote.queryAllSharedData(deviceId, key, pkgName, token);
            return result;
        } catch (RemoteException exception) {
            token.setFinish(true);
            RSLog.e(TAG, "queryAllSharedDataInner RemoteException: " + exception.getMessage());
        }
        return result;
    }

    /**
     * 创建远程结果集
     *
     * @param deviceId 设备ID
     * @param key 数据对应key
     * @param template 查询条件
     * @return 远程结果集对象
     */
    public SharedDataWindow createSharedDataWindow(String deviceId, String key, String template) {
        // Returns null both without a connection and when creation fails. A RemoteException is
        // only logged and then falls through to the null check below instead of returning
        // directly.
        if (null == remote) {
            RSLog.e(TAG, "createSharedDataWindow remote is null");
            return null;
        }
        ISharedDataWindow dataWindow = null;
        try {
            dataWindow = remote.createSharedDataWindow(deviceId, key, template, pkgName);
        } catch (RemoteException exception) {
            RSLog.e(TAG, "createSharedDataWindow RemoteException: " + exception.getMessage());
        }
        if (null == dataWindow) {
            RSLog.e(TAG, "createSharedDataWindow sharedDataWindowProxy is null");
            return null;
        }

        // The binder interface is wrapped for the caller. closeSharedDataWindow unwraps it again
        // with getSharedDataWindowProxy, so the window must be closed by passing this same wrapper
        // object back.
        SharedDataWindow sharedDataWindow = new SharedDataWindow(dataWindow);
        return sharedDataWindow;
    }

    /**
     * 关闭客户端远程结果集
     *
     * @param deviceId 设备ID
     * @param dataWindow 远程结果集
     * @return 关闭结果
     */
    public DistributedDataStatus closeSharedDataWindow(String deviceId, SharedDataWindow dataWindow) {
        // The connection is checked before the arguments. A null deviceId or window is rejected
        // without any IPC.
        if (null == remote) {
            RSLog.e(TAG, "closeSharedDataWindow remote is null");
            return DistributedDataStatus.SERVICE_NOT_CONNECT;
        }
        if (null == deviceId || null == dataWindow) {
            return DistributedDataStatus.INVALID_ARGUMENT;
        }

        try {
            int result =
                remote.closeSharedDataWindow(deviceId, dataWindow.getSharedDataWindowProxy(), pkgName);
            return DistributedDataStatus.getStatus(result);
        } catch (RemoteException exception) {
            RSLog.e(TAG, "closeSharedDataWindow RemoteException: " + exception.getMessage());
            return DistributedDataStatus.IPC_ERROR;
        }
    }

    /**
     * pull指定设备上的图片或视频数据
     *
     * @param appId App唯一标识
     * @param deviceId 设备ID
     * @param dataInfo 要pull的数据
     * @return 操作结果
     */
    public DistributedDataStatus pullData(String appId, String deviceId, PhotoDataInfo dataInfo) {
        // Validation runs before both the version and connection checks, so bad input is reported
        // as INVALID_ARGUMENT even with no service. A valid request on an old service is reported
        // as NOT_SUPPORT before any connection problem is.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(deviceId) || null == dataInfo) {
            RSLog.e(TAG, "pullData failed: param is null");
            return DistributedDataStatus.INVALID_ARGUMENT;
        }
        // The data type must lie in the inclusive numeric range from META_DATA's code to
        // MEDIA_DATA's code. Any value between them passes, and only values outside that span are
        // rejected.
        if (dataInfo.getDataType() < DataType.META_DATA.getDataType()
            || dataInfo.getDataType() > DataType.MEDIA_DATA.getDataType()) {
            RSLog.e(TAG, "pullData failed: invalid fileType");
            return DistributedDataStatus.INVALID_ARGUMENT;
        }
        // The query's key prefix and the provider method must be non-empty, and keyCount must be
        // positive. A keyCount of 0 is rejected and 1 is accepted.
        String key = dataInfo.getQueryParameters().getKeyPrefix();
        int keyCount = dataInfo.getQueryParameters().getKeyCount();
        String method = dataInfo.getProviderMethod();
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(method) || keyCount <= 0) {
            RSLog.e(TAG, "pullData failed: dataInfo param error");
            return DistributedDataStatus.INVALID_ARGUMENT;
        }
        // pullData needs service API 37 or higher.
        if (!checkApiVersion(37)) {
            RSLog.e(TAG, "pullData not support");
            return DistributedDataStatus.NOT_SUPPORT;
        }
        if (null == remote) {
            RSLog.e(TAG, "pullData remote is null");
            return DistributedDataStatus.SERVICE_NOT_CONNECT;
        }

        try {
            int result = remote.pullData(pkgName, appId, deviceId, dataInfo);
            RSLog.i(TAG, "current ret equals: " + result);
            return DistributedDataStatus.getStatus(result);
        } catch (RemoteException exception) {
            RSLog.e(TAG, "pullData RemoteException: " + exception.getMessage());
            return DistributedDataStatus.IPC_ERROR;
        }
    }

    /**
     * pull指定设备上的元数据
     *
     * @param appId App唯一标识
     * @param deviceId 设备ID
     * @param dataInfo 要pull的数据
     * @return 操作结果
     */
    public DistributedDataStatus pullMetaData(String appId, String deviceId, PhotoDataInfo dataInfo) {
        // Same validation and order as pullData. The version bar is higher, and the call goes to
        // remote.pullMetaData.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(deviceId) || null == dataInfo) {
            RSLog.e(TAG, "pullMetaData failed: param is null");
            return DistributedDataStatus.INVALID_ARGUMENT;
        }
        if (dataInfo.getDataType() < DataType.META_DATA.getDataType()
            || dataInfo.getDataType() > DataType.MEDIA_DATA.getDataType()) {
            RSLog.e(TAG, "pullMetaData failed: invalid fileType");
            return DistributedDataStatus.INVALID_ARGUMENT;
        }
        String key = dataInfo.getQueryParameters().getKeyPrefix();
        int keyCount = dataInfo.getQueryParameters().getKeyCount();
        String method = dataInfo.getProviderMethod();
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(method) || keyCount <= 0) {
            RSLog.e(TAG, "pullMetaData failed: dataInfo param error");
            return DistributedDataStatus.INVALID_ARGUMENT;
        }
        // Requires API 39. A service at 37 or 38 therefore accepts pullData but answers
        // NOT_SUPPORT here.
        if (!checkApiVersion(39)) {
            RSLog.e(TAG, "pullMetaData not support");
            return DistributedDataStatus.NOT_SUPPORT;
        }
        if (null == remote) {
            RSLog.e(TAG, "pullMetaData remote is null");
            return DistributedDataStatus.SERVICE_NOT_CONNECT;
        }

        try {
            int result = remote.pullMetaData(pkgName, appId, deviceId, dataInfo);
            RSLog.i(TAG, "current ret equals: " + result);
            return DistributedDataStatus.getStatus(result);
        } catch (RemoteException exception) {
            RSLog.e(TAG, "pullData RemoteException: " + exception.getMessage());
            return DistributedDataStatus.IPC_ERROR;
        }
    }

    /**
     * 拉取文件
     *
     * @param appId App唯一标识
     * @param fromDeviceId 当前设备ID
     * @param fileType 拉取文件类型
     * @param metadataList 需要拉取的文件数据信息列表
     * @param transPriority 传输速度策略
     * @return 拉取操作的结果
     */
    public DistributedDataStatus pullFiles(String appId, String fromDeviceId, int fileType,
                                           List<SharedData> metadataList, TransPriority transPriority) {
        if (Utils.isPerformanceTestOpen()) {
            RSLog.i(TAG, "pullFiles begin time: " + System.currentTimeMillis());
        }
        // An empty or null list is rejected before anything else is looked at, because the next
        // steps read the first entry.
        if (null == metadataList || metadataList.isEmpty()) {
            RSLog.e(TAG, "pullFiles failed: metadataList is null");
            return DistributedDataStatus.INVALID_ARGUMENT;
        }
        // Only fileType values 1 and 2 are accepted, and pushFiles applies the same rule. Any
        // other integer returns INVALID_ARGUMENT.
        if ((fileType != 1) && (fileType != 2)) {
            RSLog.e(TAG, "pullFiles failed: invalid fileType");
            return DistributedDataStatus.INVALID_ARGUMENT;
        }

        // 目标设备ID取自第一条数据，且不能与当前设备相同
        SharedData sharedData = metadataList.get(0);
        // Only the first entry's device_id is examined. Later entries in metadataList are
        // forwarded without this check.
        String deviceId = sharedData.getAsString("device_id");
        if (TextUtils.isEmpty(deviceId)) {
            RSLog.e(TAG, "pullFiles failed: toDeviceId in SharedData is null or empty");
            return DistributedDataStatus.INVALID_ARGUMENT;
        }
        // equals is called on the non-empty value read from the data. A null fromDeviceId simply
        // does not match and passes this check.
        if (deviceId.equals(fromDeviceId)) {
            RSLog.e(TAG, "pullFiles failed: toDeviceId equals fromDeviceId, illegal!");
            return DistributedDataStatus.INVALID_ARGUMENT;
        }
        // Unlike most methods, the connection is checked only after all arguments are validated.
        if (null == remote) {
            RSLog.e(TAG, "pullFiles remote is null");
            return DistributedDataStatus.SERVICE_NOT_CONNECT;
        }

        try {
            // transPriority crosses as its integer via getCode (HIGH 0, LOW 1). appId comes before
            // pkgName here while pushFiles sends pkgName first, so each call must keep the order
            // of its service method's parameters.
            int result =
                remote.pullFiles(appId, pkgName, fileType, metadataList, transPriority.getCode());
            return DistributedDataStatus.getStatus(result);
        } catch (RemoteException exception) {
            RSLog.e(TAG, "pullFiles RemoteException: " + exception.getMessage());
            return DistributedDataStatus.IPC_ERROR;
        }
    }

    /**
     * 向deviceId推送文件
     *
     * @param appId App唯一标识
     * @param deviceId 设备ID
     * @param fileType 推送文件类型
     * @param metadataList 需要推送的文件数据信息列表
     * @return 推送操作的结果
     */
    public DistributedDataStatus pushFiles(String appId, String deviceId, int fileType,
                                           List<SharedData> metadataList) {
        // pushFiles checks the list and fileType only. deviceId and appId go to the service
        // unvalidated, and no device_id is read from the entries.
        if (null == metadataList || metadataList.isEmpty()) {
            RSLog.e(TAG, "pushFiles failed: metadataList is null");
            return DistributedDataStatus.INVALID_ARGUMENT;
        }

        if ((fileType != 1) && (fileType != 2)) {
            RSLog.e(TAG, "pushFiles failed: invalid fileType");
            return DistributedDataStatus.INVALID_ARGUMENT;
        }

        if (null == remote) {
            RSLog.e(TAG, "pushFiles remote is null");
            return DistributedDataStatus.SERVICE_NOT_CONNECT;
        }

        try {
            int result = remote.pushFiles(pkgName, appId, deviceId, fileType, metadataList);
            return DistributedDataStatus.getStatus(result);
        } catch (RemoteException exception) {
            RSLog.i(TAG, "pushFiles RemoteException: " + exception.getMessage());
            return DistributedDataStatus.IPC_ERROR;
        }
    }

    /**
     * 删除分布式数据
     *
     * @param appId App唯一标识
     * @return 删除操作的结果
     */
    public DistributedDataStatus removeDistributedData(String appId) {
        // Removal needs only API 5, the lowest bar among the version checks here.
        if (null == remote) {
            RSLog.e(TAG, "removeDistributedData remote is null");
            return DistributedDataStatus.SERVICE_NOT_CONNECT;
        }
        if (!checkApiVersion(5)) {
            RSLog.e(TAG, "removeDistributedData not support");
            return DistributedDataStatus.NOT_SUPPORT;
        }
        try {
            // All KV connections are closed through PhotoKitHelper before the service is asked to
            // remove data. The close therefore still takes effect when the remote call then fails
            // or throws.
            PhotoKitHelper.closeAllKvConnections();
            int result = remote.removeDistributedData(appId, pkgName);
            return DistributedDataStatus.getStatus(result);
        } catch (RemoteException exception) {
            RSLog.i(TAG, "removeDistributedData RemoteException: " + exception.getMessage());
            return DistributedDataStatus.IPC_ERROR;
        }
    }

    /**
     * Returns true only when getApiVersionCode reports at least the required version. For a
     * required 18, a reported 18 passes and 17 fails. A KvStoreException while reading the version
     * is logged and treated as unsupported.
     */
    private boolean checkApiVersion(int version) {
        try {
            int apiVersion = super.getApiVersionCode();
            if (apiVersion >= version) {
                return true;
            }
        } catch (KvStoreException e) {
            RSLog.e(TAG, "checkApiVersion: " + e.getMessage());
        }
        return false;
    }

    /**
     * 重构分布式索引
     *
     * @param appId App唯一标识
     * @param keys 分布式索引key
     * @return 重构操作的结果
     */
    public DistributedDataStatus rebuildDistributeIndex(String appId, List<String> keys) {
        // No version gate and no argument checks. appId and keys go to the service as given.
        if (null == remote) {
            RSLog.e(TAG, "rebuildDistributeIndex remote is null");
            return DistributedDataStatus.SERVICE_NOT_CONNECT;
        }
        try {
            int result = remote.rebuildDistributeIndex(appId, keys, pkgName);
            return DistributedDataStatus.getStatus(result);
        } catch (RemoteException exception) {
            RSLog.i(TAG, "rebuildDistributeIndex RemoteException: " + exception.getMessage());
            return DistributedDataStatus.IPC_ERROR;
        }
    }

    /**
     * 获取在线的设备信息
     *
     * @param strategy 设备过滤策略
     * @return 设备信息列表
     * @throws DistributedDataException 分布式异常
     */
    public List<DeviceInfo> getConnectedDevicesInfo(DeviceFilterStrategy strategy)
        throws DistributedDataException {
        // Throwing variant, with checks in the order strategy, API 18, connection. A missing
        // strategy is therefore reported even without a service, and an old service shows
        // NOT_SUPPORT before any connection problem.
        if (Objects.isNull(strategy)) {
            RSLog.e(TAG, "getConnectedDevicesInfo strategy is null");
            throw new DistributedDataException(DistributedDataStatus.INVALID_ARGUMENT,
                "getConnectedDevicesInfo strategy is null.");
        }

        if (!checkApiVersion(18)) {
            RSLog.e(TAG, "getConnectedDevicesInfo not support");
            throw new DistributedDataException(DistributedDataStatus.NOT_SUPPORT,
                "getConnectedDevicesInfo not support.");
        }

        if (null == remote) {
            RSLog.e(TAG, "getConnectedDevicesInfo proxy is null");
            throw new DistributedDataException(DistributedDataStatus.SERVICE_NOT_CONNECT,
                "getConnectedDevicesInfo proxy is null.");
        }

        try {
            // The strategy crosses as its integer from getStrategy. The service's list is returned
            // as is, without copying or filtering here.
            return remote.getConnectedDevicesInfo(pkgName, strategy.getStrategy());
        } catch (RemoteException exception) {
            RSLog.e(TAG, "getConnectedDevicesInfo remote error " + exception.getMessage());
            throw new DistributedDataException(DistributedDataStatus.IPC_ERROR,
                "getConnectedDevicesInfo remote error");
        }
    }

    /**
     * 获取指定设备ID的在线设备信息
     *
     * @param strategy 设备过滤策略
     * @param deviceId 设备ID
     * @return 设备信息
     * @throws DistributedDataException 分布式异常
     */
    public DeviceInfo getConnectedDevicesInfoByDeviceId(DeviceFilterStrategy strategy, String deviceId)
        throws DistributedDataException {
        // Checks run as strategy, connection, then API 39, which differs from
        // getConnectedDevicesInfo's order. An unsupported service raises
        // DistributedDataNotSupportException rather than a DistributedDataException carrying
        // NOT_SUPPORT.
        if (Objects.isNull(strategy)) {
            RSLog.e(TAG, "getConnectedDevicesInfo strategy is null");
            throw new DistributedDataException(DistributedDataStatus.INVALID_ARGUMENT,
                "getConnectedDevicesInfoByDeviceId strategy is null.");
        }

        if (null == remote) {
            RSLog.e(TAG, "getConnectedDevicesInfo proxy is null");
            throw new DistributedDataException(DistributedDataStatus.SERVICE_NOT_CONNECT,
                "getConnectedDevicesInfoByDeviceId proxy is null.");
        }

        if (!checkApiVersion(39)) {
            RSLog.e(TAG, "function getConnectedDevicesInfoByDeviceId is not support");
            throw new DistributedDataNotSupportException("Not support");
        }

        try {
            // deviceId is not validated here and goes straight to the service together with the
            // strategy's integer.
            return remote.getConnectedDevicesInfoByDeviceId(pkgName, strategy.getStrategy(), deviceId);
        } catch (RemoteException exception) {
            RSLog.e(TAG, "getConnectedDevicesInfo remote error " + exception.getMessage());
            throw new DistributedDataException(DistributedDataStatus.IPC_ERROR,
                "getConnectedDevicesInfo remote error");
        }
    }

    /**
     * 获取本端信息
     *
     * @return 本端信息
     * @throws DistributedDataException 分布式异常
     */
    public DeviceInfo getLocalDeviceInfo() throws DistributedDataException {
        // Connection is checked before API 18. No package name is sent, since the service call
        // takes no arguments.
        if (null == remote) {
            RSLog.e(TAG, "getLocalDeviceInfo proxy is null");
            throw new DistributedDataException(DistributedDataStatus.SERVICE_NOT_CONNECT,
                "getLocalDeviceInfo proxy is null.");
        }

        if (!checkApiVersion(18)) {
            RSLog.e(TAG, "getLocalDeviceInfo not support");
            throw new DistributedDataException(DistributedDataStatus.NOT_SUPPORT, "getLocalDeviceInfo not support.");
        }

        try {
            return remote.getLocalDeviceInfo();
        } catch (RemoteException exception) {
            RSLog.e(TAG, "getLocalDeviceInfo remote error " + exception.getMessage());
            throw new DistributedDataException(DistributedDataStatus.IPC_ERROR, "getLocalDeviceInfo remote error");
        }
    }

    /**
     * 注册设备变更回调
     *
     * @param callback 设备变更回调
     * @param strategy 设备过滤策略
     * @return 注册结果
     */
    public DistributedDataStatus registerDeviceChangeCallback(DeviceChangeCallback callback,
                                                              DeviceFilterStrategy strategy) {
        // Both arguments are required, then the connection, then API 18.
        if (null == callback || null == strategy) {
            RSLog.e(TAG, "registerDeviceChangeCallback callback or strategy is null");
            return DistributedDataStatus.INVALID_ARGUMENT;
        }

        if (null == remote) {
            RSLog.e(TAG, "registerDeviceChangeCallback proxy is null");
            return DistributedDataStatus.SERVICE_NOT_CONNECT;
        }

        if (!checkApiVersion(18)) {
            RSLog.e(TAG, "registerDeviceChangeCallback not support");
            return DistributedDataStatus.NOT_SUPPORT;
        }

        // A new binder wrapper is made for each registration, and this class keeps no reference to
        // it.
        DeviceChangeCallbackBinderImpl callbackImpl = new DeviceChangeCallbackBinderImpl(callback);
        try {
            int result = remote.registerDeviceChangeCallback(pkgName, callbackImpl, strategy.getStrategy());
            return DistributedDataStatus.getStatus(result);
        } catch (RemoteException exception) {
            RSLog.e(TAG, "registerDeviceChangeCallback remote error " + exception.getMessage());
            return DistributedDataStatus.IPC_ERROR;
        }
    }

    /**
     * 注销设备变更回调
     *
     * @param callback 设备变更回调
     * @return 注销结果
     */
    public DistributedDataStatus unRegisterDeviceChangeCallback(DeviceChangeCallback callback) {
        if (null == callback) {
            RSLog.e(TAG, "unRegisterDeviceChangeCallback callback is null");
            return DistributedDataStatus.INVALID_ARGUMENT;
        }

        if (null == remote) {
            RSLog.e(TAG, "unRegisterDeviceChangeCallback proxy is null");
            return DistributedDataStatus.SERVICE_NOT_CONNECT;
        }

        if (!checkApiVersion(18)) {
            RSLog.e(TAG, "unRegisterDeviceChangeCallback not support");
            return DistributedDataStatus.NOT_SUPPORT;
        }

        // No wrapper from registration is stored, so unregistering sends a newly built
        // DeviceChangeCallbackBinderImpl around the same callback.
        DeviceChangeCallbackBinderImpl callbackImpl = new DeviceChangeCallbackBinderImpl(callback);
        try {
            int result = remote.unRegisterDeviceChangeCallback(pkgName, callbackImpl);
            return DistributedDataStatus.getStatus(result);
        } catch (RemoteException exception) {
            RSLog.e(TAG, "unRegisterDeviceChangeCallback remote error " + exception.getMessage());
            return DistributedDataStatus.IPC_ERROR;
        }
    }

    /**
     * 设置Kvstore同步功能是否启用
     *
     * @param appId App唯一标识
     * @param enabled 启用标志
     * @return 结果
     */
    public DistributedDataStatus setCapabilityEnabled(String appId, boolean enabled) {
        // Toggles the capability for one appId under this package. It needs API 18, and appId is
        // forwarded unchecked.
        if (null == remote) {
            RSLog.e(TAG, "setCapabilityEnabled remote is null");
            return DistributedDataStatus.SERVICE_NOT_CONNECT;
        }
        if (!checkApiVersion(18)) {
            RSLog.e(TAG, "setCapabilityEnabled not support");
            return DistributedDataStatus.NOT_SUPPORT;
        }
        try {
            int result = remote.setCapabilityEnabled(appId, pkgName, enabled);
            return DistributedDataStatus.getStatus(result);
        } catch (RemoteException exception) {
            RSLog.e(TAG, "setCapabilityEnabled RemoteException: " + exception.getMessage());
            return DistributedDataStatus.IPC_ERROR;
        }
    }

    /**
     * 注册数据库损坏回调
     *
     * @param appId App唯一标识
     * @param corruptionCb 数据库损坏回调
     * @return 注册操作的结果
     */
    public DistributedDataStatus registerCorruptionCallback(String appId, CorruptionCallback corruptionCb) {
        // The callback is required. Then come the connection check and API 19.
        if (null == corruptionCb) {
            RSLog.e(TAG, "registerCorruptionCallback corruptionCallback is null");
            return DistributedDataStatus.INVALID_ARGUMENT;
        }

        if (null == remote) {
            RSLog.e(TAG, "registerCorruptionCallback remote is null");
            return DistributedDataStatus.SERVICE_NOT_CONNECT;
        }

        if (!checkApiVersion(19)) {
            RSLog.e(TAG, "registerCorruptionCallback not support");
            return DistributedDataStatus.NOT_SUPPORT;
        }

        // Here the ObserverInfo pairs appId, not a device ID, with the package name.
        ObserverInfo observerInfo = new ObserverInfo(appId, pkgName);
        try {
            CorruptionCallbackBinderImpl corruptionCallbackBinderImpl =
                new CorruptionCallbackBinderImpl(corruptionCb);
            int result = remote.registerCorruptionCallback(observerInfo, corruptionCallbackBinderImpl);
            return DistributedDataStatus.getStatus(result);
        } catch (RemoteException exception) {
            RSLog.e(TAG, "registerKvStoreCorruptionCallback RemoteException: " + exception.getMessage());
            return DistributedDataStatus.IPC_ERROR;
        }
    }

    /**
     * Registers for P2P connection events under the appId plus package name pair. The callback is
     * wrapped in a P2PConnectionCallbackBinderImpl, and the method needs API 34.
     */
    public DistributedDataStatus registerP2PConnectionCallback(String appId, P2PConnectionCallback p2PConnectCallback) {
        if (null == p2PConnectCallback) {
            RSLog.e(TAG, "registerP2PConnectCallback p2PConnectCallback is null");
            return DistributedDataStatus.INVALID_ARGUMENT;
        }

        if (null == remote) {
            RSLog.e(TAG, "registerP2PConnectCallback remote is null");
            return DistributedDataStatus.SERVICE_NOT_CONNECT;
        }

        if (!checkApiVersion(34)) {
            RSLog.e(TAG, "registerP2PConnectionCallback not support");
            return DistributedDataStatus.NOT_SUPPORT;
        }

        ObserverInfo observerInfo = new ObserverInfo(appId, pkgName);
        try {
            P2PConnectionCallbackBinderImpl p2PConnectionCallbackBinder =
                new P2PConnectionCallbackBinderImpl(p2PConnectCallback);
            int result = remote.registerP2PConnectionCallback(observerInfo, p2PConnectionCallbackBinder);
            return DistributedDataStatus.getStatus(result);
        } catch (RemoteException exception) {
            RSLog.e(TAG, "registerP2PConnectCallback RemoteException: " + exception.getMessage());
            return DistributedDataStatus.IPC_ERROR;
        }
    }

    /**
     * A non-empty deviceId is required before the connection and the API 37 check. timeout is
     * forwarded with no range check.
     */
    public DistributedDataStatus openP2PConnection(String deviceId, long timeout) {
        if (TextUtils.isEmpty(deviceId)) {
            RSLog.e(TAG, "createP2PConnection deviceId is null or empty");
            return DistributedDataStatus.INVALID_ARGUMENT;
        }
        if (null == remote) {
            RSLog.e(TAG, "createP2PConnection remote is null");
            return DistributedDataStatus.SERVICE_NOT_CONNECT;
        }
        if (!checkApiVersion(37)) {
            RSLog.e(TAG, "createP2PConnection not support");
            return DistributedDataStatus.NOT_SUPPORT;
        }
        try {
            int result = remote.openP2PConnection(deviceId, pkgName, timeout);
            return DistributedDataStatus.getStatus(result);
        } catch (RemoteException exception) {
            RSLog.e(TAG, "createP2PConnection RemoteException: " + exception.getMessage());
            return DistributedDataStatus.IPC_ERROR;
        }
    }

    /**
     * Needs only API 34, while opening, closing or removing a connection needs 37. A service at 34
     * to 36 can therefore enable P2P but answer NOT_SUPPORT to those calls.
     */
    public DistributedDataStatus setP2PEnabled(String appId, boolean enabled) {
        if (null == remote) {
            RSLog.e(TAG, "setP2PEnabled remote is null");
            return DistributedDataStatus.SERVICE_NOT_CONNECT;
        }
        if (!checkApiVersion(34)) {
            RSLog.e(TAG, "setP2PEnabled not support");
            return DistributedDataStatus.NOT_SUPPORT;
        }
        try {
            int result = remote.setP2PEnabled(appId, pkgName, enabled);
            return DistributedDataStatus.getStatus(result);
        } catch (RemoteException exception) {
            RSLog.e(TAG, "setP2PEnabled RemoteException: " + exception.getMessage());
            return DistributedDataStatus.IPC_ERROR;
        }
    }

    /**
     * Unlike openP2PConnection, the service call carries only the device ID, without pkgName.
     */
    public DistributedDataStatus closeP2PConnection(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            RSLog.e(TAG, "closeP2pConnection: deviceId is null or empty");
            return DistributedDataStatus.INVALID_ARGUMENT;
        }
        if (null == remote) {
            RSLog.e(TAG, "closeP2pConnection: remote is null");
            return DistributedDataStatus.SERVICE_NOT_CONNECT;
        }
        if (!checkApiVersion(37)) {
            RSLog.e(TAG, "closeP2pConnection: not support");
            return DistributedDataStatus.NOT_SUPPORT;
        }
        try {
            int result = remote.closeP2PConnection(deviceId);
            return DistributedDataStatus.getStatus(result);
        } catch (RemoteException exception) {
            RSLog.e(TAG, "closeP2pConnection RemoteException: " + exception.getMessage());
            return DistributedDataStatus.IPC_ERROR;
        }
    }

    /**
     * Same checks as closeP2PConnection: non-empty deviceId, connection, API 37. Only the device
     * ID is sent.
     */
    public DistributedDataStatus removeP2PConnection(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            RSLog.e(TAG, "removeP2pConnection: deviceId is null or empty");
            return DistributedDataStatus.INVALID_ARGUMENT;
        }
        if (null == remote) {
            RSLog.e(TAG, "removeP2pConnection: remote is null");
            return DistributedDataStatus.SERVICE_NOT_CONNECT;
        }
        if (!checkApiVersion(37)) {
            RSLog.e(TAG, "removeP2pConnection: not support");
            return DistributedDataStatus.NOT_SUPPORT;
        }
        try {
            int result = remote.removeP2PConnection(deviceId);
            return DistributedDataStatus.getStatus(result);
        } catch (RemoteException exception) {
            RSLog.e(TAG, "removeP2pConnection RemoteException: " + exception.getMessage());
            return DistributedDataStatus.IPC_ERROR;
        }
    }

    /**
     * Does not use remote. It queries a content provider through the stored Context, asking for
     * one column. SUCCESS results only when the first row's first column equals 1. A null cursor,
     * no rows or any other value such as 0 gives NOT_SUPPORT.
     */
    public DistributedDataStatus hasSupportP2PFeature() {
        Uri uri = Uri.parse("content://" + "com.huawei.distributed.data.service.provider");
        Cursor cursor = null;
        try {
            RSLog.i(TAG, "hasSupportP2PFeature: " + uri.getAuthority());
            // IllegalArgumentException and NullPointerException from the query are mapped to
            // NOT_SUPPORT. Other exceptions are not caught here.
            cursor = context.getContentResolver().query(
                uri, new String[]{"hasSupportP2p"}, null, null);
            int hasSupport = 0;
            if (cursor != null && cursor.getCount() != 0 && cursor.moveToFirst()) {
                hasSupport = cursor.getInt(0);
            }
            RSLog.e(TAG, "hasSupportP2PFeature: " + hasSupport);
            if (hasSupport == 1) {
                return DistributedDataStatus.SUCCESS;
            } else {
                return DistributedDataStatus.NOT_SUPPORT;
            }
        } catch (IllegalArgumentException | NullPointerException e) {
            RSLog.e(TAG, "hasSupportP2PFeature: exception " + e.getMessage());
            return DistributedDataStatus.NOT_SUPPORT;
        } finally {
            // The cursor is closed on every path, including both returns inside the try and the
            // catch.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns an empty, unmodifiable list when there is no connection, when the API is below 37
     * and on RemoteException. Callers cannot tell these cases apart from having no P2P devices.
     */
    public List<String> getP2pDevices() {
        if (null == remote) {
            RSLog.e(TAG, "getP2pDevices: remote is null");
            return Collections.emptyList();
        }
        if (!checkApiVersion(37)) {
            RSLog.e(TAG, "getP2pDevices: not support");
            return Collections.emptyList();
        }
        try {
            return remote.getP2pDevices();
        } catch (RemoteException exception) {
            RSLog.e(TAG, "getP2pDevices RemoteException: " + exception.getMessage());
            return Collections.emptyList();
        }
    }

    @Override
    public boolean isDdmpReady() {
        // Reading remote into a local once means the null check and the IPC use the same
        // reference. The method reports true without asking the service when there is no
        // connection or the API is below 38. It reports false when the IPC throws.
        IDistributedDataService service = this.remote;
        if (null == service) {
            RSLog.e(TAG, "isDdmpReady: remote is null");
            return true;
        }
        if (!checkApiVersion(38)) {
            return true;
        }
        boolean ready = false;
        try {
            ready = service.isDdmpReady();
        } catch (RemoteException exception) {
            RSLog.e(TAG, "isDdmpReady RemoteException: " + exception.getMessage());
        }
        RSLog.i(TAG, "isDdmpReady:" + ready);
        return ready;
    }

    /**
     * Maps the transfer priority to the integer sent over IPC by pullFiles: HIGH is 0 and LOW is
     * 1.
     */
    public enum TransPriority {
        HIGH(0), LOW(1);

        /**
         * Set only by the constructor, so each constant's code is fixed.
         */
        private int code;

        TransPriority(int code) {
            this.code = code;
        }

        public int getCode() {
            return this.code;
        }
    }
}
