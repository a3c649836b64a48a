/*
 * Declares the map feature that the gallery loads at run time from a separate bundle. Results that
 * may be absent are returned as Optional, so a do-nothing implementation can answer empty instead
 * of null.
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
import com.huawei.gallery.feature.IBundleFeature;
import com.huawei.gallery.photomore.PhotoInfoManager;
import com.huawei.gallery.photomore.PhotoInfoPlugin;
import com.huawei.hms.maps.model.LatLng;

import java.util.Optional;

public interface IMapsBundleFeature extends IBundleFeature {
    /**
     * Fully qualified class name passed to the dynamic loader. If the loaded object does not
     * implement this interface, the wrapper uses the no-op feature instead.
     */
    String CLASS_PATH = "com.huawei.photos.feature.maps.MapsBundleFeatureImpl";

    /**
     * The no-op implementation returns -1.0f, a negative value that no real distance takes.
     */
    float calculateLineDistance(LatLng from, LatLng to);

    Optional<MediaObject> createMapAlbum(GalleryApp galleryApp, Path path, MediaSet mediaSet, String clusterId, String mapBoundingValue);

    Optional<PhotoInfoPlugin> createMapPlugin(Context context, PhotoInfoManager photoInfoManager);

    void initMaps(Application application);

    boolean instanceOfMapAlbum(MediaObject mediaObject);

    boolean isInstanceOfMapFragment(Fragment fragment);

    boolean isMapReady(Application application);

    boolean isNeedShowAmapPolicy(Context context);

    boolean isNeedShowBaiDuPolicy(Context context);

    boolean isNeedShowMapPolicy(Context context);

    void setUniqueId(int uniqueId, PhotoInfoPlugin photoInfoPlugin);

    void startMapAlbumActivity(Activity activity, Bundle bundle);

    /**
     * Empty when no coordinate conversion is available, which is the case for every input under
     * the no-op feature.
     */
    Optional<LatLng> transform(double latitude, double longitude);

    void updateMapPrivacyRecord(Context context, boolean isChecked);

    void updateMapPrivacyVersion(String policyVersion);
}
