package com.huawei.gallery.app;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.photomore.video.util.VideoStoryUtils;

/**
 * Opens the video editor on a story (a highlight or the photos of a person), so that it makes a
 * video of it.
 */
public final class QuikActivityLauncher {
    private static final String TAG = LogTags.getAppTag("QuikActivityLauncher");
    private static final String KEY_CLUSTER_CODE = "cluster_code";
    private static final String KEY_FROM_ALBUM = "from_album";
    private static final String KEY_MERGE_TAG = "merge_tag";

    private QuikActivityLauncher() {
    }

    /**
     * Opens the editor on the story.
     *
     * @param context the screen that asks
     * @param clusterCode the story
     * @param fromAlbum where the story comes from: 0 a highlight, 1 a person, 2 a group of people
     */
    public static void launchVideoEditorActivity(Context context, String clusterCode, int fromAlbum) {
        launchVideoEditorActivity(context, clusterCode, fromAlbum, null);
    }

    /**
     * Opens the editor on the story of a person or group, named by its merge tag.
     */
    public static void launchVideoEditorActivity(Context context, String clusterCode, int fromAlbum,
            String mergeTag) {
        if (context == null || TextUtils.isEmpty(clusterCode)) {
            GalleryLog.warning(TAG, "no story to edit");
            return;
        }
        Intent intent = new Intent(VideoStoryUtils.VIDEO_EDIT_START_EDIT_ACTION)
                .addCategory(VideoStoryUtils.VIDEO_EDIT_START_EDIT_CATEGORY)
                .setPackage(VideoStoryUtils.VIDEO_EIDT_PACKAGE);
        intent.putExtra(KEY_CLUSTER_CODE, clusterCode);
        intent.putExtra(KEY_FROM_ALBUM, fromAlbum);
        if (mergeTag != null) {
            intent.putExtra(KEY_MERGE_TAG, mergeTag);
        }
        GalleryLog.debug(TAG, "launch video editor from " + fromAlbum);
        GalleryUtils.startActivityCatchSecurityEx(context, intent);
    }
}
