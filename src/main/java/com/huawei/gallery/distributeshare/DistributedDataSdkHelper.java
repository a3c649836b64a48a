/*
 * Keeps one shared helper that binds the device, trust-group and distributed-data services and
 * wraps DistributedDataProxy for the gallery's sharing feature. Each service connects
 * asynchronously, and whichever of the data and group callbacks arrives second lets
 * initDistributedEnvironment read the trust group id, persist it, register data listeners and
 * start syncing. Push, pull, update, query, window and file-pull calls all use mGroupId and mostly
 * return early until mIsDistributedInited is set. Failures are logged and passed to DftUtils as
 * error events. Incoming changes flow through onDataChange and dealWithUpdateList into
 * onDataChangeCallback, which drops repeat thumbnail notices before forwarding to
 * SdkListenerHolder.
 */
package com.huawei.gallery.distributeshare;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Pair;

import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ResumedActivity;
import com.huawei.distributed.data.client.CorruptionCallback;
import com.huawei.distributed.data.client.DistributedDataProxy;
import com.huawei.distributed.data.client.DistributedDataStatus;
import com.huawei.distributed.data.client.IDataChangeListener;
import com.huawei.distributed.data.client.IDataSyncListener;
import com.huawei.distributed.data.client.OperationType;
import com.huawei.distributed.data.client.PhotoDataInfo;
import com.huawei.distributed.data.client.QueryParameters;
import com.huawei.distributed.data.client.ServiceConnectCallback;
import com.huawei.distributed.data.client.SharedData;
import com.huawei.distributed.data.client.SharedDataWindow;
import com.huawei.distributed.data.client.SubscribeMode;
import com.huawei.distributed.data.exception.DistributedDataException;
import com.huawei.gallery.distributeshare.device.DistributedDeviceFactory;
import com.huawei.gallery.distributeshare.device.DistributedDeviceInfo;
import com.huawei.gallery.distributeshare.dft.Constants;
import com.huawei.gallery.distributeshare.dft.DataClearError;
import com.huawei.gallery.distributeshare.dft.DataListenerRegisterError;
import com.huawei.gallery.distributeshare.dft.DataQueryError;
import com.huawei.gallery.distributeshare.dft.DataQueryStatics;
import com.huawei.gallery.distributeshare.dft.DataWindowOperationError;
import com.huawei.gallery.distributeshare.dft.DataWindowQueryError;
import com.huawei.gallery.distributeshare.dft.DataWriteError;
import com.huawei.gallery.distributeshare.dft.DeviceBindError;
import com.huawei.gallery.distributeshare.dft.DftUtils;
import com.huawei.gallery.distributeshare.dft.DistributedError;
import com.huawei.gallery.distributeshare.dft.HiTraceWrapper;
import com.huawei.gallery.distributeshare.settings.SettingsUtils;
import com.huawei.gallery.distributeshare.utils.AppVisibleStateUtils;
import com.huawei.gallery.distributeshare.utils.DistributedGallerySupportUtils;
import com.huawei.gallery.distributeshare.utils.DistributedShareSwitchUtils;
import com.huawei.gallery.distributeshare.utils.SharedPreferenceUtils;
import com.huawei.gallery.feature.distributeshare.DistributeSharePolicy;
import com.huawei.gallery.feature.distributeshare.OnDataServiceConnectListener;
import com.huawei.gallery.feature.search.DistributedDeviceMonitorListener;
import com.huawei.gallery.media.DistributedLcdThumb;
import com.huawei.gallery.util.commonutils.ListUtil;
import com.huawei.gallery.util.commonutils.MathUtils;
import com.huawei.gallery.util.logutils.LogUtils;
import com.huawei.gallery.util.logutils.MyPrinter;
import com.huawei.hwddmp.GroupManager;
import com.huawei.util.MetaDataQueryUtils;
import com.huawei.util.ProductShape;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

public class DistributedDataSdkHelper {
    /**
     * A non-forced push failure within this many milliseconds of onDataServiceConnected is still
     * logged but is not recorded as an error code.
     */
    private static final long DATA_SERVICE_PREPARE_TIME = 5000;
    private static final String DDMP_PACKAGE_NAME = "com.huawei.hwddmp";
    private static final String WINDOW_STRING = ", window:";
    private static final String PREFIX_KEY_STRING = ", prefixKey:";
    private static final String GROUP_TYPE = ", groupType:";
    private static final String DEVICE_ID_STRING = ", deviceId:";
    private static final String ERROR_CODE = "errorCode:";
    private static final String ERROR_MESSAGE = ", error message:";
    private static final String CONNECTOR = " - ";
    /**
     * Upper bound on mDownloadedThumbMap; once it holds 100 entries, the oldest inserted entry is
     * evicted before a new one is added.
     */
    private static final int MAX_CACHE_SIZE = 100;
    /**
     * Used twice: as the number of key characters shown in the updateSharedData log, and as the
     * most entries printUpdateFailDetails walks.
     */
    private static final int MAX_LOG_COUNT = 5;
    /**
     * Number of back-to-back DB_BUSY results for which handleSyncResult schedules a delayed retry;
     * a successful sync resets the counter.
     */
    private static final int MAX_DELAY_COUNT = 3;
    static final MyPrinter LOG = new MyPrinter(LogTags.getDistributeSharedTag("Data_SdkHelper"));
    /**
     * Guards every read and write of mDownloadedThumbMap, because thumbnail callbacks, deletes and
     * resetCache can run on different threads.
     */
    private static final Object DOWNLOAD_THUMB_MAP_LOCK = new Object();
    /**
     * isSupportDataDeviceInterface requires the installed package's long version code to be
     * strictly greater than this value.
     */
    private static final long MIN_DATA_DEVICE_INTERFACE_VERSION_CODE = 1001010740L;
    /**
     * getSubName keeps this many leading characters of ids written to logs.
     */
    private static final int STRING_LENGTH = 3;
    private static final int FIST_SCREEN_TAB_NUM = 4;
    /**
     * Created on first call and read only inside the class-locked getsInstance methods.
     */
    private static DistributedDataSdkHelper sInstance = null;
    /*package*/
    static final Map<Integer, Integer> DATA_CHANGE_TYPE_MAP = new HashMap<Integer, Integer>() {
        {
            put(0, 0);
            put(1, 1);
            put(2, 2);
            put(3, 4);
            put(4, 8);
        }
    };
    /**
     * getSharedData logs the timing of a window query only when it takes at least this many
     * milliseconds.
     */
    private static final int TIMEOUT_FIFTY_MS = 50;

    /**
     * Passed to the proxy's connect in bindDataService; it holds this helper so the connect and
     * disconnect events reach onDataServiceConnected and onDataServiceDisconnected.
     */
    private ServiceConnectCallback mDataServiceConnectCallback =
            new DistributedDataSdkHelperServiceConnectCallback(this);

    private Context mContext;
    /**
     * Built lazily by getDistributedDataProxy under the instance lock; the context of the first
     * call is the one used.
     */
    private DistributedDataProxy mDistributedDataProxy = null;
    /*package*/SdkListenerHolder mListenerHolder = new SdkListenerHolder();
    private CopyOnWriteArrayList<DistributedDeviceMonitorListener> mMonitorListenerList =
            new CopyOnWriteArrayList<DistributedDeviceMonitorListener>();
    /**
     * Set when the data service reports connected and cleared on disconnect or unbindDataService;
     * together with mIsGroupServiceBind it gates initDistributedEnvironment.
     */
    private boolean mIsDataServiceBind = false;
    /**
     * True from a connect that returned true until a service callback arrives, so checkConnection
     * does not start a second connect meanwhile; always changed under this instance's lock.
     */
    private boolean mIsDataServiceConnecting = false;
    private boolean mIsGroupServiceBind = false;

    /**
     * Set on the first initDistributedEnvironment run with both services bound, even if no group
     * id is found; cleared on either disconnect or by resetDistributedInitState.
     */
    private boolean mIsDistributedInited = false;
    /*package*/ String mGroupId = "";
    /**
     * Metadata key to hash of the lower-cased file path; insertion order makes the first iterator
     * entry the oldest, and re-putting an existing key keeps its place.
     */
    private Map<String, Integer> mDownloadedThumbMap = new LinkedHashMap<>();
    private GroupManager mGroupManager;
    /**
     * Consecutive DB_BUSY retries already scheduled, compared with MAX_DELAY_COUNT.
     */
    private int mDelayCount = 0;
    /**
     * Wall-clock time of the last data-service connect, used to mute early push errors.
     */
    private long mDataServiceReadyTime = 0;
    /**
     * Negative until the package version is read once; afterwards the cached value is reused.
     */
    private long mDataVersionCode = -1;

    private IDataChangeListener mDataChangeListener = new DistributedDataSdkHelperDataChangeListener(this);

    private CorruptionCallback mDataCorruptionListener = new DistributedDataSdkHelperCorruptionCallback(this);

    private IDataSyncListener mDataSyncListener = new DistributedDataSdkHelperDataSyncListener(this);

    /**
     * getContext prefers the global gallery context over the stored one, so the GroupManager may
     * be built with a context other than the argument.
     */
    protected DistributedDataSdkHelper(Context context) {
        mContext = context;
        mGroupManager = new GroupManager(getContext(), new GroupServiceConnection());
    }

    /*package*/
    final void dealWithUpdateList(int fileType, int progress, boolean isSuccess, int dataType,
                                  List<SharedData> dataList) {
        // Every item is forwarded to onDataChangeCallback with the same dataType; progress and
        // isSuccess are only logged. Items of file type 2 are also recorded as LCD thumbnails with
        // the current time, and their download cost is reported.
        for (SharedData data : dataList) {
            String deviceId = data.getAsString("device_id");
            String path = data.getAsString("path");
            String key = data.getAsString("key");
            LOG.i("download " + fileType + " progress: " + progress + ", result: " + isSuccess + ", "
                    + LogUtils.garbleFileName(data.getAsString("_display_name")) + " " + key);
            if (fileType == 2) {
                DistributedLcdThumb.insertRecord(key, deviceId, path, System.currentTimeMillis());
                DftUtils.getInstance().reportThumbDownloadCost(key, deviceId, fileType);
                // Closes the "pullFiles" trace that pullFiles opens when its type is 2; it runs
                // once per type-2 item received.
                HiTraceWrapper.getInstance().traceEnd("pullFiles");
            }
            onDataChangeCallback(dataType, deviceId, path, key);
        }
    }

    static public synchronized DistributedDataSdkHelper getsInstance(Context context) {
        // Only the first call's context is kept; later arguments are ignored, and a first call
        // through the no-argument overload stores a null context, leaving getContext to rely on
        // GalleryUtils.
        if (sInstance == null) {
            sInstance = new DistributedDataSdkHelper(context);
        }
        return sInstance;
    }

    static public synchronized DistributedDataSdkHelper getsInstance() {
        return getsInstance(null);
    }


    public void addDistributedMonitorListener(DistributedDeviceMonitorListener listener) {
        // The copy-on-write list lets listeners be added or removed while another thread iterates
        // it; adding the same listener twice keeps both copies.
        mMonitorListenerList.add(listener);
    }

    public void removeDistributedMonitorListener(DistributedDeviceMonitorListener listener) {
        mMonitorListenerList.remove(listener);
    }

    public synchronized DistributedDataProxy getDistributedDataProxy() {
        return getDistributedDataProxy(null);
    }

    public synchronized DistributedDataProxy getDistributedDataProxy(Context context) {
        // Once created, the proxy is reused, so a context passed to a later call has no effect.
        if (mDistributedDataProxy == null) {
            mDistributedDataProxy = new DistributedDataProxy(
                    context == null ? getContext() : context);
        }
        return mDistributedDataProxy;
    }

    public void onDataServiceConnected() {
        LOG.i("data service onDataServiceConnected");
        // Clears the connecting flag under the same lock checkConnection uses, records the ready
        // time for push error muting, then tries to initialise, which goes ahead only if the group
        // service is also bound.
        mIsDataServiceBind = true;
        synchronized (this) {
            mIsDataServiceConnecting = false;
        }
        mDataServiceReadyTime = System.currentTimeMillis();
        DistributedDeviceFactory.getInstance().registerDeviceChangeCallback();
        initDistributedEnvironment(false);
    }

    public void onDataServiceDisconnected() {
        LOG.i("data service onDataServiceDisconnected");
        // Drops bound, init and device state, then rebinds only if the sharing switch is on and a
        // gallery activity is resumed, so background disconnects stay disconnected.
        mIsDataServiceBind = false;
        synchronized (this) {
            mIsDataServiceConnecting = false;
        }
        DistributedDeviceFactory.getInstance().unRegisterDeviceChangeCallback();
        mIsDistributedInited = false;
        DistributedDeviceFactory.getInstance().clearDataDeviceInfo();
        if (DistributedShareSwitchUtils.isSwitchOn()
                && ResumedActivity.getInstance().getActivity() != null) {
            LOG.i("reconnect service");
            checkConnection(true);
        }
    }

    public void onGroupServiceConnected() {
        // The bound flag is set before initDistributedEnvironment so that, if the data service is
        // already up, initialisation completes here. Exceptions from adding the trust-group
        // listener are only logged.
        mIsGroupServiceBind = true;
        LOG.i("group service onGroupServiceConnected");
        initDistributedEnvironment(false);

        try {
            mGroupManager.addOnTrustGroupChangeListener(new DistributedDataSdkHelperTrustGroupChangeListener(this));
        } catch (SecurityException se) {
            LOG.e("GroupManager SecurityException");
        } catch (Exception e) {
            LOG.e("GroupManager Exception");
        }
    }

    /*package*/
    final String updateGroupId(String newGroupId) {
        // Stores and persists the new id and notifies listeners, then returns the id that was
        // stored before, which may be empty, so the caller can compare the two.
        mGroupId = newGroupId;
        String lastGroupId = SharedPreferenceUtils.getPreferenceStringValue("group_id");
        SharedPreferenceUtils.setPreferenceValue("group_id", mGroupId);

        getSdkListenerHolder().onGroupReceived(newGroupId);
        return lastGroupId;
    }

    public void onGroupServiceDisconnected() {
        LOG.i("group service onGroupServiceDisconnected");
        // Clears the group id and init flag at once so data calls stop; a rebind happens only with
        // the switch on and the gallery in the foreground, and passing true skips the group bind
        // time-out trigger. Failures are reported as bind errors with stage 3.
        mGroupId = "";
        mIsGroupServiceBind = false;
        mIsDistributedInited = false;
        if (!DistributedShareSwitchUtils.isSwitchOn()
                || ResumedActivity.getInstance().getActivity() == null) {
            return;
        }
        try {
            long startTime = System.currentTimeMillis();
            bindGroupService(true);
            LOG.i("rebind group service, cost " + (System.currentTimeMillis() - startTime));
        } catch (SecurityException se) {
            LOG.e("GroupManager SecurityException");
            DftUtils.getInstance().reportDeviceError(new DeviceBindError(
                    Constants.EVENT_ID_BIND_DISTRIBUTED_SERVICE_FAIL, Constants.ERROR_CODE_EXCEPTION_SECURITY, 3));
        } catch (Exception e) {
            LOG.e("GroupManager Exception");
            DftUtils.getInstance().reportDeviceError(new DeviceBindError(
                    Constants.EVENT_ID_BIND_DISTRIBUTED_SERVICE_FAIL, Constants.ERROR_CODE_EXCEPTION_UNKNOWN, 3));
        }
    }

    public void registerDataListener() {
        // The three data registrations return early when not initialised or, for change and sync,
        // when the group id is empty; the P2P connection callback is registered regardless.
        // unRegisterDataListener undoes only the change and sync listeners.
        registerDataChangeListener(mDataChangeListener);
        registerDataSyncListener(mDataSyncListener);
        registerDataCorruptionListener(mDataCorruptionListener);
        DistributedDeviceFactory.getInstance().registerP2pConnectionCallback();
    }

    public void unRegisterDataListener() {
        unRegisterDataChangeListener();
        unRegisterDataSyncListener();
    }

    public SdkListenerHolder getSdkListenerHolder() {
        return mListenerHolder;
    }

    public CopyOnWriteArrayList<DistributedDeviceMonitorListener> getDeviceMonitorListener() {
        return mMonitorListenerList;
    }

    public void startDiscovery() {
        // Any exception from discovery is swallowed and reported, with security failures told
        // apart from other errors.
        try {
            DistributedDeviceFactory.getInstance().startDiscovery();
        } catch (SecurityException se) {
            LOG.e("start discovery securityException exception");
            DftUtils.getInstance().reportDeviceError(new DistributedError(
                    Constants.EVENT_ID_DISCOVER_DEVICE_FAIL, Constants.ERROR_CODE_EXCEPTION_SECURITY));
        } catch (Exception e) {
            LOG.e("start discovery exception");
            DftUtils.getInstance().reportDeviceError(new DistributedError(
                    Constants.EVENT_ID_DISCOVER_DEVICE_FAIL, Constants.ERROR_CODE_EXCEPTION_UNKNOWN));
        }
    }

    private String getGroupManagerInfo() {
        long startTime = System.currentTimeMillis();
        // Takes the first trust group of type 0, or "" when there is none, and persists it. If the
        // previous stored id was non-empty and differs ignoring case, the old group's data is
        // removed with reason 1 and sync data is reset. Example: stored "G1", current "" means
        // G1's data is removed. removeDistributedData only acts when mIsDistributedInited is true,
        // which initDistributedEnvironment sets before calling this.
        List<String> userGroupList = mGroupManager.getTrustGroupListByType(0);
        LOG.i("getTrustGroupListByType cost " + (System.currentTimeMillis() - startTime));
        String currentGroupId = "";
        if (userGroupList != null && userGroupList.size() > 0) {
            currentGroupId = userGroupList.get(0);
        }

        String lastGroupId = SharedPreferenceUtils.getPreferenceStringValue("group_id");
        SharedPreferenceUtils.setPreferenceValue("group_id", currentGroupId);
        if (!TextUtils.isEmpty(lastGroupId)
                && !lastGroupId.equalsIgnoreCase(currentGroupId)) {
            LOG.i("last group " + lastGroupId + ", current group " + currentGroupId);
            removeDistributedData(lastGroupId, 1);
            DistributedDataSyncHelper.resetDistributedData();
        }

        return currentGroupId;
    }

    public boolean connect(boolean checkSwitch) {
        // Stop the task to disconnect data service
        DistributedInterfaceTrigger.getsInstance().removeDisconnectDataService();
        // Binds in order device, group, data; an exception in any step skips the later ones,
        // reports a bind error with stage 1 and returns false. Only the data proxy's connect
        // result is returned, since that is what checkConnection tracks.
        long startTime;
        try {
            startTime = System.currentTimeMillis();
            DistributedDeviceFactory.getInstance().bindDeviceService(checkSwitch);
            LOG.i("device binding ... " + (System.currentTimeMillis() - startTime));
            bindGroupService(checkSwitch);
            LOG.i("group binding ... " + (System.currentTimeMillis() - startTime));
            boolean result = bindDataService();
            LOG.i("data service connecting ... " + (System.currentTimeMillis() - startTime));
            return result;
        } catch (SecurityException se) {
            LOG.e("init device, group, data service security exception: "
                    + se.getMessage());
            DftUtils.getInstance().reportDeviceError(new DeviceBindError(
                    Constants.EVENT_ID_BIND_DISTRIBUTED_SERVICE_FAIL, Constants.ERROR_CODE_EXCEPTION_SECURITY, 1));
        } catch (Exception e) {
            LOG.e("init device, group, data service exception");
            DftUtils.getInstance().reportDeviceError(new DeviceBindError(
                    Constants.EVENT_ID_BIND_DISTRIBUTED_SERVICE_FAIL, Constants.ERROR_CODE_EXCEPTION_UNKNOWN, 1));
        }

        return false;
    }

    public boolean checkConnection() {
        return checkConnection(false);
    }

    public boolean checkConnection(boolean checkSwitch) {
        return checkConnection(checkSwitch, null, false);
    }

    public synchronized boolean checkConnection(boolean checkSwitch,
                                                OnDataServiceConnectListener listener,
                                                boolean checkLogin) {
        // The sharing switch is bypassed only when checkLogin is true.
        if (!DistributedShareSwitchUtils.isSwitchOn() && !checkLogin) {
            LOG.e("checkConnection switch off");
            return false;
        }

        // The listener is queued only while not yet bound; when already bound it is not called,
        // and the method just returns true.
        if (!mIsDataServiceBind) {
            if (null != listener) {
                getSdkListenerHolder().addServiceListener(listener);
            }
            if (!mIsDataServiceConnecting) {
                // The connecting flag takes connect's result, so a failed connect leaves it false
                // and the next call retries. The return value is the bound state, which becomes
                // true only after onDataServiceConnected, so a first call usually returns false
                // and the queued listener hears later.
                mIsDataServiceConnecting = connect(checkSwitch);
            }
        }
        LOG.i("checkConnection sIServiceBind:" + mIsDataServiceBind + ", sIsConnecting:" +
                mIsDataServiceConnecting);

        return mIsDataServiceBind;
    }

    public Optional<Map<SharedData, DistributedDataStatus>> updateSharedData(
            List<SharedData> dataList, OperationType operation) {
        // Returns empty when the list is empty, there is no group id, the operation is null or
        // initialisation has not run; no proxy call happens then.
        if (ListUtil.isEmpty(dataList) || TextUtils.isEmpty(mGroupId) || operation == null
                || !mIsDistributedInited) {
            return Optional.empty();
        }

        // The first item's key stands for the whole batch, both in the log and in the data type of
        // any error report.
        String key = dataList.get(0).getAsString("key");
        String logKey;
        if (TextUtils.isEmpty(key)) {
            logKey = " null key ";
        } else {
            // Shows at most five characters; for example "album_42" is logged as "album".
            logKey = key.substring(0, MathUtils.min(MAX_LOG_COUNT, key.length()));
        }
        LOG.i("updateSharedData " + logKey + " size:" + dataList.size() +
                ", operationType:" + operation);

        List<String> curPathList = new ArrayList<>(dataList.size());
        // Only items with a key are logged and have their path collected; keyless items still go
        // to the proxy in the full list.
        for (SharedData data : dataList) {
            String curKey = data.getAsString("key");
            if (TextUtils.isEmpty(curKey)) {
                continue;
            }

            printInputDetail(curKey, data);
            String path = data.getAsString("path");
            if (!TextUtils.isEmpty(path)) {
                curPathList.add(path);
            }
        }

        Optional<Map<SharedData, DistributedDataStatus>> result = updateSharedData(
                dataList, key, operation, curPathList);
        // Empty only when the proxy threw something other than DistributedDataException.
        if (!result.isPresent()) {
            LOG.i("updateSharedData fail by null results");
            return Optional.empty();
        }

        // Any entry in the returned map is treated as a possible failure, so the map is logged
        // before being returned.
        printUpdateFailDetails(result.get(), operation, key);

        return result;
    }

    private Optional<Map<SharedData, DistributedDataStatus>> updateSharedData(
            List<SharedData> dataList, String key, OperationType operation,
            List<String> curPathList) {
        // Runs before every update, whatever its outcome.
        DistributedDataBatchQueryHelper.getInstance().unInitCloseFailWindow();
        Map<SharedData, DistributedDataStatus> statusMap = null;
        int errorCode = -1;
        final int dataSize = dataList.size();
        try {
            // errorCode stays -1 when this returns normally, so the finally block reports nothing
            // for the call itself.
            statusMap = getDistributedDataProxy().updateSharedData(
                    mGroupId, dataList, operation);
            // Local media paths are created only for insert and update, and only after the proxy
            // call returned without throwing.
            if (operation == OperationType.INSERT || operation == OperationType.UPDATE) {
                DistributeSharePhotoKitHelper.getInstance(getContext()).
                        createLocalMediaDistributedPath(
                                curPathList, DistributedDeviceFactory.getInstance().
                                        getLocalDeviceId());
            }
        } catch (DistributedDataException exp) {
            LOG.e("updateSharedData fail:"
                    + exp.getDistributedDataStatus() + ", " + exp.getMessage());
            // Every item gets the exception's status, so callers see a per-item failure just as if
            // the proxy had returned it.
            statusMap = new HashMap<>(0);
            for (SharedData shareData : dataList) {
                statusMap.put(shareData, exp.getDistributedDataStatus());
            }
            errorCode = exp.getDistributedDataStatus().getErrorCode();
        } catch (Exception exp) {
            LOG.e("updateSharedData fail");
            errorCode = Constants.ERROR_CODE_EXCEPTION_UNKNOWN;
        } finally {
            final int dataType = Constants.getDistributedDataType(key);
            reportUpdateDataError(errorCode, operation.getOperationType(),
                    dataType, dataSize);
        }

        return Optional.ofNullable(statusMap);
    }

    private void printInputDetail(String key, SharedData data) {
        // Album entries are always logged; file entries only in debug builds.
        if (key.startsWith("album_")) {
            LOG.i("printInputDetail:" + key + CONNECTOR
                    + LogUtils.garbleFileName(
                    data.getAsString("albumName")) + ", "
                    + data.getAsString("coverKey") + ", "
                    + data.getAsString("PhotoNum"));
        }
        if (DistributedConstant.IS_DEBUG && key.startsWith("file_")) {
            LOG.i("printInputDetail:" + key + CONNECTOR
                    + LogUtils.garbleFileName(
                    data.getAsString("_display_name")) + ", "
                    + data.toJson().length() + ", "
                    + data.getAsString("relative_bucket_id") + ", "
                    + data.getAsString("key"));
        }
    }

    private void printUpdateFailDetails(Map<SharedData, DistributedDataStatus> statusMap,
                                        OperationType operation, String key) {
        // An empty map means the proxy returned no per-item statuses.
        if (statusMap.isEmpty()) {
            return;
        }

        final int dataSize = statusMap.size();
        // Every entry is logged as a failure, including any whose status is success.
        LOG.w("updateSharedData fail count:" + statusMap.size());
        int count = 0;
        for (Map.Entry<SharedData, DistributedDataStatus> entry : statusMap.entrySet()) {
            DistributedDataStatus status = entry.getValue();
            LOG.i("fail key:" + entry.getKey().getAsString("key")
                    + ", error:" + status);
            if (status != null && status.getErrorCode() != DistributedDataStatus.SUCCESS
                    .getErrorCode()) {
                // A NOT_FOUND status on delete and an IPC_ERROR status are logged but not
                // reported.
                if ((operation != OperationType.DELETE || status != DistributedDataStatus.NOT_FOUND)
                        && status != DistributedDataStatus.IPC_ERROR) {
                    reportUpdateDataError(status.getErrorCode(), operation.getOperationType(),
                            Constants.getDistributedDataType(key), dataSize);
                }
            }

            // The walk stops after five entries, so entries past the fifth are neither logged nor
            // reported.
            if (++count >= MAX_LOG_COUNT) {
                break;
            }
        }
    }

    private void reportUpdateDataError(int errorCode, int operationType, int dataType, int count) {
        // -1 means no error, and the "others" data type and a disconnected service are never
        // reported.
        if (errorCode > -1 && dataType != Constants.DATA_TYPE_OTHERS
                && errorCode != DistributedDataStatus.SERVICE_NOT_CONNECT.getErrorCode()) {
            DftUtils.getInstance().reportDataSyncError(new DataWriteError(
                    Constants.EVENT_ID_WRITE_DATA_FAIL, errorCode, count, operationType, dataType));
        }
    }

    public void pullSharedData() {
        // Requires initialisation, a group id, an available remote device and at least one
        // connected device.
        if (!mIsDistributedInited || !isDistributedNetworkReady()) {
            return;
        }

        if (!DistributedDeviceFactory.getInstance().isContainConnectedDevice()) {
            LOG.i("no connected device, ignore pull share data");
            return;
        }

        LOG.i("pullSharedData groupId:" + mGroupId);
        int errorCode = -1;
        try {
            HiTraceWrapper.getInstance().traceBegin("pullSharedData");
            long startTime = System.currentTimeMillis();
            List<String> apAcceleratedDeviceIds = DistributedDataApAccelerateHelper
                    .getsInstance().getApAcceleratedDeviceIds();
            List<String> connectedDeviceIds = DistributedDataSyncHelper.getConnectedDeviceIdList();
            if (!ProductShape.isHomeVision()) {
                // Devices using AP acceleration are left out of the proxy pull unless the
                // product-shape check returns true.
                connectedDeviceIds.removeAll(apAcceleratedDeviceIds);
            }
            DistributedDataStatus status = null;
            // With no devices left the status stays null, handleSyncResult ignores it, and the
            // finally block still sends the sync event with errorCode -1.
            if (!ListUtil.isEmpty(connectedDeviceIds)) {
                status = getDistributedDataProxy().pullSharedData(mGroupId, connectedDeviceIds);
            }
            LOG.i("pullSharedData groupId:" + mGroupId + ", cost "
                    + (System.currentTimeMillis() - startTime));
            // Type 0 makes a DB_BUSY result schedule a delayed pull.
            handleSyncResult("pullSharedData", 0, status);
            if (status != null &&
                    status.getErrorCode() != DistributedDataStatus.SUCCESS.getErrorCode()) {
                errorCode = status.getErrorCode();
            }
        } catch (SecurityException se) {
            LOG.e("pullSharedData SecurityException");
            errorCode = Constants.ERROR_CODE_EXCEPTION_SECURITY;
        } catch (Exception e) {
            LOG.e("pullSharedData exception");
            errorCode = Constants.ERROR_CODE_EXCEPTION_UNKNOWN;
        } finally {
            // Reported with direction 1 for pull; push uses 0.
            if (errorCode != DistributedDataStatus.SERVICE_NOT_CONNECT.getErrorCode()) {
                DftUtils.getInstance().reportDataSyncEvent(
                        Constants.EVENT_ID_SYNC_DATA_FAIL, errorCode, 1,
                        System.currentTimeMillis());
            }
            HiTraceWrapper.getInstance().traceEnd("pullSharedData");
        }
    }

    public void pushSharedData(DistributedDataPackage pkg) {
        pushSharedData(false, pkg);
    }

    public void pushSharedData(boolean isForce) {
        pushSharedData(isForce, null);
    }

    public void pushSharedData(boolean isForce, DistributedDataPackage pkg) {
        // A group id and initialisation are always required; forcing only skips the
        // network-readiness check.
        if (TextUtils.isEmpty(mGroupId) || !mIsDistributedInited) {
            return;
        }
        if (!isForce && !isDistributedNetworkReady()) {
            return;
        }
        int errorCode = -1;
        try {
            HiTraceWrapper.getInstance().traceBegin("pushSharedData");
            long startTime = System.currentTimeMillis();
            final DistributedDataStatus status = apAcceleratePushSharedData(isForce, pkg);
            LOG.i("pushSharedData groupId:" + mGroupId + ", cost "
                    + (System.currentTimeMillis() - startTime));
            handleSyncResult("pushSharedData", 1, status);

            // Error code is recorded only for non-forced pushes more than
            // DATA_SERVICE_PREPARE_TIME after connect. Example: connected at t and a failure at
            // t+3000 ms leaves errorCode at -1.
            if (!isForce && System.currentTimeMillis() - mDataServiceReadyTime
                    > DATA_SERVICE_PREPARE_TIME && status != null
                    && status.getErrorCode() != DistributedDataStatus.SUCCESS.getErrorCode()) {
                errorCode = status.getErrorCode();
            }
        } catch (SecurityException se) {
            LOG.e("pushSharedData SecurityException");
            errorCode = Constants.ERROR_CODE_EXCEPTION_SECURITY;
        } catch (Exception e) {
            LOG.e("pushSharedData exception");
            errorCode = Constants.ERROR_CODE_EXCEPTION_UNKNOWN;
        } finally {
            if (errorCode != DistributedDataStatus.SERVICE_NOT_CONNECT.getErrorCode()) {
                DftUtils.getInstance().reportDataSyncEvent(
                        Constants.EVENT_ID_SYNC_DATA_FAIL, errorCode, 0,
                        System.currentTimeMillis());
            }
            HiTraceWrapper.getInstance().traceEnd("pushSharedData");
        }
    }

    private DistributedDataStatus apAcceleratePushSharedData(boolean isForce,
                                                             DistributedDataPackage pkg) {
        // Visible devices are split in two: devices without AP acceleration get a proxy push, and
        // accelerated ones get a notifyUpdated command.
        List<String> visibleDeviceIds = AppVisibleStateUtils.getInstance().getVisibleDeviceList();
        if (ListUtil.isEmpty(visibleDeviceIds)) {
            LOG.i("pushSharedData skip by no visible or connected device");
            return null;
        }

        DistributedDataStatus status = null;
        // A copy is used so removeAll does not change the visible-device list, which the stream
        // below still reads.
        List<String> realVisibleDeviceIds = new ArrayList<>(visibleDeviceIds);
        List<String> apAcceleratedDeviceIds = DistributedDataApAccelerateHelper
                .getsInstance().getApAcceleratedDeviceIds();
        realVisibleDeviceIds.removeAll(apAcceleratedDeviceIds);

        if (!ListUtil.isEmpty(realVisibleDeviceIds)) {
            LOG.i("force : " + isForce + " pushSharedData to visible device "
                    + realVisibleDeviceIds.toString());
            // The status returned is this push's, or null when no non-accelerated device is
            // visible.
            status = getDistributedDataProxy().pushSharedData(mGroupId, realVisibleDeviceIds);
        }

        List<String> acceleratedVisibleDeviceIds = visibleDeviceIds.stream()
                .filter(x -> apAcceleratedDeviceIds.contains(x))
                .collect(Collectors.toList());
        // A non-forced call without a package sends "emptyArg"; a forced call without one sends a
        // full status package built from "allStatus".
        if (!isForce && pkg == null) {
            notifyUpdated("emptyArg", acceleratedVisibleDeviceIds);
            return status;
        }
        if (pkg == null) {
            pkg = DistributedDataPackage.getStatusPackage("", "allStatus");
        }
        notifyUpdated(pkg.convertToJson(), acceleratedVisibleDeviceIds);

        return status;
    }

    private void notifyUpdated(String args, List<String> deviceIdList) {
        // An empty or null list sends nothing.
        if (ListUtil.isEmpty(deviceIdList)) {
            return;
        }

        for (String destDeviceId : deviceIdList) {
            // Each device gets its own pullData request carrying the "notifyUpdated" parameter,
            // the command name and the given arguments; the status message is only logged.
            QueryParameters parameters = new QueryParameters(
                    "notifyUpdated", Integer.valueOf(1));
            PhotoDataInfo photoDataInfo = new PhotoDataInfo(
                    Integer.valueOf(0),
                    parameters, "notifyUpdatedCommand", args);
            DistributedDataStatus status = getDistributedDataProxy()
                    .pullData(getGroupId(), destDeviceId, photoDataInfo);
            LOG.i("notifyUpdated() notify deviceId: "
                    + destDeviceId + " status: " + status.getErrorMsg());
        }
    }

    /*package*/
    final void onDataChangeCallback(int dataType, String deviceId, String filePath, String metaKey) {
        // Type 0 carries no change and is dropped before logging.
        if (dataType == 0) {
            return;
        }

        LOG.i("onDataChanged dataType " + dataType
                + ", " + deviceId + ", " + LogUtils.garbleFilePath(filePath));
        // Types without the thumbnail-download bit are always forwarded; with it, a repeat key and
        // path is suppressed.
        boolean isCallbackType = true;
        // thumbnail downloads are notified once per key and path
        if ((dataType & DistributedConstant.DATA_CHANGE_THUMB_DOWNLOAD)
                == DistributedConstant.DATA_CHANGE_THUMB_DOWNLOAD) {
            isCallbackType = isThumbDownloadCallbackNotify(filePath, metaKey);
        }
        if (isCallbackType) {
            mListenerHolder.onDataChanged(dataType, deviceId, filePath);
        }
    }

    /*package*/ final int onDataChange(List<SharedData> dataList, int dataType, boolean isInsert) {
        // A null or empty list returns the input type unchanged.
        if (isCollectionInvalid(dataList)) {
            return dataType;
        }

        final String operation = isInsert ? "insert " : "delete ";
        LOG.i("onDataChange " + operation + dataList.size());
        int updateDataType = dataType;
        for (SharedData data : dataList) {
            final String key = data.getAsString("key");
            // Category bits accumulate across items; for example an input of 0 with one "album_"
            // key and one "file_" key returns both bits.
            updateDataType = updateDataType(updateDataType, key);

            // On delete the photo-kit cache and the thumbnail dedup entry are dropped, so a later
            // download of that key is notified again.
            if (!isInsert) {
                DistributeSharePhotoKitHelper helper = DistributeSharePhotoKitHelper.getInstance(
                        getContext());
                if (helper != null) {
                    helper.deleteCache(data);
                    removeThumbDownloadCache(data);
                }
            }

            if (DistributedConstant.IS_DEBUG) {
                LOG.i(data.get("key") + " : " + data.toJson());
            }
        }
        return updateDataType;
    }

    final boolean isCollectionInvalid(Collection<?> user) {
        // Null and empty collections both count as invalid.
        return user == null || user.isEmpty();
    }

    private void removeThumbDownloadCache(SharedData data) {
        final String key = data.getAsString("key");
        // Only "file_" keys are removed here, though the dedup map can hold any key.
        if (TextUtils.isEmpty(key) || !key.startsWith("file_")) {
            return;
        }
        synchronized (DOWNLOAD_THUMB_MAP_LOCK) {
            mDownloadedThumbMap.remove(key);
        }
    }

    public void resetCache() {
        // Empties the dedup map, so the next thumbnail download of every key is notified.
        synchronized (DOWNLOAD_THUMB_MAP_LOCK) {
            mDownloadedThumbMap.clear();
        }
    }

    private boolean isThumbDownloadCallbackNotify(String path, String metaKey) {
        // An empty key is never notified and leaves the cache unchanged.
        if (TextUtils.isEmpty(metaKey)) {
            LOG.e("isThumbDownloadCallbackNotify get empty metaKey");
            return false;
        }

        if (TextUtils.isEmpty(path)) {
            // A null or empty path is hashed as "", so all such paths count as equal.
            path = "";
        }
        // Paths are compared by the hash of their lower-cased text, so "/A.jpg" and "/a.jpg" count
        // as the same download.
        Integer tempHash = path.toLowerCase(Locale.ROOT).hashCode();
        synchronized (DOWNLOAD_THUMB_MAP_LOCK) {
            // Same key with the same path hash means already notified.
            if (mDownloadedThumbMap.containsKey(metaKey)
                    && tempHash.equals(mDownloadedThumbMap.get(metaKey))) {
                return false;
            }

            // Evicts the oldest entry even when the key is already present with a different path.
            // Example: 100 entries and a changed path for an existing key leaves 99 after the put.
            if (mDownloadedThumbMap.size() >= MAX_CACHE_SIZE) {
                Iterator<Map.Entry<String, Integer>> iterator = mDownloadedThumbMap.entrySet()
                        .iterator();
                if (iterator.hasNext()) {
                    iterator.next();
                    iterator.remove();
                }
            }

            // A changed path for an existing key overwrites the hash and is notified.
            mDownloadedThumbMap.put(metaKey, tempHash);
            return true;
        }
    }

    private void registerDataChangeListener(IDataChangeListener listener) {
        // Both the group id and initialisation are required before registering.
        if (TextUtils.isEmpty(mGroupId)) {
            LOG.i("registerDataChangeListener empty groupId");
            return;
        }
        if (!mIsDistributedInited) {
            return;
        }

        int errorCode = -1;
        try {
            long startTime = System.currentTimeMillis();

            // OBSERVER_CHANGES_FOREIGN is the subscribe mode passed for this listener.
            DistributedDataStatus status = getDistributedDataProxy().registerDataChangeListener(
                    mGroupId, SubscribeMode.OBSERVER_CHANGES_FOREIGN, listener);
            LOG.i("registerDataChangeListener groupId:" + mGroupId + ", cost "
                    + (System.currentTimeMillis() - startTime));
            // A success status yields -1, so only real failures reach the report below.
            errorCode = printErrorInfo("registerDataChangeListener", status);
        } catch (SecurityException se) {
            LOG.e("registerDataChangeListener SecurityException");
            errorCode = Constants.ERROR_CODE_EXCEPTION_SECURITY;
        } catch (Exception e) {
            LOG.e("registerDataChangeListener exception");
            errorCode = Constants.ERROR_CODE_EXCEPTION_UNKNOWN;
        } finally {
            // Already-registered, service-not-connected and IPC errors are not reported;
            // registration is reported with stage 0.
            if (errorCode > -1 && errorCode != DistributedDataStatus.ALREADY_REGISTERED
                    .getErrorCode()
                    && errorCode != DistributedDataStatus.SERVICE_NOT_CONNECT.getErrorCode()
                    && errorCode != DistributedDataStatus.IPC_ERROR.getErrorCode()) {
                DftUtils.getInstance().reportDataSyncError(new DataListenerRegisterError(
                        Constants.EVENT_ID_DATA_LISTENER_REGISTER_FAIL, errorCode, 0));
            }
        }
    }

    private void unRegisterDataChangeListener() {
        // Same preconditions as registration, so a listener registered before the group id was
        // cleared cannot be removed through here.
        if (TextUtils.isEmpty(mGroupId)) {
            LOG.i("unRegisterDataChangeListener empty groupId");
            return;
        }
        if (!mIsDistributedInited) {
            return;
        }

        int errorCode = -1;
        try {
            long startTime = System.currentTimeMillis();
            DistributedDataStatus status = getDistributedDataProxy()
                    .unRegisterDataChangeListener(mGroupId);
            LOG.i("unRegisterDataChangeListener groupId:" + mGroupId + ", "
                    + (System.currentTimeMillis() - startTime));
            errorCode = printErrorInfo("unRegisterDataChangeListener", status);
        } catch (SecurityException se) {
            LOG.e("unRegisterDataChangeListener SecurityException");
            errorCode = Constants.ERROR_CODE_EXCEPTION_SECURITY;
        } catch (Exception e) {
            LOG.e("unRegisterDataChangeListener exception");
            errorCode = Constants.ERROR_CODE_EXCEPTION_UNKNOWN;
        } finally {
            // Unregister failures are reported with stage 1, skipping service-not-connected and
            // IPC errors.
            if (errorCode > -1 && errorCode != DistributedDataStatus.SERVICE_NOT_CONNECT
                    .getErrorCode() && errorCode != DistributedDataStatus.IPC_ERROR.getErrorCode()) {
                DftUtils.getInstance().reportDataSyncError(new DataListenerRegisterError(
                        Constants.EVENT_ID_DATA_LISTENER_REGISTER_FAIL, errorCode, 1));
            }
        }
    }

    private void registerDataCorruptionListener(CorruptionCallback listener) {
        // Only initialisation is checked, not the group id; failures are logged and never
        // reported.
        if (!mIsDistributedInited) {
            return;
        }

        try {
            long startTime = System.currentTimeMillis();
            DistributedDataStatus status = getDistributedDataProxy().registerCorruptionCallback(
                    mGroupId, listener);
            LOG.i("registerDataCorruptionListener groupId:" + mGroupId + ", "
                    + (System.currentTimeMillis() - startTime));
            printErrorInfo("registerDataCorruptionListener", status);
        } catch (SecurityException se) {
            LOG.e("registerDataCorruptionListener SecurityException");
        } catch (Exception e) {
            LOG.e("registerDataCorruptionListener exception");
        }
    }

    public List<SharedData> querySharedData(String deviceId, String prefixKey) {
        // An empty prefix or group id returns a new empty list without a query.
        if (TextUtils.isEmpty(prefixKey) || TextUtils.isEmpty(mGroupId)) {
            return new ArrayList<>(0);
        }

        List<SharedData> resultList = null;
        try {
            long startTime = System.currentTimeMillis();
            resultList = getDistributedDataProxy().querySharedData(mGroupId, deviceId, prefixKey);

            long costTime = System.currentTimeMillis() - startTime;
            final int resultSize = resultList.size();
            LOG.i("querySharedData groupId:" + mGroupId + ", deviceId:" + deviceId +
                    PREFIX_KEY_STRING + prefixKey + ", cost " + costTime +
                    ", results:" + resultSize);
            // Reports the result count, the cost in milliseconds cast to int and the local device
            // type.
            DftUtils.getInstance().reportStatics(new DataQueryStatics(resultSize, (int) costTime,
                    DistributedDeviceFactory.getInstance().getLocalDeviceType()));
        } catch (SecurityException se) {
            LOG.e("querySharedData SecurityException");
            DftUtils.getInstance().reportDataQueryError(new DataQueryError(
                    Constants.EVENT_ID_QUERY_DATA_FAIL, Constants.ERROR_CODE_EXCEPTION_SECURITY,
                    Constants.getDataType(prefixKey)));
        } catch (Exception e) {
            LOG.e("querySharedData Exception");
            DftUtils.getInstance().reportDataQueryError(new DataQueryError(
                    Constants.EVENT_ID_QUERY_DATA_FAIL, Constants.ERROR_CODE_EXCEPTION_UNKNOWN,
                    Constants.getDataType(prefixKey)));
        }

        // Any exception also ends here with an empty list.
        if (resultList == null) {
            LOG.i("querySharedData result 0");
            return new ArrayList<>(0);
        }

        int albumCount = 0;
        int mediaCount = 0;
        for (SharedData data : resultList) {
            if (DistributedConstant.IS_DEBUG) {
                LOG.i(data.getAsString("key") + CONNECTOR + data.toJson());
            }
            // Counts follow the query prefix, not each item's key, so the log shows either every
            // result as an album, every result as media, or neither.
            if (prefixKey.startsWith("album_")) {
                albumCount++;
            } else if (prefixKey.startsWith("file_")) {
                mediaCount++;
            }
        }
        LOG.i("querySharedData result " + albumCount + " albums & "
                + mediaCount + " medias & 0 search data");

        return resultList;
    }

    public SharedDataWindow createSharedDataWindow(String deviceId, String prefixKey) {
        try {
            // No group id check is made; failures are reported with operation 0 and null is
            // returned.
            return getDistributedDataProxy().createSharedDataWindow(mGroupId, deviceId, prefixKey);
        } catch (SecurityException se) {
            LOG.e("createSharedDataWindow SecurityException , mGroupId:" + mGroupId +
                    DEVICE_ID_STRING + deviceId + PREFIX_KEY_STRING + prefixKey);
            DftUtils.getInstance().reportDataQueryError(new DataWindowOperationError(
                    Constants.EVENT_ID_OPERATE_DATA_WINDOW_FAIL, Constants.ERROR_CODE_EXCEPTION_SECURITY,
                    0, Constants.getWindowType(prefixKey)));
        } catch (Exception e) {
            LOG.e("createSharedDataWindow exception, mGroupId:" + mGroupId + DEVICE_ID_STRING +
                    deviceId + PREFIX_KEY_STRING + prefixKey);
            DftUtils.getInstance().reportDataQueryError(new DataWindowOperationError(
                    Constants.EVENT_ID_OPERATE_DATA_WINDOW_FAIL, Constants.ERROR_CODE_EXCEPTION_UNKNOWN,
                    0, Constants.getWindowType(prefixKey)));
        }

        return null;
    }

    public boolean closeSharedDataWindow(SharedDataWindow dataWindow) {
        // Success is true only when the proxy returns a non-null SUCCESS status; a null status
        // leaves errorCode -1, giving false with no report.
        int errorCode = -1;
        boolean isSuccess = false;
        try {
            long startTime = System.currentTimeMillis();
            final DistributedDataStatus status =
                    getDistributedDataProxy().closeSharedDataWindow(mGroupId, dataWindow);
            if (status != null) {
                errorCode = status.getErrorCode();
                if (errorCode != DistributedDataStatus.SUCCESS.getErrorCode()) {
                    LOG.e("closeSharedDataWindow fail, errorCode: " + errorCode
                            + ", cost " + (System.currentTimeMillis() - startTime));
                }
            }
        } catch (SecurityException se) {
            LOG.e("closeSharedDataWindow SecurityException " + se.getMessage()
                    + ", mGroupId:" + mGroupId + WINDOW_STRING + dataWindow);
            errorCode = Constants.ERROR_CODE_EXCEPTION_SECURITY;
        } catch (Exception e) {
            LOG.e("closeSharedDataWindow exception mGroupId:" + mGroupId +
                    WINDOW_STRING + dataWindow);
            errorCode = Constants.ERROR_CODE_EXCEPTION_UNKNOWN;
        } finally {
            if (errorCode > -1
                    && errorCode != DistributedDataStatus.SERVICE_NOT_CONNECT.getErrorCode()
                    && errorCode != DistributedDataStatus.SUCCESS.getErrorCode()) {
                // Close failures are reported with operation 1 and window type -1.
                DftUtils.getInstance().reportDataQueryError(new DataWindowOperationError(
                        Constants.EVENT_ID_OPERATE_DATA_WINDOW_FAIL, errorCode, 1, -1));
            }
            // Computed in finally so an exception also yields false.
            isSuccess = errorCode == DistributedDataStatus.SUCCESS.getErrorCode();
        }
        return isSuccess;
    }

    private void registerDataSyncListener(IDataSyncListener listener) {
        // The returned status is not checked; only exceptions are logged.
        if ((TextUtils.isEmpty(mGroupId))) {
            return;
        }

        try {
            long startTime = System.currentTimeMillis();
            getDistributedDataProxy().registerDataSyncListener(mGroupId, listener);
            LOG.i("registerDataSyncListener groupId:" + mGroupId + ", cost "
                    + (System.currentTimeMillis() - startTime));
        } catch (SecurityException se) {
            LOG.e("registerDataSyncListener SecurityException");
        } catch (Exception e) {
            LOG.e("registerDataSyncListener exception");
        }
    }

    private void unRegisterDataSyncListener() {
        if ((TextUtils.isEmpty(mGroupId))) {
            return;
        }

        try {
            long startTime = System.currentTimeMillis();
            // Only an empty group id blocks the call; initialisation is not checked.
            getDistributedDataProxy().unRegisterDataSyncListener(mGroupId);
            LOG.i("unRegisterDataSyncListener groupId:" + mGroupId +
                    ", cost " + (System.currentTimeMillis() - startTime));
        } catch (SecurityException se) {
            LOG.e("unRegisterDataSyncListener SecurityException");
        } catch (Exception e) {
            LOG.e("unRegisterDataSyncListener exception");
        }
    }

    public Optional<DistributedDataStatus> pullFiles(String deviceId, int type,
                                                     List<SharedData> medias) {
        // Uses HIGH transfer priority.
        return pullFiles(deviceId, type, medias, DistributedDataProxy.TransPriority.HIGH);
    }

    public Optional<DistributedDataStatus> pullFiles(String deviceId, int type,
                                                     List<SharedData> medias,
                                                     DistributedDataProxy.TransPriority priority) {
        // Requires a device id, a non-empty list, a ready network, a priority and a connected
        // device, otherwise empty.
        if (TextUtils.isEmpty(deviceId) || ListUtil.isEmpty(medias) || !isDistributedNetworkReady()
                || priority == null) {
            return Optional.empty();
        }

        if (!DistributedDeviceFactory.getInstance().isContainConnectedDevice()) {
            return Optional.empty();
        }

        LOG.i("pullFiles groupId:" + getSubName(mGroupId)
                + DEVICE_ID_STRING + getSubName(deviceId)
                + ", fileType:" + type + ", file size:" + medias.size()
                + ", priority:" + priority);
        printFilesDetailInfo(medias);
        DistributedDataStatus status = null;
        int errorCode = -1;
        try {
            // The list is reused for every batch and cleared after each proxy call.
            final List<SharedData> batchList = new ArrayList<>(36);
            int count = 0;
            if (type == 2) {
                HiTraceWrapper.getInstance().traceBegin("pullFiles");
            }
            // files are pulled in batches of 36
            for (SharedData data : medias) {
                count++;
                batchList.add(data);
                // Sends a batch every 36 items and once more for the remainder. Example: 80 items
                // give calls after items 36, 72 and 80, the last with 8 items.
                if (count % 36 == 0 || medias.size() == count) {
                    status = getDistributedDataProxy().pullFiles(
                            mGroupId, deviceId, type, batchList, priority);
                    batchList.clear();
                    if (status != null) {
                        if (status.getErrorCode() != DistributedDataStatus.SUCCESS.getErrorCode()) {
                            // errorCode keeps the last failing batch's code; a later success does
                            // not clear it.
                            errorCode = status.getErrorCode();
                        } else {
                            // The download time is stamped with the key of the last item in each
                            // successful batch.
                            DftUtils.getInstance().setThumbDownloadTime(type,
                                    data.getAsString("key"));
                        }
                    }
                }
            }
        } catch (SecurityException se) {
            LOG.e("pullFiles SecurityException " + se.getMessage());
            errorCode = Constants.ERROR_CODE_EXCEPTION_SECURITY;
        } catch (Exception e) {
            LOG.e("pullFiles exception");
            errorCode = Constants.ERROR_CODE_EXCEPTION_UNKNOWN;
        } finally {
            // NOT_READY failures are not reported.
            if (errorCode > -1 && errorCode != DistributedDataStatus.NOT_READY.getErrorCode()) {
                DftUtils.getInstance().reportThumbDownloadError(
                        errorCode, type, medias.size(), priority.getCode());
            }
        }

        // status holds only the last batch's result, which is also what the method returns.
        printErrorInfo("pullFiles", status);
        return Optional.ofNullable(status);
    }

    private void printFilesDetailInfo(List<SharedData> medias) {
        if (!DistributedConstant.IS_DEBUG) {
            return;
        }
        for (SharedData data : medias) {
            LOG.i("pull files:"
                    + data.getAsString("_display_name")
                    + CONNECTOR + data.toJson());
        }
    }

    public boolean isSupportDistributedData(Context context) {
        if (context == null) {
            LOG.w("fail to get isSupportDistributedData cause null context");
            return false;
        }
        boolean isSupport = false;
        try {
            long startTime = System.currentTimeMillis();
            // Also creates the shared proxy with this context if none exists yet.
            getDistributedDataProxy(context);
            isSupport = DistributedDataProxy.isDistributedDataSupported(context);
            LOG.i("isDistributedDataSupported " + isSupport + ", cost "
                    + (System.currentTimeMillis() - startTime));
        } catch (SecurityException se) {
            LOG.e("isSupportDistributedData SecurityException");
        } catch (Exception e) {
            LOG.e("isSupportDistributedData Exception");
        }
        return isSupport;
    }

    public boolean isSupportDistributedP2pFeature(Context context) {
        boolean isSupport = false;
        if (context == null) {
            return isSupport;
        }
        try {
            long startTime = System.currentTimeMillis();

            Pair<Boolean, Boolean> queryResult = MetaDataQueryUtils
                    .queryMetaDataSupportP2P(context);
            // When the metadata query says it has an answer, its second value is returned without
            // asking the proxy.
            if (queryResult.first) {
                return queryResult.second;
            }

            DistributedDataProxy proxy = getDistributedDataProxy(context);
            DistributedDataStatus status = proxy.hasSupportP2PFeature();
            final int result = status.getErrorCode();
            // Supported only when the proxy reports success.
            if (result != DistributedDataStatus.SUCCESS.getErrorCode()) {
                LOG.e("isSupportDistributedP2pFeature fail, errorCode: " + result
                        + ", cost " + (System.currentTimeMillis() - startTime));
            } else {
                isSupport = true;
            }
            LOG.i("isSupportDistributedP2pFeature " + isSupport + ", cost "
                    + (System.currentTimeMillis() - startTime));
        } catch (SecurityException se) {
            LOG.e("isSupportDistributedP2pFeature SecurityException");
        } catch (Exception e) {
            LOG.e("isSupportDistributedP2pFeature Exception");
        }
        return isSupport;
    }

    public boolean removeDistributedData(String groupId, int reason) {
        // Requires initialisation, so a call made before initDistributedEnvironment sets the flag
        // does nothing and returns false.
        if (TextUtils.isEmpty(groupId) || !mIsDistributedInited) {
            return false;
        }

        boolean isSuccess = false;
        int errorCode = -1;
        try {
            long startTime = System.currentTimeMillis();
            DistributedDataStatus status = getDistributedDataProxy().removeDistributedData(groupId);
            LOG.i("removeDistributedData " + groupId + ", cost " + (System.currentTimeMillis()
                    - startTime));
            errorCode = printErrorInfo("removeDistributedData", status);
            // Local media distributed paths are deleted whatever the proxy status, as long as the
            // call did not throw.
            DistributeSharePhotoKitHelper
                    .getInstance(getContext()).deleteLocalMediaDistributedPath(
                    DistributedDeviceFactory.getInstance().getLocalDeviceId());
            // Success compares against the SUCCESS constant by identity.
            isSuccess = status == DistributedDataStatus.SUCCESS;
        } catch (SecurityException se) {
            LOG.e("removeDistributedData SecurityException");
            errorCode = Constants.ERROR_CODE_EXCEPTION_SECURITY;
        } catch (Exception e) {
            LOG.e("removeDistributedData Exception");
            errorCode = Constants.ERROR_CODE_EXCEPTION_UNKNOWN;
        } finally {
            // Any failure is reported together with the caller's reason code.
            if (errorCode > -1) {
                DataClearError error = new DataClearError(
                        Constants.EVENT_ID_CLEAR_DATA_FAIL,
                        errorCode, reason);
                DftUtils.getInstance().reportDataSyncError(error);
            }
        }

        return isSuccess;
    }

    public String getGroupId() {
        // Before initialisation this can return the id persisted by an earlier run.
        if (!TextUtils.isEmpty(mGroupId)) {
            return mGroupId;
        }

        return SharedPreferenceUtils.getPreferenceStringValue("group_id");
    }

    public String getCurrentGroupId() {
        return mGroupId;
    }

    public void rebuildDistributeIndex() {
        LOG.i("rebuildDistributeIndex");
        // May use the persisted id, so a rebuild can run before the group service connects.
        final String groupId = getGroupId();
        if (TextUtils.isEmpty(groupId)) {
            LOG.i("rebuildDistributeIndex with null group id");
            return;
        }

        if (!DistributedShareSwitchUtils.isSwitchOn()) {
            return;
        }

        LOG.i("rebuildDistributeIndex " + groupId);
        try {
            // Only a SecurityException is caught here; the rebuild itself runs in the callback
            // once the proxy connects.
            getDistributedDataProxy().connect(new DistributedDataSdkHelperRebuildIndexCallback(this, groupId));
        } catch (SecurityException se) {
            LOG.e("Search process connect service SecurityException");
        }
    }

    public SharedDataWindow initSharedDataWindow(String deviceId, String prefixKey) {
        return createSharedDataWindow(deviceId, prefixKey);
    }

    public int getCount(SharedDataWindow dataWindow) {
        // Returns 0 for a null window and after any failure, so 0 does not tell an empty window
        // from an error.
        if (dataWindow == null) {
            return 0;
        }

        try {
            return dataWindow.getSharedDataCount();
        } catch (SecurityException se) {
            LOG.e("getCount exception " + se.getMessage()
                    + WINDOW_STRING + dataWindow);
            DftUtils.getInstance().reportDataQueryError(new DistributedError(
                    Constants.EVENT_ID_DATA_WINDOW_QUERY_COUNT_FAIL, Constants.ERROR_CODE_EXCEPTION_SECURITY));
        } catch (Exception e) {
            LOG.e("getCount exception" + WINDOW_STRING + dataWindow);
            DftUtils.getInstance().reportDataQueryError(new DistributedError(
                    Constants.EVENT_ID_DATA_WINDOW_QUERY_COUNT_FAIL, Constants.ERROR_CODE_EXCEPTION_UNKNOWN));
        }
        return 0;
    }

    public List<SharedData> getSharedData(SharedDataWindow dataWindow, int start, int count) {
        // A null window or a failed query gives an empty list, never null.
        if (dataWindow == null) {
            return new ArrayList<>(0);
        }

        List<SharedData> dataList = null;
        try {
            long startTime = System.currentTimeMillis();
            dataList = dataWindow.querySharedData(start, count);

            long costTime = System.currentTimeMillis() - startTime;
            if (costTime >= TIMEOUT_FIFTY_MS) {
                LOG.i("querySharedData start " + start + ", count "
                        + count + ", cost " + costTime);
            }
            // Fewer rows than asked is logged but not treated as an error.
            if (dataList.size() < count) {
                LOG.i("querySharedData start " + start + ", expect count "
                        + count + " but get :" + dataList.size() + ", cost " + costTime);
            }

            // Statistics record the requested count, not the number of rows returned.
            DftUtils.getInstance().reportStatics(new DataQueryStatics(count,
                    (int) (System.currentTimeMillis() - startTime),
                    DistributedDeviceFactory.getInstance().getLocalDeviceType()));
        } catch (SecurityException se) {
            LOG.e("getSharedData exception " + se.getMessage()
                    + ", dataWindow:" + dataWindow + ", start:" + start + ", count:" + count);
            DftUtils.getInstance().reportDataQueryError(new DataWindowQueryError(
                    Constants.EVENT_ID_DATA_WINDOW_QUERY_DATA_FAIL, Constants.ERROR_CODE_EXCEPTION_SECURITY, count));
        } catch (Exception e) {
            LOG.e("getSharedData exception, dataWindow:" + dataWindow
                    + ", start:" + start + ", count:" + count);
            DftUtils.getInstance().reportDataQueryError(new DataWindowQueryError(
                    Constants.EVENT_ID_DATA_WINDOW_QUERY_DATA_FAIL, Constants.ERROR_CODE_EXCEPTION_UNKNOWN, count));
        }

        if (dataList == null) {
            dataList = new ArrayList<>(0);
        }

        return dataList;
    }

    public boolean unInitSharedDataWindow(SharedDataWindow dataWindow) {
        if (dataWindow == null) {
            return true;
        }

        return closeSharedDataWindow(dataWindow);
    }

    /*package*/
    final int updateDataType(int originType, String key) {
        // Adds one category bit by key prefix; an empty key or an unknown prefix returns the input
        // unchanged. Example: 0 with "device_x" returns DATA_CHANGE_META_DEVICE.
        if (TextUtils.isEmpty(key)) {
            return originType;
        }
        int resultType = 0;
        if (key.startsWith("album_")) {
            resultType = originType | DistributedConstant.DATA_CHANGE_META_ALBUM;
        } else if (key.startsWith("file_")) {
            resultType = originType | DistributedConstant.DATA_CHANGE_META_MEDIA;
        } else if (key.startsWith("device_")) {
            resultType = originType | DistributedConstant.DATA_CHANGE_META_DEVICE;
        } else {
            return originType;
        }

        return resultType;
    }

    private void bindGroupService(boolean checkSwitch) {
        // Skips binding when already bound; the time-out trigger is armed only when checkSwitch is
        // false.
        if (mIsGroupServiceBind) {
            LOG.i("group service no need rebind");
            return;
        }

        mGroupManager.bindTrustEngineService();
        if (!checkSwitch) {
            DistributedInterfaceTrigger.getsInstance().triggerGroupBindTimeOut();
        }
    }

    private boolean bindDataService() {
        // The bind time-out is armed even when connect returns false.
        boolean isSuccess = getDistributedDataProxy().connect(mDataServiceConnectCallback);
        if (!isSuccess) {
            LOG.e("data retrieval proxy connecting fail");
        }
        DistributedInterfaceTrigger.getsInstance().triggerDataBindTimeOut();

        return isSuccess;
    }

    public synchronized boolean unbindDataService() {
        // Refuses to disconnect while the gallery is in the foreground, while the policy forbids
        // closing, or while a sync job runs.
        if (ResumedActivity.getInstance().getActivity() != null) {
            LOG.i("Gallery foreground, service bind not disconnect");
            return false;
        }

        if (!DistributeSharePolicy.getDistributeShareFeatureInstance().isAbleToCloseConnection()) {
            LOG.i("isAbleToCloseConnection false, service bind not disconnect");
            return false;
        }

        if (DistributedDataSyncService.getInstance().isJobRunning()) {
            LOG.i("data sync service running, service bind not disconnect");
            return false;
        }
        // Batch query resources are released and the bound flag cleared before disconnecting, so a
        // later checkConnection reconnects; the init flag and group id are left as they are.
        DistributedDataBatchQueryHelper.getInstance().releaseAllResource();
        mIsDataServiceBind = false;
        boolean result = false;
        long startTime = System.currentTimeMillis();
        try {
            result = getDistributedDataProxy().disconnect();
            LOG.i("unbindDataService:data service unbind "
                    + (result ? "success" : "fail")
                    + ", cost " + (System.currentTimeMillis() - startTime));
        } catch (SecurityException se) {
            LOG.e("unbindDataService:data service unbind SecurityException " + se.getMessage());
        } catch (Exception e) {
            LOG.e("unbindDataService:data service unbind Exception " + e.getMessage());
        }

        return result;
    }

    private void handleSyncResult(String action, int type, DistributedDataStatus status) {
        // A null status means nothing was sent and is ignored.
        if (status == null) {
            return;
        }
        if (status.getErrorCode() != DistributedDataStatus.SUCCESS.getErrorCode()) {
            printErrorInfo(action, status);
            // DB_BUSY schedules a delayed pull for type 0 or push for type 1, at most three times
            // in a row; other failures neither retry nor reset the count.
            if (status.getErrorCode() == DistributedDataStatus.DB_BUSY.getErrorCode()
                    && mDelayCount < MAX_DELAY_COUNT) {
                mDelayCount++;
                final DistributedInterfaceTrigger trigger =
                        DistributedInterfaceTrigger.getsInstance();
                if (type == 0) {
                    trigger.triggerDelayPull();
                } else if (type == 1) {
                    trigger.triggerDelayPush();
                }
            }
        } else {
            // Any success resets the retry budget. Example: three busy results schedule three
            // retries, a fourth does not until a success comes in.
            mDelayCount = 0;
        }
    }

    private String getSubName(String str) {
        // Null or empty input is returned as is; otherwise "abcdef" becomes "abc".
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        return str.substring(0, MathUtils.min(str.length(), STRING_LENGTH));
    }

    public void resetDistributedInitState() {
        // Clears the init flag only when no group id is known, so the next
        // initDistributedEnvironment reads the group again.
        if (TextUtils.isEmpty(mGroupId)) {
            mIsDistributedInited = false;
        }
    }

    public void initDistributedEnvironment(boolean isForce) {
        // Both services must be bound; whichever connect callback arrives second runs the init.
        if (!mIsDataServiceBind || !mIsGroupServiceBind) {
            return;
        }

        if (!mIsDistributedInited) {
            // Set before getGroupManagerInfo because removing an old group's data there requires
            // the flag; it stays true even if no group id is found.
            mIsDistributedInited = true;
            mGroupId = getGroupManagerInfo();
            LOG.i("distributed init, group id=" + mGroupId);
            // Listener registration, capability setup and pending visibility updates need a group
            // id.
            if (!TextUtils.isEmpty(mGroupId)) {
                registerDataListener();
                DistributedDeviceFactory.getInstance().setCapabilityEnabled(mGroupId,
                        SettingsUtils.getSharePreferenceValue(
                                getContext()));
                AppVisibleStateUtils.getInstance().updatePendingState();
            }
            // When this returns true, gallery support data and the sync service are not started.
            if (!DistributedShareSwitchUtils.clearDistributedDataWhenSwitchOff()) {
                if (!TextUtils.isEmpty(mGroupId)) {
                    DistributedGallerySupportUtils.initGallerySupportData();
                    DistributedDataSyncService.startDistributedSyncService(getContext());
                    final List<DistributedDeviceInfo> deviceList =
                            DistributedDeviceFactory.getInstance().getDeviceList();
                    for (DistributedDeviceInfo deviceInfo : deviceList) {
                        DistributedDataApAccelerateHelper.getsInstance()
                                .updateDistributedGalleryStatus(deviceInfo.getDeviceId());
                    }
                }
            }
            // Service listeners are told on every call that passes the bound check, both on first
            // init and afterwards.
            mListenerHolder.onServiceConnected();
        } else {
            mListenerHolder.onServiceConnected();
            if (isForce) {
                // Only a forced call re-runs support data setup and restarts sync once already
                // initialised.
                DistributedGallerySupportUtils.initGallerySupportData();
                DistributedDataSyncService.startDistributedSyncService(getContext());
            }
        }
    }

    public boolean isDistributedNetworkReady() {
        // Needs a group id and an available remote device; it does not check initialisation.
        return !TextUtils.isEmpty(mGroupId)
                && DistributedDeviceFactory.getInstance().isRemoteDeviceAvailable();
    }

    public boolean isInited() {
        // Needs both a group id and a completed initialisation.
        return !TextUtils.isEmpty(mGroupId) && mIsDistributedInited;
    }

    public boolean isSupportDataDeviceInterface(Context context) {
        if (context == null) {
            context = getContext();
        }
        if (context == null) {
            LOG.e("fail to get context for data device interface support check");
            return false;
        }

        try {
            // The version is read once; a missing package returns false without caching, so the
            // next call asks again.
            if (mDataVersionCode < 0) {
                mDataVersionCode = context.getPackageManager()
                        .getPackageInfo(DDMP_PACKAGE_NAME,
                                0).getLongVersionCode();
                LOG.i("ddmp version code: " + mDataVersionCode);
            }
            return mDataVersionCode > MIN_DATA_DEVICE_INTERFACE_VERSION_CODE;
        } catch (PackageManager.NameNotFoundException e) {
            LOG.e("isSupportDataDeviceInterface getPackageInfo failed.");
            return false;
        }
    }

    public List<String> getP2pDevices() {
        // An exception leaves the initial empty list to be returned.
        List<String> devices = new ArrayList<>();
        try {
            long startTime = System.currentTimeMillis();
            devices = getDistributedDataProxy().getP2pDevices();
            LOG.i("getP2pDevices size: " + devices.size()
                    + ", cost " + (System.currentTimeMillis() - startTime));
        } catch (SecurityException se) {
            LOG.e("getP2pDevices SecurityException");
        } catch (Exception e) {
            LOG.e("getP2pDevices exception");
        }
        return devices;
    }

    protected final Context getContext() {
        // The global gallery context wins whenever it is set; the stored one is only a fallback.
        return GalleryUtils.getContext() == null ? mContext : GalleryUtils.getContext();
    }

    protected int printErrorInfo(String description, DistributedDataStatus status) {
        // Returns -1 for a null or success status, which callers treat as nothing to report;
        // otherwise it logs the code and message and returns the code.
        if (status == null || status.getErrorCode() == DistributedDataStatus.SUCCESS
                .getErrorCode()) {
            return -1;
        }

        LOG.i(description
                + " " + ERROR_CODE
                + status.getErrorCode() + ERROR_MESSAGE + status.getErrorMsg());
        return status.getErrorCode();
    }

    /**
     * Group service events go through DistributedInterfaceTrigger rather than straight to the
     * helper; being static, this class holds no helper reference.
     */
    private static class GroupServiceConnection implements
                                                GroupManager.ServiceConnectionListener {
        @Override
        public void onServiceConnected() {
            DistributedInterfaceTrigger.getsInstance().triggerGroupServiceConnected();
        }

        @Override
        public void onServiceDisconnected() {
            DistributedInterfaceTrigger.getsInstance().triggerGroupServiceDisconnected();
        }
    }
}
