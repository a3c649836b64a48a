/*
 * Room entity for one shared photo or video. It keeps the share's set path, uri and time, plus a
 * copy of the MediaItem's file details taken when the item constructor runs. Room can build rows
 * through the no-argument constructor, and it reaches the two private columns only through their
 * getters and setters.
 */
package com.huawei.gallery.data;

import android.text.TextUtils;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.android.gallery3d.data.MediaItem;

/**
 * One row of tbl_selected_items in the share database: a photo or video chosen for a share, with
 * the file details the share needs after the selection screen is gone.
 */
@Entity(tableName = "tbl_selected_items")
public class SelectedItem {
    @PrimaryKey(autoGenerate = true)
    public int id;

    @ColumnInfo(name = "media_set_path")
    public String mediaSetPath;

    @ColumnInfo(name = "share_time")
    public long shareTime;

    public String uri;

    /**
     * The local file path, from getFilePath, stored in the _data column.
     */
    @ColumnInfo(name = "_data")
    public String path;

    @ColumnInfo(name = "_display_name")
    public String displayName;

    @ColumnInfo(name = "mime_type")
    public String mimeType;

    public int orientation;

    /**
     * The item constructor never sets this, so it stays null unless assigned elsewhere.
     */
    @ColumnInfo(name = "group_id")
    public String groupId;

    @ColumnInfo(name = "device_id")
    public String deviceId;

    @ColumnInfo(name = "remote_file_path")
    public String remoteFilePath;

    public long size;

    /**
     * Seconds, from getDateModifiedInSec, while dateTaken below holds milliseconds.
     */
    @ColumnInfo(name = "date_modified")
    public long dateModified;

    public double latitude;

    public double longitude;

    @ColumnInfo(name = "date_taken")
    private long dateTaken;

    /**
     * Seconds, from getDurationInSec.
     */
    private int duration;

    public SelectedItem() {
    }

    /**
     * Takes the file details from the item; a null item leaves them empty.
     */
    public SelectedItem(String mediaSetPath, String uri, long shareTime, MediaItem item) {
        this.mediaSetPath = mediaSetPath;
        this.uri = uri;
        this.shareTime = shareTime;
        // With a null item only the three share fields above are set; the other columns keep Java
        // defaults (null, 0, 0.0).
        if (item == null) {
            return;
        }
        path = item.getFilePath();
        displayName = item.getDisplayName();
        // An empty display name falls back to the item name, so a row can still show a title.
        if (TextUtils.isEmpty(displayName)) {
            displayName = item.getName();
        }
        mimeType = item.getMimeType();
        orientation = item.getRotation();
        deviceId = item.getDeviceId();
        remoteFilePath = item.getRemotePath();
        size = item.getSize();
        dateModified = item.getDateModifiedInSec();
        // getLatLong fills the two-slot array; index 0 is read as latitude and index 1 as
        // longitude.
        double[] latLong = new double[2];
        item.getLatLong(latLong);
        latitude = latLong[0];
        longitude = latLong[1];
        dateTaken = item.getDateInMs();
        duration = item.getDurationInSec();
    }

    public long getDateTaken() {
        return dateTaken;
    }

    public void setDateTaken(long dateTaken) {
        this.dateTaken = dateTaken;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
