/*
 * Wraps one lazily built CloudSync client that the static methods share, with creation and reset
 * guarded by S_OBJECT. getCloudSync returns empty outside the main process. Building the client
 * also registers the sync-start broadcast receiver and, if the "face_data_reset" preference is
 * set, clears the sync tag once. startClassifySync(int) picks a listener from
 * DispatchSyncOperation and starts it. startClassifySync(String, int) runs a local
 * compare-and-update on a background thread and then asks the client to sync. Version support is
 * checked once and cached in a static int.
 */
package com.huawei.gallery.photoshare.classify.newsdk;

import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.android.gallery3d.app.ProcessInfo;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.huawei.android.hicloud.sync.logic.CloudSync;
import com.huawei.android.hicloud.sync.logic.SyncProcessInterface;
import com.huawei.gallery.photoshare.classify.GalleryFaceUtils;
import com.huawei.gallery.photoshare.classify.receiver.CloudSyncStateReceiver;
import com.huawei.gallery.photoshare.cloudsdk.CloudSyncBlocker;
import com.huawei.gallery.util.logutils.MyPrinter;

import java.util.List;
import java.util.Optional;

public class CloudSyncSdkHelper {
    /**
     * Returned by clearTagTable when there is no client or when clearSyncTag throws.
     */
    private static final int CLEAR_SYNC_DEFAULT_RESULT = -1;

    private static final String[] APP_VERSION_CODES = new String[]{"9.0.17.101", "9.0.17.102"};

    /**
     * A single receiver instance is kept so that unregisterReceiver is given the same object that
     * was registered.
     */
    private static final CloudSyncStateReceiver CLOUD_SYNC_RECEIVER = new CloudSyncStateReceiver();

    /**
     * Lock for creating and resetting sCloudSync and sCallback.
     */
    private static final Object S_OBJECT = new Object();

    private static final int SUPPORT = 1;

    private static final int TWO = 2;

    private static final String THREAD_NAME = "CloudDataSync";

    private static final String TAG = "CloudSyncSdkHelper";

    private static final int UN_SUPPORT = 0;

    private static final int VERSION_MATCH = 1;

    private static final MyPrinter LOG = new MyPrinter(LogTags.getCloudFaceTag("CloudSyncSdkHelper"));

    /**
     * Built by getCloudSync on first use in the main process; reset sets it back to null so the
     * next call builds a fresh client.
     */
    private static CloudSync sCloudSync = null;

    private static SyncProcessInterface sCallback = null;

    /**
     * Started once and kept; every startClassifySync(String, int) call posts to its looper, so
     * those sync tasks run one after another.
     */
    private static HandlerThread sHandlerThread = null;

    private static boolean sIsBroadcastRegistered = false;

    /**
     * -1 means not yet checked, which makes isSyncSwitchOnAndVersionMatch query the client;
     * otherwise it holds SUPPORT or UN_SUPPORT, or whatever setSyncSwitchOnAndVersionMatch stored.
     */
    private static int sHiCloudVersionTooLow = -1;

    /**
     * Cached versionName; it stays null if the lookup failed, so the lookup is retried on the next
     * call.
     */
    private static String sCurVersionCode = null;

    private CloudSyncSdkHelper() {
    }

    /**
     * The callback is created under the lock and is the one handed to the CloudSync constructor;
     * reset drops it so a new one goes with the next client.
     */
    public static SyncProcessInterface getCallback() {
        synchronized (S_OBJECT) {
            if (sCallback == null) {
                sCallback = new InterfaceCloudSyncSdkCallBack();
            }
        }
        return sCallback;
    }

    private static Optional<CloudSync> getCloudSync() {
        if (!ProcessInfo.getInstance().isMainProcess()) {
            return Optional.empty();
        }
        synchronized (S_OBJECT) {
            if (sCloudSync == null) {
                Context context = GalleryUtils.getContext();
                sCloudSync = new CloudSync(context, "atlas", getCallback());

                // The sIsBroadcastRegistered flag stops a second registration, and reset clears
                // that flag, so a rebuilt client registers again.
                registerCloudStateBroadcast();
                if (SharePreferenceUtils.getBoolean(context, "face_data_reset", false)) {
                    int result = sCloudSync.clearSyncTag();
                    LOG.i("db reset clear sync tag " + result);
                    // The preference is cleared right after clearing, so one reset request clears
                    // the sync tag only once.
                    SharePreferenceUtils.putBoolean(context, "face_data_reset", false);
                }
            }
        }

        return Optional.ofNullable(sCloudSync);
    }

    /**
     * init cloud sync
     */
    public static void init() {
        LOG.i("cloud sync sdk init");
        getCloudSync();
    }

    /**
     * reset cloud sync
     */
    public static void reset() {
        // The receiver is unregistered before the client is dropped, so the next getCloudSync
        // builds a new client and callback and registers again.
        synchronized (S_OBJECT) {
            unRegisterCloudStateBroadcast();
            sCloudSync = null;
            sCallback = null;
        }
    }

    private static void registerCloudStateBroadcast() {
        LOG.i("registerCloudStateBroadcast");
        if (sIsBroadcastRegistered) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.huawei.android.hicloud.intent.STARTSYNC");
        GalleryUtils.getContext()
                .registerReceiver(CLOUD_SYNC_RECEIVER, filter, "com.huawei.hicloud.permission.hicloudSync", null);
        sIsBroadcastRegistered = true;
    }

    private static void unRegisterCloudStateBroadcast() {
        LOG.i("unRegisterCloudStateBroadcast");
        try {
            GalleryUtils.getContext().unregisterReceiver(CLOUD_SYNC_RECEIVER);
            // The flag is cleared only when unregistering succeeds; if it throws, the flag keeps
            // its old value.
            sIsBroadcastRegistered = false;
        } catch (Exception e) {
            LOG.e("unregisterReceiver exception");
        }
    }

    /**
     * Returns null when the dispatcher has no operation for dataType. Other types set the next
     * listener to null, so a link left by an earlier type-1 call on the same listener does not
     * carry over.
     */
    private static CloudSyncSdkCallbackListener getCloudSdkCallbackListener(int type, String dataType) {
        Optional<CloudSyncSdkCallbackListener> syncOperation =
                DispatchSyncOperation.getInstance().getSyncOperation(dataType);
        if (!syncOperation.isPresent()) {
            return null;
        }
        CloudSyncSdkCallbackListener listener = syncOperation.get();
        // type 1 chains the face sync after the face album sync
        if (type == 1) {
            listener.setNextListener(
                    DispatchSyncOperation.getInstance().getSyncOperation("face").orElse(null));
        } else {
            listener.setNextListener(null);
        }
        return listener;
    }

    /**
     * start cloud sync with data type
     *
     * @param dataType data type face or face tag
     * @param syncType sync type
     */
    public static synchronized void startClassifySync(String dataType, int syncType) {
        // While cloud sync is blocked, nothing is posted and the thread is not created.
        if (CloudSyncBlocker.getInstance().isBlockCloudSync()) {
            return;
        }

        if (sHandlerThread == null) {
            sHandlerThread = new HandlerThread(THREAD_NAME);
            sHandlerThread.start();
        }

        // A new Handler is made on each call, but it shares the one looper, so tasks queue in
        // posting order.
        Handler handler = new Handler(sHandlerThread.getLooper());
        handler.post(() -> {
            if (TextUtils.equals("atlastag", dataType)) {
                GalleryFaceUtils.compareFaceAlbumAndUpdate();
            } else if (TextUtils.equals("face", dataType)) {
                GalleryFaceUtils.compareAndUpdate();
            } else {
                // An unknown data type is only logged; syncData still runs below with that type.
                LOG.e("wrong data type in startClassifySync " + dataType);
            }
            // The client is fetched inside the task, so in a non-main process the local compare
            // still runs but no sync is sent.
            CloudSync cloudSync = getCloudSync().orElse(null);
            if (cloudSync != null) {
                cloudSync.syncData("atlas", dataType, syncType, 100, 101);
            }
        });
    }

    /**
     * start cloud sync with sync type
     *
     * @param type sync type
     */
    public static void startClassifySync(int type) {
        // Type 3 starts the "face" listener. Types 1 and 2 both start "atlastag", and only type 1
        // chains "face" after it. Any other type, or a missing listener, does nothing.
        LOG.i("startClassifySync begin " + type);
        CloudSyncSdkCallbackListener listener = null;
        switch (type) {
            case 3: {
                listener = getCloudSdkCallbackListener(type, "face");
                break;
            }
            case 1: {
                listener = getCloudSdkCallbackListener(type, "atlastag");
                break;
            }
            case 2: {
                listener = getCloudSdkCallbackListener(type, "atlastag");
                break;
            }
            default:
                break;
        }
        if (listener == null) {
            return;
        }
        listener.startSync(1);
    }

    /**
     * stop classify cloud sync
     *
     * @param dataTypes dataTypeList
     * @param resultCodes resultCodeList
     */
    public static void stopClassifySync(List<String> dataTypes, List<String> resultCodes) {
        CloudSync cloudSync = getCloudSync().orElse(null);
        if (cloudSync != null) {
            cloudSync.endSync("atlas", dataTypes, resultCodes);
        }
    }

    /**
     * Check whether it supports this new technology.
     *
     * @param needCheck If need to checkVersion and synchronization switch
     * @return true if version need support
     */
    public static boolean isSyncSwitchOnAndVersionMatch(boolean needCheck) {
        // The client is queried when nothing is cached yet or when needCheck is true. A null
        // context or a result shorter than two returns false without caching, so the next call
        // asks again. Only ret[1] decides the cached value; ret[0] is only logged. For example,
        // {1, 0} caches UN_SUPPORT and returns false.
        if (sHiCloudVersionTooLow == -1 || needCheck) {
            Context context = GalleryUtils.getContext();
            if (context == null) {
                return false;
            }
            int[] ret = CloudSync.getSwitchStateAndVersionMatch(context, "atlas", 101);
            if (ret == null || ret.length < TWO) {
                return false;
            }

            LOG.i("face_transfer switchState=" + ret[0] + " getVersionMatch=" + ret[1]);
            if (ret[1] == VERSION_MATCH) {
                sHiCloudVersionTooLow = SUPPORT;
            } else {
                sHiCloudVersionTooLow = UN_SUPPORT;
            }
        }
        LOG.i("face_transfer isSyncSwitchOnAndVersionMatch support:" + (sHiCloudVersionTooLow == SUPPORT));
        return sHiCloudVersionTooLow == SUPPORT;
    }

    /**
     * set sHiCloudVersionTooLow value
     *
     * @param supportCloudFace : sHiCloudVersionTooLow
     */
    public static void setSyncSwitchOnAndVersionMatch(int supportCloudFace) {
        // Any value other than SUPPORT makes the check return false. Storing -1 makes the next
        // call query the client again.
        sHiCloudVersionTooLow = supportCloudFace;
    }

    public static boolean isMatchSpecialVersion() {
        boolean isIn = false;

        // If getVersionCode returns null, TextUtils.equals never matches an entry, so the result
        // is false.
        if (null == sCurVersionCode) {
            sCurVersionCode = getVersionCode(GalleryUtils.getContext());
        }

        for (String versionCode : APP_VERSION_CODES) {
            if (TextUtils.equals(versionCode, sCurVersionCode)) {
                isIn = true;
                break;
            }
        }
        LOG.i("isMatchSpecialVersion=" + isIn);
        return isIn;
    }

    private static String getVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionCode is only logged; the method returns versionName.
            int versionCode = packageInfo.versionCode;
            LOG.i("app start with version " + packageInfo.versionName + "(" + versionCode + ")");
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e1) {
            LOG.e("couldn't get version code for NameNotFoundException");
            return null;
        } catch (Exception e2) {
            LOG.e("couldn't get version code");
            return null;
        }
    }

    /**
     * Clear the sync tag table
     *
     * @return -1 by default, otherwise the result of clearSyncTag
     */
    public static int clearTagTable() {
        // Returns -1 when getCloudSync gives no client, for example outside the main process, or
        // when clearSyncTag throws.
        CloudSync cloudSync = getCloudSync().orElse(null);
        int rst = CLEAR_SYNC_DEFAULT_RESULT;
        if (cloudSync == null) {
            return rst;
        }
        try {
            rst = cloudSync.clearSyncTag();
        } catch (SecurityException e) {
            LOG.e("clearSyncTag SecurityException");
        } catch (Exception e) {
            LOG.e("clearSyncTag Exception");
        }

        return rst;
    }
}
