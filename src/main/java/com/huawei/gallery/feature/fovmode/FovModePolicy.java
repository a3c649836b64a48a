/*
 * Gives static access to FOV mode, choosing between a loaded FovModeFeature and a do-nothing
 * fallback. The choice depends on a system property read on every getFovModeInstance call. Every
 * static helper goes through that method and forwards to the chosen instance. The chosen instance
 * is stored with a support flag in static fields shared by all helpers. ReportBigDataJob is
 * separate: it reports the media type and FOV source of an item when the photo browser starts.
 */
package com.huawei.gallery.feature.fovmode;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.BaseJob;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.android.gallery3d.util.ThreadPool;
import com.google.gson.JsonObject;
import com.huawei.gallery.app.plugin.PhotoFragmentPlugin;
import com.huawei.gallery.feature.AppFeatureLoader;
import com.huawei.gallery.feature.IFeature;
import com.huawei.util.SystemPropertiesManager;

import java.util.Optional;

public class FovModePolicy {
    /**
     * Property value that allows loading; any other value selects the empty instance.
     */
    private static final int SUPPORT_FOV_MODE = 1;
    /**
     * True only after a loaded object of the right type is stored in sInstance; every path that
     * stores the empty instance sets it false.
     */
    private static boolean sIsSupportFovModeFeature = false;
    /**
     * Volatile so the unlocked null check in getFovModeInstance sees an instance fully published
     * by another thread.
     */
    private static volatile FovModeFeature sInstance;

    private FovModePolicy(){}

    public static FovModeFeature getFovModeInstance() {
        // Checked before the cache on every call. While the property is not 1, a new empty
        // instance replaces sInstance each time, even one that was loaded earlier.
        if (SystemPropertiesManager.getInstance().getFovProperties()
                != SUPPORT_FOV_MODE) {
            sInstance = createEmptyInstance();
            sIsSupportFovModeFeature = false;
            return sInstance;
        }
        // Double-checked locking: the outer test skips the lock once an instance exists, and the
        // inner test stops a second thread from loading again.
        if (sInstance == null) {
            synchronized (FovModePolicy.class) {
                if (sInstance == null) {
                    Optional<IFeature> feature = AppFeatureLoader.loadFeature(
                            FovModeFeature.FEATURE_ENTRY_CLASS_PATH,
                            FovModeFeature.CLASS_PATH);
                    // instanceof is false for null, so both an empty Optional and an object of
                    // another type lead to the fallback.
                    if (feature.orElse(null) instanceof  FovModeFeature) {
                        sInstance = (FovModeFeature)feature.orElse(null);
                        sIsSupportFovModeFeature = true;
                    } else {
                        sInstance = createEmptyInstance();
                        sIsSupportFovModeFeature = false;
                    }
                }
            }
        }
        return sInstance;
    }

    /**
     * Calls getFovModeInstance only while nothing is cached, so the flag reflects the last time
     * that method ran. Example: if the property is off at the first call, sInstance becomes the
     * empty instance and the flag false. Later calls return false without reading the property
     * again.
     */
    public static synchronized boolean isSupportFovModeFeature() {
        if (sInstance == null) {
            getFovModeInstance();
        }
        return sIsSupportFovModeFeature;
    }

    public static boolean isFovPhotos(String bucketPath, String path, long dateTakenInMs,
                                      int type) {
        return getFovModeInstance().isFovPhotos(bucketPath, path, dateTakenInMs, type);
    }

    public static boolean isFovPhotos(MediaItem item) {
        return getFovModeInstance().isFovPhotos(item);
    }

    public static boolean isHiddenFileExit(String oldPath, String path) {
        return getFovModeInstance().isHiddenFileExit(oldPath, path);
    }

    public static boolean renameHiddenFile(String oldRootFolder, String oldRelativeFullPath,
                                           String relativePath, String toName) {
        return getFovModeInstance().renameHiddenFile(oldRootFolder, oldRelativeFullPath,
                relativePath, toName);
    }

    public static void clearFovHiddenFile(GalleryApp mApplication, boolean alreadyReCovered) {
        getFovModeInstance().clearFovHiddenFile(mApplication, alreadyReCovered);
    }

    public static boolean isFovModePluginManagerHappens(PhotoFragmentPlugin mPluginManager) {
        return getFovModeInstance().isFovModePluginManagerHappens(mPluginManager);
    }

    /**
     * Builds a JSON object with the media type under From and the FOV source under FovMode, then
     * reports it under ENTER_PHOTOVIEW_ID.
     */
    public static class ReportBigDataJob extends BaseJob<Optional<Void>> {
        private MediaItem mMediaItem;
        private String mMediaType;

        public ReportBigDataJob(MediaItem item, String mediaType) {
            mMediaItem = item;
            mMediaType = mediaType;
        }

        @Override
        public Optional<Void> run(ThreadPool.JobContext jobContext) {
            // Stays 0 unless the item is in FOV mode, in which case the item's special file type
            // is reported instead.
            int fovModeSource = 0;
            if (mMediaItem.isFovMode()) {
                fovModeSource = mMediaItem.getSpecialFileType();
            }
            JsonObject value = new JsonObject();
            value.addProperty("From", mMediaType);
            value.addProperty("FovMode", fovModeSource);
            ReportToBigDataUtils.report(ReportToBigDataUtils.ENTER_PHOTOVIEW_ID, value.toString());
            // There is no result to hand back, so an empty Optional is returned.
            return Optional.empty();
        }

        @Override
        public String workContent() {
            return "Report mediaType To BigData when start photobrowser";
        }
    }

    /**
     * Each call builds a new object whose queries return false or an empty Optional and whose
     * clearFovHiddenFile does nothing.
     */
    private static FovModeFeature createEmptyInstance() {
        return new FovModeFeature() {
            @Override
            public Optional<PhotoFragmentPlugin> loadFovModePluginManager(GalleryContext context) {
                return Optional.empty();
            }

            @Override
            public boolean isHiddenFileExit(String filePath, String mediaType) {
                return false;
            }

            @Override
            public boolean renameHiddenFile(String rootFolder, String oldRelPath,
                                            String oldUnderlyingRel, String newRelPath) {
                return false;
            }

            @Override
            public boolean isFovPhotos(String bucketPath, String path, long dateTakenInMs,
                                       int mediaType) {
                return false;
            }

            @Override
            public boolean isFovPhotos(MediaItem item) {
                return false;
            }

            @Override
            public void clearFovHiddenFile(GalleryApp application, boolean showToast) {
                return;
            }

            @Override
            public boolean isFovModePluginManagerHappens(PhotoFragmentPlugin imp) {
                return false;
            }
        };
    }
}
