package com.android.gallery3d.app;

/**
 * Told by a data loader when loading starts, when the visible range has been loaded and when all
 * loading is done.
 */
public interface LoadingListener {
    void onLoadingStarted();

    void onVisibleRangeLoadFinished();

    /**
     * loadingFailed is true when the load ended without data.
     */
    void onLoadingFinished(boolean loadingFailed);
}
