/*
 * Drives an asynchronous face detection with rating turned on through a plug-in engine written in
 * the test, and checks that the callback gets the rated face with its score. The engine answers a
 * request carrying face info with the same face plus a score, and any other request with the plain
 * face. Both replies use the same face JSON, so only the score shows which reply reached the
 * callback.
 */
package com.huawei.hiai.vision.face;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.huawei.hiai.vision.common.IHiAIEngine;
import com.huawei.hiai.vision.common.VisionCallback;
import com.huawei.hiai.vision.common.VisionImage;
import com.huawei.hiai.vision.visionkit.face.Face;
import com.huawei.hiai.vision.visionkit.face.FaceDetectConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Face detection through the engine's plug-in interface.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceDetectorTest {
    /**
     * JSON for one face with its rectangle and five landmarks, left open after the landmarks array
     * so each use can close the object itself, with or without a score field.
     */
    private static final String FACE = "{\"faceRect\":{\"left\":10,\"top\":10,\"width\":20,\"height\":20},"
            + "\"landmarks\":[{\"position\":{\"x\":15,\"y\":15}},{\"position\":{\"x\":25,\"y\":15}},"
            + "{\"position\":{\"x\":20,\"y\":20}},{\"position\":{\"x\":15,\"y\":25}},{\"position\":{\"x\":25,\"y\":25}}]";

    @Test
    public void asynchronousDetectWithRatingHandsTheRatedFacesToTheCallback() {
        FaceDetector detector = new FaceDetector(RuntimeEnvironment.getApplication());
        FaceDetectConfiguration configuration = new FaceDetectConfiguration.Builder().build();
        // Rating is turned on by writing the built configuration's private field, before the
        // detector is given the configuration.
        ReflectionHelpers.setField(configuration, "mIsNeedRating", true);
        detector.setConfiguration(configuration);
        // the engine finds one face, and rates each face that it is handed
        IHiAIEngine engine = (param, callback) -> {
            Bundle result = new Bundle();
            if (param.containsKey("face_info")) {
                result.putString("faceRating_info", "[" + FACE + ",\"score\":0.8}]");
            } else {
                result.putString("faces", "[" + FACE + "}]");
            }
            callback.onResult(result);
        };
        // Writing the private engine field keeps the detector away from any real vision service;
        // the lambda calls back on the calling thread.
        ReflectionHelpers.setField(detector, "mEngine", engine);
        List<List<Face>> results = new ArrayList<>();
        VisionCallback<List<Face>> callback = new VisionCallback<List<Face>>() {
            @Override
            public void onResult(List<Face> faces) {
                results.add(faces);
            }

            @Override
            public void onError(int errorCode) {
            }

            @Override
            public void onProcessing(float progress) {
            }
        };

        // Nothing waits between detect returning and the size check, so the rated list must
        // already be in results when detect returns 0.
        assertEquals(0, detector.detect(VisionImage.fromBitmap(
                Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)), null, callback));
        assertEquals(1, results.size());
        // 0.8 is the score in the rating reply; the 0.001 tolerance absorbs float rounding of the
        // parsed value.
        assertEquals(0.8f, results.get(0).get(0).getScore(), 0.001f);
    }
}
