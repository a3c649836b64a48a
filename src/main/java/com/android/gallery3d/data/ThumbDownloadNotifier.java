/*
 * Turns change events from the distributed data SDK into throttled refresh signals. The static
 * listener marks a device-plus-item key dirty in ITEM_STATES and schedules INTERVAL_ALBUM, which
 * notifies each registered MediaSet that is not already flagged and then flags it. Consumers poll
 * isDirty, which reads and clears a flag in one step, so each flagged change is reported once.
 * Albums are held weakly, so registering one does not keep it alive.
 */
package com.android.gallery3d.data;

import android.text.TextUtils;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.distributeshare.DistributedDataSdkHelper;
import com.huawei.gallery.distributeshare.utils.Interval;
import com.huawei.util.ProductShape;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 *  Class for listening to shared distributed data from the changes in the album
 */
public class ThumbDownloadNotifier {
    /**
     * The interval of notifying downloading
     */
    private static final int NOTIFY_INTERVAL = ProductShape.isHomeVision() ? 1000 : 300;
    private static final String TAG = LogTags.getDistributeSharedTag("ThumbDownloadNotifier");
    private static final String COMMA = ",";
    private static final Object ALBUM_LOCK = new Object();
    private static final Object NULL = new Object();
    /**
     * Keys have the form "devId,item"; true means the item changed since its last isDirty check.
     */
    private static final Map<String, Boolean> ITEM_STATES = new ConcurrentHashMap<>();
    /**
     * True means the album has a pending change its owner has not yet consumed; every access takes
     * ALBUM_LOCK because WeakHashMap is not thread-safe.
     */
    private static final Map<MediaSet, Boolean> ALBUM_STATES = new WeakHashMap<>();

    /**
     * Runs through Interval with NOTIFY_INTERVAL and skips albums that are still dirty, so an
     * owner that has not read its flag is not notified again.
     */
    private static final Interval INTERVAL_ALBUM = new Interval(() -> {
        synchronized (ALBUM_LOCK) {
            try {
                GalleryLog.debug(TAG, "listener(albums):" + ALBUM_STATES.size());
                for (Map.Entry<MediaSet, Boolean> entry : ALBUM_STATES.entrySet()) {
                    MediaSet set = entry.getKey();
                    boolean isDirty = entry.getValue() == null ? false : entry.getValue();
                    if (set != null && !isDirty) {
                        // The flag is set before notifying, so a callback that calls isDirty(set)
                        // sees true.
                        ALBUM_STATES.put(set, true);
                        set.notifyContentChanged();
                    }
                }
            } catch (IndexOutOfBoundsException e) {
                GalleryLog.warning(TAG, "handle MediaSet change callback exception "
                        + e.getMessage());
            }
        }
    }, NOTIFY_INTERVAL);

    private ThumbDownloadNotifier() {
    }

    static {
        DistributedDataSdkHelper.getsInstance().getSdkListenerHolder().addListener((flag, devId, item) -> {
            // only changes carrying one of the 0xc flag bits are tracked
            boolean isTracked = (flag & 0xc) != 0;
            if (isTracked && !TextUtils.isEmpty(devId) && !TextUtils.isEmpty(item)) {
                // The flag is set before scheduling, so the item already reads as dirty when
                // albums are notified.
                ITEM_STATES.put(generateKey(devId, item), true);
                INTERVAL_ALBUM.execute();
            }
        });
    }

    private static String generateKey(String devId, String path) {
        return devId + COMMA + path;
    }

    /**
     * Registers the album as already dirty, so its first isDirty call returns true.
     */
    public static void addObserver(final MediaSet set) {
        synchronized (ALBUM_LOCK) {
            ALBUM_STATES.put(set, true);
        }
    }

    /**
     * Read-and-clear: returns true once, then false until the next notification pass flags the
     * album again; an unregistered set gives false.
     */
    public static boolean isDirty(final MediaSet set) {
        synchronized (ALBUM_LOCK) {
            boolean isDirty = ALBUM_STATES.containsKey(set) && ALBUM_STATES.get(set) != null &&
                    ALBUM_STATES.get(set);
            if (isDirty) {
                ALBUM_STATES.put(set, false);
            }
            return isDirty;
        }
    }

    public synchronized static boolean isDirty(String devId, String item) {
        if (TextUtils.isEmpty(devId) || TextUtils.isEmpty(item)) {
            return false;
        }
        String key = generateKey(devId, item);
        // Swaps the value to false only when it is currently true; a missing key or a false value
        // returns false, so each change is consumed once.
        boolean isDirty = ITEM_STATES.replace(key, true, false);
        return isDirty;
    }

}
