/*
 * Opens device album-set screens and notifies registered listeners after each one starts. Both
 * album-set jumps build the same bundle: the media path is a child of the distribute album-set
 * path keyed by device id, and the device name is replaced by the stored name when one is known.
 * Building the bundle also starts a background count of the device's albums and files, which is
 * passed to the reporter. The auth screen jump runs only on one product shape, and only when a
 * screen class is found for it. Listeners are held weakly, so registering one does not keep it
 * alive.
 */
package com.huawei.gallery.distributeshare.alldevices;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.gallery3d.data.DeviceModel;
import com.android.gallery3d.data.DistributeAlbumWindow;
import com.android.gallery3d.data.DistributeFileWindow;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.distributeshare.DistributeShareUtils;
import com.huawei.gallery.distributeshare.devicealbumset.DeviceAlbumSetActivity;
import com.huawei.gallery.distributeshare.devicealbumset.selectionmodel.DeviceAlbumSetSelectionActivity;
import com.huawei.gallery.distributeshare.utils.ReporterUtils;
import com.huawei.gallery.feature.tv.TvFeatureWrapper;
import com.huawei.util.ProductShape;

import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.WeakHashMap;

public class DeviceAlbumSetJumper {
    private static final String TAG = LogTags.getDistributeSharedTag("DeviceAlbumSetJumper");

    private static final Object LISTENER_LOCK = new Object();
    /**
     * Listeners are kept as weak keys with null values, so an entry disappears once its listener
     * is garbage-collected; access is guarded by LISTENER_LOCK.
     */
    private static Map<OnScreenChangedListener, Object> sScreenChangedListeners = new WeakHashMap<>(
        0);

    private DeviceAlbumSetJumper() {
    }

    public static void jumpToDeviceAlbumSet(Activity activity, String deviceId, String deviceName) {
        if (activity == null) {
            GalleryLog.warning(TAG, "activity is null, can't jump to device " + deviceId);
            return;
        }
        // The bundle Optional is always present, so the activity is always started; listeners are
        // notified after the start call.
        initDeviceAlbumSetBundle(deviceId, deviceName).ifPresent(bundle -> {
            Intent intent = new Intent();
            intent.setClass(activity, DeviceAlbumSetActivity.class);
            intent.putExtras(bundle);
            GalleryUtils.startActivityCatchSecurityEx(activity, intent);
            listenerNotify();
        });
    }

    private static Optional<Bundle> initDeviceAlbumSetBundle(String deviceId, String deviceName) {
        String curDeviceName = DeviceModel.getInstance().getDeviceName(deviceId);
        // The name stored for this id takes priority; the caller's name is used only when the
        // stored one is null or empty.
        deviceName = TextUtils.isEmpty(curDeviceName) ? deviceName : curDeviceName;
        reportDeviceInfo(deviceId);
        Bundle data = new Bundle();
        // For a device id d, the path is the album-set path with d appended as its child.
        String mediaPath = Path.fromString("/distribute/albumset").getChild(deviceId).toString();
        data.putString("media-path", mediaPath);
        GalleryLog.info(TAG, "initDeviceAlbumSetBundle media path:" + mediaPath);
        data.putString("device-id", deviceId);
        data.putString("device-name", deviceName);
        return Optional.of(data);
    }

    public static void jumpToAuthActivity(Activity activity, String deviceId) {
        // On other product shapes, and when no auth screen class is found, the method does
        // nothing.
        if(ProductShape.isHomeVision()) {
            Optional<?> optional = TvFeatureWrapper.getAuthActivity(activity);
            if(optional.isPresent()){
                Intent intent = new Intent();
                intent.setClass(activity, (Class<?>) optional.get());
                intent.putExtra("device-id",deviceId);
                GalleryUtils.startActivityForResultCatchSecurityEx(activity,intent,1099);
            }
        }
    }

    public static void jumpToDeviceAlbumSetForResult(Activity activity, String deviceId,
         String deviceName) {
        if (activity == null) {
            GalleryLog.warning(TAG, "activity is null, can't jump to device " + deviceId);
            return;
        }
        initDeviceAlbumSetBundle(deviceId, deviceName).ifPresent(bundle -> {
            Intent intent = new Intent();
            intent.setClass(activity, DeviceAlbumSetSelectionActivity.class);
            intent.putExtras(bundle);
            // Unlike jumpToDeviceAlbumSet, this opens the selection screen and expects a result
            // under request code 12.
            GalleryUtils.startActivityForResultCatchSecurityEx(activity, intent, 12);
            listenerNotify();
        });
    }

    private static void reportDeviceInfo(String deviceId) {
        // Runs off the caller's thread; both windows are closed by try-with-resources before the
        // counts are reported.
        DistributeShareUtils.runAsync(() -> {
            int albumCount;
            int formatCount;
            try (DistributeAlbumWindow albumWindow = new DistributeAlbumWindow(deviceId)) {
                albumCount = albumWindow.getCount();
            }
            // The file window is opened with an empty second argument, and its count is reported
            // as the format count.
            try (DistributeFileWindow fileWindow = new DistributeFileWindow(deviceId, "")) {
                formatCount = fileWindow.getCount();
            }
            ReporterUtils.reportMediaInfo(albumCount, formatCount);
        });
    }

    /**
     * Adding the same listener again only overwrites its null value, so it is notified once.
     */
    public static void addListener(OnScreenChangedListener listener) {
        synchronized (LISTENER_LOCK) {
            sScreenChangedListeners.put(listener, null);
        }
    }

    private static void listenerNotify() {
        Set<OnScreenChangedListener> listeners;
        synchronized (LISTENER_LOCK) {
            // The keys are copied under the lock and the callbacks run outside it, so a listener
            // can add listeners during onScreenChanged without deadlock or concurrent-modification
            // errors.
            listeners = new HashSet<>(sScreenChangedListeners.keySet());
        }
        for (OnScreenChangedListener listener : listeners) {
            listener.onScreenChanged();
        }
    }

    public interface OnScreenChangedListener {
        void onScreenChanged();
    }
}
