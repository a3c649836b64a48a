package com.huawei.hvi.ability.component.db.manager.upgrade;

import org.greenrobot.greendao.database.Database;

/**
 * Database upgrade listener
 */
@Deprecated
public interface IUpgradeListener {
    /**
     * The call back function of database create.
     *
     * @param database the database which is created.
     */
    void onCreate(Database database);

    /**
     * the call back method of database upgrade.
     *
     * @param db database want to upgrade
     * @param oldVersion old version
     * @param newVersion new version
     */
    void onUpgrade(Database db, int oldVersion, int newVersion);

}
