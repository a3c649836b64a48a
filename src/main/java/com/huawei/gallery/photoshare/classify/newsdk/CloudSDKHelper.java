/*
 * Holds one lazily built CloudSync client for the "atlas" module together with its shared
 * callback. It maps a requested order onto a chain of sync listeners and runs each data type's
 * sync on one background HandlerThread, after first reconciling the local tables. It also caches
 * whether the cloud side reports a version match and the app's versionName. Client and callback
 * creation are guarded by S_OBJECT, and reset clears both so that the next use rebuilds them.
 */
package com.huawei.gallery.photoshare.classify.newsdk;

import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.android.hicloud.sync.logic.CloudSync;
import com.huawei.android.hicloud.sync.logic.SyncProcessInterface;
import com.huawei.gallery.photoshare.classify.receiver.NewCloudStateReceiver;
import com.huawei.gallery.photoshare.cloudsdk.CloudSyncBlocker;
import com.huawei.gallery.util.MyPrinter;

import java.util.List;

/**
 * Cloud SDK Helper for Photo share classify function.
 */
public class CloudSDKHelper {
    private static final MyPrinter LOG = new MyPrinter(LogTags.getCloudFaceTag("NewCloudSDKHelper"));
    private static CloudSync sCloudSync = null;
    private static SyncProcessInterface sCallback = null;
    private static final Object S_OBJECT = new Object();
    private static HandlerThread thread = null;
    private static boolean sReceiverRegistered = false;

    /**
     * 1 when the hicloud version matches.
     * 0 when it does not match.
     * -1 not init.
     */
    private static int sHiCloudVersionTooLow = -1;
    /**
     * These are the versionName strings that isMatchSpecialVersion compares the running app
     * against.
     */
    private static final String[] APP_VERSION_CODES = {
        "9.0.17.101", "9.0.17.102"
    };
    private static String sCurVersionCode = null;

    /**
     * Get sync callback.
     */
    public static SyncProcessInterface getCallback() {
        // The lock makes concurrent first calls create a single callback, which every client built
        // afterwards receives.
        synchronized (S_OBJECT) {
            if (sCallback == null) {
                sCallback = new ICloudSDKCallBack();
            }
        }
        return sCallback;
    }

    private static CloudSync getCloudSync() {
        synchronized (S_OBJECT) {
            if (sCloudSync == null) {
                // The state receiver is registered once, with the first client. Clients built
                // after reset() keep using that receiver.
                sCloudSync = new CloudSync(GalleryUtils.getContext(), "atlas", getCallback());
                if (!sReceiverRegistered) {
                    registerCloudStateBroadcast();
                    sReceiverRegistered = true;
                }
            }
        }
        return sCloudSync;
    }

    /**
     * Make sure initialize cloud sdk.
     */
    public static void init() {
        LOG.i("init");
        getCloudSync();
    }

    public static void reset() {
        // After a reset, the next getCloudSync builds a new client with a new callback.
        // sReceiverRegistered is left untouched, so the receiver is not registered again.
        synchronized (S_OBJECT) {
            sCloudSync = null;
            sCallback = null;
        }
    }

    private static void registerCloudStateBroadcast() {
        LOG.i("registerCloudStateBroadcast");
        NewCloudStateReceiver cloudStateReceiver = new NewCloudStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.huawei.android.hicloud.intent.STARTSYNC");
        // Passing a permission means the receiver only gets this broadcast from senders holding
        // that permission.
        GalleryUtils.getContext().registerReceiver(cloudStateReceiver, intentFilter,
                "com.huawei.hicloud.permission.hicloudSync", null);
    }

    /**
     * for multi type classify data sync order is atlastag -> face.
     */
    public static void startClassifySync(int order) {
        LOG.i("startClassifySync begin " + order);
        CloudSDKCallbackListener callbackListener = null;
        // Order 1 chains atlastag then face, order 2 runs atlastag alone, and order 3 runs face
        // alone. Any other order leaves the listener null and returns.
        switch (order) {
            case 1:
                callbackListener = DispatchSyncOperation.getInstance().getSyncOperation(
                        "atlastag");
                callbackListener.setNextListener(DispatchSyncOperation.getInstance().getSyncOperation(
                        "face"));
                break;

            case 3:
                callbackListener = DispatchSyncOperation.getInstance().getSyncOperation(
                        "face");
                // Clearing the next listener makes face end the chain even if this object had a
                // next listener set by an earlier order-1 call.
                callbackListener.setNextListener(null);
                break;

            case 2:
                callbackListener = DispatchSyncOperation.getInstance().getSyncOperation(
                        "atlastag");
                callbackListener.setNextListener(null);
                break;

            default:
                break;
        }

        if (callbackListener == null) {
            return;
        }
        // Every chain starts at order 1 so the shared lists are reset. In case 1, atlastag syncs
        // with order 1 and face with order 2; in case 3, face syncs with order 1.
        callbackListener.startSync(1);
    }

    /**
     * sync FaceAlbum or GalleryFace data.
     *
     * @param type face or atlastag
     */
    public synchronized static void startClassifySync(final String type, final int orderId) {
        // The method is synchronized on the class, so the HandlerThread is created only once. A
        // blocked cloud sync returns before anything is posted.
        if (CloudSyncBlocker.getInstance().isBlockCloudSync()) {
            return;
        }
        if (thread == null) {
            thread = new HandlerThread("NewCloudSDKHelper");
            thread.start();
        }

        // A new Handler is built on each call, but all of them share one looper, so posted tasks
        // run one at a time in post order.
        Handler handler = new Handler(thread.getLooper());
        handler.post(() -> {
            if (TextUtils.equals("atlastag", type)) {
                // The local table for the type is reconciled before syncData so that the sync sees
                // the updated dirty and is_cloud flags.
                CloudSDKSyncHelper.compareFaceAlbumAndUpdate();
            } else if (TextUtils.equals("face", type)) {
                CloudSDKSyncHelper.compareAndUpdate();
            }

            getCloudSync().syncData("atlas", type, orderId, 100, 101);
        });
    }

    /**
     * Tell cloud sdk that photo share classify sync done.
     */
    public static void stopClassifySync(List<String> dataTypeList, List<String> resultList) {
        getCloudSync().endSync("atlas", dataTypeList, resultList);
    }

    /**
     * Whether the hicloud version matches.
     *
     * @param forceInquire Force to inquire cloud sdk again instead of using the cached state.
     */
    public static boolean isSyncSwitchOnAndVersionMatch(boolean forceInquire) {
        // A value of -1 means the cloud side has not been asked yet. forceInquire skips the cache
        // and asks again.
        if (sHiCloudVersionTooLow == -1 || forceInquire) {
            boolean[] booleans = getCloudSync().isSyncSwitchOnAndVersionMatch("atlas", 101);
            // A short result returns false without touching the cache, so the next call asks
            // again.
            if (booleans.length < 2) {
                return false;
            }

            LOG.i("switchState=" + booleans[0] + " getVersionMatch=" + booleans[1]);
            // Only booleans[1], the version flag, is cached; the switch state in booleans[0] is
            // only logged. Despite the field's name, 1 means the versions match.
            if (booleans[1]) {
                sHiCloudVersionTooLow = 1;
            } else {
                sHiCloudVersionTooLow = 0;
            }
        }
        LOG.i("hiCloudVersionTooLow=" + sHiCloudVersionTooLow);
        return sHiCloudVersionTooLow == 1;
    }

    public static void setSyncSwitchOnAndVersionMatch(int hiCloudVersionTooLow) {
        // This lets callers overwrite the cache directly; setting it to -1 makes the next check
        // query the cloud side again.
        sHiCloudVersionTooLow = hiCloudVersionTooLow;
    }

    /**
     * Whether the app version is one of the special versions.
     */
    public static boolean isMatchSpecialVersion() {
        // If the lookup failed, sCurVersionCode stays null and every call retries it. Comparing
        // against null gives false for both entries, so the result is false.
        if (sCurVersionCode == null) {
            getVersionCode(GalleryUtils.getContext());
        }

        boolean result = false;
        int length = APP_VERSION_CODES.length;
        for (int i = 0; i < length; i++) {
            if (TextUtils.equals(APP_VERSION_CODES[i], sCurVersionCode)) {
                result = true;
                break;
            }
        }

        LOG.i("isMatchSpecialVersion=" + result);
        return result;
    }

    private static String getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            LOG.i("app start with version " + info.versionName + "(" + info.versionCode + ")");
            // Only versionName is cached and compared; versionCode is just logged.
            sCurVersionCode = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LOG.e("couldn't get version code for NameNotFoundException");
        } catch (Exception e) {
            LOG.e("couldn't get version code");
        }
        return sCurVersionCode;
    }

    /**
     * clear cloud synced atlas data records.
     */
    public static int clearTagTable() {
        return getCloudSync().clearSyncTag();
    }
}
