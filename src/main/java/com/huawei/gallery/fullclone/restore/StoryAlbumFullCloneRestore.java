/*
 * Restores story album data from a clone when the device supports the story feature. t_story_album
 * rows have their cover_id remapped to the id of the same media on the new phone, and rows whose
 * cover cannot be mapped are dropped. t_story_album_suggestion is registered by name and URI
 * without any row changes. mOldPhoneSdPath and mNewSdCopyDstPath, which the remap passes to the id
 * lookup, belong to the base class.
 */
package com.huawei.gallery.fullclone.restore;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.feature.story.FeaturedStoryAlbum;
import com.huawei.gallery.feature.story.IStoryAlbumFeature;
import com.huawei.gallery.feature.story.StoryAlbumFeatureWrapper;
import com.huawei.gallery.fullclone.restore.utils.FullCloneDbUtils;
import com.huawei.gallery.fullclone.restore.utils.FullCloneRestoreTable;

import java.util.ArrayList;
import java.util.List;

public class StoryAlbumFullCloneRestore extends FullCloneRestoreBase {
    private static final String TAG = LogTags.getGalleryFullCloneTag(StoryAlbumFullCloneRestore.class
            .getSimpleName());

    public StoryAlbumFullCloneRestore(Context context) {
        super(context);
    }

    @Override
    public void configRestoreTables() {
        // On unsupported devices no tables are registered, so neither story table is restored.
        if (!StoryAlbumFeatureWrapper.getInstanceInAppProcess(mContext).isSupported()) {
            GalleryLog.debug(TAG, "phone not support Highlight and no need restore");
            return;
        }

        StoryAlbumRestore storyAlbumRestore = new StoryAlbumRestore(mContext,
                "t_story_album", IStoryAlbumFeature.URI);
        insertRestoreTables(storyAlbumRestore);

        insertRestoreTables("t_story_album_suggestion", FeaturedStoryAlbum.URI);
    }

    @Override
    public void processBeforeRestore() {
        super.processBeforeRestore();

        // Runs after the base class preparation.
        initSdCopyToInnerPara();
    }

    private class StoryAlbumRestore extends FullCloneRestoreTable {
        StoryAlbumRestore(Context context, String table, Uri uri) {
            super(context, table, uri);
        }

        @Override
        protected ContentValues[] refreshDataBeforeRestore(ContentValues[] oldValues) {
            // Null entries are skipped, and kept rows are changed in place. For example, with
            // three rows where one is null and one maps to -1, only one row is returned.
            final int len = oldValues.length;
            List<ContentValues> selectedValues = new ArrayList<>(100);
            for (int index = 0; index < len; ++index) {
                if (null != oldValues[index]) {
                    int oldCoverId = oldValues[index].getAsInteger("cover_id");
                    int newCoverId = FullCloneDbUtils.queryNewIdFromDatabase(oldCoverId, null,
                            mOldPhoneSdPath, mNewSdCopyDstPath);
                    if (-1 == newCoverId) {
                        // skip entries whose cover cannot be mapped to a new id
                        continue;
                    }
                    oldValues[index].put("cover_id", newCoverId);
                    selectedValues.add(oldValues[index]);
                    GalleryLog.debug(TAG, "cover id old:" + oldCoverId + " vs " + newCoverId);
                }
            }
            // The result has exactly as many entries as rows kept, and may be empty.
            ContentValues[] refreshedValues = new ContentValues[selectedValues.size()];
            selectedValues.toArray(refreshedValues);
            return refreshedValues;
        }

    }
}
