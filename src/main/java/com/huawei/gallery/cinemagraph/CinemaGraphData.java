/*
 * Holds one item's processing state, selected index and two output paths, and converts them to and
 * from the JSON object stored under the "CinemaGraph" key. Both conversions report failure as an
 * empty Optional instead of throwing, and callers such as the client skip their update in that
 * case.
 */
package com.huawei.gallery.cinemagraph;

import static com.huawei.gallery.cinemagraph.CinemaGraphConstant.KEY_CINEMAGRAPH_PATH;
import static com.huawei.gallery.cinemagraph.CinemaGraphConstant.KEY_LOOPVIDEO_PATH;
import static com.huawei.gallery.cinemagraph.CinemaGraphConstant.KEY_PROCESSED;
import static com.huawei.gallery.cinemagraph.CinemaGraphConstant.KEY_SELECTED;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;

import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

public class CinemaGraphData {

    private static final String TAG = LogTags.getLivePhotoTag("CinemaGraphData");

    private int mProcessed;

    private int mSelected;

    private String mLoopVideoPath;

    private String mCinemaGraphPath;

    /**
     * Starts at 0 for processed and 0 for selected, matching NOT_PROCESSED and INDEX_DEFAULT. Both
     * paths stay null.
     */
    public CinemaGraphData() {
        this(0, 0);
    }

    public CinemaGraphData(int processed, int selected) {
        mProcessed = processed;
        mSelected = selected;
    }

    public int getProcessed() {
        return mProcessed;
    }

    public void setProcessed(int processed) {
        mProcessed = processed;
    }

    public int getSelected() {
        return mSelected;
    }

    public void setSelected(int selected) {
        mSelected = selected;
    }

    public String getLoopVideoPath() {
        return mLoopVideoPath;
    }

    public void setLoopVideoPath(String loopVideoPath) {
        mLoopVideoPath = loopVideoPath;
    }

    public String getCinemaGraphPath() {
        return mCinemaGraphPath;
    }

    public void setCinemaGraphPath(String cinemaGraphPath) {
        mCinemaGraphPath = cinemaGraphPath;
    }

    /**
     * The processed and selected values are required: if either is missing or not an int, getInt
     * throws and the result is empty. A missing path reads back as "".
     */
    public static Optional<CinemaGraphData> fromJson(JSONObject json) {
        if (json == null) {
            return Optional.empty();
        }
        try {
            CinemaGraphData data = new CinemaGraphData(json.getInt(KEY_PROCESSED),
                    json.getInt(KEY_SELECTED));
            data.setLoopVideoPath(json.optString(KEY_LOOPVIDEO_PATH, ""));
            data.setCinemaGraphPath(json.optString(KEY_CINEMAGRAPH_PATH, ""));
            return Optional.of(data);
        } catch (JSONException e) {
            GalleryLog.error(TAG, "fromJson: JSONException json = " + json.toString());
            return Optional.empty();
        }
    }

    /**
     * A null path is passed to put, which in org.json drops the key, so a fresh instance
     * serializes only the processed and selected values.
     */
    public Optional<JSONObject> toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_PROCESSED, mProcessed);
            json.put(KEY_SELECTED, mSelected);
            json.put(KEY_LOOPVIDEO_PATH, mLoopVideoPath);
            json.put(KEY_CINEMAGRAPH_PATH, mCinemaGraphPath);
            return Optional.of(json);
        } catch (JSONException e) {
            GalleryLog.error(TAG, "toJson: JSONException");
            return Optional.empty();
        }

    }

    @Override
    public String toString() {
        JSONObject json = toJson().orElse(null);
        // Falls back to the text "null" when serialization failed.
        return json == null ? "null" : json.toString();
    }
}
