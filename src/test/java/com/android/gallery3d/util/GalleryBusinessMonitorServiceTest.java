/*
 * Starts a thermal session report, catches the service intent it sends, and runs
 * GalleryBusinessMonitorService with that intent under Robolectric. The event the service sends
 * appears in the log under the IMonitorEx tag. The test therefore polls ShadowLog for that event's
 * line and checks that both temperature time fields are in it.
 */
package com.android.gallery3d.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.huawei.util.TemperatureReportUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * A business event, here the thermal time of a classification session, goes through the monitor
 * service to the device's event monitor.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryBusinessMonitorServiceTest {
    /**
     * Returns the first logged message for the event id, or null while none has been logged. The
     * trailing space keeps longer ids that share the same leading digits from matching.
     */
    private static String sent() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("IMonitorEx")) {
            if (item.msg.startsWith("send event 907015719 ")) {
                return item.msg;
            }
        }
        return null;
    }

    @Test
    public void theSessionsThermalTimeIsSentThroughTheService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The session is timed from initTime. exitCvReport then asks for the service to start, and
        // the next line picks up that request.
        TemperatureReportUtils.getInstance().initTime();
        TemperatureReportUtils.getInstance().exitCvReport();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GalleryBusinessMonitorService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(GalleryBusinessMonitorService.class, started).create().startCommand(0, 1);
        // The send may happen on another thread, so the log is polled up to 100 times at 20 ms,
        // about two seconds in all.
        for (int i = 0; i < 100 && sent() == null; i++) {
            Thread.sleep(20);
        }
        // Both field names must appear in the same logged event.
        assertTrue(String.valueOf(sent()), sent().contains("lowTemperatureTime"));
        assertTrue(sent().contains("highTemperatureTime"));
    }
}
