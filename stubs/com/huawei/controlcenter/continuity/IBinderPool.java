/*
 * Stand-in for the control center's IBinderPool (com.huawei.controlcenter.continuity), the binder of
 * its continuity service that hands out its other binders by number. The control center, which
 * runs the device's connections to other devices, is not rebuilt; it is not installed here, so the
 * app's bind never connects.
 */

package com.huawei.controlcenter.continuity;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binders of the continuity service by number.
 */
public interface IBinderPool extends IInterface {
    IBinder queryBinder(int binderCode) throws RemoteException;

    /**
     * Turns a binder into the interface; only a same-process implementation is found.
     */
    abstract class Stub extends Binder implements IBinderPool {
        private static final String DESCRIPTOR = "com.huawei.controlcenter.continuity.IBinderPool";

        public static IBinderPool asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IBinderPool ? (IBinderPool) local : null;
        }
    }
}
