/*
 * Base for a small map fragment that shows where one media item was taken; each map provider's
 * subclass does its own drawing. The host calls setContextParams first and then initialize.
 * initialize stores the item and runs initData, which reads the coordinates, builds a center from
 * the subclass's zoom and meter-per-pixel tables, calls upDateCameraMapCenter, looks up the
 * address and starts TextureTask. The task hands its marker bitmap to onBitmapGenerated. A marker
 * click opens the map album for this single item.
 */
package com.huawei.gallery.map.photomore;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.data.image.LocalImage;
import com.android.gallery3d.data.video.LocalVideo;
import com.android.gallery3d.data.MapLatLng;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.ui.DetailsAddressResolver;
import com.android.gallery3d.ui.DetailsHelper;
import com.android.gallery3d.util.ConstantUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.fyusion.sdk.R;
import com.huawei.gallery.map.app.MapConverter;
import com.huawei.gallery.map.app.MapFragmentBase;
import com.huawei.gallery.map.app.MapMarkMaker;
import com.huawei.photos.feature.maps.MapsBundleFeatureImpl;

public abstract class MapFragment extends Fragment {
    public static final String TAG = LogTags.getMapTag("MapFragment");

    // Whether mBoundView is round rectangle
    protected boolean mIsRoundRect = false;

    /**
     * Set only by setContextParams. mContext is cast to Activity when the marker maker is built,
     * so it must be an Activity.
     */
    protected GalleryContext mGalleryContext;
    protected Context mContext;
    /**
     * Cache hit or first resolver result; may be empty or null while a resolve is still running
     * through mAddressResolvingListener.
     */
    protected String mLocationAdress;
    protected MediaItem mMediaItem;
    protected DetailsAddressResolver.AddressResolvingListener mAddressResolvingListener;
    // the boundView is placed map fragment , control round rect of
    // fragment and paint alpha , shadow of fragment.
    protected View mBoundView;
    protected MapFragmentBase.MapCenter mMapCenter;
    /**
     * Stays -1 until initialize supplies the container height.
     */
    protected int mMapFragmentHeight = -1;
    protected MapLatLng mMapLatLng;

    /**
     * @param context
     *            the gallery context of the host activity
     * @param listener
     *            listener notified when the address is resolved.
     */
    void setContextParams(GalleryContext context, DetailsAddressResolver.AddressResolvingListener listener) {
        // A null context leaves all three fields unchanged, so setBoundView and initData still
        // depend on an earlier call that succeeded.
        if (context == null) {
            GalleryLog.e(TAG, "[setContextParams] galleryContext is null.");
            return;
        }
        mGalleryContext = context;
        mContext = context.getActivityContext();
        mAddressResolvingListener = listener;
    }

    /**
     * Replaces the item and reruns initData each time, so one fragment can be reused for later
     * items.
     */
    public void initialize(MediaItem item, int mapHeight) {
        mMediaItem = item;
        mMapFragmentHeight = mapHeight;
        initData();
    }

    public void setBoundView(View view) {
        if (view != null) {
            mBoundView = view;
            // Needs mContext from setContextParams. A null view is ignored and keeps any earlier
            // bound view.
            if (GalleryUtils.NOVA_BRAND) {
                mBoundView.setBackground(mContext.getDrawable(R.drawable.ic_map_fragment_bound_hinova));
            } else {
                mBoundView.setBackground(mContext.getDrawable(R.drawable.ic_map_fragment_bound));
            }
        }
    }

    public String getLocationAdress() {
        return mLocationAdress;
    }

    /**
     * Init basic information of MapFragment.
     */
    public void initData() {
        // detail index 4 holds the latitude and longitude
        double[] latlng = (double[]) mMediaItem.getDetails().getDetail(4);
        // Without coordinates nothing else runs: no center, no camera move, no address lookup and
        // no marker.
        if (latlng == null) {
            GalleryLog.d(TAG, "initData() fail ,latlng is null");
            return;
        }

        mMapLatLng = new MapLatLng(latlng[0], latlng[1]);
        double[] defaultMeterPerPx = getMeterPerPxArray();
        // Latitude offset is the default zoom's meter-per-pixel entry times 210 / 222000. For an
        // entry of 2.0 that is about 0.00189, added to the latitude so the center sits that far
        // north of the point.
        double mapFragmentMeterByLatLng = defaultMeterPerPx[getDefaultZoomLevel(mMapLatLng)]
                * 210.0 / 222000.0;
        // instantial mMapCenter
        mMapCenter = new MapFragmentBase.MapCenter(latlng[0] + mapFragmentMeterByLatLng, latlng[1],
                getDefaultZoomLevel(mMapLatLng), 0, 0);

        // Subclasses read mMapCenter here, so this call must come after the center is assigned.
        upDateCameraMapCenter();

        // The cache is tried first. Only an empty result starts a resolve, whose return value is
        // shown now while the listener may deliver a later address.
        mLocationAdress = DetailsAddressResolver.queryAddressFromCache(mContext, latlng);
        if (TextUtils.isEmpty(mLocationAdress)) {
            GalleryLog.v(TAG, "latlng not found in cache");
            mLocationAdress = DetailsHelper.resolveAddressBeginWithDb(mGalleryContext, latlng, mAddressResolvingListener,
                    true);
        }
        MapMarkMaker markMaker = new MapMarkMaker((Activity) mContext);
        TextureTask task = new TextureTask(markMaker);
        task.execute();

    }

    private static String dateFromTimestampToStr(long dateTaken) {
        // Uses the same timestamp as both start and end, e.g. 1000 gives "1000-1000".
        return dateTaken + "-" + dateTaken;
    }

    protected void onMapMarkerClick() {
        final Bundle data = new Bundle();
        // A zero-size rectangle at the photo's point, with longitude as x and latitude as y.
        RectF target = new RectF((float) mMapLatLng.longitude, (float) mMapLatLng.latitude,
                (float) mMapLatLng.longitude, (float) mMapLatLng.latitude);
        data.putParcelable("KEY_INIT_VISIBLE_MAP_RECT", target);
        data.putString("KEY_START_TO_END_DATE", dateFromTimestampToStr(mMediaItem.getDateInMs()));

        MediaItem currentItem = mMediaItem;

        data.putInt("KEY_PHOTO_MORE_SINGEL_ITEM_ID", currentItem.getId());
        // True only for LocalImage and LocalVideo items.
        data.putBoolean("KEY_IS_LOCAL_SOURCE", isLocalSource(currentItem));
        data.putString("KEY_INIT_VISIBLE_MAP_FOR_PATH", ConstantUtils.TIMEBUCKET_SOURCE_DATA_PATH);
        new MapsBundleFeatureImpl().startMapAlbumActivity(getActivity(), data);
    }

    private boolean isLocalSource(MediaItem item) {
        return item instanceof LocalImage || item instanceof LocalVideo;
    }

    /**
     * Called when the marker bitmap has been generated.
     *
     * @param bitmap
     *            input bitmap texture
     */
    abstract void onBitmapGenerated(Bitmap bitmap);

    /**
     * Get meter per Px for each zoom level.
     *
     * @return array of default meter per Px;
     */
    protected abstract double[] getMeterPerPxArray();

    /**
     * Get default zoom level when map is shown at first.
     *
     * @param mapLatLng
     *            the LatLong of map center point.
     * @return the default zoom level.
     */
    protected abstract int getDefaultZoomLevel(MapLatLng mapLatLng);

    abstract void upDateCameraMapCenter();

    protected MapLatLng transFormGPS(double latitude, double longitude) {
        // Converts into a fresh MapLatLng. The mode is the static one set through
        // MapConverter.setUseGaodeAPI in PhotoInfoMapPlugin's constructor.
        MapLatLng mapLatLng = new MapLatLng();
        return MapConverter.transform(latitude, longitude, mapLatLng);
    }

    /**
     * Builds the marker bitmap off the main thread and passes it to onBitmapGenerated in
     * onPostExecute on the main thread.
     */
    private class TextureTask extends AsyncTask<Void, Void, Bitmap> {
        private MapMarkMaker mMapMarkMaker;

        public TextureTask(MapMarkMaker mapMarkMaker) {
            mMapMarkMaker = mapMarkMaker;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // Reads mMediaItem when the task runs, so the marker reflects the field at that
            // moment.
            return mMapMarkMaker.generateDrawable(null, mMediaItem, 0);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            onBitmapGenerated(result);
        }
    }

}
