/*
 * Connects the gallery's map feature interface to concrete map classes. It starts the map album
 * screen, builds a MapAlbum from encoded cluster and bounds strings, and creates the photo-info
 * map plugin. It also answers type checks, converts coordinates and measures distance, and keeps
 * privacy-policy state. The class holds only constants and no instance state, so each method works
 * on its own by delegating to static helpers or constructors.
 */
package com.huawei.photos.feature.maps;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.MapAlbum;
import com.android.gallery3d.data.MapAlbumParams;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.huawei.gallery.feature.map.IMapsBundleFeature;
import com.android.gallery3d.data.MapLatLng;
import com.huawei.gallery.map.amap.GaoDeMapUtils;
import com.huawei.gallery.map.app.MapAlbumActivity;
import com.huawei.gallery.map.app.MapConverter;
import com.huawei.gallery.map.app.MapFragmentFactory;
import com.huawei.gallery.map.app.MapUtils;
import com.huawei.gallery.map.app.PrivacyVersion;
import com.huawei.gallery.map.photomore.GaoDeFragment;
import com.huawei.gallery.map.photomore.MapFragment;
import com.huawei.gallery.map.photomore.PhotoInfoMapPlugin;
import com.huawei.gallery.photomore.PhotoInfoManager;
import com.huawei.gallery.photomore.PhotoInfoPlugin;
import com.huawei.hms.maps.model.LatLng;

import java.util.Optional;

public class MapsBundleFeatureImpl implements IMapsBundleFeature {
    /**
     * Positions within the parsed bounding string: left, top, right, bottom are read from indices
     * 0, 1, 2 and 3, which is the order MapAlbumParams takes them in.
     */
    private static final int CLUSTER_ALBUM_MAP_RANGE_BOTTOM_INDEX = 3;
    private static final int CLUSTER_ALBUM_MAP_RANGE_LEFT_INDEX = 0;
    private static final int CLUSTER_ALBUM_MAP_RANGE_RIGHT_INDEX = 2;
    private static final int CLUSTER_ALBUM_MAP_RANGE_TOP_INDEX = 1;
    private static final String TAG = "MapsBundleFeatureImpl";

    @Override
    public void startMapAlbumActivity(Activity activity, Bundle bundle) {
        // Both are required: the activity starts the intent and the bundle supplies every extra,
        // so a missing one only logs a warning.
        if (activity == null || bundle == null) {
            GalleryLog.w(TAG, "startMapAlbumActivity exist due to invalid input parameter");
            return;
        }
        // Failures are logged and swallowed, so callers get no sign that the screen did not open.
        try {
            Intent intent = new Intent(activity.getApplicationContext(), MapAlbumActivity.class);
            // The intent already names MapAlbumActivity; setting the package also keeps it
            // resolved inside this application.
            intent.setPackage(activity.getPackageName());
            intent.putExtras(bundle);
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            GalleryLog.e(TAG, "convertUriToPath SQLiteException , " + "start activity with failed. " + e.getMessage());
        } catch (Exception e) {
            GalleryLog.e(TAG, "start activity with "
                    + "'com.huawei.gallery.action.MAP_ALBUM' failed. ");
        }
    }

    @Override
    public Optional<MediaObject> createMapAlbum(GalleryApp application, Path itemPath, MediaSet parent, String clusterId,
            String mapBoundingValue) {
        // clusterId must parse into at least two tokens, id then version; an unparsable token
        // becomes 0 through the safe parser instead of throwing.
        String[] tokens = MapUtils.parseMapString(clusterId);
        long id = Utils.parseLongSafely(tokens[0], 0);
        long version = Utils.parseLongSafely(tokens[1], 0);
        // mapBoundingValue must yield at least four tokens, one per edge constant above; each bad
        // number falls back to 0.0.
        String[] boundTokens = MapUtils.parseMapString(mapBoundingValue);
        double mapLeft = Utils.parseDoubleSafely(boundTokens[CLUSTER_ALBUM_MAP_RANGE_LEFT_INDEX], 0.0);
        double mapTop = Utils.parseDoubleSafely(boundTokens[CLUSTER_ALBUM_MAP_RANGE_TOP_INDEX], 0.0);
        double mapRight = Utils.parseDoubleSafely(boundTokens[CLUSTER_ALBUM_MAP_RANGE_RIGHT_INDEX], 0.0);
        double mapBottom = Utils.parseDoubleSafely(boundTokens[CLUSTER_ALBUM_MAP_RANGE_BOTTOM_INDEX], 0.0);
        // The result is never empty: even all-default values still produce a MapAlbum with id 0
        // and a zero-sized range.
        return Optional.of(new MapAlbum(application, itemPath, parent, id,
                new MapAlbumParams(version, mapLeft, mapTop, mapRight, mapBottom)));
    }

    @Override
    public boolean instanceOfMapAlbum(MediaObject mediaObject) {
        return mediaObject instanceof MapAlbum;
    }

    @Override
    public Optional<PhotoInfoPlugin> createMapPlugin(Context context, PhotoInfoManager manager) {
        // Always returns a new plugin; the Optional only fits the interface's signature.
        return Optional.of(new PhotoInfoMapPlugin(context, manager));
    }

    public boolean isGaodeFragment(Object object) {
        return object instanceof GaoDeFragment;
    }

    public float getGaoDeMapUtilsAcceptableMinLevel(float zoom) {
        // The zoom argument is ignored; a fixed entry of the scale table is used.
        return (float) GaoDeMapUtils.METER_PER_PX_ARRAY_GAODE[6];
    }

    @Override
    public boolean isInstanceOfMapFragment(Fragment object) {
        return object instanceof MapFragment;
    }

    @Override
    public void updateMapPrivacyVersion(String policyVersion) {
        // This version keeps one privacy version of its own: the statement shown is taken as read.
        PrivacyVersion.updatePrivacyVersion(GalleryUtils.getContext());
    }

    @Override
    public void updateMapPrivacyRecord(Context context, boolean isChecked) {
        // Agreeing records the privacy version; a withdrawal is kept by the caller's policy flag,
        // which asks for the policy again.
        if (isChecked) {
            PrivacyVersion.updatePrivacyVersion(context);
        }
    }

    @Override
    public void initMaps(Application application) {
        MapFragmentFactory.initMaps(application);
    }

    @Override
    public boolean isMapReady(Application application) {
        // The application argument is unused; readiness comes from MapFragmentFactory's own state.
        return MapFragmentFactory.isMapReady();
    }

    @Override
    public Optional<LatLng> transform(double latitude, double longitude) {
        // The converted point comes back as a MapLatLng and is copied field by field into the HMS
        // LatLng type the interface returns.
        MapLatLng position = MapConverter.transform(latitude, longitude, new MapLatLng());
        return Optional.of(new LatLng(position.latitude, position.longitude));
    }

    @Override
    public float calculateLineDistance(LatLng from, LatLng to) {
        // A one-element array makes Location.distanceBetween write only the distance in meters;
        // longer arrays would also receive bearings.
        float[] results = new float[1];
        Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, results);
        return results[0];
    }

    @Override
    public void setUniqueId(int uniqueId, PhotoInfoPlugin photoInfoPlugin) {
        // Only the map plugin carries a unique id, so other plugin types are left unchanged and
        // just logged.
        if (photoInfoPlugin instanceof PhotoInfoMapPlugin) {
            ((PhotoInfoMapPlugin) photoInfoPlugin).setUniqueId(uniqueId);
        } else {
            GalleryLog.d(TAG, "photoInfoPlugin is not instanceof PhotoInfoMapPlugin");
        }
    }

    @Override
    public boolean isNeedShowAmapPolicy(Context context) {
        // The policy is needed exactly when MapFragmentFactory would choose GaoDeMapFragment for
        // this context.
        return MapFragmentFactory.shouldUseGaoDeMapFragment(context);
    }

    @Override
    public boolean isNeedShowBaiDuPolicy(Context context) {
        // This version has no Baidu map.
        return false;
    }

    @Override
    public boolean isNeedShowMapPolicy(Context context) {
        // Because the Baidu check always returns false, this currently equals
        // isNeedShowAmapPolicy(context).
        return isNeedShowAmapPolicy(context) || isNeedShowBaiDuPolicy(context);
    }
}
