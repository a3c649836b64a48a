/*
 * Lazily loads the discover feature through AppFeatureLoader and shares one IDiscoverFeature
 * instance, falling back to a private do-nothing implementation when loading fails. A separate
 * flag records whether the real feature loaded, and isSupportDiscoverTab combines that flag with
 * product checks. The fallback's classify operations ignore every request, so file actions go
 * through without effect. The synchronized statics share the two fields, and the first call to
 * either of them decides the result.
 */
package com.huawei.gallery.feature.discover;

import android.content.Context;
import android.os.Handler;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.ui.SelectionManager;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.app.ImmersionFragment;
import com.huawei.gallery.feature.AppFeatureLoader;
import com.huawei.gallery.feature.IFeature;
import com.huawei.gallery.photoshare.utils.ClassifyFileOperation;
import com.huawei.gallery.util.logutils.MyPrinter;
import com.huawei.util.ProductShape;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class DiscoverPolicy {
    private static final String TAG = LogTags.getSearchTag("DiscoverPolicy");
    private static final MyPrinter LOG = new MyPrinter(TAG);
    /**
     * False before the first load attempt and false when the fallback is in use.
     */
    private static boolean sIsSupportDiscoverFeature;
    /**
     * Holds the loaded feature or the fallback, and is non-null after the first call to
     * getDiscoverFeatureInstance.
     */
    private static IDiscoverFeature sFeatureInstance = null;

    private DiscoverPolicy() {
    }

    public static synchronized IDiscoverFeature getDiscoverFeatureInstance() {
        // Logged on every call, including calls that only return the cached instance.
        LOG.d("getDiscoverFeatureInstance begin:");
        if (sFeatureInstance == null) {
            IFeature feature = AppFeatureLoader.loadFeature(IDiscoverFeature.FEATURE_ENTRY_CLASS_PATH,
                    IDiscoverFeature.CLASS_PATH).orElse(null);
            // instanceof also rejects null, so a missing class and an unexpected type both leave
            // sFeatureInstance null here.
            if (feature instanceof IDiscoverFeature) {
                sFeatureInstance = (IDiscoverFeature) feature;
            }
            // Must run before the fallback is assigned, otherwise the instance would always be
            // non-null and the flag always true.
            sIsSupportDiscoverFeature = (sFeatureInstance != null);
            LOG.d("load discover feature success? " + sIsSupportDiscoverFeature);
            if (sFeatureInstance == null) {
                sFeatureInstance = createEmptyInstance();
            }
        }
        return sFeatureInstance;
    }

    /**
     * Forces the load when nothing has run yet, since the flag is undefined before it.
     */
    public static synchronized boolean isSupportDiscoverFeature() {
        if (sFeatureInstance == null) {
            getDiscoverFeatureInstance();
        }
        return sIsSupportDiscoverFeature;
    }

    /**
     * The tab is allowed when the lite-product check passes, or when the tab is not trimmed for
     * this context and the device is not a home-vision product. In either case the real feature
     * must also have loaded. For example, a passing lite check with a failed feature load returns
     * false.
     */
    public static boolean isSupportDiscoverTab(Context context) {
        // Short-circuits: when the lite-product check is true, neither the context check nor the
        // product-shape check is evaluated.
        boolean supportDiscoverTab = GalleryUtils.isProductLiteSupportDiscoverTab()
                || (!GalleryUtils.shouldTrimDiscoverTab(context) && !ProductShape.isHomeVision());
        return supportDiscoverTab && isSupportDiscoverFeature();
    }

    /**
     * Builds a new anonymous ClassifyFileOperation on each call in which every action does
     * nothing.
     */
    private static ClassifyFileOperation getEmptyClassifyFileOperation() {
        return new ClassifyFileOperation() {
            public void hideFile() {
            }

            public void deleteFile() {
            }

            public void moveToOtherTag(String newTagName) {
            }

            public void createNewTag(String newTagName) {
            }

            public void moveOutFromClassify() {
            }
        };
    }

    private static IDiscoverFeature createEmptyInstance() {
        return new DiscoverFeature();
    }

    /**
     * Fallback used when the real feature is absent: Optional methods return empty, list methods
     * return new empty lists, and classify factories return do-nothing operations instead of null.
     */
    private static class DiscoverFeature implements IDiscoverFeature {

        @Override
        public Optional<ImmersionFragment> createDiscoverMainFragment() {
            return Optional.empty();
        }

        @Override
        public Optional<Class> getPeopleDetailAlbumActivityClass() {
            return Optional.empty();
        }

        @Override
        public Optional<Class> getPhotoShareAlbumActivityClass() {
            return Optional.empty();
        }

        @Override
        public Optional<Class> getPhotoShareTagAlbumSetActivityClass() {
            return Optional.empty();
        }

        @Override
        public Optional<Class> getDiscoverMoreAlbumActivityClass() {
            return Optional.empty();
        }

        /**
         * Ignores every argument, including operationType.
         */
        @Override
        public ClassifyFileOperation createMultiClassifyOperation(GalleryContext activityContext, SelectionManager selectionManager,
                                                                  Handler handler, int operationType) {
            return getEmptyClassifyFileOperation();
        }

        @Override
        public ClassifyFileOperation createSingleClassifyOperation(GalleryContext activityContext, int operationType,
                                                                   Handler handler, MediaItem photoHit) {
            return getEmptyClassifyFileOperation();
        }

        /**
         * Returns a new empty list rather than null, so callers can iterate it without checks.
         */
        @Override
        public List<String> getAllPortraitTagName(GalleryApp galleryApp) {
            return new ArrayList<String>();
        }

        @Override
        public List<String> getAllGroupTagName(GalleryApp galleryApp) {
            return new ArrayList<String>();
        }

        public void pingServerAndDownLoadCover(Context context) {
        }

        @Override
        public void startGroupPhotoService(Context context) {
        }
    }
}
