/*
 * Stand-in for the device framework's DreamServiceEx (com.huawei.android.service.dreams): the host
 * shows no screen saver.
 */

package com.huawei.android.service.dreams;

import android.os.RemoteException;

/**
 * Screen saver state.
 */
public class DreamServiceEx {
    public static boolean isDreaming() throws RemoteException {
        return false;
    }
}
