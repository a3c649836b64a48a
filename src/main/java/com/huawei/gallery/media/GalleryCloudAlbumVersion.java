/*
 * Holds the cloud album version values kept in the cloud_version table and moves them between that
 * table, cursors and CloudAlbumVersion objects from the cloud service. query reads the first row
 * into an instance, setCloudAlbumVersion merges newer values into it, and insert or update then
 * write all five columns back. The share version is set only through setShareVersion and is
 * cleared in place by clearShareVersion, while clear deletes every row.
 */
package com.huawei.gallery.media;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.android.hicloud.album.service.vo.CloudAlbumVersion;
import com.huawei.gallery.media.database.MergedMedia;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumSyncHelper;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.util.logutils.MyPrinter;

import java.util.Optional;

public class GalleryCloudAlbumVersion implements DataBaseConstant {

    public static final String TABLE = "cloud_version";
    public static final Uri URI = MergedMedia.URI.buildUpon()
            .appendPath(TABLE).build();

    static final String[] PROJECTIONS = new String[] {
        ColumnName.ALBUMLIST_VERSION, ColumnName.ALBUM_VERSION,
        ColumnName.CLEAR_VERSION, ColumnName.LATEST_VERSION,
        ColumnName.SHARE_VERSION
    };

    private static final MyPrinter LOG = new MyPrinter(LogTags.getCloudTag("GalleryCloudAlbumVersion"));

    public interface ColumnName {
        String ALBUMLIST_VERSION = "albumListVersion";
        String ALBUM_VERSION = "albumVersion";
        String CLEAR_VERSION = "clearVersion";
        String LATEST_VERSION = "latestVersion";
        String SHARE_VERSION = "shareVersion";
    }

    public GalleryCloudAlbumVersion() {
    }

    /**
     * Reads the cursor's current row by column name, so the caller must already have moved the
     * cursor onto a row. A null cursor leaves the defaults, including a latest version of -1.
     */
    public GalleryCloudAlbumVersion(Cursor cursor) {
        if (cursor == null) {
            return;
        }
        mAlbumListVersion = cursor.getString(cursor.getColumnIndex(ColumnName.ALBUMLIST_VERSION));
        mAlbumVersion = cursor.getString(cursor.getColumnIndex(ColumnName.ALBUM_VERSION));
        mClearVersion = cursor.getString(cursor.getColumnIndex(ColumnName.CLEAR_VERSION));
        mLatestVersion = cursor.getLong(cursor.getColumnIndex(ColumnName.LATEST_VERSION));
        mShareVersion = cursor.getString(cursor.getColumnIndex(ColumnName.SHARE_VERSION));
    }

    /**
     * Merges rather than replaces: an empty or null string, or a latest version of -1, keeps the
     * current value, and the share version is never touched here. Example: an incoming object with
     * only albumVersion set changes just that field.
     */
    public void setCloudAlbumVersion(CloudAlbumVersion cloudAlbumVersion) {
        if (cloudAlbumVersion == null) {
            return;
        }
        if (!TextUtils.isEmpty(cloudAlbumVersion.getAlbumListVersion())) {
            mAlbumListVersion = cloudAlbumVersion.getAlbumListVersion();
        }

        if (!TextUtils.isEmpty(cloudAlbumVersion.getAlbumVersion())) {
            mAlbumVersion = cloudAlbumVersion.getAlbumVersion();
        }

        if (!TextUtils.isEmpty(cloudAlbumVersion.getClearVersion())) {
            mClearVersion = cloudAlbumVersion.getClearVersion();
        }

        if (cloudAlbumVersion.getLatestVersion() != -1 ) {
            mLatestVersion = cloudAlbumVersion.getLatestVersion();
        }
    }

    String mAlbumListVersion;
    String mAlbumVersion;
    String mClearVersion;
    /**
     * -1 marks an unknown latest version; setCloudAlbumVersion ignores the same value on input.
     */
    long mLatestVersion = -1;
    String mShareVersion;

    /**
     * Puts all five columns, nulls included, so update writes unset fields as null.
     */
    public ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put(ColumnName.ALBUMLIST_VERSION, mAlbumListVersion);
        values.put(ColumnName.ALBUM_VERSION, mAlbumVersion);
        values.put(ColumnName.CLEAR_VERSION, mClearVersion);
        values.put(ColumnName.LATEST_VERSION, mLatestVersion);
        values.put(ColumnName.SHARE_VERSION, mShareVersion);
        return values;
    }

    public void setShareVersion(String shareVersion) {
        this.mShareVersion = shareVersion;
    }

    /**
     * Only the first row is read. SQL and other exceptions are logged and give an empty result, as
     * does an empty table. The cursor is closed on every path, including the early return.
     */
    public static Optional<GalleryCloudAlbumVersion> query() {
        Cursor cursor = null;
        try {
            cursor = GalleryUtils.getContext().getContentResolver()
                    .query(URI, PROJECTIONS, null, null, null);
            if (cursor != null && cursor.moveToNext()) {
                    return Optional.ofNullable(new GalleryCloudAlbumVersion(cursor));
                }
        } catch (SQLException e) {
            LOG.e("getVersion fail SQLException");
        } catch (Exception e) {
            LOG.e("getVersion fail");
        } finally {
            Utils.closeSilently(cursor);
        }
        return Optional.empty();
    }

    /**
     * Writes nothing and returns empty while cloud data is being cleared or the cloud photo switch
     * is off.
     */
    public Optional<Uri> insert() {
        if (CloudAlbumSyncHelper.getsInstance().getClearingCloudDataStatus()
                || !PhotoShareUtils.isCloudPhotoSwitchOpen()) {
            return Optional.empty();
        }
        return Optional.ofNullable(GalleryDatabaseUtils.insert(URI, getValues()));
    }

    /**
     * There is no selection, so every row in the table receives these values.
     */
    public int update() {
        return GalleryDatabaseUtils.update(URI, getValues(), null, null);
    }

    public static int clear() {
        return GalleryDatabaseUtils.delete(URI, null, null);
    }

    /**
     * Clears the stored share version.
     *
     * @return number of updated rows
     */
    public static int clearShareVersion() {
        // Stores an empty string rather than null in every row, leaving the other columns
        // unchanged.
        ContentValues values = new ContentValues();
        values.put(ColumnName.SHARE_VERSION, "");
        return GalleryDatabaseUtils.update(URI, values, null, null);
    }
}
