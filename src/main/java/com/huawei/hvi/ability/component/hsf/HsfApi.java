package com.huawei.hvi.ability.component.hsf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;

import com.huawei.hvi.ability.component.log.Logger;

/**
 * Binds to the device service framework app ("com.huawei.android.hsf") and hands out its services
 * by name. Without that app, connecting fails with result 1.
 */
public final class HsfApi {
    private static final String TAG = "HsfApi";

    private static final String HSF_PACKAGE = "com.huawei.android.hsf";

    private static final String ACTION_BIND = "com.huawei.hsf.action.BIND_SERVICE";

    /**
     * The framework app is not installed.
     */
    static final int RESULT_SERVICE_MISSING = 1;

    /**
     * The framework app refused the binding.
     */
    static final int RESULT_BIND_FAILED = 5;

    private final Context context;

    private final OnConnectionListener listener;

    private volatile IBinder binder;

    private boolean binding = false;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = service;
            binding = false;
            listener.onConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            binder = null;
            listener.onConnectionSuspended(0);
        }
    };

    private HsfApi(Context context, OnConnectionListener listener) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.listener = listener;
    }

    public static HsfApi newInstance(Context context, OnConnectionListener listener) {
        return new HsfApi(context, listener);
    }

    /**
     * Starts binding unless connected or already binding; the listener is told the outcome.
     */
    public synchronized void connect() {
        if (binder != null || binding) {
            return;
        }
        try {
            context.getPackageManager().getPackageInfo(HSF_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.w(TAG, "hsf not installed");
            listener.onConnectionFailed(RESULT_SERVICE_MISSING);
            return;
        }
        Intent intent = new Intent(ACTION_BIND).setPackage(HSF_PACKAGE);
        binding = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        if (!binding) {
            listener.onConnectionFailed(RESULT_BIND_FAILED);
        }
    }

    public boolean isConnected() {
        return binder != null;
    }

    /**
     * The named service on the connected framework, or null when not connected.
     */
    public HsfService queryService(String serviceName) {
        IBinder current = binder;
        return current == null ? null : new HsfService(serviceName, current);
    }

    /**
     * Told how connecting went.
     */
    public interface OnConnectionListener {
        void onConnected();

        void onConnectionSuspended(int cause);

        void onConnectionFailed(int result);
    }
}
