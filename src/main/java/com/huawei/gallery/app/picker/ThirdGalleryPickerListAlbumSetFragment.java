/*
 * Album picker for outside callers: tapping an album returns it to the caller instead of opening
 * it. onCreate reads the include-virtual flag from the fragment arguments.
 * processSingTagUpTargetSet later echoes that flag back with the album's name and path, sets
 * RESULT_OK on the host activity and finishes it.
 */
package com.huawei.gallery.app.picker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.album.GalleryEntityAlbum;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.util.logutils.LogUtils;
import com.huawei.util.DataUtils;

public class ThirdGalleryPickerListAlbumSetFragment extends GalleryPickerListAlbumSetFragment {
    private static final String TAG = LogTags.getSelectTag(ThirdGalleryPickerListAlbumSetFragment.class
            .getSimpleName());
    /**
     * Read once in onCreate, defaulting to false, and only passed back unchanged in the result
     * intent.
     */
    protected boolean mIsGetAlbumIncludeVirtual;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set param from intent for return values
        mIsGetAlbumIncludeVirtual = getArguments().getBoolean("get-album-include-virtual", false);
    }

    @Override
    protected void processSingTagUpTargetSet(final MediaSet targetSet, final int targetPosition,
            final MediaItem targetCover) {
        Intent data = new Intent();
        String albumPath = targetSet.getPath()
                .toString();
        // For entity albums the last path segment is taken as the folder id; for example, a path
        // ending in "/a/123" gives "123".
        if (targetSet instanceof GalleryEntityAlbum) {
            String[] segments = albumPath.split("/");
            // String.split drops trailing empty strings, so a path made only of slashes gives an
            // empty array, and the method returns without setting a result.
            if (segments.length <= 0) {
                GalleryLog.debug(TAG, "onSingleTapUp : albumPath = "
                        + LogUtils.garbleFilePath(albumPath));
                return;
            }
            String albumRelativePath = segments[segments.length - 1];
            // The local bucket of the album's folder, or the folder's own id when it has none.
            String[] bucketIds = DataUtils.getLocalBucketId(albumRelativePath, getContext());
            // When no local bucket is found, "albums-path" falls back to the raw segment, so it
            // carries the same value as "album_relative_bucket_id".
            String bucketId = bucketIds != null && bucketIds.length > 0 ? bucketIds[0] : albumRelativePath;
            data.putExtra("albums-path", bucketId);
            data.putExtra("album_relative_bucket_id", albumRelativePath);
        } else {
            data.putExtra("albums-path", albumPath);
        }
        data.putExtra("get-album-include-virtual", mIsGetAlbumIncludeVirtual);
        data.putExtra("album-name", targetSet.getName());
        Activity activity = mContext;
        // The result must be set before finishing, or the caller receives RESULT_CANCELED with no
        // data.
        activity.setResult(Activity.RESULT_OK, data);
        Utils.safeFinishActivity(activity);
        GalleryLog.debug(TAG, "onSingleTapUp : mIsGetAlbum is true. Activity setResult end.");
    }
}
