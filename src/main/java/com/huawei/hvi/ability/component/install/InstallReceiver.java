/*
 * Registers itself with the app context for package added and replaced broadcasts. Each
 * broadcast's package name is compared with the one watched, and on a match it unregisters first
 * and then calls the stored listener once. register and unregister share the package, listener and
 * registered state under the instance lock.
 */
package com.huawei.hvi.ability.component.install;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.huawei.hvi.ability.component.log.Logger;
import com.huawei.hvi.ability.util.AppContext;

/**
 * Waits for the package being installed to appear and tells its listener. One install is watched
 * at a time; registering again replaces it.
 */
public final class InstallReceiver extends BroadcastReceiver {
    private static final String TAG = "InstallReceiver";

    private static final InstallReceiver INSTANCE = new InstallReceiver();

    private String packageName;

    private InstallListener listener;

    private boolean registered = false;

    private InstallReceiver() {
    }

    public static InstallReceiver getInstance() {
        return INSTANCE;
    }

    /**
     * The package and listener are replaced on every call, but the system registration happens
     * only once. With no context, the listener is stored yet nothing is registered, so it is never
     * called.
     */
    public synchronized void register(String pkg, InstallListener installListener) {
        packageName = pkg;
        listener = installListener;
        Context context = AppContext.getContext();
        if (registered || context == null) {
            return;
        }
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // The package scheme makes the broadcast's data a URI of the form
        // "package:com.example.app".
        filter.addDataScheme("package");
        context.registerReceiver(this, filter, Context.RECEIVER_EXPORTED);
        registered = true;
    }

    /**
     * Clears the package and listener even when nothing was registered, so a later broadcast
     * matches nothing.
     */
    public synchronized void unregister() {
        Context context = AppContext.getContext();
        if (registered && context != null) {
            context.unregisterReceiver(this);
        }
        registered = false;
        listener = null;
        packageName = null;
    }

    public synchronized boolean isRegistered() {
        return registered;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri data = intent.getData();
        // For "package:com.example.app" the scheme-specific part is "com.example.app".
        String added = data == null ? null : data.getSchemeSpecificPart();
        InstallListener current;
        synchronized (this) {
            if (added == null || !added.equals(packageName)) {
                return;
            }
            // The listener is copied under the lock because unregister, called next, sets it to
            // null.
            current = listener;
        }
        Logger.i(TAG, "installed " + added);
        // Unregistering before the callback lets the listener register a new install from inside
        // onInstallSuccess.
        unregister();
        if (current != null) {
            current.onInstallSuccess(added);
        }
    }
}
