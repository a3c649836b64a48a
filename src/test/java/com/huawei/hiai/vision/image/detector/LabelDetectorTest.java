/*
 * Exercises the label detector with the static plug-in service flag switched off, so the detector
 * goes through the older service interface. The tests check three things. A video theme request
 * from a detector built with its own configuration meets "not connected". Stopping videos fails
 * when no label configuration was given, even though the service would agree. Labels that the
 * older service returns inside its JSON envelope reach the callback for both an image and a video.
 * The flag is static and shared by the whole process, so tearDown sets it back after every test.
 */
package com.huawei.hiai.vision.image.detector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;

import com.huawei.hiai.vision.common.IHiAIVisionService;
import com.huawei.hiai.vision.common.VisionBase;
import com.huawei.hiai.vision.common.VisionCallback;
import com.huawei.hiai.vision.common.VisionImage;
import com.huawei.hiai.vision.visionkit.common.Video;
import com.huawei.hiai.vision.visionkit.image.detector.Label;
import com.huawei.hiai.vision.visionkit.image.detector.VisionLabelConfiguration;
import com.huawei.hiai.vision.visionkit.internal.AnnotateResult;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Image and video theme labels through the engine's older service interface.
 */
@RunWith(RobolectricTestRunner.class)
public class LabelDetectorTest {
    /**
     * A fresh folder for each test gives the video files real paths on disk; the rule deletes it
     * afterwards.
     */
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @After
    public void tearDown() {
        // Restores the flag to true so that a test which cleared it does not send later tests down
        // the older-service path.
        ReflectionHelpers.setStaticField(VisionBase.class, "sPluginServiceFlag", true);
    }

    @Test
    public void detectorWithItsOwnSettingsAsksTheOlderServiceForVideoThemes() throws Exception {
        // Cleared before the detector is built, so the detector uses the older service interface
        // instead of the plug-in one.
        ReflectionHelpers.setStaticField(VisionBase.class, "sPluginServiceFlag", false);
        LabelDetector detector = new LabelDetector(RuntimeEnvironment.getApplication(),
                new VisionLabelConfiguration.Builder().build());
        Video video = new Video();
        // newFile creates an empty file, so the path exists even though the file holds no video.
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

        // Every proxied call returns TRUE, so this false result comes from the detector itself,
        // which was built without a label configuration.
        assertFalse(detector.stopDetect(new String[] {mFolder.getRoot() + "/VID_1.mp4"}));
    }

    @Test
    public void olderServiceLabelsReachTheCallback() throws Exception {
        // Same switch as above; tearDown restores it.
        ReflectionHelpers.setStaticField(VisionBase.class, "sPluginServiceFlag", false);
        LabelDetector detector = new LabelDetector(RuntimeEnvironment.getApplication());
        // the older service answers each request with its envelope, the label as a JSON string
        ReflectionHelpers.setField(detector, "service", Proxy.newProxyInstance(
                IHiAIVisionService.class.getClassLoader(), new Class<?>[] {IHiAIVisionService.class},
                (proxy, method, args) -> new AnnotateResult(
                        "{\"resultCode\":0,\"label\":\"{\\\"category\\\":3}\"}")));
        List<Label> labels = new ArrayList<>();
        VisionCallback<Label> callback = new VisionCallback<Label>() {
            @Override
            public void onResult(Label result) {
                labels.add(result);
            }

            @Override
            public void onError(int errorCode) {
            }

            @Override
            public void onProcessing(float progress) {
            }
        };
        Video video = new Video();
        video.setPath(mFolder.newFile("VID_2.mp4").getAbsolutePath());

        // The proxy gives the same envelope to every request, so the image request and the video
        // request each deliver one label of category 3, which makes two in total.
        assertEquals(0, detector.detect(VisionImage.fromBitmap(
                Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)), null, callback));
        // A null label holder is accepted; the result still arrives through the callback.
        assertEquals(0, detector.detectVideoTheme(video, null, callback));
        assertEquals(2, labels.size());
        // Index 0 comes from the image call and index 1 from the video call, because each call
        // delivers its result before it returns.
        assertEquals(3, labels.get(0).getCategory());
        assertEquals(3, labels.get(1).getCategory());
    }
}
