package com.huawei.gallery.map.app;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;

import com.android.gallery3d.data.MapAlbum;
import com.android.gallery3d.data.MapLatLng;

/**
 * One mark of the map album: a place's album, shown at its cover photo's position with its cover
 * and count. A map SDK's mark draws it; a mark that moves to a new position slides there.
 */
public abstract class MapMarkBase {
    private static final long MOVE_DURATION_MS = 300;

    protected final MapFragmentBase mMapFragment;
    private MapLatLng mPosition;
    private MapAlbum mAlbum;
    private ValueAnimator mMoveAnimator;

    protected MapMarkBase(MapFragmentBase mapFragment) {
        mMapFragment = mapFragment;
    }

    /**
     * Where the mark stands.
     */
    protected void init(MapLatLng position) {
        mPosition = position;
    }

    public MapLatLng getPosition() {
        return mPosition;
    }

    public MapAlbum getAlbum() {
        return mAlbum;
    }

    void setAlbum(MapAlbum album) {
        mAlbum = album;
    }

    /**
     * Slides the mark from where it stands to target.
     */
    void moveTo(final MapLatLng target) {
        stopAnim();
        final MapLatLng start = mPosition;
        mPosition = target;
        mMoveAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(MOVE_DURATION_MS);
        mMoveAnimator.addUpdateListener(animation -> {
            float rate = (float) animation.getAnimatedValue();
            setPosition(new MapLatLng(start.latitude + (target.latitude - start.latitude) * rate,
                    start.longitude + (target.longitude - start.longitude) * rate));
        });
        mMoveAnimator.start();
    }

    /**
     * Ends a slide at once, the mark at its place.
     */
    public void stopAnim() {
        if (mMoveAnimator != null) {
            mMoveAnimator.cancel();
            mMoveAnimator = null;
            setPosition(mPosition);
        }
    }

    public abstract void updateIcon(Bitmap albumBmp);

    protected abstract void setPosition(MapLatLng position);

    /**
     * Takes the mark off the map.
     */
    public void destory() {
        stopAnim();
    }
}
