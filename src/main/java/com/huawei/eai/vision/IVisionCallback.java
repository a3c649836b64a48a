/*
 * A Binder interface whose single call returns data through an out parameter. The Proxy sends only
 * the interface token on code 1. The Stub creates an empty AnnotateResult, lets the implementation
 * fill it, and writes a presence flag and the object into the reply. The Proxy then reads the flag
 * and copies the reply into the caller's AnnotateResult, so the caller must pass a non-null
 * instance.
 */
package com.huawei.eai.vision;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IVisionCallback extends IInterface {

    public static abstract class Stub extends Binder implements IVisionCallback {

        private static class Proxy implements IVisionCallback {
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public void onDetectedResult(AnnotateResult annotateResult) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.eai.vision.IVisionCallback");
                    this.mRemote.transact(1, data, reply, 0);
                    reply.readException();
                    // A zero flag means no result was written, and the caller's object stays
                    // unchanged.
                    if (reply.readInt() != 0) {
                        // This reads the string and then the bitmap, the same order writeToParcel
                        // used on the Stub side.
                        annotateResult.readFromParcel(reply);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public static IVisionCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.huawei.eai.vision.IVisionCallback");
            // A same-process implementation is returned as is, so it fills the caller's object
            // directly without any parceling.
            return (queryLocalInterface == null || !(queryLocalInterface instanceof IVisionCallback)) ? new Proxy(iBinder) : (IVisionCallback) queryLocalInterface;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface("com.huawei.eai.vision.IVisionCallback");
                    // Implementations receive this new object and are expected to fill it in
                    // place.
                    AnnotateResult annotateResult = new AnnotateResult();
                    onDetectedResult(annotateResult);
                    reply.writeNoException();
                    // The flag must come before the data, because the Proxy reads the int first to
                    // decide whether to parse.
                    reply.writeInt(1);
                    // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, which marks the object
                    // as a return value.
                    annotateResult.writeToParcel(reply, 1);
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.huawei.eai.vision.IVisionCallback");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    void onDetectedResult(AnnotateResult annotateResult) throws RemoteException;
}
