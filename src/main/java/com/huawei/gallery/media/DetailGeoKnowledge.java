/*
 * Holds eight address parts for one location and formats them for display. The parts come either
 * from a cached GeoKnowledge row matched on latitude, longitude and locale language, or from an
 * android.location.Address. Slots 0 to 7 hold admin area, sub-admin area, locality, sub-locality,
 * thoroughfare, sub-thoroughfare, country and postal code. Both constructors then clear the
 * sub-admin area, plus the admin area when it duplicates the locality. The getters read the slots
 * big-to-small, or small-to-big when the default language is English, a choice fixed at
 * construction.
 */
package com.huawei.gallery.media;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.location.Address;
import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReverseGeocoder;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class DetailGeoKnowledge {
    public static final String TAG = LogTags.getAppTag("DetailGeoKnowledge");
    public static final int DETAIL_GEO_LEN = 8;
    protected static final Set<String> STB_LANGUAGES = new HashSet<String>(Arrays.asList("en"));

    private static final int ADMINAREA = 0;
    private static final int SUB_ADMINAREA = 1;
    private static final int LOCALITY = 2;
    private static final String[] PROJECTIONS = new String[] { "admin_area", "sub_admin_area",
            "locality", "sub_locality", "thoroughfare", "sub_thoroughfare",
            "country" };
    // order: from big to small
    private static final int[] NORMAL_ORDERS =
            new int[] { ADMINAREA, SUB_ADMINAREA, LOCALITY, 3, 4, 5, 7, 6 };
    /**
     * Small-to-big: sub-thoroughfare up to admin area, then postal code and country.
     */
    private static final int[] STB_ORDERS = new int[] { 5, 4, 3, LOCALITY, 1, ADMINAREA, 7, 6 };
    private static final int[] LIMIT_NORMAL_ORDERS = new int[] { LOCALITY, 3 };
    private static final int[] LIMIT_STB_ORDERS = new int[] { 3, LOCALITY };
    /**
     * These hold positions inside the matching order array, not slot numbers; for both orders they
     * resolve to slots 0, 1 and 2.
     */
    private static final int[] NORMAL_ADMIN_LOCALITY_INDEX_IN_ORDERS =
            new int[] { ADMINAREA, SUB_ADMINAREA, LOCALITY };
    private static final int[] STB_ADMIN_LOCALITY_INDEX_IN_ORDERS =
            new int[] { 5, 4, 3 };

    private boolean mIsSmallToBigLanguage = false;
    /**
     * Indexed by slot, not display order; unfilled entries stay null.
     */
    private String[] mDetailGeos = new String[DETAIL_GEO_LEN];

    public DetailGeoKnowledge(Context context, double latitude, double longitude) {
        mIsSmallToBigLanguage = STB_LANGUAGES.contains(Locale.getDefault().getLanguage());
        if (context != null) {
            ContentResolver cr = context.getContentResolver();
            Cursor cursor = null;
            try {
                String[] selectionArgs = new String[] { String.valueOf(latitude),
                        String.valueOf(longitude), Locale.getDefault().getLanguage() };
                // Coordinates are compared as String.valueOf text, so only an exactly equal cached
                // row is found.
                cursor = cr.query(GeoKnowledge.URI, PROJECTIONS,
                        "latitude = ? AND longitude = ? AND language = ?", selectionArgs, null);
                if (cursor != null && cursor.moveToFirst()) {
                    // PROJECTIONS has seven columns, so slot 7, the postal code, stays null on
                    // this path.
                    for (int i = 0; i < PROJECTIONS.length; ++i) {
                        mDetailGeos[i] = cursor.getString(i);
                    }
                    // Runs before the duplicate removal, so the cache receives the admin and
                    // sub-admin areas as read.
                    insertDetailsGeoCache(context, latitude, longitude);
                }
            } catch (IllegalArgumentException e) {
                GalleryLog.debug(TAG, "argument is not illegal");
            } catch (CursorIndexOutOfBoundsException e) {
                GalleryLog.debug(TAG, "cursor index out of bounds");
            } catch (RuntimeException e) {
                GalleryLog.debug(TAG, "RuntimeException for cursor query");
            } finally {
                Utils.closeSilently(cursor);
            }
        }
        if (mIsSmallToBigLanguage){
            removeDuplicateLocalityAdminarea(mDetailGeos, STB_ORDERS, STB_ADMIN_LOCALITY_INDEX_IN_ORDERS);
        } else {
            removeDuplicateLocalityAdminarea(mDetailGeos, NORMAL_ORDERS, NORMAL_ADMIN_LOCALITY_INDEX_IN_ORDERS);
        }
    }

    public DetailGeoKnowledge(Address address) {
        mIsSmallToBigLanguage = STB_LANGUAGES.contains(Locale.getDefault().getLanguage());
        if (address != null) {
            mDetailGeos[ADMINAREA] = address.getAdminArea();
            mDetailGeos[SUB_ADMINAREA] = address.getSubAdminArea();
            mDetailGeos[LOCALITY] = address.getLocality();
            mDetailGeos[3] = address.getSubLocality();
            mDetailGeos[4] = address.getThoroughfare();
            mDetailGeos[5] = address.getSubThoroughfare();
            mDetailGeos[6] = address.getCountryName();
            mDetailGeos[7] = address.getPostalCode();
        }
        if (mIsSmallToBigLanguage){
            removeDuplicateLocalityAdminarea(mDetailGeos, STB_ORDERS, STB_ADMIN_LOCALITY_INDEX_IN_ORDERS);
        } else {
            removeDuplicateLocalityAdminarea(mDetailGeos, NORMAL_ORDERS, NORMAL_ADMIN_LOCALITY_INDEX_IN_ORDERS);
        }
    }

    /**
     * Copies slots 0 to 6 into an Address in the default locale and passes it to
     * ReverseGeocoder.insertGeoCache under genLocationKey for these coordinates.
     */
    private void insertDetailsGeoCache(Context context, double latitude, double longitude) {
        ReverseGeocoder rg = new ReverseGeocoder(context);
        Address address = new Address(Locale.getDefault());
        address.setAdminArea(mDetailGeos[ADMINAREA]);
        address.setSubAdminArea(mDetailGeos[SUB_ADMINAREA]);
        address.setLocality(mDetailGeos[LOCALITY]);
        address.setSubLocality(mDetailGeos[3]);
        address.setThoroughfare(mDetailGeos[4]);
        address.setSubThoroughfare(mDetailGeos[5]);
        address.setCountryName(mDetailGeos[6]);
        rg.insertGeoCache(address, ReverseGeocoder.genLocationKey(latitude, longitude));
    }

    // geoInfo format: AdminArea, subadminArea, ...
    // if not exist, skip it.
    // duplicate: don't add it.
    private String formatGeoInfo(int[] orders, String delimiter) {
        // Example: sub-locality "Riverside" followed by thoroughfare "Riverside Road" is skipped
        // because the next slot contains it. Only the adjacent slot is checked, so an empty next
        // slot keeps the current part; the delimiter goes only between appended parts.
        StringBuilder geoInfoBuilder = new StringBuilder();
        for (int i = 0, len = orders.length; i < len; ++i) {
            String current = mDetailGeos[orders[i]];
            if (!TextUtils.isEmpty(current)) {
                String next = i < orders.length - 1 ? mDetailGeos[orders[i + 1]] : "";
                if (TextUtils.isEmpty(next) || !next.contains(current)) {
                    if (geoInfoBuilder.length() != 0) {
                        geoInfoBuilder.append(delimiter);
                    }
                    geoInfoBuilder.append(current);
                }
            }
        }
        return geoInfoBuilder.toString();
    }

    /**
     * The parameter shadows the field, but callers pass the field itself, so the changes land on
     * the instance. Sub-admin area is always cleared; admin area is cleared only when locality is
     * non-empty and equal to it, e.g. both "Metro City".
     */
    private String[] removeDuplicateLocalityAdminarea(String mDetailGeos[],
            int[] orders, int[] adminLocalityIndexInOrders) {
        String adminArea = mDetailGeos[orders[adminLocalityIndexInOrders[0]]];
        String localityArea = mDetailGeos[orders[adminLocalityIndexInOrders[2]]];
        if (!TextUtils.isEmpty(localityArea) && localityArea.equals(adminArea)) {
            mDetailGeos[orders[adminLocalityIndexInOrders[0]]] = null;
        }
        mDetailGeos[orders[adminLocalityIndexInOrders[1]]] = null;
        return mDetailGeos;
    }

    public String getGeoInfo() {
        GalleryLog.debug(TAG, "getGeoInfo called from database");
        return mIsSmallToBigLanguage ? formatGeoInfo(STB_ORDERS, ", ") : formatGeoInfo(NORMAL_ORDERS, ", ");
    }

    /**
     * Only locality and sub-locality, joined by a space: locality first in big-to-small order,
     * sub-locality first otherwise.
     */
    public String getLocalityAreaInfo() {
        GalleryLog.debug(TAG, "getLocalityAreaInfo called from database");
        return mIsSmallToBigLanguage ? formatGeoInfo(LIMIT_STB_ORDERS, " ") : formatGeoInfo(LIMIT_NORMAL_ORDERS, " ");
    }

    /**
     * Position i of the new array holds slot orders[i]; unlike formatGeoInfo, contained parts are
     * not skipped.
     */
    public String[] getGeoArray() {
        String[] detailGeosInOrder = new String[DETAIL_GEO_LEN];
        int[] orders = mIsSmallToBigLanguage ? STB_ORDERS : NORMAL_ORDERS;
        for (int i = 0, len = orders.length; i < len; ++i) {
            detailGeosInOrder[i] = mDetailGeos[orders[i]];
        }
        return detailGeosInOrder;
    }
}
