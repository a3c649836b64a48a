/*
 * Shows one map mark as an AMap marker at a given position. The constructor only stores the
 * position; create must run first, since updateIcon and setPosition return early while no marker
 * exists. create adds the marker and fades it in. destory fades it out, and a listener removes it
 * from the map when that fade ends.
 */
package com.huawei.gallery.map.amap;

import android.graphics.Bitmap;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.animation.AlphaAnimation;
import com.amap.api.maps.model.animation.Animation;
import com.android.gallery3d.data.MapLatLng;
import com.huawei.gallery.map.app.MapFragmentBase;
import com.huawei.gallery.map.app.MapMarkBase;

public class GaoDeMapMark extends MapMarkBase {

    /**
     * Stays null until create adds the marker to the map.
     */
    private Marker mMark = null;
    private MapLatLng mLatlng;

    public GaoDeMapMark(MapFragmentBase fragment, MapLatLng latlng) {
        super(fragment);

        super.init(latlng);

        mLatlng = latlng;
    }

    void create(AMap amap, Bitmap icon) {
        LatLng pos = new LatLng(mLatlng.latitude, mLatlng.longitude);
        BitmapDescriptor iconDescriptor = BitmapDescriptorFactory.fromBitmap(icon);
        mMark = amap.addMarker(new MarkerOptions().position(pos).icon(iconDescriptor));

        // Fades from fully transparent to opaque over 300 ms.
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setDuration(300);
        mMark.setAnimation(animation);
        mMark.startAnimation();
        // if marker is outside the visible bounds, stop the animation
        LatLngBounds bounds = amap.getProjection().getVisibleRegion().latLngBounds;
        // A marker placed outside the visible region has its animation stopped through the
        // base-class stopAnim.
        if (!bounds.contains(pos)) {
            stopAnim();
        }
    }

    @Override
    public void updateIcon(Bitmap icon) {
        if (mMark == null) return;
        mMark.setIcon(BitmapDescriptorFactory.fromBitmap(icon));
    }

    @Override
    protected void setPosition(MapLatLng latlng) {
        if (mMark == null) return;
        mMark.setPosition(new LatLng(latlng.latitude, latlng.longitude));
    }

    @Override
    public void destory() {
        super.destory();
        AlphaAnimation animation = new AlphaAnimation(1, 0);
        animation.setDuration(200);
        // Without a marker, only the base-class teardown runs.
        if (mMark == null) return;
        mMark.setAnimation(animation);
        mMark.startAnimation();
        // The listener holds the same marker so it can remove it once the 200 ms fade ends.
        mMark.setAnimationListener(new MyAnimationListener(mMark));
    }

    private class MyAnimationListener implements Animation.AnimationListener {
        Marker mMark = null;

        public MyAnimationListener(Marker marker) {
            mMark = marker;
        }

        @Override
        public void onAnimationEnd() {
            if (mMark != null) {
                mMark.remove();
            }
        }

        @Override
        public void onAnimationStart() {
        }

    }
}
