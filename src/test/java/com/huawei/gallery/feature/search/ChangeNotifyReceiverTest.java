package com.huawei.gallery.feature.search;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.ContentObserver;
import android.os.Looper;

import com.android.gallery3d.util.ConstantUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The application registers the receiver of the search index's changes as it starts (once a
 * process, so this test runs in a JVM of its own): a change reloads the search results.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangeNotifyReceiverTest {
    @Test
    public void searchIndexChangesReloadTheSearchResults() {
        Application app = RuntimeEnvironment.getApplication();
        // The device grants the gallery the signature permission that it declares itself.
        shadowOf(app).grantPermissions("com.android.gallery3d.permission.SEARCH_CHANGE_NOTIFY");
        AtomicBoolean reloaded = new AtomicBoolean();
        app.getContentResolver().registerContentObserver(ConstantUtils.RELOAD_URI_SEARCH_RESULT, false,
                new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange) {
                        reloaded.set(true);
                    }
                });
        ChangeNotifyReceiver.notifyChanges(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(reloaded.get());
    }
}
