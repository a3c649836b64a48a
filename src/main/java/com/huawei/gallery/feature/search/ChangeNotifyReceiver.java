/*
 * Relays two app-internal broadcasts guarded by a custom permission: one makes the search-result
 * URI reload through both the ContentResolver and the gallery DataManager, the other starts
 * GeoService unless the device is a home-vision product. Static helpers send these broadcasts, and
 * register attaches a single shared receiver instance to the Application at most once.
 */
package com.huawei.gallery.feature.search;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.util.ConstantUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.media.GeoService;
import com.huawei.gallery.util.logutils.MyPrinter;
import com.huawei.util.BroadcastUtils;
import com.huawei.util.ProductShape;

public class ChangeNotifyReceiver extends BroadcastReceiver {
    private static final MyPrinter LOG = new MyPrinter(LogTags.getSearchTag("Receiver"));

    private static final String ACTION_CHANGE = "com.huawei.gallery.action.ACTION_CHANGE";
    private static final String ACTION_START_GEO = "com.huawei.gallery.action.ACTION_START_GEO";

    private static final String PERMISSION = "com.android.gallery3d.permission.SEARCH_CHANGE_NOTIFY";

    /**
     * The only receiver that register ever attaches; its monitor also serves as the lock for the
     * registration check.
     */
    private static final BroadcastReceiver INSTANCE = new ChangeNotifyReceiver();
    /**
     * Read and written only under INSTANCE's lock and never set back to false, so every register
     * call after the first returns early.
     */
    private static boolean isRegistered = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || context == null) {
            return;
        }
        String action = intent.getAction();
        LOG.d("action " + action);
        if (ACTION_CHANGE.equals(action)) {
            Context application = context.getApplicationContext();
            // The DataManager is reached through GalleryApp, so with any other application type
            // the change is dropped without notifying anyone.
            if (application instanceof GalleryApp) {
                GalleryApp galleryApp = (GalleryApp) application;
                // The same URI is announced both to ContentResolver observers and to DataManager
                // listeners.
                context.getContentResolver().notifyChange(ConstantUtils.RELOAD_URI_SEARCH_RESULT, null);
                galleryApp.getDataManager().notifyChange(ConstantUtils.RELOAD_URI_SEARCH_RESULT);
            }
        } else if (ACTION_START_GEO.equals(action)) {
            if (ProductShape.isHomeVision()) {
                LOG.e("onReceive() isHomeVision, no need to startGeoService");
                return;
            }
            GeoService.Companion.startGeoService(context);
        } else {
            LOG.d("unknown action ");
        }
    }

    public static void notifyChanges(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(ACTION_CHANGE);
        BroadcastUtils.sendBroadcastSafely(context, intent, PERMISSION);
    }

    public static void startGeoService(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(ACTION_START_GEO);
        BroadcastUtils.sendBroadcastSafely(context, intent, PERMISSION);
    }

    public static void register(Application application) {
        if (application == null) return;
        synchronized (INSTANCE) {
            if (isRegistered) {
                return;
            }
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ACTION_CHANGE);
            intentFilter.addAction(ACTION_START_GEO);
            // Passing PERMISSION as the broadcast permission means broadcasts from senders lacking
            // it are not delivered to this receiver.
            application.registerReceiver(INSTANCE,
                    intentFilter, PERMISSION, null);
            isRegistered = true;
        }
    }
}
