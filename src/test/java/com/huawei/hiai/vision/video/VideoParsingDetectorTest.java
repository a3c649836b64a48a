package com.huawei.hiai.vision.video;

import static org.junit.Assert.assertEquals;

import com.huawei.hiai.vision.visionkit.common.Video;
import com.huawei.hiai.vision.visionkit.video.VideoParsing;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Video parsing on the video analyzer.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoParsingDetectorTest {
    @Test
    public void detectWithoutAConfigurationUsesTheDefaultOne() {
        VideoParsingDetector detector = new VideoParsingDetector(RuntimeEnvironment.getApplication());
        Video video = new Video();
        video.setPath("/sdcard/DCIM/Camera/VID_1.mp4");

        // No vision engine runs here, so the request meets "not connected" (521).
        assertEquals(521, detector.detect(video, new VideoParsing(), null));
    }
}
