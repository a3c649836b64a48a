/*
 * Supplies the SQL that deletes the tbl_keys rows whose kv_key equals one bound value, for the
 * single-key delete to reuse between calls.
 */
package com.huawei.gallery.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class KvKeyDeleteStatement extends SharedSQLiteStatement {
    final KvKeyDao_Impl dao;

    KvKeyDeleteStatement(KvKeyDao_Impl kvKeyDao_Impl, RoomDatabase roomDatabase) {
        super(roomDatabase);
        this.dao = kvKeyDao_Impl;
    }

    @Override
    public String createQuery() {
        return "DELETE FROM tbl_keys WHERE kv_key=?";
    }
}
