/*
 * Lets a sender holding a permission ask the search service to drop its async binding.
 * sendUnbindSearchServiceBroadcast sends the UNBIND_SEARCH_SERVICE action, and the registered
 * instance answers in onReceive by calling SearchService.getInstance().unbindAsyncService(). The
 * same permission string guards both sending and receiving. Registration and unregistration must
 * use the same object, and getInstance supplies it by always returning the one lazily created
 * receiver.
 */
package com.huawei.gallery.search.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.android.gallery3d.app.GalleryAppImpl;
import com.android.gallery3d.util.GalleryLog;
import com.huawei.gallery.search.SearchService;

public class UnbindServiceReceiver extends BroadcastReceiver {
    private static UnbindServiceReceiver sInstance;

    /**
     * Synchronized so that two threads making the first call still get one shared object.
     * Android's unregisterReceiver only accepts the object that was registered, and both paths
     * fetch it from here.
     */
    public static synchronized UnbindServiceReceiver getInstance() {
        if (sInstance == null) {
            sInstance = new UnbindServiceReceiver();
        }
        return sInstance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            GalleryLog.d("UnbindServiceReceiver", "onReceiver intent is null");
            return;
        }
        String action = intent.getAction();
        GalleryLog.d("UnbindServiceReceiver", "onReceiver action : " + action);
        // Any other action is only logged. The filter admits just this action, but the check also
        // covers direct calls to onReceive.
        if ("com.huawei.intent.action.UNBIND_SEARCH_SERVICE".equals(action)) {
            SearchService.getInstance().unbindAsyncService();
        }
    }

    public void registerUnbindServiceReceiver(GalleryAppImpl context) {
        if (context == null) {
            GalleryLog.w("UnbindServiceReceiver", "registerClickStatusBarRecToSystem context is null");
            return;
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.huawei.intent.action.UNBIND_SEARCH_SERVICE");
        // The permission argument means a broadcaster must hold it for its intent to reach this
        // receiver. The null scheduler makes onReceive run on the main thread.
        context.registerReceiver(this, intentFilter, "com.android.gallery3d.permission.UNBIND_SEARCH_SERVICE", null);
    }

    public void unRegisterUnbindServiceReceiver(GalleryAppImpl context) {
        if (context == null) {
            GalleryLog.w("UnbindServiceReceiver", "unRegisterUnbindServiceReceiver context is null");
            return;
        }

        context.unregisterReceiver(this);
    }

    public static void sendUnbindSearchServiceBroadcast(Context context) {
        if (context == null) {
            GalleryLog.d("UnbindServiceReceiver", "sendUnbindSearchServiceBroadcast context is null");
            return;
        }

        Intent intent = new Intent("com.huawei.intent.action.UNBIND_SEARCH_SERVICE");
        // Here the permission applies to receivers instead, so only apps holding it are sent the
        // intent.
        context.sendBroadcast(intent, "com.android.gallery3d.permission.UNBIND_SEARCH_SERVICE");
    }
}
