/*
 * Stand-in for the HiAI vision engine's plug-in interface (the maker's SDK): runs one request of a
 * detector and answers through the callback.
 */

package com.huawei.hiai.vision.common;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * A connected vision engine.
 */
public interface IHiAIEngine {
    void run(Bundle param, IHiAIVisionCallback callback) throws RemoteException;
}
