/*
 * Adds camera-style file names to analytics payloads and reports share, edit, delete and
 * single-photo display events. Other actions are handed to ReportToBigDataUtils. A file name is
 * used only when the item's whole name matches the camera naming pattern.
 */
package com.android.gallery3d.util;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.ui.SelectionManager;
import com.google.gson.JsonObject;
import com.huawei.gallery.actionbar.Action;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReportToBigDataFromCamera {
    private static final int PREFIX_NUMBER = 4;
    private static final String FILE_NAME = "FileName";

    public static final int GALLERY_LAUNCH_FROM_CAMERA_ID = 495;

    private ReportToBigDataFromCamera() { }

    /**
     * Adds FileName only when getPhotoName finds a matching name. A null item or a non-matching
     * name leaves the object unchanged.
     */
    public static void setFileNameProperty(JsonObject object, MediaItem item) {
        if (object == null) {
            return;
        }
        String fileName = getPhotoName(item);
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        object.addProperty(FILE_NAME, fileName);
    }

    /**
     * Same as the MediaItem overload, but takes a name that is already extracted. Null or empty
     * names are skipped.
     */
    public static void setFileNameProperty(JsonObject object, String fileName) {
        if (object == null) {
            return;
        }
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        object.addProperty(FILE_NAME, fileName);
    }

    public static String getPhotoName(MediaItem item) {
        if (item == null) {
            return "";
        }
        String name = item.getName();
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        // Requires IMG or VID, an underscore, eight digits, an underscore and six digits. That may
        // be followed by nothing, by an underscore with digits, '|' or '-' characters, or by an
        // underscore and anything ending in 001_COVER. For example, IMG_12345678_123456_1 gives
        // 12345678_123456_1.
        String regx = "^(?:IMG|VID)_\\d{8}_\\d{6}(?:|_[0-9|-]*|_.*001_COVER$)";
        Pattern pattern = Pattern.compile(regx);
        Matcher matcher = pattern.matcher(name);
        if (matcher.matches()) {
            // strip the "IMG_" / "VID_" prefix
            return name.substring(PREFIX_NUMBER);
        } else {
            return "";
        }

    }

    /**
     * Returns at once for a null action. SHARE, EDIT and DEL are reported here with the
     * half-folded flag, and every other action goes to reportActionForFragment with the selection
     * manager.
     */
    public static void reportAction(String id, Action action,
                                  SelectionManager mSelectionManager, MediaItem mediaItem,
                                  boolean isHalfFolded) {
        if (action == null) {
            return;
        }
        JsonObject object;
        switch (action) {
            case SHARE:
                object = new JsonObject();
                object.addProperty("ShareItem", id);
                object.addProperty("From", ReportToBigDataUtils.getMediaType(mediaItem));
                // halfFoldState is 0 when half folded and 1 otherwise, and DEL and
                // reportInSinglePhoto use the same mapping.
                object.addProperty("halfFoldState", isHalfFolded ? 0 : 1);
                ReportToBigDataFromCamera.setFileNameProperty(object, mediaItem);
                ReportToBigDataUtils.report(20, object.toString());
                break;
            case EDIT:
                // isAip is false for a null item, and otherwise is true only when the item's
                // special file type equals 50.
                boolean isAip = ((mediaItem != null)
                        && (mediaItem.getSpecialFileType() == 50));
                ReportToBigDataUtils.reportAipEdit(id, isAip,
                        ReportToBigDataFromCamera.getPhotoName(mediaItem), isHalfFolded);
                break;
            case DEL:
                object = new JsonObject();
                object.addProperty("DeleteItem", id);
                object.addProperty("halfFoldState", isHalfFolded ? 0 : 1);
                ReportToBigDataFromCamera.setFileNameProperty(object, mediaItem);
                ReportToBigDataUtils.report(23, object.toString());
                break;
            default:
                ReportToBigDataUtils.reportActionForFragment(id, action, mSelectionManager);
                break;
        }

    }

    public static void reportInSinglePhoto(Bundle bundle, MediaItem mediaItem, boolean isHalfFolded) {
        if (bundle == null) {
            return;
        }
        // A missing or zero clickThumbnailTime ends the method without reporting.
        long clickThumbNailtime = bundle.getLong("clickThumbnailTime", 0);
        if (clickThumbNailtime == 0) {
            return;
        }
        // ShowSinglePhoto is the current wall-clock time in milliseconds, sent next to the click
        // time taken from the bundle.
        long showSinglePhoto = System.currentTimeMillis();
        JsonObject object = new JsonObject();
        object.addProperty("ClickThumbnailTime", clickThumbNailtime);
        ReportToBigDataFromCamera.setFileNameProperty(object, mediaItem);
        object.addProperty("ShowSinglePhoto", showSinglePhoto);
        object.addProperty("halfFoldState", isHalfFolded ? 0 : 1);
        ReportToBigDataUtils.report(GALLERY_LAUNCH_FROM_CAMERA_ID, object.toString());
    }

}
