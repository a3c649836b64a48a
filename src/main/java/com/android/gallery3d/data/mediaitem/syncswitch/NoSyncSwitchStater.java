/*
 * Decides whether a file with the same display name already exists in a target directory,
 * returning the result as a byte state code. A null values record short-circuits to the
 * non-existent state; otherwise the display name and source path are read from the values and the
 * comparison is delegated to PasteWorker.
 */
package com.android.gallery3d.data.mediaitem.syncswitch;

import android.content.ContentValues;
import android.os.Bundle;

import com.android.gallery3d.data.mediaitem.state.MediaItemNonExistState;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.PasteWorker;
import com.huawei.gallery.util.File;

public class NoSyncSwitchStater extends BaseSyncSwitchStater {
    private static final String TAG = LogTags.getAppTag("NoSyncSwitchStater");

    @Override
    public byte checkSameFileExistence(String directory, ContentValues values, Bundle bundle) {
        // With no values there is no name or source path to check, so the error is logged and the
        // non-existent state is returned instead of throwing.
        if (values == null) {
            GalleryLog.error(TAG, " sameFileExist failed for null values");
            return new MediaItemNonExistState().getState();
        }
        String fileName = values.getAsString("_display_name");
        String sourcePath = values.getAsString("_data");
        File targetFile = new File(directory, fileName);
        File srcFile = new File(sourcePath);
        // Only a paste that is not flagged paste_from_all uses the paste-specific status check,
        // which also receives the bundle; missing keys read as false, so a null or empty bundle
        // takes the plain same-file check.
        if (bundle != null && bundle.getBoolean("action_paste", false) && !bundle
                .getBoolean("paste_from_all", false)) {
            return PasteWorker.getTargetFileStatusForPaste(targetFile, srcFile, bundle);
        }
        return PasteWorker.sameFileExist(targetFile, srcFile);
    }
}
