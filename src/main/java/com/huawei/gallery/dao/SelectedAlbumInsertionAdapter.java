/*
 * Turns a SelectedAlbum into a parameterised INSERT on tbl_selected_albums. Its five fields are
 * bound to placeholders 1 to 5 in the same order as the column list.
 */
package com.huawei.gallery.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.huawei.gallery.data.SelectedAlbum;

class SelectedAlbumInsertionAdapter extends EntityInsertionAdapter<SelectedAlbum> {
    final SelectedAlbumDao_Impl dao;

    SelectedAlbumInsertionAdapter(SelectedAlbumDao_Impl selectedAlbumDao_Impl, RoomDatabase roomDatabase) {
        super(roomDatabase);
        this.dao = selectedAlbumDao_Impl;
    }

    @Override
    public String createQuery() {
        // nullif(?, 0) stores an id of 0 as NULL, so new records can leave id at 0. OR ABORT makes
        // a constraint conflict throw and fail the statement, which in a batch rolls back the
        // enclosing transaction.
        return "INSERT OR ABORT INTO `tbl_selected_albums` (`id`,`share_key`,`share_time`,`media_set_path`,`album_name`) VALUES (nullif(?, 0),?,?,?,?)";
    }

    @Override
    public void bind(SupportSQLiteStatement supportSQLiteStatement, SelectedAlbum selectedAlbum) {
        // id and shareTime are primitive values and are always bound as numbers, while the string
        // fields may be null.
        supportSQLiteStatement.bindLong(1, selectedAlbum.id);
        // bindString does not accept null, so every null string field is bound explicitly as SQL
        // NULL.
        if (selectedAlbum.shareKey == null) {
            supportSQLiteStatement.bindNull(2);
        } else {
            supportSQLiteStatement.bindString(2, selectedAlbum.shareKey);
        }
        supportSQLiteStatement.bindLong(3, selectedAlbum.shareTime);
        if (selectedAlbum.mediaSetPath == null) {
            supportSQLiteStatement.bindNull(4);
        } else {
            supportSQLiteStatement.bindString(4, selectedAlbum.mediaSetPath);
        }
        if (selectedAlbum.albumName == null) {
            supportSQLiteStatement.bindNull(5);
        } else {
            supportSQLiteStatement.bindString(5, selectedAlbum.albumName);
        }
    }
}
