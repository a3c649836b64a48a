/*
 * Keeps the latest device thermal level pushed by IAwareSdkService through a Binder callback, and
 * answers whether that level allows heavy work. initThermalCallback creates a main-looper handler
 * and, when the context is a GalleryApp, submits ThermalJob to the app thread pool. The job looks
 * up the service and registers the callback; if the service is absent, it posts ThermalRunnable to
 * retry after five seconds, and that runnable resubmits the job a bounded number of times.
 * Incoming reports overwrite mTemperatureLevel and are forwarded to an optional notifier and to
 * TemperatureReportUtils. If the service dies, the level falls back to the default and
 * registration is retried.
 */
package com.huawei.gallery.phonestatus;

import android.content.Context;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.util.BaseJob;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ThreadPool;
import com.huawei.android.iaware.IAwareSdkEx;
import com.huawei.android.os.ServiceManagerEx;
import com.huawei.util.SystemPropertiesManager;
import com.huawei.util.TemperatureReportUtils;

import java.util.Optional;

public class GalleryThermalCallback {
    public static final int DEFAULT_TEMPERATURE_LEVEL = 0;
    public static final int STRICT_TEMPERATURE_LEVEL = 3;
    private static final int RETRY_INTERVAL = 5000;
    private static final int MAX_RETRY_TIMES = 3;
    private static final String TAG = LogTags.getAppTag(GalleryThermalCallback.class.getSimpleName());

    private static GalleryThermalCallback sInstance;

    private Handler mHandler;
    private Context mContext;
    /**
     * Counts resubmissions of ThermalJob; it is reset to zero once the service is found, so a
     * later service death gets a fresh set of retries.
     */
    private int mRetryTime = 0;
    private Runnable mThermalRunnable = new ThermalRunnable();
    private ThermalCallback mCallback;
    /**
     * Volatile because the Binder thread writes it while other threads read it through
     * isTemperatureLevelOk.
     */
    private volatile int mTemperatureLevel = DEFAULT_TEMPERATURE_LEVEL;
    private boolean isCvStrictThermalType;
    private ThermalCallbackNotifier mThermalCallbackNotifier;

    private GalleryThermalCallback() {
    }

    public static synchronized GalleryThermalCallback getsInstance() {
        if (sInstance == null) {
            sInstance = new GalleryThermalCallback();
        }
        return sInstance;
    }

    public void initThermalCallback(Context context) {
        initThermalCallback(context, null);
    }

    public void initThermalCallback(Context context, ThermalCallbackNotifier thermalCallbackNotifier) {
        // checkSdkService and binderDied post their retries on this handler; until it exists,
        // checkSdkService returns without doing anything.
        mHandler = new Handler(Looper.getMainLooper());
        mContext = context;
        mThermalCallbackNotifier = thermalCallbackNotifier;
        if (mContext instanceof GalleryApp) {
            ((GalleryApp) mContext).getThreadPool().submit(new ThermalJob());
        }
        // Until this is set, isTemperatureLevelOk applies the non-strict rule.
        isCvStrictThermalType = SystemPropertiesManager.getInstance().isCvStrictThermalType();
    }

    public boolean isTemperatureLevelOk() {
        // Strict devices tolerate levels below 3, so level 2 is fine and 3 is not; otherwise only
        // level 0 is fine. Before any report arrives the level is 0, which passes either rule.
        return isCvStrictThermalType() ? mTemperatureLevel < STRICT_TEMPERATURE_LEVEL
                : mTemperatureLevel == DEFAULT_TEMPERATURE_LEVEL;
    }

    public boolean isCvStrictThermalType() {
        return isCvStrictThermalType;
    }

    private void checkSdkService() {
        if (mHandler == null) {
            return;
        }
        IBinder sdkService = ServiceManagerEx.getService(ThermalCallback.IAWARE_SDK_SERVICE_NAME);
        GalleryLog.debug(TAG, "1.sdkService: " + sdkService);
        if (sdkService != null) {
            mRetryTime = 0;
            registerThermalCallback();
        } else {
            GalleryLog.debug(TAG, "Ex.retry.");
            mHandler.postDelayed(mThermalRunnable, RETRY_INTERVAL);
        }
    }

    private void registerThermalCallback() {
        // One callback object is reused across registrations, so registering again after a service
        // death links and registers the same Binder.
        if (mCallback == null) {
            mCallback = new ThermalCallback();
        }
        mCallback.linkToSdkService();
        GalleryLog.debug(TAG, "2.registerCallback");
        IAwareSdkEx.registerCallback(3034,
                GalleryUtils.getAppPackageName(), mCallback);
    }

    private class ThermalJob extends BaseJob<Optional<Void>> {

        @Override
        public Optional<Void> run(ThreadPool.JobContext jc) {
            checkSdkService();
            return Optional.empty();
        }

        @Override
        public String workContent() {
            return "register IAwareSdk.";
        }
    }

    private class ThermalRunnable implements Runnable {

        @Override
        public void run() {
            // The counter is checked before it is incremented. With MAX_RETRY_TIMES of 3, the job
            // is resubmitted at counts 0 to 3, four retries in all, and the fifth run stops.
            if (mRetryTime > MAX_RETRY_TIMES) {
                GalleryLog.warning(TAG, "retry register more than 3.");
                return;
            }
            if (mContext instanceof GalleryApp) {
                mRetryTime ++;
                ((GalleryApp) mContext).getThreadPool().submit(new ThermalJob());
            }
        }
    }

    private class ThermalCallback extends Binder implements IBinder.DeathRecipient {
        private static final String IAWARE_SDK_SERVICE_NAME = "IAwareSdkService";
        private static final String DESCRIPTOR = "com.huawei.iaware.sdk.ThermalCallback";
        private static final int TRANSACTION_ASYNC_THERMAL_REPORT_CALLBACK = IBinder.FIRST_CALL_TRANSACTION;

        private IBinder mSdkService;

        private void linkToSdkService() {
            // Links only once per service instance; binderDied clears mSdkService so that the next
            // registration links to the new instance.
            if (mSdkService != null) {
                return;
            }
            try {
                mSdkService = ServiceManagerEx.getService(IAWARE_SDK_SERVICE_NAME);
                if (mSdkService != null) {
                    mSdkService.linkToDeath(this, 0);
                } else {
                    GalleryLog.debug(TAG, "failed to get IAwareSdkService.");
                }
            } catch (RemoteException e) {
                GalleryLog.debug(TAG, "RemoteException");
            }
        }

        @Override
        public void binderDied() {
            GalleryLog.debug(TAG, "ThermalSDK died, retry register callback.");
            // Clearing the link lets linkToSdkService attach to the restarted service, and
            // resetting the level keeps a stale reading from persisting while no reports arrive.
            mSdkService = null;
            mTemperatureLevel = DEFAULT_TEMPERATURE_LEVEL;
            mHandler.postDelayed(mThermalRunnable, RETRY_INTERVAL);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_ASYNC_THERMAL_REPORT_CALLBACK:
                    // Throws when the transaction's interface token is not DESCRIPTOR, so a
                    // mismatched report never reaches the level.
                    data.enforceInterface(DESCRIPTOR);
                    mTemperatureLevel = data.readInt();
                    GalleryLog.debug(TAG, "3.sTemperatureLevel: " + mTemperatureLevel);
                    if (GalleryThermalCallback.this.mThermalCallbackNotifier != null) {
                        GalleryThermalCallback.this.mThermalCallbackNotifier
                                .onThermalLevelChanged(mTemperatureLevel);
                    }
                    TemperatureReportUtils.getInstance().notifyTemperatureChange();
                    // reply is null for one-way calls, so the no-exception marker is written only
                    // when the caller waits for an answer.
                    if (reply != null) {
                        reply.writeNoException();
                    }
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    public interface ThermalCallbackNotifier {
        /**
         * Invoked on the Binder thread that delivered the report, with the new level.
         */
        void onThermalLevelChanged(int level);
    }
}
