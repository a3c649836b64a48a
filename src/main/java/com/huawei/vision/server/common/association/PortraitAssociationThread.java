/*
 * Background thread that loads the tag_id of every portrait tag and then queries the face rows for
 * each tag. The tag list is kept across runs. It is reloaded only when it is empty or when the
 * provider's tag count differs from the cached size. mIsFinish is volatile so that other threads
 * polling isFinish see it set once the per-tag queries have been issued.
 */
package com.huawei.vision.server.common.association;

import android.content.Context;
import android.database.Cursor;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.feature.galleryvision.basemodel.FaceFile;
import com.huawei.gallery.feature.galleryvision.basemodel.TagFile;
import com.huawei.gallery.media.GalleryDatabaseUtils;

import java.util.ArrayList;
import java.util.List;

public class PortraitAssociationThread extends Thread {
    private static final String TAG = LogTags.getAppTag("PortraitAssociationThread");

    private static final int TOP_COUNT = 1;

    private volatile boolean mIsFinish;

    private Context mContext;

    private List<String> mPortraitTags;

    public PortraitAssociationThread(Context context) {
        mIsFinish = false;
        mPortraitTags = new ArrayList<>();
        mContext = context;
    }

    @Override
    public void run() {
        // Reset at the start so a restarted run reports unfinished until the face queries are
        // done.
        mIsFinish = false;
        if (isCarryOnQueryNeeded()) {
            queryAllPortraitTags();
        }

        queryAllTopFaceInEachPortrait();
        mIsFinish = true;
        joinForInput();
    }

    public boolean isFinish() {
        return mIsFinish;
    }

    /**
     * A reload is needed when the cache is empty or its size differs from the row count in the tag
     * table. For example, 5 cached ids against 6 rows triggers a query.
     */
    private boolean isCarryOnQueryNeeded() {
        if (mPortraitTags.isEmpty()) {
            GalleryLog.debug(TAG, "isCarryOnQueryNeeded memory info empty, need query!");
            return true;
        }

        int tagsSize = GalleryDatabaseUtils.queryCount(mContext.getContentResolver(),
                TagFile.URI, null, null);
        if (mPortraitTags.size() != tagsSize) {
            GalleryLog.debug(TAG, "isCarryOnQueryNeeded tags size has changed, need query!");
            return true;
        }

        return false;
    }

    private void queryAllPortraitTags() {
        Cursor cursor = null;
        try {
            final String[] column = new String[] {
                    "tag_id"
            };
            cursor = mContext.getContentResolver()
                    .query(TagFile.URI, column, null, null);

            // A null cursor simply ends the loop, leaving the list as it was; an exception is
            // logged and the cursor is closed in finally.
            while (cursor != null && cursor.moveToNext()) {
                mPortraitTags.add(cursor.getString(0));
            }
            GalleryLog.debug(TAG, "all portrait tags count:" + mPortraitTags.size());
        } catch (Exception e) {
            GalleryLog.debug(TAG, "queryAllPortraitTags exception:");
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * Does nothing when no tags were loaded, for example after a failed or empty query. Otherwise
     * it issues one face query per tag, in list order, with TOP_COUNT.
     */
    private void queryAllTopFaceInEachPortrait() {
        if (mPortraitTags.isEmpty()) {
            GalleryLog.debug(TAG, "queryAllTopFaceInEachPortrait failed, portrait tags is empty");
            return;
        }

        int portraitTagsSize = mPortraitTags.size();
        for (int index = 0; index < portraitTagsSize; ++index) {
            String curTagId = mPortraitTags.get(index);
            queryTopTags(curTagId, TOP_COUNT);
        }
    }

    /**
     * Selects face rows whose tag_id equals tagId through a bound selection argument. Exceptions
     * are logged, and the cursor is always closed.
     */
    private void queryTopTags(String tagId, int top) {
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver()
                    .query(FaceFile.URI, FaceFile.getProjection(), "tag_id = ?", new String[] {
                            tagId
                    }, null);
        } catch (Exception e) {
            GalleryLog.debug(TAG, "querySingleTag exception:");
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    public void joinForInput() {
    }

    public void waitForInput() {
    }
}
