package com.huawei.hvi.ability.component.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.huawei.hvi.ability.component.init.HVIAbilitySDK;
import com.huawei.hvi.ability.component.init.LogConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.CrashHandler;

/**
 * The framework's log after its init: lines at or above the level reach the runtime log file under
 * the app's files, lines below it do not, and a logged throwable is kept for crash reports; a crash
 * is written to its own file and then handed to the handler that was in place before.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoggerTest {
    @After
    public void tearDown() {
        Logger.initialize(LogConfig.build().setLogLevel(LogConfig.LOG_DEBUG));
        // Each file logger drains its queue on a worker of the shared pool until interrupted:
        // give the workers back to the later tests of this process.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                if (frame.getClassName().endsWith("AsyncJdkLogger$LogDrainTask")) {
                    thread.interrupt();
                    break;
                }
            }
        }
    }

    @Test
    public void linesAtTheLevelReachTheRuntimeFile() throws IOException, InterruptedException {
        HVIAbilitySDK.initContext(RuntimeEnvironment.getApplication());
        HVIAbilitySDK.initLogger(LogConfig.build().setLogLevel(LogConfig.LOG_INFO));
        assertTrue(HVIAbilitySDK.isLoggerInit());

        Logger.d("Preview", "hidden detail");
        Logger.i("Preview", "frame strip ready");
        IllegalStateException failure = new IllegalStateException("decoder lost");
        Logger.e("Preview", failure);

        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "log/run_log");
        String text = "";
        for (int i = 0; i < 100 && !text.contains("decoder lost"); i++) {
            Thread.sleep(20);
            text = readAll(dir);
        }
        assertTrue(text.contains("frame strip ready"));
        assertTrue(text.contains("decoder lost"));
        assertFalse(text.contains("hidden detail"));
        assertTrue(Logger.getCurrentThrowableInfo().contains(failure));
        assertEquals(dir.getParent(), Logger.getRootLogWorkspace());
    }

    @Test
    public void crashIsWrittenThenHandedToThePreviousHandler() throws IOException {
        HVIAbilitySDK.initContext(RuntimeEnvironment.getApplication());
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handed = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> handed.add(throwable));
        try {
            File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "crash_report");
            HVIAbilitySDK.initCrashLog(dir.getPath() + "/", null, (ICrashListener) null);
            IllegalStateException failure = new IllegalStateException("player thread died");

            CrashHandler.getInstance().uncaughtException(Thread.currentThread(), failure);

            assertTrue(readAll(dir).contains("player thread died"));
            assertEquals(Collections.singletonList(failure), handed);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    private static String readAll(File dir) throws IOException {
        StringBuilder text = new StringBuilder();
        File[] files = dir.listFiles((d, name) -> name.endsWith(".log"));
        if (files != null) {
            for (File file : files) {
                text.append(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            }
        }
        return text.toString();
    }
}
