/*
 * Rebuilds greenDAO tables across a schema change while keeping their rows. For each given DAO it
 * copies the columns shared by the old table and the new entity into a _TEMP table. It then drops
 * and recreates the tables through DaoMaster and copies those columns back. Column lists come from
 * a cursor's column names, and SQL types come from each property's Java class. UpgradeHelper
 * supplies the DAO classes.
 */
package com.huawei.hvi.ability.component.db.manager.upgrade;

import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import com.huawei.hvi.ability.component.db.dao.DaoMaster;
import com.huawei.hvi.ability.component.db.manager.report.DatabaseReportManager;
import com.huawei.hvi.ability.component.exception.TypeMatchException;
import com.huawei.hvi.ability.component.log.Logger;
import com.huawei.hvi.ability.util.CloseUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Assist database upgrade
 */
@Deprecated
public final class MigrationHelper {

    private static final String TAG = "DBCM_MigrationHelper";

    private static final MigrationHelper INSTANCE = new MigrationHelper();

    private MigrationHelper() {

    }

    public static  MigrationHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Incremental upgrade database, reserve the field
     *
     * @param db   database
     * @param daoClasses dao class
     */
    public void migrate(Database db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        // The order is required: the copies must exist before dropAllTables removes the originals,
        // and restoring needs the recreated tables. A table dropped here that is not in daoClasses
        // gets no copy, so its rows are not restored.
        generateTempTables(db, daoClasses);
        DaoMaster.dropAllTables(db);
        DaoMaster.createAllTables(db);
        restoreData(db, daoClasses);
    }

    /**
     * Copy the existing columns of each table into a temporary table.
     *
     * @param db       database
     * @param daoClasses dao class
     */
    private void generateTempTables(Database db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        for (int i = 0; i < daoClasses.length; i++) {

            Logger.d(TAG, "generateTempTables, dao class" + daoClasses[i]);
            // greenDAO builds the DaoConfig from the DAO class by reflection; it gives the table
            // name and the entity's properties.
            DaoConfig daoConfig = new DaoConfig(db, daoClasses[i]);
            String divider = "";
            String tableName = daoConfig.tablename;
            String tempTableName = daoConfig.tablename.concat("_TEMP");
            ArrayList<String> properties = new ArrayList<String>();

            StringBuilder createTableStringBuilder = new StringBuilder();
            createTableStringBuilder.append("CREATE TABLE ").append(tempTableName).append(" (");

            for (int j = 0; j < daoConfig.properties.length; j++) {
                String columnName = daoConfig.properties[j].columnName;
                // getColumns runs one query on the old table for each property. Only columns that
                // already exist are copied, so a column new in this schema is left out. Example:
                // old VIDEO has ID and TITLE, and the entity adds DURATION; VIDEO_TEMP gets ID and
                // TITLE.
                if (getColumns(db, tableName).contains(columnName)) {
                    properties.add(columnName);
                    String type = null;

                    // An unmapped Java type is logged here rather than stopping the migration.
                    try {
                        type = getTypeByClass(daoConfig.properties[j].type);
                    } catch (Exception exception) {
                        Logger.e(TAG, exception);
                    }

                    createTableStringBuilder.append(divider).append(columnName).append(' ').append(type);
                    // The primary-key flag is kept so the copy has the same key column.
                    if (daoConfig.properties[j].primaryKey) {
                        createTableStringBuilder.append(" PRIMARY KEY");
                    }
                    // The divider is empty before the first column and a comma after it, giving
                    // e.g. "CREATE TABLE VIDEO_TEMP (ID INTEGER PRIMARY KEY,TITLE TEXT);".
                    divider = ",";
                }
            }
            createTableStringBuilder.append(");");
            db.execSQL(createTableStringBuilder.toString());

            StringBuilder insertTableStringBuilder = new StringBuilder();

            insertTableStringBuilder.append("INSERT INTO ").append(tempTableName).append(" (");
            // The same column list is used on both sides, so values line up by position.
            insertTableStringBuilder.append(TextUtils.join(",", properties));
            insertTableStringBuilder.append(") SELECT ");
            insertTableStringBuilder.append(TextUtils.join(",", properties));
            insertTableStringBuilder.append(" FROM ").append(tableName).append(';');
            // A failed copy is logged, reported and rethrown, so migrate stops before dropping
            // and recreating the tables.
            try {
                db.execSQL(insertTableStringBuilder.toString());
            } catch (SQLException exception) {
                Logger.e(TAG, "generateTempTables," + "migration err,table name:" + tableName, exception);
                DatabaseReportManager.getInstance().sendExceptionEvent(exception);
                throw exception;
            }
        }
    }

    /**
     * restore data
     *
     * @param db       database
     * @param daoClasses dao class
     */
    private void restoreData(Database db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        for (int i = 0; i < daoClasses.length; i++) {
            DaoConfig daoConfig = new DaoConfig(db, daoClasses[i]);
            String tableName = daoConfig.tablename;
            String tempTableName = daoConfig.tablename.concat("_TEMP");
            ArrayList<String> properties = new ArrayList<String>();

            for (int j = 0; j < daoConfig.properties.length; j++) {
                String columnName = daoConfig.properties[j].columnName;

                // The columns are read from the temp table, which holds only the shared columns,
                // so the insert names exactly what was copied out. This also works on an empty
                // table, because the cursor still carries column names.
                if (getColumns(db, tempTableName).contains(columnName)) {
                    properties.add(columnName);
                }
            }

            StringBuilder insertTableStringBuilder = new StringBuilder();

            insertTableStringBuilder.append("INSERT INTO ").append(tableName).append(" (");
            insertTableStringBuilder.append(TextUtils.join(",", properties));
            insertTableStringBuilder.append(") SELECT ");
            insertTableStringBuilder.append(TextUtils.join(",", properties));
            insertTableStringBuilder.append(" FROM ").append(tempTableName).append(';');

            StringBuilder dropTableStringBuilder = new StringBuilder();
            dropTableStringBuilder.append("DROP TABLE ").append(tempTableName);
            // Insert and drop are tried separately. A failed restore is rethrown, so the temp
            // table is not dropped then.
            try {
                db.execSQL(insertTableStringBuilder.toString());
            } catch (SQLException exception) {
                Logger.e(TAG, "restoreData, save failed," + "tableName:" + tableName, exception);
                DatabaseReportManager.getInstance().sendExceptionEvent(exception);
                throw exception;
            }
            // A failed drop is reported but not rethrown, so the remaining DAOs are still
            // restored; the leftover temp table stays in the database.
            try {
                db.execSQL(dropTableStringBuilder.toString());
            } catch (SQLException exception) {
                Logger.e(TAG, "restoreData, drop failed," + "tableName:" + tableName, exception);
                DatabaseReportManager.getInstance().sendExceptionEvent(exception);
            }
        }
    }

    /**
     * Get database type by class.
     *
     * @param type class.
     * @return class match type.
     * @throws TypeMatchException if class not mapping database type.
     */
    private String getTypeByClass(Class<?> type) throws TypeMatchException {
        // Types are compared by class name. String maps to TEXT; Long, Integer and primitive long
        // map to INTEGER; Boolean maps to BOOLEAN. Any other class, such as primitive int or
        // Double, throws TypeMatchException.
        if (String.class.getName().equals(type.getName())) {
            return "TEXT";
        }
        if (Long.class.getName().equals(type.getName()) || Integer.class.getName().equals(type.getName())
                || long.class.getName().equals(type.getName())) {
            return "INTEGER";
        }
        if (Boolean.class.getName().equals(type.getName())) {
            return "BOOLEAN";
        }
        throw new TypeMatchException(type);
    }

    /**
     * Get the column names of a table.
     *
     * @param db        database
     * @param tableName table name
     * @return the list of table fields
     */
    private static List<String> getColumns(Database db, String tableName) {
        List<String> columns = new ArrayList<>();
        Cursor cursor = null;
        try {
            // "limit 1" keeps the query small, since only the column names are needed.
            cursor = db.rawQuery("SELECT * FROM " + tableName + " limit 1", null);
            if (cursor != null) {
                columns = new ArrayList<>(Arrays.asList(cursor.getColumnNames()));
            }
        } catch (Exception exception) {
            Logger.e(tableName, exception.getMessage(), exception);
        } finally {
            CloseUtils.close(cursor);
        }
        return columns;
    }
}
