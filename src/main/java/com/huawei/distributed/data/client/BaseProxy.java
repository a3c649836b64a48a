package com.huawei.distributed.data.client;

import android.content.Context;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.huawei.distributed.data.kvstore.common.KvStoreErrorCode;
import com.huawei.distributed.data.kvstore.common.KvStoreException;
import com.huawei.distributed.data.service.IDistributedDataService;
import com.huawei.distributed.data.utils.Utils;
import com.huawei.distributed.data.utils.Waiter;
import com.huawei.distributed.data.utils.log.RSLog;

/**
 * Base for clients of the distributed data service. hasBound means a bind was requested
 * successfully, and hasConnected means a binder arrived. Subclasses may override release() and
 * isDdmpReady().
 */
public class BaseProxy {
    /**
     * API version
     */
    public static final String API_VERSION = "1.0.39";

    /**
     * API version code
     */
    public static final int API_VERSION_CODE = 39;

    /**
     * DDMP package name
     */
    public static final String DDMP_PACKAGE_NAME = "com.huawei.hwddmp";

    /**
     * BaseProxy
     */
    private static final String TAG = "BaseProxy";

    /**
     * connect timeout in milliseconds
     */
    private static final long CONNECT_TIMEOUT = 3000;

    /**
     * max batch size
     */
    protected static final int MAX_BATCH_SIZE = 128;

    /**
     * synchronous lock
     */
    protected final Object mLock = new Object();

    /**
     * remote ddms service
     */
    protected volatile IDistributedDataService remote = null;

    /**
     * dsConnection
     */
    private final RemoteServiceConnection dsConnection;

    /**
     * service connect callback
     */
    private volatile ServiceConnectCallback connectCallback = null;

    /**
     * has connect
     */
    private volatile boolean hasConnected = false;

    /**
     * has binded
     */
    private volatile boolean hasBound = false;

    /**
     * client death binder
     */
    private IBinder clientDeathBinder = new Binder();

    /**
     * ddmp service api_version_code
     */
    private static int apiVersionCode = 0;

    /**
     * package name
     */
    protected String pkgName;

    /**
     * constructor
     * 
     * @param context application context
     */
    protected BaseProxy(Context context) {
        // The service is bound by this action string. The package name from the same context is
        // later sent with appExit and with death-observer registration.
        dsConnection = new RemoteServiceConnection(context,
            "com.huawei.distributed.data.service.DistributedDataService.START");
        pkgName = context.getPackageName();
        RSLog.i(TAG, "Constructor " + pkgName + " " + API_VERSION);
    }

    /**
     * connect service
     * 
     * @return true or false required, if connect success
     */
    public boolean connect() {
        if (this.hasConnected()) {
            RSLog.i(TAG, "already connect to DistributedDataService");
            return true;
        }

        // This blocking variant can wait up to CONNECT_TIMEOUT (3000 ms) for a callback, so it
        // refuses to run on the main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            RSLog.e(TAG, "Failed to connect to DistributedDataService, error: "
                + "connect method can't be invoked in the main thread");
            return false;
        }

        Waiter waiter = new Waiter();
        ConnectCallback connCallback = new ConnectCallback(waiter);
        // Succeeds only if the bind was requested and the waiter was signalled within 3000 ms.
        // Either ConnectCallback method signals it.
        if (this.connect(connCallback) && waiter.await(CONNECT_TIMEOUT)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * connect service
     * 
     * @param callback callback customized connection
     * @return true or false required, if connect success
     */
    public boolean connect(ServiceConnectCallback callback) {
        // mLock keeps connect and disconnect from interleaving, so hasBound stays in step with the
        // binding.
        synchronized (mLock) {
            // While bound, the call returns true and the passed callback is not stored.
            if (this.hasBound) {
                RSLog.i(TAG, "connect to DistributedDataService. hasBound: " + this.hasBound);
                return true;
            }

            this.connectCallback = callback;
            // If a binder is already held, the callback is fired before the bind is requested
            // again.
            if (this.remote != null) {
                invokeConnectCallback(true);
            }
            // hasBound only reflects the bind request. remote is assigned later, in
            // ConnectionListener.onConnect.
            this.hasBound = dsConnection.open(new ConnectionListener());
            RSLog.i(TAG, "connect to DistributedDataService. hasBound: " + this.hasBound);
            return hasBound;
        }
    }

    /**
     * release the service connection
     * 
     * @return always true
     */
    public boolean disconnect() {
        synchronized (mLock) {
            if (this.hasBound) {
                if (this.remote != null) {
                    try {
                        // Tells the service this package is leaving before the binder is dropped.
                        // A RemoteException is logged and teardown continues.
                        this.remote.appExit(pkgName);
                    } catch (RemoteException e) {
                        RSLog.e(TAG, "disconnect appExit failed: " + e.getMessage());
                    }
                    this.remote = null;
                }
                // Order: subclass release, state flags cleared, onDisconnect delivered, then the
                // binding closed.
                release();
                this.hasConnected = false;
                this.hasBound = false;
                invokeConnectCallback(false);
                dsConnection.close();
                RSLog.i(TAG, "disconnect to DistributedDataService");
            } else {
                RSLog.e(TAG, "already disconnect to DistributedDataService");
            }
            // Returns true whether or not a binding existed.
            return true;
        }
    }

    /**
     * check the connection state
     * 
     * @return true or false required, if connect success
     */
    public boolean hasConnected() {
        return hasConnected;
    }

    /**
     * is DDMP ready
     * 
     * @return true if DDMP is ready
     */
    public boolean isDdmpReady() {
        // This default always reports ready, so waitForServiceStart returns on its first check.
        return true;
    }

    /**
     * release resources
     */
    protected void release() {
        // default implementation
    }

    /**
     * onConnect is delivered on a new thread after the readiness wait and a 100 ms delay.
     * onDisconnect runs synchronously on the caller's thread.
     */
    private void invokeConnectCallback(boolean connected) {
        if (connectCallback != null) {
            if (connected) {
                new Thread(() -> {
                    waitForServiceStart();

                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException e) {
                        RSLog.i(TAG, "sleep failed: " + e.getMessage());
                    }

                    // Skips onConnect if remote was cleared during the wait.
                    if (this.remote == null) {
                        return;
                    }
                    connectCallback.onConnect();
                }).start();
            } else {
                connectCallback.onDisconnect();
            }
        }
    }

    /**
     * Polls at most 6 times with 500 ms sleeps, about 3 s in all, and returns whether or not
     * ready. An interrupt only cuts one sleep short.
     */
    private void waitForServiceStart() {
        long remain = 6L;
        while (remain > 0) {
            if (isDdmpReady()) {
                return;
            }

            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                RSLog.i(TAG, "sleep failed: " + e.getMessage());
            }
            --remain;
        }
    }

    /**
     * Gets the API version of the KV store.
     *
     * @return Returns the API version string of the KV store.
     * @throws KvStoreException If remote proxy is null or remote exception occurs.
     */
    public String getApiVersion() throws KvStoreException {
        if (this.remote == null) {
            RSLog.e(TAG, "getApiVersion remote is null");
            throw new KvStoreException(KvStoreErrorCode.SERVER_UNAVAILABLE, "getApiVersion remote is null.");
        }

        try {
            return this.remote.getApiVersion();
        } catch (RemoteException e) {
            RSLog.e(TAG, "getApiVersion RemoteException: " + e.getMessage());
            throw new KvStoreException(KvStoreErrorCode.IPC_ERROR, "remote exception occur.");
        }
    }

    /**
     * Gets the API version code of the KV store.
     *
     * @return Returns the API version code of the KV store.
     * @throws KvStoreException If remote proxy is null or remote exception occurs.
     */
    public int getApiVersionCode() throws KvStoreException {
        // remote is read once, so a concurrent disconnect cannot null it between the check and the
        // call.
        IDistributedDataService service = this.remote;
        if (service == null) {
            RSLog.e(TAG, "getApiVersionCode remote is null");
            throw new KvStoreException(KvStoreErrorCode.SERVER_UNAVAILABLE, "getApiVersionCode remote is null.");
        } else if (apiVersionCode != 0) {
            return apiVersionCode;
        }

        try {
            apiVersionCode = service.getApiVersionCode();
            return apiVersionCode;
        } catch (RemoteException e) {
            RSLog.e(TAG, "getApiVersionCode RemoteException: " + e.getMessage());
            throw new KvStoreException(KvStoreErrorCode.IPC_ERROR, "remote exception occur.");
        }
    }

    /**
     * the connect callback
     */
    private class ConnectCallback implements ServiceConnectCallback {
        private final Waiter waiter;

        /**
         * constructor
         * 
         * @param waiter the thread waite
         */
        public ConnectCallback(Waiter waiter) {
            this.waiter = waiter;
        }

        @Override
        public void onConnect() {
            if (null != waiter) {
                waiter.signal();
            }
        }

        @Override
        public void onDisconnect() {
            if (null != waiter) {
                waiter.signal();
            }
        }
    }

    /**
     * ConnectionListener
     */
    private class ConnectionListener implements RemoteServiceConnection.OnConnectListener {
        @Override
        public void onConnect(IBinder service) {
            if (service != null) {
                remote = IDistributedDataService.Stub.asInterface(service);
                try {
                    // Registers this client's binder token with the service. A failure is only
                    // logged, and the connection is still marked connected.
                    remote.registerClientDeathObserver(pkgName, clientDeathBinder);
                } catch (RemoteException e) {
                    RSLog.e(TAG, "registerClientDeathObserver fail: " + e.getMessage());
                }

                // Set before the version fetch and the callback, so hasConnected() already returns
                // true when onConnect runs.
                hasConnected = true;
                try {
                    getApiVersionCode();
                } catch (KvStoreException e) {
                    RSLog.e(TAG, "getApiVersionCode fail: " + e.getMessage());
                }
                RSLog.i(TAG, "get DistributedDataService version code end, code is: " + apiVersionCode);
                invokeConnectCallback(true);
                // Returns the cached value unless the first fetch yielded 0.
                try {
                    getApiVersionCode();
                } catch (KvStoreException e) {
                    RSLog.e(TAG, "getApiVersionCode fail: " + e.getMessage());
                }
                RSLog.i(TAG, "Succeed to connect to DistributedDataService.");
            }
        }

        @Override
        public void onDisconnect() {
            // Clears the same state as disconnect, but sends no appExit and does not close the
            // binding.
            remote = null;
            hasConnected = false;
            hasBound = false;
            invokeConnectCallback(false);
            release();
            RSLog.w(TAG, "Connection to DistributedDataService is broken down.");
        }
    }

    /**
     * get ddmp service apiversion code
     *
     * @return int api version code
     */
    public static int getServiceApiVesionCode() {
        return apiVersionCode;
    }

    /**
     * set ddmp service apiversion code
     *
     * @param version api version code
     */
    public static void setServiceApiVesionCode(int version) {
        // Overwrites the shared cache. Setting 0 makes the next getApiVersionCode query the
        // service.
        apiVersionCode = version;
    }

    /**
     * Check is Distributed Data Supported
     *
     * @param obj application context object
     * @return false is noted there is no DDMP
     */
    public static boolean isDistributedDataSupported(Context context) {
        // Support is judged only by whether the DDMP package is installed.
        if (Utils.isPkgInstalled(context, DDMP_PACKAGE_NAME)) {
            return true;
        }
        return false;
    }
}
