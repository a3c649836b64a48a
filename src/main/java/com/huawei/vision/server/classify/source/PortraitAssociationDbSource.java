/*
 * Pages through videos that have a video_ai_story row, five at a time in ascending showDateToken
 * order, and hands them out one per readData call. prepare reads the last saved showDateToken from
 * shared preferences, queries the next batch after it and saves a new resume point, so successive
 * prepare calls walk forward through the table. prepare must run before readData, since it fills
 * the pending list and resets the index.
 */
package com.huawei.vision.server.classify.source;

import android.content.Context;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.huawei.gallery.feature.galleryvision.basemodel.PortraiAssociationData;
import com.huawei.gallery.feature.galleryvision.basemodel.videodatabasemodel.VideoFile;
import com.huawei.gallery.util.commonutils.ListUtil;
import com.huawei.vision.server.common.DbUtils;
import com.huawei.vision.server.common.source.DbSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class PortraitAssociationDbSource extends DbSource<PortraiAssociationData> {
    private static final String LAST_SHOW_DATETOKEN = "last_show_datetoken";

    private static final int QUERY_COUNT_LIMIT = 5;

    private static final String PORTRAIT_VIDEO_QUERY = "portrait_video_query";

    private static final String TAG = LogTags.getAppTag("PortraitAssociationDbSource");

    /**
     * Selects videos (media_type 3) that have a non-empty hash, a positive local_media_id, a
     * category_id other than -10, a showDateToken after the bound value, a matching video_ai_story
     * row, and a recycleFlag that is null or outside the listed values.
     */
    private static final String UNASSOCIATION_VIDEO_WHERE_CLAUSE = "hash IS NOT NULL "
            + "AND hash != '' "
            + "AND local_media_id > 0 "
            + "AND category_id != -10 "
            + "AND showDateToken > ? "
            + "AND EXISTS("
            + "SELECT 1 "
            + "FROM video_ai_story "
            + "WHERE hash = gallery_media.hash ) "
            + "AND media_type = 3 "
            + "AND (recycleFlag NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL)";

    /**
     * Starts empty, so readData before prepare returns -2 instead of failing.
     */
    private List<VideoFile> mPendingVideoList = new ArrayList<>();

    private int mIndex = 0;

    public PortraitAssociationDbSource(Context context) {
        super(context);
    }

    @Override
    public void prepare() {
        long lastShowDateToken = SharePreferenceUtils.getLong(mContext,
                PORTRAIT_VIDEO_QUERY, LAST_SHOW_DATETOKEN, 0L);
        mPendingVideoList = readVideoDataFromDb(mContext, lastShowDateToken);
        GalleryLog.debug(TAG, "mPendingVideoList. : " + mPendingVideoList.toString());
        long lastShowDateTokenLater = 0L;
        int size = ListUtil.size(mPendingVideoList);
        // A full batch means more rows may follow, so its last and largest token becomes the next
        // start; a short batch stores 0 so the next prepare starts over. Example: tokens 10 to 50
        // store 50 and the next query asks for showDateToken > 50, while three rows store 0.
        if (size >= QUERY_COUNT_LIMIT) {
            Optional<VideoFile> videoFile = ListUtil.getElement(mPendingVideoList, size - 1);
            if (videoFile.isPresent()) {
                lastShowDateTokenLater = videoFile.get().getShowDateToken();
            }
        }
        SharePreferenceUtils.putLong(mContext, PORTRAIT_VIDEO_QUERY, LAST_SHOW_DATETOKEN,
                lastShowDateTokenLater);
        mIndex = 0;
    }

    public static List<VideoFile> readVideoDataFromDb(Context context, long lastShowSateToken) {
        return DbUtils.readVideoDataFromDb(context, UNASSOCIATION_VIDEO_WHERE_CLAUSE,
                new String[]{String.valueOf(lastShowSateToken)}, "showDateToken ASC",
                QUERY_COUNT_LIMIT);
    }

    @Override
    public int readData(PortraiAssociationData data) {
        if (data == null) {
            GalleryLog.debug(TAG, "readData. but the input parameter is invalid.");
            return -3;
        }
        if (mPendingVideoList.isEmpty()) {
            GalleryLog.debug(TAG, "readData. but the data pending list is empty.");
            return -2;
        }

        // Each call hands over one video and advances; once the batch is used up, -1 is returned
        // until prepare reloads.
        if (mIndex < mPendingVideoList.size()) {
            GalleryLog.warning(TAG,"current index:" + mIndex + " current size: " + mPendingVideoList.size());
            data.setVideoFileList(mPendingVideoList.get(mIndex));
            mIndex++;
            return 0;
        } else {
            GalleryLog.debug(TAG, "readData. but no data read for this loop.");
            return -1;
        }
    }

    @Override
    public void release() {
        mPendingVideoList.clear();
    }
}
