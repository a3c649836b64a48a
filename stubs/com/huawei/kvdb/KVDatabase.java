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

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * A store of byte values by string key in one file.
 */
public class KVDatabase {
    private static final String TABLE = "kv";

    private final SQLiteDatabase mDatabase;

    public KVDatabase(Context context, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IllegalStateException("can't make the folder of " + path);
        }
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

    public boolean remove(String key) throws KVFullException {
        try {
            return mDatabase.delete(TABLE, "key = ?", new String[] {key}) > 0;
        } catch (SQLiteFullException e) {
            throw new KVFullException("no room to remove " + key, e);
        }
    }
}
