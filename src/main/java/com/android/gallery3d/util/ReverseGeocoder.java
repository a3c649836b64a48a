package com.android.gallery3d.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Address;

import java.util.Locale;
import java.util.Optional;

/**
 * A cache of the addresses found for locations, so that a place is looked up on the network only
 * once: addresses are stored by location key (see {@link #genLocationKey}) and language.
 */
public class ReverseGeocoder {
    private static final String TAG = "ReverseGeocoder";

    private static final String DB_NAME = "rev_geocoding.db";

    private static final int DB_VERSION = 1;

    private static final String TABLE = "address_cache";

    private static final String[] COLUMNS = {
        "country_name", "country_code", "admin_area", "sub_admin_area", "locality", "sub_locality",
        "thoroughfare", "sub_thoroughfare", "feature_name"
    };

    private static final double MICRO = 1000000d;

    private static CacheHelper sHelper;

    private final Context mContext;

    public ReverseGeocoder(Context context) {
        mContext = context;
    }

    /**
     * One number for a location, exact to a millionth of a degree.
     */
    public static long genLocationKey(double latitude, double longitude) {
        long lat = Math.round((latitude + 90d) * MICRO);
        long lng = Math.round((longitude + 180d) * MICRO);
        return lat * Math.round(360d * MICRO + 1) + lng;
    }

    /**
     * Stores the address of the location key for the current language.
     */
    public void insertGeoCache(Address address, long locationKey) {
        if (address == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("location_key", locationKey);
        values.put("language", Locale.getDefault().getLanguage());
        values.put(COLUMNS[0], address.getCountryName());
        values.put(COLUMNS[1], address.getCountryCode());
        values.put(COLUMNS[2], address.getAdminArea());
        values.put(COLUMNS[3], address.getSubAdminArea());
        values.put(COLUMNS[4], address.getLocality());
        values.put(COLUMNS[5], address.getSubLocality());
        values.put(COLUMNS[6], address.getThoroughfare());
        values.put(COLUMNS[7], address.getSubThoroughfare());
        values.put(COLUMNS[8], address.getFeatureName());
        try {
            getHelper().getWritableDatabase().replace(TABLE, null, values);
        } catch (SQLiteException e) {
            GalleryLog.error(TAG, "insertGeoCache fail: " + e.getMessage());
        }
    }

    /**
     * The stored address of the location in the current language; empty when none is stored.
     */
    public Optional<Address> lookupAddressFromCache(double latitude, double longitude) {
        String[] args = {String.valueOf(genLocationKey(latitude, longitude)), Locale.getDefault().getLanguage()};
        try (Cursor cursor = getHelper().getReadableDatabase().query(TABLE, COLUMNS,
                "location_key = ? AND language = ?", args, null, null, null)) {
            if (!cursor.moveToFirst()) {
                return Optional.empty();
            }
            Address address = new Address(Locale.getDefault());
            address.setCountryName(cursor.getString(0));
            address.setCountryCode(cursor.getString(1));
            address.setAdminArea(cursor.getString(2));
            address.setSubAdminArea(cursor.getString(3));
            address.setLocality(cursor.getString(4));
            address.setSubLocality(cursor.getString(5));
            address.setThoroughfare(cursor.getString(6));
            address.setSubThoroughfare(cursor.getString(7));
            address.setFeatureName(cursor.getString(8));
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            return Optional.of(address);
        } catch (SQLiteException e) {
            GalleryLog.error(TAG, "lookupAddressFromCache fail: " + e.getMessage());
            return Optional.empty();
        }
    }

    private CacheHelper getHelper() {
        synchronized (ReverseGeocoder.class) {
            if (sHelper == null) {
                sHelper = new CacheHelper(mContext.getApplicationContext() != null
                        ? mContext.getApplicationContext() : mContext);
            }
            return sHelper;
        }
    }

    private static final class CacheHelper extends SQLiteOpenHelper {
        CacheHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + TABLE
                    + " (location_key INTEGER, language TEXT");
            for (String column : COLUMNS) {
                sql.append(", ").append(column).append(" TEXT");
            }
            sql.append(", PRIMARY KEY (location_key, language))");
            db.execSQL(sql.toString());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }
    }
}
