package com.huawei.gallery.map.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.MapAlbum;
import com.android.gallery3d.data.MapAlbumParams;
import com.android.gallery3d.data.MapDataLoader;
import com.android.gallery3d.data.MapLatLng;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.ConstantUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.app.SlotAlbumActivity;
import com.huawei.photos.R;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The map of the map album: the photos of a set that have a position, grouped by place into marks
 * that show the newest photo of the place and how many there are; a tap on a mark opens the
 * place's photos. It opens on all the photos of the world, or on a period and the rectangle its
 * photos lie in (then a button widens it to all the photos). A map SDK's fragment draws it.
 */
public abstract class MapFragmentBase extends Fragment implements MapDataLoader.MapDataListener {
    private static final String TAG = LogTags.getMapTag("MapFragmentBase");
    private static final String KEY_FOR_ALL = "KEY_INIT_VISIBLE_MAP_FOR_ALL";
    private static final String KEY_RECT = "KEY_INIT_VISIBLE_MAP_RECT";
    private static final String KEY_DATE = "KEY_START_TO_END_DATE";
    private static final String KEY_PATH = "KEY_INIT_VISIBLE_MAP_FOR_PATH";
    private static final String KEY_SINGLE_ITEM_ID = "KEY_PHOTO_MORE_SINGEL_ITEM_ID";
    private static final String KEY_IS_LOCAL_SOURCE = "KEY_IS_LOCAL_SOURCE";
    private static final int RELOAD_MODE_PERIOD = 1;
    private static final int RELOAD_MODE_ALL = 2;
    /**
     * The radius of a place on the screen, in pixels.
     */
    private static final double CLUSTER_RADIUS_PX = 60.0d;

    protected boolean mForAll;
    /**
     * The user's place, where the zoom button takes the camera.
     */
    protected double mLatitude;
    protected double mLongtitude;
    protected MapCenter mMapCenter;

    private final Map<Path, MapMarkBase> mMarks = new HashMap<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private int mReloadMode = RELOAD_MODE_PERIOD;
    private MapDataLoader mDataLoader;
    private MapMarkMaker mMarkMaker;

    /**
     * Where the camera looks from: its target, zoom, tilt and bearing.
     */
    public static class MapCenter {
        public final double centerLat;
        public final double centerLng;
        public final float zoomLevel;
        public final float tilt;
        public final float bearing;

        public MapCenter(double centerLat, double centerLng, float zoomLevel, float tilt, float bearing) {
            this.centerLat = centerLat;
            this.centerLng = centerLng;
            this.zoomLevel = zoomLevel;
            this.tilt = tilt;
            this.bearing = bearing;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments() == null ? new Bundle() : getArguments();
        mForAll = data.getBoolean(KEY_FOR_ALL, false);
        mReloadMode = mForAll ? RELOAD_MODE_ALL : RELOAD_MODE_PERIOD;
        RectF rect = data.getParcelable(KEY_RECT);
        if (mForAll || rect == null) {
            // the whole world, turned to the user's time zone
            String zone = "GMT" + ZonedDateTime.now().getOffset().getId();
            mMapCenter = new MapCenter(0, MapUtils.getLongitudeByTimeZone(zone), getAcceptableMinLevel(), 0, 0);
        } else {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int zoom = MapUtils.getBestZoomScale(new MapAlbumParams(metrics.widthPixels, metrics.heightPixels,
                    rect.width(), rect.height()), getMeterPerPxArray(), getAcceptableZoomLevel());
            mMapCenter = new MapCenter(rect.centerY(), rect.centerX(), clampZoomLevel(zoom), 0, 0);
        }
        mLatitude = mMapCenter.centerLat;
        mLongtitude = mMapCenter.centerLng;
        mMarkMaker = new MapMarkMaker(getActivity());
        GalleryApp app = (GalleryApp) getActivity().getApplication();
        MediaSet source = app.getDataManager().getMediaSet(data.getString(KEY_PATH,
                ConstantUtils.TIMEBUCKET_SOURCE_DATA_PATH)).orElse(null);
        if (source == null) {
            GalleryLog.w(TAG, "no set to show on the map");
            return;
        }
        mDataLoader = new MapDataLoader(getActivity(), source, this);
        mDataLoader.setTimeRange(MapUtils.parseDateString(data.getString(KEY_DATE)));
        mDataLoader.setReloadMode(mReloadMode);
        mDataLoader.setPhotoMoreItemId(data.getInt(KEY_SINGLE_ITEM_ID, -1));
        mDataLoader.setIsLocalSource(data.getBoolean(KEY_IS_LOCAL_SOURCE, false));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mDataLoader != null) {
            mDataLoader.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mDataLoader != null) {
            mDataLoader.pause();
        }
    }

    /**
     * Asks the screen for a layout flag of AbstractGalleryActivity.requestFeature.
     */
    protected void requestFeature(int feature) {
        FragmentActivity activity = getActivity();
        if (activity instanceof AbstractGalleryActivity) {
            ((AbstractGalleryActivity) activity).requestFeature(feature);
        }
    }

    /**
     * Sets up the controls of the map's layout: the zoom button goes to the user's place.
     */
    protected void init(View root) {
        View zoomButton = root.findViewById(R.id.map_zoom_button);
        if (zoomButton instanceof MapZoomButton && this instanceof MapZoomButton.MapCameraHandler) {
            ((MapZoomButton) zoomButton).setMapCameraHandler((MapZoomButton.MapCameraHandler) this);
        }
    }

    /**
     * The button that widens a period's map to all the photos, and narrows it back.
     */
    protected void updateReloadModeButton(final View root) {
        TextView button = root.findViewById(R.id.map_reload_mode);
        if (button == null) {
            return;
        }
        button.setVisibility(mForAll ? View.GONE : View.VISIBLE);
        button.setText(mReloadMode == RELOAD_MODE_ALL ? R.string.map_show_period_places : R.string.map_show_all_places);
        button.setOnClickListener(view -> {
            mReloadMode = mReloadMode == RELOAD_MODE_ALL ? RELOAD_MODE_PERIOD : RELOAD_MODE_ALL;
            if (mDataLoader != null) {
                mDataLoader.setReloadMode(mReloadMode);
            }
            updateReloadModeButton(root);
        });
    }

    /**
     * The camera has settled on the area between the given latitudes and longitudes: its places
     * are loaded.
     */
    protected void onMapCenterChanged(MapCenter center, double south, double north, double west, double east) {
        mMapCenter = center;
        if (mDataLoader == null) {
            return;
        }
        float zoom = clampZoomLevel(center.zoomLevel);
        double radius = MapUtils.getMapClusterRadius(CLUSTER_RADIUS_PX, getMeterPerPxArray(), zoom);
        mDataLoader.updateMapInfo(mReloadMode, radius, west, north, east, south, (int) zoom, center.bearing);
    }

    @Override
    public void onLoadFinish(Set<MapAlbum> albumSet) {
        // on the loader's thread: the covers, counts and images are made here
        final List<Place> places = new ArrayList<>();
        for (MapAlbum album : albumSet) {
            List<MediaItem> covers = album.getMediaItemFromCoverId();
            MediaItem cover = covers.isEmpty() ? null : covers.get(0);
            if (cover == null) {
                continue;
            }
            double[] latlng = new double[2];
            cover.getLatLong(latlng);
            places.add(new Place(album, MapConverter.transform(latlng[0], latlng[1], new MapLatLng()),
                    mMarkMaker.generateDrawable(null, cover, album.getMediaItemCount())));
        }
        mMainHandler.post(() -> showPlaces(places));
    }

    private void showPlaces(List<Place> places) {
        if (!isAdded()) {
            return;
        }
        Map<Path, MapMarkBase> shown = new HashMap<>();
        for (Place place : places) {
            MapMarkBase mark = mMarks.remove(place.mAlbum.getPath());
            if (mark == null) {
                mark = createMapMark(place.mPosition, place.mIcon);
                markStart(mark, place.mPosition, place.mIcon);
            } else {
                mark.updateIcon(place.mIcon);
                if (!isSamePosition(mark.getPosition(), place.mPosition)) {
                    mark.moveTo(place.mPosition);
                }
            }
            mark.setAlbum(place.mAlbum);
            shown.put(place.mAlbum.getPath(), mark);
        }
        for (MapMarkBase gone : mMarks.values()) {
            gone.destory();
        }
        mMarks.clear();
        mMarks.putAll(shown);
    }

    /**
     * Takes every mark off the map.
     */
    protected void clearMark() {
        for (MapMarkBase mark : mMarks.values()) {
            mark.destory();
        }
        mMarks.clear();
    }

    /**
     * The mark that stands at position, or null.
     */
    protected MapMarkBase getMarkerInList(MapLatLng position) {
        for (MapMarkBase mark : mMarks.values()) {
            if (isSamePosition(mark.getPosition(), position)) {
                return mark;
            }
        }
        return null;
    }

    /**
     * Opens the photos of the mark's place.
     */
    protected void onMarkClicked(MapMarkBase mark) {
        if (mark == null || mark.getAlbum() == null) {
            GalleryLog.d(TAG, "no place at the mark");
            return;
        }
        MapAlbum album = mark.getAlbum();
        Intent intent = new Intent(getActivity(), SlotAlbumActivity.class);
        intent.putExtra("media-path", album.getPath().toString());
        intent.putExtra("album-name", album.getName());
        GalleryUtils.startActivityCatchSecurityEx(getActivity(), intent);
    }

    private static boolean isSamePosition(MapLatLng first, MapLatLng second) {
        return first != null && second != null && MapUtils.equal(first.latitude, second.latitude)
                && MapUtils.equal(first.longitude, second.longitude);
    }

    protected abstract MapMarkBase createMapMark(MapLatLng position, Bitmap albumBmp);

    /**
     * Puts a new mark on the map.
     */
    protected abstract void markStart(MapMarkBase mark, MapLatLng position, Bitmap albumBmp);

    protected abstract double[] getMeterPerPxArray();

    /**
     * The zoom of a close look, as at the user's place.
     */
    protected abstract int getAcceptableZoomLevel();

    /**
     * The zoom that shows the whole world.
     */
    protected abstract int getAcceptableMinLevel();

    protected abstract int clampZoomLevel(int level);

    protected abstract float clampZoomLevel(float level);

    /**
     * A place of the map: its album, where its mark stands and the mark's image.
     */
    private static class Place {
        private final MapAlbum mAlbum;
        private final MapLatLng mPosition;
        private final Bitmap mIcon;

        Place(MapAlbum album, MapLatLng position, Bitmap icon) {
            mAlbum = album;
            mPosition = position;
            mIcon = icon;
        }
    }
}
