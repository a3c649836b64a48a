/*
 * Restores the video AI story and video label tables from a cloned gallery into the local gallery,
 * and rewrites their row values first. `processBeforeRestore` captures the old phone's SD card
 * prefix and the local copy destination into this instance's fields. `configRestoreTables` then
 * registers one table handler per table. The two story handlers rewrite the package name inside
 * `cover_data`. The label handler moves `_data` paths from the SD prefix to the inner path and
 * then applies any recorded file renames. The label handler reads the captured prefixes, so it
 * only rewrites paths once `processBeforeRestore` has run; before that both fields are empty and
 * paths pass through unchanged.
 */
package com.huawei.gallery.fullclone.restore;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.feature.galleryvision.basemodel.videodatabasemodel.VideoAestheticStory;
import com.huawei.gallery.feature.galleryvision.basemodel.videodatabasemodel.VideoAiStoryAestheticColumn;
import com.huawei.gallery.feature.galleryvision.basemodel.videodatabasemodel.VideoAiStoryColumn;
import com.huawei.gallery.feature.galleryvision.basemodel.videodatabasemodel.VideoAiStoryHumanTracksColumn;
import com.huawei.gallery.feature.galleryvision.basemodel.videodatabasemodel.VideoAiStoryJoinedTracksColumn;
import com.huawei.gallery.feature.galleryvision.basemodel.videodatabasemodel.VideoAiStorySummaryColumn;
import com.huawei.gallery.feature.galleryvision.basemodel.videodatabasemodel.VideoAiStoryTopFeatures;
import com.huawei.gallery.feature.galleryvision.basemodel.videodatabasemodel.VideoAiStoryTracksColumn;
import com.huawei.gallery.feature.galleryvision.basemodel.videodatabasemodel.VideoLabelColumn;
import com.huawei.gallery.fullclone.FullCloneConstant;
import com.huawei.gallery.fullclone.FullCloneRestoreManager;
import com.huawei.gallery.fullclone.restore.utils.FullCloneRestoreTable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VideoAiStoryFullCloneRestore extends FullCloneRestoreBase {
    private static final String TAG = LogTags.getGalleryFullCloneTag(VideoAiStoryFullCloneRestore.class.getSimpleName());
    /**
     * Unused in the shown code; the label handler reads the two path fields below.
     */
    private boolean mIsSdCopyToInner = false;
    /**
     * Copy of the base class's SD prefix, kept here so the inner label handler can read it; an
     * empty value turns off the SD path rewrite.
     */
    private String mOldPhoneSdPath = "";
    /**
     * Replacement prefix for paths that began with the old SD prefix, taken from the base class's
     * copy destination.
     */
    private String mInnerPath = "";

    public VideoAiStoryFullCloneRestore(Context context) {
        super(context);
    }

    @Override
    public void processBeforeRestore() {
        // The base class step and `initSdCopyToInnerPara` come first because they fill the base
        // class values copied on the next two lines.
        super.processBeforeRestore();
        initSdCopyToInnerPara();
        mOldPhoneSdPath = super.mOldPhoneSdPath;
        mInnerPath = mNewSdCopyDstPath;
    }

    @Override
    public void configRestoreTables() {
        // Three tables get handlers with a custom `refreshDataBeforeRestore`; the other six use
        // the plain `FullCloneRestoreTable` behaviour through the name-and-URI overload.
        insertRestoreTables(new VideoAestheticStoryRestore(mContext,
                "video_aesthetic_story", VideoAestheticStory.URI));
        insertRestoreTables(new VideoAiStoryRestore(mContext,
                "video_ai_story", VideoAiStoryColumn.URI));
        insertRestoreTables("video_ai_story_aesthetic", VideoAiStoryAestheticColumn.URI);
        insertRestoreTables("video_ai_story_human_tracks", VideoAiStoryHumanTracksColumn.URI);
        insertRestoreTables("video_ai_story_joined_tracks", VideoAiStoryJoinedTracksColumn.URI);
        insertRestoreTables("video_ai_story_summary", VideoAiStorySummaryColumn.URI);
        insertRestoreTables("video_ai_story_top_features", VideoAiStoryTopFeatures.URI);
        insertRestoreTables("video_ai_story_tracks", VideoAiStoryTracksColumn.URI);
        insertRestoreTables(new VideoLabelColumnRestore(mContext,
                "video_type", VideoLabelColumn.URI));
    }

    /**
     * Handler for `video_ai_story` whose only change to the default table restore is the package
     * name rewrite in `cover_data`.
     */
    private static class VideoAiStoryRestore extends FullCloneRestoreTable {
        VideoAiStoryRestore(Context context, String tableName, Uri tableUri) {
            super(context, tableName, tableUri);
        }

        @Override
        protected ContentValues[] refreshDataBeforeRestore(ContentValues[] values) {
            return refreshPackageNameOfCoverData(mContext, values, "cover_data");
        }
    }

    /**
     * Same rewrite as `VideoAiStoryRestore`, applied to the aesthetic story table.
     */
    private static class VideoAestheticStoryRestore extends FullCloneRestoreTable {
        VideoAestheticStoryRestore(Context context, String tableName, Uri tableUri) {
            super(context, tableName, tableUri);
        }

        @Override
        protected ContentValues[] refreshDataBeforeRestore(ContentValues[] values) {
            return refreshPackageNameOfCoverData(mContext, values,
                    "cover_data");
        }
    }

    /**
     * Declared non-static so its methods can read the enclosing instance's SD prefix and inner
     * path fields.
     */
    public class VideoLabelColumnRestore extends FullCloneRestoreTable {
        public VideoLabelColumnRestore(Context context, String tableName, Uri tableUri) {
            super(context, tableName, tableUri);
        }

        @Override
        protected ContentValues[] refreshDataBeforeRestore(ContentValues[] values) {
            // Null entries are dropped, so the returned array can be shorter than the input.
            List<ContentValues> valuesList = new ArrayList<>(100);
            ContentValues finalValues;
            for (ContentValues value : values) {
                if (value != null) {
                    finalValues = refreshSdCopyToNewPath(value);
                    // Runs after the SD rewrite, so the rename map is looked up with the already
                    // moved path.
                    finalValues = refreshRenameFileValue(finalValues);
                    valuesList.add(finalValues);
                }
            }
            ContentValues[] finalValuesArray = new ContentValues[valuesList.size()];
            valuesList.toArray(finalValuesArray);
            return finalValuesArray;
        }

        /**
         * Moves one `_data` path onto local storage; rows without `_data`, or with an empty one,
         * come back unchanged. Example: prefix "/storage/sd1" and inner path
         * "/storage/emulated/0/copy" turn "/storage/sd1/DCIM/v.mp4" into
         * "/storage/emulated/0/copy/DCIM/v.mp4".
         */
        private ContentValues refreshSdCopyToNewPath(ContentValues contentValues) {
            if (!contentValues.containsKey("_data")) {
                return contentValues;
            }
            String oldPath = contentValues.getAsString("_data");
            // only deal with path start with old phone's sd card
            if (!mOldPhoneSdPath.isEmpty() && !TextUtils.isEmpty(oldPath)
                    && oldPath.startsWith(mOldPhoneSdPath)) {
                // `replaceFirst` swaps only the leading prefix; the check above guarantees the
                // path starts with it.
                oldPath = oldPath.replaceFirst(mOldPhoneSdPath, mInnerPath);
                contentValues.put("_data", oldPath);
            }
            return contentValues;
        }

        /**
         * Replaces `_data` with the renamed path recorded by the restore manager for that exact
         * old path. An empty map, a missing path or no entry leaves the values as they are.
         */
        private ContentValues refreshRenameFileValue(ContentValues values) {
            Map<String, String> renameFileMap = FullCloneRestoreManager.getInstance().getRenameFileMap();
            if (renameFileMap.size() == 0) {
                return values;
            }
            String oldPath = values.getAsString("_data");
            if (TextUtils.isEmpty(oldPath)) {
                return values;
            }
            String renameFileNewValue = renameFileMap.getOrDefault(oldPath, "");
            if (TextUtils.isEmpty(renameFileNewValue)) {
                return values;
            }
            values.put("_data", renameFileNewValue);
            return values;
        }

    }

    /**
     * Returns the input array untouched when either package name is empty or both are equal.
     * Otherwise it drops null rows, removes `_id` so the old phone's ids are not written, and
     * replaces every occurrence of the old package name in the cover column. Example: old
     * "pkg.old", new "pkg.new" turns "/data/pkg.old/cover.jpg" into "/data/pkg.new/cover.jpg".
     */
    private static ContentValues[] refreshPackageNameOfCoverData(Context context, ContentValues[] values,
            String coverFieldColumn) {
        String oldPackageName = FullCloneConstant.getOldPackageName(context);
        String packageName = FullCloneConstant.getPackageName(context);
        GalleryLog.debug(TAG, "old package name:" + oldPackageName + " new package name : " + packageName);
        if (TextUtils.isEmpty(oldPackageName) || TextUtils.isEmpty(packageName)
                || oldPackageName.equals(packageName)) {
            return values;
        }
        GalleryLog.debug(TAG, "old package name not same with new phone and need refresh");
        List<ContentValues> contentValuesList = new ArrayList<>(100);
        for (ContentValues contentValues : values) {
            if (contentValues == null) {
                continue;
            }
            // Only on this path is `_id` removed; when no rename is needed the rows keep their
            // ids.
            if(contentValues.containsKey("_id")) {
                contentValues.remove("_id");
            }
            String coverData = contentValues.getAsString(coverFieldColumn);
            if (!TextUtils.isEmpty(coverData)) {
                coverData = coverData.replaceAll(oldPackageName, packageName);
                contentValues.put(coverFieldColumn, coverData);
            }
            contentValuesList.add(contentValues);
        }
        ContentValues[] contentValuesArray = new ContentValues[contentValuesList.size()];
        contentValuesList.toArray(contentValuesArray);
        return contentValuesArray;
    }
}
