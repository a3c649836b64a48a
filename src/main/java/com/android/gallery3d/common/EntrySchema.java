/*
 * Builds one list of column descriptors per entry class by walking its class chain from the
 * topmost superclass down, so Entry's id column comes first, and derives the projection from that
 * list in the same order. createTables, insertOrReplace, objectToValues and cursorToObject all
 * loop over that list, using each descriptor's reflective field to move values between the entry
 * object and ContentValues or a cursor. A field annotated as a column whose type has no SQLite
 * type is dropped with a warning and never reaches SQL.
 */
package com.android.gallery3d.common;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.gallery3d.util.GalleryLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The table of an {@link Entry} class, read from its annotations: creates and drops the table,
 * writes an entry as a row and reads a row back into an entry. Fields of type String, boolean,
 * short, int, long, float, double and byte[] map to columns.
 */
public final class EntrySchema {
    private static final String TAG = "EntrySchema";

    private static final String SQLITE_TYPE_TEXT = "TEXT";

    private static final String SQLITE_TYPE_INTEGER = "INTEGER";

    private static final String SQLITE_TYPE_REAL = "REAL";

    private static final String SQLITE_TYPE_BLOB = "BLOB";

    private final String mTableName;

    private final ColumnInfo[] mColumns;

    private final String[] mProjection;

    public EntrySchema(Class<? extends Entry> clazz) {
        Entry.Table table = clazz.getAnnotation(Entry.Table.class);
        // Null when the class carries no Table annotation.
        mTableName = table == null ? null : table.value();
        mColumns = parseColumns(clazz);
        // The projection mirrors mColumns position by position, so projection index i names column
        // i.
        mProjection = new String[mColumns.length];
        for (int i = 0; i < mColumns.length; i++) {
            mProjection[i] = mColumns[i].mName;
        }
    }

    public String getTableName() {
        return mTableName;
    }

    /**
     * All column names, the row id first.
     */
    public String[] getProjection() {
        // Arrays.clone hands out a copy, so callers can't change the array the schema keeps.
        return mProjection.clone();
    }

    /**
     * Creates the table and the indexes of its indexed columns.
     */
    public void createTables(SQLiteDatabase db) {
        // The id column is written here by hand as an autoincrement primary key, which is why the
        // loop below skips the column named _id. Example: a String field title and an int field
        // width give "CREATE TABLE IF NOT EXISTS t (_id INTEGER PRIMARY KEY AUTOINCREMENT, title
        // TEXT, width INTEGER)".
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(mTableName)
                .append(" (").append(Entry.Columns.ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (ColumnInfo column : mColumns) {
            if (!column.isId()) {
                sql.append(", ").append(column.mName).append(' ').append(column.mSqlType);
            }
        }
        sql.append(')');
        db.execSQL(sql.toString());
        for (ColumnInfo column : mColumns) {
            if (column.mIsIndexed) {
                // Index names follow table_index_column, for example t_index_title; IF NOT EXISTS
                // lets repeated calls pass.
                db.execSQL("CREATE INDEX IF NOT EXISTS " + mTableName + "_index_" + column.mName + " ON "
                        + mTableName + " (" + column.mName + ")");
            }
        }
    }

    public void dropTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + mTableName);
    }

    /**
     * Writes the entry (a new row when its id is 0) and gives it the row id; -1 on failure.
     */
    public long insertOrReplace(SQLiteDatabase db, Entry entry) {
        ContentValues values = new ContentValues();
        objectToValues(entry, values);
        // An id of 0 means a new row: removing _id lets SQLite assign the next autoincrement
        // value, while a nonzero id makes replace overwrite that row.
        if (entry.id == 0) {
            values.remove(Entry.Columns.ID);
        }
        // On -1 the entry keeps its old id.
        long id = db.replace(mTableName, Entry.Columns.ID, values);
        if (id != -1) {
            entry.id = id;
        }
        return id;
    }

    /**
     * Fills the entry from the cursor's current row (columns the cursor lacks are left alone).
     */
    public <T extends Entry> T cursorToObject(Cursor cursor, T entry) {
        try {
            for (ColumnInfo column : mColumns) {
                int index = cursor.getColumnIndex(column.mName);
                // Null cells are skipped as well, so the field keeps the value the entry already
                // had, such as 0 for an int.
                if (index < 0 || cursor.isNull(index)) {
                    continue;
                }
                setField(column.mField, entry, cursor, index);
            }
        } catch (IllegalAccessException e) {
            // An access failure ends the loop, leaving earlier columns filled and later ones
            // untouched.
            GalleryLog.error(TAG, "cursorToObject fail: " + e.getMessage());
        }
        return entry;
    }

    /**
     * Puts the entry's columns into the values.
     */
    public void objectToValues(Entry entry, ContentValues values) {
        try {
            for (ColumnInfo column : mColumns) {
                // Field.get boxes primitives, so an int field arrives as an Integer and putValue
                // picks its branch by that wrapper type.
                putValue(values, column.mName, column.mField.get(entry));
            }
        } catch (IllegalAccessException e) {
            GalleryLog.error(TAG, "objectToValues fail: " + e.getMessage());
        }
    }

    private static void setField(Field field, Entry entry, Cursor cursor, int index) throws IllegalAccessException {
        Class<?> type = field.getType();
        if (type == String.class) {
            field.set(entry, cursor.getString(index));
        } else if (type == boolean.class) {
            // putValue stores booleans as 1 or 0, so only a stored 1 reads back as true.
            field.setBoolean(entry, cursor.getShort(index) == 1);
        } else if (type == short.class) {
            field.setShort(entry, cursor.getShort(index));
        } else if (type == int.class) {
            field.setInt(entry, cursor.getInt(index));
        } else if (type == long.class) {
            field.setLong(entry, cursor.getLong(index));
        } else if (type == float.class) {
            field.setFloat(entry, cursor.getFloat(index));
        } else if (type == double.class) {
            field.setDouble(entry, cursor.getDouble(index));
        } else if (type == byte[].class) {
            // A field type outside these branches is left unset; parseColumns has already dropped
            // such fields.
            field.set(entry, cursor.getBlob(index));
        }
    }

    /**
     * Only String and byte[] fields can be null here, since boxed primitives never are; they
     * become SQL NULL.
     */
    private static void putValue(ContentValues values, String name, Object value) {
        if (value == null) {
            values.putNull(name);
        } else if (value instanceof String) {
            values.put(name, (String) value);
        } else if (value instanceof Boolean) {
            values.put(name, ((Boolean) value) ? 1 : 0);
        } else if (value instanceof Short) {
            values.put(name, (Short) value);
        } else if (value instanceof Integer) {
            values.put(name, (Integer) value);
        } else if (value instanceof Long) {
            values.put(name, (Long) value);
        } else if (value instanceof Float) {
            values.put(name, (Float) value);
        } else if (value instanceof Double) {
            values.put(name, (Double) value);
        } else if (value instanceof byte[]) {
            values.put(name, (byte[]) value);
        }
    }

    private static ColumnInfo[] parseColumns(Class<?> clazz) {
        List<ColumnInfo> columns = new ArrayList<>();
        List<Class<?>> hierarchy = new ArrayList<>();
        // Each class goes to the front as the walk climbs, so the list runs from the topmost
        // class, Entry with _id, down to clazz, and columns keep that order.
        for (Class<?> cls = clazz; cls != null && cls != Object.class; cls = cls.getSuperclass()) {
            hierarchy.add(0, cls);
        }
        for (Class<?> cls : hierarchy) {
            for (Field field : cls.getDeclaredFields()) {
                Entry.Column column = field.getAnnotation(Entry.Column.class);
                if (column == null) {
                    continue;
                }
                String sqlType = getSqlType(field.getType());
                if (sqlType == null) {
                    GalleryLog.warning(TAG, "unsupported column type " + field.getType());
                    continue;
                }
                // Lets reflection read and write fields that are not public; public ones such as
                // id work either way.
                field.setAccessible(true);
                columns.add(new ColumnInfo(column.value(), sqlType, column.indexed(), field));
            }
        }
        return columns.toArray(new ColumnInfo[0]);
    }

    private static String getSqlType(Class<?> type) {
        if (type == String.class) {
            return SQLITE_TYPE_TEXT;
        }
        if (type == boolean.class || type == short.class || type == int.class || type == long.class) {
            return SQLITE_TYPE_INTEGER;
        }
        if (type == float.class || type == double.class) {
            return SQLITE_TYPE_REAL;
        }
        // Null marks an unsupported type, which parseColumns skips.
        return type == byte[].class ? SQLITE_TYPE_BLOB : null;
    }

    private static final class ColumnInfo {
        final String mName;

        final String mSqlType;

        final boolean mIsIndexed;

        final Field mField;

        ColumnInfo(String name, String sqlType, boolean isIndexed, Field field) {
            mName = name;
            mSqlType = sqlType;
            mIsIndexed = isIndexed;
            mField = field;
        }

        boolean isId() {
            // Matched by name, so any field annotated with "_id" counts as the id column.
            return Entry.Columns.ID.equals(mName);
        }
    }
}
