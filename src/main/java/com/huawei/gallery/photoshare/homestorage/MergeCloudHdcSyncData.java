/*
 * Copies a gallery media update onto the linked row of the HDC file table. The link is the
 * hdc_local_media_id carried in the update values, and the values to write come from HdcMedia.
 */
package com.huawei.gallery.photoshare.homestorage;

import android.content.ContentValues;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.media.HdcMedia;
import com.huawei.util.DataUtils;

public class MergeCloudHdcSyncData {
    private static final String TAG = LogTags.getHdcTag("MergeCloudHdcSyncData");

    /**
     * Does nothing when the key is absent or its id is 0 or negative.
     */
    public static void mergeCloudUpdateData(GalleryMedia media, ContentValues values) {
        if (media == null || values == null) {
            return;
        }
        if (values.containsKey("hdc_local_media_id")) {
            int localMediaId = values.getAsInteger("hdc_local_media_id");
            if (localMediaId <= 0) {
                return;
            }
            updateHdcWithGalleryData(HdcMedia.getHdcUpdateValues(media.isSameWithHdc(values)),
                    localMediaId);
        }
    }

    /**
     * Returns -1 for null values and otherwise the update result. _id is removed first so that
     * only the row matching localMediaId is written and its key is not changed.
     */
    private static int updateHdcWithGalleryData(ContentValues values, int localMediaId) {
        if (values == null) {
            return -1;
        }
        if (values.containsKey("_id")) {
            values.remove("_id");
        }
        int result = GalleryDatabaseUtils.update(DataUtils.HDC_FILE_URI,
                values,
                " _id = ? ",
                new String[] { String.valueOf(localMediaId) });
        GalleryLog.debug(TAG, "update hdc result : " + result);
        return result;
    }
}
