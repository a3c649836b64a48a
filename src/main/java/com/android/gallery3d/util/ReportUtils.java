/*
 * Builds gallery usage reports. reportRemoveType labels a removal by whether it touches head/end
 * paths, other paths, or both, and sends the result as a JSON record through ReportToBigDataUtils.
 * localClassifyPicNum gathers a face count and three per-category media counts from the database,
 * and returns them only when none of them is -1. A zero count is turned into -1 before that check.
 */
package com.android.gallery3d.util;

import android.content.Context;

import com.android.gallery3d.data.Path;
import com.google.gson.JsonObject;
import com.huawei.gallery.classify.EachClassifyNum;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.photoshare.utils.PhotoShareConstants;

import java.util.ArrayList;
import java.util.Optional;

public class ReportUtils {
    private static final int INVALID_NUM = -1;
    private static final String TAG = LogTags.getAppTag("ReportUtils");

    /**
     * Report usage track when removing media items.
     *
     * @param selectedItems {@code ArrayList<Path>}  data set which I want to remove
     * @param headEndPaths  {@code ArrayList<Path>} double ends paths
     */
    public static void reportRemoveType(ArrayList<Path> selectedItems,
                                        ArrayList<Path> headEndPaths) {
        if (headEndPaths == null) {
            GalleryLog.debug(TAG, "headEndPthas is null");
            return;
        }
        if (selectedItems == null) {
            GalleryLog.debug(TAG, "selectedItems is null");
            return;
        }
        boolean headEnd = false;
        boolean middle = false;
        int size = selectedItems.size();
        // Scans until both flags are set: an item found in headEndPaths sets headEnd, and any
        // other item sets middle. For example, selected [a, b] with headEndPaths [a] gives
        // "DoubleendsMiddle", a selection lying wholly in headEndPaths gives "Doubleends", and an
        // empty selection leaves Where empty.
        for (int i = 0; i < size; i++) {
            if (headEnd && middle) {
                break;
            }
            if (!headEnd) {
                headEnd = headEndPaths.contains(selectedItems.get(i));
            }
            if (!middle) {
                middle = !headEndPaths.contains(selectedItems.get(i));
            }
        }
        String where = (headEnd ? "Doubleends" : "") + (middle ? "Middle" : "");
        JsonObject move = new JsonObject();
        move.addProperty("MoveType", "PICTURES");
        // Num counts every selected item, including those after the loop broke early.
        move.addProperty("Num", selectedItems.size());
        move.addProperty("Where", where);
        ReportToBigDataUtils.report(195, move.toString());
    }

    /**
     * Counts GalleryMedia rows with the given category_id; a zero count becomes INVALID_NUM (-1).
     */
    private static int getNumFromDb(Context context, int categoryId) {
        int result = GalleryDatabaseUtils.queryCount(context.getContentResolver(),
                GalleryMedia.URI, "category_id = ?", new String[]{String.valueOf(categoryId)});
        return result == 0 ? INVALID_NUM : result;
    }

    /**
     * Query localClassifyPicNum.
     *
     * @param context context
     * @return EachClassifyNum
     */
    public static Optional<EachClassifyNum> localClassifyPicNum(Context context) {
        if (context == null) {
            GalleryLog.error(TAG, " localClassifyPicNum failed for null context");
            return Optional.empty();
        }
        EachClassifyNum classifyNum = null;
        int peopleNum = GalleryDatabaseUtils.queryInt(context.getContentResolver(),
                PhotoShareConstants.QUERY_FACECOUNT_URI, null, null, null);
        // A face count of zero is treated as missing, the same way getNumFromDb treats a zero
        // category count.
        peopleNum = peopleNum == 0 ? INVALID_NUM : peopleNum;
        int foodNum = getNumFromDb(context, 1);
        int landscapeNum = getNumFromDb(context, 2);
        int textNum = getNumFromDb(context, 3);
        // If any count is -1, classifyNum stays null and the Optional is empty; for example, no
        // text rows gives an empty result even when the other three counts are positive.
        boolean ifPeopleNumChecked = peopleNum != -1 && foodNum != -1;
        boolean ifOthersNumChecked = landscapeNum != -1 && textNum != -1;
        if (ifPeopleNumChecked && ifOthersNumChecked) {
            classifyNum = new EachClassifyNum();
            classifyNum.setmPeopleNum(peopleNum);
            classifyNum.setmFoodNum(foodNum);
            classifyNum.setmLandscapeNum(landscapeNum);
            classifyNum.setmTextNum(textNum);
        }
        return Optional.ofNullable(classifyNum);
    }
}
