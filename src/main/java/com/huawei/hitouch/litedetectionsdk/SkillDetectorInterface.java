/*
 * Defines a Binder interface for a remote detection service, plus the client and server halves
 * that carry its calls between processes. A client passes an IBinder to Stub.asInterface and gets
 * either the local object or a Proxy that writes each call's arguments into a Parcel and sends it
 * with a numeric transaction code. On the service side, a Stub subclass receives the parcel in
 * onTransact, reads the arguments in the same order, calls its own method and writes the reply.
 * Both sides must agree on the descriptor, the codes and the argument order; Default is a no-op
 * implementation.
 */
package com.huawei.hitouch.litedetectionsdk;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.huawei.hitouch.litedetectionsdk.bean.SkillDetectResult;
import com.huawei.hitouch.litedetectionsdk.bean.SkillInfo;

import java.util.List;

public interface SkillDetectorInterface extends IInterface {

    SkillDetectResult detectScreen() throws RemoteException;

    SkillDetectResult detectImage(Uri uri, Bundle params) throws RemoteException;

    void recognize(String type, SkillInfo skillInfo, List<SkillInfo> infos) throws RemoteException;

    void recognizeExtra(String type, SkillInfo skillInfo, List<SkillInfo> infos, Bundle params) throws RemoteException;

    int getModeVersion() throws RemoteException;

    boolean isShowBubble() throws RemoteException;

    void setShowBubbleState(boolean state) throws RemoteException;

    /**
     * Base class a service extends to receive calls; it implements the interface methods and
     * inherits the parcel decoding in onTransact.
     */
    abstract class Stub extends Binder implements SkillDetectorInterface {
        /**
         * Written as the interface token by each Proxy call and checked by enforceInterface in
         * onTransact, so a parcel built for another interface is rejected.
         */
        private static final String DESCRIPTOR = "com.huawei.hitouch.litedetectionsdk.SkillDetectorInterface";
        /**
         * Transaction codes shared by Proxy and onTransact; renumbering one side without the other
         * routes calls to the wrong method.
         */
        static final int TRANSACTION_detectImage = 2;
        static final int TRANSACTION_detectScreen = 1;
        static final int TRANSACTION_getModeVersion = 4;
        static final int TRANSACTION_isShowBubble = 5;
        static final int TRANSACTION_recognize = 3;
        static final int TRANSACTION_recognizeExtra = 7;
        static final int TRANSACTION_setShowBubbleState = 6;

        private static class Proxy implements SkillDetectorInterface {
            private IBinder mRemote;
            /**
             * Process-wide fallback, set at most once through Stub.setDefaultImpl.
             */
            public static SkillDetectorInterface sDefaultImpl;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            public SkillDetectResult detectScreen() throws RemoteException {
                SkillDetectResult skillDetectResult = null;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // transact returns false when the code is not handled remotely; the reply is
                    // read unless that happened and a default implementation exists, in which case
                    // the call goes to the default. readException rethrows an exception the
                    // service wrote, and the next int flags whether a result object follows, with
                    // 0 meaning null.
                    if (this.mRemote.transact(Stub.TRANSACTION_detectScreen, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        if (reply.readInt() != 0) {
                            skillDetectResult = SkillDetectResult.CREATOR.createFromParcel(reply);
                        }
                    } else {
                        skillDetectResult = Stub.getDefaultImpl().detectScreen();
                    }
                    return skillDetectResult;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public SkillDetectResult detectImage(Uri uri, Bundle bundle) throws RemoteException {
                SkillDetectResult skillDetectResult = null;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Each nullable parcelable is preceded by a presence flag, 1 followed by the
                    // object or 0 alone, matching the readInt checks in onTransact. Example: a
                    // null uri and a non-null bundle write 0, then 1, then the bundle.
                    if (uri != null) {
                        data.writeInt(1);
                        uri.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Same reply handling as detectScreen: a false transact with a default set
                    // hands uri and bundle unchanged to that default.
                    if (this.mRemote.transact(Stub.TRANSACTION_detectImage, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        if (reply.readInt() != 0) {
                            skillDetectResult = SkillDetectResult.CREATOR.createFromParcel(reply);
                        }
                    } else {
                        skillDetectResult = Stub.getDefaultImpl().detectImage(uri, bundle);
                    }
                    return skillDetectResult;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void recognize(String type, SkillInfo skillInfo, List<SkillInfo> infos) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(type);
                    if (skillInfo != null) {
                        data.writeInt(1);
                        skillInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // writeTypedList writes the list length followed by each element, and the
                    // service rebuilds it with createTypedArrayList; a null list is written so
                    // that it comes back as null.
                    data.writeTypedList(infos);
                    if (this.mRemote.transact(Stub.TRANSACTION_recognize, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().recognize(type, skillInfo, infos);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int getModeVersion() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(Stub.TRANSACTION_getModeVersion, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        // The version arrives as a plain int right after the exception header.
                        return reply.readInt();
                    }
                    return Stub.getDefaultImpl().getModeVersion();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean isShowBubble() throws RemoteException {
                boolean isShown = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(Stub.TRANSACTION_isShowBubble, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        // Booleans travel as ints; any nonzero value reads as true.
                        if (reply.readInt() != 0) {
                            isShown = true;
                        }
                        return isShown;
                    }
                    isShown = Stub.getDefaultImpl().isShowBubble();
                    return isShown;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void setShowBubbleState(boolean state) throws RemoteException {
                int stateValue = 0;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // true is sent as 1 and false as 0, the form onTransact checks with readInt()
                    // != 0.
                    if (state) {
                        stateValue = 1;
                    }
                    data.writeInt(stateValue);
                    if (this.mRemote.transact(Stub.TRANSACTION_setShowBubbleState, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().setShowBubbleState(state);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void recognizeExtra(String type, SkillInfo skillInfo, List<SkillInfo> infos, Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(type);
                    if (skillInfo != null) {
                        data.writeInt(1);
                        skillInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Arguments go out in the order type, skillInfo flag and object, list, then
                    // bundle flag and object; onTransact reads them back in exactly this order.
                    data.writeTypedList(infos);
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (this.mRemote.transact(Stub.TRANSACTION_recognizeExtra, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().recognizeExtra(type, skillInfo, infos, bundle);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * attachInterface records this object with the descriptor so queryLocalInterface finds it
         * when the caller is in the same process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local implementation when the binder lives in this
         * process, and otherwise a new Proxy around it.
         */
        public static SkillDetectorInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface queryLocalInterface = binder.queryLocalInterface(DESCRIPTOR);
            if ((queryLocalInterface == null) || !(queryLocalInterface instanceof SkillDetectorInterface)) {
                return new Proxy(binder);
            }
            return (SkillDetectorInterface) queryLocalInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Dispatches an incoming transaction by code: each branch checks the interface token,
         * reads arguments in the Proxy's order, calls the subclass method, and writes
         * writeNoException before any result so the Proxy's readException succeeds. Returning true
         * marks the code as handled; unknown codes go to Binder's own handling.
         */
        public boolean onTransact(int code, Parcel parcelData, Parcel parcelReply, int flags) throws RemoteException {
            SkillInfo skillInfo = null;
            SkillDetectResult skillDetectResult;
            Uri uri;
            Bundle bundle;
            boolean isShowBubble;
            boolean state;
            Bundle params;
            switch (code) {
                case TRANSACTION_detectScreen /*1*/:
                    parcelData.enforceInterface(DESCRIPTOR);
                    skillDetectResult = detectScreen();
                    parcelReply.writeNoException();
                    if (skillDetectResult == null) {
                        parcelReply.writeInt(0);
                        return true;
                    }
                    parcelReply.writeInt(1);
                    // Flag 1 then the object, written with the return-value parcelable flag; a
                    // null result is sent as a single 0.
                    skillDetectResult.writeToParcel(parcelReply, 1);
                    return true;
                case TRANSACTION_detectImage /*2*/:
                    parcelData.enforceInterface(DESCRIPTOR);
                    uri = null;
                    // Mirrors the Proxy's presence flags: a 0 leaves the argument null instead of
                    // reading a parcelable.
                    if (parcelData.readInt() != 0) {
                        uri = Uri.CREATOR.createFromParcel(parcelData);
                    }
                    bundle = null;
                    if (parcelData.readInt() != 0) {
                        bundle = Bundle.CREATOR.createFromParcel(parcelData);
                    }
                    skillDetectResult = detectImage(uri, bundle);
                    parcelReply.writeNoException();
                    if (skillDetectResult == null) {
                        parcelReply.writeInt(0);
                        return true;
                    }
                    parcelReply.writeInt(1);
                    skillDetectResult.writeToParcel(parcelReply, 1);
                    return true;
                case TRANSACTION_recognize /*3*/:
                    parcelData.enforceInterface(DESCRIPTOR);
                    String type = parcelData.readString();
                    if (parcelData.readInt() != 0) {
                        skillInfo = SkillInfo.CREATOR.createFromParcel(parcelData);
                    }
                    // The list is read after the optional skillInfo so the parcel position matches
                    // what the Proxy's recognize wrote.
                    recognize(type, skillInfo, parcelData.createTypedArrayList(SkillInfo.CREATOR));
                    parcelReply.writeNoException();
                    return true;
                case TRANSACTION_getModeVersion /*4*/:
                    parcelData.enforceInterface(DESCRIPTOR);
                    int modeVersion = getModeVersion();
                    parcelReply.writeNoException();
                    parcelReply.writeInt(modeVersion);
                    return true;
                case TRANSACTION_isShowBubble /*5*/:
                    parcelData.enforceInterface(DESCRIPTOR);
                    isShowBubble = isShowBubble();
                    parcelReply.writeNoException();
                    // Converts the boolean to 1 or 0, which the Proxy's isShowBubble reads back
                    // with readInt() != 0.
                    parcelReply.writeInt(isShowBubble ? 1 : 0);
                    return true;
                case TRANSACTION_setShowBubbleState /*6*/:
                    parcelData.enforceInterface(DESCRIPTOR);
                    if (parcelData.readInt() != 0) {
                        state = true;
                    } else {
                        state = false;
                    }
                    setShowBubbleState(state);
                    parcelReply.writeNoException();
                    return true;
                case TRANSACTION_recognizeExtra /*7*/:
                    parcelData.enforceInterface(DESCRIPTOR);
                    String extraType = parcelData.readString();
                    if (parcelData.readInt() != 0) {
                        skillInfo = SkillInfo.CREATOR.createFromParcel(parcelData);
                    }
                    // Order matches recognizeExtra in the Proxy: string, skillInfo flag and
                    // object, list, then the bundle flag and object.
                    List<SkillInfo> infos = parcelData.createTypedArrayList(SkillInfo.CREATOR);
                    params = null;
                    if (parcelData.readInt() != 0) {
                        params = Bundle.CREATOR.createFromParcel(parcelData);
                    }
                    recognizeExtra(extraType, skillInfo, infos, params);
                    parcelReply.writeNoException();
                    return true;
                // INTERFACE_TRANSACTION is Binder's descriptor query; answering with DESCRIPTOR
                // tells callers which interface this binder implements.
                case INTERFACE_TRANSACTION:
                    parcelReply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, parcelData, parcelReply, flags);
            }
        }

        /**
         * Only the first non-null implementation is accepted; later calls return false and leave
         * the existing default in place.
         */
        public static boolean setDefaultImpl(SkillDetectorInterface impl) {
            if (Proxy.sDefaultImpl != null || impl == null) {
                return false;
            }
            Proxy.sDefaultImpl = impl;
            return true;
        }

        /**
         * Returns the fallback that the Proxy call methods consult, or null when none was set.
         */
        public static SkillDetectorInterface getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * No-op implementation: queries return null, 0 or false, actions do nothing, and asBinder
     * returns null, so it has no remote side.
     */
    class Default implements SkillDetectorInterface {
        public SkillDetectResult detectScreen() throws RemoteException {
            return null;
        }

        public SkillDetectResult detectImage(Uri uri, Bundle params) throws RemoteException {
            return null;
        }

        public void recognize(String type, SkillInfo dataInfo, List<SkillInfo> list) throws RemoteException {
        }

        public void recognizeExtra(String type, SkillInfo dataInfo, List<SkillInfo> list, Bundle params) throws RemoteException {
        }

        public int getModeVersion() throws RemoteException {
            return 0;
        }

        public boolean isShowBubble() throws RemoteException {
            return false;
        }

        public void setShowBubbleState(boolean state) throws RemoteException {
        }

        public IBinder asBinder() {
            return null;
        }
    }
}
