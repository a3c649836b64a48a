/*
 * Client for a remote discovery service in a fixed package. It binds through an explicit
 * component, then forwards device info, publish, unpublish and discovery start/stop calls.
 * mDiscoverService is the shared state: it is cleared on disconnect and unbind, and each
 * forwarding method checks it first, logging and returning -1 (or doing nothing, for
 * setCommonDeviceInfo) when it is null. Inputs are checked after that, then the call is made and a
 * RemoteException becomes -1. Callers must bind and wait for
 * ServiceConnectionCallBack.onServiceConnected before calling the other methods.
 */
package com.huawei.hwddmp.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.UserHandle;
import android.util.Log;

import com.huawei.android.content.ContextEx;
import com.huawei.hwddmp.discover.CommonDeviceInfo;
import com.huawei.hwddmp.discover.IDiscoverService;
import com.huawei.hwddmp.discover.IDiscoveryCallback;
import com.huawei.hwddmp.discover.IPublishCallback;
import com.huawei.hwddmp.discover.PublishInfo;
import com.huawei.hwddmp.discover.SubscribeInfo;

import java.util.List;

public class DiscoverManager {
    /**
     * It may be null, in which case connection events are only logged.
     */
    ServiceConnectionCallBack mServiceConnectionCallBack;

    /**
     * The IPC proxy used by every forwarding method; unbindDiscoverService also clears it.
     */
    IDiscoverService mDiscoverService = null;

    private Context mContext;

    /**
     * Combined with PACKAGE_NAME into an explicit component, so the bind targets exactly that
     * service.
     */
    private static final String CLASS_NAME = "com.huawei.hwddmp.discover.DiscoverService";

    private static final String PACKAGE_NAME = "com.huawei.nearby";

    /**
     * Returned for local failures (no service, null input, RemoteException); any other value comes
     * from the service unchanged.
     */
    private static final int ERROR = -1;

    private static final String TAG = "DiscoverManager";

    /**
     * Constructor.
     *
     * @param mContext mContext
     * @param mConnectionCallBack mConnectionCallBack
     */
    public DiscoverManager(Context mContext, ServiceConnectionCallBack mConnectionCallBack) {
        this.mContext = mContext;
        mServiceConnectionCallBack = mConnectionCallBack;
    }

    /**
     * A field initializer, so bind, bind-as-user and unbind all use one connection instance, which
     * the platform needs to match the unbind.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.i(TAG, "onServiceConnected: " + className);
            // Only this callback sets mDiscoverService to a service. Until it runs, every operation
            // returns ERROR.
            mDiscoverService = IDiscoverService.Stub.asInterface(service);
            if (mServiceConnectionCallBack != null) {
                mServiceConnectionCallBack.onServiceConnected();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.i(TAG, "onServiceDisconnected: ");
            // Clearing the proxy makes each later call return ERROR until a reconnection.
            mDiscoverService = null;
            if (mServiceConnectionCallBack != null) {
                mServiceConnectionCallBack.onServiceDisconnected();
            }
        }
    };

    /**
     * The result of bindService is ignored; the connection completes later through
     * mServiceConnection.
     */
    public void bindDiscoverService() {
        if (mContext == null) {
            Log.e(TAG, "bindDiscoverService: mContext is null");
            return;
        }
        Log.d(TAG, "bindDiscoverService: ");
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(PACKAGE_NAME, CLASS_NAME));
        mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Bind a service as user.
     *
     * @param userHandler use handler.
     */
    public void bindDiscoverServiceAsUser(UserHandle userHandler) {
        if (mContext == null) {
            Log.e(TAG, "bindDiscoverService: mContext is null");
            return;
        }
        Log.d(TAG, "bindDiscoverService: ");
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(PACKAGE_NAME, CLASS_NAME));
        // The boolean only says the bind request was accepted; the proxy is still set only when
        // onServiceConnected runs.
        boolean bind =
            ContextEx.bindServiceAsUser(mContext, intent, mServiceConnection, Context.BIND_AUTO_CREATE,
                userHandler);
        if (bind) {
            Log.i(TAG, "bind ok");
        } else {
            Log.e(TAG, "bind failed");
        }
    }

    public void unbindDiscoverService() {
        if (mContext == null) {
            Log.e(TAG, "unbindDiscoverService: mContext is null");
            return;
        }
        Log.i(TAG, "unbindDiscoverService: ");
        // unbindService throws IllegalArgumentException when this connection is not registered,
        // for example on a second unbind or an unbind without a bind; catching it keeps the call
        // harmless.
        try {
            mContext.unbindService(mServiceConnection);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "unbindDiscoverService: " + e.getLocalizedMessage());
        }
        // This is cleared even if unbinding threw, because onServiceDisconnected is not called for
        // a deliberate unbind.
        mDiscoverService = null;
    }

    /**
     * Returns nothing, so both failed checks and remote errors are only logged; an empty list is
     * forwarded as is.
     */
    public void setCommonDeviceInfo(List<CommonDeviceInfo> infoCommon) {
        if (mDiscoverService == null) {
            Log.e(TAG, "setCommonDeviceInfo: mDiscoverService is null");
            return;
        }

        if (infoCommon == null) {
            Log.e(TAG, "setCommonDeviceInfo: infoCommon is null");
            return;
        }
        Log.i(TAG, "setCommonDeviceInfo: ");
        try {
            mDiscoverService.setCommonDeviceInfo(infoCommon);
        } catch (RemoteException e) {
            Log.e(TAG, "setCommonDeviceInfo: " + e.getMessage());
        }
    }

    /**
     * Publish service.
     *
     * @param moduleName moduleName.
     * @param publishInfo publishInfo.
     * @param publishCallback publishCallback.
     * @return result of the service call, -1 on error.
     */
    public int publishService(String moduleName, PublishInfo publishInfo, IPublishCallback publishCallback) {
        if (mDiscoverService == null) {
            Log.e(TAG, "publishService: mDiscoverService is null");
            return ERROR;
        }

        // All three arguments are required; the service check runs first, so a missing service is
        // reported ahead of bad input.
        if (moduleName == null || publishInfo == null || publishCallback == null) {
            Log.e(TAG, "publishService: input error");
            return ERROR;
        }

        int res;

        // Only the publish id is taken from publishInfo for the log.
        Log.i(TAG, "publishService: moduleName: " + moduleName
            + " publishId: " + publishInfo.getPublishId());

        try {
            res = mDiscoverService.publishService(moduleName, publishInfo, publishCallback);
        } catch (RemoteException e) {
            res = ERROR;
            Log.e(TAG, "publishService: " + e.getMessage());
        }

        return res;
    }

    /**
     * To cancel the published service.
     *
     * @param moduleName moduleName.
     * @param publishId publishId.
     * @return result of the service call, -1 on error.
     */
    public int unpublishService(String moduleName, int publishId) {
        if (mDiscoverService == null) {
            Log.e(TAG, "unpublishService: mDiscoverService is null");
            return ERROR;
        }

        // publishId is not checked; any int is forwarded for the service to judge.
        if (moduleName == null) {
            Log.e(TAG, "unpublishService: input error");
            return ERROR;
        }

        Log.i(TAG, "unpublishService: moduleName: " + moduleName
            + " publishId: " + publishId);

        int res;
        try {
            res = mDiscoverService.unpublishService(moduleName, publishId);
        } catch (RemoteException e) {
            res = ERROR;
            Log.e(TAG, "unpublishService: " + e.getMessage());
        }

        return res;
    }

    /**
     * To start the subscribe operation.
     *
     * @param moduleName moduleName.
     * @param subscribeInfo subscribeInfo.
     * @param discoveryCallback discoveryCallback.
     * @return result of the service call, -1 on error.
     */
    public int startDiscovery(String moduleName, SubscribeInfo subscribeInfo,
                              IDiscoveryCallback discoveryCallback) {
        if (mDiscoverService == null) {
            Log.e(TAG, "startDiscovery: mDiscoverService is null");
            return ERROR;
        }

        // All three arguments are required, checked only after the service is known to be present.
        if (moduleName == null || subscribeInfo == null || discoveryCallback == null) {
            Log.e(TAG, "startDiscovery: input error");
            return ERROR;
        }

        Log.i(TAG, "startDiscovery: moduleName: " + moduleName
            + " subscribeId: " + subscribeInfo.getSubscribeId());

        int res;
        try {
            res = mDiscoverService.startDiscovery(moduleName, subscribeInfo, discoveryCallback);
        } catch (RemoteException e) {
            res = ERROR;
            Log.e(TAG, "startDiscovery: " + e.getMessage());
        }

        return res;

    }

    /**
     * To stop discovery.
     *
     * @param moduleName moduleName.
     * @param subscribeId subscribeId.
     * @return result of the service call, -1 on error.
     */
    public int stopDiscovery(String moduleName, int subscribeId) {
        if (mDiscoverService == null) {
            Log.e(TAG, "stopDiscovery: mDiscoverService is null");
            return ERROR;
        }

        // Like unpublishService, only the module name is checked; subscribeId is forwarded as
        // given.
        if (moduleName == null) {
            Log.e(TAG, "stopDiscovery: input error");
            return ERROR;
        }

        Log.i(TAG, "stopDiscovery: moduleName: " + moduleName
            + " subscribeId: " + subscribeId);

        int res;
        try {
            res = mDiscoverService.stopDiscovery(moduleName, subscribeId);
        } catch (RemoteException e) {
            res = ERROR;
            Log.e(TAG, "stopDiscovery: " + e.getMessage());
        }

        return res;
    }

    /**
     * The platform delivers these from the ServiceConnection callbacks on the main thread.
     */
    public interface ServiceConnectionCallBack {
        void onServiceConnected();

        void onServiceDisconnected();
    }
}
