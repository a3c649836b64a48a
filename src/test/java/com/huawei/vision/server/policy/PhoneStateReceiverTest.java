package com.huawei.vision.server.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.android.gallery3d.util.ConstantUtils;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.huawei.vision.server.VisionService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plugging in the charger makes the classification policy listen for the events its configuration
 * names (unplugging, the screen, the battery); unplugging stops all of them. While charging, the
 * screen going off starts the background classification of the vision service and the screen
 * coming on stops it.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneStateReceiverTest {
    /**
     * The policy keeps its registrations in static flags: an earlier test in this process may have
     * registered with its own application, so the flags are cleared for this one.
     */
    @Before
    public void forgetEarlierRegistrations() {
        ReflectionHelpers.setStaticField(PhoneStateReceiver.class, "sIsRegisterState", false);
        ReflectionHelpers.setStaticField(PhoneStateReceiver.class, "sIsDisconnectRegister", false);
        for (String screen : new String[] {"SCREEN_OFF_RECEIVER", "SCREEN_ON_RECEIVER"}) {
            Object receiver = ReflectionHelpers.getStaticField(ScreenStateReceiver.class, screen);
            ReflectionHelpers.setField(receiver, "mIsRegistered", false);
        }
    }

    /** Whether one of the policy's own receivers, registered at run time, takes the action. */
    private static boolean listensFor(Application app, String action) {
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            Class<?> receiver = wrapper.getBroadcastReceiver().getClass();
            if (receiver != PhoneStateReceiver.class
                    && receiver.getPackage() == PhoneStateReceiver.class.getPackage()
                    && wrapper.getIntentFilter().hasAction(action)) {
                return true;
            }
        }
        return false;
    }

    /** The policy decides on its own thread: lets it and the main thread run what they have. */
    private static void idlePolicy() {
        shadowOf(Looper.getMainLooper()).idle();
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if ("PhoneState".equals(looper.getThread().getName())) {
                shadowOf(looper).idle();
            }
        }
    }

    /** The task of the last request to the vision service. */
    private static String lastVisionTask(Application app) {
        String task = null;
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            if (VisionService.class.getName().equals(intent.getComponent().getClassName())) {
                task = intent.getStringExtra("task");
            }
        }
        return task;
    }

    @Test
    public void theScreenStartsAndStopsTheClassificationWhileCharging() {
        Application app = RuntimeEnvironment.getApplication();
        // the user has agreed to the discover features on the welcome page
        SharePreferenceUtils.putBoolean(app, "use-discover-record", ConstantUtils.KEY_HAS_STARTED_USE_DISCOVER, true);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED).setClass(app, PhoneStateReceiver.class));
        idlePolicy();

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idlePolicy();
        assertEquals("classifyInBackend", lastVisionTask(app));

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idlePolicy();
        assertEquals("stopClassifyInBackend", lastVisionTask(app));
    }

    @Test
    public void chargingListensForThePolicysEventsUntilUnplugged() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric matches manifest receivers by action only: the broadcast goes to the receiver by name.
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED).setClass(app, PhoneStateReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(listensFor(app, Intent.ACTION_POWER_DISCONNECTED));
        assertTrue(listensFor(app, Intent.ACTION_SCREEN_OFF));
        assertTrue(listensFor(app, Intent.ACTION_BATTERY_CHANGED));

        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(listensFor(app, Intent.ACTION_POWER_DISCONNECTED));
        assertFalse(listensFor(app, Intent.ACTION_SCREEN_OFF));
    }
}
