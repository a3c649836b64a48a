/*
 * Drives the singleton install receiver with real package broadcasts under Robolectric. The SDK
 * context is set first, and the listener writes each callback into a list. Broadcasts are
 * delivered only when the main looper is idled, so every check on the list follows an idle call.
 */
package com.huawei.hvi.ability.component.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.huawei.hvi.ability.component.init.HVIAbilitySDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The install helper's wait for a package: another package's install is ignored, the awaited one
 * is reported once and the receiver then stops listening.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InstallReceiverTest {
    @Test
    public void awaitedPackageIsReportedOnce() {
        Application app = RuntimeEnvironment.getApplication();
        // Called before the receiver is taken and registered, so the rest of the test runs against
        // this application.
        HVIAbilitySDK.initContext(app);
        List<String> installed = new ArrayList<>();
        InstallReceiver receiver = InstallReceiver.getInstance();
        receiver.register("com.example.player", new InstallListener() {
            @Override
            public void onInstallSuccess(String packageName) {
                installed.add(packageName);
            }

            @Override
            public void onInstallFailed(int errorCode) {
                // Failures are recorded as text as well, so an unexpected failure callback would
                // fail the empty and size checks below.
                installed.add("failed " + errorCode);
            }
        });
        assertTrue(receiver.isRegistered());

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
        // Robolectric queues broadcasts on the paused main looper. Without this idle, the empty
        // check would pass even if the other package were reported.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(installed.isEmpty());

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.example.player")));
        // A REPLACED and then an ADDED broadcast arrive for the awaited package. Whichever of them
        // the receiver takes, both together may yield only one report, and nothing may follow once
        // it has stopped listening.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.player")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, installed.size());
        assertEquals("com.example.player", installed.get(0));
        assertFalse(receiver.isRegistered());
    }
}
