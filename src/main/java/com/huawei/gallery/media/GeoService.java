/*
 * Fills in location keys for positioned photos in gallery_media, then reverse-geocodes each key
 * that has no stored address yet. Each start request becomes one MSG_UPDATE message, and
 * handleMessage runs the two passes in order, because the lookup pass reads the keys the first
 * pass writes. An address found by the platform Geocoder is written both to t_geo_knowledge and to
 * the reverse geocoder's cache. A key whose lookup fails is marked in LocationFailedRecordUtils
 * for that language and is skipped on later runs.
 */
package com.huawei.gallery.media;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.os.Message;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReverseGeocoder;
import com.huawei.gallery.service.AsyncService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Gives photos with a position their location key (the rounded position that t_geo_knowledge is
 * keyed by) and looks up the address of each new location key in the current language, storing it
 * through the reverse geocoder's cache. Failed lookups are recorded (LocationFailedRecordUtils) so
 * that they are not repeated. Started with startGeoService, through the companion that callers use.
 */
public class GeoService extends AsyncService {
    /**
     * A single companion object holds the singleton accessor and the start method.
     */
    public static final Companion Companion = new Companion();
    private static final String TAG = LogTags.getGeoTag("GeoService");
    private static final int MSG_UPDATE = 1;
    private static final int BATCH_SIZE = 200;
    /**
     * A coordinate that is exactly 0 or NULL counts as having no position, so such rows get no key
     * and no address.
     */
    private static final String WITH_POSITION = "latitude != 0 AND longitude != 0 AND latitude IS NOT NULL "
            + "AND longitude IS NOT NULL";
    /**
     * This is created lazily by the synchronized getInstance, so concurrent first calls still
     * share one instance.
     */
    private static GeoService sInstance;

    /**
     * Access through GeoService.Companion, as callers written against the companion use it.
     */
    public static final class Companion {
        private Companion() {
        }

        public synchronized GeoService getInstance() {
            if (sInstance == null) {
                sInstance = new GeoService();
            }
            return sInstance;
        }

        public void startGeoService(Context context) {
            // A null context is ignored silently, and no service is started.
            if (context == null) {
                return;
            }
            getInstance().startAsyncService(context, new Intent(context, GeoService.class));
        }
    }

    public static void startGeoService(Context context) {
        Companion.startGeoService(context);
    }

    @Override
    protected String getServiceTag() {
        return "geo service thread";
    }

    @Override
    protected void decorateMsg(Message msg, Intent intent, int startId) {
        // Every start request maps to the same update message, and handleMessage does not read the
        // intent it carries.
        msg.what = MSG_UPDATE;
        msg.obj = intent;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false leaves messages of any other kind for other handling.
        if (msg.what != MSG_UPDATE) {
            return false;
        }
        // mHasJob is true only while a run is in progress, and the finally block clears it even
        // when the run throws.
        mHasJob.set(true);
        try {
            ContentResolver resolver = getContentResolver();
            // Keys must be written first, because lookUpAddresses selects photos by location_key
            // and reads the keys from there.
            updateLocationKeys(resolver);
            lookUpAddresses(resolver, Locale.getDefault().getLanguage());
        } catch (RuntimeException e) {
            // Only runtime exceptions are caught and logged, so one failed run does not stop the
            // service thread from taking later messages.
            GalleryLog.error(TAG, "geo update failed: " + e.getMessage());
        } finally {
            mHasJob.set(false);
        }
        return true;
    }

    /**
     * Puts the location key on every positioned photo that has none.
     */
    void updateLocationKeys(ContentResolver resolver) {
        // Only rows with a position and no key match, so each row written in a batch drops out of
        // the next query.
        String selection = WITH_POSITION + " AND (location_key IS NULL OR location_key = 0)";
        while (true) {
            List<long[]> rows = new ArrayList<long[]>();
            Cursor cursor = null;
            try {
                // The window always starts at offset 0 because updated rows leave the selection.
                // For example, 450 pending rows are read as 200, 200 and then 50, and the batch of
                // 50 ends the loop.
                cursor = GalleryDatabaseUtils.query(resolver, GalleryMedia.URI.buildUpon()
                        .appendQueryParameter("limit", "0," + BATCH_SIZE).build(),
                        new String[]{"_id", "latitude", "longitude"}, selection, null, "_id ASC");
                while (cursor != null && cursor.moveToNext()) {
                    // Columns 1 and 2 are latitude and longitude, in the order of the projection
                    // below. The key is computed while the cursor is open, and the writes wait
                    // until it is closed.
                    long key = ReverseGeocoder.genLocationKey(cursor.getDouble(1), cursor.getDouble(2));
                    rows.add(new long[]{cursor.getLong(0), key});
                }
            } finally {
                Utils.closeSilently(cursor);
            }
            int updated = 0;
            for (long[] row : rows) {
                ContentValues values = new ContentValues();
                values.put("location_key", row[1]);
                updated += GalleryDatabaseUtils.update(resolver, GalleryMedia.URI, values, "_id = ?",
                        new String[]{String.valueOf(row[0])});
            }
            // A batch that could not be written would be read again; stop instead.
            if (rows.size() < BATCH_SIZE || updated == 0) {
                return;
            }
        }
    }

    /**
     * Looks up the address of each location key that has none in the language and was not tried
     * before.
     */
    void lookUpAddresses(ContentResolver resolver, String language) {
        Cursor cursor = null;
        List<Long> keys = new ArrayList<Long>();
        List<double[]> positions = new ArrayList<double[]>();
        try {
            // The text after the NOT IN part ends the condition and adds GROUP BY location_key, so
            // each key is read once with one of its rows' positions. This depends on the selection
            // being enclosed in parentheses when the query is built.
            cursor = GalleryDatabaseUtils.query(resolver, GalleryMedia.URI,
                    new String[]{"location_key", "latitude", "longitude"}, WITH_POSITION
                            + " AND location_key NOT IN (SELECT location_key FROM t_geo_knowledge WHERE language = ?)"
                            + ") GROUP BY (location_key", new String[]{language}, null);
            while (cursor != null && cursor.moveToNext()) {
                keys.add(cursor.getLong(0));
                positions.add(new double[]{cursor.getDouble(1), cursor.getDouble(2)});
            }
        } finally {
            Utils.closeSilently(cursor);
        }
        // One reverse geocoder serves the whole pass for writing to the cache.
        ReverseGeocoder reverseGeocoder = new ReverseGeocoder(this);
        for (int i = 0; i < keys.size(); i++) {
            long locationKey = keys.get(i);
            double[] place = positions.get(i);
            // Failures are recorded per key and language, so a key that failed in one language is
            // still tried in another.
            String failedKey = LocationFailedRecordUtils.getLocalLocationKey(locationKey, language);
            if (LocationFailedRecordUtils.getPreferenceValue(failedKey) > 0) {
                continue;
            }
            // A null result covers no address, an I/O error, bad coordinates and a device without
            // a Geocoder. Each of these records the key as failed.
            Address address = lookUp(place[0], place[1]);
            if (address == null) {
                LocationFailedRecordUtils.recordFailed(failedKey);
            } else {
                // The position stored is that of the one row the grouped query returned for this
                // key.
                insertKnowledge(resolver, address, locationKey, language, place[0], place[1]);
                reverseGeocoder.insertGeoCache(address, locationKey);
            }
        }
    }

    /**
     * Stores the address of the location key in the language in t_geo_knowledge, where the
     * gallery's places and searches read it.
     */
    private static void insertKnowledge(ContentResolver resolver, Address address, long locationKey,
            String language, double latitude, double longitude) {
        ContentValues values = new ContentValues();
        values.put(GeoKnowledge.ColumnName.LOCATION_KEY, locationKey);
        values.put(GeoKnowledge.ColumnName.LANGUAGE, language);
        values.put(GeoKnowledge.ColumnName.LATITUDE, latitude);
        values.put(GeoKnowledge.ColumnName.LONGITUDE, longitude);
        values.put(GeoKnowledge.ColumnName.COUNTRY, address.getCountryName());
        values.put(GeoKnowledge.ColumnName.COUNTRY_CODE, address.getCountryCode());
        values.put(GeoKnowledge.ColumnName.ADMIN_AREA, address.getAdminArea());
        values.put(GeoKnowledge.ColumnName.SUB_ADMIN_AREA, address.getSubAdminArea());
        values.put(GeoKnowledge.ColumnName.LOCALITY, address.getLocality());
        values.put(GeoKnowledge.ColumnName.SUB_LOCALITY, address.getSubLocality());
        values.put(GeoKnowledge.ColumnName.THOROUGHFARE, address.getThoroughfare());
        values.put(GeoKnowledge.ColumnName.SUB_THOROUGHFARE, address.getSubThoroughfare());
        values.put(GeoKnowledge.ColumnName.FEATURE_NAME, address.getFeatureName());
        GalleryDatabaseUtils.insert(resolver, GeoKnowledge.URI, values);
    }

    private Address lookUp(double latitude, double longitude) {
        // Without a platform geocoder backend, the lookup is skipped and counts as a failure.
        if (!Geocoder.isPresent()) {
            return null;
        }
        try {
            // At most one result is requested, in the current default locale, and only the first
            // address is used.
            List<Address> addresses = new Geocoder(this, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
            return (addresses == null || addresses.isEmpty()) ? null : addresses.get(0);
        } catch (IOException | IllegalArgumentException e) {
            GalleryLog.warning(TAG, "address lookup failed: " + e.getMessage());
            return null;
        }
    }
}
