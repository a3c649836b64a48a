/*
 * Performs the same destination-match classification as the cloud stater, but for the hdc library:
 * the PasteWorker lookup gets true as its last argument, and remote presence comes from a positive
 * hdc_unique_id instead of a non-empty uniqueId. Possible results are 0x00, 0x01, 0x04 or 0x05,
 * the last three with 0x80 ORed in when size or orientation differs from the source.
 */
package com.android.gallery3d.data.mediaitem.syncswitch;

import android.content.ContentValues;
import android.os.Bundle;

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

public class HdcSyncSwitchStater extends BaseSyncSwitchStater {

    private static final String TAG = LogTags.getAppTag("HdcSyncSwitchStater");

    @Override
    public byte checkSameFileExistence(String dstPath, ContentValues srcItemValue, Bundle data) {
        // Null source values give NOT_EXIST, 0x00.
        if (srcItemValue == null) {
            GalleryLog.error(TAG, "sameFileExist failed for null values");
            return new MediaItemNonExistState().getState();
        }
        String fileName = srcItemValue.getAsString("_display_name");
        String bucketId = srcItemValue.getAsString("bucket_id");
        List<GalleryMedia> list = PasteWorker.getTargetSameFileMediaList(
                dstPath, fileName, data, bucketId, true);
        // An empty list means no file by that name in the destination.
        if (list.size() == 0) {
            return new MediaItemNonExistState().getState();
        }
        GalleryMedia sameMedia = list.get(0);
        if (data != null) {
            // The first match's _id is stored for the caller; later matches are ignored.
            data.putInt("_id", sameMedia.
                    getValues().getAsInteger("_id"));
        }
        return getHdcItemExistStatus(sameMedia, srcItemValue, data);
    }

    private byte getHdcItemExistStatus(GalleryMedia sameMedia, ContentValues addValue, Bundle data) {
        // These columns are unboxed, so each must be present in the match's values or a
        // NullPointerException is thrown.
        long uniqueId = sameMedia.getValues().getAsLong("hdc_unique_id");
        int localMediaId = sameMedia.getValues()
                .getAsInteger("local_media_id");
        long size = sameMedia.getValues().getAsLong("_size");
        int orientation = sameMedia.getValues().getAsInteger("orientation");
        // Cleared only when size and orientation both equal the source's, e.g. a 4096-byte file at
        // 0 against a 4096-byte source at 0.
        boolean isSameName = true;
        long sourceSize = addValue.getAsLong("_size");
        int sourceOrientation = addValue.getAsInteger("orientation");
        if (sourceSize == size && sourceOrientation == orientation) {
            isSameName = false;
        }
        // Entered when there is no positive hdc id or the local id is negative and not -4; the
        // else branch needs a positive hdc id with a local id of 0 or more, or -4.
        if (uniqueId <= 0 || (localMediaId < 0 && localMediaId != -4)) {
            if (uniqueId > 0 && localMediaId == -1) {
                // Positive hdc id with local id -1: hdc only, 0x04, or 0x84 when flagged.
                return new MediaItemRemoteState(MediaItemStater.RemoteType.HDC)
                        .appendPropWithSameNameDiffFile(isSameName).getState();
            } else if (uniqueId <= 0 && (localMediaId >= 0 || localMediaId == -4)) {
                // No hdc id and a usable local id: local only, 0x01, or 0x81 when flagged.
                return new MediaItemLocalState().appendPropWithSameNameDiffFile(isSameName).getState();
            } else {
                // E.g. hdc id 0 with local id -1: counted as absent, without the flag.
                return new MediaItemNonExistState().getState();
            }
        } else {
            // Defaults to 0, which never equals the positive uniqueId in this branch, so a source
            // without hdc_unique_id never sets the removal marker.
            long sourceUniqueId = 0L;
            int sourceLocalId = -1;
            if (addValue.containsKey("hdc_unique_id")) {
                sourceUniqueId = addValue.getAsLong("hdc_unique_id");
            }
            if (addValue.containsKey("local_media_id")) {
                sourceLocalId = addValue.getAsInteger("local_media_id");
            }
            // Same hdc record but a different local file: mark to remove the local file only.
            if (sourceLocalId > 0 && sourceLocalId != localMediaId && uniqueId == sourceUniqueId
                    && data != null) {
                data.putBoolean("key_remove_local_file_only", true);
            }
            // Both local and hdc: 0x05, or 0x85 when flagged.
            return new MediaItemAllExistState(MediaItemStater.RemoteType.HDC)
                    .appendPropWithSameNameDiffFile(isSameName).getState();
        }
    }
}
