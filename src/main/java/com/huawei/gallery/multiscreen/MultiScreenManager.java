package com.huawei.gallery.multiscreen;

import android.content.Context;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.android.airsharing.client.PlayerClient;

/**
 * State of the push to a TV over DLNA: whether a DLNA screen is connected, and whether the user has
 * allowed pushing photos to it.
 */
public final class MultiScreenManager {
    private static final String TAG = LogTags.getMultiScreen(MultiScreenManager.class.getSimpleName());
    private static final MultiScreenManager INSTANCE = new MultiScreenManager();

    private boolean mIsConnectedDlna;
    private boolean mIsGrabAllowed;

    private MultiScreenManager() {
    }

    public static MultiScreenManager getInstance() {
        return INSTANCE;
    }

    /**
     * Called when a screen connects: a DLNA connection counts once the projection service is
     * reached.
     */
    public synchronized void init(Context context) {
        mIsConnectedDlna = PlayerClient.getInstance().isServiceConnected();
        GalleryLog.info(TAG, "init, dlna connected: " + mIsConnectedDlna);
    }

    public synchronized boolean isConnectedDlna() {
        return mIsConnectedDlna;
    }

    public synchronized boolean isGrabAllowed() {
        return mIsGrabAllowed;
    }

    public synchronized void setGrabAllowed() {
        mIsGrabAllowed = true;
    }
}
