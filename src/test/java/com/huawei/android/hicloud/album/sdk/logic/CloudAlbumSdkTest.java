/*
 * Checks the battery hold that the cloud album SDK reports to its callback when no cloud album
 * service is present. A dynamic proxy records the two int arguments of each
 * onSyncStrategyStateChanged call. The test then feeds battery intents in order and reads the
 * recorded list after each step.
 */
package com.huawei.android.hicloud.album.sdk.logic;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.huawei.android.hicloud.album.sdk.ICloudAlbumSdkCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudAlbumSdkTest {
    /**
     * Without the cloud album service the SDK tells the gallery itself when syncing has to wait:
     * a battery at 10 % or less sets the low battery bit (4) of the state, once, and a charged
     * battery clears it, once.
     */
    @Test
    public void aLowBatteryHoldsTheSyncOnceUntilItIsCharged() {
        // Each entry holds the two arguments of one onSyncStrategyStateChanged call, in call
        // order, and index 1 carries the state bits.
        List<int[]> states = new ArrayList<>();
        // A proxy stands in for the whole callback interface, so only one method needs handling
        // and every other call is ignored.
        ICloudAlbumSdkCallback callback = (ICloudAlbumSdkCallback) Proxy.newProxyInstance(
                ICloudAlbumSdkCallback.class.getClassLoader(), new Class<?>[] {ICloudAlbumSdkCallback.class},
                (proxy, method, args) -> {
                    if ("onSyncStrategyStateChanged".equals(method.getName())) {
                        states.add(new int[] {(int) args[0], (int) args[1]});
                    }
                    // A proxy that returns null for a primitive boolean return type throws
                    // NullPointerException in the caller, so those methods get false and all
                    // others get null.
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                });
        Application app = RuntimeEnvironment.getApplication();
        CloudAlbumSdk sdk = CloudAlbumSdk.getInstance(app, callback, 2);
        sdk.init();

        // Two low readings in a row, 5 then 4, show that the change is reported only on the first
        // crossing, because the list holds one entry after both.
        sdk.onBatteryChanged(app, new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 5));
        sdk.onBatteryChanged(app, new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 4));
        assertEquals(1, states.size());
        assertEquals(1, states.get(0)[0]);
        // Masking with 4 tests only the low battery bit, so other bits of the state may differ
        // without failing the check.
        assertEquals(4, states.get(0)[1] & 4);

        // Level 60 is above the 10 % threshold, so this reading clears the bit and adds the second
        // entry.
        sdk.onBatteryChanged(app, new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 60));
        assertEquals(2, states.size());
        assertEquals(0, states.get(1)[1] & 4);
    }
}
