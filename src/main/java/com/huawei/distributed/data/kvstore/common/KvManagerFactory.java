/*
 * Process-wide singleton that hands out KvManager objects backed by a remote data service.
 * createKvManager validates the config. The first time a config is seen, it finds the service by
 * name, sends the config in transaction 100, and caches the returned binder per config, wrapped in
 * a KvManagerImpl. Finding the service also links a death recipient, stores the service API
 * version in BaseProxy, and registers this client with transaction 101. When the service dies, the
 * cache and the service handle are cleared and any registered KvStoreServiceDeathRecipient is
 * told, so the next call reconnects.
 */
package com.huawei.distributed.data.kvstore.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.huawei.android.os.ServiceManagerEx;
import com.huawei.distributed.data.client.BaseProxy;
import com.huawei.distributed.data.service.IDistributedDataService;
import com.huawei.distributed.data.service.IKvManagerBinder;
import com.huawei.distributed.data.utils.log.RSLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * KvManagerFactory
 *
 */
public class KvManagerFactory {
    public static final String KVSTORE_SERVICE_NAME = "DdmpDistributedData";

    private static final String TAG = "KvManagerFactory";

    /**
     * Guards creation of the singleton only.
     */
    private static final Object LOCK = new Object();

    /**
     * Guards the static ddmpDataService handle, both its lookup in createKvManager and its reset
     * in the death recipient.
     */
    private static final Object SERVICE_LOCK = new Object();

    private static final int TRANSACTION_CREATE_MANAGER = 100;

    private static final int TRANSACTION_REGISTER_DEATH_OBSERVER_CODE = 101;

    /**
     * Static, so every caller shares one service connection; null means the service is not yet
     * found or has been lost.
     */
    private static IBinder ddmpDataService;

    private static KvManagerFactory instance;

    private DistributedDataServiceDeathRecipient deathRecipient = new DistributedDataServiceDeathRecipient();

    /**
     * Guards kvManagers. createKvManager takes this lock before SERVICE_LOCK, while binderDied
     * takes the two one after the other and never nests them.
     */
    private final Object managerLock = new Object();

    private Map<KvManagerConfig, KvManagerImpl> kvManagers = new HashMap<>();

    /**
     * Only the most recently registered recipient is kept; it is null until
     * registerKvStoreServiceDeathRecipient is called.
     */
    private KvStoreServiceDeathRecipient kvStoreServiceDeathRecipient;

    /**
     * Set by every createKvManager call, so it holds the package of the most recent call.
     */
    private String pkgName;

    private KvManagerFactory() {
        RSLog.i(TAG, "KvManagerFactory");
    }

    /**
     * getInstance
     *
     * @return KvManagerFactory
     */
    public static KvManagerFactory getInstance() {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new KvManagerFactory();
            }
            return instance;
        }
    }

    /**
     * createKvManager
     *
     * @param config KvManagerConfig
     * @return KvManager
     * @exception KvStoreException KvStoreException
     */
    public KvManager createKvManager(KvManagerConfig config) throws KvStoreException {
        if (Objects.isNull(config) || config.isInvalid()) {
            throw new KvStoreException(KvStoreErrorCode.INVALID_ARGUMENT, "Input param is null or invalid.");
        }

        // Must happen before getDdmpDataService, because that lookup can register the client under
        // this package name.
        this.pkgName = config.getPackageName();
        IKvManagerBinder binder = null;
        synchronized (this.managerLock) {
            if (!kvManagers.containsKey(config)) {
                synchronized (SERVICE_LOCK) {
                    // The return value is not used; the static field is checked below instead, so
                    // a failed lookup surfaces as SERVER_UNAVAILABLE.
                    getDdmpDataService();

                    if (Objects.isNull(ddmpDataService)) {
                        RSLog.e(TAG, "createKvManager ddmpDataService is null");
                        throw new KvStoreException(KvStoreErrorCode.SERVER_UNAVAILABLE,
                            "createKvManager ddmpDataService is null.");
                    }
                    try {
                        Parcel data = Parcel.obtain();
                        Parcel reply = Parcel.obtain();
                        try {
                            config.writeToParcel(data, 0);
                            ddmpDataService.transact(TRANSACTION_CREATE_MANAGER, data, reply, 0);
                            // The reply holds the manager binder; asInterface wraps it and gives
                            // null if the service sent none.
                            binder = IKvManagerBinder.Stub.asInterface(reply.readStrongBinder());
                        } finally {
                            reply.recycle();
                            data.recycle();
                        }
                    } catch (RemoteException exp) {
                        // After a RemoteException, binder stays null, so the caller gets null
                        // rather than an exception.
                        RSLog.e(TAG, "createKvManager RemoteException: " + exp.getMessage());
                    }
                }

                if (Objects.isNull(binder)) {
                    RSLog.e(TAG, "createKvManager kvManagerProxy is null");
                    return null;
                }

                IKvManagerBinder finalBinder = binder;
                // Runs under managerLock, so exactly one manager is stored per equal config. A
                // later call with an equal config takes the else branch and gets the cached one.
                return kvManagers.computeIfAbsent(config, innerConfig -> new KvManagerImpl(finalBinder));
            } else {
                return kvManagers.get(config);
            }
        }
    }

    /**
     * getDdmpDataService
     *
     * @return IBinder
     */
    private IBinder getDdmpDataService() {
        // A cached handle skips the lookup and the one-time setup below.
        if (ddmpDataService != null) {
            return ddmpDataService;
        }

        try {
            ddmpDataService = ServiceManagerEx.getService(KVSTORE_SERVICE_NAME);
            if (ddmpDataService == null) {
                RSLog.e(TAG, "can not get " + KVSTORE_SERVICE_NAME + " service.");
                return null;
            }

            // A handle to a service that does not answer a ping is dropped, so the next call looks
            // the service up again.
            if (!ddmpDataService.pingBinder()) {
                RSLog.e(TAG, KVSTORE_SERVICE_NAME + " service is not running");
                ddmpDataService = null;
                return null;
            }

            // The death link is made before the two calls below, so the cache is cleared even if
            // the service dies during them.
            ddmpDataService.linkToDeath(deathRecipient, 0);
            initializeApiVersionCode(ddmpDataService);
            registerClientDeathObserver(ddmpDataService);
        } catch (RemoteException exp) {
            RSLog.e(TAG, "getDdmpDataService failed :" + exp.getMessage());
            ddmpDataService = null;
        }

        return ddmpDataService;
    }

    /**
     * registerKvStoreServiceDeathRecipient
     *
     * @param recipient KvStoreServiceDeathRecipient
     * @exception KvStoreException KvStoreException
     */
    public void registerKvStoreServiceDeathRecipient(KvStoreServiceDeathRecipient recipient) throws KvStoreException {
        if (Objects.isNull(recipient)) {
            throw new KvStoreException(KvStoreErrorCode.INVALID_ARGUMENT);
        }
        this.kvStoreServiceDeathRecipient = recipient;
    }

    /**
     * registerClientDeathObserver
     *
     * @param service IBinder
     */
    private void registerClientDeathObserver(IBinder service) {
        try {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeString(this.pkgName);
                // A new local Binder object is sent after the package name as this client's token.
                data.writeStrongBinder(new Binder());
                service.transact(TRANSACTION_REGISTER_DEATH_OBSERVER_CODE, data, reply, 0);
            } finally {
                reply.recycle();
                data.recycle();
            }
        } catch (RemoteException exp) {
            RSLog.e(TAG, "registerClientDeathObserver failed :" + exp.getMessage());
        }
    }

    /**
     * initializeApiVersionCode
     *
     * @param service IBinder
     */
    private void initializeApiVersionCode(IBinder service) {
        try {
            IDistributedDataService proxy = IDistributedDataService.Stub.asInterface(service);
            // The version is stored statically in BaseProxy. On a RemoteException, the previous
            // value stays.
            BaseProxy.setServiceApiVesionCode(proxy.getApiVersionCode());
        } catch (RemoteException exp) {
            RSLog.e(TAG, "initializeApiVersionCode failed :" + exp.getMessage());
        }
    }

    private final class DistributedDataServiceDeathRecipient implements IBinder.DeathRecipient {
        @Override
        public void binderDied() {
            RSLog.i(TAG, "binderDied");
            // Clearing the cache makes later calls create new managers against a fresh service
            // handle. Managers already handed out are not touched here.
            synchronized (managerLock) {
                kvManagers.clear();
            }

            synchronized (SERVICE_LOCK) {
                ddmpDataService = null;
            }

            // The recipient is called outside both locks.
            if (kvStoreServiceDeathRecipient != null) {
                kvStoreServiceDeathRecipient.onRemoteDied();
            }
        }
    }
}
