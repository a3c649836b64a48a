/*
 * Maps the cursor's current row to a value, or empty to skip it.
 */
package com.huawei.huava.model.query;

import android.database.Cursor;

import java.util.Optional;

@FunctionalInterface
public interface FetchSingleRow<R> {
    Optional<R> fetchRow(Cursor cursor);
}
