/*
 * Client for a remote service process engine: it binds to a named service in a configurable
 * package, keeps the resulting ISpeService in a field shared with SpeConnection, and forwards
 * remote-binding requests over it. Callers bind first (bindSpeService or bindSpeServiceAsUser),
 * wait for the listener's onServiceConnected, then use the forwarding methods, and finally call
 * unbindSpeService. Until the connection arrives, or after it drops, speService is null and every
 * forwarding call is dropped without error. A RemoteException from the service is logged and
 * swallowed, so callers never see a failure.
 */
package com.huawei.hwddmp.sdk.spe;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;
import android.os.UserHandle;
import android.util.Log;

import com.huawei.android.content.ContextEx;
import com.huawei.hwddmp.service.IBinderCallback;
import com.huawei.hwddmp.service.ISpeService;

public class SpeManager {

    private final static String TAG = "SPE-SpeManager";

    /**
     * Written only by SpeConnection: set on connect, cleared on disconnect; null means there is no
     * live service.
     */
    ISpeService speService;

    private Context context;

    ServiceConnectionListener connectionListener;

    private String packageName;

    private final static String PACKAGE_NAME = "com.huawei.nearby";

    private final static String SERVICE_NAME =
            "com.huawei.hwddmp.service.ServiceProcessEngineService";

    /**
     * One connection object for the manager's lifetime, so unbindSpeService releases the same
     * binding the bind calls made.
     */
    private ServiceConnection connection = new SpeConnection(this);

    public SpeManager(Context context, ServiceConnectionListener connectionListener) {
        this.context = context;
        this.connectionListener = connectionListener;
        this.packageName = PACKAGE_NAME;
    }

    /**
     * Must be called before binding to target a package other than the default; a null value makes
     * the bind methods do nothing.
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void bindSpeService() {
        Log.e(TAG, "call bindSpeService,context=" + context + ",package=" + packageName);
        if (null == context || null == packageName) {
            return;
        }
        Intent intent = new Intent(SERVICE_NAME);
        intent.setPackage(packageName);
        // With BIND_AUTO_CREATE the platform starts the service if needed; the service itself
        // arrives later through SpeConnection, not from this call.
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    public boolean bindSpeServiceAsUser(UserHandle user) {
        Log.e(TAG, "call bindSpeService, context=" + context + ", package=" + packageName);
        if (null == context || null == packageName || null == user) {
            Log.e(TAG, "invalid input");
            return false;
        }
        Intent intent = new Intent(SERVICE_NAME);
        intent.setPackage(packageName);
        // Returns whatever ContextEx.bindServiceAsUser reports; the service object still arrives
        // through SpeConnection.
        return ContextEx.bindServiceAsUser(context, intent, connection, Context.BIND_AUTO_CREATE,
                user);
    }

    public void unbindSpeService() {
        if (null == context || null == packageName) {
            return;
        }
        Intent intent = new Intent(SERVICE_NAME);
        intent.setPackage(packageName);
        // Unbinding does not trigger onServiceDisconnected, so speService keeps its last value
        // after this call.
        context.unbindService(connection);
    }

    public void bindRemoteService(String remoteMac, String majorServiceId,
                                  IBinderCallback binderCallback) {
        if (speService != null) {
            try {
                speService.bindRemoteService(remoteMac, majorServiceId, binderCallback);
            } catch (RemoteException e) {
                Log.e(TAG, "bindRemoteService err " + e.getMessage());
            }
        }
    }

    public void unbindServiceFromLocal(String classUuid) {
        if (speService != null) {
            try {
                speService.unbindServiceFromLocal(classUuid);
            } catch (RemoteException e) {
                Log.e(TAG, "bindRemoteService err " + e.getMessage());
            }
        }
    }

    public void bindRemotePackageService(String remoteMac, String packageName, String classUuid,
                                         IBinderCallback binderCallback) {
        if (speService != null) {
            try {
                speService.bindRemotePackageService(remoteMac, packageName, classUuid,
                        binderCallback);
            } catch (RemoteException e) {
                Log.e(TAG, "bindRemoteService err " + e.getMessage());
            }
        }
    }

    public void unbindRemoteService(String deviceId, String packageName, String classUuid) {
        if (null == speService) {
            return;
        }
        try {
            speService.unbindRemoteService(deviceId, packageName, classUuid);
        } catch (RemoteException e) {
            Log.e(TAG, "unbindRemoteService err " + e.getMessage());
        }
    }

    public interface ServiceConnectionListener {
        void onServiceConnected();

        void onServiceDisconnected();
    }

}
