package com.huawei.gallery.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The index service is started a few seconds after it is asked for (charging with the screen off);
 * a stop in between, as when the screen comes on, keeps it from starting.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchServiceTest {
    @Test
    public void stopBeforeTheDelayedStartKeepsTheServiceStopped() {
        Application application = RuntimeEnvironment.getApplication();
        SearchService.startServiceDelay(application);
        SearchService.stopService(application);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, shadowOf(application).getBoundServiceConnections().size());
    }
}
