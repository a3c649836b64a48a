/*
 * Registers a binder callback with the IAwareSdkEx load scheduler and passes each reported load
 * level to BackupServicesManager and HdcSyncControlPolicy, while caching the level and whether it
 * is 0. isNeedToStop combines that recovered flag with foreground and charging state. The manager
 * links to the death of the SDK service. When the service dies, the manager marks load as not
 * recovered and polls for it up to three times, five seconds apart, through a Handler, and
 * re-registers once the service is back. isOverPrimaryControl and isOverSecondaryControl compare a
 * level against thresholds chosen by the strict thermal flag read in init.
 */
package com.huawei.gallery.photoloadstatus;

import android.content.Context;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.android.iaware.IAwareSdkEx;
import com.huawei.android.os.ServiceManagerEx;
import com.huawei.gallery.phonestatus.PhoneState;
import com.huawei.gallery.photoshare.powercontroll.DataSyncPowerManager;
import com.huawei.util.SystemPropertiesManager;

public class GalleryLoadControlManager implements IBinder.DeathRecipient {
    /**
     * Thresholds: 1 and 2 normally, 3 and 4 when strict. For example, level 2 is over both
     * thresholds normally but over neither when strict.
     */
    private static final int DEFAULT_CONTROL_LEVEL_PRIMARY = 1;
    private static final int DEFAULT_CONTROL_LEVEL_SECONDARY = 2;
    private static final String IAWARE_SDK_SERVICE_NAME = "IAwareSdkService";
    private static final int INVALID_VALUE = -1;
    public static final String LOAD_CONTROL_TYPE = "load_control_type";
    public static final String LOAD_STATUS = "load_status";
    private static final int MSG_CHECK_SDK_SERVICE = 101;
    private static final int RETRY_INTERVAL = 5000;
    private static final int RETRY_TIMES = 3;
    private static final int STRICT_CONTROL_LEVEL_PRIMARY = 3;
    private static final int STRICT_CONTROL_LEVEL_SECONDARY = 4;
    private static final String TAG = LogTags.getAppTag("GalleryLoadControlManager");
    private static final int UNI_SCHEDULER_SDK_CALLBACK_EVENT_ID = 3054;
    private static GalleryLoadControlManager sLoadControlManager;
    private LoadControlCallback mCallback;
    private ServiceHandler mHandler = new ServiceHandler();
    /**
     * Starts true so nothing is stopped before the first callback arrives.
     */
    private boolean mIsLoadRecover = true;
    private boolean mIsStrictControlLevel;
    /**
     * Stays -1 until the first callback reports a level.
     */
    private int mLoadLevel = -1;
    private IBinder mSdkService;

    private class LoadControlCallback extends Binder {
        private static final String AUTHENTICATION = "com.huawei.iaware.sdk.uniSchedulerCallback";
        private static final int TRANSACT_ASYNC_USC_REPORT_CALLBACK = 1;

        private LoadControlCallback() {
        }

        /**
         * Only transaction code 1 is handled here; other codes go to the default Binder handling.
         * The interface token is checked before the level and the resource type are read, in that
         * order. Both fields are updated before dispatch, so isNeedToStop, reached through
         * onLoadChanged, already sees the new level.
         */
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACT_ASYNC_USC_REPORT_CALLBACK) {
                return super.onTransact(code, data, reply, flags);
            }
            GalleryLog.debug(GalleryLoadControlManager.TAG, "onTransact: callback");
            data.enforceInterface("com.huawei.iaware.sdk.uniSchedulerCallback");
            int level = data.readInt();
            GalleryLoadControlManager.this.mIsLoadRecover = level == 0;
            GalleryLoadControlManager.this.mLoadLevel = level;
            handleResult(level, data.readInt());
            reply.writeNoException();
            return true;
        }

        private void handleResult(int level, int resType) {
            BackupServicesManager.getInstance().onLoadChanged(level, resType);
            HdcSyncControlPolicy.getInstance().handleLoadChange(level, resType);
            GalleryLog.debug(GalleryLoadControlManager.TAG, "handleResult: level = " + level + "resType = " + resType);
        }
    }

    private class ServiceHandler extends Handler {
        private ServiceHandler() {
        }

        /**
         * arg1 carries the retry count used by checkSdkService.
         */
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == GalleryLoadControlManager.MSG_CHECK_SDK_SERVICE) {
                GalleryLoadControlManager.this.checkSdkService(msg.arg1);
                GalleryLog.debug(GalleryLoadControlManager.TAG, "checkSdkService");
                return;
            }
            GalleryLog.error(GalleryLoadControlManager.TAG, "unknown msg: " + msg.what);
        }
    }

    public static synchronized GalleryLoadControlManager getInstance() {
        GalleryLoadControlManager galleryLoadControlManager;
        synchronized (GalleryLoadControlManager.class) {
            if (sLoadControlManager == null) {
                sLoadControlManager = new GalleryLoadControlManager();
            }
            galleryLoadControlManager = sLoadControlManager;
        }
        return galleryLoadControlManager;
    }

    /**
     * True only when load has not recovered, the app is not in the foreground, and the device is
     * not charging with the screen off.
     */
    public boolean isNeedToStop(Context context) {
        return (this.mIsLoadRecover || DataSyncPowerManager.getInstance().isForeground() || PhoneState.isChargeInAndScreenOff(context)) ? false : true;
    }

    public int getCurrentLoadLevel() {
        return this.mLoadLevel;
    }

    /**
     * Reads the strict flag and registers the callback, then hands the context to
     * BackupServicesManager.
     */
    public void init(Context context) {
        GalleryLog.debug(TAG, "init");
        this.mIsStrictControlLevel = SystemPropertiesManager.getInstance().isCvStrictThermalType();
        registerLoadControlCallBack();
        BackupServicesManager.getInstance().init(context);
    }

    private void registerLoadControlCallBack() {
        TraceControllerUtils.beginSection("registerLoadControlCallBack");
        // Comma-separated string made of the package name followed by four fixed numbers.
        String initDescription = initDescription();
        // The same callback object is reused when registering again after the service restarts.
        if (this.mCallback == null) {
            this.mCallback = new LoadControlCallback();
        }
        linkToSdkService();
        IAwareSdkEx.registerCallback(UNI_SCHEDULER_SDK_CALLBACK_EVENT_ID, initDescription, this.mCallback);
        GalleryLog.debug(TAG, "registerLoadControlCallBack");
        TraceControllerUtils.endSection();
    }

    private String initDescription() {
        GalleryLog.debug(TAG, "initDescription");
        return new StringBuilder().append(GalleryUtils.getAppPackageName()).append(',').append(String.valueOf(17)).append(',').append(String.valueOf(-1)).append(',').append(String.valueOf(-1)).append(',').append(String.valueOf(-1)).toString();
    }

    /**
     * Looks up and links only when no service is held; binderDied clears the field so the next
     * registration links again.
     */
    private void linkToSdkService() {
        if (this.mSdkService == null) {
            try {
                this.mSdkService = ServiceManagerEx.getService(IAWARE_SDK_SERVICE_NAME);
                if (this.mSdkService != null) {
                    this.mSdkService.linkToDeath(this, 0);
                } else {
                    GalleryLog.error(TAG, "failed to get IAwareSdkService.");
                }
            } catch (RemoteException e) {
                GalleryLog.error(TAG, "RemoteException");
            }
            GalleryLog.debug(TAG, "linkToSdkService");
        }
    }

    /**
     * Treating load as not recovered lets isNeedToStop return true while the service is gone. The
     * first check is scheduled with count 1 after five seconds.
     */
    public void binderDied() {
        this.mSdkService = null;
        this.mIsLoadRecover = false;
        this.mHandler.sendMessageDelayed(this.mHandler.obtainMessage(MSG_CHECK_SDK_SERVICE, 1, 0), RETRY_INTERVAL);
        GalleryLog.debug(TAG, "IAwareSdkService died.");
    }

    /**
     * Trace: counts 1, 2 and 3 run at roughly 5, 10 and 15 seconds after death; count 4 gives up.
     * On success the manager registers again, and that also re-links death notification because
     * mSdkService is null.
     */
    private void checkSdkService(int retryTimes) {
        if (retryTimes > RETRY_TIMES) {
            GalleryLog.error(TAG, "failed to get IAwareSdkService. Out of count 3");
            return;
        }
        GalleryLog.debug(TAG, "checkSdkService retry time: " + retryTimes);
        if (ServiceManagerEx.getService(IAWARE_SDK_SERVICE_NAME) != null) {
            GalleryLog.debug(TAG, "IAwareSdkService on");
            registerLoadControlCallBack();
            return;
        }
        this.mHandler.sendMessageDelayed(this.mHandler.obtainMessage(MSG_CHECK_SDK_SERVICE, retryTimes + 1, 0), RETRY_INTERVAL);
    }

    /**
     * Example: level 1 passes the default threshold of 1 but not the strict threshold of 3.
     */
    public boolean isOverPrimaryControl(int level) {
        return level >= (this.mIsStrictControlLevel ? STRICT_CONTROL_LEVEL_PRIMARY : DEFAULT_CONTROL_LEVEL_PRIMARY);
    }

    public boolean isOverSecondaryControl(int level) {
        return level >= (this.mIsStrictControlLevel ? STRICT_CONTROL_LEVEL_SECONDARY : DEFAULT_CONTROL_LEVEL_SECONDARY);
    }
}
