/*
 * Declares the operations on tbl_keys rows: insert one, count all, page through them by offset and
 * limit, and delete by key.
 */
package com.huawei.gallery.dao;

import com.huawei.gallery.data.KvKey;

import java.util.List;

public interface KvKeyDao {
    String QUERY_CLAUSE = "SELECT * FROM tbl_keys";

    long insert(KvKey record);

    int getKeyCount();

    List<KvKey> getKeys(int offset, int limit);

    int delete(String key);

    int delete(String[] keys);
}
