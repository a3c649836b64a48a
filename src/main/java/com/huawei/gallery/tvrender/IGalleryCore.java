/*
 * Binder interface to a remote gallery core with six calls: init a window region, destroy,
 * showImage, getFormat, isSupport and addCallback. Stub is the receiving side. Its onTransact
 * checks the interface token, reads the arguments in a fixed order, calls the subclass and writes
 * an exception-free header followed by the result. Proxy is the sending side: it writes the same
 * token and arguments in the same order under the matching code, then reads the reply. asInterface
 * returns the local object when the binder is in this process and otherwise wraps the binder in a
 * Proxy.
 */
package com.huawei.gallery.tvrender;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IGalleryCore extends IInterface
{
    /**
     * Subclasses implement the six interface methods, and this class turns incoming transactions
     * into calls on them.
     */
    public static abstract class Stub extends Binder implements IGalleryCore
    {
        /**
         * Token that identifies the interface in every transaction. The same literal is also
         * written inline throughout this file, so a change must be made in every place or the
         * token checks will fail.
         */
        private static final String DESCRIPTOR = "com.huawei.gallery.tvrender.IGalleryCore";

        /**
         * Each code must be identical in onTransact and in the Proxy method that sends it;
         * changing only one side routes the call to a different method or to the default handling.
         */
        static final int TRANSACTION_addCallback = 6;

        static final int TRANSACTION_destroy = 2;

        static final int TRANSACTION_getFormat = 4;

        static final int TRANSACTION_init = 1;

        static final int TRANSACTION_isSupport = 5;

        static final int TRANSACTION_showImage = 3;

        public Stub()
        {
            // Registers this object for the descriptor, which lets queryLocalInterface, and
            // therefore asInterface, return it directly within the same process.
            attachInterface(this, "com.huawei.gallery.tvrender.IGalleryCore");
        }

        /**
         * Returns null for a null binder, and the local object when queryLocalInterface finds one
         * that implements IGalleryCore. Otherwise it returns a new Proxy that sends each call over
         * the binder.
         */
        public static IGalleryCore asInterface(IBinder obj)
        {
            if (obj == null)
            {
                return null;
            }
            IInterface iin = obj
                    .queryLocalInterface("com.huawei.gallery.tvrender.IGalleryCore");
            if (iin != null && iin instanceof IGalleryCore)
            {
                return (IGalleryCore) iin;
            }
            return new IGalleryCore.Stub.Proxy(obj);
        }

        /**
         * The fallback can be set only once: the first non-null impl is stored and gives true,
         * while a later call or a null impl gives false and leaves the stored one unchanged.
         */
        public static boolean setDefaultImpl(IGalleryCore impl)
        {
            if (Proxy.sDefaultImpl == null && impl != null)
            {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IGalleryCore getDefaultImpl()
        {
            return Proxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        /**
         * Each case checks the interface token before reading anything, then reads the arguments
         * in exactly the order the Proxy wrote them; boolean results go back as 1 or 0.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            switch (code)
            {
            // Answers a descriptor query by writing the interface token, so a client can learn
            // which interface this binder serves.
            case INTERFACE_TRANSACTION:
                reply.writeString("com.huawei.gallery.tvrender.IGalleryCore");
                return true;
            case TRANSACTION_init:
                data.enforceInterface("com.huawei.gallery.tvrender.IGalleryCore");
                // Java evaluates arguments from left to right, so the five ints are read as
                // windowId, x, y, width, height, which matches the order the Proxy writes them.
                boolean bsucc = init(data.readInt(), data.readInt(), data
                        .readInt(), data.readInt(), data.readInt());
                reply.writeNoException();
                reply.writeInt(bsucc ? 1 : 0);
                return true;
            case TRANSACTION_destroy:
                data.enforceInterface("com.huawei.gallery.tvrender.IGalleryCore");
                boolean bsucc1 = destroy();
                reply.writeNoException();
                reply.writeInt(bsucc1 ? 1 : 0);

                return true;
            case TRANSACTION_showImage:
                data.enforceInterface("com.huawei.gallery.tvrender.IGalleryCore");
                // The path string is read first, then the two ints, matching the order the Proxy
                // writes them.
                boolean bsucc2 = showImage(data.readString(), data.readInt(),
                        data.readInt());
                reply.writeNoException();
                reply.writeInt(bsucc2 ? 1 : 0);
                return true;
            case TRANSACTION_getFormat:
                data.enforceInterface("com.huawei.gallery.tvrender.IGalleryCore");
                int iRet = getFormat();
                reply.writeNoException();
                reply.writeInt(iRet);
                return true;
            case TRANSACTION_isSupport:
                data.enforceInterface("com.huawei.gallery.tvrender.IGalleryCore");
                boolean bsuc = isSupport();
                reply.writeNoException();
                reply.writeInt(bsuc ? 1 : 0);
                return true;
            case TRANSACTION_addCallback:
                data.enforceInterface("com.huawei.gallery.tvrender.IGalleryCore");
                // The callback binder is read back as a binder object; no result follows the
                // exception-free header.
                addCallback(data.readStrongBinder());
                reply.writeNoException();
                return true;
            default:
                // Codes not listed here go to Binder's own handling.
                return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client-side wrapper around a remote binder. Each method obtains two Parcels, writes the
         * token and arguments, makes a blocking transact with flags 0, and recycles both Parcels
         * in finally, whether it returns early, returns normally or throws.
         */
        private static class Proxy implements IGalleryCore
        {
            /**
             * Fallback shared by all proxies; it is set through Stub.setDefaultImpl and used only
             * when transact returns false.
             */
            public static IGalleryCore sDefaultImpl;

            private IBinder mRemote;

            Proxy(IBinder remote)
            {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder()
            {
                return mRemote;
            }

            public String getInterfaceDescriptor()
            {
                return "com.huawei.gallery.tvrender.IGalleryCore";
            }

            @Override
            public boolean init(int windowId, int x, int y, int width,
                    int height) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try
                {
                    _data.writeInterfaceToken("com.huawei.gallery.tvrender.IGalleryCore");
                    _data.writeInt(windowId);
                    _data.writeInt(x);
                    _data.writeInt(y);
                    _data.writeInt(width);
                    _data.writeInt(height);
                    // transact returns false when the code was not handled. In that case, if a
                    // default implementation is set, its result is returned instead of reading the
                    // reply, and finally still recycles both Parcels.
                    boolean _status = mRemote.transact(
                            IGalleryCore.Stub.TRANSACTION_init, _data, _reply,
                            0);
                    if (!_status && IGalleryCore.Stub.getDefaultImpl() != null)
                    {
                        return IGalleryCore.Stub.getDefaultImpl().init(windowId,
                                x, y, width, height);
                    }
                    // readException rethrows any exception the remote side reported before the
                    // result is read; any nonzero int decodes as true.
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean destroy() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try
                {
                    _data.writeInterfaceToken("com.huawei.gallery.tvrender.IGalleryCore");
                    boolean _status = mRemote.transact(
                            IGalleryCore.Stub.TRANSACTION_destroy, _data,
                            _reply, 0);
                    if (!_status && IGalleryCore.Stub.getDefaultImpl() != null)
                    {
                        return IGalleryCore.Stub.getDefaultImpl().destroy();
                    }
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean showImage(String pPath, int width, int height)
                    throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try
                {
                    _data.writeInterfaceToken("com.huawei.gallery.tvrender.IGalleryCore");
                    // The path is written before width and height to match the read order in
                    // onTransact.
                    _data.writeString(pPath);
                    _data.writeInt(width);
                    _data.writeInt(height);
                    boolean _status = mRemote.transact(
                            IGalleryCore.Stub.TRANSACTION_showImage, _data,
                            _reply, 0);
                    if (!_status && IGalleryCore.Stub.getDefaultImpl() != null)
                    {
                        return IGalleryCore.Stub.getDefaultImpl().showImage(
                                pPath, width, height);
                    }
                    _reply.readException();

                    _result = (0 != _reply.readInt());
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int getFormat() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try
                {
                    _data.writeInterfaceToken("com.huawei.gallery.tvrender.IGalleryCore");
                    boolean _status = mRemote.transact(
                            IGalleryCore.Stub.TRANSACTION_getFormat, _data,
                            _reply, 0);
                    if (!_status && IGalleryCore.Stub.getDefaultImpl() != null)
                    {
                        return IGalleryCore.Stub.getDefaultImpl().getFormat();
                    }
                    _reply.readException();
                    // The int is returned as received, with no decoding.
                    _result = _reply.readInt();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isSupport() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try
                {
                    _data.writeInterfaceToken("com.huawei.gallery.tvrender.IGalleryCore");
                    boolean _status = mRemote.transact(
                            IGalleryCore.Stub.TRANSACTION_isSupport, _data,
                            _reply, 0);
                    if (!_status && IGalleryCore.Stub.getDefaultImpl() != null)
                    {
                        return IGalleryCore.Stub.getDefaultImpl().isSupport();
                    }
                    _reply.readException();

                    _result = (0 != _reply.readInt());
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void addCallback(IBinder callback) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("com.huawei.gallery.tvrender.IGalleryCore");
                    // The binder object itself is written, and the receiving side reads it with
                    // readStrongBinder.
                    _data.writeStrongBinder(callback);
                    boolean _status = mRemote.transact(
                            IGalleryCore.Stub.TRANSACTION_addCallback, _data,
                            _reply, 0);
                    if (!_status && IGalleryCore.Stub.getDefaultImpl() != null)
                    {
                        IGalleryCore.Stub.getDefaultImpl().addCallback(callback);
                        return;
                    }
                    // No result follows, but readException still raises any exception the remote
                    // side reported.
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * Every call does nothing and returns false, 0 or null, so an instance can be passed to
     * Stub.setDefaultImpl as a fallback.
     */
    class Default implements IGalleryCore
    {
        @Override
        public IBinder asBinder()
        {
            // Returns no binder, because this object has no remote side.
            return null;
        }

        @Override
        public boolean init(int windowId, int x, int y, int width, int height)
                throws RemoteException
        {
            return false;
        }

        @Override
        public boolean destroy() throws RemoteException
        {
            return false;
        }

        @Override
        public boolean showImage(String pPath, int width, int height)
                throws RemoteException
        {
            return false;
        }

        @Override
        public int getFormat() throws RemoteException
        {
            return 0;
        }

        @Override
        public boolean isSupport() throws RemoteException
        {
            return false;
        }

        @Override
        public void addCallback(IBinder callback) throws RemoteException
        {
        }
    }

    public boolean init(int windowId, int x, int y, int width, int height)
            throws RemoteException;

    public boolean destroy() throws RemoteException;

    public boolean showImage(String pPath, int width, int height)
            throws RemoteException;

    public int getFormat() throws RemoteException;

    public boolean isSupport() throws RemoteException;

    public void addCallback(IBinder callback) throws RemoteException;
}
