/*
 * Binder interface for a single install request that carries a file path, a package name, a
 * completion callback and an int. The proxy marshals these in that order and makes a two-way call.
 * The stub unmarshals them in the same order before calling installPackage. The callback travels
 * as a binder and is rebuilt on the stub side through the callback's own asInterface.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPackageManager extends IInterface {
    void installPackage(String filePath, String packageName, IPackageInstalledCallback observer, int returnCode) throws RemoteException;

    public abstract static class PackageManagerStub extends Binder implements IPackageManager {

        public static IPackageManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.huawei.hsf.pm.service.IPackageManager");
                // Same-process callers get the stub object itself, and any other non-null binder
                // is wrapped in a fresh proxy.
                return iin != null && iin instanceof IPackageManager ? (IPackageManager)iin : new PackageManagerStub.PackageManagerProxy(obj);
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code) {
                case 1:
                    data.enforceInterface("com.huawei.hsf.pm.service.IPackageManager");
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    // A null binder read from the parcel gives a null observer here, because
                    // asInterface returns null for it.
                    IPackageInstalledCallback _arg2 = IPackageInstalledCallback.PackageInstalledCallbackStub.asInterface(data.readStrongBinder());
                    int _arg3 = data.readInt();
                    this.installPackage(_arg0, _arg1, _arg2, _arg3);
                    // Writes the success header that the proxy's readException consumes before
                    // anything else in the reply.
                    reply.writeNoException();
                    return true;
                case 1598968902:
                    reply.writeString("com.huawei.hsf.pm.service.IPackageManager");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static IPackageManager getDefault() {
            return PackageManagerStub.PackageManagerProxy.sDefaultImpl;
        }

        static class PackageManagerProxy implements IPackageManager {
            private IBinder mRemote;
            /**
             * Static fallback used when transact returns false; no fallback is attempted while it
             * is null.
             */
            public static IPackageManager sDefaultImpl;

            PackageManagerProxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void installPackage(String filePath, String packageName, IPackageInstalledCallback observer, int returnCode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.huawei.hsf.pm.service.IPackageManager");
                    _data.writeString(filePath);
                    _data.writeString(packageName);
                    // A null observer is sent as a null binder, which the stub turns back into
                    // null.
                    _data.writeStrongBinder(observer != null ? observer.asBinder() : null);
                    _data.writeInt(returnCode);
                    // Flag 0 makes this a blocking two-way call. Otherwise the reply's exception
                    // header is read, which rethrows an exception the stub recorded.
                    if (!this.mRemote.transact(1, _data, _reply, 0) && PackageManagerStub.getDefault() != null) {
                        PackageManagerStub.getDefault().installPackage(filePath, packageName, observer, returnCode);
                    } else {
                        _reply.readException();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }
        }
    }
}
