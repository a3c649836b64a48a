/*
 * Stand-in for the hvi SDK's database manager (com.huawei.hvi.ability.component.db.manager
 * .DatabaseManager): opens the database that ConfigMgr has loaded, once, and keeps its session.
 */

package com.huawei.hvi.ability.component.db.manager;

import android.content.Context;

import com.huawei.hvi.ability.component.db.dao.DaoMaster;
import com.huawei.hvi.ability.component.db.dao.DaoSession;
import com.huawei.hvi.ability.component.db.manager.base.config.ConfigMgr;
import com.huawei.hvi.ability.component.db.manager.upgrade.UpgradeHelper;
import com.huawei.hvi.ability.util.AppContext;

import org.greenrobot.greendao.database.Database;

import java.util.HashMap;
import java.util.Map;

/**
 * Sessions by database name.
 */
public final class DatabaseManager {
    private static final DatabaseManager INSTANCE = new DatabaseManager();

    private final Map<String, DaoSession> sessions = new HashMap<>();

    private final Map<String, UpgradeHelper> helpers = new HashMap<>();

    private DatabaseManager() {
    }

    public static DatabaseManager getInstance() {
        return INSTANCE;
    }

    /**
     * The open sessions; the configured database is opened on first use.
     */
    public synchronized Map<String, DaoSession> getDaoSessionMap() {
        ConfigMgr config = ConfigMgr.getInstance();
        String name = config.getDatabaseName();
        Context context = AppContext.getContext();
        if (name != null && context != null && !sessions.containsKey(name)) {
            UpgradeHelper helper = new UpgradeHelper(context, name, null, config.getCurrentDbVersion());
            Database db = helper.getWritableDb();
            sessions.put(name, new DaoMaster(db, config.getCurrentDbVersion()).newSession());
            helpers.put(name, helper);
        }
        return new HashMap<>(sessions);
    }

    public synchronized void closeDbConnections() {
        for (UpgradeHelper helper : helpers.values()) {
            helper.close();
        }
        helpers.clear();
        sessions.clear();
    }
}
