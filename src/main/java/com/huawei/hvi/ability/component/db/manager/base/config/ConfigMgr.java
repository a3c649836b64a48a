package com.huawei.hvi.ability.component.db.manager.base.config;

import android.content.Context;

import com.huawei.hvi.ability.component.log.Logger;
import com.huawei.hvi.ability.util.ArrayUtils;
import com.huawei.hvi.ability.util.ClassUtils;
import com.huawei.hvi.ability.util.FileUtils;
import com.huawei.hvi.ability.util.GsonUtils;
import com.huawei.hvi.ability.util.ReflectionUtils;
import com.huawei.hvi.ability.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.AbstractDao;

/**
 * This class is the config manager of db config json file.
 * If you want to get the config, it will be help you.
 */
@Deprecated
public final class ConfigMgr {
    private static final String TAG = "DBCM_ConfigMgr";

    private static final ConfigMgr INSTANCE = new ConfigMgr();

    private List<String> filteredCfgNames = new ArrayList<>();

    private ConfigMgr() {
    }

    /**
     * Define the instance of config manager;
     *
     * @return
     */
    public static ConfigMgr getInstance() {
        return INSTANCE;
    }


    /**
     * DBConfig bean.All the target database config was define in dbConfig.
     */
    private DbConfig dbConfig;

    /**
     * dao config list who belong to current database.
     */
    private List<DaoClass> daoClassList;

    private String databaseName;

    private int mCurrentDbVersion;

    private boolean isEncrypted;

    /**
     * Cache all of dao class. the key is the package name of dao class, the value is the target dao class.
     */
    private Map<String, Class<? extends AbstractDao<?, ?>>> mDaoClassMap = new HashMap<String, Class<? extends AbstractDao<?, ?>>>();

    /**
     * Load database config json file. Here we only load the target database
     * config, not all.
     *
     * @param context component
     * @param configName target config file
     */
    public void loadConfig(Context context, String configName) {
        // The file is parsed on every call. If parsing yields null, dbConfig becomes null, while
        // version, name, encryption flag and DAO list keep the values from the previous load.
        String jsonDbDef = FileUtils.getJsonFromFile(context, configName);

        dbConfig = GsonUtils.fromJson(jsonDbDef, DbConfig.class);

        /*Judge dbConfig is null*/
        if (dbConfig == null) {
            Logger.e(TAG, "load db config failed...");
            return;
        }

        /*Get database current version*/
        mCurrentDbVersion = dbConfig.getVersion();

        /*Get database is encrypted*/
        isEncrypted = dbConfig.isEncrypted();

        /*Get database name*/
        databaseName = dbConfig.getName();

        // The list is stored even when it is null or empty, so getAllDaoClass can return either.
        daoClassList = dbConfig.getDaoClassList();
        if (ArrayUtils.isEmpty(daoClassList)) {
            Logger.w(TAG, "load db config, no dao class define...");
            return;
        }

        // Registration adds to mDaoClassMap without clearing it, so classes from earlier loads
        // stay until clearCache.
        for (DaoClass daoClass : daoClassList) {
            registerDaoClass(daoClass);
        }

    }

    /**
     * get current database name.
     *
     * @return
     */
    public String getDatabaseName() {
        return databaseName;
    }

    /**
     * get current version of database;
     *
     * @return int value of database version.
     */
    public int getCurrentDbVersion() {
        return mCurrentDbVersion;
    }

    /**
     * get if database is encrypted or not.
     *
     * @return if database is true,else all false.
     */
    public boolean isEncrypted() {
        return isEncrypted;
    }

    /**
     * get the loaded database config.
     *
     * @return database config bean.
     */
    public DbConfig getDaoConfig() {
        return dbConfig;
    }

    /**
     * Get all the registered dao class in config file.
     *
     * @return a list of these dao class.
     */
    public List<Class<? extends AbstractDao<?, ?>>> getAllRegistedDaoClass() {
        // A new list is built on each call, so callers may change it without touching the cache.
        // The order follows HashMap iteration, not the config file.
        List<Class<? extends AbstractDao<?, ?>>> daoList = new ArrayList<>();
        daoList.addAll(mDaoClassMap.values());
        Logger.d(TAG, "daoList size = " + daoList.size());
        return daoList;
    }

    public void clearCache() {
        if (mDaoClassMap != null) {
            mDaoClassMap.clear();
        }
    }

    /**
     * Get all of dao class bean.
     *
     * @return list of dao class bean.
     */
    public List<DaoClass> getAllDaoClass() {
        return daoClassList;
    }

    /**
     * Register target daoClass object.
     *
     * @param daoClass dao object
     */
    private void registerDaoClass(DaoClass daoClass) {
        if (daoClass == null) {
            Logger.w(TAG, "invalid dao class: null...");
            return;
        }

        Logger.d(TAG, "start register dao: " + daoClass.getName());

        String parentPackageName = daoClass.getPackageName();

        /*judge class is valid*/
        Class<?> klass = ReflectionUtils.getClass(parentPackageName);
        // Entries whose class cannot be loaded are logged and skipped. They remain in daoClassList
        // but not in the map.
        if (klass == null) {
            Logger.w(TAG, "invalid dao class, package name is: " + parentPackageName);
            return;
        }

        /*The parent of the class not is AbstractDao, so return*/
        if (!ClassUtils.isSubClassOf(klass, AbstractDao.class)) {
            Logger.w(TAG, "invalid dao class, your dao class not extends AbstractDao.class, package name is: "
                    + parentPackageName);
            return;
        }

        // The unchecked cast is backed by the AbstractDao subclass check above. The key is the DAO
        // package name, so a repeated name keeps only the last class.
        mDaoClassMap.put(parentPackageName, (Class<? extends AbstractDao<?, ?>>) klass);
    }

    @SuppressWarnings("unused")
    public void setFilteredDB(List<String> configFileNames) {
        // A null or empty list is ignored. Names only accumulate: duplicates are kept and nothing
        // removes them.
        if (ArrayUtils.isEmpty(configFileNames)) {
            return;
        }
        filteredCfgNames.addAll(configFileNames);
    }

    @SuppressWarnings("unused")
    public boolean isFiltered(String cfgFileName) {
        // A null or empty name is never reported as filtered.
        if (StringUtils.isEmpty(cfgFileName)) {
            return false;
        }
        return filteredCfgNames.contains(cfgFileName);
    }
}
