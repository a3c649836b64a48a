/*
 * Restores the share_receiver, share_info and share_file_info tables from clone data through the
 * base class's table list. processBeforeRestore reads the clone preferences file and records
 * whether the old phone's cloud album switch was open. All three table restorers return that value
 * from needClearTable, so each table is cleared before restore only in that case. Until
 * processBeforeRestore has run, the value is false.
 */
package com.huawei.gallery.fullclone.restore;

import android.content.Context;
import android.net.Uri;

import com.android.gallery3d.util.GalleryUtils;
import com.huawei.gallery.fullclone.FullCloneConstant;
import com.huawei.gallery.fullclone.FullCloneRestoreManager;
import com.huawei.gallery.fullclone.restore.utils.FullCloneReadConfigXml;
import com.huawei.gallery.fullclone.restore.utils.FullCloneRestoreTable;
import com.huawei.gallery.media.GalleryShareFileInfo;
import com.huawei.gallery.media.GalleryShareInfo;
import com.huawei.gallery.media.GalleryShareReceiver;

import java.util.Map;

public class ShareAlbumFullCloneRestore extends FullCloneRestoreBase {
    /**
     * Shared by all three inner table classes; false means the existing tables are not cleared.
     */
    private boolean mIsNeedClear = false;

    public ShareAlbumFullCloneRestore(Context context) {
        super(context);
    }

    @Override
    protected void processBeforeRestore() {
        // The config map comes from the clone's default preferences file, resolved through the
        // application-wide context.
        String preferenceFilepath = FullCloneConstant.getCloneDefaultPreferencesFilePath(GalleryUtils.getContext());
        Map<String, String> configInfoMap = FullCloneReadConfigXml.getFullCloneConfig(preferenceFilepath);
        mIsNeedClear = FullCloneRestoreManager.getInstance().isOldPhoneCloudAlbumSwitchOpen(configInfoMap);
    }

    @Override
    public void configRestoreTables() {
        // Each table is registered with its name and the matching gallery content URI.
        ShareReceiverRestore shareReceiverRestore = new ShareReceiverRestore(mContext,
                "share_receiver", GalleryShareReceiver.URI);
        insertRestoreTables(shareReceiverRestore);

        ShareInfoRestore shareInfoRestore = new ShareInfoRestore(mContext,
                "share_info", GalleryShareInfo.URI);
        insertRestoreTables(shareInfoRestore);

        ShareFileInfoRestore shareFileInfoRestore = new ShareFileInfoRestore(mContext,
                "share_file_info", GalleryShareFileInfo.URI);
        insertRestoreTables(shareFileInfoRestore);
    }

    /**
     * The three inner classes differ only in name; they are non-static so they can read
     * mIsNeedClear.
     */
    private class ShareReceiverRestore extends FullCloneRestoreTable {

        ShareReceiverRestore(Context context, String table, Uri uri) {
            super(context, table, uri);
        }

        @Override
        protected boolean needClearTable() {
            return mIsNeedClear;
        }
    }

    private class ShareInfoRestore extends FullCloneRestoreTable {

        ShareInfoRestore(Context context, String table, Uri uri) {
            super(context, table, uri);
        }

        @Override
        protected boolean needClearTable() {
            return mIsNeedClear;
        }
    }

    private class ShareFileInfoRestore extends FullCloneRestoreTable {

        ShareFileInfoRestore(Context context, String table, Uri uri) {
            super(context, table, uri);
        }

        @Override
        protected boolean needClearTable() {
            return mIsNeedClear;
        }
    }
}
