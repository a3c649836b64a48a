/*
 * Declares the operations on tbl_selected_albums records grouped by share key: batch insert, full
 * or paged listing, and deletion of a whole share.
 */
package com.huawei.gallery.dao;

import com.huawei.gallery.data.SelectedAlbum;

import java.util.List;

public interface SelectedAlbumDao {
    List<Long> insert(List<SelectedAlbum> records);

    List<SelectedAlbum> getSelectedAlbums(String shareKey);

    List<SelectedAlbum> getSelectedAlbums(String shareKey, int offset, int limit);

    int delete(String shareKey);
}
