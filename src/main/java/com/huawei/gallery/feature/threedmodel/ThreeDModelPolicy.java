/*
 * Supplies one IThreeDModelFeature. On a lite product each call returns a fresh do-nothing
 * instance. Otherwise the first call loads the implementation by class name through
 * AppFeatureLoader, logs and records whether that worked, and falls back to the do-nothing
 * instance, so the returned value is never null. Both public methods are synchronized on the
 * class, so a non-lite load happens once.
 */
package com.huawei.gallery.feature.threedmodel;

import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.app.plugin.PhotoFragmentPlugin;
import com.huawei.gallery.feature.AppFeatureLoader;
import com.huawei.gallery.feature.IFeature;
import com.huawei.gallery.util.MyPrinter;

public class ThreeDModelPolicy {
    private static final String TAG = LogTags.getStoryTag("ThreeDModelPolicy");
    private static final MyPrinter LOG = new MyPrinter(TAG);
    /**
     * True only when the loader returned an IThreeDModelFeature; the lite branch leaves it false.
     */
    private static boolean sIsSupportThreeDModleFeature = false;
    /**
     * Null only until the first call, then either the loaded feature or the fallback.
     */
    private static IThreeDModelFeature sThreeDModleFeature = null;

    public static synchronized IThreeDModelFeature getThreeDModelFeatureInstance() {
        IThreeDModelFeature iThreeDModelFeature;
        synchronized (ThreeDModelPolicy.class) {
            if (GalleryUtils.PRODUCT_LITE) {
                sThreeDModleFeature = createEmptyInstance();
                iThreeDModelFeature = sThreeDModleFeature;
            } else {
                if (sThreeDModleFeature == null) {
                    IFeature feature = AppFeatureLoader.loadFeature(
                            "com.huawei.gallery.featurelayer.feature.dynamic.ThreeDModelFeatureEntry",
                            "com.huawei.gallery.feature.threedmodel.IThreeDModelFeature").orElse(null);
                    // Fails for both a null load result and an object of another type, leading to
                    // the fallback below.
                    if (feature instanceof IThreeDModelFeature) {
                        sThreeDModleFeature = (IThreeDModelFeature) feature;
                    }
                    // Computed before the fallback is assigned, since afterwards the field is
                    // never null.
                    boolean isLoaded = sThreeDModleFeature != null;
                    sIsSupportThreeDModleFeature = isLoaded;
                    LOG.d("Load threedmodel feature success? " + "" + isLoaded);
                    if (sThreeDModleFeature == null) {
                        sThreeDModleFeature = createEmptyInstance();
                    }
                }
                iThreeDModelFeature = sThreeDModleFeature;
            }
        }
        return iThreeDModelFeature;
    }

    /**
     * Reports whether the 3D model feature loaded; the flag is read under the class lock and the
     * first call triggers the load.
     */
    public static synchronized boolean isSupportRefocusFeature() {
        if (sThreeDModleFeature == null) {
            getThreeDModelFeatureInstance();
        }
        return sIsSupportThreeDModleFeature;
    }

    private static IThreeDModelFeature createEmptyInstance() {
        // Returns null for the plugin and false for both checks, so the feature reads as
        // unsupported.
        return new IThreeDModelFeature() {
            @Override
            public PhotoFragmentPlugin createThreeDModelImageManager(GalleryContext context) {
                return null;
            }

            @Override
            public boolean is3DModelImageSpecialFileType(int fileType) {
                return false;
            }

            @Override
            public boolean isThreeDModelImageNativeSupport() {
                return false;
            }
        };
    }
}
