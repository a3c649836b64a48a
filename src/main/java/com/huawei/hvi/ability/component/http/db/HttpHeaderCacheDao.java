/*
 * Maps HttpHeaderCache entities to the HTTP_HEADER_CACHE SQLite table through greenDAO. Rows are
 * keyed by the cacheKey string, and lastModify and expires are optional TEXT columns. createTable
 * and dropTable manage the schema, the bindValues overloads write an entity into statements, and
 * readEntity and readKey rebuild it from a cursor row that starts at a column offset. All of these
 * share one column order: Property ordinals 0..2, bind indexes 1..3 and cursor offsets +0..+2 each
 * mean cacheKey, lastModify and expires in that order, so adding or moving a column means changing
 * every one of them.
 */
package com.huawei.hvi.ability.component.http.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.huawei.hvi.ability.component.db.dao.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class HttpHeaderCacheDao extends AbstractDao<HttpHeaderCache, String> {

    public static final String TABLENAME = "HTTP_HEADER_CACHE";

    /**
     * Properties of entity HttpHeaderCache.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property CACHE_KEY = new Property(0, String.class, "cacheKey", true, "CACHE_KEY");
        public final static Property LAST_MODIFY = new Property(1, String.class, "lastModify", false, "LAST_MODIFY");
        public final static Property EXPIRES = new Property(2, String.class, "expires", false, "EXPIRES");
    }

    public HttpHeaderCacheDao(DaoConfig config) {
        super(config);
    }
    
    public HttpHeaderCacheDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE").append("");
        sql.append("\"HTTP_HEADER_CACHE\" (");
        // The key column is NOT NULL, so an entity with a null cacheKey stays unbound in
        // bindValues and its insert fails this constraint.
        sql.append("\"CACHE_KEY\" TEXT PRIMARY KEY NOT NULL ,");
        sql.append("\"LAST_MODIFY\" TEXT,");
        sql.append("\"EXPIRES\" TEXT);");
        db.execSQL(sql.toString());
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db) {
        db.execSQL("DROP TABLE IF EXISTS \"HTTP_HEADER_CACHE\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, HttpHeaderCache entity) {
        // Statements are reused between entities, so clearing first makes a null field bind as SQL
        // NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        String cacheKey = entity.getCacheKey();
        if (cacheKey != null) {
            // SQLite bind indexes are 1-based, so index 1 is CACHE_KEY's ordinal 0 plus one;
            // lastModify and expires follow at 2 and 3.
            stmt.bindString(1, cacheKey);
        }
 
        String lastModify = entity.getLastModify();
        if (lastModify != null) {
            stmt.bindString(2, lastModify);
        }
 
        String expires = entity.getExpires();
        if (expires != null) {
            stmt.bindString(3, expires);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, HttpHeaderCache entity) {
        // Binds the same fields as the DatabaseStatement overload above, for the Android statement
        // type; the two must stay identical.
        stmt.clearBindings();
 
        String cacheKey = entity.getCacheKey();
        if (cacheKey != null) {
            stmt.bindString(1, cacheKey);
        }
 
        String lastModify = entity.getLastModify();
        if (lastModify != null) {
            stmt.bindString(2, lastModify);
        }
 
        String expires = entity.getExpires();
        if (expires != null) {
            stmt.bindString(3, expires);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Unlike readEntity, a NULL key column comes back here as null rather than as an empty
        // string.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    
    
    /** @inheritdoc */
    @Override
    public HttpHeaderCache readEntity(Cursor cursor, int offset) {
        // Each NULL column becomes an empty string, so an entity loaded from the table never
        // carries null fields, even where the row stored NULL for lastModify or expires.
        HttpHeaderCache entity = new HttpHeaderCache( //
            cursor.isNull(offset + 0) ? "" : cursor.getString(offset + 0), // cacheKey
            cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1), // lastModify
            cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2) // expires
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, HttpHeaderCache entity, int offset) {
        // Fills an existing instance using the same NULL-to-empty-string mapping as the
        // constructor-based readEntity.
        entity.setCacheKey(cursor.isNull(offset + 0) ? "" : cursor.getString(offset + 0));
        entity.setLastModify(cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1));
        entity.setExpires(cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(HttpHeaderCache entity, long rowId) {
        // The key is the cacheKey text the caller chose, so the SQLite rowId is ignored and the
        // entity is left unchanged after insert.
        return entity.getCacheKey();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(HttpHeaderCache entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getCacheKey();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(HttpHeaderCache entity) {
        // Only null counts as missing; an empty cacheKey is treated as a present key.
        return entity.getCacheKey() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO run updates against existing rows matched by cacheKey.
        return true;
    }
    
}
