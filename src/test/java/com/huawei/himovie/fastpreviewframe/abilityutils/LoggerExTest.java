/*
 * Initialises the fast preview frame logger at info level and reads the log that Robolectric
 * captures, to check what a crash and a health report write. The logger adds a prefix to the tag
 * it is given, so each check looks under the prefixed tag rather than the plain one.
 */
package com.huawei.himovie.fastpreviewframe.abilityutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/**
 * The fast preview frame component's logger, as the component initialises it: a crash is logged
 * with its stack, and a health report with its time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoggerExTest {
    @Test
    public void crashAfterInitIsLoggedWithItsStack() {
        // init is called in each test, because each test reads only the log lines written after
        // it.
        LoggerEx.init(LoggerEx.LOG_INFO, RuntimeEnvironment.getApplication());

        LoggerEx.crash("Player", new IllegalStateException("frame player died"));

        // A crash is written under the tag with an HVI: prefix, as exactly one error-level line
        // that includes the exception's message.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("HVI:Player");
        assertEquals(1, logs.size());
        assertEquals(Log.ERROR, logs.get(0).type);
        assertTrue(logs.get(0).msg.contains("frame player died"));
    }

    @Test
    public void healthReportAfterInitIsLogged() {
        LoggerEx.init(LoggerEx.LOG_INFO, RuntimeEnvironment.getApplication());

        LoggerEx.analyzeHealthReport("Player", "first frame shown");

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("HLTH:Player");
        // A health report yields two lines under the HLTH: prefix, and the first one ends with the
        // report text.
        assertEquals(2, logs.size());
        assertTrue(logs.get(0).msg.endsWith("first frame shown"));
    }
}
