package com.huawei.gallery.util.commonutils;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.Optional;
import java.util.OptionalInt;

/**
 * Util for android.database.Cursor.
 *
 */
public class CursorUtil {

    /**
     * Returns empty when the cursor is null or the column does not exist. A column that exists but
     * holds SQL NULL also gives empty, because of ofNullable.
     */
    public static Optional<String> getString(Cursor cursor, String columnName) {
        if (cursor == null) {
            return Optional.empty();
        }
        int columnIndex = cursor.getColumnIndex(columnName);
        if (columnIndex < 0) {
            return Optional.empty();
        }
        return Optional.ofNullable(cursor.getString(columnIndex));
    }

    /**
     * Get validString from cursor.
     *
     * @param cursor cursor
     * @param columnName columnName
     * @return If the column name existed and the value is not empty, then will return the string
     *         value, otherwise return Optional.empty()
     */
    public static Optional<String> getValidString(Cursor cursor, String columnName) {
        // An absent column, a null value and an empty string all collapse to the same empty
        // result.
        String value = getString(cursor, columnName).orElse("");
        if (TextUtils.isEmpty(value)) {
            return Optional.empty();
        }
        return Optional.of(value);
    }

    public static OptionalInt getInt(Cursor cursor, String columnName) {
        if (cursor == null) {
            return OptionalInt.empty();
        }
        int columnIndex = cursor.getColumnIndex(columnName);
        // getColumnIndex returns -1 for an unknown column, so any negative index means the column
        // is absent.
        if (columnIndex < 0) {
            return OptionalInt.empty();
        }
        return OptionalInt.of(cursor.getInt(columnIndex));
    }
}
