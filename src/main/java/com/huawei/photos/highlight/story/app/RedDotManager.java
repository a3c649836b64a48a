/*
 * Keeps a bit mask saying which red dots to show, shares it with registered listeners and persists
 * it in shared preferences. Every change runs as a message on a main-looper Handler, so the mask
 * and the two pending masks are only touched on that thread. createRedDotTask reads the stored
 * mask on the thread pool, and onFutureDone posts it as a restore message. showRedDot and
 * dismissRedDot post set and clear messages that may arrive before or after that restore. Each
 * message notifies the listeners, and the mask is written back only when it changed.
 */
package com.huawei.photos.highlight.story.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.util.BaseJob;
import com.android.gallery3d.util.Future;
import com.android.gallery3d.util.FutureListener;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.ThreadPool;
import com.huawei.gallery.feature.story.IStoryAlbumFeature;

import java.util.ArrayList;
import java.util.List;

public class RedDotManager implements FutureListener<Integer> {
    /**
     * addListener refuses duplicates; null entries are skipped when notifying.
     */
    private final List<IStoryAlbumFeature.RedDotListener> mRedDotListeners = new ArrayList<>(5);

    private GalleryApp mGalleryApp;

    /**
     * The pending preference read, or null after clearRedDotTask.
     */
    private Future<Integer> mCheckRedDotTask;

    private Handler mHandler;

    /**
     * Starts at 0, so listeners see no dots until a message arrives.
     */
    private int mRedDotStatus = 0;

    /**
     * Bits shown since the last restore; a restore ORs them back in so an early show is not lost.
     * Example: with a stored value of 1, a showRedDot before the read finishes gives setBits 2,
     * and the restore yields (1 & ~0) | 2 = 3.
     */
    private int mSetBits = 0;

    /**
     * Bits dismissed since the last restore; a restore masks them out of the stored value, so a
     * stored 2 with cleared 2 gives 0.
     */
    private int mClearedBits = 0;

    private static RedDotManager sRedDotManager;

    private RedDotManager(GalleryApp app) {
        mGalleryApp = app;
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                int lastStatus = mRedDotStatus;
                switch (msg.what) {
                    // The stored value replaces the mask, keeping the bits set or cleared since the
                    // last restore, while SHOW and DISMISS only set or clear the given bits.
                    // Example: with status 3, DISMISS with 2 leaves 1.
                    case CMD_PRE:
                        mRedDotStatus = (msg.arg1 & ~mClearedBits) | mSetBits;
                        mSetBits = 0;
                        mClearedBits = 0;
                        break;
                    case CMD_SHOW:
                        mRedDotStatus |= msg.arg1;
                        mSetBits |= msg.arg1;
                        // A show and a dismiss of the same bit undo each other in the pending
                        // masks, so only the latest call for a bit counts at restore.
                        mClearedBits &= ~msg.arg1;
                        break;
                    case CMD_DISMISS:
                        mRedDotStatus &= ~msg.arg1;
                        mClearedBits |= msg.arg1;
                        mSetBits &= ~msg.arg1;
                        break;
                    default:
                        break;
                }
                // Listeners hear every message, even one that leaves the mask unchanged.
                notifyAllListeners();
                if (mRedDotStatus != lastStatus) {
                    saveToPreference();
                }
            }
        };
    }

    private static final int CMD_PRE = 0;

    private static final int CMD_SHOW = 1;

    private static final int CMD_DISMISS = 2;

    public static synchronized RedDotManager getInstance(GalleryApp app) {
        if (sRedDotManager == null) {
            sRedDotManager = new RedDotManager(app);
        }
        return sRedDotManager;
    }

    public void addListener(IStoryAlbumFeature.RedDotListener listener) {
        if (mRedDotListeners.contains(listener)) {
            return;
        }
        mRedDotListeners.add(listener);
    }

    public void removeListener(IStoryAlbumFeature.RedDotListener listener) {
        mRedDotListeners.remove(listener);
    }

    public void createRedDotTask() {
        // Submits only when no read is running; a finished read is replaced by a new one.
        if (mCheckRedDotTask == null || mCheckRedDotTask.isDone()) {
            mCheckRedDotTask = mGalleryApp.getThreadPool().submit(new CheckRedDotJob(), this);
        }
    }

    public void clearRedDotTask() {
        if (mCheckRedDotTask == null) {
            return;
        }
        // A cancelled read is dropped in onFutureDone, so its stored value never reaches the mask.
        mCheckRedDotTask.cancel();
        mCheckRedDotTask = null;
    }

    public void showRedDot() {
        // Value 2 is the bit that the no-argument dismissRedDot also clears; the stored default
        // supplies value 1.
        mHandler.sendMessage(mHandler.obtainMessage(CMD_SHOW, 2, 0));
    }

    public void dismissRedDot(int content) {
        mHandler.sendMessage(mHandler.obtainMessage(CMD_DISMISS, content, 0));
    }

    public void dismissRedDot() {
        dismissRedDot(2);
    }

    @Override
    public void onFutureDone(Future<Integer> future) {
        if (future == null) {
            GalleryLog.e("RedDotManager", "future is null");
            return;
        }
        if (future.isCancelled()) {
            return;
        }
        // The stored value is handed to the main thread rather than applied here, keeping all mask
        // updates on one thread.
        mHandler.sendMessage(mHandler.obtainMessage(CMD_PRE, future.get(), 0));
    }

    private void saveToPreference() {
        SharedPreferences prefs = mGalleryApp.getAndroidContext().getSharedPreferences(
                "use-discover-record", Context.MODE_PRIVATE);
        if (prefs == null) {
            return;
        }
        SharedPreferences.Editor sharedPrefsEditor = prefs.edit();
        sharedPrefsEditor.putInt("key-is-need-show-red-dot", mRedDotStatus);
        sharedPrefsEditor.apply();
    }

    private void notifyAllListeners() {
        if (mRedDotListeners.isEmpty()) {
            return;
        }
        for (IStoryAlbumFeature.RedDotListener listener : mRedDotListeners) {
            if (listener != null) {
                listener.onFreshRedDot(mRedDotStatus);
            }
        }
    }

    private class CheckRedDotJob extends BaseJob<Integer> {

        private String mJobContentDesc = "check red dot job";

        @Override
        public String workContent() {
            return mJobContentDesc;
        }

        @Override
        public Integer run(ThreadPool.JobContext job) {
            SharedPreferences prefs = mGalleryApp.getAndroidContext().getSharedPreferences(
                    "use-discover-record", Context.MODE_PRIVATE);
            if (prefs == null) {
                return 1;
            }
            return prefs.getInt("key-is-need-show-red-dot", 1);
        }
    }
}
