/*
 * Queues distributed-share events onto two background message threads and runs the work for them
 * there. The public trigger methods can be called from any thread, and each one posts a message.
 * Many of them first remove a pending duplicate or an opposite message, so only the latest intent
 * runs or a delayed action starts its timer again. DistributedSyncHandler sends each sync-thread
 * message back to one of the handle methods here, chosen by its number range. Those methods call
 * the device factory, the data SDK helper, the switch utilities or the error reporting.
 * PullDataHandler does the same for accelerated pull and prefetch requests on a second thread that
 * every instance shares.
 */
package com.huawei.gallery.distributeshare;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.android.gallery3d.app.ProcessInfo;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.distributeshare.device.DistributedDeviceFactory;
import com.huawei.gallery.distributeshare.device.DistributedDeviceInfo;
import com.huawei.gallery.distributeshare.dft.DeviceBindError;
import com.huawei.gallery.distributeshare.dft.DftUtils;
import com.huawei.gallery.distributeshare.settings.SettingsUtils;
import com.huawei.gallery.distributeshare.utils.AppVisibleStateUtils;
import com.huawei.gallery.distributeshare.utils.DistributedShareSwitchUtils;
import com.huawei.gallery.util.logutils.MyPrinter;

public class DistributedInterfaceTrigger {
    /**
     * These message numbers are for the pull thread only. PullDataHandler matches the same three
     * values as literals, so the two must be changed together.
     */
    private static final int AP_ACCELERATE_PREFETCH_MEDIA = 1002;
    private static final int AP_ACCELERATE_PULL_DATA = 1001;
    private static final int AP_ACCELERATE_PULL_PACKAGE = 1003;
    /**
     * Sync-thread numbers are grouped by hundreds because DistributedSyncHandler routes by range:
     * connection 1-99, device 101-199, data 201-299, group 301-399, timeout 401-499 and thumbnail
     * above 500. The *_BEGIN values sit on a boundary, so no range matches them.
     */
    private static final int CONNECTION_MESSAGE_BEGIN = 0;
    private static final int DATA_BIND_TIME_OUT = 403;
    private static final int DATA_MESSAGE_BEGIN = 200;
    private static final int DATA_SERVICE_CONNECTED = 201;
    private static final int DATA_SERVICE_DISCONNECTED = 202;
    private static final int DELAY_PULL_DATA = 204;
    private static final int DELAY_PUSH_DATA = 205;
    /**
     * Debounce window for the delayed push and pull, in milliseconds.
     */
    private static final long DELAY_SYNC_TIME = 5000;
    private static final int DEVICE_BIND_TIME_OUT = 401;
    private static final int DEVICE_CONNECTION_CHANGED = 110;
    private static final int DEVICE_MESSAGE_BEGIN = 100;
    private static final int DEVICE_NAME_CHANGED = 107;
    private static final int DEVICE_OFFLINE = 106;
    private static final int DEVICE_ONLINE = 105;
    private static final int DEVICE_SERVICE_CONNECTED = 103;
    private static final int DEVICE_SERVICE_DISCONNECTED = 104;
    private static final int DISCONNECT_DATA_SERVICE = 2;
    private static final int DOWNLOAD_MESSAGE_BEGIN = 500;
    private static final int DOWNLOAD_THUMB_LATER = 502;
    private static final int DOWNLOAD_THUMB_NOW = 501;
    private static final int FLUSH_DEVICE = 102;
    private static final int GALLERY_SWITCH_CHANGE = 4;
    private static final int GROUP_BIND_TIME_OUT = 402;
    private static final int GROUP_MESSAGE_BEGIN = 300;
    private static final int GROUP_SERVICE_CONNECTED = 301;
    private static final int GROUP_SERVICE_DISCONNECTED = 302;
    private static final int MAIN_CONTROL_SWITCH_CHANGE = 3;
    private static final int NORMAL_CHECK_CONNECTION = 1;
    private static final int NORMAL_PULL_DATA = 203;
    private static final int NORMAL_START_DISCOVERY = 101;
    private static final int REGISTER_DATA_LISTENER = 206;
    private static final int RELEASE_WINDOW_RESOURCE = 210;
    /**
     * How long a bind may wait for its connected or disconnected callback before a timeout error
     * is reported: 10 000 ms.
     */
    private static final long SERVICE_BIND_TIME_OUT = 10 * 1000;
    /**
     * Idle time before the data service is unbound: 300000 ms, which is five minutes.
     */
    private static final long SERVICE_DISCONNECT_DELAY = 300000;
    private static final int TIMEOUT_MESSAGE_BEGIN = 400;
    private static final int UNREGISTER_DATA_LISTENER = 207;
    private static final int UPDATE_APP_INVISIBLE_STATE = 209;
    private static final int UPDATE_APP_VISIBLE_STATE = 208;

    /**
     * Package-private so that both handler classes log through it.
     */
    static final MyPrinter LOG = new MyPrinter(
            LogTags.getDistributeSharedTag("Data_Trigger"));
    private static DistributedInterfaceTrigger sInstance = null;
    /**
     * The static initializer starts both threads once, before any constructor asks for their
     * loopers. Every instance shares them, and getLooper on a started HandlerThread waits until
     * its looper exists.
     */
    private static HandlerThread sDistributedTriggerThread = new HandlerThread(
            "distributed-sync-trigger");
    private static HandlerThread sPullDataTriggerThread = new HandlerThread(
            "pull-data-trigger");

    static {
        sDistributedTriggerThread.start();
        sPullDataTriggerThread.start();
    }

    private Handler mDistributedSyncHandler;
    private Handler mPullDataHandler;

    /**
     * Chooses which DistributedDataPackage factory apAcceleratePullDataPackage calls. DEVICE needs
     * no ids, ALBUM needs a device id, and FILE needs a device id and an album id.
     */
    public enum PackageInfoType {
        DEVICE,
        ALBUM,
        FILE
    }

    /**
     * Says how a new accelerated pull treats a pending pull of the same package. NONE replaces it,
     * KEEP_OLD queues another one beside it, and SKIP_NEW drops the new one.
     */
    public enum TriggerType {
        NONE, KEEP_OLD, SKIP_NEW
    }

    /**
     * Each instance gets its own handlers on the shared threads. removeMessages and hasMessages
     * only see messages posted through the same handler, so callers that must coalesce have to use
     * one instance, such as the one from getsInstance.
     */
    public DistributedInterfaceTrigger() {
        mPullDataHandler = new PullDataHandler(this,
                sPullDataTriggerThread.getLooper());
        mDistributedSyncHandler = new DistributedSyncHandler(this,
                sDistributedTriggerThread.getLooper());
    }

    /**
     * Synchronized so that concurrent first callers create just one shared instance.
     */
    public static synchronized DistributedInterfaceTrigger getsInstance() {
        if (sInstance == null) {
            sInstance = new DistributedInterfaceTrigger();
        }
        return sInstance;
    }

    public void triggerConnection() {
        // if disconnect data service exists, remove it
        mDistributedSyncHandler.removeMessages(DISCONNECT_DATA_SERVICE);
        mDistributedSyncHandler.sendEmptyMessage(NORMAL_CHECK_CONNECTION);
    }

    /**
     * Restarts the five-minute idle timer. Calling again at minute 4 moves the unbind from minute
     * 5 to minute 9.
     */
    public void triggerDisconnectDataService() {
        LOG.i("triggerDisconnectDataService");
        mDistributedSyncHandler.removeMessages(DISCONNECT_DATA_SERVICE);
        mDistributedSyncHandler.sendEmptyMessageDelayed(
                DISCONNECT_DATA_SERVICE, SERVICE_DISCONNECT_DELAY);
    }

    /**
     * Cancels a scheduled unbind without scheduling a new one. When nothing is pending it only
     * logs.
     */
    public void removeDisconnectDataService() {
        LOG.i("removeDisconnectDataService");
        if (mDistributedSyncHandler.hasMessages(DISCONNECT_DATA_SERVICE)) {
            mDistributedSyncHandler.removeMessages(DISCONNECT_DATA_SERVICE);
        }
    }

    public void triggerPullData() {
        // Not deduplicated: each call queues one more pull. Discovery, flush and the two switch
        // changes below behave the same way.
        mDistributedSyncHandler.sendEmptyMessage(NORMAL_PULL_DATA);
    }

    public void triggerDiscovery() {
        mDistributedSyncHandler.sendEmptyMessage(NORMAL_START_DISCOVERY);
    }

    /**
     * Removing the opposite pending message first leaves only the latest state. For example,
     * disconnected and then connected, both posted before the thread runs, leaves only connected
     * to be handled. The group and data service pairs below follow the same pattern.
     */
    public void triggerDeviceServiceConnected() {
        LOG.i("triggerDeviceServiceConnected");
        mDistributedSyncHandler
                .removeMessages(DistributedInterfaceTrigger.DEVICE_SERVICE_DISCONNECTED);
        mDistributedSyncHandler
                .sendEmptyMessage(DistributedInterfaceTrigger.DEVICE_SERVICE_CONNECTED);
    }

    public void triggerDeviceServiceDisconnected() {
        LOG.i("triggerDeviceServiceDisconnected");
        mDistributedSyncHandler
                .removeMessages(DistributedInterfaceTrigger.DEVICE_SERVICE_CONNECTED);
        mDistributedSyncHandler
                .sendEmptyMessage(DistributedInterfaceTrigger.DEVICE_SERVICE_DISCONNECTED);
    }

    public void triggerGroupServiceConnected() {
        LOG.i("triggerGroupServiceConnected");
        mDistributedSyncHandler
                .removeMessages(DistributedInterfaceTrigger.GROUP_SERVICE_DISCONNECTED);
        mDistributedSyncHandler
                .sendEmptyMessage(DistributedInterfaceTrigger.GROUP_SERVICE_CONNECTED);
    }

    public void triggerGroupServiceDisconnected() {
        LOG.i("triggerGroupServiceDisconnected");
        mDistributedSyncHandler
                .removeMessages(DistributedInterfaceTrigger.GROUP_SERVICE_CONNECTED);
        mDistributedSyncHandler
                .sendEmptyMessage(DistributedInterfaceTrigger.GROUP_SERVICE_DISCONNECTED);
    }

    public void triggerDataServiceConnected() {
        LOG.i("triggerDataServiceConnected");
        mDistributedSyncHandler
                .removeMessages(DistributedInterfaceTrigger.DATA_SERVICE_DISCONNECTED);
        mDistributedSyncHandler
                .sendEmptyMessage(DistributedInterfaceTrigger.DATA_SERVICE_CONNECTED);
    }

    public void triggerDataServiceDisconnected() {
        LOG.i("triggerDataServiceDisconnected");
        mDistributedSyncHandler
                .removeMessages(DistributedInterfaceTrigger.DATA_SERVICE_CONNECTED);
        mDistributedSyncHandler
                .sendEmptyMessage(DistributedInterfaceTrigger.DATA_SERVICE_DISCONNECTED);
    }

    /**
     * Cancels a pending offline for this device, then queues online unless one is already pending.
     * This leaves at most one pending online-or-offline message per device id object. The queue
     * matches obj by reference, so the dedup applies only when the same String instance is passed.
     */
    public void triggerDeviceOnline(final String deviceId) {
        mDistributedSyncHandler.removeMessages(DEVICE_OFFLINE, deviceId);
        if (!mDistributedSyncHandler.hasMessages(DEVICE_ONLINE, deviceId)) {
            Message onlineMsg = mDistributedSyncHandler.obtainMessage(
                    DEVICE_ONLINE, deviceId);
            mDistributedSyncHandler.sendMessage(onlineMsg);
        } else {
            LOG.info("already has device online message, ignore this time");
        }
    }

    /**
     * Mirror of triggerDeviceOnline with the two states swapped.
     */
    public void triggerDeviceOffline(final String deviceId) {
        mDistributedSyncHandler.removeMessages(DEVICE_ONLINE, deviceId);
        if (!mDistributedSyncHandler.hasMessages(DEVICE_OFFLINE, deviceId)) {
            Message offlineMsg = mDistributedSyncHandler.obtainMessage(
                    DEVICE_OFFLINE, deviceId);
            mDistributedSyncHandler.sendMessage(offlineMsg);
        } else {
            LOG.info("already has device offline message, ignore this time");
        }
    }

    /**
     * Removes pending name changes for every device, not just this one. Changes for device A and
     * then device B, both posted before the thread runs, leave only B's message.
     * triggerDeviceConnectionChanged below behaves the same way.
     */
    public void triggerDeviceNameChanged(final String deviceId) {
        mDistributedSyncHandler.removeMessages(DEVICE_NAME_CHANGED);
        Message onlineMsg = mDistributedSyncHandler.obtainMessage(
                DEVICE_NAME_CHANGED, deviceId);
        mDistributedSyncHandler.sendMessage(onlineMsg);
    }

    /**
     * Register and unregister cancel each other's pending message, so the last call wins.
     */
    public void triggerRegisterDataListener() {
        mDistributedSyncHandler.removeMessages(UNREGISTER_DATA_LISTENER);
        mDistributedSyncHandler.sendEmptyMessage(REGISTER_DATA_LISTENER);
    }

    public void triggerUnRegisterDataListener() {
        mDistributedSyncHandler.removeMessages(REGISTER_DATA_LISTENER);
        mDistributedSyncHandler.sendEmptyMessage(UNREGISTER_DATA_LISTENER);
    }

    /**
     * Keeps only the latest visibility. With isVisible true it drops a pending invisible update
     * and queues a visible one; with false it does the reverse. Repeated calls with the same value
     * still queue repeated messages.
     */
    public void triggerUpdateVisibleState(final boolean isVisible) {
        int firstMessage = isVisible ? UPDATE_APP_INVISIBLE_STATE
                : UPDATE_APP_VISIBLE_STATE;
        int secondMessage = isVisible ? UPDATE_APP_VISIBLE_STATE
                : UPDATE_APP_INVISIBLE_STATE;
        mDistributedSyncHandler.removeMessages(firstMessage);
        mDistributedSyncHandler.sendEmptyMessage(secondMessage);
    }

    public void triggerFlushDevice() {
        mDistributedSyncHandler.sendEmptyMessage(FLUSH_DEVICE);
    }

    public void triggerMainControlChange() {
        mDistributedSyncHandler.sendEmptyMessage(MAIN_CONTROL_SWITCH_CHANGE);
    }

    public void triggerGallerySwitchChange() {
        mDistributedSyncHandler.sendEmptyMessage(GALLERY_SWITCH_CHANGE);
    }

    /**
     * Debounces the push: each call restarts the 5000 ms timer. Calls at 0 s and 3 s produce one
     * push, at 8 s. triggerDelayPull works the same way.
     */
    public void triggerDelayPush() {
        mDistributedSyncHandler.removeMessages(DELAY_PUSH_DATA);
        mDistributedSyncHandler.sendEmptyMessageDelayed(DELAY_PUSH_DATA,
                DELAY_SYNC_TIME);
    }

    public void triggerDelayPull() {
        mDistributedSyncHandler.removeMessages(DELAY_PULL_DATA);
        mDistributedSyncHandler.sendEmptyMessageDelayed(DELAY_PULL_DATA,
                DELAY_SYNC_TIME);
    }

    public void triggerRetryReleaseWindowResource() {
        // only one trigger for this msg
        mDistributedSyncHandler.removeMessages(RELEASE_WINDOW_RESOURCE);
        mDistributedSyncHandler.sendEmptyMessage(RELEASE_WINDOW_RESOURCE);
    }

    /**
     * Arms a 10 s timer that the device service's connected or disconnected handling cancels. If
     * neither callback arrives in time, handleTimeOutMessage reports an error. Calling again
     * restarts the timer, and the group and data variants behave the same way.
     */
    public void triggerDeviceBindTimeOut() {
        LOG.i("triggerDeviceBindTimeOut");
        mDistributedSyncHandler.removeMessages(DEVICE_BIND_TIME_OUT);
        mDistributedSyncHandler.sendEmptyMessageDelayed(DEVICE_BIND_TIME_OUT,
                SERVICE_BIND_TIME_OUT);
    }

    public void triggerGroupBindTimeOut() {
        LOG.i("triggerGroupBindTimeOut");
        mDistributedSyncHandler.removeMessages(GROUP_BIND_TIME_OUT);
        mDistributedSyncHandler.sendEmptyMessageDelayed(GROUP_BIND_TIME_OUT,
                SERVICE_BIND_TIME_OUT);
    }

    public void triggerDataBindTimeOut() {
        LOG.i("triggerDataBindTimeOut");
        mDistributedSyncHandler.removeMessages(DATA_BIND_TIME_OUT);
        mDistributedSyncHandler.sendEmptyMessageDelayed(DATA_BIND_TIME_OUT,
                SERVICE_BIND_TIME_OUT);
    }

    /**
     * Replaces both a pending delayed download and a queued immediate one, so a burst of calls
     * leaves one pending download.
     */
    public void triggerThumbDownloadNow() {
        mDistributedSyncHandler.removeMessages(DOWNLOAD_THUMB_LATER);
        mDistributedSyncHandler.removeMessages(DOWNLOAD_THUMB_NOW);
        mDistributedSyncHandler.sendEmptyMessage(DOWNLOAD_THUMB_NOW);
    }

    /**
     * Debounced by 500 ms. A pending immediate download is left in place, so both can run.
     */
    public void triggerThumbDownloadLater() {
        mDistributedSyncHandler.removeMessages(DOWNLOAD_THUMB_LATER);
        mDistributedSyncHandler.sendEmptyMessageDelayed(DOWNLOAD_THUMB_LATER,
                500);
    }

    public void triggerDeviceConnectionChanged(final String deviceId) {
        mDistributedSyncHandler.removeMessages(DEVICE_CONNECTION_CHANGED);
        Message connMsg = mDistributedSyncHandler.obtainMessage(
                DEVICE_CONNECTION_CHANGED, deviceId);
        mDistributedSyncHandler.sendMessage(connMsg);
    }

    /**
     * Posts only the raw description. apAcceleratePullDataPackage later builds the package on the
     * pull thread and passes it through triggerApAcceleratePullData with the description's trigger
     * type.
     */
    public void triggerApAcceleratePullDataPackage(final PackageInfo packageInfo) {
        Message pullMsg = mPullDataHandler.obtainMessage(
                AP_ACCELERATE_PULL_PACKAGE, packageInfo);
        mPullDataHandler.sendMessage(pullMsg);
    }

    /**
     * Defaults to NONE, which replaces any pending pull of the same package.
     */
    public void triggerApAcceleratePullData(final DistributedDataPackage ddp) {
        triggerApAcceleratePullData(ddp, TriggerType.NONE);
    }

    /**
     * A null ddp is logged and dropped. triggerType must be non-null, because a switch on a null
     * enum throws NullPointerException.
     */
    public void triggerApAcceleratePullData(final DistributedDataPackage ddp,
            final TriggerType triggerType) {
        if (ddp == null) {
            LOG.e("triggerApAcceleratePullData() distributedDataPackage is null");
            return;
        }

        LOG.i("triggerApAcceleratePullData() " + triggerType + " prefix: "
                + ddp.getAssembledPrefix());

        switch (triggerType) {
        case NONE:
            LOG.i("triggerApAcceleratePullData() " + triggerType
                    + "do remove");
            // Removing and then sending again moves the request to the back of the queue. Matching
            // is by object reference, so an equal but distinct package is not removed.
            mPullDataHandler.removeMessages(AP_ACCELERATE_PULL_DATA, ddp);
            break;
        case KEEP_OLD:
            LOG.i("triggerApAcceleratePullData() " + triggerType
                    + " not do remove");
            break;
        case SKIP_NEW:
            // A pending pull of this same package object makes the new request redundant.
            if (mPullDataHandler.hasMessages(AP_ACCELERATE_PULL_DATA, ddp)) {
                LOG.i("triggerApAcceleratePullData() " + triggerType
                        + " skip");
                return;
            } else {
                LOG.i("triggerApAcceleratePullData() " + triggerType
                        + " no need to skip");
            }
            break;
        }

        Message pullMsg = mPullDataHandler.obtainMessage(
                AP_ACCELERATE_PULL_DATA, ddp);
        mPullDataHandler.sendMessage(pullMsg);
    }

    public void triggerApAcceleratePrefetchMediaSharedData(MediaSet mediaSet) {
        Message pullMsg = mPullDataHandler.obtainMessage(
                AP_ACCELERATE_PREFETCH_MEDIA, mediaSet);
        mPullDataHandler.sendMessage(pullMsg);
    }

    /**
     * Runs on the sync thread for numbers 1-99. Only the number is passed because none of these
     * messages carry data.
     */
    final void handleConnectionMessage(int msgId) {
        switch (msgId) {
        case NORMAL_CHECK_CONNECTION:
            checkConnection();
            break;
        case DISCONNECT_DATA_SERVICE:
            disconnectDataService();
            break;
        case MAIN_CONTROL_SWITCH_CHANGE:
            onMainControlSwitchChange();
            break;
        case GALLERY_SWITCH_CHANGE:
            onGallerySwitchChange();
            break;
        default:
            LOG.e("error connect msg id " + msgId);
            break;
        }
    }

    /**
     * Handles device numbers 101-199. The service connection callbacks also cancel the device bind
     * timeout. Messages that carry a device id are skipped silently when obj is not a String, and
     * that includes null.
     */
    final void handleDeviceMessage(Message msg) {
        switch (msg.what) {
        case NORMAL_START_DISCOVERY:
            startDiscovery();
            break;
        case FLUSH_DEVICE:
            flushAllDevices();
            break;
        case DEVICE_SERVICE_CONNECTED:
            mDistributedSyncHandler.removeMessages(DEVICE_BIND_TIME_OUT);
            DistributedDeviceFactory.getInstance().onDeviceServiceConnected();
            break;
        case DEVICE_SERVICE_DISCONNECTED:
            mDistributedSyncHandler.removeMessages(DEVICE_BIND_TIME_OUT);
            DistributedDeviceFactory.getInstance()
                    .onDeviceServiceDisconnected();
            break;
        case DEVICE_ONLINE:
            if (msg.obj instanceof String) {
                String deviceId = (String) msg.obj;
                DistributedDeviceFactory.getInstance().onDeviceOnline(deviceId);
            }
            break;
        case DEVICE_OFFLINE:
            if (msg.obj instanceof String) {
                String deviceId = (String) msg.obj;
                DistributedDeviceFactory.getInstance().onDeviceOffline(
                        deviceId);
            }
            break;
        case DEVICE_NAME_CHANGED:
            if (msg.obj instanceof String) {
                String deviceId = (String) msg.obj;
                DistributedDeviceFactory.getInstance().onDeviceNameChange(
                        deviceId);
            }
            break;
        case DEVICE_CONNECTION_CHANGED:
            if (msg.obj instanceof String) {
                String deviceId = (String) msg.obj;
                DistributedDeviceFactory.getInstance()
                        .onDeviceConnectionChanged(deviceId);
            }
            break;
        default:
            LOG.e("error device msg id " + msg.what);
            break;
        }
    }

    /**
     * Handles data numbers 201-299. The delayed pull and the normal pull share one path, so a
     * debounced pull does the same work as a direct one.
     */
    final void handlerDataMessage(Message msg) {
        switch (msg.what) {
        case DATA_SERVICE_CONNECTED:
            mDistributedSyncHandler.removeMessages(DATA_BIND_TIME_OUT);
            DistributedDataSdkHelper.getsInstance().onDataServiceConnected();
            break;
        case DATA_SERVICE_DISCONNECTED:
            mDistributedSyncHandler.removeMessages(DATA_BIND_TIME_OUT);
            DistributedDataSdkHelper.getsInstance().onDataServiceDisconnected();
            break;
        case DELAY_PULL_DATA:
        case NORMAL_PULL_DATA:
            pullSharedData();
            break;
        case DELAY_PUSH_DATA:
            pushSharedData();
            break;
        case REGISTER_DATA_LISTENER:
            DistributedDataSdkHelper.getsInstance().registerDataListener();
            break;
        case UNREGISTER_DATA_LISTENER:
            DistributedDataSdkHelper.getsInstance().unRegisterDataListener();
            break;
        case UPDATE_APP_VISIBLE_STATE:
        case UPDATE_APP_INVISIBLE_STATE:
            // 1 means visible, 0 means invisible
            int visibleState = (msg.what == UPDATE_APP_VISIBLE_STATE) ? 1 : 0;
            AppVisibleStateUtils.getInstance()
                    .updateAppVisibleState(visibleState);
            break;
        case RELEASE_WINDOW_RESOURCE:
            DistributedDataBatchQueryHelper.getInstance()
                    .unInitCloseFailWindow();
            break;
        default:
            LOG.e("error data msg id " + msg.what);
            break;
        }
    }

    /**
     * Handles group numbers 301-399. Both callbacks cancel the group bind timeout before notifying
     * the helper.
     */
    final void handleGroupMessage(int msgId) {
        switch (msgId) {
        case GROUP_SERVICE_CONNECTED:
            mDistributedSyncHandler.removeMessages(GROUP_BIND_TIME_OUT);
            DistributedDataSdkHelper.getsInstance().onGroupServiceConnected();
            break;
        case GROUP_SERVICE_DISCONNECTED:
            mDistributedSyncHandler.removeMessages(GROUP_BIND_TIME_OUT);
            DistributedDataSdkHelper.getsInstance().onGroupServiceDisconnected();
            break;
        default:
            LOG.e("error group msg id " + msgId);
            break;
        }
    }

    /**
     * Reached only when a bind timer expires without being cancelled by the matching connected or
     * disconnected message.
     */
    final void handleTimeOutMessage(int msgId) {
        // error event 950013000, reason 1003 (bind time out); last value is the service type
        switch (msgId) {
        case DEVICE_BIND_TIME_OUT:
            LOG.i("DEVICE_BIND_TIME_OUT");
            DftUtils.getInstance().reportDeviceError(
                    new DeviceBindError(950013000, 1003, 2));
            break;
        case GROUP_BIND_TIME_OUT:
            LOG.i("GROUP_BIND_TIME_OUT");
            DftUtils.getInstance().reportDeviceError(
                    new DeviceBindError(950013000, 1003, 3));
            break;
        case DATA_BIND_TIME_OUT:
            LOG.i("DATA_BIND_TIME_OUT");
            DftUtils.getInstance().reportDeviceError(
                    new DeviceBindError(950013000, 1003, 1));
            break;
        default:
            LOG.e("error group msg id " + msgId);
            break;
        }
    }

    /**
     * The immediate and the delayed message do the same download; they differ only in when they
     * were scheduled.
     */
    final void handleThumbDownloadMessage(int msgId) {
        switch (msgId) {
        case DOWNLOAD_THUMB_NOW:
        case DOWNLOAD_THUMB_LATER:
            DistributeSharePhotoKitHelper.getInstance(null)
                    .downloadPrefetchDistributedThumb();
            break;
        default:
            LOG.e("error msg id " + msgId);
            break;
        }
    }

    /**
     * Runs on the pull thread. A message whose obj is not a MediaSet is ignored.
     */
    final void apAcceleratePrefetchMedia(final Message msg) {
        if (msg.obj instanceof MediaSet) {
            MediaSet mediaSet = (MediaSet) msg.obj;
            LOG.i("mPullDataHandler receive AP_ACCELERATE_PREFETCH_MEDIA "
                    + mediaSet.getBucketId());
            DistributedDataApAccelerateHelper.getsInstance()
                    .prefetchMediaMetaData(mediaSet);
        }
    }

    /**
     * Runs on the pull thread. A message whose obj is not a DistributedDataPackage is ignored.
     */
    final void apAcceleratePullData(final Message msg) {
        if (msg.obj instanceof DistributedDataPackage) {
            DistributedDataPackage ddp = (DistributedDataPackage) msg.obj;
            LOG.i("mPullDataHandler receive AP_ACCELERATE_PULL_DATA pull: "
                    + ddp.getAssembledPrefix() + " from device: "
                    + ddp.getServerId());
            DistributedDataApAccelerateHelper.getsInstance().pullData(ddp);
        }
    }

    /**
     * Runs on the pull thread and turns the description into a package. The resulting pull is
     * queued behind anything already waiting, not run inline, and its trigger type is checked
     * against the pulls pending at that moment.
     */
    final void apAcceleratePullDataPackage(final Message msg) {
        if (msg.obj instanceof PackageInfo) {
            PackageInfo packageInfo = (PackageInfo) msg.obj;
            DistributedDataPackage ddp = null;
            switch (packageInfo.mInfoType) {
            case DEVICE:
                ddp = DistributedDataPackage.getDevicePackage();
                break;
            case ALBUM:
                ddp = DistributedDataPackage
                        .getAlbumPackage(packageInfo.mDeviceId);
                break;
            case FILE:
                ddp = DistributedDataPackage.getFilePackage(
                        packageInfo.mDeviceId, packageInfo.mAlbumId);
                break;
            default:
                LOG.w("unkonw type, info : " + packageInfo);
                break;
            }

            // If no package was produced, whether from an unrecognized type or a null factory
            // result, nothing is queued.
            if (ddp == null) {
                LOG.w("fail to create packageInfo, info : " + packageInfo);
                return;
            }
            triggerApAcceleratePullData(ddp, packageInfo.mTriggerType);
        }
    }

    /**
     * ========================= Normal data sync methods
     * =============================
     */
    private void checkConnection() {
        // Every return path must end the trace section, which is why endSection is called before
        // the early return.
        TraceControllerUtils.beginSection("Trigger.checkConnection");
        // Only the main process checks the connection, and only while the distributed share switch
        // is on.
        if (!ProcessInfo.getInstance().isMainProcess()) {
            TraceControllerUtils.endSection();
            return;
        }
        if (DistributedShareSwitchUtils.isSwitchOn()) {
            DistributedDataSdkHelper.getsInstance().checkConnection();
        }
        TraceControllerUtils.endSection();
    }

    private void disconnectDataService() {
        LOG.i("disconnectDataService");
        TraceControllerUtils.beginSection("Trigger.disconnectDataService");
        // Only the main process unbinds the data service.
        if (!ProcessInfo.getInstance().isMainProcess()) {
            TraceControllerUtils.endSection();
            return;
        }
        DistributedDataSdkHelper.getsInstance().unbindDataService();
        TraceControllerUtils.endSection();
    }

    private void pullSharedData() {
        TraceControllerUtils.beginSection("Trigger.pullShareData");
        DistributedDataSdkHelper.getsInstance().pullSharedData();
        TraceControllerUtils.endSection();
    }

    private void pushSharedData() {
        TraceControllerUtils.beginSection("Trigger.pushShareData");
        DistributedDataSdkHelper.getsInstance().pushSharedData(null);
        TraceControllerUtils.endSection();
    }

    /**
     * ========================= Distributed device query methods
     * ================================
     */
    private void startDiscovery() {
        TraceControllerUtils.beginSection("Trigger.startDiscovery");
        DistributedDataSdkHelper.getsInstance().startDiscovery();
        TraceControllerUtils.endSection();
    }

    /**
     * Flushes each known device by its id. With an empty device list nothing happens.
     */
    private void flushAllDevices() {
        for (DistributedDeviceInfo info : DistributedDeviceFactory
                .getInstance().getDeviceList()) {
            String deviceId = info.getDeviceId();
            DistributedDeviceFactory.getInstance().flushDevices(deviceId);
        }
    }

    /**
     * ========================= Switch changed methods ===============
     */
    private void onMainControlSwitchChange() {
        // Sharing starts only when both the gallery preference and the main control switch are on.
        // While the gallery preference is off, main-switch changes are ignored.
        if (!SettingsUtils.getSharePreferenceValue(GalleryUtils.getContext())) {
            LOG.i("Gallery switch off no handle main Control switch");
            return;
        }

        if (DistributedShareSwitchUtils.isMainControlSwitchOn(null, true)) {
            DistributedShareSwitchUtils.onDistributedShareOn();
        } else {
            DistributedShareSwitchUtils.onDistributedShareOff();
        }
    }

    /**
     * Unlike the main-switch path, this first pushes the gallery value as the group capability
     * whenever the service is connected, even when the main switch is off. Sharing is then turned
     * on or off only if the main switch is on.
     */
    private void onGallerySwitchChange() {
        boolean isOn = SettingsUtils.getSharePreferenceValue(GalleryUtils
                .getContext());
        // update gallery switch info
        if (DistributedDataSdkHelper.getsInstance().checkConnection(false,
                null, true)) {
            DistributedDeviceFactory.getInstance().setCapabilityEnabled(
                    DistributedDataSdkHelper.getsInstance().getGroupId(), isOn);
        } else {
            LOG.i("distributeService not connect, fail to setCapabilityEnabled");
        }

        if (!DistributedShareSwitchUtils.isMainControlSwitchOn(null, true)) {
            LOG.i("main switch off no handle gallery switch");
            return;
        }

        if (isOn) {
            DistributedShareSwitchUtils.onDistributedShareOn();
        } else {
            DistributedShareSwitchUtils.onDistributedShareOff();
        }
    }
}
