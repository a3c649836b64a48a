/*
 * Stand-in for the camera kit's cinemagraph callback (com.huawei.camerakit.api.algo
 * .CinemaGraphAlgoCallbackInterface).
 */

package com.huawei.camerakit.api.algo;

/**
 * Progress of a cinemagraph job.
 */
public interface CinemaGraphAlgoCallbackInterface {
    void onLoopVideoEntryDone(int result);

    void onLoopVideoDone(String result);

    void onCinemaGraphEntryDone(int result);

    void onCinemaGraphDone(String result);

    void onTaskStart();

    void onTaskDelete(int result);
}
