/*
 * One link of the cleaner chain, handling keys whose info starts with a storage path or contains
 * the photo-share path. A supported key whose file no longer exists is deleted at once. Otherwise
 * the key is queued with its ModifiedTime value. When the key map reaches BATCH_QUERY_COUNT
 * entries, the media table is queried for the queued paths. The returned rows and the queued keys
 * then go to KvUtils.batchDeleteKey. flush processes a partial batch; stop discards the queue
 * without querying.
 */
package com.huawei.gallery.photoshare.kvdb;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.data.KvKey;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

class FilePathKvCleaner extends KvDataCleaner {
    private static final String TAG = LogTags.getAppTag(FilePathKvCleaner.class.getSimpleName());
    /**
     * Paths waiting for the next batch query. This list and the key map are always cleared
     * together, after each batch and on stop.
     */
    private final List<String> mFilePathSelection = new LinkedList<>();
    private final Map<String, KeyWithTimeModified> mFilePathKeyMap = new HashMap<>(KvConstants.BATCH_QUERY_COUNT);

    FilePathKvCleaner(PhotoShareKvClearService service, KvDataCleaner next) {
        super(service, next);
    }

    @Override
    protected KvKey decorate(KvKey key) {
        // Passes the key unchanged to the next cleaner.
        return key;
    }

    @Override
    protected boolean isSupported(KvKey key) {
        if (key == null || TextUtils.isEmpty(key.key) || TextUtils.isEmpty(key.info)) {
            return false;
        }
        String[] infos = key.info.split(KvConstants.DELIMITER);
        String filePath = infos[0];
        return filePath.startsWith(KvConstants.FILE_STORAGE) || filePath.contains(PhotoShareUtils.getPhotoSharePath())
                || filePath.startsWith(KvConstants.STORAGE);
    }

    @Override
    protected void clean(KvKey key) {
        if (key == null || TextUtils.isEmpty(key.key) || TextUtils.isEmpty(key.info)) {
            return;
        }
        // The whole info, including its query string, is parsed so that both the path and the
        // ModifiedTime parameter can be read from it.
        Uri uri = Uri.parse(key.info);
        if (uri == null) {
            GalleryLog.debug(TAG, "key can't convert to uri");
            return;
        }
        String path = uri.getPath();
        // A key whose file is gone is removed immediately through KvWrapper, without waiting for a
        // batch.
        if (!new File(path).exists()) {
            KvWrapper.getInstance().delete(key.key);
            return;
        }
        String timeModified = Utils.getSafeUriParameter(uri, "ModifiedTime");
        // Keys without a ModifiedTime parameter are neither queued nor deleted.
        if (TextUtils.isEmpty(timeModified)) {
            GalleryLog.debug(TAG, "timeModified info is empty");
            return;
        }
        mFilePathSelection.add(path);
        KvUtils.putKeyWithTimeModified(path, timeModified, key.key, mFilePathKeyMap);
        // A batch runs only when the key map holds 200 entries; a smaller remainder waits for
        // flush.
        if (mFilePathKeyMap.size() < KvConstants.BATCH_QUERY_COUNT) {
            return;
        }
        batchDelete();
    }

    private void batchDelete() {
        String[] projections = { "_data", "date_modified" };
        // KvUtils supplies one placeholder per queued path, and these are bound in order from
        // selectionArgs.
        String selection = "_data IN (" + KvUtils.getPlaceHolder(mFilePathSelection.size()) + ")";
        String[] selectionArgs = mFilePathSelection.toArray(new String[] {});
        GalleryDatabaseUtils.QueryContent<InfoWithTimeModified> queryFactory = new ClearQueryContent(projections) {
            @Override
            public Optional<InfoWithTimeModified> createObjectByCursor(Cursor cursor) {
                if (cursor == null) {
                    return Optional.empty();
                }
                // Column indexes follow the projection order: 0 is _data and 1 is date_modified.
                return Optional.of(new InfoWithTimeModified(cursor.getString(0), cursor.getLong(1)));
            }
        };
        List<InfoWithTimeModified> result = GalleryDatabaseUtils.query(mService.getContentResolver(),
                queryFactory, selection, selectionArgs, null);
        KvUtils.batchDeleteKey(mService, result, mFilePathKeyMap);
        // Both collections are reset after the deletion, so the next batch starts empty.
        mFilePathKeyMap.clear();
        mFilePathSelection.clear();
    }

    @Override
    protected void flush() {
        // Processes whatever partial batch remains at the end of a cleaning pass.
        batchDelete();
    }

    @Override
    protected void stop() {
        // Drops queued work without querying or deleting anything.
        mFilePathSelection.clear();
        mFilePathKeyMap.clear();
    }
}
