/*
 * Starts the privacy card activity twice with the same intent, first with the privacy card path
 * and then with an album path, and checks where each start leads.
 */
package com.huawei.gallery.app.hiddenalbum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.huawei.gallery.photoshare.utils.PrivacyProtectionAdviceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The privacy card shows the photos the privacy advice found; any other path closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class HiddenPrivacyCardActivityTest {
    @Test
    public void thePrivacyCardShowsTheAdvisedPhotosAndOtherPathsClose() {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO);
        Intent intent = new Intent(application, HiddenPrivacyCardActivity.class).putExtra("media-path", "privacyCard");
        HiddenPrivacyCardActivity card = Robolectric.buildActivity(HiddenPrivacyCardActivity.class, intent)
                .create().get();
        // mContent is private, so the hosted fragment is read by reflection; if it has another
        // type, the assertion message prints what was found.
        Fragment host = ReflectionHelpers.getField(card, "mContent");
        assertTrue(String.valueOf(host), host instanceof HiddenPrivacyCardHost);
        // The short "privacyCard" extra must reach the fragment's arguments as the full privacy
        // path string.
        assertEquals(PrivacyProtectionAdviceUtils.PRIVACY_PATH.toString(), host.getArguments().getString("media-path"));

        // putExtra replaces the earlier value under the same key, so the second start differs from
        // the first only in the path.
        intent.putExtra("media-path", "/gallery/album/virtual/common/*/0");
        // An album path is not a card to show: the activity must already be finishing when create
        // returns.
        assertTrue(Robolectric.buildActivity(HiddenPrivacyCardActivity.class, intent).create().get().isFinishing());
    }
}
