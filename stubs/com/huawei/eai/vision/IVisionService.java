/*
 * Stand-in for the EAI vision service's IVisionService (com.huawei.eai.vision, the maker's SDK): the
 * binder interface of the device's vision service, which recognizes the theme of a set of photos.
 * A binder found under the service's name is called through the proxy.
 */

package com.huawei.eai.vision;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The device's vision service.
 */
public interface IVisionService extends IInterface {
    AnnotateResult visionThemeRecognize(Feature feature, IVisionCallback callback) throws RemoteException;

    /**
     * The service object of the service's process.
     */
    abstract class Stub extends Binder implements IVisionService {
        private static final String DESCRIPTOR = "com.huawei.eai.vision.IVisionService";

        private static final int TRANSACTION_THEME_RECOGNIZE = FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The service behind a binder: the object itself in its own process, else a proxy.
         */
        public static IVisionService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IVisionService) {
                return (IVisionService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_THEME_RECOGNIZE) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            Feature feature = data.readInt() != 0 ? Feature.CREATOR.createFromParcel(data) : null;
            IVisionCallback callback = IVisionCallback.Stub.asInterface(data.readStrongBinder());
            AnnotateResult result = visionThemeRecognize(feature, callback);
            reply.writeNoException();
            if (result == null) {
                reply.writeInt(0);
            } else {
                reply.writeInt(1);
                result.writeToParcel(reply, 0);
            }
            return true;
        }

        private static class Proxy implements IVisionService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public AnnotateResult visionThemeRecognize(Feature feature, IVisionCallback callback)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (feature == null) {
                        data.writeInt(0);
                    } else {
                        data.writeInt(1);
                        feature.writeToParcel(data, 0);
                    }
                    data.writeStrongBinder(callback == null ? null : callback.asBinder());
                    remote.transact(TRANSACTION_THEME_RECOGNIZE, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0 ? AnnotateResult.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
