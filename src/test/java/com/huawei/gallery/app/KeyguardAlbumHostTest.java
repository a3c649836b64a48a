package com.huawei.gallery.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.android.gallery3d.util.SharePreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The lock screen's album asks for its policy until the user agreed to it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KeyguardAlbumHostTest {
    @Test
    public void thePolicyIsAskedUntilAgreed() {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(KeyguardAlbumHost.isUserAgreed(context));
        SharePreferenceUtils.putBoolean(context, KeyguardAlbumHost.PREFERENCE, KeyguardAlbumHost.KEY_USER_AGREED,
                true);
        assertTrue(KeyguardAlbumHost.isUserAgreed(context));
    }
}
