/*
 * Declares the operations on tbl_selected_items records grouped by share key: batch insert, full
 * or paged listing, counting, and deletion of either one image path or an entire share.
 */
package com.huawei.gallery.dao;

import com.huawei.gallery.data.SelectedItem;

import java.util.List;

public interface SelectedItemDao {
    String QUERY_CLAUSE = "SELECT * FROM tbl_selected_items";

    List<Long> insert(List<SelectedItem> records);

    List<SelectedItem> getSelectedItems(String shareKey);

    List<SelectedItem> getSelectedItems(String shareKey, int offset, int limit);

    int getSelectedItemsCount(String shareKey);

    int delete(String shareKey, String imgPath);

    int delete(String shareKey);
}
