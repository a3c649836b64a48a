/*
 * Holds one gesture detection result and converts it to and from an Android Bundle. The Gson
 * @SerializedName names on the fields are the same strings that fromBundle reads and toBundle
 * writes, so the JSON and Bundle forms share keys and fromBundle(toBundle()) gives back equal
 * values. The fields are plain mutable properties with no validation.
 */
package com.huawei.hiai.vision.visionkit.bigscreen;

import android.graphics.Rect;
import android.os.Bundle;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiai.pdk.utils.HiAILog;

public class GestureResult {

    /**
     * 日志 tag
     */
    private static final String TAG = "GestureResult";

    /********************** 需要反序列化的成员变量需增加 SerializedName 注释 **********************/

    @SerializedName("gesture_status")
    private int gestureStatus;

    @SerializedName("gesture_event")
    private int gestureEvent;

    @SerializedName("gesture_event_offset")
    private int gestureEventOffset;

    @SerializedName("portrait_status")
    private int portraitStatus;

    /**
     * Rects travel as Parcelables in the Bundle; the object passed to the setter is stored as is,
     * not copied.
     */
    @SerializedName("gesture_rect")
    private Rect gestureRect;

    @SerializedName("gesture_face_rect")
    private Rect gestureFaceRect;

    /**
     * Leaves the int fields at 0 and both rectangles null, the same state fromBundle returns for a
     * null bundle.
     */
    public GestureResult() {
    }

    public int getGestureStatus() {
        return gestureStatus;
    }

    public void setGestureStatus(int gestureStatus) {
        this.gestureStatus = gestureStatus;
    }

    public int getGestureEvent() {
        return gestureEvent;
    }

    public void setGestureEvent(int gestureEvent) {
        this.gestureEvent = gestureEvent;
    }

    public int getGestureEventOffset() {
        return gestureEventOffset;
    }

    public void setGestureEventOffset(int gestureEventOffset) {
        this.gestureEventOffset = gestureEventOffset;
    }

    public int getPortraitStatus() {
        return portraitStatus;
    }

    public void setPortraitStatus(int portraitStatus) {
        this.portraitStatus = portraitStatus;
    }

    public Rect getGestureRect() {
        return gestureRect;
    }

    public void setGestureRect(Rect gestureRect) {
        this.gestureRect = gestureRect;
    }

    public Rect getGestureFaceRect() {
        return gestureFaceRect;
    }

    public void setGestureFaceRect(Rect gestureFaceRect) {
        this.gestureFaceRect = gestureFaceRect;
    }

    /**
     * 手势识别方法接口序列化方法,实现bundle简洁化
     *
     * @param bundle 调用方法返回的bundle
     * @return GestureResult 返回手势信息类
     */
    public static GestureResult fromBundle(Bundle bundle) {
        // A null bundle yields an empty result rather than null, so callers need no null check but
        // cannot tell it apart from a real all-zero result.
        if (bundle == null) {
            HiAILog.e(TAG, "Get bundle from Bundle failed");
            return new GestureResult();
        }
        GestureResult gestureDetectionResult = new GestureResult();
        // By Bundle's defaults, missing int keys read as 0 and missing rect keys read as null, so
        // a partial bundle still produces a result.
        gestureDetectionResult.setGestureStatus(bundle.getInt("gesture_status"));
        gestureDetectionResult.setGestureEvent(bundle.getInt("gesture_event"));
        gestureDetectionResult.setGestureEventOffset(bundle.getInt("gesture_event_offset"));
        gestureDetectionResult.setPortraitStatus(bundle.getInt("portrait_status"));
        gestureDetectionResult.setGestureRect(bundle.<Rect>getParcelable("gesture_rect"));
        gestureDetectionResult.setGestureFaceRect(bundle.<Rect>getParcelable("gesture_face_rect"));
        return gestureDetectionResult;
    }

    /**
     * 编写返回bundle,实现成员变量序列化
     *
     * @return Bundle bundle类
     */
    public Bundle toBundle() {
        // Null rectangles are written as null entries, and fromBundle reads them back as null, so
        // the round trip stays exact.
        Bundle result = new Bundle();
        result.putInt("gesture_status", this.gestureStatus);
        result.putInt("gesture_event", this.gestureEvent);
        result.putInt("gesture_event_offset", this.gestureEventOffset);
        result.putInt("portrait_status", this.portraitStatus);
        result.putParcelable("gesture_rect", this.gestureRect);
        result.putParcelable("gesture_face_rect", this.gestureFaceRect);
        return result;
    }
}
