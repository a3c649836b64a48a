/*
 * Manages peer-to-peer connections to other devices through one lazily created singleton. Its
 * public methods post messages to a single background "P2P" HandlerThread, so the blocking
 * connect, disconnect, remove and reconnect calls on DistributedDeviceFactory run there one at a
 * time. Results go back through onConnectChanged, onDisConnectChanged and notifyConflict to a
 * weakly held set of listeners, which is copied under a lock before each broadcast. A per-device
 * map of AnimatorUpdateItem records connections in progress, and reConnectDevices checks it to
 * avoid starting a duplicate attempt. A request to close all connections arms an AlarmManager
 * alarm that calls closeP2pConnection on the same handler 10 seconds later, and the close is
 * skipped while an activity is resumed.
 */
package com.huawei.gallery.distributeshare.alldevices;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ResumedActivity;
import com.huawei.distributed.data.client.DistributedDataStatus;
import com.huawei.gallery.distributeshare.DistributedDataSdkHelper;
import com.huawei.gallery.distributeshare.DistributedDataSyncHelper;
import com.huawei.gallery.distributeshare.DistributedDataSyncService;
import com.huawei.gallery.distributeshare.alldevices.view.AnimatorUpdateItem;
import com.huawei.gallery.distributeshare.alldevices.view.DistributeConnectAdapter;
import com.huawei.gallery.distributeshare.device.DistributedDeviceFactory;
import com.huawei.gallery.distributeshare.utils.ReporterUtils;
import com.huawei.gallery.feature.distributeshare.ConnectStatusChangeListener;
import com.huawei.gallery.feature.distributeshare.DistributeSharePolicy;
import com.huawei.gallery.feature.distributeshare.alldevices.AllDevicesContract;
import com.huawei.gallery.feature.distributeshare.alldevices.DeviceAnimatorUpdater;
import com.huawei.gallery.util.commonutils.ListUtil;
import com.huawei.gallery.util.logutils.MyPrinter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceConnectHelper {
    static final MyPrinter LOG = new MyPrinter(LogTags.getDistributeSharedTag("DeviceConnectHelper"));

    /**
     * These three codes are handled directly in handleMessage; the codes from 1003 upward go
     * through handleOtherP2pMessage.
     */
    private static final int MSG_CONNECT_DEVICE = 1000;
    private static final int MSG_DISCONNECT_DEVICE = 1001;
    private static final int MSG_BOTHCONNECT_DELAY = 1002;

    /**
     * Passed as the tag of the close alarm in holdWakeLock.
     */
    private static final String CLOSE_P2P_GALLERY_ACTION = "com.huawei.gallery.distribute.action.DISCONNECT_P2P_TIMER";
    private static final int DEVICE_REMOVE_P2P_CONNECTION_EXCLUDE_ID = 1003;
    private static final int DEVICE_REMOVE_P2P_CONNECTION = 1004;
    private static final int DEVICE_RECONNECT = 1005;
    private static final int DISCONNECT_P2P_CONNECTION = 1006;
    private static final int CANCEL_DISCONNECT_P2P_CONNECTION = 1007;

    /**
     * Milliseconds between arming the close alarm and the alarm calling closeP2pConnection.
     */
    private static final long DISCONNECT_CONNECTION_DELAY = 10000L;
    /**
     * Value stored for every listener, so the WeakHashMap works as a weak set; remove(key, NULL)
     * matches because every put stores this same object.
     */
    private static final Object NULL = new Object();
    /**
     * Milliseconds to wait after a both-connect error before checking the connection state again.
     */
    private static final int BOTH_CONNECT_RETRY_DELAY = 3000;

    private static DeviceConnectHelper sInstance;
    /**
     * Weak keys let a listener be garbage-collected once nothing else holds it, even without
     * removeConnectChangeListener. WeakHashMap is not thread-safe, so every access holds
     * CONNECT_CHANGE_LISTENER_LOCK.
     */
    private final Map<ConnectStatusChangeListener, Object> mOnConnectChangeListenerMap = new WeakHashMap<>();
    private static final Object CONNECT_CHANGE_LISTENER_LOCK = new Object();

    /**
     * Device the user tried to connect while the connection slot was full. It is passed to
     * listeners after a disconnect so they can connect it next, and it is set to null once a
     * connect is queued.
     */
    private String mWaitingDeviceId;

    /**
     * Created by initHandler; every message posted to it runs one after another on the "P2P"
     * thread.
     */
    private Handler mConnectHandler = null;
    private HandlerThread mConnectThread = null;
    /**
     * Device id mapped to the animation item of a connection in progress. It is written through
     * the public methods and read on the handler thread by reConnectDevices, which is why a
     * concurrent map is used.
     */
    private Map<String, AnimatorUpdateItem> mConnectProgressMap = new ConcurrentHashMap<>(0);

    /**
     * Because holdWakeLock passes mConnectHandler to AlarmManager.set, this callback runs on the
     * P2P thread.
     */
    private final AlarmManager.OnAlarmListener mDisconnectAlarmListener = () -> {
        LOG.i("deal screen off in handler");
        closeP2pConnection();
    };

    /**
     * initHandler runs here, so the trigger and cancel methods below, which use mConnectHandler
     * without checking it, find it already built.
     */
    public static synchronized DeviceConnectHelper getInstance() {
        if (sInstance == null) {
            sInstance = new DeviceConnectHelper();
            sInstance.initHandler();
        }
        return sInstance;
    }

    public void addConnectChangeListener(ConnectStatusChangeListener connectChangeListener) {
        synchronized (CONNECT_CHANGE_LISTENER_LOCK) {
            LOG.i("add ConnectStatusChangeListener: " + connectChangeListener);
            mOnConnectChangeListenerMap.put(connectChangeListener, NULL);
        }
    }

    public void removeConnectChangeListener(ConnectStatusChangeListener connectChangeListener) {
        synchronized (CONNECT_CHANGE_LISTENER_LOCK) {
            LOG.i("remove ConnectStatusChangeListener: " + connectChangeListener);
            mOnConnectChangeListenerMap.remove(connectChangeListener, NULL);
        }
    }

    /**
     * Sorts the result into three paths. A both-connect error schedules a recheck, and a conflict
     * with another service starts a query; neither notifies listeners. Any other code goes to each
     * listener as success, device conflict or failure, and the report is sent once per listener,
     * so two listeners give two reports.
     */
    private void onConnectChanged(int result, String deviceId, long spendTime) {
        Set<ConnectStatusChangeListener> onConnectChangeListeners;
        synchronized (CONNECT_CHANGE_LISTENER_LOCK) {
            // The copy lets callbacks add or remove listeners without a
            // ConcurrentModificationException and without holding the lock while they run.
            onConnectChangeListeners = new HashSet<>(mOnConnectChangeListenerMap.keySet());
        }
        String localDeviceId = DistributedDeviceFactory.getInstance().getLocalDeviceId();
        try {
            if (isBothConnectError(result)) {
                LOG.i("Both Connect Error, need to check again");
                dealBothConnectError(deviceId);
            } else if (isConflictWithOtherService(result)) {
                LOG.i("Conflict With Other Service, need to query");
                AllConnectManager.getInstance().queryConflictServices(GalleryUtils.getContext(), deviceId);
                ReporterUtils.ConnectResult.CONFLICT_SERVICE.report(localDeviceId, deviceId, spendTime);
            } else {
                for (ConnectStatusChangeListener listener : onConnectChangeListeners) {
                    // WeakHashMap accepts a null key, so a null registration shows up here and is
                    // skipped.
                    if (listener == null) {
                        LOG.w("onConnectChanged no listener");
                        continue;
                    }
                    LOG.d("onConnectChanged notify " + listener);
                    if (isSuccess(result)) {
                        listener.onConnectSuccessCallback(deviceId);
                        ReporterUtils.ConnectResult.SUCCESS.report(localDeviceId, deviceId, spendTime);
                    } else if (isP2pConflictError(result)) {
                        listener.onConnectConflictCallback(deviceId, 0, 2);
                        ReporterUtils.ConnectResult.CONFLICT_DEVICE.report(localDeviceId, deviceId, spendTime);
                    } else {
                        listener.onConnectFailCallback(deviceId);
                        ReporterUtils.ConnectResult.FAIL_OTHER.report(localDeviceId, deviceId, spendTime);
                    }
                }
            }
        } catch (SecurityException e) {
            LOG.e("handle onConnectChanged SecurityException");
        } catch (Exception e) {
            LOG.e("handle onConnectChanged exception");
        }
    }

    private void dealBothConnectError(String deviceId) {
        if (mConnectHandler == null) {
            return;
        }
        // Dropping a pending recheck first means repeated errors for the device lead to a single
        // recheck, 3 s after the latest error.
        mConnectHandler.removeMessages(MSG_BOTHCONNECT_DELAY, deviceId);
        mConnectHandler
                .sendMessageDelayed(mConnectHandler.obtainMessage(MSG_BOTHCONNECT_DELAY, deviceId), BOTH_CONNECT_RETRY_DELAY);
    }

    /**
     * Tells every listener how many devices were actually removed, together with the waiting
     * device id.
     */
    private void onDisConnectChanged(int deviceSize) {
        Set<ConnectStatusChangeListener> onConnectChangeListeners;
        synchronized (CONNECT_CHANGE_LISTENER_LOCK) {
            onConnectChangeListeners = new HashSet<>(mOnConnectChangeListenerMap.keySet());
        }
        try {
            for (ConnectStatusChangeListener listener : onConnectChangeListeners) {
                if (listener == null) {
                    LOG.w("onDisConnectChanged no listener");
                    continue;
                }
                LOG.d("onDisConnectChanged notify " + listener);
                listener.onDisConnectChanged(deviceSize, mWaitingDeviceId);
            }
        } catch (SecurityException e) {
            LOG.e("handle onDisConnectChanged SecurityException");
        } catch (Exception e) {
            LOG.e("handle onDisConnectChanged exception");
        }
    }

    /**
     * Called from outside with any service and level values and passes them on unchanged, unlike
     * the fixed values used in onConnectChanged.
     */
    public void notifyConflict(String conflictDeviceId, int conflictService, int conflictLevel) {
        Set<ConnectStatusChangeListener> onConnectChangeListeners;
        synchronized (CONNECT_CHANGE_LISTENER_LOCK) {
            onConnectChangeListeners = new HashSet<>(mOnConnectChangeListenerMap.keySet());
        }
        try {
            for (ConnectStatusChangeListener listener : onConnectChangeListeners) {
                if (listener == null) {
                    LOG.w("notifyConflict no listener");
                    continue;
                }
                LOG.d("notifyConflict " + listener);
                listener.onConnectConflictCallback(conflictDeviceId, conflictService, conflictLevel);
            }
        } catch (SecurityException e) {
            LOG.e("handle notifyConflict SecurityException");
        } catch (Exception e) {
            LOG.e("handle notifyConflict exception");
        }
    }

    /**
     * Returns true only when a connect message was queued. An already connected device opens its
     * album set instead, and a full slot shows a dialog only when needAnim is true; both return
     * false.
     */
    public boolean connectDevice(Context context, String deviceId, List<String> conflictDevices,
            AllDevicesContract.InterfacePresenter presenter, boolean needAnim) {
        boolean isConnected = DistributedDeviceFactory.getInstance().isDeviceConnected(deviceId);
        if (isConnected) {
            if (presenter != null) {
                LOG.d("jumpToDeviceAlbumSet");
                presenter.jumpToDeviceAlbumSet(deviceId);
            }
            return false;
        }
        ReporterUtils.reportClickConnect(DistributedDeviceFactory.getInstance().getLocalDeviceId(), deviceId);
        List<String> connectedList = DistributedDeviceFactory.getInstance().getConnectedDevice();
        // Can not link, reach the maximum number of connections
        if (connectedList.size() >= 1) {
            if (needAnim) {
                DistributedDialogHelper.getInstance().showFullConnectDialog(context, connectedList);
                mWaitingDeviceId = deviceId;
            }
            return false;
        }
        // connectedList is empty at this point, so mergeConnectedList returns conflictDevices
        // itself. For example, conflictDevices ["B"] gives size 1, so the dialog lists B and
        // deviceId waits.
        List<String> fullConnectList = mergeConnectedList(conflictDevices, connectedList);
        if (fullConnectList.size() >= 1) {
            if (needAnim) {
                DistributedDialogHelper.getInstance().showFullConnectDialog(context, fullConnectList);
                mWaitingDeviceId = deviceId;
            }
            return false;
        }
        // connectP2p runs before mWaitingDeviceId is cleared, and no dialog is left waiting for
        // this device.
        connectP2p(deviceId);
        mWaitingDeviceId = null;
        return true;
    }

    /**
     * Runs on the handler thread, where openP2pConnection blocks and is timed. A non-String obj
     * leaves result -1 and an empty id, and onConnectChanged sorts that code like any other.
     */
    final void connectDevice(Message msg) {
        long connectStartTime = System.currentTimeMillis();
        int result = -1;
        String deviceId = "";
        if (msg.obj instanceof String) {
            deviceId = (String) msg.obj;
            result = DistributedDeviceFactory.getInstance().openP2pConnection(deviceId);
        }
        long spendTime = System.currentTimeMillis() - connectStartTime;
        LOG.i("createP2PConnection cost " + spendTime + " ; result : " + result);
        boolean success = result == DistributedDataStatus.SUCCESS.getErrorCode();

        if (success) {
            // The sync service starts before listeners hear of the success.
            DistributedDataSyncService.startDistributedSyncService(GalleryUtils.getContext());
        }

        onConnectChanged(result, deviceId, spendTime);
    }

    /**
     * Reconnects at most one saved P2P device that is not connected and removes the other saved
     * devices. For example, with p2p [A,B,C], nothing connected and nothing in progress, A gets
     * startConnect and B and C are removed. If the updater is null, nothing starts and nothing is
     * removed.
     */
    public void reConnectDevices(DeviceAnimatorUpdater updater) {
        LOG.d("reConnectDevices");
        List<String> connectedList = DistributedDeviceFactory.getInstance().getConnectedDevice();
        List<String> p2pDevices = DistributedDataSdkHelper.getsInstance().getP2pDevices();
        if (ListUtil.isEmpty(p2pDevices)) {
            LOG.i("no p2p device need to reConnect");
            return;
        }
        if (connectedList.size() >= 1) {
            LOG.i("The number of connections exceeds the upper limit. Ignore reconnect");
            return;
        }
        boolean isReConnect = false;
        for (String p2pDeviceId : p2pDevices) {
            if (connectedList.contains(p2pDeviceId)) {
                continue;
            }
            if (isContainItem(p2pDeviceId)) {
                LOG.i("device: " + p2pDeviceId + " already in connecting!");
                // This returns from the whole method, so later devices in the list are neither
                // started nor removed.
                return;
            }
            if (!isReConnect) {
                if (updater != null) {
                    LOG.i("reConnect device: " + p2pDeviceId);
                    updater.startConnect(p2pDeviceId, null, false);
                    isReConnect = true;
                } else {
                    LOG.i("updater is null!");
                }
            } else {
                LOG.i("remove connection: " + p2pDeviceId);
                DistributedDeviceFactory.getInstance().removeP2pConnection(p2pDeviceId);
            }
        }
    }

    /**
     * Builds an ordered union with connected devices first and then conflicts not already present.
     * For example, connected [A] with conflicts [B,A] gives [A,B]. An empty connected list returns
     * the conflictDevices list itself, not a copy.
     */
    public List<String> mergeConnectedList(List<String> conflictDevices, List<String> connectedList) {
        if (ListUtil.isEmpty(connectedList)) {
            return conflictDevices;
        }
        List<String> fullConnectDeviceList = new ArrayList<>(connectedList);
        if (ListUtil.isEmpty(conflictDevices)) {
            return fullConnectDeviceList;
        } else {
            for (String conflictDeviceId : conflictDevices) {
                if (!fullConnectDeviceList.contains(conflictDeviceId)) {
                    fullConnectDeviceList.add(conflictDeviceId);
                }
            }
            return fullConnectDeviceList;
        }
    }

    /**
     * initHandler does nothing if the thread and handler already exist; the list travels as
     * msg.obj to the private overload.
     */
    public void disConnectDevice(List<String> replaceExistedId) {
        initHandler();
        mConnectHandler.sendMessage(mConnectHandler.obtainMessage(MSG_DISCONNECT_DEVICE, 0, 0, replaceExistedId));
    }

    @SuppressWarnings("unchecked")
    private int disConnectDevice(Message msg) {
        if (!(msg.obj instanceof List)) {
            LOG.e("wrong type object : " + msg.obj);
            return 0;
        }
        List<String> replaceExistedId = (List<String>) msg.obj;
        int success = 0;
        for (String deviceId : replaceExistedId) {
            int result = DistributedDeviceFactory.getInstance().removeP2pConnection(deviceId);
            if (result == DistributedDataStatus.SUCCESS.getErrorCode()) {
                success++;
                AllConnectManager.getInstance().unRegisterDeviceState(deviceId);
            }
        }
        onDisConnectChanged(success);
        return success;
    }

    private void connectP2p(String deviceId) {
        initHandler();
        // Dropping a pending delayed removal for this device keeps it from tearing down the
        // connection about to be made.
        cancelRemoveConnection(deviceId);
        mConnectHandler.sendMessage(mConnectHandler.obtainMessage(MSG_CONNECT_DEVICE, 0, 0, deviceId));
    }

    /**
     * Safe to call again, because each part is built only when missing; the thread must be started
     * before its looper is taken.
     */
    private void initHandler() {
        if (mConnectThread == null) {
            mConnectThread = new HandlerThread("P2P");
            mConnectThread.start();
        }
        if (mConnectHandler == null) {
            mConnectHandler = new Handler(mConnectThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg == null) {
                        LOG.d("empty msg in p2p connect handler");
                        return;
                    }
                    switch (msg.what) {
                        case MSG_CONNECT_DEVICE:
                            connectDevice(msg);
                            break;
                        case MSG_DISCONNECT_DEVICE:
                            disConnectDevice(msg);
                            break;
                        case MSG_BOTHCONNECT_DELAY:
                            bothConnectErrorCallback(msg);
                            break;
                        default:
                            handleOtherP2pMessage(msg);
                            break;
                    }
                }
            };
        }
    }

    final void handleOtherP2pMessage(Message msg) {
        int messageId = msg.what;
        switch (messageId) {
            case DEVICE_REMOVE_P2P_CONNECTION_EXCLUDE_ID:
            case DEVICE_REMOVE_P2P_CONNECTION:
                // Both removal kinds share one handler, and messageId chooses between removing
                // only this device and removing every other P2P device.
                removeP2pConnection(msg, messageId);
                break;
            case DEVICE_RECONNECT:
                reConnectP2pDevice(msg);
                break;
            case DISCONNECT_P2P_CONNECTION:
                // DISCONNECT arms the 10 s close alarm and CANCEL disarms it; both run on this
                // thread, so they take effect in the order they were posted.
                holdWakeLock();
                break;
            case CANCEL_DISCONNECT_P2P_CONNECTION:
                freeWakeLock();
                break;
            default:
                LOG.e("error device msg id " + messageId);
                break;
        }
    }

    /**
     * Runs when the alarm fires and cancels the alarm first. A resumed activity keeps the
     * connections open. If the factory reports it cannot close yet, triggerCloseP2pConnection arms
     * another 10 s wait.
     */
    private void closeP2pConnection() {
        freeWakeLock();
        if (ResumedActivity.getInstance().getActivity() != null) {
            LOG.i("Gallery foreground, cancel disconnect p2p connection");
            return;
        }
        if (DistributedDeviceFactory.getInstance().isAbleToCloseConnection()) {
            DistributedDeviceFactory.getInstance().closeAllP2pConnection();
        } else {
            LOG.i("task running, close connection later");
            triggerCloseP2pConnection();
        }
    }

    /**
     * Runs 3 s after a both-connect error. It turns the current connection state into SUCCESS or
     * P2P_CONNECT_FAIL and passes that through onConnectChanged with a spend time of 0.
     */
    final void bothConnectErrorCallback(Message msg) {
        if (!(msg.obj instanceof String)) {
            LOG.e("bothConnect wrong type object : " + msg.obj);
            return;
        }
        String deviceId = (String) msg.obj;
        int result = DistributedDataStatus.P2P_CONNECT_FAIL.getErrorCode();
        boolean isConnected = DistributedDeviceFactory.getInstance().isDeviceConnected(deviceId);
        if (isConnected) {
            result = DistributedDataStatus.SUCCESS.getErrorCode();
        }
        onConnectChanged(result, deviceId, 0);
    }

    /**
     * Empty ids are ignored. The item must not be null, because ConcurrentHashMap rejects null
     * values.
     */
    public void addAnimatorItem(String deviceId, AnimatorUpdateItem item) {
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }
        mConnectProgressMap.put(deviceId, item);
    }

    public boolean isContainItem(String deviceId) {
        return mConnectProgressMap.containsKey(deviceId);
    }

    public void removeAnimatorItem(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }
        mConnectProgressMap.remove(deviceId);
    }

    /**
     * Empty ids and devices that are not tracked both give an empty Optional.
     */
    public Optional<AnimatorUpdateItem> getAnimatorItem(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return Optional.empty();
        }
        return Optional.ofNullable(mConnectProgressMap.get(deviceId));
    }

    public void clearProgressMap() {
        if (mConnectProgressMap != null) {
            mConnectProgressMap.clear();
        }
    }

    /**
     * Returns the live map, so changes the caller makes affect the state this helper checks.
     */
    public Map<String, AnimatorUpdateItem> getProgressMap() {
        return mConnectProgressMap;
    }

    public boolean isSuccess(int result) {
        return result == DistributedDataStatus.SUCCESS.getErrorCode();
    }

    /**
     * The code checks below compare against DistributedDataStatus error codes and are used only to
     * choose a path in onConnectChanged.
     */
    private boolean isP2pConflictError(int result) {
        return result == DistributedDataStatus.P2P_CONFLICT_DEVICE.getErrorCode();
    }

    private boolean isBothConnectError(int result) {
        return result == DistributedDataStatus.P2P_CONFLICT_BOTH_CONNECT.getErrorCode();
    }

    private boolean isConflictWithOtherService(int result) {
        return result == DistributedDataStatus.P2P_CONFLICT_OTHER.getErrorCode();
    }

    /**
     * Keeps only the entries whose device is still on the P2P network. For example, map {A,B} with
     * available [A] removes B, and a null or empty list clears everything.
     */
    public void correctAnimatorMap() {
        LOG.d("correctAnimatorMap");
        if (mConnectProgressMap == null || mConnectProgressMap.size() == 0) {
            return;
        }
        List<String> availableIds = DistributedDataSyncHelper.getDeviceIdListByNetWork("NETWORK_TYPE_P2P");
        synchronized (this) {
            if (ListUtil.isEmpty(availableIds)) {
                // getInstance returns this same singleton, so this clears mConnectProgressMap.
                DeviceConnectHelper.getInstance().clearProgressMap();
            } else {
                // The explicit iterator lets entries be removed while the map is walked.
                Iterator<Map.Entry<String, AnimatorUpdateItem>> iterator = mConnectProgressMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, AnimatorUpdateItem> entry = iterator.next();
                    if (!availableIds.contains(entry.getKey())) {
                        LOG.w("remove " + entry.getKey() + " from AnimatorMap");
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * trigger accepts any DeviceAnimatorUpdater, but only a DistributeConnectAdapter gets past
     * this check. When checkConnection fails, the attempt is only logged and no retry is scheduled
     * here.
     */
    private void reConnectP2pDevice(Message msg) {
        if (!(msg.obj instanceof DistributeConnectAdapter)) {
            LOG.d("wrong obi in reConnectP2pDevice message : " + msg.obj);
            return;
        }
        DistributeConnectAdapter updater = (DistributeConnectAdapter) msg.obj;
        if (!DistributeSharePolicy.isSupportDistributedP2p(GalleryUtils.getContext())) {
            return;
        }
        if (DistributedDataSdkHelper.getsInstance().checkConnection(false, updater, false)) {
            reConnectDevices(updater);
        } else {
            LOG.i("reconnect delay cause service not connected");
        }
    }

    private void removeP2pConnection(Message msg, int messageId) {
        if (!(msg.obj instanceof String)) {
            return;
        }
        String deviceId = (String) msg.obj;
        if (TextUtils.isEmpty(deviceId)) {
            LOG.e("remove p2p connect error deviceId " + deviceId);
            return;
        }
        // While the service is not bound, the removal is posted again every 2 s with arg1 counting
        // the retries. Starting from arg1 0, it retries at counts 1, 2 and 3 and then gives up, so
        // there are four attempts in all.
        if (!DistributedDataSdkHelper.getsInstance().checkConnection()) {
            int retry = msg.arg1;
            if (retry < 3) {
                retry++;
                LOG.i("service not connected, delay remove: " + deviceId + ", retry count: " + retry);
                // Removing first keeps a single pending retry for this message kind and device.
                mConnectHandler.removeMessages(messageId, deviceId);
                mConnectHandler.sendMessageDelayed(mConnectHandler.obtainMessage(messageId, retry, 0, deviceId), 2000);
            } else {
                LOG.i("fail to remove " + deviceId + "cause bind service failed");
            }
            return;
        }
        if (messageId == DEVICE_REMOVE_P2P_CONNECTION_EXCLUDE_ID) {
            List<String> lastList = DistributedDataSyncHelper.getDeviceIdListByNetWork("NETWORK_TYPE_P2P");
            for (String lastDeviceId : lastList) {
                // The comparison ignores case, so the kept device matches however its id is cased.
                if (!deviceId.equalsIgnoreCase(lastDeviceId)) {
                    LOG.i("DEVICE_REMOVE_P2P_CONNECTION_EXCLUDE_ID remove p2p connect " + deviceId);
                    DistributedDeviceFactory.getInstance().removeP2pConnection(lastDeviceId);
                }
            }
        } else {
            LOG.i("DEVICE_REMOVE_P2P_CONNECTION remove p2p connect " + deviceId);
            DistributedDeviceFactory.getInstance().removeP2pConnection(deviceId);
        }
    }

    public void triggerDeviceReConnection(DeviceAnimatorUpdater updater) {
        // Only the latest updater is used; an earlier reconnect request that has not run yet is
        // dropped.
        mConnectHandler.removeMessages(DEVICE_RECONNECT);
        mConnectHandler.sendMessage(mConnectHandler.obtainMessage(DEVICE_RECONNECT, updater));
    }

    public void triggerRemoveConnectionExcludeId(String deviceId) {
        // Drops any pending exclude request whatever its device, so the latest one wins.
        mConnectHandler.removeMessages(DEVICE_REMOVE_P2P_CONNECTION_EXCLUDE_ID);
        mConnectHandler.sendMessage(mConnectHandler.obtainMessage(DEVICE_REMOVE_P2P_CONNECTION_EXCLUDE_ID, deviceId));
    }

    public void cancelRemoveConnection(String deviceId) {
        // Cancels only the plain removal for this device, not an exclude request.
        mConnectHandler.removeMessages(DEVICE_REMOVE_P2P_CONNECTION, deviceId);
    }

    public void triggerRemoveP2pConnection(String deviceId) {
        // arg1 0 starts the retry count used in removeP2pConnection.
        mConnectHandler.sendMessage(mConnectHandler.obtainMessage(DEVICE_REMOVE_P2P_CONNECTION, 0, 0, deviceId));
    }

    public void triggerCloseP2pConnection() {
        // Does nothing when no device is connected, and posts no second arm message while one is
        // still queued.
        List<String> connectedDevice = DistributedDeviceFactory.getInstance().getConnectedDevice();
        if (ListUtil.isEmpty(connectedDevice)) {
            LOG.d("no need to close p2p");
            return;
        }
        if (!mConnectHandler.hasMessages(DISCONNECT_P2P_CONNECTION)) {
            mConnectHandler.sendEmptyMessage(DISCONNECT_P2P_CONNECTION);
        }
    }

    public void cancelCloseP2pConnection() {
        // Dropping the queued arm message and then queuing the disarm means no alarm stays set,
        // even if an arm message is already running.
        mConnectHandler.removeMessages(DISCONNECT_P2P_CONNECTION);
        mConnectHandler.sendEmptyMessage(CANCEL_DISCONNECT_P2P_CONNECTION);
    }

    /**
     * Cancels any earlier alarm before setting a new RTC_WAKEUP alarm, so each call restarts the
     * window. Armed at time t and again at t+4 s, it fires at t+14 s, on mConnectHandler.
     */
    private void holdWakeLock() {
        Context context = GalleryUtils.getContext();
        if (context == null) {
            LOG.e("holdWakeLock get empty context");
            return;
        }
        Object serviceObj = context.getSystemService(Context.ALARM_SERVICE);
        if (serviceObj instanceof AlarmManager) {
            AlarmManager alarmManager = (AlarmManager) serviceObj;
            alarmManager.cancel(mDisconnectAlarmListener);
            alarmManager.set(
                    AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + DISCONNECT_CONNECTION_DELAY,
                    CLOSE_P2P_GALLERY_ACTION,
                    mDisconnectAlarmListener,
                    mConnectHandler);
        }
    }

    /**
     * Only cancels the close alarm and leaves open connections as they are; without a context it
     * does nothing.
     */
    private void freeWakeLock() {
        Context context = GalleryUtils.getContext();
        if (context == null) {
            LOG.e("freeWakeLock get empty context");
            return;
        }
        Object serviceObj = context.getSystemService(Context.ALARM_SERVICE);
        if (serviceObj instanceof AlarmManager) {
            AlarmManager alarmManager = (AlarmManager) serviceObj;
            alarmManager.cancel(mDisconnectAlarmListener);
        }
    }
}
