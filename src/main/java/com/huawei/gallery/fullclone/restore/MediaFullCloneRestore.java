package com.huawei.gallery.fullclone.restore;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.fullclone.FullCloneConstant;
import com.huawei.gallery.fullclone.FullCloneUtils;
import com.huawei.gallery.fullclone.restore.utils.FullCloneRestoreTable;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.provider.GalleryProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Restores the old phone's gallery_media rows. Normally each row goes through the provider's merge
 * (marked from-clone), so it joins the row this phone already has for the same file; with more rows
 * than a merge can handle in time (fast restore) they are inserted as they are. Paths on the old
 * SD card are rewritten to where its content is now.
 */
public class MediaFullCloneRestore extends FullCloneRestoreBase {
    private static final String TAG = LogTags.getGalleryFullCloneTag(MediaFullCloneRestore.class.getSimpleName());
    private static final Uri FULL_CLONE_INSERT_URI = GalleryProvider.BASE_URI.buildUpon()
            .appendPath("full_clone_insert").build();
    private static final int RESTORE_ONE_NEED_TIME = 40;

    private boolean mIsFastRestore;

    public MediaFullCloneRestore(Context context) {
        super(context);
    }

    @Override
    public void configRestoreTables() {
        mIsFastRestore = FullCloneUtils.getPreferenceBooleanValue(mContext,
                FullCloneConstant.FAST_RESTORE_GALLERY_MEDIA);
        insertRestoreTables(new GalleryMediaRestore(mContext, GalleryMedia.TABLE,
                mIsFastRestore ? FULL_CLONE_INSERT_URI : GalleryMedia.URI));
    }

    @Override
    protected void processBeforeRestore() {
        super.processBeforeRestore();
        initSdCopyToInnerPara();
    }

    @Override
    public int getRestoreTime() {
        return (getRestoreTableTotalRow() * RESTORE_ONE_NEED_TIME) / 1000;
    }

    private class GalleryMediaRestore extends FullCloneRestoreTable {
        GalleryMediaRestore(Context context, String tableName, Uri uri) {
            super(context, tableName, uri);
        }

        /**
         * This phone's own rows stay.
         */
        @Override
        protected boolean needClearTable() {
            return false;
        }

        /**
         * The table is large, so an interrupted restore resumes at its last batch.
         */
        @Override
        protected boolean isNeedStorageStartId() {
            return true;
        }

        @Override
        protected ContentValues[] refreshDataBeforeRestore(ContentValues[] values) {
            List<ContentValues> result = new ArrayList<ContentValues>(values.length);
            for (ContentValues value : values) {
                if (value == null) {
                    continue;
                }
                value.remove("_id");
                FullCloneUtils.refreshSdCopyToNewPath(value, mOldPhoneSdPath, mNewSdCopyDstPath);
                if (!mIsFastRestore) {
                    boolean isCloud = !TextUtils.isEmpty(value.getAsString("uniqueId"));
                    value.put(FullCloneConstant.KEY_FROM_CLONE, true);
                    value.put("from-cloud", isCloud);
                }
                result.add(value);
            }
            return result.toArray(new ContentValues[0]);
        }
    }
}
