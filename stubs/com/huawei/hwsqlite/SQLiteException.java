/*
 * Stand-in for the device's own SQLite library's SQLiteException (com.huawei.hwsqlite, the maker's
 * framework): the error its database calls throw. The app's databases here run on the platform's
 * SQLite, which throws the platform's exceptions, so this one is only caught, never thrown.
 */

package com.huawei.hwsqlite;

import android.database.SQLException;

/**
 * A database error of the device's SQLite library.
 */
public class SQLiteException extends SQLException {
    public SQLiteException() {
    }

    public SQLiteException(String message) {
        super(message);
    }
}
