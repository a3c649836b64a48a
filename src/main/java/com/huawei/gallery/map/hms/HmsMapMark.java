/*
 * Wraps one map marker for an album position. The constructor only registers the position with the
 * base class, and the marker itself appears when create adds it to a HuaweiMap with a bitmap icon.
 * updateIcon and setPosition do nothing until create has run, and destory removes the marker from
 * the map only if one was added.
 */
package com.huawei.gallery.map.hms;

import android.graphics.Bitmap;

import com.android.gallery3d.data.MapLatLng;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.map.app.MapFragmentBase;
import com.huawei.gallery.map.app.MapMarkBase;
import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.model.BitmapDescriptor;
import com.huawei.hms.maps.model.BitmapDescriptorFactory;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.LatLngBounds;
import com.huawei.hms.maps.model.Marker;
import com.huawei.hms.maps.model.MarkerOptions;
import com.huawei.hms.maps.model.VisibleRegion;

public class HmsMapMark extends MapMarkBase {
    private static final String TAG = LogTags.getMapTag("HmsMapMark");
    private Marker mMark;
    private MapLatLng mAlbumPosition;

    public HmsMapMark(MapFragmentBase mapFragment, MapLatLng position) {
        super(mapFragment);
        // The requested position is registered before any marker exists on the map.
        super.init(position);
        this.mAlbumPosition = position;
    }

    void create(HuaweiMap map, MapLatLng albumPosition, Bitmap mContainerBitmap) {
        LatLng markerPosition = new LatLng(albumPosition.latitude, albumPosition.longitude);
        BitmapDescriptor descriptor = BitmapDescriptorFactory
                .fromBitmap(mContainerBitmap);
        mMark = map.addMarker(
                new MarkerOptions().position(markerPosition).icon(descriptor));
        mMark.setAnchor(0f, -1f);
        LatLng position = mMark.getPosition();
        // The base is re-initialised with the position the map reports for the added marker.
        super.init(new MapLatLng(position.latitude, position.longitude));
        // check whether marker is inside the boundary
        VisibleRegion region = map.getProjection().getVisibleRegion();
        LatLngBounds bounds = region.latLngBounds;
        // A marker that lands outside the visible region has its animation stopped at once.
        if (!bounds.contains(position)) {
            super.stopAnim();
        }
    }

    @Override
    public void updateIcon(Bitmap albumBmp) {
        if (null == mMark) {
            return;
        }
        BitmapDescriptor descriptor = BitmapDescriptorFactory
                .fromBitmap(albumBmp);
        mMark.setIcon(descriptor);
    }

    @Override
    protected void setPosition(MapLatLng position) {
        if (null == mMark) {
            return;
        }
        mMark.setPosition(new LatLng(position.latitude, position.longitude));
    }

    @Override
    public void destory() {
        super.destory();
        if (null == mMark) {
            return;
        }
        // Removal from the map follows the base cleanup.
        mMark.remove();
    }
}
