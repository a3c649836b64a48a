/*
 * Keeps the number of distributed LCD thumbnails under a cap that depends on device storage size.
 * isLcdOverSize compares the stored record count with that cap. deleteLcdThumb then trims the
 * least recently visited thumbnails down to the matching keep count. It deletes each thumbnail
 * through DistributeSharePhotoKitHelper before it removes the record, working in batches.
 */
package com.huawei.gallery.distributeshare;

import android.net.Uri;

import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.media.DistributedLcdThumb;
import com.huawei.gallery.photoshare.utils.DownloadUtils;
import com.huawei.gallery.util.logutils.MyPrinter;

import java.util.List;

public class DistributedThumbCleanHelper {
    private static final MyPrinter LOG = new MyPrinter(
            LogTags.getDistributeSharedTag("LcdClean"));
    private static final int BATCH_SIZE = 500;
    private static final int LITE_STORAGE_SIZE = 64;
    private static final int LITE_MAX_LCD_COUNT = 4000;
    private static final int LITE_CLEAN_LCD_LEFT_COUNT = 2400;
    private static final int FULL_MAX_LCD_COUNT = 10000;
    private static final int FULL_CLEAN_LCD_LEFT_COUNT = 6000;
    /**
     * Read once when the class loads. A storage size of 64 or less selects the lite cap and keep
     * count; anything larger selects the full ones.
     */
    private static int sRomSize = DownloadUtils.getStorageSizeG();

    private DistributedThumbCleanHelper() {
    }

    public static int getMaxLcdCount() {
        if (sRomSize <= LITE_STORAGE_SIZE) {
            return LITE_MAX_LCD_COUNT;
        } else {
            return FULL_MAX_LCD_COUNT;
        }
    }

    public static int getCleanLeftCount() {
        if (sRomSize <= LITE_STORAGE_SIZE) {
            return LITE_CLEAN_LCD_LEFT_COUNT;
        } else {
            return FULL_CLEAN_LCD_LEFT_COUNT;
        }
    }

    public static boolean isLcdOverSize() {
        int count = DistributedLcdThumb.getCount();
        LOG.i("distributed lcd count " + count);
        // The test is strictly greater, so a lite device holding exactly 4000 records is not over
        // size.
        return count > getMaxLcdCount();
    }

    public static void deleteLcdThumb() {
        // Example: a lite device with 4100 records gives 4100 - 2400 = 1700, handled as batches of
        // 500, 500, 500 and 200.
        int deleteCount = DistributedLcdThumb.getCount() - getCleanLeftCount();
        int offset = 0;
        // Removes the least recently visited thumbs in batches
        do {
            int limit = deleteCount > BATCH_SIZE ? BATCH_SIZE : deleteCount;
            Uri uri = DistributedLcdThumb.URI.buildUpon()
                    .appendQueryParameter("limit", offset + ", " + limit).build();
            String sortOrder = "visit_time ASC";
            List<DistributedLcdThumb> items = DistributedLcdThumb.getItems(uri, null, null,
                        sortOrder);
            LOG.i("delete lcd item count " + items.size());
            StringBuffer idBuffer = new StringBuffer(0);
            for (DistributedLcdThumb lcd : items) {
                if (DistributeSharePhotoKitHelper.getInstance(GalleryUtils.getContext())
                        .deleteLcdThumb(lcd.getDeviceId(), lcd.getPath())) {
                    // Only keys whose thumbnail deletion succeeded are collected, as a quoted list
                    // with a leading comma, such as ",'a','b'".
                    idBuffer.append(",").append("'").append(lcd.getKey()).append("'");
                }
            }
            int removed = 0;
            // A length above 1 means at least one key was added, and substring(1) drops the
            // leading comma.
            if (idBuffer.length() > 1) {
                int count = DistributedLcdThumb.deleteRecords(
                        "key IN (" + idBuffer.substring(1) + ")", null);
                LOG.i("delete lcd record count " + count);
                removed = count;
            }
            // Deleted rows leave the visit_time window, so the offset moves only past rows that
            // stayed. For example, 500 fetched and 490 removed advances it by 10, so the next
            // batch skips those survivors.
            offset += items.size() - removed;
            // This subtracts the requested batch size, not the rows removed, so the number of
            // passes depends only on the starting count.
            deleteCount -= limit;
        } while (deleteCount > 0);
    }
}
