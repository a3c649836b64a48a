package com.huawei.hvi.ability.component.db.manager.upgrade;

import com.huawei.hvi.ability.component.log.Logger;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.greendao.database.Database;

/**
 * Upgrade managenemnt for all database need to upgrade.
 */
@Deprecated
public final class UpgradeListenerMgr {
    private static final String TAG = "DBCM_UpgradeListenerMgr";


    private static final UpgradeListenerMgr OUR_INSTANCE = new UpgradeListenerMgr();

    /**
     * IUpgradeListener stored in map. the key is database db name, the value is db listener
     */
    private Map<String, IUpgradeListener> mUpgradeListenerMap = new HashMap<String, IUpgradeListener>();

    private UpgradeListenerMgr() {
    }

    /**
     * get the instance of UpgradeListenerMgr
     *
     * @return UpgradeListenerMgr
     */
    public static UpgradeListenerMgr getInstance() {
        return OUR_INSTANCE;
    }

    /**
     * add upgrade listener
     *
     * @param dbName   database name
     * @param listener listener
     */
    public void addListener(String dbName, IUpgradeListener listener) {
        if (dbName == null) {
            Logger.w(TAG, "invalid database name, ignore add operation...");
            return;
        }

        if (listener == null) {
            Logger.w(TAG, "invalid listener, ignore add operation...");
            return;

        }

        // Replaces any listener already registered under this name.
        mUpgradeListenerMap.put(dbName, listener);
    }

    /**
     * remove database upgrade listener
     *
     * @param dbName database name.
     */
    public void removeListener(String dbName) {
        if (dbName == null) {
            Logger.w(TAG, "invalid database name, ignore remove operation...");
            return;
        }

        // Removing a name that is not present does nothing.
        mUpgradeListenerMap.remove(dbName);
    }

    /**
     * remove all the database upgrade listener
     */
    public void removeAll() {
        mUpgradeListenerMap.clear();
    }

    /**
     * Notify database create.
     *
     * @param dbName   database name
     * @param database database handler
     */
    public void notifyDatabaseCreate(String dbName, Database database) {
        IUpgradeListener listener = mUpgradeListenerMap.get(dbName);

        if (listener == null) {
            Logger.i(TAG, "notifyDatabaseCreate, no database listener: " + dbName);
            return;
        }

        Logger.i(TAG, "notifyDatabaseCreate: " + dbName);
        // The listener runs synchronously inside the open-helper callback, so an exception it
        // throws reaches whoever opened the database.
        listener.onCreate(database);
        Logger.i(TAG, "notifyDatabaseCreate finish: " + dbName);
    }

    /**
     * Notify database upgrade.
     *
     * @param dbName     database name
     * @param database   database handler
     * @param oldVersion old version
     * @param newVersion new version
     */
    public void notifyDatabaseUpgrade(String dbName, Database database, int oldVersion, int newVersion) {
        IUpgradeListener listener = mUpgradeListenerMap.get(dbName);

        if (listener == null) {
            Logger.i(TAG, "notifyDatabaseUpgrade, no database listener: " + dbName);
            return;
        }

        Logger.i(TAG, "notifyDatabaseUpgrade: " + dbName + ", from " + oldVersion + ", to " + newVersion);
        // Called after MigrationHelper has rebuilt the tables, so the listener sees the new schema
        // with the rows restored.
        listener.onUpgrade(database, oldVersion, newVersion);
        Logger.i(TAG, "notifyDatabaseUpgrade finish: " + dbName);
    }
}
