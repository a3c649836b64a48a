package com.huawei.camera.camerakit.algo;

import android.util.Log;

import com.huawei.camerakit.api.AlgoManagerInterface;
import com.huawei.camerakit.api.algo.CinemaGraphAlgoInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * AlgoManager.
 *
 * {@hide}
 */
public final class AlgoManager {
    private static final String TAG = AlgoManager.class.getSimpleName();

    /**
     * Static, so this cached list is shared by every AlgoManager instance and is filled by
     * whichever instance's service answers first.
     */
    static final List<Algo.Key<?>> SUPPORTED_ALGO_KEYS;

    static {
        SUPPORTED_ALGO_KEYS = new ArrayList<>();
    }

    private AlgoManagerInterface algoManager;

    /**
     * @param algoManager algoManager.
     */
    public AlgoManager(AlgoManagerInterface algoManager) {
        this.algoManager = algoManager;
    }

    /**
     * If the given algorithm is supported.
     *
     * @param key The algorithm Id that to be queried.
     * @return If the algorithm is supported.
     */
    public boolean isAlgoSupported(Algo.Key key) {
        Log.d(TAG, "isAlgoSupported: algoName is " + key.toString());
        return algoManager.isAlgoSupported(key.getKeyId());
    }

    /**
     * Get all supported algorithms.
     *
     * @return list of algorithms.
     * <li>{@link Algo#CINEMA_GRAPH }
     */
    public List<Algo.Key<?>> getSupportedAlgos() {
        Log.d(TAG, "getSupportedAlgos: enter!");
        // The service is queried only while the cache is empty. If it reported nothing usable, the
        // next call asks again.
        if (SUPPORTED_ALGO_KEYS.size() == 0) {
            Log.d(TAG, "getSupportedAlgos: before get");
            int[] algoIds = algoManager.getSupportedAlgos();
            Log.d(TAG, "getSupportedAlgos: after get");
            if (algoIds != null) {
                for (int tmpId : algoIds) {
                    // Ids that the service reports but Algo has not registered are skipped.
                    if (Algo.ALGO_KEYS_MAP.containsKey(tmpId)) {
                        SUPPORTED_ALGO_KEYS.add(Algo.ALGO_KEYS_MAP.get(tmpId));
                    }
                }
            }

        }

        // This is a read-only view of the shared cache, so later fills show through it.
        return Collections.unmodifiableList(SUPPORTED_ALGO_KEYS);
    }

    /**
     * Create algorithm.
     * If it is not supported, then it will return null directly.
     *
     * @param key The algorithm Signature key.
     * @param <T> Algorithm type.
     * @return Return algorithm,if not supported return null.
     * <li>{@link Algo#CINEMA_GRAPH}
     */
    public <T> T createAlgo(Algo.Key<T> key) {
        Log.i(TAG, "AlgoManager createAlgo: ");
        if (algoManager == null) {
            Log.e(TAG, "createAlgo: algoManager is null");
        } else {
            Log.e(TAG, "createAlgo: algoManager is not null");
        }
        Object algoItf = algoManager.createAlgo(key.getKeyId());
        // Only the cinema graph id yields an algorithm. Any other key returns null, even when the
        // service created an object for it.
        switch (key.getKeyId()) {
            default:
                return null;
            case Algo.AlgoId.CINEMA_GRAPH_ALGO:
                Log.i(TAG, "sdk AlgoManager createAlgo: case Algo.AlgoId.CINEMA_GRAPH_ALGO");
                return (T)(new CinemaGraphAlgo((CinemaGraphAlgoInterface) algoItf));
        }
    }
}
