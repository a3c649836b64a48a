/*
 * Gives the rest of the gallery access to the map feature by forwarding each call to an
 * implementation that is resolved on first use. The first call to any forwarding method loads the
 * class named by IMapsBundleFeature.CLASS_PATH and caches it. If nothing loads or the object has
 * another type, a NullMapsBundleFeature is cached instead, so every later call still has a target.
 * Optional results are unwrapped to null here, so callers of this wrapper must check for null.
 */
package com.huawei.gallery.feature.map;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.huawei.gallery.feature.BundleFeatureLoader;
import com.huawei.gallery.feature.BundleFeatureWrapper;
import com.huawei.gallery.feature.IBundleFeature;
import com.huawei.gallery.photomore.PhotoInfoManager;
import com.huawei.gallery.photomore.PhotoInfoPlugin;
import com.huawei.hms.maps.model.LatLng;

public class MapsBundleFeatureWrapper extends BundleFeatureWrapper {
    public static final String FEATURE_NAME = "Maps";
    /**
     * Null until the first call to getBundleFeatureImplInstance. It is assigned only there and
     * never replaced, so a failed load leaves this wrapper on the no-op feature for its lifetime.
     */
    private IMapsBundleFeature mMapsBundleFeatureImpl;

    public MapsBundleFeatureWrapper(Context context) {
        super(context, FEATURE_NAME);
    }

    @Override // com.huawei.gallery.feature.BundleFeatureWrapper
    public boolean isSupported() {
        // Reads only the base class flag and does not load the implementation. A true result can
        // still be followed by no-op behaviour if the loaded class does not implement
        // IMapsBundleFeature.
        return this.mIsInstalled;
    }

    public void startMapAlbumActivity(Activity activity, Bundle data) {
        getBundleFeatureImplInstance().startMapAlbumActivity(activity, data);
    }

    public MediaObject createMapAlbum(GalleryApp app, Path path, MediaSet mediaSet, String clusterId, String mapBoundingValue) {
        // orElse(null) turns an empty Optional into null, so under the no-op feature this always
        // returns null.
        return getBundleFeatureImplInstance().createMapAlbum(app, path, mediaSet, clusterId, mapBoundingValue).orElse(null);
    }

    public boolean instanceOfMapAlbum(MediaObject mediaSet) {
        return getBundleFeatureImplInstance().instanceOfMapAlbum(mediaSet);
    }

    public void initMaps(Application application) {
        getBundleFeatureImplInstance().initMaps(application);
    }

    public LatLng transform(double latitude, double longitude) {
        // Under the no-op feature, for example, transform(30.0, 120.0) yields an empty Optional
        // and this returns null.
        return getBundleFeatureImplInstance().transform(latitude, longitude).orElse(null);
    }

    public float calculateLineDistance(LatLng from, LatLng to) {
        // Returns -1.0f under the no-op feature, so a negative result means maps are unavailable.
        return getBundleFeatureImplInstance().calculateLineDistance(from, to);
    }

    public boolean isMapReady(Application application) {
        return getBundleFeatureImplInstance().isMapReady(application);
    }

    public PhotoInfoPlugin createMapPlugin(Context context, PhotoInfoManager photoInfoManager) {
        // Null when no plugin is produced, which callers must handle before using the result.
        return getBundleFeatureImplInstance().createMapPlugin(context, photoInfoManager).orElse(null);
    }

    public boolean isInstanceOfMapFragment(Fragment fragment) {
        return getBundleFeatureImplInstance().isInstanceOfMapFragment(fragment);
    }

    public static MapsBundleFeatureWrapper getInstanceInAppProcess(Context appContext) {
        // Instance creation is left entirely to BundleFeatureLoader; this method adds no caching
        // of its own.
        return BundleFeatureLoader.buildMapsBundleFeatureWrapperWithAppContext(appContext);
    }

    // Loads the dynamic maps implementation once, falling back to a no-op feature.
    @Override
    protected synchronized IMapsBundleFeature getBundleFeatureImplInstance() {
        // Because the method is synchronized, the null check and the assignment happen together,
        // so concurrent first callers trigger a single load and all receive the same cached
        // object.
        if (this.mMapsBundleFeatureImpl != null) {
            return this.mMapsBundleFeatureImpl;
        }
        IBundleFeature hmsFeature = loadDynamicFeature(this.mHostContext, IMapsBundleFeature.CLASS_PATH).orElse(null);
        // instanceof is also false for null, which covers the empty Optional from a failed load.
        if (hmsFeature instanceof IMapsBundleFeature) {
            this.mMapsBundleFeatureImpl = (IMapsBundleFeature) hmsFeature;
        } else {
            // Caching the no-op object means a missing bundle is not retried on later calls.
            this.mMapsBundleFeatureImpl = new NullMapsBundleFeature();
        }
        return this.mMapsBundleFeatureImpl;
    }

    public void updateMapPrivacyRecord(Context context, boolean isChecked) {
        getBundleFeatureImplInstance().updateMapPrivacyRecord(context, isChecked);
    }

    public void updateMapPrivacyVersion(String policyVersion) {
        getBundleFeatureImplInstance().updateMapPrivacyVersion(policyVersion);
    }

    public void setUniqueId(int id, PhotoInfoPlugin photoInfoPlugin) {
        getBundleFeatureImplInstance().setUniqueId(id, photoInfoPlugin);
    }

    public boolean isNeedShowAmapPolicy(Context context) {
        return getBundleFeatureImplInstance().isNeedShowAmapPolicy(context);
    }

    public boolean isNeedShowBaiDuPolicy(Context context) {
        return getBundleFeatureImplInstance().isNeedShowBaiDuPolicy(context);
    }

    public boolean isNeedShowMapPolicy(Context context) {
        return getBundleFeatureImplInstance().isNeedShowMapPolicy(context);
    }
}
