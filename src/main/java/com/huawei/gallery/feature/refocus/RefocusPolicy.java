/*
 * Lazily resolves one shared IRefocusFeature: the first call asks AppFeatureLoader for the dynamic
 * module, keeps it if it implements the interface, records and logs whether that worked, and
 * otherwise installs RefocusFeature, a private stub whose methods do nothing and return false or
 * empty. Unlike the photo-rectify policy there is no system-property gate, so a load is attempted
 * on the first call. Both public methods synchronize on the class and share the cached instance
 * and the support flag.
 */
package com.huawei.gallery.feature.refocus;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.app.plugin.PhotoFragmentPlugin;
import com.huawei.gallery.feature.AppFeatureLoader;
import com.huawei.gallery.feature.IFeature;
import com.huawei.gallery.util.logutils.MyPrinter;

import java.util.Optional;

public class RefocusPolicy {
    private static final String TAG = LogTags.getRefocusTag("RefocusPolicy");
    private static final MyPrinter LOG = new MyPrinter(TAG);

    /**
     * Reflects only whether the loaded module was usable; it stays false while the stub is in use.
     */
    private static boolean sIsSupportRefocusFeature = false;

    /**
     * Non-null after the first resolve and never cleared, so a failed load is not retried later.
     */
    private static IRefocusFeature sFeatureInstance = null;

    private RefocusPolicy() {
    }

    public static synchronized IRefocusFeature getRefocusFeatureInstance() {
        if (sFeatureInstance == null) {
            Optional<IFeature> feature = AppFeatureLoader.loadFeature(IRefocusFeature.FEATURE_ENTRY_CLASS_PATH, IRefocusFeature.CLASS_PATH);
            IFeature realFeature = feature.orElse(null);
            if (realFeature instanceof IRefocusFeature) {
                sFeatureInstance = (IRefocusFeature) realFeature;
            }
            // Read before the stub replaces null; checking after that assignment would always
            // report support.
            sIsSupportRefocusFeature = sFeatureInstance != null;
            LOG.d("Load refocus feature success? " + sIsSupportRefocusFeature);
            if (sFeatureInstance == null) {
                sFeatureInstance = createEmptyInstance();
            }
        }
        return sFeatureInstance;
    }

    public static synchronized boolean isSupportRefocusFeature() {
        // Forces resolution so the flag is never read at its false default before any load was
        // tried.
        if (sFeatureInstance == null) {
            getRefocusFeatureInstance();
        }
        return sIsSupportRefocusFeature;
    }

    private static IRefocusFeature createEmptyInstance() {
        return new RefocusFeature();
    }

    /**
     * Fallback when the module is missing: void methods ignore their arguments and every query
     * reports no support or an empty result, so callers can use it without null checks.
     */
    private static class RefocusFeature implements IRefocusFeature {
        public Optional<String> findWideApertureFilterType(int filterId) {
            return Optional.empty();
        }

        public Optional<Bundle> appendDataInfo(MediaItem item, Bundle data) {
            return Optional.empty();
        }

        public boolean isSupportPhotoEdit(String mimeType, int type) {
            return false;
        }

        public void startRefocusPage(MediaItem item, Context context, Bundle intentData, int requestCode) {
        }

        public boolean supportHaisi() {
            return false;
        }

        public boolean supportWestalgo() {
            return false;
        }

        public boolean isRangeMeasurePageNeedDisableTransition(Class<?> srcClassName, Class<?> dstClassName) {
            return false;
        }

        public boolean isItemSupportRangeMeasure(MediaItem item) {
            return false;
        }

        public boolean isRefocusPhotoManagerHappens(PhotoFragmentPlugin photoFragmentPlugin) {
            return false;
        }

        public Optional<PhotoFragmentPlugin> createRefocusPhotoMorePlugin(GalleryContext galleryContext) {
            return Optional.empty();
        }

        public boolean isRefocusPageNeedDisableTransition(Class<?> srcClassName, Class<?> dstClassName) {
            return false;
        }

        public void startWideAperturePhoto3DActivity(FragmentActivity activity, Bundle data, int modelType) {
        }

        public Optional<PhotoFragmentPlugin> createWideAperture3DPhotoMorePlugin(GalleryContext galleryContext) {
            return Optional.empty();
        }
    }

}
