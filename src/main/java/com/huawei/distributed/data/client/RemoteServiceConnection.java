package com.huawei.distributed.data.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import com.huawei.android.content.ContextEx;
import com.huawei.android.os.UserHandleEx;
import com.huawei.distributed.data.utils.log.RSLog;

/**
 * RemoteServiceConnection
 *
 * Binds to the distributed data service and reports connection state changes.
 */
public class RemoteServiceConnection {
    /**
     * The action of the distributed data service.
     */
    public static final String DISTRIBUTED_DATA_ACTION = "com.huawei.distributed.data.service.DistributedDataService.START";

    private static final String TAG = "RemoteServiceConnection";

    private static final String PACKAGE_NAME = "com.huawei.hwddmp";

    private final Context context;

    private final String serviceAction;

    private final String servicePackageName;

    private final String serviceClassName;

    IBinder binder;

    OnConnectListener connectListener;

    /**
     * This lock guards binder and connectListener, which the connection and death callbacks also
     * update.
     */
    final Object lock = new Object();

    private ServiceConnection connection = new ServiceConnectionListener(this);

    public RemoteServiceConnection(Context ctx, String packageName, String className) {
        context = ctx;
        this.serviceAction = null;
        this.servicePackageName = packageName;
        this.serviceClassName = className;
        this.binder = null;
    }

    public RemoteServiceConnection(Context ctx, String action) {
        context = ctx;
        this.serviceAction = action;
        this.servicePackageName = null;
        this.serviceClassName = null;
        this.binder = null;
    }

    /**
     * Bind to the remote service.
     *
     * @param listener the service handler.
     * @return true if opens binder successfully and false otherwise.
     */
    public boolean open(OnConnectListener listener) {
        // The listener is stored before binding so onServiceConnected, which may run on another
        // thread, can find it.
        synchronized (lock) {
            connectListener = listener;
        }

        Intent implicitIntent = null;
        // The package and class pair wins; the action is used only when either of them is null.
        if (servicePackageName != null && serviceClassName != null) {
            implicitIntent = createExplicitIntent(servicePackageName, serviceClassName);
        } else {
            implicitIntent = createImplicitIntent(serviceAction);
        }
        // The resolved intent decides whether binding is tried and is the target of the bind below.
        if (implicitIntent == null) {
            RSLog.e(TAG, "Failed to find the target service.");
            return false;
        }
        try {
            RSLog.e(TAG, "Bind to the target service as user " + UserHandleEx.SYSTEM);
            // This binds for the system user. A false return means no connection callback will
            // follow.
            if (!ContextEx.bindServiceAsUser(context, implicitIntent, connection, Context.BIND_AUTO_CREATE, UserHandleEx.SYSTEM)) {
                RSLog.e(TAG, "Failed to bind as user to the target service.");
                return false;
            }
        } catch (SecurityException e) {
            // A SecurityException from the bind is reported as false instead of being thrown.
            RSLog.e(TAG, "Failed to bind service, error: " + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Unbind to the remote service.
     */
    public void close() {
        // Unbinding a connection that is not bound throws IllegalArgumentException, so call this
        // only after open returned true.
        context.unbindService(connection);

        // Clearing binder makes any later disconnect or death callback skip onDisconnect.
        synchronized (lock) {
            binder = null;
            connectListener = null;
        }
    }

    private Intent createImplicitIntent(String serviceAction) {
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return null;
        }
        Intent intent = new Intent(serviceAction);
        // The action binds only to the distributed data package's service.
        intent.setPackage(PACKAGE_NAME);
        // resolveService returns null when no installed service handles the action.
        ResolveInfo resolveInfo = packageManager.resolveService(intent, PackageManager.MATCH_ALL);
        if (resolveInfo == null) {
            return null;
        }

        // This pins the intent to the component that was resolved.
        intent.setComponent(new ComponentName(resolveInfo.serviceInfo.packageName, resolveInfo.serviceInfo.name));
        return intent;
    }

    private Intent createExplicitIntent(String packageName, String className) {
        Intent intent = new Intent();
        ComponentName cn = new ComponentName(packageName, className);
        intent.setComponent(cn);
        return intent;
    }

    /**
     * The interface for the service handler.
     */
    public interface OnConnectListener {
        /**
         * Executed after connecting to the target service.
         *
         * @param binder The object that represents the remote service
         */
        void onConnect(IBinder binder);

        /**
         * Executed after disconnecting from the target service.
         */
        void onDisconnect();
    }
}
