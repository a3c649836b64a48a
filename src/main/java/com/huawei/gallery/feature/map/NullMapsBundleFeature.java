/*
 * Do-nothing implementation of the map feature that the wrapper falls back to when the real
 * implementation cannot be loaded. Void methods ignore their arguments, queries answer false, and
 * Optional results are empty. The distance method answers -1.0f. Callers therefore see one
 * consistent "maps unavailable" state and never need to check the feature object itself for null.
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
import com.huawei.gallery.photomore.PhotoInfoManager;
import com.huawei.gallery.photomore.PhotoInfoPlugin;
import com.huawei.hms.maps.model.LatLng;

import java.util.Optional;

public class NullMapsBundleFeature implements IMapsBundleFeature {
    @Override // com.huawei.gallery.feature.map.IMapsBundleFeature
    public void startMapAlbumActivity(Activity hostActivity, Bundle data) {
    }

    @Override // com.huawei.gallery.feature.map.IMapsBundleFeature
    public Optional<MediaObject> createMapAlbum(GalleryApp application, Path path, MediaSet baseSet, String clusterId, String mapBoundingValue) {
        // Empty, so the wrapper hands callers null instead of a map album.
        return Optional.empty();
    }

    @Override // com.huawei.gallery.feature.map.IMapsBundleFeature
    public boolean instanceOfMapAlbum(MediaObject mediaSet) {
        // False for any argument, null included.
        return false;
    }

    @Override // com.huawei.gallery.feature.map.IMapsBundleFeature
    public void initMaps(Application application) {
    }

    @Override // com.huawei.gallery.feature.map.IMapsBundleFeature
    public Optional<LatLng> transform(double latitude, double longitude) {
        return Optional.empty();
    }

    @Override // com.huawei.gallery.feature.map.IMapsBundleFeature
    public float calculateLineDistance(LatLng from, LatLng to) {
        // Negative on purpose. A real line distance is never below zero, so a caller can test for
        // a result below 0 to detect the missing feature.
        return -1.0f;
    }

    @Override // com.huawei.gallery.feature.map.IMapsBundleFeature
    public boolean isMapReady(Application application) {
        // False is consistent with initMaps doing nothing here, so maps never report as
        // initialised.
        return false;
    }

    @Override // com.huawei.gallery.feature.map.IMapsBundleFeature
    public Optional<PhotoInfoPlugin> createMapPlugin(Context context, PhotoInfoManager photoInfoManager) {
        // Empty, so the wrapper returns null and no plugin is attached.
        return Optional.empty();
    }

    @Override // com.huawei.gallery.feature.map.IMapsBundleFeature
    public boolean isInstanceOfMapFragment(Fragment photoPage) {
        return false;
    }

    @Override // com.huawei.gallery.feature.map.IMapsBundleFeature
    public void updateMapPrivacyRecord(Context context, boolean isChecked) {
    }

    @Override // com.huawei.gallery.feature.map.IMapsBundleFeature
    public void updateMapPrivacyVersion(String policyVersion) {
    }

    @Override // com.huawei.gallery.feature.map.IMapsBundleFeature
    public void setUniqueId(int id, PhotoInfoPlugin photoInfoPlugin) {
    }

    @Override // com.huawei.gallery.feature.map.IMapsBundleFeature
    public boolean isNeedShowAmapPolicy(Context context) {
        // No map privacy prompt is requested while the real feature is absent; the same holds for
        // the two policy checks below.
        return false;
    }

    @Override // com.huawei.gallery.feature.map.IMapsBundleFeature
    public boolean isNeedShowBaiDuPolicy(Context context) {
        return false;
    }

    @Override // com.huawei.gallery.feature.map.IMapsBundleFeature
    public boolean isNeedShowMapPolicy(Context context) {
        return false;
    }
}
