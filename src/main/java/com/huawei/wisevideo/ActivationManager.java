/*
 * Runs an activation check when the date stamp has changed since the last successful one, by
 * binding to a service in the package named by VIDEO_PACKAGE_NAME and passing its binder to
 * WisePlayerActivation.checkVideoService. notifyIfNeeded starts the bind, and ActivationConnection
 * then calls handleServiceConnected. On success that method records the current stamp in memory
 * and under the check_date property, which a new instance reads back in loadLastDate.
 */
package com.huawei.wisevideo;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.huawei.wisevideo.util.common.PropertiesUtil;
import com.huawei.wisevideo.util.common.StringUtils2;
import com.huawei.wisevideo.util.common.SystemInfoUtil;
import com.huawei.wisevideo.util.log.Logger;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class ActivationManager {
    private static final String ACTION_ACTIVATION = "com.huawei.himovie.activation";

    private static final String CHECK_DATE = "check_date";

    private static final String TAG = "ActivationManager";

    private static final String ACTIVATION_SERVICE_CLASS_NAME = "com.huawei.video.boot.impl.service.ActivationService";

    private static final String VIDEO_PACKAGE_NAME = "com.huawei.himovie";

    private static final Object lock = new Object();

    /**
     * Volatile so that the unsynchronised first null check in getInstance sees a fully constructed
     * instance published by another thread.
     */
    private static volatile ActivationManager instance = null;

    /**
     * Set only after a successful check; bindActivationService reads it to unbind an earlier
     * connection before binding anew, and onBindingDied clears it.
     */
    AtomicBoolean bound = new AtomicBoolean(false);

    Context context;

    private String lastDate = "";

    /**
     * 0 means a notification may start; 1 means a bind has been requested and no callback has
     * reset it yet, which stops notifyIfNeeded from binding twice.
     */
    private AtomicInteger notifyState = new AtomicInteger(0);

    ServiceConnection serviceConnection = new ActivationConnection(this);

    private ActivationManager(Context context2) {
        Logger.i(TAG, "ActivationManager init");
        this.context = context2;
        loadLastDate(context2);
    }

    private boolean isSameDay() {
        String str = getLastDate();
        String currentDate = SystemInfoUtil.getDateStamp();
        StringBuilder sb = new StringBuilder();
        sb.append("lastDate:");
        sb.append(str);
        sb.append(" currentDate:");
        sb.append(currentDate);
        Logger.d(TAG, sb.toString());
        // Plain string equality, so any change in the stamp returned by getDateStamp counts as a
        // new day, not only a later date.
        return str.equals(currentDate);
    }

    /**
     * The context matters only until an instance exists; later calls ignore it. While every call
     * so far has passed null, nothing is created and null is returned.
     */
    public static ActivationManager getInstance(Context context2) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null && context2 != null) {
                    instance = new ActivationManager(context2);
                }
            }
        }
        return instance;
    }

    private void loadLastDate(Context context2) {
        String date = PropertiesUtil.getProperty(context2, CHECK_DATE);
        if (!TextUtils.isEmpty(date)) {
            setLastDate(date);
        }
    }

    public void notifyIfNeeded() {
        if (!isSameDay() && isNotifyPending()) {
            Logger.i(TAG, "No notification was triggered that day");
            // Set to 1 before binding so that a second call arriving before the connection
            // callback finds nothing pending and returns.
            setNotifyState(1);
            bindActivationService(this.context);
        }
    }

    private boolean isNotifyPending() {
        return this.notifyState.get() == 0;
    }

    private void setLastDate(String lastDate2) {
        this.lastDate = lastDate2;
    }

    void setNotifyState(int notifyState2) {
        this.notifyState.set(notifyState2);
    }

    final void handleServiceConnected(ComponentName name, IBinder service) {
        String videoServiceName = name.getClassName();
        if (StringUtils2.isEmpty(videoServiceName)) {
            Logger.w(TAG, "onServiceConnected serviceClassName is null");
        } else if (videoServiceName.equals(ACTIVATION_SERVICE_CLASS_NAME)) {
            Logger.i(TAG, "onServiceConnected checkVideoService");
            try {
                if (this.context != null) {
                    WisePlayerActivation.checkVideoService(this.context.getPackageName(), service);
                    // The stamp is stored only after checkVideoService returns without throwing;
                    // if it throws, lastDate stays as it was and the next notifyIfNeeded tries
                    // again once the notify state is back at 0.
                    String currentTime = SystemInfoUtil.getDateStamp();
                    setLastDate(currentTime);
                    PropertiesUtil.setProperty(this.context, CHECK_DATE, currentTime);
                    this.bound.set(true);
                }
            } catch (RemoteException e) {
                Logger.w(TAG, "onServiceConnected RemoteException:" + e.getMessage());
            } catch (Exception e2) {
                Logger.w(TAG, "onServiceConnected Exception:" + e2.getMessage());
            } catch (Error error) {
                Logger.w(TAG, "onServiceConnected Error:" + error.getMessage());
            }
        } else {
            Logger.w(TAG, "onServiceConnected:" + name + ", but it is invalid.");
        }
    }

    private String getLastDate() {
        return this.lastDate;
    }

    private void bindActivationService(Context paramContext) {
        if (paramContext == null) {
            Logger.i(TAG, "bindIntentService: context is null");
            return;
        }
        try {
            Intent intent = new Intent();
            intent.setAction(ACTION_ACTIVATION);
            intent.setPackage(VIDEO_PACKAGE_NAME);
            // A connection left from an earlier bind is released first; the flag is cleared before
            // unbinding, and an IllegalArgumentException, thrown when the connection is not
            // registered, is only logged.
            if (this.bound.get()) {
                Logger.i(TAG, "unbindService");
                this.bound.set(false);
                try {
                    paramContext.unbindService(this.serviceConnection);
                } catch (IllegalArgumentException ex) {
                    Logger.w(TAG, "unbindService exception:" + ex.getMessage());
                }
            }
            Logger.i(TAG, "bindIntentService");
            // BIND_AUTO_CREATE | BIND_IMPORTANT
            if (!paramContext.bindService(intent, this.serviceConnection, 65)) {
                // No connection callback follows a refused bind, so the state is reset here to let
                // a later call retry.
                Logger.w(TAG, "bindIntentService failed");
                setNotifyState(0);
            }
        } catch (Exception e) {
            Logger.w(TAG, "Bind intent service exception:" + e.getMessage());
            setNotifyState(0);
        }
    }
}
