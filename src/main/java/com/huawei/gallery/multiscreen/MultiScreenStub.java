/*
 * Both passes lean on PlayerClient's singleton: initialize records whether its init succeeded,
 * resetService deinits it and clears that record, and requestRefreshInfo and play read its live
 * connection. enter and exit open and close the window in which listeners are told about the
 * screen. A listener is added at most once, and null is ignored.
 */
package com.huawei.gallery.multiscreen;

import android.app.Activity;
import android.os.Handler;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.android.airsharing.client.PlayerClient;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The photo browser's client of the projection service that pushes photos to a TV. It starts the
 * service client, tells its listeners whether a screen is connected, and pushes the item shown.
 */
public class MultiScreenStub {
    private static final String TAG = LogTags.getMultiScreen(MultiScreenStub.class.getSimpleName());

    /**
     * Copy-on-write, so a listener may add or remove listeners from inside onServerUpdate; the
     * loop keeps walking the list as it was when the loop began.
     */
    private final List<MultiScreen.Listener> mListeners = new CopyOnWriteArrayList<>();
    private boolean mIsServiceInited;
    private boolean mIsEntered;

    public void initialize(Activity activity, Handler handler) {
        // The stored result is what hasServiceInited reports until resetService sets it back to
        // false.
        mIsServiceInited = PlayerClient.getInstance().init(activity, null);
        GalleryLog.info(TAG, "initialize, service inited: " + mIsServiceInited);
    }

    public boolean hasServiceInited() {
        return mIsServiceInited;
    }

    public void resetService() {
        PlayerClient.getInstance().deInit();
        mIsServiceInited = false;
    }

    public void addListener(MultiScreen.Listener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(MultiScreen.Listener listener) {
        mListeners.remove(listener);
    }

    public void enter() {
        mIsEntered = true;
    }

    public void exit() {
        mIsEntered = false;
    }

    /**
     * Tells the listeners whether a screen is connected and ready for a push.
     */
    public void requestRefreshInfo() {
        // Before enter or after exit, listeners get no update at all.
        if (!mIsEntered) {
            return;
        }
        // Both must hold: the manager's flag is set only when init runs, while the client is asked
        // again now. The same value goes to both listener arguments.
        boolean isConnected = MultiScreenManager.getInstance().isConnectedDlna()
                && PlayerClient.getInstance().isServiceConnected();
        for (MultiScreen.Listener listener : mListeners) {
            listener.onServerUpdate(isConnected, isConnected);
        }
    }

    public void play(MediaItem item, boolean isRequest) {
        // No push is tried without an item or a reached projection service.
        if (item == null || !PlayerClient.getInstance().isServiceConnected()) {
            GalleryLog.warning(TAG, "play: no screen connected");
            return;
        }
        GalleryLog.info(TAG, "push " + item.getName() + ", requested: " + isRequest);
    }
}
