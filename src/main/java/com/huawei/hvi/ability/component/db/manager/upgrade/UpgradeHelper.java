/*
 * A greenDAO open helper. On a version increase it migrates the DAOs listed in the config held by
 * ConfigMgr, then passes create and upgrade events to the listener registered under this
 * database's name. ConfigMgr.loadConfig must already have loaded a config with a DAO list, because
 * onUpgrade reads it directly.
 */
package com.huawei.hvi.ability.component.db.manager.upgrade;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.huawei.hvi.ability.component.db.dao.DaoMaster;
import com.huawei.hvi.ability.component.db.manager.base.config.ConfigMgr;
import com.huawei.hvi.ability.component.db.manager.base.config.DaoClass;
import com.huawei.hvi.ability.component.log.Logger;
import com.huawei.hvi.ability.util.ReflectionUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.database.Database;

/**
 * Open a database or create a new one in the upgrade process
 */
@Deprecated
public class UpgradeHelper extends DaoMaster.DevOpenHelper {

    private static final String TAG = "DBCM_UpgradeHelper";

    public UpgradeHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, databaseName, factory, version);
    }

    @Override
    public void onCreate(Database db) {

        // The superclass creates the tables before the listener sees the database.
        super.onCreate(db);
        UpgradeListenerMgr.getInstance().notifyDatabaseCreate(getDatabaseName(), db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // This only logs, then leaves the handling to the superclass.
        Logger.e(TAG, "Can't downgrade database from version " + oldVersion + " to " + newVersion);
        super.onDowngrade(db, oldVersion, newVersion);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {

        // An equal or lower version skips the migration, but the listener is still notified below.
        if (newVersion > oldVersion) {
            ConfigMgr configMgr = ConfigMgr.getInstance();
            List<DaoClass> daoClassList = configMgr.getDaoConfig().getDaoClassList();

            List<Class> list = new ArrayList<Class>();
            for (int i = 0; i < daoClassList.size(); i++) {
                // Example: a DAO with firstVersion 3 and oldVersion 2 is excluded, because its
                // table did not exist before; it is only created empty. With firstVersion 2 it is
                // migrated.
                Class klass = ReflectionUtils.getClass(daoClassList.get(i).getPackageName());
                /*When db version is great than first appears in database,need incremental upgrade the db.*/
                if (daoClassList.get(i).getFirstVersion() <= oldVersion) {
                    list.add(klass);
                }
            }

            // The list is copied into an array because migrate takes varargs.
            Class[] mTmpClazzArr = new Class[list.size()];
            for (int i = 0; i < list.size(); i++) {
                mTmpClazzArr[i] = list.get(i);
            }

            MigrationHelper.getInstance().migrate(db, mTmpClazzArr); // perform the migration
        }

        // The listener runs after the migration, so it sees the new schema.
        UpgradeListenerMgr.getInstance().notifyDatabaseUpgrade(getDatabaseName(), db, oldVersion, newVersion);

        Logger.i(TAG, "oldVersion =" + oldVersion + ",newVersion =" + newVersion);
    }
}
