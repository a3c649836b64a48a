package com.huawei.photos.feature.maps;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.MapAlbum;
import com.android.gallery3d.data.MapAlbumParams;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.GalleryLog;
import com.huawei.gallery.feature.map.IMapsBundleFeature;
import com.huawei.gallery.map.amap.GaoDeMapUtils;
import com.huawei.gallery.map.app.MapAlbumActivity;
import com.huawei.gallery.map.app.MapFragmentFactory;
import com.huawei.gallery.map.app.MapUtils;
import com.huawei.gallery.map.app.PrivacyVersion;
import com.huawei.gallery.map.photomore.GaoDeFragment;
import com.huawei.gallery.map.photomore.MapFragment;
import com.huawei.gallery.map.photomore.PhotoInfoMapPlugin;
import com.huawei.gallery.photomore.PhotoInfoManager;
import com.huawei.gallery.photomore.PhotoInfoPlugin;

public class MapsBundleFeatureImpl implements IMapsBundleFeature {
    /**
     * Bounding-string token positions, in the order left, top, right, bottom.
     */
    private static final int CLUSTER_ALBUM_MAP_RANGE_BOTTOM_INDEX = 3;
    private static final int CLUSTER_ALBUM_MAP_RANGE_LEFT_INDEX = 0;
    private static final int CLUSTER_ALBUM_MAP_RANGE_RIGHT_INDEX = 2;
    private static final int CLUSTER_ALBUM_MAP_RANGE_TOP_INDEX = 1;
    private static final String TAG = "MapsBundleFeatureImpl";

    @Override
    public void startMapAlbumActivity(Activity activity, Bundle bundle) {
        // A null activity or bundle is logged and ignored, so callers get no exception.
        if (activity == null || bundle == null) {
            GalleryLog.w(TAG, "startMapAlbumActivity exist due to invalid input parameter");
            return;
        }
        try {
            Intent intent = new Intent(activity.getApplicationContext(), MapAlbumActivity.class);
            // Limits resolution to this app's own package. The extras are copied from the caller's
            // bundle unchanged.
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
    public MediaObject createMapAlbum(GalleryApp application, Path itemPath, MediaSet parent, String clusterId,
            String mapBoundingValue) {
        // The cluster id must split into at least two tokens (id, version), and the bounding value
        // into at least four, or the indexing below throws. A token that is present but not a
        // number becomes 0.
        String[] tokens = MapUtils.parseMapString(clusterId);
        long id = Utils.parseLongSafely(tokens[0], 0);
        long version = Utils.parseLongSafely(tokens[1], 0);
        String[] boundTokens = MapUtils.parseMapString(mapBoundingValue);
        // Out-of-range or malformed coordinates fall back to 0.0 rather than failing, so the album
        // may get a zero-width bound.
        double mapLeft = Utils.parseDoubleSafely(boundTokens[CLUSTER_ALBUM_MAP_RANGE_LEFT_INDEX], 0.0);
        double mapTop = Utils.parseDoubleSafely(boundTokens[CLUSTER_ALBUM_MAP_RANGE_TOP_INDEX], 0.0);
        double mapRight = Utils.parseDoubleSafely(boundTokens[CLUSTER_ALBUM_MAP_RANGE_RIGHT_INDEX], 0.0);
        double mapBottom = Utils.parseDoubleSafely(boundTokens[CLUSTER_ALBUM_MAP_RANGE_BOTTOM_INDEX], 0.0);
        return new MapAlbum(application, itemPath, parent, id,
                new MapAlbumParams(version, mapLeft, mapTop, mapRight, mapBottom));
    }

    @Override
    public boolean instanceOfMapAlbum(MediaObject mediaObject) {
        return mediaObject instanceof MapAlbum;
    }

    @Override
    public PhotoInfoPlugin createMapPlugin(Context context, PhotoInfoManager manager) {
        return new PhotoInfoMapPlugin(context, manager);
    }

    @Override
    public boolean isGaodeFragment(Object object) {
        return object instanceof GaoDeFragment;
    }

    @Override
    public float getGaoDeMapUtilsAcceptableMinLevel(float zoom) {
        // The zoom argument is ignored; a fixed entry of the scale table is used.
        return (float) GaoDeMapUtils.METER_PER_PX_ARRAY_GAODE[6];
    }

    @Override
    public boolean isInstanceOfMapFragment(Object object) {
        return object instanceof MapFragment;
    }

    @Override
    public void updateMapPrivacyVersion(Context context) {
        PrivacyVersion.updatePrivacyVersion(context);
    }

    @Override
    public void setUniqueId(int uniqueId, PhotoInfoPlugin photoInfoPlugin) {
        // Only map plugins carry a unique id. Any other plugin type is left unchanged apart from a
        // debug log.
        if (photoInfoPlugin instanceof PhotoInfoMapPlugin) {
            ((PhotoInfoMapPlugin) photoInfoPlugin).setUniqueId(uniqueId);
        } else {
            GalleryLog.d(TAG, "photoInfoPlugin is not instanceof PhotoInfoMapPlugin");
        }
    }

    @Override
    public boolean isNeedShowAmapPolicy(Context context) {
        // The policy is shown exactly when the GaoDe map fragment would be chosen.
        return MapFragmentFactory.shouldUseGaoDeMapFragment(context);
    }
}
