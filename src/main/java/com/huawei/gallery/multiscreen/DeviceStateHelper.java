/*
 * Ties a device-connection listener to a lifecycle owner, such as an activity. The constructor
 * subscribes to the owner's lifecycle and adds itself to the DeviceStateManager singleton. When
 * that manager reports the first connected cast device, the helper initializes MultiScreenManager
 * with the application context. On ON_DESTROY, delivered through the generated lifecycle adapter,
 * it removes itself from the manager, so each helper is notified only while its owner is alive.
 */
package com.huawei.gallery.multiscreen;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.TraceControllerUtils;

public class DeviceStateHelper implements LifecycleObserver, DeviceStateManager.DeviceStateListener {
    private static final String TAG = "DeviceStateHelper";
    private Context mAppContext;

    public DeviceStateHelper(Context context, LifecycleOwner lifecycleOwner) {
        TraceControllerUtils.beginSection("DeviceStateHelper.<init>");
        lifecycleOwner.getLifecycle().addObserver(this);
        // The application context is kept rather than the given one, so a listener still
        // registered does not hold on to an activity.
        this.mAppContext = context.getApplicationContext();
        GalleryLog.info("DeviceStateHelper", "DeviceStateHelper construct");
        // A registered listener lives in a static list, so skipping destroy would keep this helper
        // reachable.
        DeviceStateManager.getInstance().addListener(this);
        TraceControllerUtils.endSection();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroy() {
        TraceControllerUtils.beginSection("remove listener");
        DeviceStateManager.getInstance().removeListener(this);
        TraceControllerUtils.endSection();
    }

    @Override
    public void onDeviceConnected() {
        GalleryLog.info(TAG, "callback begin");
        // This runs inside DeviceStateManager's notification, with DeviceStateManager.LOCK held,
        // so slow work here delays the whole state callback.
        MultiScreenManager.getInstance().init(this.mAppContext);
        GalleryLog.info(TAG, "callback end");
    }

    public String toString() {
        return TAG;
    }
}
