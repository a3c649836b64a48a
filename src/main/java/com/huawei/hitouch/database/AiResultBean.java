/*
 * Models one AI detection result as four fields and converts it to and from a flat JSON object
 * keyed by the AiConstants names. toJson writes all four keys, and fromJson accepts an object only
 * when the detectResult key is present, so output of toJson reads back through fromJson. Equality
 * and hashing cover all four fields, which lets RecognizeDbUtil skip writes when the stored result
 * already matches.
 */
package com.huawei.hitouch.database;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;

import java.util.Objects;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

public class AiResultBean {

    private static final String TAG = LogTags.getHiTouchTag(AiResultBean.class.getSimpleName());
    private boolean detectResult;
    private int modeVersion;
    private boolean isClosed;
    /**
     * Defaults to the text type, so a bean built without setDetectType serializes with that type.
     */
    private String detectType = AiConstants.TEXT_DETECT_TYPE;

    public boolean isDetectResult() {
        return detectResult;
    }

    public void setDetectResult(boolean detectResult) {
        this.detectResult = detectResult;
    }

    public int getModeVersion() {
        return modeVersion;
    }

    public void setModeVersion(int modeVersion) {
        this.modeVersion = modeVersion;
    }

    public boolean isClosed() {
        return isClosed;
    }

    public void setClosed(boolean closed) {
        isClosed = closed;
    }

    public String getDetectType() {
        return detectType;
    }

    public void setDetectType(String type) {
        detectType = type;
    }

    public static Optional<AiResultBean> fromJson(JSONObject json) {
        if (json == null) {
            return Optional.empty();
        }
        AiResultBean aiResultBean = new AiResultBean();
        // The detectResult key alone decides whether the object counts as a result; without it the
        // method returns empty even if other keys are present. The other keys are read with opt
        // calls, so a missing one becomes false, 0 or an empty string rather than an error, and an
        // empty string replaces the text default.
        if (json.has(AiConstants.DETECT_RESULT)) {
            aiResultBean.setClosed(json.optBoolean(AiConstants.IS_CLOSED));
            aiResultBean.setDetectResult(json.optBoolean(AiConstants.DETECT_RESULT));
            aiResultBean.setModeVersion(json.optInt(AiConstants.MODE_VERSION));
            aiResultBean.setDetectType(json.optString(AiConstants.DETECT_TYPE));
        } else {
            return Optional.empty();
        }
        return Optional.of(aiResultBean);
    }

    public Optional<JSONObject> toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(AiConstants.DETECT_TYPE, detectType);
            json.put(AiConstants.MODE_VERSION, modeVersion);
            json.put(AiConstants.DETECT_RESULT, detectResult);
            json.put(AiConstants.IS_CLOSED, isClosed);
        } catch (JSONException e) {
            GalleryLog.error(TAG, "toJson: JSONException");
            return Optional.empty();
        }
        return Optional.of(json);
    }

    @Override
    public boolean equals(Object input) {
        if (this == input) {
            return true;
        }
        if (input == null || getClass() != input.getClass()) {
            return false;
        }
        if (!(input instanceof AiResultBean)) {
            return false;
        }
        AiResultBean bean = (AiResultBean) input;
        return detectResult == bean.detectResult && modeVersion == bean.modeVersion && isClosed == bean.isClosed
            && Objects.equals(detectType, bean.detectType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(detectResult, modeVersion, isClosed, detectType);
    }
}
