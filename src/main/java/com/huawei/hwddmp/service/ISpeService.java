package com.huawei.hwddmp.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface for binding and unbinding services through the SPE service.
 */
public interface ISpeService extends IInterface {
    /**
     * Sends nodeId, tabId and the callback's binder in that order and blocks until the service
     * returns. A null callback arrives at the service as null.
     */
    void bindRemoteService(String nodeId, String tabId, IBinderCallback callback)
            throws RemoteException;

    /**
     * Sends nodeId, tabId and ipc as three strings in that order. The service reads them back in
     * the same order.
     */
    void unbindRemoteService(String nodeId, String tabId, String ipc)
            throws RemoteException;

    /**
     * Creates a connection to the given service with the given binder callback object.
     *
     * @param packageName - Package name of the app
     * @param className - Class name of the service
     * @param ipc - IPC package name configured for inter app communication
     * @param cb - object of the binder callback interface
     */
    void bindRemotePackageService(String packageName, String className, String ipc,
            IBinderCallback cb) throws RemoteException;

    /**
     * Unbinds from a service that was created from a call to
     * {@link ISpeService#bindRemotePackageService bindRemotePackageService} method.
     *
     * @param ipc - IPC package name configured for inter app communication
     */
    void unbindServiceFromLocal(String ipc) throws RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    public abstract class Stub extends Binder implements ISpeService {
        /**
         * The proxy's interface token and enforceInterface in onTransact both use this string, so
         * the two must match exactly.
         */
        private static final String DESCRIPTOR = "com.huawei.hwddmp.service.ISpeService";

        /* package */ static final int TRANSACTION_bindRemoteService =
                IBinder.FIRST_CALL_TRANSACTION;
        /* package */ static final int TRANSACTION_unbindRemoteService =
                IBinder.FIRST_CALL_TRANSACTION + 1;
        /* package */ static final int TRANSACTION_bindRemotePackageService =
                IBinder.FIRST_CALL_TRANSACTION + 2;
        /* package */ static final int TRANSACTION_unbindServiceFromLocal =
                IBinder.FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            // Lets queryLocalInterface in asInterface find this object for in-process callers.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * @param binder - Remote IBinder pointer which is used to get proxy.
         * @return ISpeService proxy object.
         */
        public static ISpeService asInterface(IBinder binder) {
            ISpeService interface2ProxyMapper = null;
            // A null binder gives null, not a proxy.
            if (binder == null) {
                return null;
            }
            // Returns the Stub itself when the binder is in this process; otherwise wraps it in a
            // Proxy.
            IInterface iinterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iinterface != null && iinterface instanceof ISpeService) {
                interface2ProxyMapper = (ISpeService) iinterface;
            } else {
                interface2ProxyMapper = new Proxy(binder);
            }
            return interface2ProxyMapper;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            boolean result = true;
            // Codes are FIRST_CALL_TRANSACTION (1) plus declaration position, so
            // bindRemotePackageService is 3 and unbindServiceFromLocal is 4. Reordering methods
            // changes codes seen by an existing peer.
            switch (code) {
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                result = true;
                break;

            case TRANSACTION_bindRemoteService: {
                data.enforceInterface(DESCRIPTOR);
                String nodeId = data.readString();
                String tabId = data.readString();
                // The proxy sends a null binder when cb is null. asInterface then returns null, so
                // the implementation can receive a null callback.
                IBinderCallback cb = IBinderCallback.Stub.asInterface(data.readStrongBinder());
                this.bindRemoteService(nodeId, tabId, cb);
                // The proxy's readException expects this header before anything else. If the call
                // throws, this line is skipped and Binder writes the exception into the reply
                // instead, which readException then rethrows.
                reply.writeNoException();
                result = true;
                break;
            }

            case TRANSACTION_unbindRemoteService: {
                data.enforceInterface(DESCRIPTOR);
                String nodeId = data.readString();
                String tabId = data.readString();
                String ipc = data.readString();
                this.unbindRemoteService(nodeId, tabId, ipc);
                reply.writeNoException();
                result = true;
                break;
            }

            case TRANSACTION_bindRemotePackageService: {
                data.enforceInterface(DESCRIPTOR);
                String packageName = data.readString();
                String className = data.readString();
                String ipc = data.readString();
                IBinderCallback cb = IBinderCallback.Stub.asInterface(data.readStrongBinder());
                this.bindRemotePackageService(packageName, className, ipc, cb);
                reply.writeNoException();
                result = true;
                break;
            }

            case TRANSACTION_unbindServiceFromLocal: {
                data.enforceInterface(DESCRIPTOR);
                String ipc = data.readString();
                this.unbindServiceFromLocal(ipc);
                reply.writeNoException();
                result = true;
                break;
            }

            // Other codes go to Binder, which returns false when it does not handle them.
            default:
                // Pass the call to super
                result = super.onTransact(code, data, reply, flags);
            }

            return result;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * IPC proxy implementation for the SpeService interface.
         * <p>
         * The methods defined here marshal the input-parameters into a parcel, send them through the
         * remote binder and rethrow any exception reported in the reply.
         */
        private static class Proxy implements ISpeService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void bindRemoteService(String nodeId, String tabId, IBinderCallback cb)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // Setup statement for the transaction unit
                    data.writeInterfaceToken(DESCRIPTOR);

                    // Write statement-1 for the transaction unit
                    data.writeString(nodeId);

                    // Write statement-2 for the transaction unit
                    data.writeString(tabId);

                    // Write statement-3 for the transaction unit
                    data.writeStrongBinder(cb != null ? cb.asBinder() : null);

                    // Flags 0 makes this a blocking call that waits for the service's onTransact
                    // to finish and fill the reply.
                    mRemote.transact(Stub.TRANSACTION_bindRemoteService, data, reply, 0);
                    // Rethrows an exception the service recorded in the reply. It must be read
                    // first because the reply begins with that header.
                    reply.readException();
                } finally {
                    // Both parcels are recycled in finally, on success or on exception, and must
                    // not be used afterwards.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unbindRemoteService(String nodeId, String tabId, String ipc)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // Setup statement for the transaction unit
                    data.writeInterfaceToken(DESCRIPTOR);

                    // Write statement-1 for the transaction unit
                    data.writeString(nodeId);

                    // Write statement-2 for the transaction unit
                    data.writeString(tabId);

                    // Write statement-3 for the transaction unit
                    data.writeString(ipc);

                    mRemote.transact(Stub.TRANSACTION_unbindRemoteService, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void bindRemotePackageService(String packageName, String className, String ipc,
                    IBinderCallback cb) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // Setup statement for the transaction unit
                    data.writeInterfaceToken(DESCRIPTOR);

                    // Write statement-1 for the transaction unit
                    data.writeString(packageName);

                    // Write statement-2 for the transaction unit
                    data.writeString(className);

                    // Write statement-3 for the transaction unit
                    data.writeString(ipc);

                    // Write statement-4 for the transaction unit
                    data.writeStrongBinder(cb != null ? cb.asBinder() : null);

                    mRemote.transact(Stub.TRANSACTION_bindRemotePackageService, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unbindServiceFromLocal(String ipc) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // Setup statement for the transaction unit
                    data.writeInterfaceToken(DESCRIPTOR);

                    // Write statement-1 for the transaction unit
                    data.writeString(ipc);
                    // Blocks until the service has run unbindServiceFromLocal; the next line
                    // surfaces any exception it reported.
                    mRemote.transact(Stub.TRANSACTION_unbindServiceFromLocal, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
