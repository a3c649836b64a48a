/*
 * Holds one app's row in a list of per-app gallery access settings, and wraps a media provider
 * table of package names. The static methods insert, bulk-insert, delete and read rows through
 * GalleryDatabaseUtils. queryAllGalleryRights returns the stored package names, which the list
 * screen treats as the apps that are switched on. Each instance carries an icon, label, package,
 * on/off state and a row kind string, and caches a pinyin form of the label used for sorting.
 */
package com.huawei.gallery.rights;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.distributed.data.kvstore.common.TextUtils;
import com.huawei.gallery.feature.galleryvision.utils.Utils;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.multimedia.camerakit.PinyinConverter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GalleryRight {
    private static final String TAG = LogTags.getHdcTag(GalleryRight.class.getSimpleName());

    private static final String APP_TRUST_LIST_URI_STR = "content://media/external/app_trust_list";

    private static final Uri URI = Uri.parse(APP_TRUST_LIST_URI_STR);

    private Drawable icon;

    private String appName;

    private String packageName;

    private boolean isOpen;

    /**
     * Filled lazily by getPinyin and reused after that.
     */
    private String pinyin;

    /**
     * Row kind; the list screen uses "VIRTUAL_TYPE_ITEM", "VIRTUAL_SPLIT_LINE" and
     * "VIRTUAL_TYPE_ALL".
     */
    private String virtualType;

    public GalleryRight(Drawable icon, String appName, String packageName, boolean isOpen,
                        String virtualType) {
        this.icon = icon;
        this.appName = appName;
        this.packageName = packageName;
        this.isOpen = isOpen;
        this.virtualType = virtualType;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public String getVirtualType() {
        return virtualType;
    }

    public void setVirtualType(String virtualType) {
        this.virtualType = virtualType;
    }

    public static void insertGalleryRight(String packageName) {
        GalleryLog.e(TAG, "insert start");
        ContentValues values = new ContentValues();
        values.put(ColumnName.PACKAGE_NAME, packageName);
        // Each row records its insert time in milliseconds since the epoch.
        values.put(ColumnName.LAST_MODIFY_TIME, System.currentTimeMillis());
        Uri uri = GalleryDatabaseUtils.insert(URI, values);
        // A null Uri is the only failure signal here; it is logged, not thrown.
        if (uri == null) {
            GalleryLog.e(TAG, "insert fail");
        }
    }

    public static void insertAllGalleryRights(List<GalleryRight> listData) {
        if (listData == null) {
            return;
        }
        // The array is sized for every entry, but only entries whose isOpen is false get a row, so
        // index counts the filled slots.
        ContentValues[] values = new ContentValues[listData.size()];
        int index = 0;
        // One timestamp is shared by the whole batch.
        long currentTime = System.currentTimeMillis();
        for (GalleryRight galleryRight : listData) {
            if (!galleryRight.isOpen()) {
                ContentValues value = new ContentValues();
                value.put(ColumnName.PACKAGE_NAME, galleryRight.getPackageName());
                value.put(ColumnName.LAST_MODIFY_TIME, currentTime);
                values[index++] = value;
            }
        }
        // Arrays.copyOf trims to the filled prefix so no null slots are passed on; five entries
        // with two switched off give an array of five and a copy of two.
        int insertSize = GalleryDatabaseUtils.bulkInsert(URI, Arrays.copyOf(values, index));
        GalleryLog.e(TAG, "insertAllGalleryRights sucess,size=" + insertSize);
    }

    public static void deleteGalleryRight(String packageName) {
        GalleryLog.e(TAG, "delete start");
        int number = GalleryDatabaseUtils.delete(URI, ColumnName.PACKAGE_NAME + "=?",
                new String[] {packageName});
        // Zero deleted rows means no row had this package name; this is only logged.
        if (number == 0) {
            GalleryLog.e(TAG, "delete fail");
        }
    }

    public static void deleteAllGalleryRights() {
        GalleryLog.e(TAG, "deleteAllGalleryRights start");
        // Null selection and arguments match every row in the table.
        int number = GalleryDatabaseUtils.delete(URI, null, null);
        GalleryLog.e(TAG, "deleteAllGalleryRights end" + number);
    }

    public static List<String> queryAllGalleryRights() {
        GalleryLog.d(TAG, "queryAllGalleryRights start");
        Cursor cursor = null;
        List<String> openList = new ArrayList<>();
        try {
            cursor = GalleryDatabaseUtils.query(URI, new String[] {ColumnName.PACKAGE_NAME}, null,
                    null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Column 0 is package_name, the only projected column.
                    String packageName = cursor.getString(0);
                    openList.add(packageName);
                }
            } else {
                // The finally block still runs on this early return.
                return openList;
            }
        } catch (SQLiteException e) {
            // On SQLiteException the rows read before the failure are kept and returned.
            GalleryLog.d(TAG, "queryAllGalleryRights error");
        } finally {
            Utils.closeSilently(cursor);
        }
        GalleryLog.d(TAG, "queryAllGalleryRights result=" + openList.size());
        return openList;
    }

    public String getPinyin() {
        // Computed only while the cache is empty and appName is not, then reused, with "," passed
        // as the separator.
        if (TextUtils.isEmpty(pinyin) && !TextUtils.isEmpty(appName)) {
            pinyin = PinyinConverter.toPinyin(appName, ",");
        }
        return pinyin;
    }

    /**
     * Column names shared by the insert, delete and query calls above.
     */
    public interface ColumnName {
        String PACKAGE_NAME = "package_name";
        String LAST_MODIFY_TIME = "last_modify_time";
    }
}
