/*
 * Replays interrupted moves. Each record file in the move source subdirectory holds JSON lines
 * whose dataPath values name media-store rows to delete. After every record file is processed and
 * removed, folder scans are broadcast for the recorded targets and the whole move recovery tree is
 * deleted.
 */
package com.huawei.gallery.recycle.utils;

import android.content.ContentResolver;
import android.text.TextUtils;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.util.File;
import com.huawei.util.DataUtils;
import com.huawei.util.GalleryFileUtils;

import java.util.Collections;
import java.util.List;

public class MoveUtils {

    public static final String MOVE_SELF_RECOVER_PATH = "/storage/emulated/0/pictures/.Gallery2/move";

    public static final String MOVE_DATA_PATH = MOVE_SELF_RECOVER_PATH + "/source";

    public static final String DATA_PATH = "dataPath";

    public static final String ACTION_MEDIA_SCANNER_SCAN_FOLDER = "huawei.intent.action.MEDIA_SCANNER_SCAN_FOLDER";

    public static final String KEY_TARGET_FILE_PARENT = "target_parent";

    public static final String SAME_FILE_EXIST = "same_file_exist";

    private static final String TAG = LogTags.getAppTag(MoveUtils.class.getSimpleName());

    private MoveUtils() {
    }

    public static void recoverMoveAction(ContentResolver resolver) {
        File file = new File(MoveUtils.MOVE_DATA_PATH);
        if (!file.exists()) {
            return;
        }
        File[] files = file.listFiles();
        if (files == null || files.length == 0) {
            return;
        }
        for (File file1 : files) {
            List<String> localPath = PasteUtils.readPathFromFile(file1, DATA_PATH);
            deleteMediaStoreRecord(resolver, localPath);
            // The record file is removed even when its batch was skipped or its delete matched no
            // rows.
            file1.delete();
        }
        PasteUtils.scanTargetDirectory(MOVE_SELF_RECOVER_PATH);
        GalleryFileUtils.deleteDir(new File(MoveUtils.MOVE_SELF_RECOVER_PATH));
    }

    private static void deleteMediaStoreRecord(ContentResolver resolver, List<String> localPaths) {
        // 一次批量最多200
        if (localPaths.size() > 200) {
            return;
        }
        String where = "_data IN ( "
                + TextUtils.join(",", Collections.nCopies(localPaths.size(), "?")) + " )";
        int count = GalleryDatabaseUtils.delete(resolver,
                DataUtils.EXTERNAL_MEDIA_FILE_DELETE_URI, where, localPaths.toArray(new String[0]));
        // A delete that matches nothing is only logged and does not stop recovery.
        if (count <= 0) {
            GalleryLog.warning(TAG, "delete fail in deleteMediaStoreRecord");
        }
    }

}
