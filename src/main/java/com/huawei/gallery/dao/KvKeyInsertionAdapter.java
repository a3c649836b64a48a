/*
 * Turns a KvKey into a parameterised INSERT on tbl_keys, binding id, key and info to placeholders
 * 1 to 3 in column order.
 */
package com.huawei.gallery.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.huawei.gallery.data.KvKey;

class KvKeyInsertionAdapter extends EntityInsertionAdapter<KvKey> {
    final KvKeyDao_Impl dao;

    KvKeyInsertionAdapter(KvKeyDao_Impl kvKeyDao_Impl, RoomDatabase roomDatabase) {
        super(roomDatabase);
        this.dao = kvKeyDao_Impl;
    }

    @Override
    public String createQuery() {
        // nullif(?, 0) stores an id of 0 as NULL, so a record whose id was left at 0 is inserted
        // without an explicit id. OR ABORT makes any constraint conflict fail the statement with
        // an exception.
        return "INSERT OR ABORT INTO `tbl_keys` (`id`,`kv_key`,`info`) VALUES (nullif(?, 0),?,?)";
    }

    @Override
    public void bind(SupportSQLiteStatement supportSQLiteStatement, KvKey kvKey) {
        supportSQLiteStatement.bindLong(1, kvKey.id);
        // bindString does not accept null, so each null text field is bound explicitly as SQL
        // NULL.
        if (kvKey.key == null) {
            supportSQLiteStatement.bindNull(2);
        } else {
            supportSQLiteStatement.bindString(2, kvKey.key);
        }
        if (kvKey.info == null) {
            supportSQLiteStatement.bindNull(3);
        } else {
            supportSQLiteStatement.bindString(3, kvKey.info);
        }
    }
}
