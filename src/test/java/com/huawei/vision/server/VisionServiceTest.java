package com.huawei.vision.server;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.content.Intent;

import com.huawei.vision.server.common.processor.ProcessorRunState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Background classification: the policy's start intent reaches the vision service, which has the
 * classification binder of the application's vision manager and keeps the request until the
 * device's vision engine connects (this device has none, so nothing is classified).
 */
@RunWith(RobolectricTestRunner.class)
public class VisionServiceTest {
    @Test
    public void theBackgroundClassifyIntentWaitsForTheVisionEngine() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VisionService.class)
                .putExtra("task", "classifyInBackend");
        VisionService service = Robolectric.buildService(VisionService.class, intent).create().startCommand(0, 1).get();
        Shadows.shadowOf(service.mServiceHandler.getLooper()).idle();

        assertSame(intent, service.mLastIntent);
        assertFalse(ProcessorRunState.getInstance().isHiAiServiceConnected());
    }
}
