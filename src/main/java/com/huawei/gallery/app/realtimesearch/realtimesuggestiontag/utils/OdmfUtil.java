/*
 * Builds the JSON pieces for a media query: a filter array of field-to-accepted-values conditions
 * and a descending sort order. getStableFilterCondition always tries the display-status condition
 * and adds the relation-status condition only while the cloud photo switch is off. getOdmfOrder
 * sorts on three fields. Neither method lets a JSONException escape; it is logged at debug level
 * and the method carries on.
 */
package com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.utils;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.util.ListUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OdmfUtil {
    private static final String TAG = LogTags.getDistributeSearchTag("OdmfUtil");

    public static JSONArray getStableFilterCondition() {
        JSONArray filter = new JSONArray();
        // These flags record whether each condition really went into the array, so the caller gets
        // null rather than an empty array when every put fails.
        boolean isDisplayFilterAdded = false;

        JSONObject displayFilter = new JSONObject();
        try {
            displayFilter.put("d_display_status", new JSONArray(
                    ListUtil.createArrayList(new String[]{"0"})));
            filter.put(displayFilter);
            isDisplayFilterAdded = true;
        } catch (JSONException e) {
            GalleryLog.d(TAG, "getFilterCondition displayStatus jsonException happens.");
        }

        boolean isRelationFilterAdded = false;
        JSONObject relationFilter = new JSONObject();
        // With the cloud photo switch open, only the display condition is sent, e.g.
        // [{"d_display_status":["0"]}].
        if (!PhotoShareUtils.isCloudPhotoSwitchOpen()) {
            try {
                relationFilter.put("d_relation_status", new JSONArray(ListUtil
                        .createArrayList(new String[]{String.valueOf(1), String.valueOf(3)})));
                filter.put(relationFilter);
                isRelationFilterAdded = true;
            } catch (JSONException e) {
                GalleryLog.d(TAG, "getFilterCondition relationStatus jsonException happens.");
            }
        }

        // Returns null only if neither condition was added, so callers never see an empty array.
        return isDisplayFilterAdded || isRelationFilterAdded ? filter : null;
    }

    public static JSONObject getOdmfOrder() {
        JSONObject order = new JSONObject();
        try {
            order.put("d_show_date_taken", "DESC");
            order.put("d_display_name", "DESC");
            order.put("d_local_id", "DESC");
        } catch (JSONException jsonException) {
            GalleryLog.d(TAG, "getOdmfOrder jsonException.");
        }
        return order;
    }
}
