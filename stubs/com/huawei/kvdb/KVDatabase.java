/*
 * Stand-in for the key-value store of the device (com.huawei.kvdb), which no registry serves: the
 * same calls, kept in an SQLite file at the given path (one table of keys and byte values).
 */
package com.huawei.kvdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A store of byte values by string key in one file.
 */
public class KVDatabase {
    private static final String TABLE = "kv";
    private static final String DEFAULT_NAME = "kvdb.db";
    private static final int HASH_BASE = 31;
    private static KVDatabase sInstance;

    private final SQLiteDatabase mDatabase;
    private final File mFile;

    public KVDatabase(Context context, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IllegalStateException("can't make the folder of " + path);
        }
        mFile = file;
        mDatabase = SQLiteDatabase.openOrCreateDatabase(file, null);
        mDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (key TEXT PRIMARY KEY, value BLOB)");
    }

    /**
     * The value of a key; null when the store has none.
     */
    public byte[] get(String key) {
        try (Cursor cursor = mDatabase.query(TABLE, new String[] {"value"}, "key = ?", new String[] {key},
                null, null, null)) {
            return cursor.moveToFirst() ? cursor.getBlob(0) : null;
        }
    }

    public Set<String> getKeys() {
        Set<String> keys = new HashSet<>();
        try (Cursor cursor = mDatabase.query(TABLE, new String[] {"key"}, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                keys.add(cursor.getString(0));
            }
        }
        return keys;
    }

    public boolean hasKey(String key) {
        try (Cursor cursor = mDatabase.query(TABLE, new String[] {"key"}, "key = ?", new String[] {key},
                null, null, null)) {
            return cursor.moveToFirst();
        }
    }

    /**
     * Stores the first length bytes of data under key, replacing an older value.
     */
    public boolean put(String key, byte[] data, int length) throws KVFullException {
        if (key == null || data == null || length < 0 || length > data.length) {
            return false;
        }
        byte[] value = new byte[length];
        System.arraycopy(data, 0, value, 0, length);
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        try {
            return mDatabase.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
        } catch (SQLiteFullException e) {
            throw new KVFullException("no room for " + key, e);
        }
    }

    /**
     * Stores all the values in one transaction: all of them or, on failure, none.
     */
    public boolean putBatch(Map<String, byte[]> batches) throws KVFullException {
        mDatabase.beginTransaction();
        try {
            for (Map.Entry<String, byte[]> entry : batches.entrySet()) {
                byte[] data = entry.getValue();
                if (data == null || !put(entry.getKey(), data, data.length)) {
                    return false;
                }
            }
            mDatabase.setTransactionSuccessful();
            return true;
        } finally {
            mDatabase.endTransaction();
        }
    }

    public void closeAllConnections() {
        mDatabase.close();
    }

    public boolean remove(String key) throws KVFullException {
        try {
            return mDatabase.delete(TABLE, "key = ?", new String[] {key}) > 0;
        } catch (SQLiteFullException e) {
            throw new KVFullException("no room to remove " + key, e);
        }
    }

    /**
     * The store of the thumbnails of the device's media, in the application's database folder.
     */
    public static synchronized KVDatabase getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new KVDatabase(context, context.getDatabasePath(DEFAULT_NAME).getPath());
        }
        return sInstance;
    }

    /**
     * The key of a thumbnail of a media file: its id, time, kind (1 image, 3 video) and thumbnail
     * type mixed into one number.
     */
    public static long generateKey(int id, long time, int itemType, int thumbType) {
        long key = id;
        key = key * HASH_BASE + time;
        key = key * HASH_BASE + itemType;
        return key * HASH_BASE + thumbType;
    }

    public KVConnection getKVConnection() {
        return new KVConnection(this);
    }

    /**
     * Gives a connection back; one found invalid (its file was deleted) is only dropped.
     */
    public void releaseKVConnection(KVConnection connection, boolean isValid) {
    }

    boolean isDeleted() {
        return !mFile.exists();
    }

    public boolean hasKey(long key) {
        return hasKey(String.valueOf(key));
    }

    /**
     * The picture stored under the key; null when there is none.
     */
    public Bitmap getBitmap(long key, BitmapFactory.Options options) {
        byte[] data = get(String.valueOf(key));
        return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
