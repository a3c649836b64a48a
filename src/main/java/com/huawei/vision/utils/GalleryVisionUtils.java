/*
 * Gives vision code one policy check and one cleanup routine for a video entry. Cleanup takes an
 * id and the category it wrongly holds. It removes the database row and the cached bitmap file
 * named by that id's hash, then records a category update for the id.
 */
package com.huawei.vision.utils;

import android.content.Context;
import android.text.TextUtils;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.feature.galleryvision.basemodel.videodatabasemodel.VideoDbUtil;
import com.huawei.gallery.feature.galleryvision.basemodel.videofiledatabase.VideoBitmapFileCache;
import com.huawei.vision.server.common.DbUtils;
import com.huawei.vision.server.policy.PhoneState;
import com.huawei.vision.server.policy.PolicyConfiguration;

import java.util.ArrayList;

public class GalleryVisionUtils {
    private static final int OPERATION_SIZE = 1;
    private static final String TAG = LogTags.getAppTag("GalleryVisionUtils");

    private GalleryVisionUtils() {
    }

    public static boolean canBatchClassify(PolicyConfiguration policyConfiguration) {
        // True only when the policy status code equals 102; any other code blocks batch
        // classification.
        return PhoneState.checkPolicyStatus(policyConfiguration) == 102;
    }

    public static void deleteDirtyData(Context context, String id, String dirtyCategoryId) {
        // An empty id would match no row and no cached file, so the whole delete is skipped.
        if (context == null || TextUtils.isEmpty(id) || TextUtils.isEmpty(dirtyCategoryId)) {
            GalleryLog.debug(TAG, "delete function has null item , return");
            return;
        }
        VideoDbUtil.deleteData(context, id);
        VideoBitmapFileCache.deleteFileByHashName(context, id);
        // Runs after both deletions, with a fresh list sized for this single operation.
        DbUtils.addUpdateCategoryIdOperation(new ArrayList<>(OPERATION_SIZE), id, dirtyCategoryId, -1);
    }
}
