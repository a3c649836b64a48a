package com.huawei.camera.camerakit.algo;

import android.util.Pair;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

/**
 * Algo.
 *
 * {@hide}
 */
public abstract class Algo {

    /**
     * getVersion.
     *
     * @return return
     */
    public abstract String getVersion();

    /**
     * getAlgoName.
     *
     * @return return
     */
    public abstract String getAlgoName();

    /**
     * getApiLevel.
     *
     * @return return
     */
    public abstract int getApiLevel();

    /** release. */
    public abstract void release();

    /**
     * Source retention only: these are plain int constants compiled into callers, and the
     * annotation is gone at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AlgoId {
        int INVALID_ALGO = 0x0;

        int COLOREFFECT_ALGO = 0x1;

        int FACE_BEAUTY_ALGO = 0x2;

        int WIDE_APERTURE_ALGO = 0x3;

        int CINEMA_GRAPH_ALGO = 0x4;
    }


    @Retention(RetentionPolicy.SOURCE)
    public @interface AlgoCode {
        /** Success. */
        int IMAGEALGO_OK = 0;
        /** Unknown error. */
        int IMAGEALGO_ERROR_UNKNOWN = -10000;
        /** Invalid parameter. */
        int IMAGEALGO_ERROR_INVALID_PARAMETER = -10001;
        /** Attribute not found. */
        int IMAGEALGO_ERROR_ATTTRIBUTE_NOT_FOUND = -10002;
        /** Not enough memory. */
        int IMAGEALGO_ERROR_NOT_ENOUGH_MEMORY = -10003;
        /** The number of algorithms has reached the maximum. */
        int IMAGEALGO_ERROR_MAX_ALGORITHM_IN_USE = -10004;
        /** Algorithm not enabled. */
        int IMAGEALGO_ERROR_ALGORITHM_DISABLED = -10005;
        /** Permission denied. */
        int IMAGEALGO_ERROR_PERMISSION_DENIED = -10006;
        /** Invalid operation. */
        int IMAGEALGO_ERROR_INVALID_OPERATION = -10007;
        /** Unsupported version. */
        int IMAGEALGO_ERROR_UNSUPPORTED_VERSION = -10008;
        /** Unsupported operation. */
        int IMAGEALGO_ERROR_UNSUPPORTED_OPERATION = -10009;
    }

    /**
     * Maps an algorithm id to its key. AlgoManager uses it to turn the ids reported by the service
     * into keys, so an id with no entry here is never shown as supported.
     */
    static final Map<Integer, Key<?>> ALGO_KEYS_MAP;

    /**
     * The supported algo key.
     */
    public static final Key<CinemaGraphAlgo> CINEMA_GRAPH;

    static {
        // The map must exist before the registration below. Each new key must be built first and
        // then put here, or it cannot be found by id.
        ALGO_KEYS_MAP = new HashMap<>();
        CINEMA_GRAPH = new Key<>(AlgoId.CINEMA_GRAPH_ALGO, CinemaGraphAlgo.class);
        // register all supported algos
        ALGO_KEYS_MAP.put(CINEMA_GRAPH.getKeyId(), CINEMA_GRAPH);
    }


    /**
     * Signature key is used to sign specific algorithm.
     *
     * @param <T> specific algorithm type.
     */
    public static final class Key<T> {
        private Pair<Integer, Class<T>> keyPair;

        /**
         * Private, so the only keys that can exist are the static fields of Algo.
         */
        private Key(Integer id, Class<T> clazz) {
            keyPair = new Pair<>(id, clazz);
        }

        Pair<Integer, Class<T>> key() {
            return keyPair;
        }

        /**
         * Get algorithm Id.
         *
         * @return Algorithm Id.
         */
        public  int getKeyId() {
            return keyPair.first;
        }

        /**
         * Get algorithm class.
         *
         * @return Algorithm class.
         */
        public Class<T> getClazz() {
            return keyPair.second;
        }

    }
}
