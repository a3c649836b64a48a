/*
 * A static helper that sets columns in every row of a table with one UPDATE statement built from
 * parallel name and value arrays.
 */
package com.huawei.hvi.ability.component.db.manager.upgrade;

import android.database.SQLException;

import com.huawei.hvi.ability.component.log.Logger;
import com.huawei.hvi.ability.util.ArrayUtils;

import org.greenrobot.greendao.database.Database;

/**
 * Database upgrade assist class
 */
@Deprecated
public final class UpgradeUtil {
    private static final String TAG = "DBCM_UpgradeUtil";

    private UpgradeUtil() {
    }

    /**
     * Update column values
     *
     * @param sqlDb       database whose column to be updated
     * @param tbName      table name
     * @param columnName  column names
     * @param columnValue column values
     */
    public static void updateValues(Database sqlDb, String tbName, String[] columnName, String[] columnValue) {
        // Null or empty inputs, and arrays of different lengths, are only logged; no SQL is run.
        if (sqlDb == null || tbName == null || ArrayUtils.isEmpty(columnName) || ArrayUtils.isEmpty(columnValue)) {
            Logger.w(TAG, "update conditions is not meet ");
            return;
        }

        if (columnName.length != columnValue.length) {
            Logger.w(TAG, "columnName length != columnValue.length");
            return;
        }

        int length = columnName.length;
        StringBuilder sql = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // Values are inserted as raw SQL text, so string values need their own quotes.
            // Example: names {A,B} and values {1,'x'} on table T give "update T set A = 1,B =
            // 'x'". There is no WHERE clause, so every row changes.
            String valueSql = columnName[i] + " = " + columnValue[i];
            if (i < length - 1) {
                sql.append(valueSql).append(",");
            } else {
                sql.append(valueSql);
            }
        }
        try {
            sqlDb.execSQL("update " + tbName + " set " + sql.toString());     // update columns
        } catch (SQLException e) {
            Logger.e(TAG, "updateValues is error , tableName = " + tbName);
        }
    }

}
