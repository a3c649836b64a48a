/*
 * Stand-in for the camera kit service's algorithm manager (com.huawei.camerakit.api
 * .AlgoManagerInterface).
 */

package com.huawei.camerakit.api;

/**
 * Lists and creates the device's image algorithms by id.
 */
public interface AlgoManagerInterface {
    boolean isAlgoSupported(int algoId);

    int[] getSupportedAlgos();

    /**
     * The algorithm's service interface, or null when it can not be created.
     */
    Object createAlgo(int algoId);
}
