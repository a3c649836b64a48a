/*
 * Keeps, for each card id, the cloud ids whose large thumbnails that card needs, starts their
 * download and later tells each card once all of its photos are on the device. submitDownloadTask
 * records the ids in mPendingTasks before it asks the download context for the files, and
 * checkDownloadTask checks every pending task against the media rows again. Both paths find the
 * rows through queryItems. The single instance is shared, and mPendingTasks is only touched under
 * its own lock.
 */
package com.android.gallery3d.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.GalleryMediaItem;
import com.android.gallery3d.data.GalleryMediaSetBase;
import com.android.gallery3d.gadget.FACardManager;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.android.hicloud.album.service.vo.FileData;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.photoshare.download.DownLoadContext;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Downloads the large thumbnails of cloud photos that a service card shows, and tells the card
 * when all of its photos are there. A card asks with submitDownloadTask; checkDownloadTask runs
 * when the cloud reports downloads.
 */
public final class FaImageDownloadManager {
    private static final String TAG = LogTags.getAppTag("FaImageDownloadManager");
    private static final FaImageDownloadManager INSTANCE = new FaImageDownloadManager();

    private final Map<Integer, List<String>> mPendingTasks = new HashMap<>();

    private FaImageDownloadManager() {
    }

    public static FaImageDownloadManager getInstance() {
        return INSTANCE;
    }

    /**
     * Starts downloading the photos with the cloud ids for the card formId.
     */
    public void submitDownloadTask(List<String> uniqueIds, int formId) {
        if (uniqueIds == null || uniqueIds.isEmpty()) {
            return;
        }
        synchronized (mPendingTasks) {
            // A copy is stored, so later changes to the caller's list do not affect it; a second
            // submission for the same formId replaces the earlier list.
            mPendingTasks.put(formId, new ArrayList<>(uniqueIds));
        }
        List<FileData> files = new ArrayList<>();
        // Ids with no row in the media table add no file, so files can be shorter than uniqueIds.
        for (GalleryMediaItem item : queryItems(uniqueIds)) {
            files.add(item.getFileInfo());
        }
        // The result is only logged; the task stays pending whatever it is.
        int result = DownLoadContext.getInstance().downloadFiles(files, 0, 0, false, true);
        GalleryLog.debug(TAG, "submit " + files.size() + " downloads for card " + formId + ": "
                + result);
    }

    /**
     * Tells each card whose photos are all downloaded now, and forgets its task.
     */
    public void checkDownloadTask() {
        // Finished card ids are collected here so that the cards are called after the lock is
        // released.
        List<Integer> done = new ArrayList<>();
        synchronized (mPendingTasks) {
            Iterator<Map.Entry<Integer, List<String>>> it = mPendingTasks.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Integer, List<String>> task = it.next();
                if (isDownloaded(task.getValue())) {
                    done.add(task.getKey());
                    // Removing through the iterator lets entries leave the map while it is being
                    // walked.
                    it.remove();
                }
            }
        }
        for (Integer formId : done) {
            ContentValues values = new ContentValues();
            values.put(FACardManager.FORM_ID, formId);
            FACardManager.getInstance().callHmPhotos(FACardManager.LCD_DOWNLOAD_COMPLETE_URI,
                    values);
        }
    }

    private boolean isDownloaded(List<String> uniqueIds) {
        List<GalleryMediaItem> items = queryItems(uniqueIds);
        for (GalleryMediaItem item : items) {
            String path = item.getFileInfo().getLocalBigThumbPath();
            // A photo counts as present if the item has a local file, or if its big thumbnail path
            // is set and that file exists.
            if (!item.isContainLocal() && (TextUtils.isEmpty(path) || !new File(path).exists())) {
                return false;
            }
        }
        // If a row is missing, the task stays pending; for example, 3 ids with 2 rows found gives
        // false. An empty query result, such as when the context is not the app, also gives false,
        // because submit never stores an empty list.
        return items.size() == uniqueIds.size();
    }

    private List<GalleryMediaItem> queryItems(List<String> uniqueIds) {
        Context context = GalleryUtils.getContext();
        // Without the application object there is no resolver or data manager to query with.
        if (!(context instanceof GalleryApp)) {
            return Collections.emptyList();
        }
        GalleryApp app = (GalleryApp) context;
        // There is one placeholder per id, so 3 ids give "uniqueId IN (?,?,?)", and the ids are
        // bound as selection arguments.
        String where = "uniqueId IN (" + TextUtils.join(",", Collections.nCopies(uniqueIds.size(),
                "?")) + ")";
        List<GalleryMediaItem> items = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = app.getContentResolver().query(GalleryMedia.URI,
                    GalleryMediaSetBase.getProjection(), where, uniqueIds.toArray(new String[0]),
                    null);
            while (cursor != null && cursor.moveToNext()) {
                // Rows for which loadOrUpdateItem yields no item are skipped.
                GalleryMediaSetBase.loadOrUpdateItem(cursor, app.getDataManager(), app)
                        .ifPresent(items::add);
            }
        } catch (SecurityException e) {
            // On a missing permission, the items read so far are returned.
            GalleryLog.noPermissionForMediaProviderLog(TAG);
        } finally {
            Utils.closeSilently(cursor);
        }
        return items;
    }
}
