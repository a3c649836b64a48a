/*
 * Determines whether a file with the source's name already sits in the destination and how it
 * exists there: local, cloud, both or not at all, with the 0x80 flag added when its size or
 * orientation differs from the source. checkSameFileExistence looks matches up through PasteWorker
 * with false as the last argument, keeps only the first result and stores its _id in the Bundle.
 * getItemExistStatus then classifies that match from its uniqueId and local_media_id columns.
 */
package com.android.gallery3d.data.mediaitem.syncswitch;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.gallery3d.data.mediaitem.state.MediaItemAllExistState;
import com.android.gallery3d.data.mediaitem.state.MediaItemLocalState;
import com.android.gallery3d.data.mediaitem.state.MediaItemNonExistState;
import com.android.gallery3d.data.mediaitem.state.MediaItemRemoteState;
import com.android.gallery3d.data.mediaitem.state.MediaItemStater;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.PasteWorker;
import com.huawei.gallery.media.GalleryMedia;

import java.util.List;

public class CloudSyncSwitchStater extends BaseSyncSwitchStater {

    private static final String TAG = LogTags.getAppTag("CloudSyncSwitchStater");

    @Override
    public byte checkSameFileExistence(String dstPath, ContentValues srcItemValue, Bundle data) {
        // Without source values no lookup is possible, so NOT_EXIST, 0x00, is returned.
        if (srcItemValue == null) {
            GalleryLog.error(TAG, " sameFileExist failed for null values");
            return new MediaItemNonExistState().getState();
        }
        String fileName = srcItemValue.getAsString("_display_name");
        String bucketId = srcItemValue.getAsString("bucket_id");
        List<GalleryMedia> list = PasteWorker.getTargetSameFileMediaList(
                dstPath, fileName, data, bucketId, false);
        // No match means the name is free in the destination.
        if (list.size() == 0) {
            return new MediaItemNonExistState().getState();
        }
        // Only the first match is classified; any later ones are ignored.
        GalleryMedia sameMedia = list.get(0);
        if (data != null) {
            // Lets the caller locate the matched row; an _id already in the Bundle is replaced.
            data.putInt("_id",
                    sameMedia.getValues().getAsInteger("_id"));
        }
        return getItemExistStatus(sameMedia, srcItemValue, data);
    }

    private byte getItemExistStatus(GalleryMedia sameMedia, ContentValues addValue,
            Bundle data) {
        // Each getAsInteger or getAsLong result is unboxed into a primitive, so these columns must
        // be present or a NullPointerException is thrown.
        String uniqueId = sameMedia.getValues().getAsString("uniqueId");
        int localMediaId = sameMedia.getValues().getAsInteger("local_media_id");
        long size = sameMedia.getValues().getAsLong("_size");
        int orientation = sameMedia.getValues().getAsInteger("orientation");
        // The flag starts set and is cleared only when size and orientation both match, e.g. 2048
        // bytes at 90 against 2048 at 90 clears it, while 2048 against 4096 keeps it.
        boolean isSameName = true;
        long sourceSize = addValue.getAsLong("_size");
        int sourceOrientation = addValue.getAsInteger("orientation");
        if (sourceSize == size && sourceOrientation == orientation) {
            isSameName = false;
        }
        // Entered when the match lacks a cloud id or has a negative local id other than -4; the
        // else branch therefore means a cloud id with a local id of 0 or more, or -4.
        if (TextUtils.isEmpty(uniqueId) || localMediaId < 0 && localMediaId != -4) {
            if (!TextUtils.isEmpty(uniqueId) && localMediaId == -1) {
                // Cloud id with local id -1: cloud only, 0x02, or 0x82 when flagged.
                return new MediaItemRemoteState(MediaItemStater.RemoteType.CLOUD)
                        .appendPropWithSameNameDiffFile(isSameName).getState();
            } else if (TextUtils.isEmpty(uniqueId) && (localMediaId >= 0 || localMediaId == -4)) {
                // No cloud id and a usable local id: local only, 0x01, or 0x81 when flagged.
                return new MediaItemLocalState()
                        .appendPropWithSameNameDiffFile(isSameName).getState();
            } else {
                // Any other pair, such as no cloud id with local id -1, counts as absent and never
                // carries the flag.
                return new MediaItemNonExistState().getState();
            }
        } else {
            // sourceLocalId stays -1 when the column is absent, which keeps the removal marker
            // below off.
            String sourceUniqueId = addValue.getAsString("uniqueId");
            int sourceLocalId = -1;
            if (addValue.containsKey("local_media_id")) {
                sourceLocalId = addValue.getAsInteger("local_media_id");
            }
            // Same cloud record but a different local file: mark to remove the local file only.
            if (sourceLocalId > 0 && sourceLocalId != localMediaId
                    && uniqueId.equals(sourceUniqueId) && data != null) {
                data.putBoolean("key_remove_local_file_only", true);
            }
            // Both local and cloud: 0x03, or 0x83 when flagged.
            return new MediaItemAllExistState(MediaItemStater.RemoteType.CLOUD)
                    .appendPropWithSameNameDiffFile(isSameName).getState();
        }
    }
}
