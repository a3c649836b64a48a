/*
 * Client for a data bus service that carries authorization data to peer devices. It gets the
 * service binder in one of two ways. bindBusService binds through an intent, and the connection
 * callback fills dataBus. init instead looks the service up by name through reflection when no
 * binding has supplied it yet. dataBus is the shared state: each public call reads it and returns
 * -1 while it is null, and clean, a disconnect or the binder's death set it back to null. A
 * listener must be registered before it can be unregistered, and only that same instance is
 * accepted.
 */
package com.huawei.hwddmp.blockchain;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.huawei.hwddmp.servicebus.IAuthListener;
import com.huawei.hwddmp.servicebus.IDataBus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BlockChainAuthManager {

    private static final String TAG = "BlockChainAuthManager";

    private static final String DATABUS_SERVICE_ACTION = "com.huawei.hwddmp.servicebus.DataBusService";

    private static final String DATABUS_SERVICE_NAME = "DdmpDataBusService";

    /**
     * Told about connect and disconnect events; it may be null, in which case the events are only
     * logged.
     */
    ServiceBindListener bindListener;

    private Context context;

    /**
     * Null until a connection or init supplies the proxy; clean, disconnect and binder death reset
     * it to null.
     */
    IDataBus dataBus;

    private ServiceConnection serviceConn;

    /**
     * The one listener the service accepted with a result of 0; unregistering compares against it
     * by reference.
     */
    private IAuthListener bcListener;

    /**
     * Becomes true only once onServiceConnected has run, so unbindBusService calls unbindService
     * only after a completed connection.
     */
    boolean isBinded;

    /**
     * constructor
     * @param context context
     * @param listener service bind listener
     */
    public BlockChainAuthManager(Context context, ServiceBindListener listener) {
        this.context = context;
        this.dataBus = null;
        this.bindListener = listener;
        this.isBinded = false;
        this.bcListener = null;
        // The connection is created once so that bindService and unbindService get the same
        // instance, which the platform uses to match the unbind.
        this.serviceConn = createServiceConnection();
    }

    /**
     * Looks up a binder by name through the non-public ServiceManager.getService by reflection.
     * Any reflection failure, or a result that is not an IBinder, is logged and gives null.
     */
    private static IBinder getServiceFromManager(String name) {
        IBinder serviceIBinder;

        try {
            Class<?> clazz = Class.forName("android.os.ServiceManager");
            Method method = clazz.getMethod("getService", String.class);
            // getService is static, so the receiver instance passed to invoke is ignored.
            Object object = method.invoke(clazz.newInstance(), name);
            serviceIBinder = object instanceof IBinder ? (IBinder)object : null;
        } catch (InstantiationException | InvocationTargetException | NoSuchMethodException
            | IllegalAccessException | ClassNotFoundException e) {
            Log.e(TAG, "failed to reflect " + name + " service from ServiceManager, reason: " + e.getMessage());
            serviceIBinder = null;
        }

        if (serviceIBinder == null) {
            Log.e(TAG, "Can not find " + name + " from ServiceManager");
            return null;
        }

        return serviceIBinder;
    }

    private ServiceConnection createServiceConnection() {
        return new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                Log.i(TAG, "DdmpDataBusService connected");
                // The raw binder is wrapped as an IDataBus proxy; the listener is told before
                // isBinded turns true.
                dataBus = IDataBus.Stub.asInterface(iBinder);
                if (bindListener != null) {
                    bindListener.onServiceConnected();
                }
                isBinded = true;
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                Log.i(TAG, "DdmpDataBusService disconnected");
                // Only dataBus is cleared here; isBinded stays true, so a later unbindBusService
                // still unbinds.
                dataBus = null;
                if (bindListener != null) {
                    bindListener.onServiceDisconnected();
                }
            }
        };
    }

    private boolean isServiceReady() {
        if (dataBus == null) {
            Log.e(TAG, "data bus is not ready");
            return false;
        }
        return true;
    }

    /**
     * bind data bus service
     */
    public void bindBusService() {
        Intent intent = new Intent(DATABUS_SERVICE_ACTION);
        // Restricting the intent to one package makes it explicit, which bindService requires for
        // service intents on current platform versions.
        intent.setPackage("com.huawei.nearby");
        if (this.context != null) {
            this.context.bindService(intent, serviceConn, Context.BIND_AUTO_CREATE);
        } else {
            Log.e(TAG, "bindBusService: bad context");
        }
    }

    /**
     * unbind data bus service
     */
    public void unbindBusService() {
        // clean runs first, so dataBus ends up null on both branches below.
        clean();
        if (!isBinded || this.context == null) {
            Log.e(TAG, "unbindBusService: bad context");
            return;
        }
        this.context.unbindService(serviceConn);
        isBinded = false;
    }

    /**
     * init
     * @return result, true on success, false on failure
     */
    public boolean init() {
        // An existing connection is reused; otherwise the registry lookup is tried. asInterface
        // turns a null binder into null, so the second readiness check catches a failed lookup.
        if (!isServiceReady()) {
            dataBus = IDataBus.Stub.asInterface(getServiceFromManager(DATABUS_SERVICE_NAME));
            if (!isServiceReady()) {
                Log.e(TAG, "Failed to get databus service " + DATABUS_SERVICE_NAME);
                return false;
            }
        }

        try {
            // When the remote process dies, the recipient clears dataBus so that later calls fail
            // with -1.
            dataBus.asBinder().linkToDeath(new IBinder.DeathRecipient() {
                public void binderDied() {
                    Log.i(TAG, "the block chain auth manager is died");
                    clean();
                }
            }, 0);
        } catch (RemoteException e) {
            Log.e(TAG, "Failed to link to death");
            // linkToDeath throws when the binder is already dead, so the proxy is dropped and init
            // reports failure.
            clean();
            return false;
        }
        return true;
    }

    /**
     * register the block chain auth listener
     * @param listener the object to receive the callback
     * @return result, 0 on success, -1 on failure
     */
    public int registerBlockChainListener(IAuthListener listener) {
        // The local copy keeps one proxy for both the check and the call, even if a callback nulls
        // the field in between.
        IDataBus bus = dataBus;
        if (!checkServiceAndListener(listener) || bus == null) {
            return -1;
        }
        int res;
        try {
            res = bus.registerAuthListener(listener);
            // The listener is recorded only on a result of 0; any other code is returned
            // unchanged.
            if (res == 0) {
                this.bcListener = listener;
            }
        } catch (RemoteException e) {
            Log.e(TAG, "RemoteException: failed to register the block chain listener");
            res = -1;
        }
        return res;
    }

    /**
     * unregister the block chain authorization callback
     * @param listener the object to receive the callback
     * @return result, 0 on success, -1 on failure
     */
    public int unregisterBlockChainListener(IAuthListener listener) {
        IDataBus bus = dataBus;
        if (!checkServiceAndListener(listener) || bus == null) {
            return -1;
        }

        int res;
        // Compared by reference, so a different instance gets -1 without the service being
        // contacted.
        if (listener != this.bcListener) {
            Log.e(TAG, "unregisterAuthListener: not the registered listener");
            return -1;
        }
        try {
            res = bus.unregisterAuthListener(listener);
            if (res == 0) {
                this.bcListener = null;
            }
        } catch (RemoteException e) {
            Log.e(TAG, "RemoteException: failed to unregister the block chain listener");
            res = -1;
        }
        return res;
    }

    private boolean checkServiceAndListener(IAuthListener authListener) {
        if (authListener == null) {
            Log.e(TAG, "listener is null");
            return false;
        }
        return isServiceReady();
    }


    /**
     * send the auth data to peer device
     * @param deviceId the id of the particular device
     * @param objAuth the auth object data
     * @return result, 0 on success, -1 on failure
     */
    public int sendAuthData(String deviceId, byte[] objAuth) {
        int res;
        // An empty array is rejected as well as a null one.
        if (deviceId == null || objAuth == null || objAuth.length == 0) {
            Log.e(TAG, "sendAuthData: bad params");
            return -1;
        }
        IDataBus bus = dataBus;
        if (bus == null) {
            Log.e(TAG, "data bus is not ready");
            return -1;
        }

        try {
            res = bus.sendAuthData(deviceId, 4, objAuth);
        } catch (RemoteException e) {
            Log.e(TAG, "RemoteException: send data failed");
            res = -1;
        }
        return res;
    }

    /**
     * clean up
     */
    public void clean() {
        // This only drops the local reference; it neither unbinds nor unregisters bcListener.
        if (isServiceReady()) {
            dataBus = null;
        }
    }

    /**
     * service bind listener
     */
    public interface ServiceBindListener {
        void onServiceConnected(); // on service connected

        void onServiceDisconnected(); // on service disconnected
    }
}
