/*
 * Stand-in for the device power kit (com.huawei.android.powerkit.HuaweiPowerKit), a system service
 * the host lacks. It connects at once, grants every resource request (the host puts no limit on
 * background work) and keeps the registered listeners; it never reports over-use.
 */

package com.huawei.android.powerkit;

import android.content.Context;
import android.os.RemoteException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The power kit client.
 */
public class HuaweiPowerKit {
    private static HuaweiPowerKit sInstance;

    private final List<Sink> mSinks = new CopyOnWriteArrayList<Sink>();

    private HuaweiPowerKit() {
    }

    /**
     * The kit, connected; the connection is told so before this returns.
     */
    public static synchronized HuaweiPowerKit getInstance(Context context, PowerKitConnection connection) {
        if (sInstance == null) {
            sInstance = new HuaweiPowerKit();
        }
        if (connection != null) {
            connection.onServiceConnected();
        }
        return sInstance;
    }

    public boolean applyForResourceUse(String pkgName, int resourceType, long timeout, String reason)
            throws RemoteException {
        return pkgName != null;
    }

    public boolean unapplyForResourceUse(String pkgName, int resourceType) throws RemoteException {
        return pkgName != null;
    }

    public boolean registerListener(Sink sink, int type) throws RemoteException {
        return sink != null && (mSinks.contains(sink) || mSinks.add(sink));
    }

    public boolean unregisterListener(Sink sink, int type) throws RemoteException {
        return mSinks.remove(sink);
    }
}
