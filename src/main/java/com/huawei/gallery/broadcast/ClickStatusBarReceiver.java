/*
 * Keeps one process-wide broadcast receiver that listens for the status-bar click action and
 * passes each click only to the most recently registered callback. Callbacks sit in an ordered
 * list with no duplicates, and every access locks on that list so registration and delivery can
 * happen on different threads. Registering with the system and registering callbacks are separate
 * steps: onReceive is never called until registerClickStatusBarRecToSystem has run.
 * releaseAllClickStatusBarRec unregisters from the context but leaves the callback list intact.
 */
package com.huawei.gallery.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.TraceControllerUtils;

import java.util.ArrayList;
import java.util.List;

public class ClickStatusBarReceiver extends BroadcastReceiver {
    private static final String SYSTEMUI_CLICK_STATUSBAR_PERMITION = "huawei.permission.CLICK_STATUSBAR_BROADCAST";
    private static final String CLICK_STATUSBAR_ACTION = "com.huawei.intent.action.CLICK_STATUSBAR";
    private static final String TAG = "ClickStatusBarReceiver";
    /**
     * Created lazily. releaseInstance clears it, so the next getInstance builds a fresh receiver
     * with an empty list.
     */
    private static ClickStatusBarReceiver sInstance;
    /**
     * Kept in registration order, and only the tail entry is notified. The capacity of 10 is only
     * a starting size, and the list grows past it.
     */
    private final List<ClickStatusBarCallBack> mCallBackSets = new ArrayList<ClickStatusBarCallBack>(10);

    private ClickStatusBarReceiver() {
        Log.d(TAG, "constructed !");
    }

    public synchronized static ClickStatusBarReceiver getInstance() {
        if (sInstance == null) {
            sInstance = new ClickStatusBarReceiver();
        }
        return sInstance;
    }

    /**
     * Drops only the static reference and does not unregister from any Context, so a later
     * getInstance can return a different object while the old one stays registered.
     */
    public synchronized static void releaseInstance() {
        sInstance = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        if (CLICK_STATUSBAR_ACTION.equals(intent.getAction())) {
            synchronized (mCallBackSets) {
                if (mCallBackSets.size() > 0) {
                    // With A then B registered, a click reaches only B. After B unregisters, the
                    // next click reaches A.
                    mCallBackSets.get(mCallBackSets.size() - 1).backToWindowTop();
                }
            }
        }
    }

    public void registerClickStatusBarRecToSystem(Context context) {
        // Every exit path ends this trace section, including the early return, so begin and end
        // stay paired.
        TraceControllerUtils.beginSection("registerClickStatusBarRecToSystem");
        if (context == null) {
            GalleryLog.warning(TAG, "registerClickStatusBarRecToSystem context is null");
            TraceControllerUtils.endSection();
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(CLICK_STATUSBAR_ACTION);
        // The permission argument accepts broadcasts only from senders holding it. The null
        // handler makes onReceive run on the main thread.
        context.registerReceiver(this, filter, SYSTEMUI_CLICK_STATUSBAR_PERMITION, null);
        TraceControllerUtils.endSection();
    }

    public void unRegisterClickStatusBarRec(ClickStatusBarCallBack clickStatusBarRec) {
        if (clickStatusBarRec == null) {
            return;
        }
        synchronized (mCallBackSets) {
            if (!mCallBackSets.contains(clickStatusBarRec)) {
                GalleryLog.warning(TAG, " registered " + mCallBackSets + " clickStatusBarRec is " + clickStatusBarRec);
                return;
            } else {
                // Matches by equals, and the duplicate check keeps at most one equal entry.
                mCallBackSets.remove(clickStatusBarRec);
            }
        }

    }

    public void registerClickStatusBarRec(ClickStatusBarCallBack clickStatusBarRec) {
        if (clickStatusBarRec == null) {
            return;
        }
        synchronized (mCallBackSets) {
            // Re-registering an existing callback does not move it to the tail, so it will not
            // become the one notified.
            if (mCallBackSets.contains(clickStatusBarRec)) {
                GalleryLog.warning(TAG, " registered " + mCallBackSets + " clickStatusBarRec is " + clickStatusBarRec);
                return;
            } else {
                mCallBackSets.add(clickStatusBarRec);
            }
        }
    }

    public void releaseAllClickStatusBarRec(Context context) {
        if (context == null) {
            GalleryLog.warning(TAG, "releaseAllClickStatusBarRec context is null");
            return;
        }
        GalleryLog.warning(TAG, "releaseAllClickStatusBarRec");
        try {
            // Android throws IllegalArgumentException for a receiver not registered with this
            // context. The catch lets this method be called twice.
            context.unregisterReceiver(this);
        } catch (IllegalArgumentException iae) {
            GalleryLog.error(TAG, "IllegalArgumentException when unregist mClickStatusBarReceiver");
        }
    }

}
