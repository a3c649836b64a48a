/*
 * Supplies the gallery's vision feature through one lazily loaded implementation and a set of
 * static wrappers that forward to it. The first call to getGalleryVisionFeatureInstance asks
 * AppFeatureLoader for the feature entry and caches the result under the class lock. If nothing
 * usable loads, it caches a do-nothing implementation instead, so the getter and every wrapper
 * built on it never meet a null. The cache and the support flag are shared static state, and the
 * flag records whether a real implementation was found. isSupportVisionService adds
 * system-property and Discover-tab checks on top of that flag.
 */
package com.huawei.gallery.feature.galleryvision;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.feature.AppFeatureLoader;
import com.huawei.gallery.feature.IFeature;
import com.huawei.gallery.feature.discover.DiscoverPolicy;
import com.huawei.gallery.fullclone.FullCloneUtils;
import com.huawei.gallery.util.logutils.MyPrinter;
import com.huawei.util.SystemPropertiesManager;

import java.util.Optional;

public class GalleryVisionPolicy {
    public static final String QUERY_DISPLAY_PORTRAIT = "";
    private static final String TAG = LogTags.getSearchTag(GalleryVisionPolicy.class.getSimpleName());
    private static final MyPrinter LOG = new MyPrinter(TAG);
    private static IGalleryVisionFeature sInstance = null;
    private static boolean sIsSupportGalleryVisionFeature = false;

    /**
     * Loads at most once: after the first call sInstance is non-null, either the loaded feature or
     * the fallback, so a failed load is never retried.
     */
    public static synchronized IGalleryVisionFeature getGalleryVisionFeatureInstance() {
        if (sInstance == null) {
            Optional<IFeature> instance = AppFeatureLoader.loadFeature(IGalleryVisionFeature.ENTRY_CLASS_PATH,
                    IGalleryVisionFeature.CLASS_PATH);
            // An empty Optional yields null, and null fails instanceof, so an empty or wrongly
            // typed load result falls through to the fallback.
            if (instance.orElse(null) instanceof IGalleryVisionFeature) {
                sInstance = (IGalleryVisionFeature) instance.get();
            }
            // Set before the fallback is substituted, so the flag is true only for a really loaded
            // implementation.
            sIsSupportGalleryVisionFeature = sInstance != null;
            if (sInstance == null) {
                sInstance = createEmptyInstance();
            }
        }
        return sInstance;
    }

    /**
     * The null check and the flag read are done under the class lock. The actual load happens
     * inside the synchronized getter.
     */
    public static synchronized boolean isSupportGalleryVisionFeature() {
        if (sInstance == null) {
            getGalleryVisionFeatureInstance();
        }
        return sIsSupportGalleryVisionFeature;
    }

    public static boolean isSupportVisionService(Context context) {
        if (context == null) {
            LOG.w("isSupportVisionService false, context is null");
            return false;
        }
        // Short-circuit order matters: the feature load triggered by isSupportGalleryVisionFeature
        // only runs once both earlier checks have passed.
        return SystemPropertiesManager.getInstance().isSupportClassifyAlbum()
                && DiscoverPolicy.isSupportDiscoverTab(context)
                && isSupportGalleryVisionFeature();
    }

    public static void startVisionServiceCallProcess(Context context, Intent intent) {
        // Unlike startVisionService, this path skips the full-clone restore check and passes true
        // for isCallProcess.
        getGalleryVisionFeatureInstance().startVisionService(context, intent, true);
    }

    public static void startVisionService(Context context, Intent intent) {
        // While a full clone restore is running, the service is not started at all and the call
        // returns silently.
        if (FullCloneUtils.isFullCloneRestoring()) {
            LOG.i("full clone restoring, no need vision service");
            return;
        }
        getGalleryVisionFeatureInstance().startVisionService(context, intent, false);
    }

    public static void stopVisionService(Context context, Intent intent) {
        getGalleryVisionFeatureInstance().stopVisionService(context, intent);
    }

    public static int getCurrentBattery(Intent intent) {
        return getGalleryVisionFeatureInstance().getCurrentBattery(intent);
    }

    public static void initVisionManager(Application mApp) {
        getGalleryVisionFeatureInstance().initVisionManager(mApp);
    }

    public static void quitVisionManager() {
        getGalleryVisionFeatureInstance().quitVisionManager();
    }

    public static void cancelNotification(Context context, Intent intent) {
        getGalleryVisionFeatureInstance().cancelNotification(context, intent);
    }

    public static String getQueryDisplayPortraitTag() {
        return getGalleryVisionFeatureInstance().getQueryDisplayPortraitTag();
    }

    public static Cursor queryDisplayPortraitInfo(SQLiteDatabase db) {
        // Turns an empty Optional into null, so callers must null-check; with the fallback
        // implementation this always returns null.
        return getGalleryVisionFeatureInstance().queryDisplayPortraitInfo(db).orElse(null);
    }

    public static int getAlgoVersion(Context context) {
        return getGalleryVisionFeatureInstance().getAlgoVersion(context);
    }

    /**
     * Does not trigger loading, so it returns null until getGalleryVisionFeatureInstance has run
     * once.
     */
    public static synchronized IGalleryVisionFeature getInstance() {
        return sInstance;
    }

    private static IGalleryVisionFeature createEmptyInstance() {
        return new IGalleryVisionFeature() {
            // Fallback version -1, the same number as Constants.INVALID_VERSION.
            private static final int ALGO_VERSION = -1;

            public void startVisionService(Context context, Intent mIntent, boolean isCallProcess) {
            }

            public void stopVisionService(Context context, Intent mIntent) {
            }

            public int getCurrentBattery(Intent intent) {
                return 0;
            }

            public void initVisionManager(Application mApp) {
            }

            public void quitVisionManager() {
            }

            public void cancelNotification(Context context, Intent intent) {
            }

            public String getQueryDisplayPortraitTag() {
                return GalleryVisionPolicy.QUERY_DISPLAY_PORTRAIT;
            }

            public Optional<Cursor> queryDisplayPortraitInfo(SQLiteDatabase db) {
                return Optional.empty();
            }

            public int getAlgoVersion(Context context) {
                return ALGO_VERSION;
            }
        };
    }
}
