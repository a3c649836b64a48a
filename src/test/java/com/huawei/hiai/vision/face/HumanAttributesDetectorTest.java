package com.huawei.hiai.vision.face;

import static org.junit.Assert.assertEquals;

import com.huawei.hiai.vision.common.VisionImage;
import com.huawei.hiai.vision.common.VisionImageMetadata;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * Human attributes of an NV21 camera frame.
 */
@RunWith(RobolectricTestRunner.class)
public class HumanAttributesDetectorTest {
    @Test
    public void wellSizedNv21FramePassesTheCheckAndReachesTheEngine() {
        HumanAttributesDetector detector = new HumanAttributesDetector(RuntimeEnvironment.getApplication());
        VisionImage frame = VisionImage.fromByteArray(new byte[640 * 480 * 3 / 2],
                new VisionImageMetadata.Builder().setWidth(640).setHeight(480).build());

        // No vision engine runs here, so a frame that passes the check meets "not connected" (521)
        // rather than the invalid-input 200.
        assertEquals(521, detector.detectYuv(frame, new ArrayList<>(), null));
    }
}
