/*
 * Stand-in for the hvi SDK's generated greenDAO master (com.huawei.hvi.ability.component.db.dao
 * .DaoMaster): the schema is the DAO classes registered in ConfigMgr, each of which has the static
 * createTable and dropTable of generated DAOs.
 */

package com.huawei.hvi.ability.component.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.huawei.hvi.ability.component.db.manager.base.config.ConfigMgr;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

import java.lang.reflect.InvocationTargetException;

/**
 * Creates the tables of the configured DAOs and opens sessions on a database.
 */
public class DaoMaster extends AbstractDaoMaster {
    public DaoMaster(Database db, int schemaVersion) {
        super(db, schemaVersion);
        for (Class<? extends AbstractDao<?, ?>> daoClass : ConfigMgr.getInstance().getAllRegistedDaoClass()) {
            registerDaoClass(daoClass);
        }
    }

    public static void createAllTables(Database db) {
        callOnAll("createTable", db);
    }

    public static void dropAllTables(Database db) {
        callOnAll("dropTable", db);
    }

    private static void callOnAll(String methodName, Database db) {
        for (Class<? extends AbstractDao<?, ?>> daoClass : ConfigMgr.getInstance().getAllRegistedDaoClass()) {
            try {
                daoClass.getMethod(methodName, Database.class).invoke(null, db);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                throw new IllegalStateException(methodName + " failed for " + daoClass, e);
            }
        }
    }

    @Override
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Creates all tables on first open; on upgrade drops and creates them again.
     */
    public static class DevOpenHelper extends DatabaseOpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(Database db) {
            createAllTables(db);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            dropAllTables(db);
            onCreate(db);
        }
    }
}
