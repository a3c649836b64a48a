/*
 * Stateless static helpers for the photo-more screen; the private constructor keeps the class from
 * being instantiated. They compute the top padding that centres an image fitted to the screen and
 * pick the story column count by orientation. They also check a duration limit, tell live photos
 * apart by special file type, and send a big-data report of which info sections an item has.
 */
package com.huawei.gallery.photomore;

import android.graphics.Bitmap;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.google.gson.JsonObject;
import com.huawei.gallery.livephoto.LiveUtils;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.gallery.util.NotchScreenManager;

public class PhotoMoreUtils {
    private static final String TAG = LogTags.getPhotoMore(PhotoMoreUtils.class.getSimpleName());

    private static final String BIG_DATA_TYPE = "type";
    private static final String BIG_DATA_LOCATION = "location";
    private static final String BIG_DATA_PORTRAIT = "portrait";
    @SuppressWarnings("unused")
    private static final String BIG_DATA_AISTORY = "Aistory";
    private static final int ROTATION_90 = 90;
    private static final int ROTATION_180 = 180;

    private static final int MAX_SECOND_TIME_DURATION_FOR_SPECIAL_TYPE_LIMIT = 180;

    private static final int LAND_STORY_ITEM_NUM = 2;
    private static final int PORT_STORY_ITEM_NUM = 1;

    private static final int INVALID_PADDING = -1;

    private PhotoMoreUtils() {
    }

    public static int getPaddingDistance(Bitmap bitmap, int rotation, int screenWidth,
            int screenHeight) {
        // Returns INVALID_PADDING (-1) for a missing or recycled bitmap or a non-positive screen
        // size; the recycled flag is logged only when a bitmap exists.
        if (bitmap == null || screenWidth <= 0 || screenHeight <= 0 || bitmap.isRecycled()) {
            GalleryLog.debug(
                    TAG,
                    "input bitmap is " + bitmap + ", screenWidth is " + screenWidth
                            + ", screenHeight is " + screenHeight + ", so return padding "
                            + INVALID_PADDING + ".");
            if (bitmap != null) {
                GalleryLog.debug(TAG, "bitmap.isRecycled() " + bitmap.isRecycled());
            }
            return INVALID_PADDING;
        }
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        // Swap dimensions when the image is rotated by 90 or 270 degrees.
        if (rotation % ROTATION_90 == 0 && rotation % ROTATION_180 != 0) {
            int temp = bitmapWidth;
            bitmapWidth = bitmapHeight;
            bitmapHeight = temp;
        }
        // For a 1000x2000 screen and a 4000x3000 bitmap, 0.5 < 1.33, so the height becomes 3000 /
        // 4.0 = 750 and the padding is (2000 - 750) / 2 = 625. Rotated by 90, the bitmap is
        // 3000x4000, 0.75 > 0.5 leaves the height at 2000, and the padding is 0.
        int scaledHeight = screenHeight;
        // The image is wider than the screen, so it is fitted to the screen width.
        if ((float) screenWidth / (float) screenHeight < (float) bitmapWidth / (float) bitmapHeight) {
            scaledHeight = (int) (bitmapHeight / ((float) bitmapWidth / screenWidth));
        }
        int result = (screenHeight - scaledHeight) / 2;
        result = result < 0 ? 0 : result;
        // In portrait, half the cutout size is added, so the centred image sits lower by that
        // amount.
        if (LayoutHelper.isPort()) {
            result += NotchScreenManager.getInstance().getCutOutSize() / 2;
        }
        return result;
    }

    public static int getStoryItemColumns() {
        return LayoutHelper.isPort() ? PORT_STORY_ITEM_NUM : LAND_STORY_ITEM_NUM;
    }

    public static boolean isTimeDurationMeetSpecialTypeLimit(int durationInSec) {
        GalleryLog.warning(TAG, "isTimeDurationMeetSpecialTypeLimit mDurationInSec is "
                + durationInSec);

        // The limit is 180 seconds inclusive, so 180 passes and 181 fails; zero and negative
        // values also pass.
        return (durationInSec <= MAX_SECOND_TIME_DURATION_FOR_SPECIAL_TYPE_LIMIT);
    }

    public static boolean isLivePhoto(MediaItem item) {
        boolean ret = item != null
                && (item.getSpecialFileType() == 50);
        // An item with special file type 50 still counts as not live when
        // LiveUtils.isMtkHdLivePhoto accepts its file path; a null item or any other type gives
        // false without that check.
        return ret ? !LiveUtils.isMtkHdLivePhoto(item.getFilePath()) : ret;
    }

    public static void reportForPhotoMoreInfo(MediaItem item, String existLocation,
            String existPortrait) {
        if (item == null) {
            GalleryLog.error(TAG, " reportForPhotoMoreInfo: item is null");
            return;
        }
        JsonObject propertiesObject = new JsonObject();
        // An item whose media type is not 2 gets the plain no-argument report, with no properties.
        if (item.getMediaType() != 2) {
            ReportToBigDataUtils.reportForPhotoMoreInfo();
            return;
        }
        // Both strings must be non-null; each is parsed with 0 as the fallback given to
        // parseIntSafely, and the type is livephoto for special file type 50, else photo.
        if (existPortrait != null && existLocation != null) {
            propertiesObject.addProperty(BIG_DATA_TYPE,
                    item.getSpecialFileType() == 50 ? "livephoto"
                            : "photo");
            propertiesObject.addProperty(BIG_DATA_LOCATION, Integer.valueOf(Utils.parseIntSafely(
                    existLocation, 0)));
            propertiesObject.addProperty(BIG_DATA_PORTRAIT, Integer.valueOf(Utils.parseIntSafely(
                    existPortrait, 0)));
        } else {
            GalleryLog.error(TAG, " reportForPhotoMoreInfo failed for null existPortrait");
        }
        // Runs after both branches above, so when a string is null the report still goes out,
        // carrying the empty JSON object {}.
        ReportToBigDataUtils.report(ReportToBigDataUtils.GO_TO_PHOTOMORE_INFO, propertiesObject.toString());
    }
}
