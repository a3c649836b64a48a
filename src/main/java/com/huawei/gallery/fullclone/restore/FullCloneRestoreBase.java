package com.huawei.gallery.fullclone.restore;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.fullclone.FullCloneConstant;
import com.huawei.gallery.fullclone.restore.utils.FullCloneRestoreTable;

import java.util.ArrayList;
import java.util.List;

/**
 * One part of a phone clone restore: the tables it copies from the clone database, in the order
 * configRestoreTables registers them, with the work to do before and after. processRestore runs
 * it; each table remembers when it is done, so an interrupted restore goes on where it stopped,
 * and clearPreferenceValue forgets that for the next clone.
 */
public abstract class FullCloneRestoreBase {
    private static final String TAG = LogTags.getGalleryFullCloneTag(FullCloneRestoreBase.class.getSimpleName());
    /**
     * Estimated restore cost per row, scaled by 1/1000 in getRestoreTime.
     */
    private static final int RESTORE_ONE_NEED_TIME = 10;

    protected final Context mContext;
    /**
     * The old phone's SD card path, and where its content was copied on this phone when this phone
     * has no SD card; both empty when the old phone had none.
     */
    protected String mOldPhoneSdPath = "";
    protected String mNewSdCopyDstPath = "";

    private final List<FullCloneRestoreTable> mRestoreTables = new ArrayList<FullCloneRestoreTable>();

    public FullCloneRestoreBase(Context context) {
        mContext = context;
    }

    /**
     * Registers the tables this part restores. Parts that restore no table (settings, shared
     * albums' files) keep this empty.
     */
    public void configRestoreTables() {
    }

    protected void insertRestoreTables(FullCloneRestoreTable table) {
        if (table != null) {
            mRestoreTables.add(table);
        }
    }

    /**
     * A table copied as it is from the clone database.
     */
    protected void insertRestoreTables(String tableName, Uri uri) {
        insertRestoreTables(new FullCloneRestoreTable(mContext, tableName, uri));
    }

    /**
     * Restores this part: the preparation, the tables, then the clean-up.
     */
    public void processRestore() {
        GalleryLog.debug(TAG, "processRestore " + getClass().getSimpleName());
        processBeforeRestore();
        restoreData();
        clearResourceAfterRestore();
    }

    protected void processBeforeRestore() {
    }

    public void restoreData() {
        for (FullCloneRestoreTable table : mRestoreTables) {
            table.processRestoreTable();
        }
    }

    public void clearResourceAfterRestore() {
    }

    /**
     * Forgets the tables' progress, so the next clone restores them again.
     */
    public void clearPreferenceValue() {
        for (FullCloneRestoreTable table : mRestoreTables) {
            table.processRestoreComplete();
        }
    }

    /**
     * The estimated restore time of what is left.
     */
    public int getRestoreTime() {
        return (getRestoreTableTotalRow() * RESTORE_ONE_NEED_TIME) / 1000;
    }

    protected int getRestoreTableTotalRow() {
        int total = 0;
        for (FullCloneRestoreTable table : mRestoreTables) {
            total += table.getRestoreRowNum();
        }
        return total;
    }

    /**
     * Reads where the old phone's SD card content went, for rows whose paths must be rewritten.
     */
    protected void initSdCopyToInnerPara() {
        mOldPhoneSdPath = FullCloneConstant.getOldSdPath(mContext);
        String newSdPath = FullCloneConstant.getNewSdPath(mContext);
        mNewSdCopyDstPath = TextUtils.isEmpty(newSdPath) ? FullCloneConstant.getNewSdClonePath(mContext) : newSdPath;
        GalleryLog.debug(TAG, "sd copy to inner: " + !TextUtils.isEmpty(mOldPhoneSdPath));
    }
}
