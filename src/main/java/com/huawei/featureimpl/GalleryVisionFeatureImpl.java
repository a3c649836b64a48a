/*
 * Binds the gallery to VisionService and forwards two kinds of request through the IVisionBinder:
 * plain start intents and single-file detection calls. The first request binds with
 * BIND_AUTO_CREATE and stores the intent and mode. onServiceConnected then saves the binder,
 * records the running state in shared preferences, registers the callback and replays the stored
 * request. Later requests go straight to the saved binder. When the service reports
 * backgroundDetectEnd, the callback clears the running flag, unbinds, stops and unregisters, and
 * drops the binder so the next request binds again. Battery, VisionManager lifecycle, portrait
 * queries and algorithm version are delegated to other classes.
 */
package com.huawei.featureimpl;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.RemoteException;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.huawei.gallery.feature.galleryvision.IGalleryVisionFeature;
import com.huawei.gallery.feature.galleryvision.basemodel.IProcessListenerParcel;
import com.huawei.gallery.util.SafeIntent;
import com.huawei.vision.server.IProcessListener;
import com.huawei.vision.server.IVisionBinder;
import com.huawei.vision.server.IVisionServiceCallback;
import com.huawei.vision.server.VisionManager;
import com.huawei.vision.server.VisionService;
import com.huawei.vision.server.classify.processor.singlevideodetect.PortraitFeatures;
import com.huawei.vision.server.common.DbUtils;
import com.huawei.vision.server.policy.PhoneStateReceiver;

import java.util.Optional;

public class GalleryVisionFeatureImpl implements IGalleryVisionFeature {
    private static final String TAG = "GalleryVisionFeatureImpl";
    /**
     * Set in onServiceConnected and cleared on disconnect or at background detection end; null
     * makes the next start request bind instead of calling the binder.
     */
    IVisionBinder mBinder;
    /**
     * Last request intent, kept so onServiceConnected can replay it once an asynchronous bind
     * completes; a second request before connection overwrites it, so only the latest is replayed.
     */
    Intent mIntent;
    private VisionManager mVisionManager = null;
    /**
     * Chooses how the stored intent is replayed on connection: true sends it to callVisionProcess,
     * false to startService.
     */
    boolean mIsCallProcess = false;

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            mBinder = IVisionBinder.Stub.asInterface(iBinder);
            if (mBinder != null) {
                // The same key is set false in onServiceDisconnected and in backgroundDetectEnd,
                // so it reflects whether a binder is currently held.
                SharePreferenceUtils.putBoolean(GalleryUtils.getContext(), "services_running_state_sp",
                    "is_vision_service_running", true, 4);
                // Registered before any work is sent, so the end-of-detection notice for this run
                // can reach mIVisionServiceCallback.
                registerVisionServiceCallback();

                if (mIsCallProcess) {
                    callVisionProcess(mIntent);
                } else {
                    try {
                        mBinder.startService(mIntent);
                    } catch (RemoteException e) {
                        GalleryLog.warning(TAG, "startService RemoteException " + e.getMessage());
                    } catch (Exception e) {
                        GalleryLog.error(TAG, "startService fail");
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            GalleryLog.debug(TAG, "onServiceDisconnected component:" + componentName);
            // Dropping the binder makes the next startVisionServiceWithStopFlag go through
            // bindService again.
            mBinder = null;
            SharePreferenceUtils.putBoolean(GalleryUtils.getContext(), "services_running_state_sp",
                "is_vision_service_running", false, 4);
        }
    };

    private IVisionServiceCallback mIVisionServiceCallback = new IVisionServiceCallback.Stub() {
        @Override
        public void backgroundDetectEnd() throws RemoteException {
            // The field is read once, so every later step uses the same binder even if mBinder is
            // set to null elsewhere meanwhile.
            IVisionBinder binder = mBinder;
            if (binder == null) {
                GalleryLog.debug(TAG, "backgroundDetectEnd mBinder is null");
                return;
            }
            try {
                SharePreferenceUtils.putBoolean(GalleryUtils.getContext(),
                    "services_running_state_sp", "is_vision_service_running",
                    false, 4);
                // Unbinds first, then still uses the local binder for stopService and unregister.
                // A RemoteException at any step still clears mBinder, but the preference has
                // already been set false.
                unbindService(GalleryUtils.getContext());
                binder.stopService();
                binder.unregister(this);
                mBinder = null;
                GalleryLog.debug(TAG, "backgroundDetectEnd run completed");
            } catch (RemoteException e) {
                GalleryLog.error(TAG, "backgroundDetectEnd catch RemoteException" + e.getMessage());
                mBinder = null;
            }
        }
    };

    @Override
    public void startVisionService(Context context, Intent intent, boolean isCallProcess) {
        startVisionServiceWithStopFlag(context, intent, isCallProcess, false);
    }

    /**
     * stopVisionService passes isCallProcess false and needStop true. Without a binder nothing is
     * sent and no bind happens; with one, the intent goes to mBinder.startService like a plain
     * start.
     */
    private void startVisionServiceWithStopFlag(Context context, Intent intent, boolean isCallProcess,
                                                boolean needStop) {
        try {
            // A null context falls back to GalleryUtils.getContext(); the application context is
            // used so the binding is not tied to a short-lived component.
            Context application = context != null ? context.getApplicationContext() : GalleryUtils.getContext();
            if (application == null || intent == null) {
                GalleryLog.debug(TAG, "startVisionService failed, null application.");
                return;
            }
            // Mutates the caller's intent, replacing any component on it, and stores that same
            // object for replay.
            intent.setClass(application, VisionService.class);
            mIntent = intent;
            mIsCallProcess = isCallProcess;
            // Example: the first call has mBinder null and needStop false, so it binds; the intent
            // stored just above is replayed later in onServiceConnected.
            if (mBinder == null) {
                if (needStop) {
                    GalleryLog.debug(TAG, "startVisionService failed, mBinder=null and needStop");
                    return;
                }
                GalleryLog.debug(TAG, "First start service, go with bind.");
                application.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
            } else {
                GalleryLog.debug(TAG, "Latter start service, go with start.");
                if (isCallProcess) {
                    callVisionProcess(mIntent);
                } else {
                    mBinder.startService(intent);
                }
            }
        } catch (RemoteException e) {
            GalleryLog.debug(TAG, "startVisionService exception: " + e.getMessage());
        } catch (Exception e) {
            GalleryLog.debug(TAG, "startVisionService exception:");
        }
    }

    /**
     * Reads task, file path, hash, duration (0 when absent) and a listener parcel from the intent,
     * then makes one callProcess on the binder. Returns silently when the binder, the intent or a
     * listener parcel of the right type is missing. Only RemoteException is caught here.
     */
    final void callVisionProcess(Intent intent) {
        IVisionBinder binder = mBinder;
        if (binder == null) {
            GalleryLog.debug(TAG, "callVisionProcess mBinder is null");
            return;
        }
        if (intent == null) {
            GalleryLog.debug(TAG, "callVisionProcess intnet is null");
            return;
        }
        SafeIntent safeIntent = new SafeIntent(intent);
        String task = safeIntent.getStringExtra("task");
        String path = safeIntent.getStringExtra("detect_file_path");
        String hash = safeIntent.getStringExtra("detect_file_hash");
        long duration = safeIntent.getLongExtra("detect_file_duration", 0L);
        IProcessListener listener = null;
        Parcelable parcelable = safeIntent.getParcelableExtra("detect_file_listener");
        IProcessListenerParcel listenerParcel = null;
        if (parcelable instanceof IProcessListenerParcel) {
            listenerParcel = (IProcessListenerParcel) parcelable;
        }
        if (listenerParcel == null) {
            GalleryLog.debug(TAG, "callVisionProcess listenerParcel is null");
            return;
        }

        try {
            listener = listenerParcel.getListener();
            binder.callProcess(task, path, hash, duration, listener);
        } catch (RemoteException e) {
            GalleryLog.error(TAG, "callVisionProcess RemoteException ");
        }
    }

    @Override
    public void stopVisionService(Context context, Intent intent) {
        startVisionServiceWithStopFlag(context, intent, false, true);
    }

    /**
     * Unbinds on the application context, matching the one bindService used. Android throws
     * IllegalArgumentException when the connection is not bound, which is logged and ignored.
     */
    final void unbindService(Context context) {
        try {
            if (context != null) {
                GalleryLog.debug(TAG, "unbindService");
                context.getApplicationContext().unbindService(mConnection);
            }
        } catch (IllegalArgumentException e) {
            GalleryLog.error(TAG, "unbindService catch IllegalArgumentException: Service not registered");
        }
    }

    @Override
    public int getCurrentBattery(Intent intent) {
        return PhoneStateReceiver.getCurrentBattery(intent);
    }

    @Override
    public void initVisionManager(Application application) {
        // Each call builds and initialises a new VisionManager; quitVisionManager acts on the
        // latest one only.
        mVisionManager = new VisionManager(application);
        mVisionManager.init();
    }

    public VisionManager getVisionManager() {
        return mVisionManager;
    }

    @Override
    public void quitVisionManager() {
        if (mVisionManager != null) {
            mVisionManager.quit();
        }
    }

    @Override
    public void cancelNotification(Context context, Intent intent) {
        if (intent == null) {
            GalleryLog.debug(TAG, "invalid intent:");
        }
    }

    @Override
    public Optional<Cursor> queryDisplayPortraitInfo(SQLiteDatabase database) {
        // A null cursor from PortraitFeatures becomes an empty Optional.
        return Optional.ofNullable(PortraitFeatures.queryDisplayPortraitInfo(database));
    }

    @Override
    public String getQueryDisplayPortraitTag() {
        return PortraitFeatures.getQueryDisplayPortraitTag();
    }

    @Override
    public int getAlgoVersion(Context context) {
        return DbUtils.getAlgoFeatureVersion(context);
    }

    /**
     * Called from onServiceConnected right after mBinder is set; does nothing when there is no
     * binder, and only logs a RemoteException.
     */
    final void registerVisionServiceCallback() {
        try {
            if (mBinder != null) {
                mBinder.register(mIVisionServiceCallback);
            }
        } catch (RemoteException e) {
            GalleryLog.warning(TAG, "mIVisionServiceCallback register error :" + e.getMessage());
        }
    }
}
