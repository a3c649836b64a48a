package com.huawei.hvi.ability.component.db.manager.base.constant;

/**
 * Constants definition for db component
 */
@Deprecated
public final class DbConstants {
    /**
     *  DataBase Name for Collection.
     */
    public static final String DATABASE_NAME_FOR_COLLECTION = "hvi_collection.db";

    /**
     *  DataBase Name for History.
     */
    public static final String DATABASE_NAME_FOR_HISTORY = "hvi_history.db";

    /**
     *  DataBase Name for HTTP cache.
     */
    public static final String DATABASE_NAME_FOR_HTTP = "hvi_http_cache.db";

    /**
     * DataBase Name of the play event.
     */
    public static final String DATABASE_NAME_FOR_PLAY_EVENT = "hvi_play_event.db";

    /**
     * Log prefix tag
     */
    public static final String LOG_TAG = "db_tag_";

    /**
     * The path of the database config file in assets.
     */
    public static final String DB_CONFIG_FILE_IN_ASSETS = "database/";


}
