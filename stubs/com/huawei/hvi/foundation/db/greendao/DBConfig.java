/*
 * Stand-in for the hvi foundation SDK's database init options (com.huawei.hvi.foundation.db
 * .greendao.DBConfig): names of database config files that are not to be opened.
 */

package com.huawei.hvi.foundation.db.greendao;

import java.util.ArrayList;
import java.util.List;

/**
 * Database options given at init.
 */
public final class DBConfig {
    private final List<String> filteredDB = new ArrayList<>();

    private DBConfig() {
    }

    public static DBConfig build() {
        return new DBConfig();
    }

    public DBConfig addFilteredDB(String configFileName) {
        filteredDB.add(configFileName);
        return this;
    }

    public List<String> getFilteredDB() {
        return filteredDB;
    }
}
