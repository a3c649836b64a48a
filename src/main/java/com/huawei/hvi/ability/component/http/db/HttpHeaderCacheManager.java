/*
 * Stores and looks up cached HTTP header values, lastModify and expires, per cache key through the
 * DAO session that BaseDBManager opens for the HttpHeaderCache database. The constructor fetches
 * the DAO by name once. Writes go through the inherited insertOrUpdate, and each getter runs one
 * query on CACHE_KEY and reads a field from the first match. If the session was null the DAO stays
 * null, and every lookup logs a warning and returns null.
 */
package com.huawei.hvi.ability.component.http.db;

import com.huawei.hvi.ability.component.log.Logger;
import com.huawei.hvi.ability.util.ArrayUtils;
import com.huawei.hvi.ability.component.db.manager.base.BaseDBManager;

import java.util.List;

import org.greenrobot.greendao.query.WhereCondition;

/**
 *专用于http的缓存头的缓存逻辑
 *
 */
public class HttpHeaderCacheManager extends BaseDBManager<HttpHeaderCache> {
    private static final String TAG = "HttpHeaderCacheManager";

    private static final String HTTP_HEADER_CACHE_DAO = "HttpHeaderCacheDao";

    private HttpHeaderCacheDao httpHeaderCacheDao;

    public HttpHeaderCacheManager() {
        super(HttpHeaderCache.class, HttpHeaderCacheDbConfig.getInstance().getDatabaseName());
        if(daoSession != null) {
            // The DAO is looked up by its registered name and cast, so this string must match the
            // name under which the session holds HttpHeaderCacheDao.
            httpHeaderCacheDao = (HttpHeaderCacheDao) daoSession.getDao(HTTP_HEADER_CACHE_DAO);
        }
    }

    public void insertOrUpdata(HttpHeaderCache cache, String tag) {
        insertOrUpdate(cache, tag); 
    }

    /** 通过键值来查找缓存头 */
    private HttpHeaderCache queryAllHttpHeaderCacheData(String tagKey) {
        if (httpHeaderCacheDao == null) {
            Logger.w(TAG, "httpHeaderCacheDao is null");
            return null;
        }

        // A null key skips the query and is treated as a miss.
        if (tagKey != null) {
            WhereCondition wc = HttpHeaderCacheDao.Properties.CACHE_KEY.eq(tagKey);

            List<HttpHeaderCache> response = httpHeaderCacheDao
                    .queryBuilder()
                    .where(wc)
                    .list();

            if (!ArrayUtils.isEmpty(response)) {
                // 键值唯一，最多只会有一个
                return response.get(0);
            }
        }

        return null;
    }

    /**  获取最后一次更新时间标识  */
    public String getLastModify(String tags) {
        // Returns null when there is no row or no DAO; a stored row whose column was NULL gives an
        // empty string instead, because readEntity turns NULL into an empty string.
        HttpHeaderCache cacheHeaders = queryAllHttpHeaderCacheData(tags);
        String lastModifyTag = null;
        if (cacheHeaders != null) {
            lastModifyTag = cacheHeaders.getLastModify();
        }
        return lastModifyTag;
    }

    /** 获取过期时间标识 */
    public String getExpires(String tags) {
        // Runs the same lookup as getLastModify but reads the expires column.
        HttpHeaderCache cacheHeaders = queryAllHttpHeaderCacheData(tags);
        String expires = null;
        if (cacheHeaders != null) {
            expires = cacheHeaders.getExpires();
        }

        return expires;
    }
}
