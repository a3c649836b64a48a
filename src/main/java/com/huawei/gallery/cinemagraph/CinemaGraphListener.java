package com.huawei.gallery.cinemagraph;

/**
 * Receives the client's per-stage callbacks for the current item: entry decisions, output paths
 * and cancel codes.
 */
public interface CinemaGraphListener {

    void onLoopVideoEntry(boolean isLoopVideo);

    void onLoopVideoDone(String loopVideoPath);

    void onCinemaGraphEntry(boolean isCinemaGraph);

    void onCinemaGraphDone(String cgPath);

    void onCanceled(int errorCode);
}
