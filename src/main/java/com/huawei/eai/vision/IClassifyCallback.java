/*
 * A Binder interface with one call, onClassifyFinished(token, resultCode). Stub.asInterface
 * returns the local object when the binder is in the same process, and otherwise a Proxy. The
 * Proxy writes the interface token, then the string, then the int into transaction code 1. On the
 * receiving side, Stub.onTransact checks the token, reads the values in that same order and calls
 * the implementation.
 */
package com.huawei.eai.vision;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IClassifyCallback extends IInterface {

    public static abstract class Stub extends Binder implements IClassifyCallback {

        private static class Proxy implements IClassifyCallback {
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public void onClassifyFinished(String token, int resultCode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.eai.vision.IClassifyCallback");
                    data.writeString(token);
                    data.writeInt(resultCode);
                    // Flag 0 makes this a blocking two-way call. readException then rethrows any
                    // exception the remote side recorded in the reply.
                    this.mRemote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public static IClassifyCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.huawei.eai.vision.IClassifyCallback");
            // A local object of the right type is used directly and skips marshalling. Anything
            // else, including a null result for a remote binder, gets wrapped in a Proxy.
            return (queryLocalInterface == null || !(queryLocalInterface instanceof IClassifyCallback)) ? new Proxy(iBinder) : (IClassifyCallback) queryLocalInterface;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface("com.huawei.eai.vision.IClassifyCallback");
                    // The reads must follow the Proxy's write order, string then int, or the
                    // values come out garbled.
                    onClassifyFinished(data.readString(), data.readInt());
                    reply.writeNoException();
                    return true;
                // This answers the framework's descriptor query with the same interface string
                // that the Proxy writes.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.huawei.eai.vision.IClassifyCallback");
                    return true;
                default:
                    // Unknown codes go to the Binder default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    void onClassifyFinished(String token, int resultCode) throws RemoteException;
}
