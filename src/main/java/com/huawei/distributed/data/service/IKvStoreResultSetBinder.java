/*
 * Defines a cross-process cursor over key-value store query results, along with the Binder
 * plumbing that carries each cursor call between processes. A client gets an instance through
 * Stub.asInterface. Inside the serving process it receives the implementation itself; elsewhere it
 * receives a Proxy that packs each call into a Parcel headed by the interface token, sends it
 * under a fixed transaction code and unpacks the reply. On the serving side, Stub.onTransact
 * checks the token, calls the matching abstract method and writes a no-exception header followed
 * by the result. Booleans travel as ints, and Entry, EntryList and SharedMemory results are
 * preceded by a presence flag. When transact returns false, a Proxy falls back to a process-wide
 * default implementation registered once through setDefaultImpl; Default is an implementation
 * whose every method returns false, 0 or null.
 */
package com.huawei.distributed.data.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SharedMemory;

import com.huawei.distributed.data.kvstore.common.Entry;
import com.huawei.distributed.data.kvstore.common.EntryList;

/**
 * kvstore result set binder
 */
public interface IKvStoreResultSetBinder extends IInterface {
    /**
     * kvstore result set getcount
     *
     * @return int
     * @throws RemoteException
     */
    int getCount() throws RemoteException;

    /**
     * kvstore result set getposition
     *
     * @return int
     * @throws RemoteException
     */
    int getPosition() throws RemoteException;

    /**
     * kvstore result set movetofirst
     *
     * @return boolean
     * @throws RemoteException
     */
    boolean moveToFirst() throws RemoteException;

    /**
     * kvstore result set movetolast
     *
     * @return boolean
     * @throws RemoteException
     */
    boolean moveToLast() throws RemoteException;

    /**
     * kvstore result set movetonext
     *
     * @return boolean
     * @throws RemoteException
     */
    boolean moveToNext() throws RemoteException;

    /**
     * kvstore result set movetoprevious
     *
     * @return boolean
     * @throws RemoteException
     */
    boolean moveToPrevious() throws RemoteException;

    /**
     * kvstore result set move
     *
     * @param offset offset
     * @return boolean
     * @throws RemoteException
     */
    boolean move(int offset) throws RemoteException;

    /**
     * kvstore result set movetoposition
     *
     * @param position position
     * @return boolean
     * @throws RemoteException
     */
    boolean moveToPosition(int position) throws RemoteException;

    /**
     * kvstore result set isFirst
     *
     * @return boolean
     * @throws RemoteException
     */
    boolean isFirst() throws RemoteException;

    /**
     * kvstore result set isLast
     *
     * @return boolean
     * @throws RemoteException
     */
    boolean isLast() throws RemoteException;

    /**
     * kvstore result set isBeforeFirst
     *
     * @return boolean
     * @throws RemoteException
     */
    boolean isBeforeFirst() throws RemoteException;

    /**
     * kvstore result set isafterlast
     *
     * @return boolean
     * @throws RemoteException
     */
    boolean isAfterLast() throws RemoteException;

    /**
     * kvstore result set getentry
     *
     * @param entry entry
     * @return int
     * @throws RemoteException
     */
    int getEntry(Entry entry) throws RemoteException;

    /**
     * kvstore result set getlargeentry
     *
     * @return {@link SharedMemory}
     * @throws RemoteException
     */
    SharedMemory getLargeEntry() throws RemoteException;

    /**
     * kvstore result set getentries
     *
     * @param entryList entrylist
     * @param position  position
     * @param count     count
     * @return int
     * @throws RemoteException
     */
    int getEntries(EntryList entryList, int position, int count) throws RemoteException;

    /**
     * kvstore result set getlargeentries
     *
     * @param position position
     * @param count    count
     * @return {@link SharedMemory}
     * @throws RemoteException
     */
    SharedMemory getLargeEntries(int position, int count) throws RemoteException;

    /**
     * Binder stub that dispatches incoming transactions to the implementation
     */
    abstract class Stub extends Binder implements IKvStoreResultSetBinder {
        /**
         * method getCount
         */
        static final int TRANSACTION_getCount = 1;
        /**
         * method getPosition
         */
        static final int TRANSACTION_getPosition = 2;
        /**
         * method moveToFirst
         */
        static final int TRANSACTION_moveToFirst = 3;
        /**
         * method moveToLast
         */
        static final int TRANSACTION_moveToLast = 4;
        /**
         * method moveToNext
         */
        static final int TRANSACTION_moveToNext = 5;
        /**
         * method moveToPrevious
         */
        static final int TRANSACTION_moveToPrevious = 6;
        /**
         * method move
         */
        static final int TRANSACTION_move = 7;
        /**
         * method moveToPosition
         */
        static final int TRANSACTION_moveToPosition = 8;
        /**
         * method isFirst
         */
        static final int TRANSACTION_isFirst = 9;
        /**
         * method isLast
         */
        static final int TRANSACTION_isLast = 10;
        /**
         * method isBeforeFirst
         */
        static final int TRANSACTION_isBeforeFirst = 11;
        /**
         * method isAfterLast
         */
        static final int TRANSACTION_isAfterLast = 12;
        /**
         * method getEntry
         */
        static final int TRANSACTION_getEntry = 13;
        /**
         * method getLargeEntry
         */
        static final int TRANSACTION_getLargeEntry = 14;
        /**
         * method getEntries
         */
        static final int TRANSACTION_getEntries = 15;
        /**
         * method getLargeEntries
         */
        static final int TRANSACTION_getLargeEntries = 16;
        /**
         * Interface token that the Proxy writes first into every request and that the stub checks
         * before running any method, so both sides must use this exact string. The same string is
         * the key queryLocalInterface matches in asInterface, and the answer written for
         * INTERFACE_TRANSACTION.
         */
        private static final String DESCRIPTOR = "com.huawei.distributed.data.service.IKvStoreResultSetBinder";

        /**
         * init and attach interface
         */
        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface on the same Binder
            // returns it. Without this step, asInterface in the serving process would wrap its own
            // object in a Proxy and send every call through parcels.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * @param iBinder iBinder
         * @return IKvStoreResultSetBinder {@link IKvStoreResultSetBinder}
         */
        public static IKvStoreResultSetBinder asInterface(IBinder iBinder) {
            // A null binder yields null instead of a Proxy whose first call would dereference a
            // null mRemote.
            if (iBinder == null) {
                return null;
            }
            // Returns the object attached under DESCRIPTOR when the binder lives in this process;
            // for a binder from another process this gives null.
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // A local object that does not implement this interface is not returned; it falls
            // through to being wrapped in a Proxy like a remote binder.
            if (iInterface != null && iInterface instanceof IKvStoreResultSetBinder) {
                return (IKvStoreResultSetBinder) iInterface;
            }
            // Remote case: every method called on the returned Proxy becomes one synchronous
            // transact on iBinder.
            return new IKvStoreResultSetBinder.Stub.Proxy(iBinder);
        }

        /**
         * Registers the fallback that every Proxy method uses when transact returns false. Only
         * the first non-null registration is kept. For example, setDefaultImpl(a) returns true,
         * then setDefaultImpl(b) returns false and a stays in place; passing null returns false
         * and changes nothing. The slot is a plain static field with no locking around the check
         * and the assignment.
         */
        public static boolean setDefaultImpl(IKvStoreResultSetBinder iKvStoreResultSetBinder) {
            if (IKvStoreResultSetBinder.Stub.Proxy.sDefaultImpl == null && iKvStoreResultSetBinder != null) {
                IKvStoreResultSetBinder.Stub.Proxy.sDefaultImpl = iKvStoreResultSetBinder;
                return true;
            }
            return false;
        }

        /**
         * @return IKvStoreResultSetBinder {@link IKvStoreResultSetBinder}
         */
        public static IKvStoreResultSetBinder getDefaultImpl() {
            // May return null when nothing has been registered; each Proxy method checks for that
            // before falling back.
            return IKvStoreResultSetBinder.Stub.Proxy.sDefaultImpl;
        }

        /**
         * @return IBinder {@link IBinder}
         */
        @Override
        public IBinder asBinder() {
            // The stub is itself the Binder, so passing it to another process exposes this object
            // and its onTransact directly.
            return this;
        }

        /**
         * judge the type and call method
         *
         * @param code  code
         * @param data  data
         * @param reply reply
         * @param flags flags
         * @return boolean
         * @throws RemoteException the remote exception
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Dispatches on the transaction code. Each handled case verifies the token, reads any
            // arguments in the order the Proxy wrote them, calls the implementation, then writes
            // the no-exception header and finally the result. Returning true reports the code as
            // handled.
            switch (code) {
                case TRANSACTION_getCount:
                    // enforceInterface consumes the token the Proxy wrote first and throws
                    // SecurityException if it is not DESCRIPTOR, so getCount never runs for a
                    // caller using another interface.
                    data.enforceInterface(DESCRIPTOR);
                    int _getCount = this.getCount();
                    // The header has to come before the result: the Proxy calls readException
                    // first and expects a zero code there, then reads the int that follows.
                    reply.writeNoException();
                    reply.writeInt(_getCount);
                    return true;
                case TRANSACTION_getPosition:
                    data.enforceInterface(DESCRIPTOR);
                    int _getPosition = this.getPosition();
                    reply.writeNoException();
                    reply.writeInt(_getPosition);
                    return true;
                case TRANSACTION_moveToFirst:
                    data.enforceInterface(DESCRIPTOR);
                    boolean _moveToFirst = this.moveToFirst();
                    reply.writeNoException();
                    // Booleans are sent as ints, 1 for true and 0 for false; the Proxy decodes any
                    // non-zero value as true.
                    reply.writeInt(_moveToFirst ? 1 : 0);
                    return true;
                case TRANSACTION_moveToLast:
                    data.enforceInterface(DESCRIPTOR);
                    boolean moveToLast = this.moveToLast();
                    reply.writeNoException();
                    reply.writeInt(moveToLast ? 1 : 0);
                    return true;
                case TRANSACTION_moveToNext:
                    data.enforceInterface(DESCRIPTOR);
                    boolean _moveToNext = this.moveToNext();
                    reply.writeNoException();
                    reply.writeInt(_moveToNext ? 1 : 0);
                    return true;
                case TRANSACTION_moveToPrevious:
                    data.enforceInterface(DESCRIPTOR);
                    boolean _moveToPrevious = this.moveToPrevious();
                    reply.writeNoException();
                    reply.writeInt(_moveToPrevious ? 1 : 0);
                    return true;
                case TRANSACTION_move:
                    data.enforceInterface(DESCRIPTOR);
                    // The offset is the only argument and sits right after the token, which
                    // enforceInterface has already consumed, so this readInt gets exactly the
                    // value the Proxy wrote.
                    boolean _move = this.move(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(_move ? 1 : 0);
                    return true;
                case TRANSACTION_moveToPosition:
                    data.enforceInterface(DESCRIPTOR);
                    // As with move, the single int after the token is the requested position.
                    boolean _moveToPosition = this.moveToPosition(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(_moveToPosition ? 1 : 0);
                    return true;
                case TRANSACTION_isFirst:
                    data.enforceInterface(DESCRIPTOR);
                    boolean _isFirst = this.isFirst();
                    reply.writeNoException();
                    reply.writeInt(_isFirst ? 1 : 0);
                    return true;
                case TRANSACTION_isLast:
                    data.enforceInterface(DESCRIPTOR);
                    boolean _isLast = this.isLast();
                    reply.writeNoException();
                    reply.writeInt(_isLast ? 1 : 0);
                    return true;
                case TRANSACTION_isBeforeFirst:
                    data.enforceInterface(DESCRIPTOR);
                    boolean _isBeforeFirst = this.isBeforeFirst();
                    reply.writeNoException();
                    reply.writeInt(_isBeforeFirst ? 1 : 0);
                    return true;
                case TRANSACTION_isAfterLast:
                    data.enforceInterface(DESCRIPTOR);
                    boolean _isAfterLast = this.isAfterLast();
                    reply.writeNoException();
                    reply.writeInt(_isAfterLast ? 1 : 0);
                    return true;
                case TRANSACTION_getEntry:
                    data.enforceInterface(DESCRIPTOR);
                    // This call takes no input from the client. A fresh Entry is created here,
                    // filled by the implementation and sent back whole, so nothing the client put
                    // into its own Entry is transmitted.
                    Entry _entry = new Entry();
                    int _getEntry = this.getEntry(_entry);
                    reply.writeNoException();
                    reply.writeInt(_getEntry);
                    // The presence flag is always 1 because _entry is never null at this point;
                    // the Proxy reads this flag before deciding whether to call readFromParcel.
                    reply.writeInt(1);
                    // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, which marks the object
                    // as a return value.
                    _entry.writeToParcel(reply, 1);
                    return true;
                case TRANSACTION_getLargeEntry:
                    data.enforceInterface(DESCRIPTOR);
                    // A null result is allowed and encoded as flag 0 with no payload. A non-null
                    // one is sent as flag 1 followed by the shared memory region, which the Proxy
                    // rebuilds through SharedMemory.CREATOR.
                    SharedMemory sharedMemory = this.getLargeEntry();
                    reply.writeNoException();
                    if (sharedMemory != null) {
                        reply.writeInt(1);
                        sharedMemory.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_getEntries:
                    data.enforceInterface(DESCRIPTOR);
                    EntryList entryList = new EntryList();
                    // Java evaluates arguments left to right, so the first readInt yields position
                    // and the second yields count, matching the Proxy's write order. For example,
                    // a Proxy call with position 10 and count 5 arrives as getEntries(entryList,
                    // 10, 5). Swapping the writes on either side would silently swap the two
                    // values.
                    int _getEntries = this.getEntries(entryList, data.readInt(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(_getEntries);
                    // As with getEntry, the list is created here and can never be null, so the
                    // flag is always 1 and the list follows.
                    reply.writeInt(1);
                    entryList.writeToParcel(reply, 1);
                    return true;
                case TRANSACTION_getLargeEntries:
                    data.enforceInterface(DESCRIPTOR);
                    // The same left-to-right read order applies here: position first, count
                    // second. A null result is then flagged exactly as in getLargeEntry.
                    SharedMemory _sharedMemory = this.getLargeEntries(data.readInt(), data.readInt());
                    reply.writeNoException();
                    if (_sharedMemory != null) {
                        reply.writeInt(1);
                        _sharedMemory.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                // Answers a query for the interface descriptor by writing the token string; this
                // case skips enforceInterface and writes no exception header.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Codes outside 1 to 16 and the descriptor query are handed to the base Binder
                    // handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side of the interface. It holds the remote IBinder and turns each method into one
         * blocking transaction; no implementation is reached directly except through the default
         * fallback.
         */
        private static class Proxy implements IKvStoreResultSetBinder {
            /**
             * Process-wide fallback, set once through Stub.setDefaultImpl and read through
             * getDefaultImpl by each method below.
             */
            public static IKvStoreResultSetBinder sDefaultImpl;

            /**
             * init Binder mRemote
             */
            private IBinder mRemote;

            /**
             * Stores the binder as given; asInterface returns early for null, so a Proxy built
             * there always has a binder.
             */
            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            /**
             * return mRemote
             *
             * @return IBinder {@link IBinder}
             */
            @Override
            public IBinder asBinder() {
                // Returns the remote binder, not this wrapper, so the result can be sent on or
                // handed to asInterface again.
                return this.mRemote;
            }

            /**
             * get kvstore result set count
             *
             * @return int
             * @throws RemoteException the remote exception
             */
            @Override
            public int getCount() throws RemoteException {
                // Both parcels come from the Parcel pool, and the finally block returns them on
                // every path, including the fallback return and any thrown exception.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    // The token has to be written first, because the stub's enforceInterface reads
                    // it before any argument.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes this a two-way call, so _reply is filled before transact
                    // returns. The default implementation is used only when transact returns false
                    // and one has been registered. In every other case the reply is read, even
                    // when transact returned false with no default registered.
                    if (!this.mRemote.transact(IKvStoreResultSetBinder.Stub.TRANSACTION_getCount, _data, _reply, 0) && IKvStoreResultSetBinder.Stub.getDefaultImpl() != null) {
                        return IKvStoreResultSetBinder.Stub.getDefaultImpl().getCount();
                    } else {
                        // readException rethrows an exception recorded in the reply by the serving
                        // side; when it finds the zero written by writeNoException, it returns and
                        // the result follows.
                        _reply.readException();
                        // Reads the count the stub wrote right after writeNoException.
                        return _reply.readInt();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * get kvstore result set position
             *
             * @return int
             * @throws RemoteException the remote exception
             */
            @Override
            public int getPosition() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    // Same request shape as getCount: the token only, with one int expected in the
                    // reply.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(IKvStoreResultSetBinder.Stub.TRANSACTION_getPosition, _data, _reply, 0) && IKvStoreResultSetBinder.Stub.getDefaultImpl() != null) {
                        // The fallback is called instead of reading _reply, so on this path the
                        // reply parcel is never read.
                        return IKvStoreResultSetBinder.Stub.getDefaultImpl().getPosition();
                    } else {
                        _reply.readException();
                        // Reads the position the stub wrote after the no-exception header.
                        return _reply.readInt();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * get kvstore result move first
             *
             * @return boolean
             * @throws RemoteException the remote exception
             */
            @Override
            public boolean moveToFirst() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // Assigned in both arms of the non-zero test below, then returned; this
                    // decoding is repeated in every boolean method of the Proxy.
                    boolean bool;
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // No arguments follow the token; the fallback is used only when transact
                    // returns false and a default exists.
                    if (!this.mRemote.transact(IKvStoreResultSetBinder.Stub.TRANSACTION_moveToFirst, _data, _reply, 0) && IKvStoreResultSetBinder.Stub.getDefaultImpl() != null) {
                        return IKvStoreResultSetBinder.Stub.getDefaultImpl().moveToFirst();
                    } else {
                        _reply.readException();
                        // Any non-zero int decodes as true, although the stub only ever sends 1 or
                        // 0.
                        if (_reply.readInt() != 0) {
                            bool = true;
                        } else {
                            bool = false;
                        }
                        return bool;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * get kvstore result set move last
             *
             * @return boolean
             * @throws RemoteException the remote exception
             */
            @Override
            public boolean moveToLast() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    boolean bool;
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same pattern as moveToFirst, with only the transaction code changed; the
                    // stub answers with 1 or 0.
                    if (!this.mRemote.transact(IKvStoreResultSetBinder.Stub.TRANSACTION_moveToLast, _data, _reply, 0) && IKvStoreResultSetBinder.Stub.getDefaultImpl() != null) {
                        return IKvStoreResultSetBinder.Stub.getDefaultImpl().moveToLast();
                    } else {
                        _reply.readException();
                        if (_reply.readInt() != 0) {
                            bool = true;
                        } else {
                            bool = false;
                        }
                        return bool;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * get kvstore result set move to next
             *
             * @return boolean
             * @throws RemoteException the remote exception
             */
            @Override
            public boolean moveToNext() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    boolean bool;
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The code must stay TRANSACTION_moveToNext; the stub routes purely on this
                    // number, so a wrong constant would run a different cursor method.
                    if (!this.mRemote.transact(IKvStoreResultSetBinder.Stub.TRANSACTION_moveToNext, _data, _reply, 0) && IKvStoreResultSetBinder.Stub.getDefaultImpl() != null) {
                        return IKvStoreResultSetBinder.Stub.getDefaultImpl().moveToNext();
                    } else {
                        _reply.readException();
                        if (_reply.readInt() != 0) {
                            bool = true;
                        } else {
                            bool = false;
                        }
                        return bool;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * get kvstore result set move to previous
             *
             * @return boolean
             * @throws RemoteException the remote exception
             */
            @Override
            public boolean moveToPrevious() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    boolean bool;
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Token-only request; the reply carries one int, which is decoded as a boolean
                    // below.
                    if (!this.mRemote.transact(IKvStoreResultSetBinder.Stub.TRANSACTION_moveToPrevious, _data, _reply, 0) && IKvStoreResultSetBinder.Stub.getDefaultImpl() != null) {
                        return IKvStoreResultSetBinder.Stub.getDefaultImpl().moveToPrevious();
                    } else {
                        _reply.readException();
                        if (_reply.readInt() != 0) {
                            bool = true;
                        } else {
                            bool = false;
                        }
                        return bool;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * move kvstore result set by offset
             *
             * @param offset offset
             * @return boolean
             * @throws RemoteException the remote exception
             */
            @Override
            public boolean move(int offset) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    boolean bool;
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The offset follows the token, where the stub's single readInt expects it.
                    _data.writeInt(offset);
                    if (!this.mRemote.transact(IKvStoreResultSetBinder.Stub.TRANSACTION_move, _data, _reply, 0) && IKvStoreResultSetBinder.Stub.getDefaultImpl() != null) {
                        // The fallback receives the caller's original offset directly, not a value
                        // read back from the parcel.
                        return IKvStoreResultSetBinder.Stub.getDefaultImpl().move(offset);
                    } else {
                        _reply.readException();
                        if (_reply.readInt() != 0) {
                            bool = true;
                        } else {
                            bool = false;
                        }
                        return bool;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * get kvstore result to position
             *
             * @param position position
             * @return boolean
             * @throws RemoteException the remote exception
             */
            @Override
            public boolean moveToPosition(int position) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    boolean bool;
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The position follows the token; it is the only argument the stub reads for
                    // this code.
                    _data.writeInt(position);
                    if (!this.mRemote.transact(IKvStoreResultSetBinder.Stub.TRANSACTION_moveToPosition, _data, _reply, 0) && IKvStoreResultSetBinder.Stub.getDefaultImpl() != null) {
                        // Like move, the fallback gets the caller's argument unchanged.
                        return IKvStoreResultSetBinder.Stub.getDefaultImpl().moveToPosition(position);
                    } else {
                        _reply.readException();
                        if (_reply.readInt() != 0) {
                            bool = true;
                        } else {
                            bool = false;
                        }
                        return bool;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * get kvstore result is first
             *
             * @return boolean
             * @throws RemoteException the remote exception
             */
            @Override
            public boolean isFirst() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    boolean bool;
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Query methods such as isFirst send the token only and decode the reply like
                    // the move methods.
                    if (!this.mRemote.transact(IKvStoreResultSetBinder.Stub.TRANSACTION_isFirst, _data, _reply, 0) && IKvStoreResultSetBinder.Stub.getDefaultImpl() != null) {
                        return IKvStoreResultSetBinder.Stub.getDefaultImpl().isFirst();
                    } else {
                        _reply.readException();
                        if (_reply.readInt() != 0) {
                            bool = true;
                        } else {
                            bool = false;
                        }
                        return bool;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * get kvstore result is last
             *
             * @return boolean
             * @throws RemoteException the remote exception
             */
            @Override
            public boolean isLast() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    boolean bool;
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same shape as isFirst; only the transaction code differs.
                    if (!this.mRemote.transact(IKvStoreResultSetBinder.Stub.TRANSACTION_isLast, _data, _reply, 0) && IKvStoreResultSetBinder.Stub.getDefaultImpl() != null) {
                        return IKvStoreResultSetBinder.Stub.getDefaultImpl().isLast();
                    } else {
                        _reply.readException();
                        if (_reply.readInt() != 0) {
                            bool = true;
                        } else {
                            bool = false;
                        }
                        return bool;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * get kvstore result is before first
             *
             * @return boolean
             * @throws RemoteException the remote exception
             */
            @Override
            public boolean isBeforeFirst() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    boolean bool;
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same token-only request; a false transact with a registered default returns
                    // that default's answer.
                    if (!this.mRemote.transact(IKvStoreResultSetBinder.Stub.TRANSACTION_isBeforeFirst, _data, _reply, 0) && IKvStoreResultSetBinder.Stub.getDefaultImpl() != null) {
                        return IKvStoreResultSetBinder.Stub.getDefaultImpl().isBeforeFirst();
                    } else {
                        _reply.readException();
                        if (_reply.readInt() != 0) {
                            bool = true;
                        } else {
                            bool = false;
                        }
                        return bool;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * get kvstore result is after last
             *
             * @return boolean
             * @throws RemoteException the remote exception
             */
            @Override
            public boolean isAfterLast() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    boolean bool;
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Last of the boolean queries, decoded with the same non-zero rule.
                    if (!this.mRemote.transact(IKvStoreResultSetBinder.Stub.TRANSACTION_isAfterLast, _data, _reply, 0) && IKvStoreResultSetBinder.Stub.getDefaultImpl() != null) {
                        return IKvStoreResultSetBinder.Stub.getDefaultImpl().isAfterLast();
                    } else {
                        _reply.readException();
                        if (_reply.readInt() != 0) {
                            bool = true;
                        } else {
                            bool = false;
                        }
                        return bool;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * get kvstore result set entry
             *
             * @param entry entry {@link Entry}
             * @return int
             * @throws RemoteException the remote exception
             */
            @Override
            public int getEntry(Entry entry) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // On fallback the caller's entry is passed on, so the default implementation
                    // can fill that same object.
                    if (!this.mRemote.transact(IKvStoreResultSetBinder.Stub.TRANSACTION_getEntry, _data, _reply, 0) && IKvStoreResultSetBinder.Stub.getDefaultImpl() != null) {
                        return IKvStoreResultSetBinder.Stub.getDefaultImpl().getEntry(entry);
                    } else {
                        _reply.readException();
                        // The status int comes before the presence flag, in the stub's write
                        // order; reading them the other way round would take the status as the
                        // flag.
                        int _getEntry = _reply.readInt();
                        // A zero flag leaves the caller's entry unchanged; the stub shown here
                        // always sends 1.
                        if (_reply.readInt() != 0) {
                            // Fills the caller's Entry in place from the reply. The method returns
                            // only the status int, so callers read the data from the object they
                            // passed in.
                            entry.readFromParcel(_reply);
                        }
                        return _getEntry;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * get kvstore result set large entry
             *
             * @return {@link SharedMemory}
             * @throws RemoteException the remote exception
             */
            @Override
            public SharedMemory getLargeEntry() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(IKvStoreResultSetBinder.Stub.TRANSACTION_getLargeEntry, _data, _reply, 0) && IKvStoreResultSetBinder.Stub.getDefaultImpl() != null) {
                        return IKvStoreResultSetBinder.Stub.getDefaultImpl().getLargeEntry();
                    } else {
                        _reply.readException();
                        SharedMemory _result;
                        // Flag 0 gives null, matching the stub's encoding of a null result; any
                        // other value rebuilds the region with SharedMemory.CREATOR from the rest
                        // of the reply.
                        _result = _reply.readInt() != 0 ? SharedMemory.CREATOR.createFromParcel(_reply) : null;
                        return _result;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * get kvstore result set entry list
             *
             * @param entryList entry list {@link EntryList}
             * @param position  position
             * @param count     count
             * @return int
             * @throws RemoteException the remote exception
             */
            @Override
            public int getEntries(EntryList entryList, int position, int count) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // position is written before count, the order in which the stub's two readInt
                    // calls consume them.
                    _data.writeInt(position);
                    _data.writeInt(count);
                    if (!this.mRemote.transact(IKvStoreResultSetBinder.Stub.TRANSACTION_getEntries, _data, _reply, 0) && IKvStoreResultSetBinder.Stub.getDefaultImpl() != null) {
                        // The fallback receives the caller's list and both arguments unchanged.
                        return IKvStoreResultSetBinder.Stub.getDefaultImpl().getEntries(entryList, position, count);
                    } else {
                        _reply.readException();
                        // As in getEntry, the status int is read before the presence flag.
                        int _getEntries = _reply.readInt();
                        if (_reply.readInt() != 0) {
                            // Fills entryList in place, as getEntry does for a single Entry;
                            // callers read the entries from the list they passed.
                            entryList.readFromParcel(_reply);
                        }
                        return _getEntries;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * get kvstore result set large entries
             *
             * @param position position
             * @param count    count
             * @return {@link SharedMemory}
             * @throws RemoteException the remote exception
             */
            @Override
            public SharedMemory getLargeEntries(int position, int count) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same argument order as getEntries: position first, then count.
                    _data.writeInt(position);
                    _data.writeInt(count);
                    if (!this.mRemote.transact(IKvStoreResultSetBinder.Stub.TRANSACTION_getLargeEntries, _data, _reply, 0) && IKvStoreResultSetBinder.Stub.getDefaultImpl() != null) {
                        return IKvStoreResultSetBinder.Stub.getDefaultImpl().getLargeEntries(position, count);
                    } else {
                        _reply.readException();
                        SharedMemory _result;
                        // Same null encoding as getLargeEntry: flag 0 means null, otherwise the
                        // region follows.
                        _result = _reply.readInt() != 0 ? SharedMemory.CREATOR.createFromParcel(_reply) : null;
                        return _result;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Not declared in the interface; it returns the same token that every request starts
             * with.
             */
            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }
        }
    }

    /**
     * Implementation in which each method returns false, 0 or null and does nothing else. It can
     * be registered through Stub.setDefaultImpl as the Proxy fallback.
     */
    class Default implements IKvStoreResultSetBinder {
        @Override
        public boolean moveToFirst() throws RemoteException {
            return false;
        }

        @Override
        public int getPosition() throws RemoteException {
            // Returns 0 as the position without any cursor behind it.
            return 0;
        }

        @Override
        public boolean isFirst() throws RemoteException {
            return false;
        }

        @Override
        public boolean moveToLast() throws RemoteException {
            return false;
        }

        @Override
        public boolean move(int offset) throws RemoteException {
            // Ignores the offset and reports failure.
            return false;
        }

        @Override
        public boolean moveToPrevious() throws RemoteException {
            return false;
        }

        @Override
        public boolean isAfterLast() throws RemoteException {
            return false;
        }

        @Override
        public boolean moveToNext() throws RemoteException {
            return false;
        }

        @Override
        public boolean moveToPosition(int position) throws RemoteException {
            return false;
        }

        @Override
        public SharedMemory getLargeEntry() throws RemoteException {
            // Returns null, the same result a Proxy decodes from a zero flag.
            return null;
        }

        @Override
        public boolean isLast() throws RemoteException {
            return false;
        }

        @Override
        public int getEntry(Entry entry) throws RemoteException {
            // Leaves entry unchanged and returns 0, so a caller reading entry after a fallback
            // sees whatever it held before.
            return 0;
        }

        @Override
        public boolean isBeforeFirst() throws RemoteException {
            return false;
        }

        @Override
        public SharedMemory getLargeEntries(int position, int count) throws RemoteException {
            return null;
        }

        @Override
        public int getEntries(EntryList entryList, int position, int count) throws RemoteException {
            // Leaves entryList untouched and ignores position and count.
            return 0;
        }

        @Override
        public int getCount() throws RemoteException {
            // Reports an empty result set size of 0.
            return 0;
        }

        @Override
        public IBinder asBinder() {
            // No binder backs this object, so null is returned; asInterface given this value would
            // also return null.
            return null;
        }
    }
}
