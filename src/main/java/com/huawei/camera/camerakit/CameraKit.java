package com.huawei.camera.camerakit;

import android.content.Context;
import android.util.Log;

import com.huawei.camera.camerakit.algo.Algo;
import com.huawei.camera.camerakit.algo.AlgoManager;
import com.huawei.camerakit.api.AlgoManagerInterface;

/**
 * Entry to the device camera kit: which image algorithms the device offers and creating them. This
 * device has no camera kit service, so its algorithm list is empty.
 */
public final class CameraKit {
    private static final String TAG = "CameraKit";

    private static volatile CameraKit instance;

    private final AlgoManager algoManager;

    private CameraKit(AlgoManagerInterface algoManagerInterface) {
        algoManager = new AlgoManager(algoManagerInterface);
    }

    /**
     * The camera kit of this device, or null without a context.
     */
    public static CameraKit getInstance(Context context) {
        if (context == null) {
            Log.e(TAG, "getInstance: context is null");
            return null;
        }
        if (instance == null) {
            synchronized (CameraKit.class) {
                if (instance == null) {
                    instance = new CameraKit(new NoServiceAlgoManager());
                }
            }
        }
        return instance;
    }

    public boolean isAlgoSupported(Algo.Key<?> key) {
        return algoManager.isAlgoSupported(key);
    }

    public <T> T createAlgo(Algo.Key<T> key) {
        return algoManager.createAlgo(key);
    }

    /**
     * The algorithm manager of a device without the camera kit service: nothing is supported.
     */
    private static final class NoServiceAlgoManager implements AlgoManagerInterface {
        @Override
        public boolean isAlgoSupported(int algoId) {
            return false;
        }

        @Override
        public int[] getSupportedAlgos() {
            return new int[0];
        }

        @Override
        public Object createAlgo(int algoId) {
            return null;
        }
    }
}
