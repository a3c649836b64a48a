package com.huawei.gallery.data;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One row of tbl_keys in kv_keys.db: a key of the key-value thumbnail store together with the
 * info it was made from (the original key, path or shared id), so that stale keys can be found
 * and removed later. An id of 0 lets the database assign the row id.
 */
@Entity(tableName = "tbl_keys")
public class KvKey {
    @PrimaryKey(autoGenerate = true)
    public int id;

    @ColumnInfo(name = "kv_key")
    public String key;

    public String info;

    public KvKey() {
    }

    public KvKey(String key, String info) {
        this.key = key;
        this.info = info;
    }
}
