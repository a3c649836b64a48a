/*
 * Binder callback that reports a package name and an int return code across processes. The stub
 * side turns incoming transaction 1 into an onPackageInstalled call. asInterface gives callers
 * either the same-process stub or a proxy over a remote binder. The proxy writes the interface
 * token, then the string, then the int, which must match the stub's read order, and sends the call
 * one-way.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPackageInstalledCallback extends IInterface {
    void onPackageInstalled(String packageName, int returnCode) throws RemoteException;

    public abstract static class PackageInstalledCallbackStub extends Binder implements IPackageInstalledCallback {

        /**
         * Registers this object under the descriptor, so queryLocalInterface in asInterface
         * returns it directly when caller and stub share a process.
         */
        public PackageInstalledCallbackStub() {
            this.attachInterface(this, "com.huawei.hsf.pm.service.IPackageInstalledCallback");
        }

        public static IPackageInstalledCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.huawei.hsf.pm.service.IPackageInstalledCallback");
                // A null binder yields null, and a binder with no local match is wrapped in a new
                // proxy on every call.
                return iin != null && iin instanceof IPackageInstalledCallback ? (IPackageInstalledCallback)iin : new PackageInstalledCallbackStub.PackageInstalledCallbackProxy(obj);
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code) {
                case 1:
                    data.enforceInterface("com.huawei.hsf.pm.service.IPackageInstalledCallback");
                    String _arg0 = data.readString();
                    int _arg1 = data.readInt();
                    this.onPackageInstalled(_arg0, _arg1);
                    return true;
                // Descriptor query: the reply holds only the descriptor string.
                case 1598968902:
                    reply.writeString("com.huawei.hsf.pm.service.IPackageInstalledCallback");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static IPackageInstalledCallback getDefault() {
            return PackageInstalledCallbackStub.PackageInstalledCallbackProxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        static class PackageInstalledCallbackProxy implements IPackageInstalledCallback {
            private IBinder mRemote;
            /**
             * Static fallback the proxy calls when transact returns false; while it is null, no
             * fallback happens.
             */
            public static IPackageInstalledCallback sDefaultImpl;

            PackageInstalledCallbackProxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void onPackageInstalled(String packageName, int returnCode) throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.huawei.hsf.pm.service.IPackageInstalledCallback");
                    _data.writeString(packageName);
                    _data.writeInt(returnCode);
                    // Flag 1 is IBinder.FLAG_ONEWAY, so no reply parcel is passed and the caller
                    // does not wait for the receiver.
                    if (!this.mRemote.transact(1, _data, (Parcel)null, 1) && PackageInstalledCallbackStub.getDefault() != null) {
                        PackageInstalledCallbackStub.getDefault().onPackageInstalled(packageName, returnCode);
                        return;
                    }
                } finally {
                    // Runs in finally, so the parcel is recycled on the early return after the
                    // fallback as well.
                    _data.recycle();
                }

            }
        }
    }
}
