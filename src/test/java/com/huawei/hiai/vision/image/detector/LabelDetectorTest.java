package com.huawei.hiai.vision.image.detector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.huawei.hiai.vision.common.IHiAIVisionService;
import com.huawei.hiai.vision.common.VisionBase;
import com.huawei.hiai.vision.visionkit.common.Video;
import com.huawei.hiai.vision.visionkit.image.detector.Label;
import com.huawei.hiai.vision.visionkit.image.detector.VisionLabelConfiguration;

import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Video theme labels through the engine's older service interface.
 */
@RunWith(RobolectricTestRunner.class)
public class LabelDetectorTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(VisionBase.class, "sPluginServiceFlag", true);
    }

    @Test
    public void detectorWithItsOwnSettingsAsksTheOlderServiceForVideoThemes() throws Exception {
        ReflectionHelpers.setStaticField(VisionBase.class, "sPluginServiceFlag", false);
        LabelDetector detector = new LabelDetector(RuntimeEnvironment.getApplication(),
                new VisionLabelConfiguration.Builder().build());
        Video video = new Video();
        video.setPath(mFolder.newFile("VID_1.mp4").getAbsolutePath());

        // No vision engine runs here, so the video theme request meets "not connected" (521).
        assertEquals(521, detector.detectVideoTheme(video, new Label(), null));
        assertEquals(327692, detector.getEngineType());
    }

    @Test
    public void stoppingAVideoWithoutALabelConfigurationFails() {
        LabelDetector detector = new LabelDetector(RuntimeEnvironment.getApplication());
        // the engine's older service is connected and would stop any video it is asked to
        ReflectionHelpers.setField(detector, "service", Proxy.newProxyInstance(
                IHiAIVisionService.class.getClassLoader(), new Class<?>[] {IHiAIVisionService.class},
                (proxy, method, args) -> Boolean.TRUE));

        assertFalse(detector.stopDetect(new String[] {mFolder.getRoot() + "/VID_1.mp4"}));
    }
}
