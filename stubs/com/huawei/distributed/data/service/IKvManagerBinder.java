/*
 * Stand-in for the distributed data SDK's IKvManagerBinder (com.huawei.distributed.data.service), the
 * binder of a key-value store manager that the distributed data service hands out. That service is
 * not installed here, so KvManagerFactory never gets one.
 */

package com.huawei.distributed.data.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder of a key-value store manager.
 */
public interface IKvManagerBinder extends IInterface {
    /**
     * Turns a binder into the interface; only a same-process implementation is found.
     */
    abstract class Stub extends Binder implements IKvManagerBinder {
        private static final String DESCRIPTOR = "com.huawei.distributed.data.service.IKvManagerBinder";

        public static IKvManagerBinder asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IKvManagerBinder ? (IKvManagerBinder) local : null;
        }
    }
}
