/*
 * Room database for KvKey rows in kv_keys.db, shared as one instance per process. Each wrapper
 * method checks its input, wraps the DAO call in a trace section and logs the result. Invalid
 * input logs a warning and returns without calling the DAO.
 */
package com.huawei.gallery.database;

import android.content.Context;
import android.text.TextUtils;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.dao.KvKeyDao;
import com.huawei.gallery.data.KvKey;
import com.huawei.gallery.util.commonutils.ListUtil;

import java.util.List;

public abstract class KvKeyDatabase extends RoomDatabase {

    private static final String DATABASE_PATH = "kv_keys.db";

    private static final String TAG = LogTags.getAppTag(KvKeyDatabase.class.getSimpleName());

    /**
     * Volatile so that the unlocked first check in getInstance sees a fully built instance.
     */
    private static volatile KvKeyDatabase sInstance;

    /**
     * Double-checked locking builds the database once. The context is used only on the first call,
     * and only its application context is kept. Multi-instance invalidation lets other instances
     * opening the same file see changes made here. Main-thread queries are allowed, so these
     * wrappers may run on the UI thread.
     */
    public static KvKeyDatabase getInstance(Context context) {
        if (sInstance == null) {
            synchronized (KvKeyDatabase.class) {
                if (sInstance == null) {
                    Builder<KvKeyDatabase> builder = Room.databaseBuilder(
                            context.getApplicationContext(),
                            KvKeyDatabase.class, DATABASE_PATH);
                    builder.enableMultiInstanceInvalidation();
                    builder.allowMainThreadQueries();
                    sInstance = builder.build();
                }
            }
        }
        return sInstance;
    }

    public abstract KvKeyDao kvKeyDao();

    public void insert(KvKey key) {
        // Rejects a null key object or an empty key string before any database work.
        if (key == null || TextUtils.isEmpty(key.key)) {
            GalleryLog.warning(TAG, "invalid params");
            return;
        }
        TraceControllerUtils.beginSection("insert");
        long id = kvKeyDao().insert(key);
        TraceControllerUtils.endSection();
        GalleryLog.debug(TAG, "insert key on row: " + id);
    }

    public void delete(String key) {
        if (TextUtils.isEmpty(key)) {
            GalleryLog.warning(TAG, "invalid params");
            return;
        }
        TraceControllerUtils.beginSection("insert");
        int count = kvKeyDao().delete(key);
        TraceControllerUtils.endSection();
        GalleryLog.debug(TAG, "delete count: " + count);
    }

    public void delete(String[] keys) {
        // A null or empty array returns early and no DELETE is issued.
        if (ListUtil.isEmpty(keys)) {
            GalleryLog.warning(TAG, "invalid params");
            return;
        }
        TraceControllerUtils.beginSection("delete keys");
        int count = kvKeyDao().delete(keys);
        TraceControllerUtils.endSection();
        GalleryLog.debug(TAG, "delete keys count: " + count);
    }

    /**
     * start and size are passed to the DAO unchanged, with no range check.
     */
    public List<KvKey> query(int start, int size) {
        TraceControllerUtils.beginSection("query");
        List<KvKey> ret = kvKeyDao().getKeys(start, size);
        TraceControllerUtils.endSection();
        return ret;
    }

    public int getCount() {
        TraceControllerUtils.beginSection("getCount");
        int count = kvKeyDao().getKeyCount();
        TraceControllerUtils.endSection();
        return count;
    }
}
