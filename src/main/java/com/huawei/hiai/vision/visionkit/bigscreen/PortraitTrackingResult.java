/*
 * Holds lists of face and human rectangles from portrait tracking and converts them to and from a
 * Bundle, using the same keys as the Gson @SerializedName names. fromBundle filters the bundle
 * lists down to Rect entries, while toBundle writes the stored lists as they are.
 */
package com.huawei.hiai.vision.visionkit.bigscreen;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.ArrayList;
import java.util.List;

/**
 * 人像检测结果分析类
 */
public class PortraitTrackingResult {

    /**
     * 日志 tag
     */
    private static final String TAG = "PortraitTrackingResult";

    /********************** 需要反序列化的成员变量需增加 SerializedName 注释 **********************/

    @SerializedName("portrait_tracking_face_coordinate")
    private ArrayList<Rect> faceCoordinate;

    @SerializedName("portrait_tracking_human_coordinate")
    private ArrayList<Rect> humanCoordinate;

    public PortraitTrackingResult() {
    }

    public ArrayList<Rect> getFaceCoordinate() {
        return faceCoordinate;
    }

    public void setFaceCoordinate(ArrayList<Rect> faceCoordinate) {
        this.faceCoordinate = faceCoordinate;
    }

    public ArrayList<Rect> getHumanCoordinate() {
        return humanCoordinate;
    }

    public void setHumanCoordinate(ArrayList<Rect> humanCoordinate) {
        this.humanCoordinate = humanCoordinate;
    }

    /**
     * 人像识别方法接口序列化方法,实现bundle简洁化
     *
     * @param bundle 调用方法返回的bundle
     * @return PortraitTrackingResult 返回人像信息类
     */
    public static PortraitTrackingResult fromBundle(Bundle bundle) {
        // A null bundle gives a result whose two lists are null. Any non-null bundle instead gives
        // two non-null lists, which are empty when a key is absent.
        if (bundle == null) {
            HiAILog.e(TAG, "Get bundle from Bundle failed");
            return new PortraitTrackingResult();
        }

        PortraitTrackingResult portraitDetectionResult = new PortraitTrackingResult();

        List<Parcelable> listFacePointer = bundle.getParcelableArrayList("portrait_tracking_face_coordinate");
        List<Parcelable> listBodyPointer = bundle.getParcelableArrayList("portrait_tracking_human_coordinate");

        ArrayList<Rect> listFaceRect = new ArrayList<Rect>();
        ArrayList<Rect> listHumanRect = new ArrayList<Rect>();

        // Entries that are not Rect are skipped rather than failing the cast. For example, a face
        // list of two Rects and one other Parcelable gives two face rectangles, and a missing
        // human key gives an empty human list.
        if (listFacePointer != null) {
            for (Parcelable item : listFacePointer) {
                if (!(item instanceof Rect)) continue;
                listFaceRect.add((Rect) item);
            }
        }

        if (listBodyPointer != null) {
            for (Parcelable item : listBodyPointer) {
                if (!(item instanceof Rect)) continue;
                listHumanRect.add((Rect) item);
            }
        }

        portraitDetectionResult.setFaceCoordinate(listFaceRect);
        portraitDetectionResult.setHumanCoordinate(listHumanRect);
        return portraitDetectionResult;
    }

    /**
     * 编写返回bundle,实现成员变量序列化
     *
     * @return Bundle bundle类
     */
    public Bundle toBundle() {
        Bundle result = new Bundle();
        // Null lists are stored as null, and fromBundle reads them back as empty lists, so a round
        // trip turns null into empty.
        result.putParcelableArrayList("portrait_tracking_face_coordinate", this.faceCoordinate);
        result.putParcelableArrayList("portrait_tracking_human_coordinate", this.humanCoordinate);
        return result;
    }
}
