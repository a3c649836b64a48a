package com.huawei.gallery.data;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One row of tbl_selected_albums in the share database: an album chosen for a share, kept under
 * the share's key so that the share can be resumed or cleaned up later.
 */
@Entity(tableName = "tbl_selected_albums")
public class SelectedAlbum {
    @PrimaryKey(autoGenerate = true)
    public int id;

    @ColumnInfo(name = "share_key")
    public String shareKey;

    @ColumnInfo(name = "share_time")
    public long shareTime;

    @ColumnInfo(name = "media_set_path")
    public String mediaSetPath;

    @ColumnInfo(name = "album_name")
    public String albumName;
}
