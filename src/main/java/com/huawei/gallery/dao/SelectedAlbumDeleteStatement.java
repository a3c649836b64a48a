/*
 * Supplies the SQL that deletes every tbl_selected_albums row sharing one bound share key, so a
 * whole share's album selection is removed in one statement.
 */
package com.huawei.gallery.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class SelectedAlbumDeleteStatement extends SharedSQLiteStatement {
    final SelectedAlbumDao_Impl dao;

    SelectedAlbumDeleteStatement(SelectedAlbumDao_Impl selectedAlbumDao_Impl, RoomDatabase roomDatabase) {
        super(roomDatabase);
        this.dao = selectedAlbumDao_Impl;
    }

    @Override
    public String createQuery() {
        return "DELETE FROM tbl_selected_albums WHERE share_key=?";
    }
}
