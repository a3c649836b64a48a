package com.android.gallery3d.ui;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.data.MediaDetails;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.ReverseGeocoder;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * Shows the details of the item the source points at, in a dialog or in the panel given (the
 * photo page's), and resolves the address of its location (from the cache, else through the
 * platform geocoder on the gallery's thread pool).
 */
public class DetailsHelper {
    private static final String TAG = "DetailsHelper";

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private static volatile boolean sIsPaused;

    private final GalleryContext mContext;

    private final Context mActivityContext;

    private final DetailsSource mSource;

    private final DialogDetailsView mView;

    private final DetailLayout mLayout;

    private CloseListener mCloseListener;

    /**
     * parent is where an inline details view would go; the details show as a dialog.
     */
    public DetailsHelper(GalleryContext context, ViewGroup parent, DetailsSource source) {
        mContext = context;
        mActivityContext = context.getActivityContext();
        mSource = source;
        mView = new DialogDetailsView(mActivityContext);
        mLayout = null;
    }

    /**
     * The details show in the panel; addresses are looked up where the context is a gallery one.
     */
    public DetailsHelper(Context context, DetailsSource source, DetailLayout layout) {
        mContext = context instanceof GalleryContext ? (GalleryContext) context : null;
        mActivityContext = context;
        mSource = source;
        mView = null;
        mLayout = layout;
    }

    /**
     * What the details are shown for.
     */
    public interface DetailsSource {
        int size();

        /**
         * The index of the item shown (in the source).
         */
        int setIndex();

        Optional<MediaDetails> getDetails();
    }

    /**
     * Told when the details are closed.
     */
    public interface CloseListener {
        void onClose();
    }

    public void setCloseListener(CloseListener listener) {
        mCloseListener = listener;
    }

    public void show() {
        sIsPaused = false;
        reloadDetails();
    }

    public void hide() {
        if (mView != null) {
            mView.dismiss();
        } else if (mLayout != null) {
            mLayout.setVisibility(View.GONE);
        }
    }

    private boolean isShowing() {
        return mView != null ? mView.isShowing() : mLayout != null && mLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Shows the details of the source's current item again (after it changed).
     */
    public void reloadDetails() {
        MediaDetails details = mSource == null ? null : mSource.getDetails().orElse(null);
        if (details == null) {
            GalleryLog.debug(TAG, "no details to show");
            return;
        }
        Object location = details.getDetail(DialogDetailsView.INDEX_LOCATION);
        String address = null;
        if (location instanceof double[]) {
            address = resolveAddressBeginWithDb(mContext, (double[]) location,
                    (resolved, knowledge, latlng) -> {
                        if (isShowing()) {
                            showDetails(details, resolved);
                        }
                    }, true);
        }
        showDetails(details, address);
    }

    private void showDetails(MediaDetails details, String address) {
        SparseArray<DialogDetailsView.DetailItem> items = DialogDetailsView.toDetailItems(
                mActivityContext, details, address);
        if (mView == null) {
            if (mLayout != null) {
                mLayout.setVisibility(View.VISIBLE);
                mLayout.setDetails(items);
            }
            return;
        }
        mView.show(items, dialog -> {
            if (mCloseListener != null && !mView.isShowing()) {
                mCloseListener.onClose();
            }
        });
    }

    /**
     * Stops address lookups from reaching the screens (they are paused).
     */
    public static void pause() {
        sIsPaused = true;
    }

    /**
     * As below, for the location of the item: where no location is given (or it is 0, 0), the
     * item's own is taken.
     */
    public static String resolveAddressBeginWithDb(GalleryContext context, MediaItem item, double[] latlng,
            DetailsAddressResolver.AddressResolvingListener listener, boolean useDb) {
        double[] location = latlng;
        if (item != null && (location == null || location.length < 2 || location[0] == 0d && location[1] == 0d)) {
            location = new double[2];
            item.getLatLong(location);
        }
        return resolveAddressBeginWithDb(context, location, listener, useDb);
    }

    /**
     * The cached address of the location; when none is cached (and useDb asks for a lookup) the
     * geocoder is asked on the thread pool, the answer is cached and the listener hears it on the
     * main thread. Returns null while the address is not known.
     */
    public static String resolveAddressBeginWithDb(GalleryContext context, double[] latlng,
            DetailsAddressResolver.AddressResolvingListener listener, boolean useDb) {
        if (context == null || latlng == null || latlng.length < 2) {
            return null;
        }
        String cached = DetailsAddressResolver.queryAddressFromCache(context.getAndroidContext(), latlng);
        if (!cached.isEmpty() || !useDb) {
            return cached.isEmpty() ? null : cached;
        }
        context.getThreadPool().submit(jc -> {
            if (!Geocoder.isPresent()) {
                return null;
            }
            try {
                List<Address> addresses = new Geocoder(context.getAndroidContext(), Locale.getDefault())
                        .getFromLocation(latlng[0], latlng[1], 1);
                if (addresses == null || addresses.isEmpty() || jc.isCancelled()) {
                    return null;
                }
                Address address = addresses.get(0);
                new ReverseGeocoder(context.getAndroidContext()).insertGeoCache(address,
                        ReverseGeocoder.genLocationKey(latlng[0], latlng[1]));
                String text = DetailsAddressResolver.formatAddress(address);
                if (listener != null && !sIsPaused) {
                    MAIN_HANDLER.post(() -> listener.onAddressAvailable(text, null, latlng));
                }
                return text;
            } catch (IOException | IllegalArgumentException e) {
                GalleryLog.warning(TAG, "geocoder fail: " + e.getMessage());
                return null;
            }
        });
        return null;
    }
}
